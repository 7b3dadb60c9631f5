package com.ralvavan.dp.reader.layoutelements.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.image.tiles.TiledImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Image family: an image opened full screen from a page, read in tiles because it is large for
 * its tile size, is shown whole at the sample size that keeps it within four tiles a side.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTiledImageTest {

    private static final String PHOTO = "stubs/server-data/issues/sample/images/photo.png";

    @Test
    public void aTiledImageIsShownAtHalfSizeWhenTwiceFourTilesWide() {
        Intent intent = new Intent();
        intent.putExtra("ImagePath", new File(PHOTO).getAbsolutePath());
        intent.putExtra("usingTiles", true);
        intent.putExtra("tileSize", 8);
        intent.putExtra("imageFormat", "png");
        intent.putExtra("imgRealWidth", 64);
        intent.putExtra("imgRealH", 40);

        LEImageFullScreenActivity activity = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof TiledImageView);
        BitmapDrawable shown = (BitmapDrawable) ((TiledImageView) root.getChildAt(0)).getDrawable();
        // 64 px wide with 8 px tiles: more than 4 * 8, so every other pixel is read (32 x 20).
        assertEquals(32, shown.getBitmap().getWidth());
        assertEquals(20, shown.getBitmap().getHeight());
    }
}
