package com.ralvavan.afdptemplatemodule.clipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingGridLayout;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.engine.SwipeTest;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.stubs.server.ContentServer;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import es.rba.historianationalgeographic.android.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clippings: two fingers held on a page of an issue (an article's second page) open the app's
 * clipping tool on the rectangle between them; the clip saved there is kept in the kiosk's
 * clippings with its issue, the reader takes touches again, and the clip's "back to reader" opens
 * its issue at the clipped page, which it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class KioskClippingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The clippings' managers of the case leave the bus, as the app's screens leaving them do. */
    @After
    public void destroyManagers() {
        for (ClippingManager manager : new ArrayList<>(ClippingManager.instances.values())) {
            manager.destroy();
        }
    }

    private static View findTagged(View view, String tag) {
        if (tag.equals(view.getTag(ClippingMenuBarLayout.SHAREVIEW_TAG_KEY))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app sent to the background and brought back: the home paused and stopped, then shown again. */
    private static void backgroundAndBack(Activity home) {
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        SampleReader.idle();
    }

    @Test
    public void clipOfTheGestureIsKeptAndOpensItsIssueAgain() throws Exception {
        Activity home = AppStart.home();
        ReaderActivity reader = IssueScreens.read(home, "CLIP-0014");
        // A swipe: the first article's second page.
        SwipeTest.swipe(reader, 0.8f, 0.05f);
        assertEquals("p2", reader.getReaderView().getCurrentPage().getId());
        // Meanwhile the home's clippings were seen once, then the app sent to the background and back.
        IssueScreens.drawer(home, "Clipping");
        backgroundAndBack(home);

        // Two fingers held on the page: the clipping tool, on the rectangle between them.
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

        // Once more in the background and back, the clip stays in the home's clippings.
        backgroundAndBack(home);
        // The home's clippings: the clip's "back to reader" opens its issue at the clipped page.
        IssueScreens.drawer(home, "Clipping");
        SampleReader.idle();
        GridView grid = ReaderScreen.find(home.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ClipDetailActivity.class.getName(), detail.getComponent().getClassName());
        ClipDetailActivity clip = Robolectric.buildActivity(ClipDetailActivity.class, detail).setup().get();
        findTagged(clip.getWindow().getDecorView(), "GoToReader").performClick();
        assertTrue(clip.isFinishing());
        shadowOf(home).receiveResult(detail, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        Intent again = SampleReader.nextReader(home);
        assertEquals(new PagePositionLocation(0, 1, 0).toString(), again.getSerializableExtra("readerLocation").toString());
        ReaderActivity back = Robolectric.buildActivity(ReaderPrivateActivity.class, again).setup().get();
        AppStart.await(() -> back.getReaderView() != null);
        SampleReader.settle(back);
        LayoutContainer shown = back.getReaderView().getCurrentLayoutContainer();
        assertNotNull("the clipped page is shown", shown);
        assertEquals("p2", shown.getPage().getId());
        assertTrue(shown.isShown());
    }

    @Test
    public void clipWhoseFolderCannotBeMadeClosesTheToolWithoutKeepingIt() throws Exception {
        // A server of its own, where the code is not yet used.
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), folder.getRoot());
        ReaderActivity reader = IssueScreens.read(AppStart.home(folder.getRoot()), "CLIP-0014");
        // A plain file stands where the clips' folder would go, so the folder cannot be made.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(new File(pictures, "MyClips").createNewFile());

        SampleReader.holdTwoFingers(reader, 0.25f, 0.25f, 0.75f, 0.5f);
        Intent started = shadowOf(reader).getNextStartedActivity();
        ActivityController<KioskClippingActivity> tool = Robolectric.buildActivity(KioskClippingActivity.class, started).setup();
        File clip = tool.get().onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);
        assertTrue(tool.get().isFinishing());
        assertTrue(!clip.exists());
    }

    /** The home's clippings (from the drawer): its main grid. */
    private static ClippingGridLayout clippings(Activity home) {
        IssueScreens.drawer(home, "Clipping");
        SampleReader.idle();
        return ReaderScreen.find(home.getWindow().getDecorView(), ClippingGridLayout.class);
    }

    /** The clippings' add-folder item of the home's toolbar, and that name given in its dialog. */
    private static void addFolder(Activity home, String name) {
        ((Toolbar) home.findViewById(R.id.storekit_detail_toolbar)).getMenu()
                .performIdentifierAction(R.id.actionbar_item_clipping_fragment_actionbar_add_folder, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ReaderScreen.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleReader.idle();
    }

    /** The name of the grid's first item edited there; returns the name it then shows. */
    private static String rename(ClippingGridLayout grid, String text) {
        EditText name = grid.findViewById(R.id.afdpkw_clippingitem_filename);
        name.performClick();
        name.setText(text);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return name.getText().toString();
    }

    /** A clip of the issue saved from the reader's clipping tool; returns its image. */
    private static File saveClip(Activity home) throws Exception {
        ReaderActivity reader = IssueScreens.read(home, "CLIP-0014");
        SampleReader.holdTwoFingers(reader, 0.25f, 0.25f, 0.75f, 0.5f);
        ActivityController<KioskClippingActivity> tool = Robolectric.buildActivity(KioskClippingActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        File image = tool.get().onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);
        tool.pause().stop().destroy();
        return image;
    }

    /** The clip (after the folder) chosen in the grid, and moved to the folder from the selection's menu. */
    private static void moveClipToFolder(ClippingGridLayout grid) {
        GridView cells = ReaderScreen.find(grid, GridView.class);
        cells.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(cells, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.clipping_item_move_to_folder, 0);
        ListView folders = ReaderScreen.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        folders.performItemClick(null, 0, 0);
    }

    @Test
    public void clipWhoseImageCannotBeMovedStaysWhereItWas() throws Exception {
        // A server of its own, where the code is not yet used.
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), folder.getRoot());
        Activity home = AppStart.home(folder.getRoot());
        File image = saveClip(home);
        ClippingGridLayout grid = clippings(home);
        addFolder(home, "Trips");
        // The clip's image is gone meanwhile (deleted from the gallery, which shows the clips).
        assertTrue(image.delete());
        moveClipToFolder(grid);

        ClippingDirectory root = ClippingManager.getInstance(home, image.getParent()).getRootDirectory();
        assertEquals(0, root.getDirectories().get(0).getChildren().size());
        assertEquals(image.getPath(), root.getChildren().get(1).getFilePath());
    }

    @Test
    public void clipOfARenamedFolderIsFoundInIt() throws Exception {
        FileUtils.copyDirectory(ContentServer.defaultDataDir(), folder.getRoot());
        Activity home = AppStart.home(folder.getRoot());
        File image = saveClip(home);
        ClippingGridLayout grid = clippings(home);
        addFolder(home, "Trips");
        moveClipToFolder(grid);
        assertEquals("Travels", rename(grid, "Travels"));

        ClippingDirectory travels = ClippingManager.getInstance(home, image.getParent()).getRootDirectory().getDirectories().get(0);
        assertTrue(new File(travels.getChildren().get(0).getFilePath()).isFile());
    }

    @Test
    public void folderThatCannotBeMadeIsNotAdded() throws Exception {
        Activity home = AppStart.home();
        clippings(home);
        // A plain file of the name stands where the folder would go (a clip renamed "Paris").
        File clips = ClippingToolActivity.getClipsDirectory(home);
        assertTrue(new File(clips, "Paris.jpg").createNewFile());
        addFolder(home, "Paris.jpg");
        assertEquals(0, ClippingManager.getInstance(home, clips.getAbsolutePath()).getRootDirectory().getDirectories().size());
    }

    @Test
    public void folderRenamedInClippingsOpenedAgainKeepsItsName() throws Exception {
        Activity home = AppStart.home();
        clippings(home);
        IssueScreens.drawer(home, "Library");
        ClippingGridLayout grid = clippings(home);
        addFolder(home, "Trips");

        assertEquals("Travels", rename(grid, "Travels"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void folderNameThatCannotBeGivenLeavesTheFolder() throws Exception {
        Activity home = AppStart.home();
        ClippingGridLayout grid = clippings(home);
        addFolder(home, "Trips");
        assertEquals("Trips", rename(grid, "12/05"));
        File clips = ClippingToolActivity.getClipsDirectory(home);
        ClippingDirectory trips = ClippingManager.getInstance(home, clips.getAbsolutePath()).getRootDirectory().getDirectories().get(0);
        assertEquals(new File(clips, "Trips").getPath(), trips.getFilePath());
    }
}
