/*
 * Parses text to a float, returning 0 for null or empty input, and returning -1 after logging when
 * the text cannot be parsed. parseRoundedInt rounds that result with Math.round, so "2.5" gives 3
 * and "abc" gives -1.
 */
package com.ralvavan.framework.utils.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

/**
 * Class to help parsing numbers with null and exception checks
 */
public class NumberParser {

    public static int parseRoundedInt(final @NonNull String valueStr) {
        return Math.round(parseFloat(valueStr));
    }

    public static float parseFloat(final @NonNull String valueStr) {
        // This -1 survives only when Float.valueOf throws.
        float resultValue = -1;
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                Float value = Float.valueOf(valueStr);
                if (value != null) {
                    resultValue = value;
                }
            }
            catch (NumberFormatException aExc) {
                Log.e("AquaNumberFormatError", aExc.getMessage());
            }
        }
        else {
            resultValue = 0;
        }

        return resultValue;
    }
}
