/*
 * Turns the web-service element info tree into the app's store element entities. convert picks an
 * entity class from the info's render type, creates it and hands both objects to a per-type
 * method. Each of those methods starts from copyCommonFields and then adds its own fields. Banner
 * variants build on one another, video on HTML banner on plain banner, so each layer only adds its
 * extra flags. Containers call back into convert for every child, which makes the conversion
 * recursive over nested containers, and every converted element is tied to the given store model.
 */
package com.ralvavan.storekit.coordinator;

import com.ralvavan.dp.connection.model.storeelement.ActiveParallaxInfo;
import com.ralvavan.dp.connection.model.storeelement.AutofillListElement;
import com.ralvavan.dp.connection.model.storeelement.ContainerElement;
import com.ralvavan.dp.connection.model.storeelement.LabelElement;
import com.ralvavan.dp.connection.model.storeelement.LimitedListElement;
import com.ralvavan.dp.connection.model.storeelement.NativeElementInfo;
import com.ralvavan.dp.connection.model.storeelement.PagerElementInfo;
import com.ralvavan.dp.connection.model.storeelement.ParallaxInfo;
import com.ralvavan.dp.connection.model.storeelement.StoreElementInfo;
import com.ralvavan.dp.connection.model.storeelement.StoreElementInfo.RenderType;
import com.ralvavan.dp.connection.model.storeelement.SubscribedContainerElement;
import com.ralvavan.storekit.entity.AbstractContainerElement;
import com.ralvavan.storekit.entity.BannerElement;
import com.ralvavan.storekit.entity.CardElement;
import com.ralvavan.storekit.entity.GridElement;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.MediaElement;
import com.ralvavan.storekit.entity.NativeElement;
import com.ralvavan.storekit.entity.PagerElement;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.entity.types.LinkTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Entity converter to convert web service model (based on store element info model) to store element (used by the app).
 */
public class EntityConverter {

    /**
     * Returns null when no branch matches: a Container render whose info is not a
     * SubscribedContainerElement, or any render type not listed here. Each cast assumes the info's
     * class fits its render type, so an info with render List that is not a LimitedListElement
     * throws ClassCastException.
     */
    public StoreElement convert(StoreModel storeModel, StoreElementInfo storeElementInfo) {
        StoreElement output = null;

        if (storeElementInfo.getRender() == RenderType.Banner) {
            // Most specific type first: a video info is also passed on as an
            // ActiveParallaxInfo, so testing that first would turn videos into HTML banners.
            if (storeElementInfo instanceof com.ralvavan.dp.connection.model.storeelement.MediaElement) {
                output = new StoreElementVideo();
                convertVideoBannerItem(storeModel, (com.ralvavan.dp.connection.model.storeelement.MediaElement) storeElementInfo, (StoreElementVideo) output);
            } else if (storeElementInfo instanceof ActiveParallaxInfo) {
                output = new MediaElement();
                convertHtmlBannerItem(storeModel, (ActiveParallaxInfo) storeElementInfo, (MediaElement) output);
            } else {
                output = new BannerElement();
                // Any other Banner info must be a ParallaxInfo; the two branches above catch its
                // more specific subtypes first.
                convertBannerItem(storeModel, (ParallaxInfo) storeElementInfo, (BannerElement) output);
            }
        } else if (storeElementInfo.getRender() == RenderType.List) {
            output = new ListElement();
            convertListItem(storeModel, (LimitedListElement) storeElementInfo, (ListElement) output);
        } else if (storeElementInfo.getRender() == RenderType.Card) {
            output = new CardElement();
            convertCardItem(storeModel, (LabelElement) storeElementInfo, (CardElement) output);
        } else if (storeElementInfo.getRender() == RenderType.Grid) {
            output = new GridElement();
            convertGridItem(storeModel, (AutofillListElement) storeElementInfo, (GridElement) output);
        } else if (storeElementInfo.getRender() == RenderType.Native) {
            output = new NativeElement();
            convertNativeItem(storeModel, (NativeElementInfo) storeElementInfo, (NativeElement) output);
        } else if (storeElementInfo.getRender() == RenderType.Pager) {
            output = new PagerElement();
            convertPagerItem(storeModel, (PagerElementInfo) storeElementInfo, (PagerElement) output);
        } else if (storeElementInfo.getRender() == RenderType.Container && storeElementInfo instanceof SubscribedContainerElement) {
            output = new StoreElementSubscription();
            convertSubscriptionContainer(storeModel, (SubscribedContainerElement) storeElementInfo, (StoreElementSubscription) output);
        }
        return output;
    }

