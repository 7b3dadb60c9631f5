package com.ralvavan.afdptemplatemodule.clipping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Clippings: the reader opens the clipping tool the app names, and a saved clip is kept in the
 * kiosk's clippings with the issue it was cut from.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskClippingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clipSavedInTheReaderIsKeptWithItsIssue() throws Exception {
        Bundle options = new Bundle();
        options.putString("ExtraOptionClippingActivity", KioskClippingActivity.class.getName());
        ReaderActivity reader = SampleReader.open(folder.newFolder("sample"), options);

        reader.getReaderView().openClippingTool();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(KioskClippingActivity.class.getName(), started.getComponent().getClassName());
        KioskClippingActivity tool = Robolectric.buildActivity(KioskClippingActivity.class, started).setup().get();
        tool.onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);

        List<ClippingItem> clips = ClippingManager.getInstance(reader,
                ClippingToolActivity.getClipsDirectory(reader).getAbsolutePath()).getRootDirectory().getChildren();
        assertEquals(1, clips.size());
        assertEquals("sample", ((ClippingClip) clips.get(0)).getIssueId());
    }
}
