/*
 * Gives developers a screen for tuning request emulation, Stetho, cache-control headers and the
 * cache directory at run time. Each setting is an observable built from its saved preference, and
 * the layout binds to it. persist() attaches a callback to each observable, so every change is
 * written back to the preferences and then apply() runs again. That reapplying rewrites the static
 * fields of EmulatingNetworkQueue and RequestBuilder, so the running request queue sees the new
 * settings at once, with no restart. The same apply() is also what reads the preferences at
 * start-up.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.android.volley.EmulatingNetworkQueue;
import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;
import com.ralvavan.dp.connection.request.builder.RequestBuilder;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

/**
 * Debug screen, bound to its layout through {@link ActivityDebugBinding}. Its settings live in the
 * "DEBUG_PREF" preferences, where the application reads them (DEBUG_STETHO_ACTIVATED turns Stetho
 * on at the next start); the request settings are taken at once and at each start (apply).
 */
public class NextGenDebugActivity extends AppCompatActivity
{
    /**
     * All keys below live in this one private preferences file, which apply() is given when called
     * from outside.
     */
    static final String DEBUG_PREF = "DEBUG_PREF";
    static final String STETHO_KEY = "DEBUG_STETHO_ACTIVATED";
    static final String REQUEST_TIMER_KEY = "DEBUG_REQUEST_TIMER";
    static final String CACHE_CONTROL_KEY = "DEBUG_CACHE_CONTROL";
    static final String ERROR_ENABLED_KEY = "DEBUG_ERROR_ENABLED";
    static final String ERROR_RATE_KEY = "DEBUG_ERROR_RATE";
    static final String ERROR_COUNT_KEY = "DEBUG_ERROR_COUNT";

