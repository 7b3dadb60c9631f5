package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: the debug screen, bound to its layout through ActivityDebugBinding.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @Test
    public void showsTheDeviceIdAndWritesTheStethoSwitchWhereTheApplicationReadsIt() {
        NextGenDebugActivity activity = Robolectric.buildActivity(NextGenDebugActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) activity.findViewById(R.id.debug_udid);
        assertEquals(DeviceUtils.getOpenUDID(activity), title.getText().toString());

        CheckBox stetho = (CheckBox) activity.findViewById(R.id.debug_stetho);
        assertFalse(stetho.isChecked());
        stetho.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // NextGenApplication.initStetho reads this preference at the next start.
        assertTrue(activity.getSharedPreferences("DEBUG_PREF", Context.MODE_PRIVATE)
                .getBoolean("DEBUG_STETHO_ACTIVATED", false));
    }

    @Test
    public void cacheControlButtonTogglesItsLabel() {
        NextGenDebugActivity activity = Robolectric.buildActivity(NextGenDebugActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Button cacheControl = (Button) activity.findViewById(R.id.debug_cache_control);
        assertEquals("ENABLED", cacheControl.getText().toString());
        cacheControl.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DISABLED", cacheControl.getText().toString());
    }
}
