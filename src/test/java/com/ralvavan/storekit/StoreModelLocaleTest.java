/*
 * One test saves two store models under the key home, an English default and a French one, and
 * saves a list element for the French model only. It then asks StoreModelCoordinator for home in
 * French and then in German. Results reach an EntityLoadListener that collects each single model
 * in arrival order, and the main looper is idled until two arrive. French gets its own model with
 * its element; German gets the default model with none.
 */
package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storeelement.LimitedListElement;
import com.ralvavan.storekit.coordinator.EntityConverter;
import com.ralvavan.storekit.coordinator.StoreModelCoordinator;
import com.ralvavan.storekit.database.StoreDaoManager;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listeners.EntityLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Job 2: a store screen opened from the stored store shows the localisation of its key in the
 * reader's language with that localisation's own elements, and the default localisation for any
 * other language.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModelLocaleTest {

    @Test
    public void storedModelInTheLanguageWinsAndTheDefaultServesOtherLanguages() {
        Context context = RuntimeEnvironment.getApplication();
        StoreDaoManager database = new StoreDaoManager(context);
        StoreModel english = model("home-en", "en", true);
        // Only the English model is marked default, so it is the one German falls back to.
        StoreModel french = model("home-fr", "fr", false);
        database.getLocalisationDao().save(english);
        database.getLocalisationDao().save(french);
        Map<String, Object> list = new HashMap<>();
        list.put("id", "latest");
        list.put("type", "TITLE");
        list.put("render", "List");
        // The label is read back later as the element's badge.
        list.put("label", "Derniers");
        // The element is converted against the French model, so it belongs to home-fr alone.
        database.getIssueDao().saveAll(Collections.singletonList(
                (ListElement) new EntityConverter().convert(french, new LimitedListElement(context, list))));

        StoreModelCoordinator coordinator = new StoreModelCoordinator(context);
        List<StoreModel> shown = new ArrayList<>();
        coordinator.deliverForced("home", Locale.FRANCE, true, listener(shown));
        coordinator.deliverForced("home", Locale.GERMAN, true, listener(shown));
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper without sleeping for up to 10 s; the assertions expect the results
        // in the order of the two requests.
        while (shown.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, shown.size());
        assertEquals("home-fr", shown.get(0).getStoreModelId());
        assertEquals(1, shown.get(0).getElements().size());
        assertEquals("Derniers", ((ListElement) shown.get(0).getElements().get(0)).getBadge());
        assertEquals("home-en", shown.get(1).getStoreModelId());
        // The default model comes back with no elements, since none were saved for home-en.
        assertTrue(shown.get(1).getElements().isEmpty());
    }

    private static StoreModel model(String id, String locale, boolean isDefault) {
        StoreModel model = new StoreModel();
        model.setStoreModelId(id);
        model.setKey("home");
        model.setLocale(locale);
        model.setDefault(isDefault);
        return model;
    }

    private static EntityLoadListener listener(final List<StoreModel> shown) {
        return new EntityLoadListener() {
            @Override
            public void onEntityLoaded(StoreModel entity, ConnectionError error) {
                shown.add(entity);
            }

            // Only single-model deliveries are collected; list deliveries are ignored.
            @Override
            public void onEntitiesLoaded(List<StoreModel> entities, ConnectionError error) {
            }
        };
    }
}
