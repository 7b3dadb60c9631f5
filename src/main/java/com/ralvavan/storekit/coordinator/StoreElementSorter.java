package com.ralvavan.storekit.coordinator;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the elements of a store model by their entity class, so each group can be saved through
 * its own DAO. Each element goes into the group of its most specific class: a video banner is not
 * also an HTML banner, nor a subscription a banner.
 */
public class StoreElementSorter {

    private final List<StoreElement> elements;

    private final List<BannerElement> banners = new ArrayList<>();
    private final List<ListElement> lists = new ArrayList<>();
    private final List<PagerElement> pagers = new ArrayList<>();
    private final List<NativeElement> natives = new ArrayList<>();
    private final List<StoreElementVideo> videoBanners = new ArrayList<>();
    private final List<MediaElement> htmlBanners = new ArrayList<>();
    private final List<GridElement> grids = new ArrayList<>();
    private final List<CardElement> cards = new ArrayList<>();
    private final List<StoreElementSubscription> subscriptions = new ArrayList<>();

    public StoreElementSorter(List<StoreElement> elements) {
        this.elements = elements;
    }

    /**
     * Fills the groups from the elements, in their order. Null elements are skipped.
     *
     * @return this sorter
     */
    public StoreElementSorter sort() {
        for (StoreElement element : elements) {
            if (element instanceof StoreElementVideo) {
                videoBanners.add((StoreElementVideo) element);
            } else if (element instanceof MediaElement) {
                htmlBanners.add((MediaElement) element);
            } else if (element instanceof StoreElementSubscription) {
                subscriptions.add((StoreElementSubscription) element);
            } else if (element instanceof BannerElement) {
                banners.add((BannerElement) element);
            } else if (element instanceof ListElement) {
                lists.add((ListElement) element);
            } else if (element instanceof PagerElement) {
                pagers.add((PagerElement) element);
            } else if (element instanceof NativeElement) {
                natives.add((NativeElement) element);
            } else if (element instanceof GridElement) {
                grids.add((GridElement) element);
            } else if (element instanceof CardElement) {
                cards.add((CardElement) element);
            }
        }
        return this;
    }

    public List<BannerElement> getBanners() {
        return banners;
    }

    public List<ListElement> getLists() {
        return lists;
    }

    public List<PagerElement> getPagers() {
        return pagers;
    }

    public List<NativeElement> getNatives() {
        return natives;
    }

    public List<StoreElementVideo> getVideoBanners() {
        return videoBanners;
    }

    public List<MediaElement> getHtmlBanners() {
        return htmlBanners;
    }

    public List<GridElement> getGrids() {
        return grids;
    }

    public List<CardElement> getCards() {
        return cards;
    }

    public List<StoreElementSubscription> getSubscriptions() {
        return subscriptions;
    }
}
