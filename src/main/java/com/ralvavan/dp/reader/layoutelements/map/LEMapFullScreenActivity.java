/*
 * Shows a MapElement across the whole screen, set up from a MapLayoutDescription and an optional
 * MapCameraPosition read from serializable intent extras. onCreate builds, loads and shows the
 * view and routes its quit button to back navigation. onResume and onPause forward the lifecycle
 * to the view and keep the cameraPosition field matched to what is on screen. Going back returns
 * the description and the view's current camera position under the same extra keys, with
 * RESULT_OK.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;
import com.ralvavan.utils.exception.AQReportableActivity;

public class LEMapFullScreenActivity extends AQReportableActivity {

    private MapElement mapView;

    private MapLayoutDescription layoutElementDescription;
    private MapCameraPosition cameraPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // init members from intent
        Intent intent = getIntent();
        // Both extras are read only when the intent carries extras; otherwise both fields stay
        // null, and the view gets a null description.
        if (intent != null && intent.getExtras() != null) {
            layoutElementDescription = (MapLayoutDescription) intent.getSerializableExtra("ExtraDescription");
            cameraPosition = (MapCameraPosition) intent.getSerializableExtra("ExtraCameraPosition");
        }

        mapView = new MapElement(this);
        mapView.setLayoutElementDescription(layoutElementDescription);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setFullScreenEnable(true);
        // The description, the full-screen flag and the saved state are all given to the view
        // before onLoad and onStartShow run.
        mapView.setBundle(savedInstanceState);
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
    public void onResume() {

        super.onResume();
        mapView.resume();
        // The camera position starts as the one from the intent and is updated on every pause, so a
        // resume restores where the user left the map.
        if (cameraPosition != null) {
            mapView.applyCameraPosition(cameraPosition);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        MapCameraPosition shown = mapView.getCameraPosition();
        // The field is replaced only when the view reports a position, so a null report keeps the
        // last known one for the next resume.
        if (shown != null) {
            cameraPosition = shown;
        }
        mapView.pause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mapView.onUnload();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {

        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not receive the extras.
        returnResult();
        super.onBackPressed();
    }

    private void returnResult() {

        Intent intent = new Intent();
        intent.putExtra("ExtraDescription", layoutElementDescription);
        // This sends the view's live position, which may be null, rather than the cameraPosition
        // field.
        intent.putExtra("ExtraCameraPosition", mapView.getCameraPosition());
        setResult(RESULT_OK, intent);
    }
}
