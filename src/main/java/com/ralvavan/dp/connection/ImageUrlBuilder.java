/*
 * Builds the query URL for API images from chained setters, returning null and logging a warning
 * when the request is invalid. An invalid request is one where no id is non-empty, or where the
 * FIT scale type is paired with a non-positive or maximal size. A valid build appends its parts in
 * a fixed order onto the Kyashu base URL from the portal settings, so ConnectionManager.init must
 * have run first. Color is included only for the JPG format, and the version is always appended.
 */
package com.ralvavan.dp.connection;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.utils.StringUtils;

import java.util.List;

/**
 * Builder intended to construct the request url for an image returned from the API
 */
public class ImageUrlBuilder {

    @NonNull private final ConnectionManager connectionManager;

    private List<String> ids;
    /**
     * DEFAULT_SIZE is (0,0), so by default appendSize adds no width or height, and a FIT scale
     * type left at this size fails validation.
     */
    private Point size = DEFAULT_SIZE;
    private ImageOptions.ImageFormat format = ImageOptions.ImageFormat.ORIGINAL;
    private String color;
    private ImageOptions.ScaleType scaleType = ImageOptions.ScaleType.FILL;

    /**
     * Always appended, so an unset version produces "&version=0".
     */
    private int version = 0;

    public ImageUrlBuilder(@NonNull ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public ImageUrlBuilder setIds(@NonNull List<String> ids) {
        this.ids = ids;
        return this;
    }

    public ImageUrlBuilder setSize(@NonNull Point size) {
        this.size = size;
        return this;
    }

    public ImageUrlBuilder setFormat(@NonNull ImageOptions.ImageFormat format) {
        this.format = format;
        return this;
    }

    public ImageUrlBuilder setColor(@NonNull String color) {
        this.color = color;
        return this;
    }

    public ImageUrlBuilder setScaleType(@NonNull ImageOptions.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageUrlBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    @Nullable
    public String build() {
        // Invalid input yields null rather than a partial URL; the reason goes to the log.
        if (!isValid()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        appendBase(builder);
        appendDefaults(builder);
        appendSize(builder, size);
        appendFormat(builder, format);
        // Any color set for other formats is ignored.
        if (format == ImageOptions.ImageFormat.JPG) {
            appendColor(builder, color);
        }
        appendScaleType(builder, scaleType);
        appendIds(builder, ids);
        appendVersion(builder, version);

        return builder.toString();
    }

    private boolean isValid() {
        if (!hasIds()) {
            Log.w("ImageUrlBuilder", "No id provided.");
            return false;
        }
        if (!isValidSize()) {
            Log.w("ImageUrlBuilder", "Invalid scaleType/size combination.");
            return false;
        }
        return true;
    }

    private boolean hasIds() {
        // One non-empty id is enough to pass; empty ids stay in the list, so ["", "a"] is valid
        // and later produces "&ids=;a".
        if (ids == null || ids.size() == 0) {
            return false;
        }

        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only FIT constrains the size: (0,0), negative values or Integer.MAX_VALUE in either axis
     * make it invalid, while FILL accepts any size.
     */
    private boolean isValidSize() {
        return !(scaleType == ImageOptions.ScaleType.FIT && size != null
                && (
                size.x <= 0 || size.y <= 0
                        || size.x >= Integer.MAX_VALUE || size.y >= Integer.MAX_VALUE
        )
        );
    }

    private void appendBase(@NonNull StringBuilder builder) {
        // getConfig() is null until ConnectionManager.init has run.
        builder.append(connectionManager.getConfig().getKyashuUrl());
    }

    private static void appendDefaults(@NonNull StringBuilder builder) {
        builder.append("&error=404&keepaspect=1&uselength=0&ratio_filter=0");
    }

    private static void appendSize(@NonNull StringBuilder builder, @NonNull Point size) {
        // Nothing is added when both sides are non-positive; otherwise the missing side becomes
        // -1, so (300,0) gives "&width=300&height=-1".
        if (size.x > 0 || size.y > 0) {
            if (size.x > 0) {
                builder.append("&width=").append(size.x);
            } else {
                builder.append("&width=-1");
            }
            if (size.y > 0) {
                builder.append("&height=").append(size.y);
            } else {
                builder.append("&height=-1");
            }
        }
    }

    private static void appendFormat(@NonNull StringBuilder builder, @NonNull ImageOptions.ImageFormat format) {
        if (format != ImageOptions.ImageFormat.ORIGINAL) {
            builder.append("&format=").append(format.toString());
        }
    }

    private static void appendColor(@NonNull StringBuilder builder, @NonNull String color) {
        if (!TextUtils.isEmpty(color)) {
            // Leading or embedded "#" characters are removed, so "#FF0000" is sent as "FF0000";
            // null or empty colors add nothing.
            builder.append("&color=").append(color.replace("#", ""));
        }
    }

    private static void appendScaleType(@NonNull StringBuilder builder, @NonNull ImageOptions.ScaleType scaleType) {
        builder.append("&upscale=1&stickyRatio=desc&operation=").append(scaleType.toString());
    }

    private static void appendIds(@NonNull StringBuilder builder, @NonNull List<String> ids) {
        // Joined with ";" despite the variable name, so ["a","b"] gives "&ids=a;b".
        String commaSeparatedIds = StringUtils.join(ids.toArray(), ";");
        builder.append("&ids=").append(commaSeparatedIds);
    }

    private static void appendVersion(@NonNull StringBuilder builder, int version) {
        builder.append("&version=").append(version);
    }

    /**
     * A Point built with no arguments, (0,0).
     */
    public static final Point DEFAULT_SIZE = new Point();

}
