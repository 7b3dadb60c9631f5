/*
 * Deprecated model of a carousel item: a link type, a video type, a URL and a title readable
 * through getters, plus an item type that can only be set. The static strings hold field names and
 * type values of that metadata format.
 */
package com.ralvavan.dp.connection.model;

/**
 * Featured items following APS metadata format describing a carousel item.
 *
 * @deprecated
 */
@Deprecated
public class FeaturedItem {

    private static String tagName = "FeaturedItem";
    private static String idKey = "id";
    private static String publicIdentifierKey = "publicIdentifier";
    private static String startDateKey = "startDate";
    private static String endDateKey = "endDate";
    private static String indexKey = "index";
    private static String enableKey = "enable";
    private static String typeKey = "type";
    private static String itemIdKey = "itemId";
    private static String imagesKey = "images";

    /**
     * Device-specific image variant names; ItemInfo matches the same literal type values when it
     * fills its four image slots.
     */
    private static String srcKey = "src";
    private static String phoneLdKey = "phone-LD";
    private static String phoneHdKey = "phone-HD";
    private static String tabletLdKey = "tablet-LD";
    private static String tabletHdKey = "tablet-HD";

    private static String mediaKey = "media";
    private static String mediaVideoKey = "video";

    private static String linkKey = "link";

    private static String urlKey = "url";
    private static String videoKey = "video";
    private static String titleKey = "title";
    private static String issueKey = "issue";
    private static String customKey = "custom";
    private static String aveKey = "ave";
    private static String noneKey = "none";

    @Deprecated
    public enum ItemVideoType {
        unknown,
        video,
        none;
    }


    @Deprecated
    public enum ItemLinkType {
        unknown,
        url,
        video,
        title,
        issue,
        custom,
        ave,
        none;
    }

    private ItemLinkType link;
    private ItemVideoType videoType;
    private String url;
    private String title;
    private ItemType itemType;

    public ItemLinkType getLink() {
        return link;
    }

    public ItemVideoType getVideoType() {
        return videoType;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setItemType(final ItemType pItemType) {
        this.itemType = pItemType;
    }

    /**
     * Empty marker interface; any implementing type can be attached through setItemType, and this
     * class has no getter for it.
     */
    public interface ItemType {

    }
}
