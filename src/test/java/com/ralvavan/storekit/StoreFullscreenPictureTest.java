package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.storekit.activity.StoreKitFullscreenDialog;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 3: a picture opened full screen from a detail screen shows its caption, and a tap anywhere
 * closes it; without a caption the caption's place stays empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class StoreFullscreenPictureTest {

    @Test
    public void captionIsShownAndATapCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreKitFullscreenDialog.class);
        intent.putExtra("IMAGE_CACHED_URL", "cover-small");
        intent.putExtra("IMAGE_REQUESTED_URL", "cover-large");
        intent.putExtra("IMAGE_TEXT", "The Sample Issue");
        StoreKitFullscreenDialog picture = Robolectric.buildActivity(StoreKitFullscreenDialog.class, intent).setup().get();

        TextView caption = picture.findViewById(R.id.storekit_fullscreen_textview);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("The Sample Issue", caption.getText().toString());
        picture.findViewById(R.id.storekit_fullscreen_root).performClick();
        assertTrue(picture.isFinishing());

        intent.removeExtra("IMAGE_TEXT");
        StoreKitFullscreenDialog bare = Robolectric.buildActivity(StoreKitFullscreenDialog.class, intent).setup().get();
        assertEquals(View.INVISIBLE, bare.findViewById(R.id.storekit_fullscreen_textview).getVisibility());
    }
}
