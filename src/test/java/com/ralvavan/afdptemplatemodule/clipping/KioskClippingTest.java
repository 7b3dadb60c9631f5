package com.ralvavan.afdptemplatemodule.clipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Clippings: two fingers held on a page open the app's clipping tool on the rectangle between
 * them, the clip saved there is kept in the kiosk's clippings with the issue it was cut from, and
 * the reader takes touches again once the tool is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskClippingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clipOfTheGestureIsKeptWithItsIssue() throws Exception {
        Bundle options = new Bundle();
        options.putString("ExtraOptionClippingActivity", KioskClippingActivity.class.getName());
        options.putBoolean("ExtraOptionClippingGestureEnable", true);
        options.putString("ExtraIssueID", "sample");
        ReaderActivity reader = SampleReader.open(folder.newFolder("_sample_sample-content"), options);
        SampleReader.settle(reader);

        SampleReader.holdTwoFingers(reader, 0.25f, 0.25f, 0.75f, 0.5f);
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(KioskClippingActivity.class.getName(), started.getComponent().getClassName());
        Rect selection = started.getParcelableExtra("ExtraRectDefaultSelection");
        assertEquals(reader.getWindow().getDecorView().getWidth() / 2, selection.width());
        ActivityController<KioskClippingActivity> tool = Robolectric.buildActivity(KioskClippingActivity.class, started).setup();
        tool.get().onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);
        assertTrue(tool.get().isFinishing());
        tool.pause().stop().destroy();

        List<ClippingItem> clips = ClippingManager.getInstance(reader,
                ClippingToolActivity.getClipsDirectory(reader).getAbsolutePath()).getRootDirectory().getChildren();
        assertEquals(1, clips.size());
        assertEquals("sample", ((ClippingClip) clips.get(0)).getIssueId());

        // Back in the reader, a tap shows its bars.
        SampleReader.tap(reader, 0.5f, 0.5f);
        assertNotNull(ReaderScreen.find(reader, MenuBar.class));
    }
}
