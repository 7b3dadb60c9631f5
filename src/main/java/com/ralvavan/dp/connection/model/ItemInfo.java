/*
 * Turns one catalog item's raw map into typed fields in a single constructor pass: identity and
 * flags, a link kind and source, a media kind with its parallax layers or source, image URLs, and
 * two optional dates. The image choice depends on the Context's device type and screen density, so
 * the same map can yield a different getImage() on a phone and on a tablet. Fields are set only in
 * the constructor and exposed through getters.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Info describing items - images, details/landing pages...
 */
public class ItemInfo {

    /**
     * Same reference as pItemData, so later changes to that map show through getData but not in
     * the parsed fields.
     */
    private Map<String, Object> data;

    private String uniqueId;
    private String catalogId;
    private String publicIdentifier;
    private Date startDate;
    private Date endDate;
    private int index;
    private boolean enabled;
    private String itemId;

    private LinkKind link;
    private String linkSrc;
    private MediaKind mediaType;
    private List<String> parallaxOverlays;
    private String parallaxOverlay;
    private List<String> parallaxImages;
    private String parallaxImage;
    private String htmlText;
    private List<String> imageList;
    private String mediaSrc;
    private String imagesString;
    private String image;
    private String phoneLdImage;
    private String phoneHdImage;
    private String tabletLdImage;
    private String tabletHdImage;

    /**
     * mediaType is never null after construction: missing and unrecognized types both map to none.
     */
    public enum MediaKind {
        video, parallax, web, none
    }

    public enum LinkKind {
        unknown, url, video, title, issue, category, custom, ave, none,
    }

