/*
 * Stand-in for the MobileAppTracker (TUNE) SDK (not served): records the measures and sends nothing.
 */
package com.mobileapptracker;

public class MATEventItem {
    private final String itemname;

    public MATEventItem(String itemname) {
        this.itemname = itemname;
    }

    @Override
    public String toString() {
        return itemname;
    }
}