    private ActivityDebugBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_debug, null, false);
        setContentView(root);

        SharedPreferences preferences = getSharedPreferences(DEBUG_PREF, Context.MODE_PRIVATE);
        // The observables set here are what the layout reads; settings created before this point
        // would reach no view.
        binding = ActivityDebugBinding.bind(root, null);
        binding.setRequestState(new NetworkDebugSettings(preferences, DeviceUtils.getOpenUDID(this)));
        binding.setErrorState(new ErrorRateSettings(preferences));
    }

    /**
     * Hands the request settings to the requests: the request queue's emulated delay and errors
     * (EmulatingNetworkQueue) and the request builders' cache-control headers.
     */
    public static void apply(SharedPreferences preferences)
    {
        // The delay always comes from the timer setting. Turning errors off only sets the error
        // rate to zero, so requests can still be delayed.
        boolean errorEnabled = preferences.getBoolean(ERROR_ENABLED_KEY, false);
        EmulatingNetworkQueue.delayMs = preferences.getInt(REQUEST_TIMER_KEY, 0);
        // The preference holds a percentage. For example, a stored 30 becomes 0.3f, so about 30%
        // of requests fail; with errors off the rate is 0f and none fail.
        EmulatingNetworkQueue.errorRate = errorEnabled ? preferences.getInt(ERROR_RATE_KEY, 0) / 100f : 0f;
        // Emulation stays on when either feature needs it. For example, errors off with a timer of
        // 500 gives enabled = true, errorRate = 0 and a 500 ms delay on each request.
        EmulatingNetworkQueue.enabled = errorEnabled || EmulatingNetworkQueue.delayMs > 0;
        RequestBuilder.useCacheControlHeaders = preferences.getBoolean(CACHE_CONTROL_KEY, false);
    }

    /**
     * Writes a boolean setting back each time its observable changes.
     */
    static void persist(final ObservableBoolean value, final SharedPreferences preferences, final String key)
    {
        value.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback()
        {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId)
            {
                // SharedPreferences.apply() updates the in-memory values at once and writes to
                // disk later, so the apply(preferences) call just below already reads the new
                // value.
                preferences.edit().putBoolean(key, value.get()).apply();
                apply(preferences);
            }
        });
    }

    /**
     * Writes an int setting back each time its observable changes.
     */
    static void persist(final ObservableInt value, final SharedPreferences preferences, final String key)
    {
        value.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback()
        {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId)
            {
                // ObservableInt only notifies when the value actually changes, so setting the same
                // number again writes nothing.
                preferences.edit().putInt(key, value.get()).apply();
                apply(preferences);
            }
        });
    }

    /**
     * Device id, Stetho, cache and request timer settings.
     */
    public class NetworkDebugSettings
    {
        public final ObservableField<String> openAppUdid;
        public final ObservableBoolean stethoEnabled;
        public final ObservableBoolean networkFlag = new ObservableBoolean(true);
        public final ObservableInt timerMillis;
        public final ObservableBoolean cacheControlEnabled;

        public final View.OnClickListener clearCacheListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the contents are removed; the cache directory itself is kept for later use.
                deleteContent(getCacheDir());
            }
        };

        public final View.OnClickListener cacheControlListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cacheControlEnabled.set(!cacheControlEnabled.get());
            }
        };

        /**
         * Crashes the app on purpose, to check that the crash reporter gets the report.
         */
        public final View.OnClickListener crashListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Thrown on the main thread from a click, so nothing catches it and the process
                // goes down.
                throw new RuntimeException("Crash requested from the debug screen");
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged timerListener = new SeekBarBindingAdapter.OnProgressChanged()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user move the timer here; a progress change made by code does
                // not.
                if (fromUser)
                {
                    // Each drag step saves the preference and reapplies the settings, so the delay
                    // follows the thumb as it moves.
                    timerMillis.set(progress);
                }
            }
        };

        public final SeekBarBindingAdapter.OnStopTrackingTouch timerStopListener = new SeekBarBindingAdapter.OnStopTrackingTouch()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Makes sure the final thumb position is stored even if the last progress event
                // was not marked as coming from the user.
                timerMillis.set(seekBar.getProgress());
            }
        };

        NetworkDebugSettings(SharedPreferences preferences, String udid)
        {
            openAppUdid = new ObservableField<>(udid);
            stethoEnabled = new ObservableBoolean(preferences.getBoolean(STETHO_KEY, false));
            // The timer defaults to 0, which means no delay until the user sets one.
            timerMillis = new ObservableInt(preferences.getInt(REQUEST_TIMER_KEY, 0));
            cacheControlEnabled = new ObservableBoolean(preferences.getBoolean(CACHE_CONTROL_KEY, false));
            persist(stethoEnabled, preferences, STETHO_KEY);
            persist(timerMillis, preferences, REQUEST_TIMER_KEY);
            persist(cacheControlEnabled, preferences, CACHE_CONTROL_KEY);
        }

        /**
         * Deletes depth first: a folder is emptied before its own delete() call, because
         * File.delete() fails on a folder that is not empty.
         */
        private void deleteContent(File folder)
        {
            // listFiles() returns null when the path is not a folder or cannot be read; in that
            // case nothing is deleted.
            File[] files = folder.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    if (file.isDirectory())
                    {
                        deleteContent(file);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Simulated request errors: on or off, their rate in percent and their count.
     */
    public class ErrorRateSettings
    {
        public final ObservableBoolean errorEnabled;
        public final ObservableInt errorRate;
        public final ObservableInt errorCount;

        public final View.OnClickListener errorToggleListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                errorEnabled.set(!errorEnabled.get());
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged errorRateListener = new SeekBarBindingAdapter.OnProgressChanged()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Unlike the timer, the rate is stored for every progress change, including ones
                // made by code.
                errorRate.set(progress);
            }
        };

        /**
         * A field that does not hold a number leaves the count as it is.
         */
        public final TextWatcher errorCountWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // An empty field or text that is not a number throws NumberFormatException,
                    // and the stored count is kept.
                    errorCount.set(Integer.parseInt(s.toString()));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
        };

        ErrorRateSettings(SharedPreferences preferences)
        {
            errorEnabled = new ObservableBoolean(preferences.getBoolean(ERROR_ENABLED_KEY, false));
            errorRate = new ObservableInt(preferences.getInt(ERROR_RATE_KEY, 0));
            errorCount = new ObservableInt(preferences.getInt(ERROR_COUNT_KEY, 0));
            persist(errorEnabled, preferences, ERROR_ENABLED_KEY);
            persist(errorRate, preferences, ERROR_RATE_KEY);
            persist(errorCount, preferences, ERROR_COUNT_KEY);
        }
    }
}
