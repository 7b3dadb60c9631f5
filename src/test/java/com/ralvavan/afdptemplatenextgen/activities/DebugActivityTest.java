package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17: the debug screen shows the device id and keeps its switches in the debug preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void cacheControlButtonIsKeptInTheDebugPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(NextGenDebugActivity.class,
                new Intent(context, NextGenDebugActivity.class)).setup().get();
        System.out.println("DEBUG udid [" + ((TextView) activity.findViewById(R.id.debug_udid)).getText() + "] button ["
                + ((TextView) activity.findViewById(R.id.debug_cache_control)).getText() + "]");
        assertTrue(((TextView) activity.findViewById(R.id.debug_udid)).getText().length() > 0);

        activity.findViewById(R.id.debug_cache_control).performClick();

        SharedPreferences preferences = context.getSharedPreferences(NextGenDebugActivity.DEBUG_PREF, Context.MODE_PRIVATE);
        assertFalse(preferences.getBoolean(NextGenDebugActivity.CACHE_CONTROL_KEY, true));
    }
}
