package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.coordinator.StoreModelCoordinator;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listeners.EntityLoadListener;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 2: the store screen asks the store model coordinator for its model, which fetches it from
 * the server once however many screens wait for it. The server cannot read the model key (it
 * travels in the encoded payload), so its refusal reaches every waiting screen, and the key is
 * fetched again on the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModelRequestTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(ContentServer.defaultDataDir(), 0);
        ConnectionConfig.serverUrl = server.getCoreUrl();
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).loadConfig(null, flag -> loaded[0] = flag);
        StoreSetup.await(() -> loaded[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void screensWaitingForOneModelShareOneRequestAndAllGetItsError() {
        Context context = RuntimeEnvironment.getApplication();
        StoreModelCoordinator coordinator = new StoreModelCoordinator(context);
        Recorder home = new Recorder();
        Recorder banner = new Recorder();

        coordinator.deliverLocalized("home", null, home);
        coordinator.deliverLocalized("home", null, banner);
        coordinator.deliverLocalized("home", null, home);
        StoreSetup.await(() -> home.errors.size() + banner.errors.size() == 2);

        assertEquals(Collections.singletonList("storeModel/get"), requests("storeModel/get"));
        assertEquals(1, home.errors.size());
        assertNull(home.models.get(0));
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, banner.errors.get(0).getErrorCode());
        assertFalse(coordinator.isAvailable("home", null));

        coordinator.deliverLocalized("home", null, home);
        StoreSetup.await(() -> home.errors.size() == 2);
        assertEquals(2, requests("storeModel/get").size());
        assertEquals(1, banner.errors.size());
    }

    private List<String> requests(String operation) {
        List<String> found = new ArrayList<>();
        for (String each : server.getOperations()) {
            if (each.equals(operation)) {
                found.add(each);
            }
        }
        return found;
    }


    private static final class Recorder implements EntityLoadListener {
        final List<StoreModel> models = new ArrayList<>();
        final List<ConnectionError> errors = new ArrayList<>();

        @Override
        public void onEntityLoaded(StoreModel entity, ConnectionError error) {
            models.add(entity);
            errors.add(error);
        }

        @Override
        public void onEntitiesLoaded(List<StoreModel> entities, ConnectionError error) {
        }
    }
}