    /**
     * Each per-type converter returns without touching the output when either argument is null,
     * then copies the shared fields before its own.
     */
    private void convertListItem(StoreModel storeModel, LimitedListElement listElementInfo, ListElement listElement) {
        if (listElement == null || listElementInfo == null) {
            return;
        }

        copyCommonFields(storeModel, listElementInfo, listElement);

        // The limit is copied as is, whether or not hasLimit is set; the entity carries both
        // values.
        listElement.setHasLimit(listElementInfo.isHasLimit());
        listElement.setLimit(listElementInfo.getLimit());
        listElement.setLabel(listElementInfo.getLabel());
        listElement.setHasSeeAllButton(listElementInfo.isHasSeeAllButton());
    }

    private void convertCardItem(StoreModel storeModel, LabelElement labelElementInfo, CardElement cardElement) {
        if (cardElement == null || labelElementInfo == null) {
            return;
        }

        copyCommonFields(storeModel, labelElementInfo, cardElement);

        cardElement.setLabel(labelElementInfo.getLabel());
    }

    private void convertGridItem(StoreModel storeModel, AutofillListElement autofillListElementInfo, GridElement gridElement) {
        if (gridElement == null || autofillListElementInfo == null) {
            return;
        }

        copyCommonFields(storeModel, autofillListElementInfo, gridElement);

        gridElement.setHasSeeAllButton(autofillListElementInfo.hasSeeAllButton());
        gridElement.setLabel(autofillListElementInfo.getLabel());

        // Autofill and the minimum element count are carried over unchanged; nothing here checks
        // them against each other.
        gridElement.setAutoFill(autofillListElementInfo.isAutofill());
        gridElement.setMinNumberOfElements(autofillListElementInfo.getMinNumberOfElements());
    }

    /**
     * Pager and native infos have no extra fields to map, so only the common fields are set.
     */
    private void convertPagerItem(StoreModel storeModel, PagerElementInfo pagerElementInfo, PagerElement pagerElement) {
        if (pagerElement == null || pagerElementInfo == null) {
            return;
        }

        copyCommonFields(storeModel, (StoreElementInfo) pagerElementInfo, pagerElement);

    }

    private void convertNativeItem(StoreModel storeModel, NativeElementInfo nativeElementInfo, NativeElement nativeElement) {
        if (nativeElement == null || nativeElementInfo == null) {
            return;
        }

        copyCommonFields(storeModel, (StoreElementInfo) nativeElementInfo, nativeElement);

    }

    /**
     * Fills the image-value list, the single image-value string and the HTML value, so a banner
     * entity carries every form the info provides. The HTML and video converters reuse this as
     * their base step.
     */
    private void convertBannerItem(StoreModel storeModel, ParallaxInfo parallaxInfo, BannerElement bannerElement) {
        if (bannerElement == null || parallaxInfo == null) {
            return;
        }

        copyCommonFields(storeModel, parallaxInfo, bannerElement);

        bannerElement.setHasParallax(parallaxInfo.isParallax());
        bannerElement.setItems(parallaxInfo.getImageValues());
        bannerElement.setParallaxElementIdsString(parallaxInfo.getImageValue());
        bannerElement.setParallaxElementHtml(parallaxInfo.getHtmlValue());
    }

    /**
     * Runs convertBannerItem first, passing the info as a ParallaxInfo and the entity as a
     * BannerElement; only the cache and interaction flags are added on top.
     */
    public void convertHtmlBannerItem(StoreModel storeModel, ActiveParallaxInfo bannerItem, MediaElement mediaElement) {
        if (bannerItem == null || mediaElement == null) {
            return;
        }

        convertBannerItem(storeModel, bannerItem, mediaElement);

        mediaElement.setCacheEnable(bannerItem.isCache());
        mediaElement.setUserInteractionEnable(bannerItem.isActive());

    }

