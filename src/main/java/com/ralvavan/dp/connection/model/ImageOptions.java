package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;

public final class ImageOptions {

    /**
     * Constants defining the scale behavior of the resulting image.
     */
    public enum ScaleType {
        FIT("fit"),
        FILL("fill");

        private String _text;

        ScaleType(final String pStr) {
            _text = pStr;
        }

        @Override
        public String toString() {
            // Returns the lowercase text rather than the constant name. Use name() to get the enum
            // name back.
            return _text;
        }

        /**
         * Matches "fit" or "fill" ignoring case, so "FIT" gives FIT. Any other value, null
         * included, throws IllegalArgumentException.
         */
        public static ScaleType parseScaleType(@NonNull final String pValue) {
            for (ScaleType type : ScaleType.values()) {
                if (type.toString().equalsIgnoreCase(pValue)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Can't parse ScaleType");
        }
    }

    /**
     * Constants defining the image format of the resulting image.
     */
    public enum ImageFormat {
        /**
         * PNG format.
         */
        PNG("png"),
        /**
         * JPG format.
         */
        JPG("jpg"),
        /**
         * Use the original format of the image targeted.
         */
        ORIGINAL("");

        private String _text;

        ImageFormat(final String pStr) {
            _text = pStr;
        }

        @Override
        public String toString() {
            return _text;
        }
    }
}
