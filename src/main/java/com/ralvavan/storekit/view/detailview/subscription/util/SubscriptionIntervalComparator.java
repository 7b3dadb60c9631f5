/*
 * Orders Product2 items by subscription interval, from 7 days up to 1 season. It recognizes both
 * the localized strings from resources and the raw English values. compareIntervals returns -1
 * only when the first interval is shorter. compareItems gets the positive case by swapping the
 * arguments and negating the result. As a raw Comparator, compare casts its Object arguments, so
 * it only works on Product2 items.
 */
package com.ralvavan.storekit.view.detailview.subscription.util;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Product2;

import es.rba.historianationalgeographic.android.R;

import java.util.Comparator;

public class SubscriptionIntervalComparator implements Comparator {

    /**
     * Used on every comparison to read the localized interval strings.
     */
    private Context context;

    private SortType sortType;

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object u1, Object u2) {
        // Arguments that are not Product2 throw ClassCastException.
        return compareItems((Product2)u1, (Product2)u2);
    }

    /**
     * Creates new instance of SubscriptionIntervalComparator
     * @param context
     * @param sortType
     */
    public SubscriptionIntervalComparator(Context context, SortType sortType)
    {
        this.context = context;
        this.sortType = sortType;
    }

    /**
     * Compares two items according to the sort type
     * @param item1
     * @param item2
     * @return order of given items
     */
    public int compareItems(Product2 item1, Product2 item2)
    {
        int out = 0;

        // A null sortType throws NullPointerException in the switch.
        switch(this.sortType)
        {
            case INTERVAL:
                out = compareIntervals(item1, item2);
                // When the forward call gives 0, the arguments are swapped. For 1 year against 7
                // days: compareIntervals(1 year, 7 days) is 0, compareIntervals(7 days, 1 year) is
                // -1, so out becomes 1. Equal or unknown intervals stay 0. The null check keeps
                // the swapped call from calling equals on a null interval.
                if (out == 0 && item2.getSubscriptionInterval() != null) {
                    out = -compareIntervals(item2, item1);
                }
                break;
        }

        return out;
    }

    private int compareIntervals(Product2 item1, Product2 item2) {

        int out = 0;

        // The resource strings are fetched again on every comparison.
        String sevenDaysInterval = context.getResources().getString(R.string.popup_subscription_7_days_text);
        String oneMonthInterval = context.getResources().getString(R.string.popup_subscription_1_month_text);
        String twoMonthsInterval = context.getResources().getString(R.string.popup_subscription_2_month_text);
        String threeMonthsInterval = context.getResources().getString(R.string.popup_subscription_3_month_text);
        String sixMonthsInterval = context.getResources().getString(R.string.popup_subscription_6_month_text);
        String oneYearInterval = context.getResources().getString(R.string.popup_subscription_1_year_text);
        String oneSeasonInterval = context.getResources().getString(R.string.popup_subscription_1_season_text);

        // interval1 must not be null, since equals is called on it; a null interval2 just makes
        // every test false.
        String interval1 = item1.getSubscriptionInterval();
        String interval2 = item2.getSubscriptionInterval();

        // Each branch tests one first interval against every longer one, in the order 7 days, 1
        // month, 2, 3 and 6 months, 1 year, 1 season.
        if(interval1.equals(sevenDaysInterval) && (interval2.equals(oneMonthInterval) || interval2.equals(twoMonthsInterval) || interval2.equals(threeMonthsInterval)
                    || interval2.equals(sixMonthsInterval) || interval2.equals(oneYearInterval) || interval2.equals(oneSeasonInterval))) {
                out = -1;
        } else if(interval1.equals(oneMonthInterval) && (interval2.equals(twoMonthsInterval) || interval2.equals(threeMonthsInterval)
                    || interval2.equals(sixMonthsInterval) || interval2.equals(oneYearInterval) || interval2.equals(oneSeasonInterval))) {
                out = -1;
        } else if(interval1.equals(twoMonthsInterval) && (interval2.equals(threeMonthsInterval)
                    || interval2.equals(sixMonthsInterval) || interval2.equals(oneYearInterval) || interval2.equals(oneSeasonInterval))) {
                out = -1;
        } else if(interval1.equals(threeMonthsInterval) && (interval2.equals(sixMonthsInterval) || interval2.equals(oneYearInterval) || interval2.equals(oneSeasonInterval))) {
                out = -1;
        } else if(interval1.equals(sixMonthsInterval) && (interval2.equals(oneYearInterval) || interval2.equals(oneSeasonInterval))) {
                out = -1;
        } else if(interval1.equals(oneYearInterval) && interval2.equals(oneSeasonInterval)) {
                out = -1;
        }

        // raw interval values that are not localized
        else if(interval1.equals("7 days") && (interval2.equals("1 month") || interval2.equals("2 months") || interval2.equals("3 months")
                    || interval2.equals("6 months") || interval2.equals("1 year") || interval2.equals("1 season"))) {
                out = -1;
        } else if(interval1.equals("1 month") && (interval2.equals("2 months") || interval2.equals("3 months")
                    || interval2.equals("6 months") || interval2.equals("1 year") || interval2.equals("1 season"))) {
                out = -1;
        } else if(interval1.equals("2 months") && (interval2.equals("3 months")
                    || interval2.equals("6 months") || interval2.equals("1 year") || interval2.equals("1 season"))) {
                out = -1;
        } else if(interval1.equals("3 months") && (interval2.equals("6 months") || interval2.equals("1 year") || interval2.equals("1 season"))) {
                out = -1;
        } else if(interval1.equals("6 months") && (interval2.equals("1 year") || interval2.equals("1 season"))) {
                out = -1;
        } else if(interval1.equals("1 year") && interval2.equals("1 season")) {
                out = -1;
        }

        // 0 means equal, unrecognized, or first interval longer; compareItems tells these apart by
        // swapping.
        return out;
    }
}
