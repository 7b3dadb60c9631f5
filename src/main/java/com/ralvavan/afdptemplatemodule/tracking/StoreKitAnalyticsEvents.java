/*
 * Turns store UI builder calls into analytics events. The factory methods hand out builder
 * subclasses that also implement AnalyticsEventSource. apply() first runs the inherited apply and
 * then, for such builders, sends the event built by toAnalyticsEvent through the application's
 * analytics. Every event sets ACTION to the name of the StoreEventType constant whose code matches
 * the builder's status code, so the numeric codes and constant names form the reported vocabulary.
 * Each builder kind adds its own CATEGORY, LABEL and extra properties, and several keys are put
 * again for specific status codes, so the order of puts inside each method matters.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.SocketException;

/**
 * Acts as the store element builder for the template; the overridden factory methods decide which
 * builder, and so which event shape, each kind of store element gets.
 */
public class StoreKitAnalyticsEvents
        extends StoreElementBuilderImpl {

    /**
     * Maps the integer status codes carried by builders to event names. Codes are not in
     * declaration order (se_list_click is 6 while se_list_seeAll is 1) and jump to 101 and 120. A
     * new constant needs a code no other constant uses, or fromEventType returns the first
     * declared match.
     */
    public enum StoreEventType {
        /**
         * Returned for any code without a constant, so its name, unknown, becomes the ACTION.
         */
        unknown(-1),

        se_banner_click(0),
        se_list_click(6),
        se_list_seeAll(1),
        se_grid_click(7),
        se_grid_seeAll(2),
        se_nativeView_click(3),
        se_spotlight_click(4),
        se_featuredItem_click(5),
        se_videoItem_plays(8),
        ks_language_switch(9),
        ks_purchase(10),
        ks_purchase_success(11),
        ks_purchase_fail(12),
        ks_download(13),
        ks_download_fail(14),
        ks_download_success(15),
        ks_download_cancel(16),
        ks_read(17),
        ks_subscribe(18),


        gn_searchIcon_Click(19),
        vsh_search_request(20),
        vsh_searchResult_click(21),
        ks_share(22),

        va_login(101),
        va_logout(102),
        va_skipLogin(103),
        va_signup(104),
        va_signup_success(105),
        ks_restore(106),
        gn_push_setting(107),

        vl_title_click(120),
        vl_last_read_click(121)
        ;

        /**
         * Read directly by the builders below to compare getStatusCode() against a specific
         * constant's code.
         */
        int _eventType;

        StoreEventType(int eventType) {
            _eventType = eventType;
        }

        // Falls back to unknown when no constant carries the given event type.
        public static StoreEventType fromEventType(int eventType) {
            // Linear scan over values(); e.g. 6 yields se_list_click, while 50 matches nothing and
            // gives unknown.
            for (StoreEventType type : StoreEventType.values()) {
                if (type._eventType == eventType) {
                    return type;
                }
            }

            return StoreEventType.unknown;
        }
    }

    /**
     * Marks builders that can describe themselves as an analytics event; apply() checks for this
     * interface to decide whether to send anything.
     */
    interface AnalyticsEventSource {
        DefaultAnalyticsEvent toAnalyticsEvent();
    }

    /**
     * Video builder: every property is derived from the subtitle, parsed as a Uri.
     */
    public class VideoStoreEvent extends LabelsBuilderImpl implements AnalyticsEventSource {

        @Override
        public DefaultAnalyticsEvent toAnalyticsEvent() {
            StoreEventType eventType = StoreEventType.fromEventType(getStatusCode());

            String scheme = Uri.parse(getSubtitle()).getScheme();

            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();
            // Category and name use the subtitle's last path segment, and the label uses the whole
            // subtitle; e.g. a subtitle ending in /videos/clip1 gives category se_clip1, name
            // clip1 and label se_video_ followed by the full subtitle.
            return defaultAnalyticsEvent
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "se_" + Uri.parse(getSubtitle()).getLastPathSegment())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "se_video_" + getSubtitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, Uri.parse(getSubtitle()).getLastPathSegment());

        }

    }

    /**
     * Style builder used for language switches; it has only the style and the status code to
     * report.
     */
    public class LanguageSwitchEvent extends StyleBuilderImpl implements AnalyticsEventSource {

        @Override
        public DefaultAnalyticsEvent toAnalyticsEvent() {
            StoreEventType eventType = StoreEventType.fromEventType(getStatusCode());

            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();
            // CATEGORY is the store model id, or an empty string when no style is set, before
            // fillProperties adds more.
            return fillProperties(defaultAnalyticsEvent
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, getStyle() != null ? getStyle().getStoreModelId() : ""));

        }

        public DefaultAnalyticsEvent fillProperties(DefaultAnalyticsEvent analyticsEvent) {
            if (getStyle() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStyle().getStoreModelId());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStyle().getLocale());
            }
            // For code 9 (ks_language_switch), CATEGORY is put again after toAnalyticsEvent set
            // it, now as ks_language_switch_event_ followed by the locale; without a style the
            // earlier CATEGORY is the only one put.
            if (getStatusCode() == StoreEventType.ks_language_switch._eventType) {
                if (getStyle() != null) {
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_language_switch_event_" + getStyle().getLocale());
                }

            }
            return analyticsEvent;
        }

    }

    /**
     * Extended item builder; reports name and tag, plus issue details for spotlight clicks.
     */
    public class IssueStoreEvent extends ExtendedItemBuilderImpl implements AnalyticsEventSource {
        @Override
        public DefaultAnalyticsEvent toAnalyticsEvent() {
            StoreEventType eventType = StoreEventType.fromEventType(getStatusCode());

            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();
            // LABEL is se_ plus the tag, or empty when the tag is null or empty, since
            // TextUtils.isEmpty covers both.
            return fillProperties(defaultAnalyticsEvent
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, TextUtils.isEmpty(getTag()) ? "" : "se_" + getTag()));

        }

        public String buildCategory() {
            return "se_" + getName();
        }

        public DefaultAnalyticsEvent fillProperties(DefaultAnalyticsEvent analyticsEvent) {
            if (getStyle() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStyle().getStoreModelId());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStyle().getLocale());
            }
            // Only for code 4 (se_spotlight_click) with a product: ISSUE and TITLE are added, and
            // LABEL is put again with the product's bundle id and id in place of the tag-based
            // value.
            if (getStatusCode() == StoreEventType.se_spotlight_click._eventType) {
                if (getProduct() != null) {
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getProduct().getId());
                    // TITLE prefers the category's name and falls back to the product's title
                    // bundle id.
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getCategory() != null ? getCategory().getName() : getProduct().getTitleBundleId());
                    String title = "ti_" + getProduct().getTitleBundleId();
                    // E.g. bundle id mag and product id 42 give the label ti_mag_42.
                    title = title + "_" + getProduct().getId();

                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, title);
                }
            }

            return analyticsEvent;
        }

    }

    /**
     * Plainest builder: ACTION, se_ plus the name as CATEGORY, and the style properties when a
     * style exists.
     */
    public class SimpleStoreEvent extends ElementBuilderImpl implements AnalyticsEventSource {

        @Override
        public DefaultAnalyticsEvent toAnalyticsEvent() {
            StoreEventType eventType = StoreEventType.fromEventType(getStatusCode());

            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();

            return fillProperties(defaultAnalyticsEvent
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory()));

        }

        public String buildCategory() {
            return "se_" + getName();
        }

        public DefaultAnalyticsEvent fillProperties(DefaultAnalyticsEvent analyticsEvent) {
            if (getStyle() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStyle().getStoreModelId());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStyle().getLocale());
            }

            return analyticsEvent;
        }


    }

    /**
     * Item builder covering downloads, purchases, shares and other item actions. Its category,
     * label and extra keys depend on which of product, source, categories, category and detail are
     * set, and on the status code.
     */
    public class GenericStoreEvent extends ItemBuilderImpl implements AnalyticsEventSource {

        @Override
        public DefaultAnalyticsEvent toAnalyticsEvent() {
            StoreEventType eventType = StoreEventType.fromEventType(getStatusCode());

            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();

            return fillProperties(defaultAnalyticsEvent
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel())
            );

        }

        /**
         * Picks the first matching case: product, then source, then neither.
         */
        public String buildCategory() {
            String label = "";
            if (getProduct() != null) {
                // With a product: ti_ plus bundle id and product id, e.g. ti_mag_42.
                label = "ti_" + getProduct().getTitleBundleId();
                label = label + "_" + getProduct().getId();
            } else {
                if (getSource() != null) {
                    // With a source and the inherited categories list: each title name followed by
                    // an underscore, then the detail's product id, e.g. titles A and B with id p1
                    // give tp_A_B_p1. An empty product id leaves the category empty. getDetail()
                    // is dereferenced with no null check on this path, so a detail must be set.
                    if (categories != null) {

                        if (!TextUtils.isEmpty(getDetail().getProductId())) {
                            label = "tp_";
                            for (Title currentTitle : categories) {
                                label = label + currentTitle.getName() + "_";
                            }
                            label = label + getDetail().getProductId();
                        }
                    } else {
                        // With a source but no list: tp_ plus the category name, with the product
                        // id appended directly, e.g. News and p1 give tp_Newsp1; no category gives
                        // an empty string.
                        if (getCategory() != null) {
                            label = "tp_" +getCategory().getName();
                            if (!TextUtils.isEmpty(getDetail().getProductId())) {
                                label = label + getDetail().getProductId();
                            }
                        }
                    }
                } else {
                    // Without a source: tt_ plus the category name, or ks_appShare when there is
                    // no category either.
                    if (getCategory() != null) {
                        label = "tt_" + getCategory().getName();
                    } else {
                        label = "ks_appShare";
                    }
                }
            }
            return label;
        }

        public String buildLabel() {
            // The fallback is the name of the unknown action type constant, the string unknown,
            // used when the message is null or empty.
            String EMPTY = BaseBuilderImpl.ActionType.unknown.name();
            return TextUtils.isEmpty(getMessage()) ? EMPTY : getMessage();
        }

        public DefaultAnalyticsEvent fillProperties(DefaultAnalyticsEvent analyticsEvent) {

            // VALUE reports fullIssue when the sort order's source type is CONTENT and preview
            // otherwise; purchase codes below put VALUE again with the price.
            if (getSortOrder() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, (getSortOrder().getType() == SourceInfo.SourceType.CONTENT) ? "fullIssue" : "preview");
            }


            // The store model id is reported twice, as STAT_IDENTIFIER and as STORE_MODEL.
            if (getStyle() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, getStyle().getStoreModelId());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStyle().getStoreModelId());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStyle().getLocale());

            }

            // Exception text is added only for code 14 (ks_download_fail), and only when an
            // exception is present.
            if (getStatusCode() == StoreEventType.ks_download_fail._eventType) {
                if (getException() != null) {
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.EXCEPTION, getErrorMessage(getException()));
                }
            }

            // Codes 10, 11 and 12 (purchase, success, fail) report SKU and price. getDetail() is
            // dereferenced with no null check here, so purchase events need a detail.
            if (getStatusCode() == StoreEventType.ks_purchase_success._eventType || getStatusCode() == StoreEventType.ks_purchase_fail._eventType || getStatusCode() == StoreEventType.ks_purchase._eventType) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU, getDetail().getProductId());
                // The price string is reduced by StringUtils.trimNonDigit; a null or empty price
                // is sent as 0 for both SKU_PRICE and VALUE.
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU_PRICE, TextUtils.isEmpty(getDetail().getPrice()) ? "0" : StringUtils.trimNonDigit(getDetail().getPrice()));
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, TextUtils.isEmpty(getDetail().getPrice()) ? "0" : StringUtils.trimNonDigit(getDetail().getPrice()));
                // A product marks a single-issue sale; no product is reported as a subscription.
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, getProduct() != null ? "unit_sale" : "subscription");
                // Without a style, STAT_IDENTIFIER was not set above, so purchases get
                // outOfStoreModel instead.
                if (getStyle() == null) {
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, "outOfStoreModel");
                }
            }

            // ISSUE falls back from product id to detail product id to an empty string, and is put
            // for every status code.
            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getProduct() != null ? getProduct().getId() : (getDetail() != null ? getDetail().getProductId() : ""));

            if (getProduct() != null) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getProduct().getTitleBundleId());
            } else {
                if (getCategory() != null) {
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getCategory().getName());
                } else if (getCategories() != null) {
                    String title = "";
                    // Joins the names with underscores, leaving out the separator for any element
                    // that is the same instance as the first, e.g. A, B, C gives A_B_C.
                    for (Title currentTitle : categories) {
                        title = title + (categories.get(0) == currentTitle ? "" : "_") + currentTitle.getName();
                    }
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, title);
                }
            }
            // Code 22 (ks_share): NAME becomes the description, and LABEL is put again as empty in
            // place of the message-based label.
            if (getStatusCode() == StoreEventType.ks_share._eventType) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, getDescription());
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "");
            }

            return analyticsEvent;
        }

        /**
         * Maps a download failure to a fixed message; null or any unlisted exception type gives
         * Unknown error.
         */
        public String getErrorMessage(Exception e) {
            String message = "Unknown error";

            if (e instanceof SocketException) {
                return "The network connection was lost";
            } else if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                // HTTP statuses other than 401, 404 and 500 fall through to Unknown error.
                if (httpException.getStatusCode() == 401) {
                    return "Unauthorized Account";
                } else if (httpException.getStatusCode() == 404) {
                    return "File Not Found";
                } else if (httpException.getStatusCode() == 500) {
                    return "Internal Error";
                }
            } else if (e instanceof MalformedURLException) {
                return "Unzip failed";
            } else if (e instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException) {
                return "Not enough free space";
            }

            return message;
        }

    }

    /**
     * Each factory method returns a new event-aware builder, so every builder obtained here is an
     * AnalyticsEventSource that apply() will report.
     */
    @Override
    public StoreElementBuilder.LabelsBuilder labels() {
        return new VideoStoreEvent();
    }

    @Override
    public StoreElementBuilder.ItemBuilder item() {
        // Items become GenericStoreEvent, the only builder here that reports purchases, downloads
        // and shares.
        return new GenericStoreEvent();
    }

    @Override
    public StoreElementBuilder.ExtendedItemBuilder extendedItem() {
        return new IssueStoreEvent();
    }

    @Override
    public StoreElementBuilder.StyleBuilder style() {
        return new LanguageSwitchEvent();
    }

    @Override
    public StoreElementBuilder.ElementBuilder element() {
        return new SimpleStoreEvent();
    }

    // Builders that describe an analytics event are also forwarded to the analytics manager.
    @Override
    public void apply(@NonNull final StoreElementBuilder.BaseBuilder builder) {
        // The inherited apply runs first, so the event is sent after the element has been applied;
        // if it throws, no event is sent.
        super.apply(builder);

        if (builder instanceof AnalyticsEventSource) {
            AnalyticsEventSource eventSource = (AnalyticsEventSource) builder;
            // toAnalyticsEvent is called once per apply and reads the builder's state at that
            // moment.
            TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(eventSource.toAnalyticsEvent());
        }
    }

}
