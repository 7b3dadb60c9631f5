package com.ralvavan.afdptemplatenextgen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenIntentFactory;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.storekit.StoreKitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 16: the home's store page runs a SyncController, which hears the login's result through the
 * kiosk manager and resets the kiosk state only on a session change.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void refusedLoginKeepsTheReadingHistory() throws Exception {
        AppStart.start();
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NextGenKioskMainActivity.class, new NextGenIntentFactory().storeIntent(context)).setup();
        ReadingHistory history = StoreKitApplication.getInstance().getKioskKitServiceFactory().getReadingHistory();
        history.add("sample");

        // The account screen's login: the server refuses it, so the session does not change.
        AtomicReference<ConnectionError> result = new AtomicReference<>();
        StoreKitApplication.getInstance().getKioskKitServiceFactory().getConnectionApi()
                .login("reader@example.com", "wrong", result::set);
        AppStart.await(() -> result.get() != null);
        assertFalse(ConnectionError.isNoError(result.get()));

        AtomicReference<List<String>> keys = new AtomicReference<>();
        history.loadKeys(keys::set);
        AppStart.await(() -> keys.get() != null);
        assertEquals(Collections.singletonList("sample"), keys.get());
    }
}
