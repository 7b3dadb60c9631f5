package com.ralvavan.afdptemplatenextgen.push;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11 (the app's side): the push settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private ContentServer server;

    @Before
    public void startApp() throws Exception {
        server = AppStart.start();
    }

    @Test
    public void pushSettingsShowTheGeneralSwitch() {
        Activity activity = Robolectric.buildActivity(NextGenPushSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NextGenPushSettingsActivity.class)).setup().get();
        NextGenPushSettingsItemView general = activity.findViewById(R.id.gnl_push_settings_view);
        AppStart.await(() -> general.getTitleLabel().getText().length() > 0);
        System.out.println("PUSH " + general.getTitleLabel().getText() + " ops " + server.getOperations());
    }
}
