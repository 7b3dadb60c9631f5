/*
 * Before each test, copies the sample issue into a temporary folder, opens its ReaderStorage,
 * resets the element ids and loads the copy as an AVEDocument. Each test shows one page through
 * show, takes an element by id from the container's children collection, and checks the views that
 * the recursive find collects under it. Loading posts work to the main looper and decodes pictures
 * on background threads, so tests idle the looper and poll with short sleeps. Teardown waits for
 * the task pool to drain before closing storage. Two tests build an element directly from parsed
 * XML instead of from a page.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.actions.WebActionElement;
import com.ralvavan.dp.reader.layoutelements.gallery.GalleryLayoutElement;
import com.ralvavan.dp.reader.layoutelements.gallery.LeftClipLineDrawable;
import com.ralvavan.dp.reader.layoutelements.gallery.RightEdgeClipDrawable;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.video.VideoLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParsersTest;
import com.ralvavan.dp.reader.parser.layoutelements.LEMotionComposerParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEDefinitionParser;
import com.ralvavan.dp.reader.storage.ReaderStorage;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.widgets.AnimatedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;



/**
 * Layout elements of the sample issue, made by the reader's page container from the pages of the
 * document it loads, loaded and shown as the pager does when a page comes into view.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleIssueElementsTest {

    /**
     * Each test gets a fresh copy of the issue in its own folder, which is deleted afterwards, so
     * what the elements write does not carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private File issue;
    private AVEDocument document;

    @Before
    public void openIssue() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        issue = SampleIssue.copyTo(folder.getRoot());
        // The reader opens the storage of the issue it shows; the elements keep their state there.
        ReaderStorage.open(activity, issue.getAbsolutePath());
        // Ids are cleared before the document is loaded, and again in teardown.
        LayoutElementIdStore.reset();
        document = SampleIssue.load(activity, issue);
    }

    @After
    public void closeIssue() {
        // What the elements' loading still posts reads the storage (a picture's preload runs on
        // the tasks' own pool).
        java.util.concurrent.ThreadPoolExecutor preloads = org.robolectric.util.ReflectionHelpers.getStaticField(com.ralvavan.utils.os.Task.class, "DEFAULT_EXECUTOR");
        // Polls until no thread of the Task pool is active. Then the app's background tasks are
        // finished and the ids reset, and the storage is closed last.
        com.ralvavan.afdptemplatenextgen.AppStart.await(() -> preloads.getActiveCount() == 0);
        TestNextGenApplication.finishBackgroundTasks();
        LayoutElementIdStore.reset();
        ReaderStorage.close();
    }

    /**
     * Shows the page (article, page) in a page container: loaded first, then shown.
     */
    private LayoutContainer show(int article, int page) {
        // The container is set as the activity's content before its page is set, so it is in the
        // window when its elements load.
        LayoutContainer container = new LayoutContainer(activity);
        activity.setContentView(container);
        container.setPage(document.getArticle(article).getPageAtIndex(activity, page));
        // The looper is idled after loading so the work that loading posts has run before attach,
        // and idled again after attach for the work attach posts.
        container.loadElements();
        shadowOf(Looper.getMainLooper()).idle();
        container.attach(null);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /** The page of the sound and the video, with the sound's file (4 s) known to the player. */
    private LayoutContainer showSoundPage() {
        // The media info is registered under the same absolute-path URI as the issue copy's file.
        // The 4000 ms here is the duration the sound test reads back.
        String path = new File(issue, "media/sea.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        return show(1, 0);
    }

    /**
     * Depth-first and parent before children: a view is checked before its descendants, so get(0)
     * is the first match in that order. Matches are appended to the given list, which is returned;
     * a view that is not a ViewGroup is only checked itself.
     */
    private static <V extends View> List<V> find(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void thePicturePageShowsTheIssuePhoto() throws Exception {
        // The picture page is article 0, page 1.
        LEImage element = (LEImage) show(0, 1).getChildrenCollection().get("p2-photo");

        // The picture is decoded off the main thread and posted back.
        ImageView view = find(element, ImageView.class, new ArrayList<ImageView>()).get(0);
        // Polls up to 200 times at 10 ms, about 2 s, idling the looper each time so the posted
        // bitmap is set. If it never arrives, the drawable stays null and the getBitmap call below
        // throws.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // It is kept in the app's bitmap cache, for the page's next show.
        assertSame(shown, BitmapCache.getInstance(activity).get(MD5.getHashString(new File(issue, "images/photo.png").getAbsolutePath())));
    }

    @Test
    public void theTideComparatorShowsBothPicturesWithTheirLabels() throws Exception {
        LayoutElement<?> element = show(1, 0).getChildrenCollection().get("p3-tides");

        assertTrue(element instanceof GalleryLayoutElement);
        List<String> labels = new ArrayList<String>();
        for (TextView label : find(element, TextView.class, new ArrayList<TextView>())) {
            labels.add(label.getText().toString());
        }
        assertTrue(labels.toString(), labels.contains("Low tide") && labels.contains("High tide"));
        // The before and after pictures are decoded off the main thread; each then shows clipped
        // at the cursor.
        List<ImageView> pictures = find(element, ImageView.class, new ArrayList<ImageView>());
        // Waits for both pictures. Index 0 and 1 follow the pre-order of find.
        for (int i = 0; i < 200 && (pictures.get(0).getDrawable() == null || pictures.get(1).getDrawable() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first picture is drawn clipped at its right edge and the second with a left clip
        // line.
        assertTrue(pictures.get(0).getDrawable() instanceof RightEdgeClipDrawable);
        assertTrue(pictures.get(1).getDrawable() instanceof LeftClipLineDrawable);
    }

    @Test
    public void theIssueWebPageIsLoadedInItsWebView() {
        LayoutElement<?> element = show(1, 0).getChildrenCollection().get("p3-web");

        assertTrue(element instanceof WebViewLayoutElement);
        WebView webView = find(element, WebView.class, new ArrayList<WebView>()).get(0);
        // The element's relative page path resolves to a file URI inside the copied issue.
        assertEquals(Uri.fromFile(new File(issue, "web/page.html")).toString(), shadowOf(webView).getLastLoadedUrl());
        // The page takes touches but is not zoomed (interaction="1", canScale="0").
        assertTrue(webView.isEnabled());
        assertTrue(!webView.getSettings().supportZoom());
    }

    @Test
    public void aPictureCollectionHasAPagePerPictureAndTurns() {
        // The collection holds two items and starts at index 0.
        ImagesCollectionLayoutElement element = (ImagesCollectionLayoutElement) show(1, 0).getChildrenCollection().get("p3-pictures");

        assertEquals(2, find(element, ImagesCollectionItem.class, new ArrayList<ImagesCollectionItem>()).size());
        assertEquals(0, element.getContentIndex());
        element.changeContentIndex(1);
        // The index is checked only after idling the looper for the work posted by the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, element.getContentIndex());
    }

    @Test
    public void theSoundPlaysTheIssueFileWhenStarted() {
        SoundLayoutElement element = (SoundLayoutElement) showSoundPage().getChildrenCollection().get("p3-sound");

        // The duration read back is the 4000 ms registered in showSoundPage.
        element.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(element.isMediaPlaying());
        assertEquals(4000, element.getMediaDuration());
    }

    @Test
    public void thePauseButtonShownWhileTheSoundRecordsStopsTheRecording() {
        SoundLayoutElement element = (SoundLayoutElement) showSoundPage().getChildrenCollection().get("p3-sound");
        // While recording, the first ImageButton in pre-order shows the pause icon. Clicking it
        // stops the recording without starting playback, and the icon goes back to play.
        element.startRecording();
        ImageButton playPause = find(element, ImageButton.class, new ArrayList<ImageButton>()).get(0);
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(element.isMediaRecording());
        assertFalse(element.isMediaPlaying());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theToggleActionOnARecordingSoundStopsTheRecording() {
        SoundLayoutElement element = (SoundLayoutElement) showSoundPage().getChildrenCollection().get("p3-sound");
        element.startRecording();

        // Toggling a recording sound stops the recording rather than starting playback.
        element.toggle();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(element.isMediaRecording());
        assertFalse(element.isMediaPlaying());
    }

    @Test
    public void startingTheVideoStopsTheSoundOfItsChannel() {
        LayoutContainer page = showSoundPage();
        SoundLayoutElement sound = (SoundLayoutElement) page.getChildrenCollection().get("p3-sound");
        VideoLayoutElement video = (VideoLayoutElement) page.getChildrenCollection().get("p3-video");
        // The sound is checked to be playing first, so the later false shows that the video's
        // start stopped it.
        sound.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sound.isMediaPlaying());

        // Both play on channel 1, where one media plays at a time.
        video.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!sound.isMediaPlaying());
    }

    @Test
    public void theVideoShowsItsPosterUntilStarted() {
        // Before any start, the poster is visible and the video is not playing.
        VideoLayoutElement element = (VideoLayoutElement) show(1, 0).getChildrenCollection().get("p3-video");

        // The poster is the document's alternate image, the issue's photo (64 x 40).
        LEImage poster = find(element, LEImage.class, new ArrayList<LEImage>()).get(0);
        assertEquals(View.VISIBLE, poster.getVisibility());
        Bitmap shown = ((BitmapDrawable) find(poster, ImageView.class, new ArrayList<ImageView>()).get(0).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertTrue(!element.isMediaPlaying());
    }

    @Test
    public void theAnimationPlaysItsFramesWhenStarted() {
        // The element is used only through its media start and stop. Its image view has 3 frames
        // and starts on frame 0.
        AbstractMediaLayoutElement<?> element = (AbstractMediaLayoutElement<?>) show(1, 0).getChildrenCollection().get("p3-waves");
        AnimatedImageView frames = find(element, AnimatedImageView.class, new ArrayList<AnimatedImageView>()).get(0);
        assertEquals(3, frames.getFrameCount());
        assertEquals(0, frames.getCurrentFrame());

        // 24 frames a second by default: a frame about every 42 ms.
        element.start();
        // At 24 frames a second a tick comes every 1000/24 ≈ 41.7 ms. After 60 ms one tick has
        // passed (frame 1). After 120 ms the ticks at 41.7 and 83.3 have passed, but not the one
        // at 125 (frame 2).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, frames.getCurrentFrame());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(2, frames.getCurrentFrame());

        // Stopped, an animation that doesn't play by itself stays on its frame.
        element.stop();
        // 200 ms would be about four more ticks, yet the frame stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, frames.getCurrentFrame());
    }

    @Test
    public void aMotionComposerRunsEveryActionItIsSent() throws Exception {
        // Built directly rather than from a page; bounds are set before it is made the activity's
        // content.
        WebActionElement element = new WebActionElement(activity);
        // A composer of the issue, showing its web page, as the document's parser reads it.
        LEMotionComposerParser parser = new LEMotionComposerParser(document);
        LayoutElementParsersTest.parse(parser, "<motionComposer id=\"mc\" online=\"0\"><url>web/page.html</url></motionComposer>");
        element.setLayoutElementDescription(parser.getMotionComposerDescription());
        element.setBounds(new Constants.Rect(0, 0, 100, 50));
        activity.setContentView(element);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = find(element, WebView.class, new ArrayList<WebView>()).get(0);

        // A message with no action does nothing; one that pauses, then tells the composer is
        // ready, runs the pause script.
        for (String xml : new String[] {"", "<action name=\"pause\"/><action name=\"readyToDisplay\"/>"}) {
            // Each action targets "mc", the id the composer was parsed with.
            AveGenAction action = new AveGenAction("mc");
            action.setXml(xml);
            element.executeGenericAction(action);
        }
        // The script is evaluated asynchronously, so this polls up to about 2 s for it. Only the
        // last evaluated script is checked.
        for (int i = 0; i < 200 && shadowOf(webView).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("mc.pause();", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aDefinitionWithoutAnImagePathShowsNoIcon() throws Exception {
        // A definition of the issue with its icon on but no image path, as the document's parser
        // reads it.
        LEDefinitionParser parser = new LEDefinitionParser(document);
        // The icon is enabled with a position but no image path is given.
        LayoutElementParsersTest.parse(parser, "<definition id=\"def\" imageEnable=\"1\" imagePosition=\"1\"><word>Tide</word><definition>The rise and fall of the sea</definition></definition>");
        LEDefinition element = new LEDefinition(activity);
        element.setLayoutElementDescription(parser.getDefinition());
        element.setBounds(new Constants.Rect(0, 0, 300, 200));
        activity.setContentView(element);
        // The card is shown before the looper is idled, and then its views are read.
        element.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The card holds its word and definition, and of pictures only its close button.
        assertEquals("Tide", find(element, TextView.class, new ArrayList<TextView>()).get(0).getText().toString());
        // The first TextView in pre-order holds the word, and the close button is the only
        // ImageView.
        assertEquals(1, find(element, ImageView.class, new ArrayList<ImageView>()).size());
    }
}
