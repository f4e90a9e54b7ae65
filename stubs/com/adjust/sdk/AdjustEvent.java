// Stand-in for Adjust's AdjustEvent (com.adjust.sdk), which no registry serves: an event token with
// an optional revenue, kept only to be logged.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "eventToken=" + eventToken + (revenue == null ? "" : ", revenue=" + revenue + ", currency=" + currency);
    }
}
