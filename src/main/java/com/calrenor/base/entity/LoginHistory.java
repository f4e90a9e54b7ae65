/*
 * Holds the text fields of one remembered account as public fields, read and written directly with
 * no checks.
 */
package com.calrenor.base.entity;

/**
 * One account of the login history list.
 */
public class LoginHistory {
    public String name;
    public String platform;
    public String time;
    public String uid;
    public String third_uid;
}
