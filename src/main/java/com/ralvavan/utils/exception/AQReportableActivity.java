package com.ralvavan.utils.exception;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of the reader's own activities: leaves a trace in the log of each screen that is created,
 * shown and closed, so a crash report's log shows which screen was on.
 */
public class AQReportableActivity extends Activity {

    private static final String TAG = "AQReportableActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume " + getClass().getName());
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy " + getClass().getName());
        super.onDestroy();
    }
}
