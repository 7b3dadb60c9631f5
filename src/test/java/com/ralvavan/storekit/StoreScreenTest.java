package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.storeelement.LimitedListElement;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.coordinator.EntityConverter;
import com.ralvavan.storekit.database.StoreDaoManager;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 2: the store screen of a store model, opened by the store's intent, shows the stored model
 * under its name with one row per element, and asks the server for a fresh model (refused here:
 * the server cannot read the model key, which travels in the encoded payload); a list's header
 * opens the whole list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class StoreScreenTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = StoreSetup.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storeModelScreenShowsTheStoredModelAndItsLists() {
        StoreKitApplication app = StoreKitApplication.getInstance();
        StoreDaoManager database = new StoreDaoManager(app);
        StoreModel home = new StoreModel();
        home.setStoreModelId("home-en");
        home.setKey("home");
        home.setLocale("en");
        home.setDefault(true);
        home.setDisplayName("Our store");
        database.getLocalisationDao().save(home);
        Map<String, Object> latest = new HashMap<>();
        latest.put("id", "latest");
        latest.put("type", "TITLE");
        latest.put("render", "List");
        latest.put("label", "Latest");
        latest.put("reference", "history");
        database.getIssueDao().saveAll(Collections.singletonList(
                (ListElement) new EntityConverter().convert(home, new LimitedListElement(app, latest))));

        Intent intent = app.getIntentFactory().downloadIntent(app);
        intent.putExtra("EXTRA_ITEM_ID", "home");
        intent.putExtra("EXTRA_ITEM_CLASS", StoreModel.class);
        final AppCompatActivity screen = Robolectric.buildActivity(StoreKitDetailActivity.class, intent).setup().get();
        final RecyclerView rows = screen.findViewById(R.id.store_element_recycler_view);
        StoreSetup.await(() -> rows.getAdapter().getItemCount() == 1 && screen.findViewById(R.id.base_list_title) != null);

        assertEquals("Our store", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Latest", ((TextView) screen.findViewById(R.id.base_list_title)).getText().toString());
        assertTrue(server.getOperations().contains("storeModel/get"));

        // The list's header opens its whole list: the detail of the title it lists.
        screen.findViewById(R.id.base_list_headerLayout).performClick();
        Intent seeAll = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreKitDetailActivity.class.getName(), seeAll.getComponent().getClassName());
        assertEquals("history", seeAll.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Title.class, seeAll.getSerializableExtra("EXTRA_ITEM_CLASS"));
    }
}
