package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;

import com.ralvavan.storekit.coordinator.StoreElementSorter;
import com.ralvavan.storekit.database.StoreDaoManager;
import com.ralvavan.storekit.entity.BannerElement;
import com.ralvavan.storekit.entity.GridElement;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: a store model's elements are kept in the store database, each kind in its own table, as
 * the store model coordinator saves them, and the store screen reads them back by model.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModelStorageTest {

    @Test
    public void elementsOfAStoreModelAreStoredByKindAndReadBackByModel() {
        List<StoreElement> elements = new ArrayList<>();
        elements.add(element(new BannerElement(), "banner"));
        elements.add(element(new StoreElementVideo(), "video"));
        elements.add(element(new ListElement(), "latest"));
        elements.add(element(new GridElement(), "titles"));

        StoreDaoManager database = new StoreDaoManager(RuntimeEnvironment.getApplication());
        StoreElementSorter sorter = new StoreElementSorter(elements).sort();
        database.getStoreDao().saveAll(sorter.getBanners());
        database.getIssueDao().saveAll(sorter.getLists());
        database.getPublicationDao().saveAll(sorter.getVideoBanners());
        database.getEditionDao().saveAll(sorter.getGrids());

        // A video banner is a banner too, but it is kept only as a video.
        assertEquals(1, database.getStoreDao().findAll("home").size());
        assertEquals("banner", database.getStoreDao().findAll("home").get(0).getIdentifier());
        assertEquals("video", database.getPublicationDao().findAll("home").get(0).getIdentifier());
        assertEquals("latest", database.getIssueDao().findAll("home").get(0).getIdentifier());
        assertEquals(1, database.getEditionDao().findAll("home").size());
        assertEquals(0, database.getStoreDao().findAll("other").size());
    }

    private static StoreElement element(StoreElement element, String id) {
        element.setId(id);
        element.setStoreModelId("home");
        return element;
    }
}
