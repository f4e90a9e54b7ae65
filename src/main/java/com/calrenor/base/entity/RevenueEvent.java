/*
 * A TrackingEvent with type 1 that also carries an amount and a currency. It is timestamped when
 * constructed.
 */
package com.calrenor.base.entity;

import android.text.TextUtils;

import java.util.Map;

public class RevenueEvent extends TrackingEvent {
  public static String DEFAULT_EVENT_NAME = "revenue";
  public double revenue;
  public String currency;

  public RevenueEvent(String name, double revenue, String currency,
      Map<String, String> params) {
    this.type = 1;
    // The default name is used only when revenue is positive and name is empty. For example,
    // revenue 0 with a null name keeps the null name.
    if (revenue > 0 && TextUtils.isEmpty(name)) {
      this.name = DEFAULT_EVENT_NAME;
    } else {
      this.name = name;
    }
    this.params = params;
    this.revenue = revenue;
    this.currency = currency;
    this.timestamp = System.currentTimeMillis();
  }
}
