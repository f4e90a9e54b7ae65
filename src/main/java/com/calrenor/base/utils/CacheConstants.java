/*
 * Holds the SQLite schema for a local cache of orders and event records, plus key strings for
 * stored values.
 */
package com.calrenor.base.utils;

public class CacheConstants {

    /**
     * Both statements use if not exists, so running them on every open is harmless. Orders are
     * keyed by orderid and events by an autoincrement integer.
     */
    static final String[] createStatements = {
            "create table if not exists orders (orderid varchar(100) primary key, channel varchar(10) not null, orderdata text not null, ordersign text not null, createtime varchar not null, status varchar(10), ext1 varchar(100), ext2 text);",
            "create table if not exists mdata_events (eventid integer primary key autoincrement, eventname text not null, eventcontent text not null, createtime varchar not null, eventtype integer,ext1 varchar(100), ext2 text);"
    };
    static final String[] upgradeStatements = {
    };

    /**
     * These keys are public and not final, so any code can reassign them at runtime.
     */
    public static String sdkUserName = "SDKUSER";
    public static String deviceCodeKey = "device_code";
    public static String cacheUserInfoKey = "cache_user_info";
}