    public ItemInfo(final @NonNull Context pContext, final @NonNull String pCatalogId, final @NonNull Map<String, Object> pItemData) {
        super();

        data = pItemData;
        catalogId = pCatalogId;
        // Missing keys give null ids, false for enabled and 0 for index.
        uniqueId = CollectionsUtils.optStringFromMap(data, "id", null);
        publicIdentifier = CollectionsUtils.optStringFromMap(data, "publicIdentifier", null);
        enabled = CollectionsUtils.optBooleanFromMap(data, "enable", false);
        itemId = CollectionsUtils.optStringFromMap(data, "itemId", null);
        index = CollectionsUtils.optIntFromMap(data, "index", 0);

        Map<String, Object> linkMap = CollectionsUtils.optHashMapFromMap(data, "link", new HashMap<String, Object>());
        // valueOf is case-sensitive, so a type outside LinkKind, such as "Url", becomes unknown.
        // A missing type becomes none.
        try {
            link = LinkKind.valueOf(CollectionsUtils.optStringFromMap(linkMap, "type", "none"));
        } catch (IllegalArgumentException e) {
            link = LinkKind.unknown;
        }
        linkSrc = CollectionsUtils.optStringFromMap(linkMap, "src", null);

        Map<String, Object> mediaMap = CollectionsUtils.optHashMapFromMap(data, "media", new HashMap<String, Object>());
        // MediaKind has no unknown member, so both an unknown media type and a missing one
        // become none.
        try {
            mediaType = MediaKind.valueOf(CollectionsUtils.optStringFromMap(mediaMap, "type", "none"));
        } catch (IllegalArgumentException e) {
            mediaType = MediaKind.none;
        }
        // Parallax needs at least two sources, with element 0 as the background and element 1 as
        // the overlay; with fewer, every parallax field stays null. Only an "image" background is
        // read, and the overlay may be "image" or "text/html", the latter filling htmlText with ""
        // as its default.
        if (mediaType.equals(MediaKind.parallax)) {
            List<HashMap<String, Object>> srcs = CollectionsUtils.optHashMapListFromMap(mediaMap, "src", new ArrayList<HashMap<String, Object>>());
            if (srcs.size() >= 2) {
                Map<String, Object> backgroundMap = srcs.get(0);
                Map<String, Object> overlayMap = srcs.get(1);

                if (CollectionsUtils.optStringFromMap(backgroundMap, "type", "").equals("image")) {
                    // The same "value" entry is read both as a string list and as a single string,
                    // into the plural and singular fields.
                    parallaxImages = CollectionsUtils.optStringListFromMap(backgroundMap, "value", new ArrayList<String>());
                    parallaxImage = CollectionsUtils.optStringFromMap(backgroundMap, "value", null);
                }
                String overlayType = CollectionsUtils.optStringFromMap(overlayMap, "type", "");
                if (overlayType.equals("image")) {
                    parallaxOverlays = CollectionsUtils.optStringListFromMap(overlayMap, "value", new ArrayList<String>());
                    parallaxOverlay = CollectionsUtils.optStringFromMap(overlayMap, "value", null);
                }
                if (overlayType.equals("text/html")) {
                    htmlText = CollectionsUtils.optStringFromMap(overlayMap, "value", "");
                }
            }
        }

        if (mediaType.equals(MediaKind.video) || mediaType.equals(MediaKind.web)) {
            String src = CollectionsUtils.optStringFromMap(mediaMap, "src", "");
            // An empty src counts as absent, so mediaSrc stays null; other media kinds never set
            // it.
            if (!src.isEmpty()) {
                mediaSrc = src;
            }
        }

        // Images is either a list of image URLs, or a list of typed sources.
        List images = CollectionsUtils.optListFromMap(data, "images", new ArrayList<>());
        if (!images.isEmpty()) {
            // The first element alone decides the form. For strings, imageList is the list from
            // the map itself and imagesString reads the same key as a string. For maps, each
            // element's "type" puts its "src" into one of four device slots, unknown types are
            // ignored, and a repeated type keeps the last src.
            Object tmp = images.get(0);
            if (tmp instanceof String) {
                imageList = images;
                imagesString = CollectionsUtils.optStringFromMap(data, "images", null);
            } else if (tmp instanceof Map) {
                for (Map imageMap : (List<Map>) images) {
                    String src = CollectionsUtils.optStringFromMap(imageMap, "src", null);
                    if (imageMap.containsKey("type")) {
                        final String type = CollectionsUtils.optStringFromMap(imageMap, "type", "");
                        if (type.contentEquals("phone-LD")) {
                            phoneLdImage = src;
                        } else if (type.contentEquals("phone-HD")) {
                            phoneHdImage = src;
                        } else if (type.contentEquals("tablet-LD")) {
                            tabletLdImage = src;
                        } else if (type.contentEquals("tablet-HD")) {
                            tabletHdImage = src;
                        }
                    }
                }
            }
        }
        // DENSITY_HIGH is 240 dpi, and the argument order sets the preference: a phone at density
        // 320 with only tablet-HD and phone-LD sources gets phone-LD, while a low-density tablet
        // with only phone sources gets phone-HD before phone-LD. Entries in imageList never feed
        // this choice.
        int density = DeviceUtils.getDensity(pContext);
        if (DeviceUtils.getDeviceType(pContext) == DeviceUtils.DeviceType.PHONE) {
            // HDPI
            if (density >= DisplayMetrics.DENSITY_HIGH) {
                image = StringUtils.firstNonNullOrEmpty(phoneHdImage, phoneLdImage, tabletLdImage, tabletHdImage);
            } else {
                image = StringUtils.firstNonNullOrEmpty(phoneLdImage, phoneHdImage, tabletLdImage, tabletHdImage);
            }
        } else {
            if (density >= DisplayMetrics.DENSITY_HIGH) {
                image = StringUtils.firstNonNullOrEmpty(tabletHdImage, tabletLdImage, phoneHdImage, phoneLdImage);
            } else {
                image = StringUtils.firstNonNullOrEmpty(tabletLdImage, tabletHdImage, phoneHdImage, phoneLdImage);
            }
        }

        // -1 marks a missing date, so a stored value of exactly -1 also leaves the date null.
        // Values reach Date unscaled, as milliseconds since the epoch, whereas Publication
        // multiplies its dates by 1000.
        long tmpDate = CollectionsUtils.optLongFromMap(data, "startDate", -1);
        if (tmpDate != -1) {
            startDate = new Date(tmpDate);
        }
        tmpDate = CollectionsUtils.optLongFromMap(data, "endDate", -1);
        if (tmpDate != -1) {
            endDate = new Date(tmpDate);
        }
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getPublicIdentifier() {
        return publicIdentifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getIndex() {
        return index;
    }

    public LinkKind getLink() {
        return link;
    }

    public String getLinkSrc() {
        return linkSrc;
    }

    public MediaKind getMediaType() {
        return mediaType;
    }

    /**
     * Non-null only for video or web media with a non-empty src.
     */
    public String getMediaSrc() {
        return mediaSrc;
    }

    public List<String> getParallaxOverlays() {
        return parallaxOverlays;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the typed (map) image form fills the four slots this is chosen from; a plain string
     * list leaves them null.
     */
    public String getImage() {
        return image;
    }

    public String getPhoneLdImage() {
        return phoneLdImage;
    }

    public String getPhoneHdImage() {
        return phoneHdImage;
    }

    public String getTabletLdImage() {
        return tabletLdImage;
    }

    public String getTabletHdImage() {
        return tabletHdImage;
    }

    /**
     * Set only for parallax media whose overlay source has type "image".
     */
    public String getParallaxOverlay() {
        return parallaxOverlay;
    }

    public String getParallaxImage() {
        return parallaxImage;
    }

    public String getImagesString() {
        return imagesString;
    }

    public List<String> getParallaxImages() {
        return parallaxImages;
    }

}
