/*
 * Plain holder of a linked account's names; verified starts false.
 */
package com.calrenor.base.entity;

public class LinkedAccount {
    public String platform;
    public String username;
    public String nickname;
    public boolean verified = false;
}
