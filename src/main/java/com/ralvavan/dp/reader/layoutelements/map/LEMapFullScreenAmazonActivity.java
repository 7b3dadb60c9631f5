/*
 * Hosts a full-screen MapElement inside the Amazon maps MapActivity, configured only from the
 * description extra. No camera position is read, restored or returned, and the view gets no saved
 * state. While the activity lives, it is the process-wide default uncaught exception handler.
 * onCreate remembers the previous handler and onDestroy puts it back.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.maps.MapActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;

public class LEMapFullScreenAmazonActivity extends MapActivity implements Thread.UncaughtExceptionHandler {

    private MapElement mapView;

    private MapLayoutDescription layoutElementDescription;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The previous handler is kept so it can be restored in onDestroy and called after this
        // activity handles a crash.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // init members from intent
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            layoutElementDescription = (MapLayoutDescription) intent.getSerializableExtra("ExtraDescription");
        }

        mapView = new MapElement(this);
        mapView.setLayoutElementDescription(layoutElementDescription);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setFullScreenEnable(true);

        // No bundle is passed to the view here, so a recreated activity starts the map fresh.
        mapView.onLoad();
        mapView.onStartShow();
        mapView.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                onBackPressed();
            }
        });
        setContentView(mapView);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Restores the handler that was active before onCreate, so crashes after this activity is
        // gone no longer call its finish.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    @Override
    public void onResume() {

        super.onResume();
        mapView.resume();
    }

    @Override
    public void onPause() {

        super.onPause();
        mapView.pause();
    }

    @Override
    protected boolean isRouteDisplayed() {

        // Tells MapActivity that this screen displays no route.
        return false;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {

        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + throwable.getMessage()
                + ", the associated activity will be closed");
        throwable.printStackTrace();
        // The activity is finished before control passes to the earlier handler, which may end the
        // process.
        finish();
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }
}
