/*
 * Robolectric tests start PlayerScreenActivity from an intent and inspect the PlayerView it places
 * first in its content view. One test writes a comic folder with a comicInfo.proj title and stores
 * a reading position for that title in PlayerSettings. It then polls until the view is ready and
 * checks the title, path, page and scene. The other test passes release extras instead of a path
 * and expects an error dialog, with the view never ready. device runs before each test to give the
 * application a native library folder.
 */
package com.ralvavan.playerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralvavan.comics.release.session.ComicSession;
import com.ralvavan.playerscreen.localization.Translator;
import com.ralvavan.utils.players.PlayerSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen comic player: a comic folder opens at the position last read in it; an unreleased comic,
 * which needs the release engine, is refused with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void device() throws Exception {
        // The player starts the framework, whose image loader looks for the app's native
        // libraries, which a device always has.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.newFolder("lib").getAbsolutePath();
    }

    private static PlayerView playerView(PlayerScreenActivity activity) {
        // The player view is taken as the first child of android.R.id.content.
        return (PlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aComicFolderOpensAtItsSavedPosition() throws Exception {
        File comic = folder.newFolder("comic");
        FileOutputStream out = new FileOutputStream(new File(comic, "comicInfo.proj"));
        out.write("<comic title=\"Sea stories\"/>".getBytes("UTF-8"));
        out.close();
        PlayerSettings settings = PlayerSettings.getInstance(RuntimeEnvironment.getApplication());
        // Page 4 and scene 2 are stored under the comic's title, and the assertions expect the
        // player to open there after reading that title from comicInfo.proj.
        settings.setPositionInComic("Sea stories", 4, 2);
        settings.save();

        Intent intent = new Intent();
        // The path is passed as a file URI; the view reports it as the bare absolute path with a
        // trailing slash.
        intent.putExtra("AvePath", "file://" + comic.getAbsolutePath());
        intent.putExtra("Language", "EN");
        PlayerScreenActivity activity = Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup().get();

        PlayerView view = playerView(activity);
        // At most 200 rounds of 10 ms, about 2 s, running main-looper work in each round before
        // checking readiness.
        for (int i = 0; i < 200 && !view.isReady(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sea stories", view.getCurrentComicTitle());
        assertEquals(comic.getAbsolutePath() + "/", view.getComicPath());
        assertEquals(4, view.getCurrentPageID());
        assertEquals(2, view.getCurrentSceneID());
        assertEquals(comic.getAbsolutePath() + "/", ComicSession.getFolder());
    }

    @Test
    public void anUnreleasedComicIsRefused() {
        Intent intent = new Intent();
        intent.putExtra("OrangeReleaseFolder", "/releases/sea");
        intent.putExtra("OrangeApp", "kiosk");
        intent.putExtra("OrangeUsr", "user@publisher.example");
        intent.putExtra("OrangeKey", "key");
        intent.putExtra("Language", "EN");
        PlayerScreenActivity activity = Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The expected message is the translated error_message_param_dir_release text with the
        // release folder appended, "/releases/sea" here.
        assertEquals(Translator.getInstance().getString("error_message_param_dir_release") + "/releases/sea",
                shadowOf(dialog).getMessage().toString());
        assertEquals(false, playerView(activity).isReady());
    }
}
