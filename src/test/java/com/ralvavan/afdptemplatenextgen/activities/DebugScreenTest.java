package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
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
        IssueScreens.drawer(home, "Debug");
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

        // A voucher code sent from the drawer's Redeem: the request fails in the app, as the
        // setting makes it, and never reaches the server.
        int asked = Collections.frequency(server.getOperations(), "voucher/redeem");
        Dialog redeem = IssueScreens.redeemDialog(home);
        ((EditText) redeem.findViewById(R.id.redeemCodeEditText)).setText("DEBUG-0017");
        redeem.findViewById(R.id.redeemValidateTextView).performClick();
        TextView error = redeem.findViewById(R.id.redeemErrorTextView);
        AppStart.await(() -> error.isShown());
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("Emulated random error, error rate=100.0%"));
        assertEquals(asked, Collections.frequency(server.getOperations(), "voucher/redeem"));
    }
}
