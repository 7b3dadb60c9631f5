/*
 * Tests build store elements from server-style maps with EntityConverter, split them with
 * StoreItemSorter, save each group through its own DAO of StoreDaoManager and read them back by
 * store model id. The json helper makes each map from id, type and render plus two extra fields.
 * The first test follows the split and the field mapping. The second stores list elements under
 * two ids that differ by one character and checks what count and findAll return for each.
 */
package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.connection.model.storeelement.ActiveParallaxInfo;
import com.ralvavan.dp.connection.model.storeelement.LimitedListElement;
import com.ralvavan.dp.connection.model.storeelement.MediaElement;
import com.ralvavan.dp.connection.model.storeelement.StoreElementInfo;
import com.ralvavan.storekit.coordinator.EntityConverter;
import com.ralvavan.storekit.coordinator.StoreItemSorter;
import com.ralvavan.storekit.database.StoreDaoManager;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 2: the elements of a store model, as the server describes them, become the store's entities
 * of their kind and are kept in the store database, each kind in its own table, as the store model
 * coordinator does; the store screen reads them back by model.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModelStorageTest {

    @Test
    public void serverElementsAreStoredByKindAndReadBackByModel() {
        Context context = RuntimeEnvironment.getApplication();
        StoreModel home = new StoreModel();
        home.setStoreModelId("home");

        EntityConverter converter = new EntityConverter();
        List<StoreElement> elements = new ArrayList<>();
        // A VIDEO element rendered as Banner with loop set, expected back as a video whose isLoop
        // is true.
        elements.add(converter.convert(home, new MediaElement(context,
                json("video", "VIDEO", "Banner", "active", true, "loop", true))));
        // An HTML_WEB banner, expected to end up in the article table.
        elements.add(converter.convert(home, new ActiveParallaxInfo(context,
                json("promo", "HTML_WEB", "Banner", "cache", true, "x", false))));
        // The label and limit come back as the list's badge and count, "Latest" and 5.
        elements.add(converter.convert(home, new LimitedListElement(context,
                json("latest", "TITLE", "List", "label", "Latest", "limit", 5))));

        StoreDaoManager database = new StoreDaoManager(context);
        // sort() returns the sorter whose getters give the groups; banners go to the store DAO,
        // video banners to the publication DAO, HTML banners to the article DAO and lists to the
        // issue DAO.
        StoreItemSorter sorter = new StoreItemSorter(elements).sort();
        database.getStoreDao().saveAll(sorter.getBanners());
        database.getPublicationDao().saveAll(sorter.getVideoBanners());
        database.getArticleDao().saveAll(sorter.getHtmlBanners());
        database.getIssueDao().saveAll(sorter.getLists());

        // A video banner is an HTML banner and a banner too, but it is kept only as a video.
        List<StoreElementVideo> videos = database.getPublicationDao().findAll("home");
        assertEquals("video", videos.get(0).getIdentifier());
        assertTrue(videos.get(0).isLoop());
        assertEquals("promo", database.getArticleDao().findAll("home").get(0).getIdentifier());
        assertEquals(1, database.getArticleDao().findAll("home").size());
        // No element lands among the plain banners, so the store table holds nothing for home.
        assertEquals(0, database.getStoreDao().findAll("home").size());

        ListElement latest = database.getIssueDao().findAll("home").get(0);
        assertEquals("Latest", latest.getBadge());
        assertEquals(5, latest.getCount());
        // Lists are found only by their own model id.
        assertEquals(0, database.getIssueDao().findAll("other").size());
    }

    @Test
    public void clearingAModelLeavesAModelWhoseIdMatchesItsIdAsAPattern() {
        // The coordinator clears a model's stored elements by its id before storing them again.
        Context context = RuntimeEnvironment.getApplication();
        StoreDaoManager database = new StoreDaoManager(context);
        List<ListElement> lists = new ArrayList<>();
        // The two ids differ only in _ against -.
        for (String id : new String[]{"home_en", "home-en"}) {
            StoreModel model = new StoreModel();
            model.setStoreModelId(id);
            lists.add((ListElement) new EntityConverter().convert(model, new LimitedListElement(context,
                    json("latest " + id, "TITLE", "List", "label", "Latest", "limit", 5))));
        }
        database.getIssueDao().saveAll(lists);

        // With both stored, count for home_en reports one row, while findAll returns none for
        // home_en and one for home-en.
        assertEquals(1, database.getIssueDao().count("home_en"));
        assertEquals(0, database.getIssueDao().findAll("home_en").size());
        assertEquals(1, database.getIssueDao().findAll("home-en").size());
    }

    private static Map<String, Object> json(String id, String type, String render, String key1, Object value1,
                                            String key2, Object value2) {
        Map<String, Object> element = new HashMap<>();
        element.put("id", id);
        element.put("type", type);
        element.put("render", render);
        // The extra pairs are put last, so a key equal to id, type or render would replace that
        // value.
        element.put(key1, value1);
        element.put(key2, value2);
        return element;
    }
}
