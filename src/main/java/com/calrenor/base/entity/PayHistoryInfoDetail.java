/*
 * Carries one payment-history order entirely as strings. Each setter only stores its argument, so
 * every value keeps the exact text the server sent, with no parsing, trimming or checks. The
 * public fields can be read directly once the mapper has filled them.
 */
package com.calrenor.base.entity;

/**
 * One order of the payment history; JsonMapper fills it from the server's order list through the
 * set&lt;Key&gt;(String) setters.
 */
public class PayHistoryInfoDetail {
    public String local_order_id;
    public String store_trade_no;
    public String pay_way;
    public String currency;
    /**
     * Amount and coin counts stay as text here. A caller that sums or compares them has to parse
     * them itself.
     */
    public String amount;
    public String game_coins;
    public String rewards;
    public String status;
    public String place_time;

    public void setLocal_order_id(String local_order_id) {
        this.local_order_id = local_order_id;
    }

    public void setStore_trade_no(String store_trade_no) {
        this.store_trade_no = store_trade_no;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGame_coins(String game_coins) {
        this.game_coins = game_coins;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlace_time(String place_time) {
        this.place_time = place_time;
    }
}
