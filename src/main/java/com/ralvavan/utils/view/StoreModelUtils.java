package com.ralvavan.utils.view;

import android.content.Context;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.NumberParser;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils to manage StoreModel.
 */
public class StoreModelUtils {

    //--------------------------------------------------
    //
    //  CONSTANTS
    //
    //--------------------------------------------------

    public static final String CC_PHONE = "1";
    /**
     * These codes are the keys looked up inside the model's "heights" map.
     */
    public static final String CC_PHABLET = "5";
    public static final String CC_TABLET = "7";

    //--------------------------------------------------
    //
    //  HEIGHTS
    //
    //--------------------------------------------------

    /**
     * Method to manage height inside a model representation.<br />
     * Return the height according to the device attribute.<br />
     * Example : map.heights.1 : model height for phones.<br />
     * map.heights.5 : model height for phablets.<br />
     * map.heights.7 : model height for tablets.
     * On phones, the fallback is phablet height then tablet height.
     * On phablets, the fallback is phone height then tablet height.
     * On tablets, the fallback is phablet height then phone height.
     *
     * @param context the current context.
     * @param map     the representation of the model.
     * @return the adapted height.
     */
    public static int parseHeights(Context context, Map<String, Object> map) {

        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;

        // A missing "heights" entry gives an empty map, so it returns 0 just like an empty one.
        HashMap<String, Object> heightValues = CollectionsUtils.optHashMapFromMap(map, "heights", new HashMap<String, Object>());

        if (heightValues == null || heightValues.isEmpty()) {
            // There is no height managed, return 0.
            return 0;
        }

        int height = 0;
        // The bounds are exclusive: a smallest width below the small bound picks phone first,
        // below the normal bound picks phablet first, and anything else picks tablet first.
        if (smallestWidth < context.getResources().getInteger(R.integer.screen_small_maxwidth_dp)) {
            // Smartphones
            height = getBestHeight(heightValues, new String[]{CC_PHONE, CC_PHABLET, CC_TABLET});
        } else if (smallestWidth < context.getResources().getInteger(R.integer.screen_normal_maxwidth_dp)) {
            // Phablet
            height = getBestHeight(heightValues, new String[]{CC_PHABLET, CC_PHONE, CC_TABLET});
        } else {
            // Tablet
            height = getBestHeight(heightValues, new String[]{CC_TABLET, CC_PHABLET, CC_PHONE});
        }
        return height;
    }

    /**
     * Method to get the best height from a given HashMap and an array sorted by priority.<br/>
     *
     * @param heights   hash map containing all the heights.
     * @param keyPriority array of keys sorted by priority.
     * @return a height or 0 if not found.
     */
    private static int getBestHeight(HashMap<String, Object> heights, String[] keyPriority) {
        for (String key : keyPriority) {
            // Values are read as strings and rounded to an int. A result of 0 or less counts as
            // absent, and the next key in priority order is tried.
            int height = NumberParser.parseRoundedInt(CollectionsUtils.optStringFromMap(heights, key, null));
            if (height > 0) {
                return height;
            }
        }
        return 0;
    }

    //--------------------------------------------------
    //
    //  DEVICE ATTRIBUTE
    //
    //--------------------------------------------------

    /**
     * Method to check if device is a tablet.<br/>
     *
     * @param context the current context.
     * @return true if device is a tablet.
     */
    public static boolean isTablet(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        // This uses >= while isPhablet uses <. A smallest width exactly equal to the normal bound
        // counts as a tablet, as in parseHeights.
        return smallestWidth >= context.getResources().getInteger(R.integer.screen_normal_maxwidth_dp);
    }

    /**
     * Method to check if device is a phablet.<br/>
     *
     * @param context the current context.
     * @return true if device is a phablet.
     */
    public static boolean isPhablet(Context context) {
        // Smartphones are excluded first, so a phablet lies between the small bound (inclusive)
        // and the normal bound (exclusive).
        if (isSmartphone(context)) {
            return false;
        }
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth < context.getResources().getInteger(R.integer.screen_normal_maxwidth_dp);
    }

    /**
     * Method to check if device is smartphone.<br/>
     *
     * @param context the current context.
     * @return true if device is smartphone.
     */
    public static boolean isSmartphone(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth < context.getResources().getInteger(R.integer.screen_small_maxwidth_dp);
    }
}
