/*
 * A plain data holder with public, mutable fields and no checks; any code holding an instance can
 * change them.
 */
package com.calrenor.vo;

/**
 * The logged-in user handed to the game by GoldSdkInterface.reloadGame.
 */
public class UserInfo {
    public int loginType;
    public String uid;
    public String token;
    public String platform;
    /**
     * 1: direct login, 2: the account was switched.
     */
    public int operation;
    public String username;
}