    /**
     * Runs the HTML-banner step, which runs the plain-banner step, so a video entity gets common,
     * banner and HTML fields and then its four playback flags.
     */
    public void convertVideoBannerItem(StoreModel storeModel, com.ralvavan.dp.connection.model.storeelement.MediaElement videoInfo, StoreElementVideo videoBannerElement) {
        if (videoBannerElement == null || videoInfo == null) {
            return;
        }

        convertHtmlBannerItem(storeModel, videoInfo, videoBannerElement);

        videoBannerElement.setAutoPlay(videoInfo.isAutoplay());
        videoBannerElement.setLoop(videoInfo.isLoop());
        videoBannerElement.setResizable(videoInfo.isResizable());
        videoBannerElement.setProviderPublic(videoInfo.isPublicProvider());

    }

    /**
     * Converts every child through convert and records its id at the same position, so ids and
     * elements line up by index. A child whose render type convert does not handle still adds its
     * id and a null entry: three children with one unknown render give three ids and three
     * elements, one of them null. A null or empty child list leaves both lists empty and the id
     * string as [].
     */
    public void convertContainer(StoreModel storeModel, ContainerElement containerInfo, AbstractContainerElement container) {
        if (container == null || containerInfo == null) {
            return;
        }

        copyCommonFields(storeModel, containerInfo, container);

        List<StoreElement> elements = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        if (containerInfo.getElements() != null && !containerInfo.getElements().isEmpty()) {
            for (StoreElementInfo itemInfo : containerInfo.getElements()) {
                ids.add(itemInfo.getId());
                elements.add(convert(storeModel, itemInfo));
            }
        }
        // JSONArray renders the id list as JSON text; for example, ids a and b become ["a","b"].
        container.setElementIdsString(new JSONArray(ids).toString());
        container.setElementIdList(ids);
        container.setElements(elements);

    }

    public void convertSubscriptionContainer(StoreModel storeModel, SubscribedContainerElement containerInfo, StoreElementSubscription container) {
        if (container == null || containerInfo == null) {
            return;
        }
        // Common fields and children come from convertContainer; only the subscription-specific
        // flags follow.
        convertContainer(storeModel, containerInfo, container);

        container.setHideSubscription(containerInfo.isHideSubscribed());
        // Based on the info's children, so a container whose children all converted to null is
        // still not automatic.
        container.setAutomatic(containerInfo.getElements() == null || containerInfo.getElements().isEmpty());

    }

    /**
     * Every entity passes through here. The three enums are mapped by constant name, so each name
     * used in the info's type, target and render must also exist in ElementType, LinkTarget and
     * LayoutType, or valueOf throws IllegalArgumentException. A null type, target, render or size
     * throws NullPointerException, as does a null storeModel at the last line.
     */
    private void copyCommonFields(StoreModel storeModel, StoreElementInfo storeElementInfo, StoreElement storeElement) {
        if (storeElement == null || storeElementInfo == null) {
            return;
        }

        // common info
        storeElement.setStoreModel(storeModel);
        storeElement.setId(storeElementInfo.getId());
        // For example, an info type whose name is VIDEO becomes ElementType.VIDEO.
        storeElement.setType(ElementType.valueOf(storeElementInfo.getType().name()));
        storeElement.setReference(storeElementInfo.getReference());
        storeElement.setReferencesString(storeElementInfo.getReferenceString());
        storeElement.setTags(storeElementInfo.getReferences());
        storeElement.setTarget(LinkTarget.valueOf(storeElementInfo.getTarget().name()));

        storeElement.setBackgroundColor(storeElementInfo.getBackgroundColor());
        storeElement.setHasBackgroundColor(storeElementInfo.hasBackgroundColor());
        storeElement.setHeight(storeElementInfo.getHeight());
        storeElement.setImageIdsString(storeElementInfo.getImagesString());
        storeElement.setContentIds(storeElementInfo.getImages());
        storeElement.setExtraFieldsString(storeElementInfo.getExtraFieldsString());
        storeElement.setRender(LayoutType.valueOf(storeElementInfo.getRender().name()));

        // A new Size is built from the info's width and height, so the entity does not share the
        // info's size object.
        storeElement.setSize(new StoreElement.Size(storeElementInfo.getSize().getWidth(), storeElementInfo.getSize().getHeight()));
        storeElement.setSticky(storeElementInfo.isSticky());
        storeElement.setHidden(storeElementInfo.isHidden());
        storeElement.setStoreModelId(storeModel.getStoreModelId());
    }

}
