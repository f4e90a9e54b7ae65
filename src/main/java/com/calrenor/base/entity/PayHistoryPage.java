/*
 * One page of payment history: page number, total count and detail list.
 */
package com.calrenor.base.entity;

import java.util.List;

public class PayHistoryPage {

    public int page;

    public int totalCount;

    public List<PayHistoryInfoDetail> details;

    public void setDetails(List<PayHistoryInfoDetail> details) {
        this.details = details;
    }
}
