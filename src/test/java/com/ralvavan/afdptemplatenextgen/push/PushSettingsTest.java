package com.ralvavan.afdptemplatenextgen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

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
    public void pushSettingsLoadTheTitlesAndShowTheGeneralSwitch() {
        Activity activity = Robolectric.buildActivity(NextGenPushSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NextGenPushSettingsActivity.class)).setup().get();
        NextGenPushSettingsItemView general = activity.findViewById(R.id.gnl_push_settings_view);
        AppStart.await(() -> general.getTitleLabel().getText().length() > 0);

        // The titles are asked of the server, and the general row takes the app's own label.
        assertTrue(server.getOperations().toString(), server.getOperations().contains("title/getAll"));
        assertEquals(activity.getString(R.string.push_settings_general_label), general.getTitleLabel().getText().toString());

        SwitchCompat pushSwitch = general.findViewById(R.id.title_push_control);
        boolean wasChecked = pushSwitch.isChecked();
        pushSwitch.performClick();
        assertEquals(!wasChecked, pushSwitch.isChecked());
    }
}
