package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The analytics libraries read strings by the ids they hold as numbers: those must be the app's. */
    @Test
    public void resourceIdsHeldAsNumbersNameTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name),
                context.getString(com.ralvavan.facebookanalyticslibrary.ResourceIds.StringIds.app_name));
    }
}
