package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.stubs.server.ContentServer;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 17: the debug screen, opened from its drawer section of the home; its error setting is
 * taken by the app's requests (the request queue fails them before they reach the server).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @Test
    public void debugSectionOpensTheScreenWhoseErrorRateTheRequestsTake() throws Exception {
        Activity home = AppStart.home();
        ContentServer server = AppStart.server();
        ListView drawer = ReaderScreen.find(home.getWindow().getDecorView(), ListView.class);
        drawer.performItemClick(null, position(drawer, "Debug"), 0);
        Activity debug = AppStart.next(home);
        assertEquals(NextGenDebugActivity.class, debug.getClass());
        assertEquals(DeviceUtils.getOpenUDID(debug), ((TextView) debug.findViewById(R.id.debug_udid)).getText().toString());

        // Errors on, at a rate of 100%.
        TextView errors = debug.findViewById(R.id.debug_error_toggle);
        assertEquals("DISABLED", errors.getText().toString());
        errors.performClick();
        ((SeekBar) debug.findViewById(R.id.debug_error_seek_bar)).setProgress(100);
        AppStart.await(() -> "ENABLED".contentEquals(errors.getText()));
        assertEquals("Error Rate:  100%", ((TextView) debug.findViewById(R.id.debug_error_rate)).getText().toString());
        debug.finish();

        // The library asks for its titles: the request fails in the app, and the library says so.
        int asked = Collections.frequency(server.getOperations(), "title/getAll");
        drawer.performItemClick(null, position(drawer, "Library"), 1);
        AppStart.await(() -> home.findViewById(R.id.no_content_view) != null && home.findViewById(R.id.no_content_view).isShown());
        assertEquals(asked, Collections.frequency(server.getOperations(), "title/getAll"));
    }

    private static int position(ListView drawer, String title) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }
}
