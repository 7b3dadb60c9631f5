/*
 * Stand-in for the MobileAppTracker (TUNE) SDK (not served): records the measures and sends nothing.
 */
package com.mobileapptracker;

import java.util.Date;
import java.util.List;

public class MATEvent {
    private final String name;
    private Date date1;
    private String attribute1;
    private String attribute2;
    private Double revenue;
    private String currencyCode;
    private List<MATEventItem> eventItems;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withDate1(Date date) {
        this.date1 = date;
        return this;
    }

    public MATEvent withAttribute1(String attribute) {
        this.attribute1 = attribute;
        return this;
    }

    public MATEvent withAttribute2(String attribute) {
        this.attribute2 = attribute;
        return this;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        this.eventItems = items;
        return this;
    }

    @Override
    public String toString() {
        return name + " attribute1=" + attribute1 + " attribute2=" + attribute2 + " revenue=" + revenue + " "
                + currencyCode + " items=" + eventItems + " date1=" + date1;
    }
}
