/*
 * Holds one price option of a payment channel in public string fields with no setters or checks.
 * Amounts, currencies and coin counts keep the server's text unparsed.
 */
package com.calrenor.base.entity;

/**
 * One price of a payment channel, as HttpService.fetchPayPackages reads it from the server.
 */
public class PayInfoDetail {
    public String id;
    public String game_appid;
    public String os;
    public String pay_way;
    public String pay_way_url;
    public String channel;
    public String product_id;
    public String amount;
    public String country;
    public String currency;
    public String game_coins;
    public String description;
}
