/*
 * Walks a list of converted store elements and sorts them into one typed list per kind, chosen by
 * layout and, for banners and containers, also by element type. sort must run before any getter,
 * because the lists stay null until then; each call rebuilds them from the list given to the
 * constructor. Containers are entered recursively, so children of nested containers end up in the
 * same lists as top-level elements.
 */
package com.ralvavan.storekit.coordinator;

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
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LayoutType;

import java.util.ArrayList;
import java.util.List;

/**
 * Store item sorter
 */
public class StoreItemSorter {

    /**
     * Held by reference, so changes made to the caller's list before sort show up in the result.
     */
    private List<StoreElement> items;

    private List<GridElement> grids;
    private List<BannerElement> banners;
    private List<ListElement> lists;
    private List<PagerElement> pagers;
    private List<NativeElement> natives;
    private List<StoreElementVideo> videoBanners;
    private List<MediaElement> htmlBanners;
    private List<CardElement> cards;
    private List<StoreElementSubscription> subscriptions;

    public StoreItemSorter(List<StoreElement> storeElements) {
        items = storeElements;
    }

    public List<GridElement> getGrids() {
        return grids;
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

    public List<CardElement> getCards() {
        return cards;
    }

    public List<StoreElementSubscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Fresh lists on every call, so calling sort twice gives the same result instead of doubled
     * entries; returning this allows new StoreItemSorter(list).sort().getGrids().
     */
    public StoreItemSorter sort() {
        banners = new ArrayList<>();
        lists = new ArrayList<>();
        pagers = new ArrayList<>();
        natives = new ArrayList<>();
        videoBanners = new ArrayList<>();
        htmlBanners = new ArrayList<>();
        grids = new ArrayList<>();
        cards = new ArrayList<>();
        subscriptions = new ArrayList<>();

        sortItems(items);

        return this;
    }

    // Distributes the elements by layout and type, descending into containers.
    private void sortItems(List<StoreElement> storeElements){
        // Entries must be non-null and their classes must match their layout and type, because
        // getLayout is called on each one and each branch casts. An element whose layout matches
        // no branch is dropped.
        for (StoreElement item : storeElements) {

            // The two typed banner tests come before the plain Banner test; if that order were
            // swapped, every banner would land in banners.
            if (LayoutType.Banner.equals(item.getLayout()) && ElementType.HTML_WEB.equals(item.getType())) {
                htmlBanners.add((MediaElement) item);
            } else if (LayoutType.Banner.equals(item.getLayout()) && ElementType.VIDEO.equals(item.getType())) {
                videoBanners.add((StoreElementVideo) item);
            } else if (LayoutType.Banner.equals(item.getLayout())) {
                banners.add((BannerElement) item);
            } else if (LayoutType.Grid.equals(item.getLayout())) {
                grids.add((GridElement) item);
            } else if (LayoutType.Card.equals(item.getLayout())) {
                cards.add((CardElement) item);
            } else if (LayoutType.List.equals(item.getLayout())) {
                lists.add((ListElement) item);
            } else if (LayoutType.Pager.equals(item.getLayout())) {
                pagers.add((PagerElement) item);
            } else if (LayoutType.Native.equals(item.getLayout())) {
                natives.add((NativeElement) item);
            } else if (LayoutType.Container.equals(item.getLayout())) {
                // A subscription container is listed itself and its children are sorted as well;
                // other containers are not listed, but their children still are.
                if (ElementType.SUBSCRIPTION.equals(item.getType())) {
                    subscriptions.add((StoreElementSubscription) item);
                }
                if (((AbstractContainerElement) item).getElements() != null) {
                    sortItems(((AbstractContainerElement) item).getElements());
                }
            }
        }
    }
}
