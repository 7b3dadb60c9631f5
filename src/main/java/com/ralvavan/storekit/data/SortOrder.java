/*
 * Lists the sort keys for issues, each with a numeric id, and turns an issue into the text shown
 * for the chosen key. format switches on that id rather than on the constant, so the ids and the
 * case labels must stay in step.
 */
package com.ralvavan.storekit.data;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.storekit.util.date.DateFormatUtils;

public enum SortOrder {

    none(-1), name(0), subtitle(1), date(2), price(3), state(4);

    int id;

    SortOrder(int order) {
        this.id = order;
    }

    /**
     * Scans every constant linearly; for example, 2 returns date.
     */
    public static SortOrder fromId(int id) {
        for (SortOrder sortOrder : values()) {
            if (sortOrder.id == id) {
                return sortOrder;
            }
        }

        // An id with no matching constant, such as 5, throws IllegalArgumentException rather than
        // returning null.
        throw new IllegalArgumentException();
    }

    public String format(Context context, Issue issue) {
        // The none key (-1) leaves this string empty.
        String metaValue = "";

        switch (id) {
            case -1:
                break;
            case 0:
                metaValue = issue.getName();
                break;
            case 1:
                // The metadata value is cast to String, so a value of any other type there throws
                // ClassCastException.
                metaValue = (String) (issue.getMetadataMap().get("subtitle"));
                break;
            case 2:
                metaValue = DateFormatUtils.formatDate(context, issue.getPublicationDate());
                break;
            case 3:
                // Sorting by price shows the issue's SKU name.
                metaValue = issue.getSkuName();
                break;
            case 4:
                // Only the issue's content part is looked up, and the action text comes from that
                // part.
                KioskPart kioskPart = IssueKioskUtils.findKioskPart(context, new IssueKiosk(issue), SourceInfo.SourceType.CONTENT);
                // Reset so the text stays empty when no content part is found.
                metaValue = "";
                if (kioskPart != null) {
                    metaValue = IssueKioskUtils.getActionText(context, issue, kioskPart);
                }
                break;
        }
        return metaValue;
    }
}
