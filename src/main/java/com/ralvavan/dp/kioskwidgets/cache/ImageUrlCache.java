/*
 * Caches image URLs built by ImageUrlBuilder, grouped first by a key made from the joined image
 * ids and then by the requested pixel size. Callers get a Builder, set ids, size, version and
 * render options, and call load, findClosest or toResult. Each lookup first records the key's
 * version, and a higher version drops every URL stored for that key. load reuses a stored URL
 * whose size is within a small tolerance of the request, or else builds a new one and stores it.
 * findClosest returns the exact match, or else the stored URL whose width and then height is
 * nearest.
 */
package com.ralvavan.dp.kioskwidgets.cache;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ImageUrlBuilder;
import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageUrlCache {
    private static ImageUrlCache instance;
    private final KioskKitController kit;
    private final Context context;
    /**
     * Maps a key (ids joined with ';') to a map from requested size to URL. Point equality
     * compares x and y, so only identical sizes share an entry.
     */
    private Map<String, Map<Point, String>> pointUrls;
    /**
     * Last version seen per key; updateVersion only ever raises it, never lowers it.
     */
    private Map<String, Integer> versions;

    public static ImageUrlCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUrlCache(context);
        }
        return instance;
    }

    private ImageUrlCache(Context context) {
        // The application context is kept rather than the caller's, because the singleton outlives
        // any activity.
        this.context = context.getApplicationContext();
        this.kit = KioskKitController.getInstance(this.context);
        this.pointUrls = new HashMap<>();
        this.versions = new HashMap<>();
    }

    @NonNull
    public Builder builder() {
        return new Builder();
    }

    /**
     * Invalidate the given image url from the cache
     */
    public void removeByUrl(String imageUrl) {
        if (imageUrl != null) {
            // Scans every key and removes each size entry whose URL equals imageUrl; the keys and
            // their versions stay.
            for (Map.Entry<String, Map<Point, String>> urlEntry : pointUrls.entrySet()) {
                Map<Point, String> value = urlEntry.getValue();
                if (value != null) {
                    for (Iterator<Map.Entry<Point, String>> iterator = value.entrySet()
                                                                            .iterator(); iterator.hasNext(); ) {
                        // Stored values are non-null, because load only stores a URL it built that
                        // isn't null.
                        if (iterator.next()
                                    .getValue()
                                    .equals(imageUrl)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Create a "key" from a list of String
     */
    private String joinKeys(List<String> part) {
        // For example, the ids ["a","b"] give the key "a;b".
        return TextUtils.join(";", part);
    }

    /**
     * Update the version of the given key. If the updated version is
     * greater than the previous one, then the current cache is deleted
     * If the two versions are equals, no need to do anything
     */
    private void updateVersion(@NonNull String key,
                               int version) {
        Integer savedVersion = versions.get(key);
        // First sight of a key only records its version. For example, saved 2 and new 3 clears the
        // key's sizes and stores 3; new 1 or 2 changes nothing.
        if (savedVersion == null) {
            versions.put(key, version);
        } else if (savedVersion < version) {
            resetKey(key);
            versions.put(key, version);
        }
    }

    private void resetKey(@NonNull String key) {
        // The key is replaced with an empty map rather than removed, so lookups see no URLs for
        // it.
        pointUrls.put(key, new HashMap<Point, String>());
    }

    private void putUrl(@NonNull String key,
                        @NonNull Point size,
                        @NonNull String url) {
        Map<Point, String> sizeUrls = pointUrls.get(key);
        // The per-key map is created on first store.
        if (sizeUrls == null) {
            sizeUrls = new HashMap<Point, String>();
            pointUrls.put(key, sizeUrls);
        }
        sizeUrls.put(size, url);

    }

    @Nullable
    private String getUrl(@NonNull String key,
                          @NonNull Point size) {
        Map<Point, String> sizeUrls = pointUrls.get(key);
        String url = null;
        // Returns null when either the key or the size is unknown.
        if (sizeUrls != null) {
            url = sizeUrls.get(size);
        }
        return url;
    }

    /**
     * Looks for a stored URL whose width, height or area lies within a tolerance of the request,
     * and returns the one with the smallest such measure.
     */
    private String findNearestUrl(String key,
                                  @NonNull Point size) {
        String url = null;
        final int width = size.x;
        final int height = size.y;
        // Tolerance is 8% for a single dimension, halved to 4% when comparing area.
        final float ratioMax = 8f / 100f;
        final float ratioMin;
        final SizeMode mode;
        // The mode follows which dimensions are positive; with neither positive there is nothing
        // to compare, so it returns null.
        if (width > 0 && height > 0) {
            mode = SizeMode.SURFACE;
            ratioMin = ratioMax / 2f;
        } else if (width > 0) {
            mode = SizeMode.WIDTH;
            ratioMin = ratioMax;
        } else if (height > 0) {
            mode = SizeMode.HEIGHT;
            ratioMin = ratioMax;
        } else {
            return null;
        }
        // For example, a width-only request of 1000 accepts stored widths 920..1080, and a 100x100
        // request accepts areas 9600..10400.
        final int minSize = scaledSize(size, mode, -ratioMin);
        final int maxSize = scaledSize(size, mode, ratioMin);

        // Starts at the maximum, so the first stored size inside the range always replaces it and
        // later ones only if smaller.
        int usedSize = Integer.MAX_VALUE;
        Map<Point, String> map = pointUrls.get(key);
        if (map != null) {
            for (Map.Entry<Point, String> pointStringEntry : map.entrySet()) {
                final Point currentSize = pointStringEntry.getKey();
                // A stored size with a zero dimension has area 0, so in SURFACE mode it is never
                // inside the range.
                final int acceptableSize = scaledSize(currentSize, mode, 0);
                if (acceptableSize >= minSize &&
                        acceptableSize <= maxSize) {
                    if (acceptableSize < usedSize) {
                        usedSize = acceptableSize;
                        url = pointStringEntry.getValue();
                    }
                }
            }
        }
        return url;
    }

    /**
     * Return the measure of the given size selected by the mode
     * (surface, width or height), scaled by 1 + ratio
     */
    private int scaledSize(Point size,
                           SizeMode mode,
                           float ratio) {
        // The result is truncated by the int cast. For example, (200,100) in SURFACE mode with
        // -0.04 gives 20000*0.96 = 19200.
        final float realRatio = 1f + ratio;
        final int accetableSize;
        switch (mode) {
            case SURFACE:
                accetableSize = (int) (size.x * size.y * realRatio);
                break;
            case WIDTH:
                accetableSize = (int) (size.x * realRatio);
                break;
            case HEIGHT:
                accetableSize = (int) (size.y * realRatio);
                break;
            default:
                // Never reached, because every SizeMode value has its own case above.
                accetableSize = Integer.MAX_VALUE;
        }

        return accetableSize;
    }

    /**
     * An enumeration to specify how should be evaluated found quality sizes
     */
    private enum SizeMode {
        WIDTH, HEIGHT, SURFACE;
    }

    /**
     * An inner class, so each builder reads and writes this cache's maps.
     */
    public class Builder {
        private List<String> keys;
        private Point size;
        /**
         * Defaults: JPG format, white background, no scale type, and version 0, which is left off
         * the URL.
         */
        private ImageOptions.ImageFormat format = ImageOptions.ImageFormat.JPG;
        private String backgroundColor = "#ffffff";
        private ImageOptions.ScaleType type;
        private int version = 0;

        Builder() {
        }

        public Builder setKey(String key) {
            // Wraps the single id in a list, so one key and the same id in a one-element list give
            // the same cache key.
            keys = Collections.singletonList(key);
            return this;
        }

        public Builder setKeys(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public Builder setSize(@NonNull Point size) {
            this.size = size;
            return this;
        }

        public Builder setFormat(@NonNull ImageOptions.ImageFormat format) {
            this.format = format;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            // A null colour is ignored and the previous value kept.
            if (backgroundColor != null) {
                this.backgroundColor = backgroundColor;
            }
            return this;
        }

        public Builder setType(@NonNull ImageOptions.ScaleType type) {
            this.type = type;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setPartKey(@NonNull PartKey partKey) {
            // Takes the ids, and uses the part's variant as the version.
            this.keys = partKey.getIds();
            this.version = partKey.getVariant();
            return this;
        }

        @Nullable
        public String load() {
            return load(true);
        }

        /**
         * Returns a near-size cached URL when allowed, otherwise builds a fresh URL and caches it
         * under the exact requested size.
         */
        @Nullable
        public String load(boolean findNearest) {
            String url = null;
            String key = joinKeys(keys);
            // The version is recorded before any lookup, so URLs from an older version are cleared
            // first and never returned.
            updateVersion(key, version);
            // Without a size there is nothing to compare, so the cache is skipped and a URL is
            // always built.
            if (findNearest && size != null) {
                url = findNearestUrl(key, size);
            }
            if (url == null) {
                ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder(kit.getRequestQueue()).setIds(keys);
                if (size != null) {
                    imageUrlBuilder.setSize(size);
                }
                // Version 0 and an empty colour are left off the URL rather than sent.
                if (version != 0) {
                    imageUrlBuilder.setVersion(version);
                }
                if (format != null) {
                    imageUrlBuilder.setFormat(format);
                }
                if (!TextUtils.isEmpty(backgroundColor)) {
                    imageUrlBuilder.setColor(backgroundColor);
                }
                if (type != null) {
                    imageUrlBuilder.setScaleType(type);
                }
                url = imageUrlBuilder.build();
                // Only non-null URLs with a size are cached, stored under the exact requested size.
                if (url != null && size != null) {
                    putUrl(key, size, url);
                }
            }

            return url;
        }

        @Nullable
        public String findClosest() {
            // Returns the URL stored for exactly this size, or else the stored URL with the
            // nearest width, with height breaking ties among entries of that width; returns null
            // when the key has nothing stored.
            String key = joinKeys(keys);
            String closestUrl;
            updateVersion(key, version);
            // With a null size this exact lookup finds nothing, and the search below is skipped,
            // so the result is null.
            closestUrl = getUrl(key, size);

            if (TextUtils.isEmpty(closestUrl) && size != null) {
                Map<Point, String> map = pointUrls.get(key);
                if (map != null) {
                    Map<Point, String> choiceMap = new HashMap<>();
                    // Because the test is <=, the later-visited entry wins a tie. choiceMap keeps
                    // the entries sharing the latest best width; a change of width clears it.
                    int bestDist = Integer.MAX_VALUE;
                    int prevX = -1;
                    for (Map.Entry<Point, String> pointStringEntry : map.entrySet()) {
                        final int x = pointStringEntry.getKey().x;
                        final int dist = Math.abs(x - size.x);
                        if (dist <= bestDist) {
                            bestDist = dist;
                            closestUrl = pointStringEntry.getValue();
                            // For example, a request of width 300 with stored (320,100), (320,190)
                            // and (500,200) ends with both 320 entries in choiceMap; the 500 entry
                            // is either rejected or cleared.
                            if (prevX != x && !choiceMap.isEmpty()) {
                                choiceMap.clear();
                            }
                            choiceMap.put(pointStringEntry.getKey(), pointStringEntry.getValue());
                            prevX = x;
                        }
                    }
                    // Continuing the example with a requested height of 200, (320,190) wins with a
                    // height distance of 10.
                    if (choiceMap.size() > 1) {
                        // many choices -> we check the closest height
                        int bestY = Integer.MAX_VALUE;
                        for (Map.Entry<Point, String> potentialEntry : choiceMap.entrySet()) {
                            final int y = potentialEntry.getKey().y;
                            final int yDist = Math.abs(y - size.y);
                            if (yDist <= bestY) {
                                bestY = yDist;
                                closestUrl = potentialEntry.getValue();
                            }
                        }
                    }
                }
            }
            return closestUrl;
        }

        @NonNull
        public StringPair toResult() {
            final String fallback = findClosest();
            final String targetedSize = load();
            // The fallback comes first in the pair, then the URL for the requested size.
            return new StringPair(fallback, targetedSize);
        }
    }
}
