package com.ralvavan.playeranime.articleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.ScreenMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Animated comic player: a picture of an article opens over the article fitted to the screen and
 * centred, and the first tap outside it closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleViewerTest {

    private ArticleViewer viewer;

    @Before
    public void open() {
        ScreenMetrics.screenWidth = 480;
        ScreenMetrics.screenHeight = 800;
        MainPlayerGL player = Robolectric.buildActivity(MainPlayerGL.class).setup().get();
        viewer = new ArticleViewer(player, null, true, "scene-1");
        // The player sets the article before a picture is shown (its first fade-in jumps to the
        // article's linked scene).
        viewer.setArticle(new AFAveArticle("scene-1", "scene-2", new ArrayList<>(), new ArrayList<>()));
    }

    private ImageView pictureView() {
        // The picture view is the first child, under the thumbnails and text.
        return (ImageView) viewer.getChildAt(viewer.getChildCount() - 1);
    }

    @Test
    public void aWidePictureFillsTheWidthCentredVertically() {
        viewer.showImage(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));

        ImageView picture = pictureView();
        assertEquals(View.VISIBLE, picture.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        assertEquals(240, shown.getHeight());
        assertEquals(280, picture.getPaddingTop());
        assertEquals(280, picture.getPaddingBottom());
    }

    @Test
    public void aTallPictureFillsTheHeightCentredHorizontally() {
        viewer.showImage(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));

        ImageView picture = pictureView();
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(800, shown.getHeight());
        assertEquals(40, picture.getPaddingLeft());
    }

    @Test
    public void theShownPictureIsHiddenOnceOnly() {
        viewer.setVisibility(View.VISIBLE);
        viewer.showImage(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        ImageView picture = pictureView();

        // isShown needs the viewer on screen, as it is in the player.
        ((MainPlayerGL) viewer.getContext()).addContentView(viewer, viewer.getLayoutParams());
        assertTrue(viewer.hideImageIfShown());
        assertEquals(View.GONE, picture.getVisibility());
        assertFalse(viewer.hideImageIfShown());
    }
}
