package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.PageElementTest;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.CheckboxesQuizElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartZoomingNavigator;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/**
 * Turning pages with the finger, in an issue read from its detail: swipes on the screen go through the event well layout to the
 * pager of the article shown, then, past its last page, to the article pager. An article left
 * keeps its page's elements shown, since the pager still draws that page beside the one shown
 * (drawn as a device draws, the image comparator's pictures too); they take gestures again when
 * it is entered again (a quiz too). A zoom stopped before it ends leaves them taking swipes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SwipeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A finger goes down at mid height, at the given part of the window's width, moves to the
     * other part in ten steps of 10 ms, the window drawn at each as the screen draws it, and lifts.
     */
    public static void swipe(ReaderActivity activity, float fromPart, float toPart) {
        swipe(activity, fromPart, toPart, activity.getWindow().getDecorView().getHeight() / 2f);
    }

    /** The same at that height of the window. */
    public static void swipe(ReaderActivity activity, float fromPart, float toPart, float y) {
        View window = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        float from = window.getWidth() * fromPart;
        float to = window.getWidth() * toPart;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        float x = from;
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            x = from + (to - from) * i / 10;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            window.draw(screen);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        SampleReader.settle(activity);
    }

    @Test
    public void swipesTurnThePages() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "SWIPE-0006");
        ReaderView view = reader.getReaderView();
        assertEquals("p1", view.getCurrentPage().getId());

        // Right to left inside the first article: its second page (the swipe starts left of the
        // quick-action buttons on the right edge).
        swipe(reader, 0.8f, 0.05f);
        assertEquals(0, view.getCurrentArticleIndex());
        assertEquals("p2", view.getCurrentPage().getId());

        // Past its last page: the next article.
        swipe(reader, 0.8f, 0.05f);
        assertEquals(1, view.getCurrentArticleIndex());
        assertEquals("p3", view.getCurrentPage().getId());
        // The article left keeps its last page ready, its elements shown (the pager draws it beside).
        LayoutContainer left = view.getPagerArticles().getPreviousLayoutPager().getLayoutContainer();
        assertEquals("p2", left.getPage().getId());
        assertTrue(left.getChildrenCollection().get("p2-photo").isDisplayed());

        // Left to right: back to the first article, at its last page, shown again (over its text:
        // the elements take the swipes on them as they need, the image comparator below for its slider).
        int[] text = new int[2];
        view.getCurrentLayoutContainer().getChildrenCollection().get("p3-text").getLocationOnScreen(text);
        swipe(reader, 0.05f, 0.8f, text[1] + 10);
        assertEquals(0, view.getCurrentArticleIndex());
        assertEquals("p2", view.getCurrentPage().getId());
        assertTrue(view.getCurrentLayoutContainer().getChildrenCollection().get("p2-photo").isDisplayed());

        // And on inside it: its first page.
        swipe(reader, 0.05f, 0.8f);
        assertEquals("p1", view.getCurrentPage().getId());
        assertTrue(view.getCurrentLayoutContainer().getChildrenCollection().get("p1-title").isDisplayed());
    }

    @Test
    public void aPageShownAgainTakesAnswersToItsQuiz() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "SWIPE-0007");
        swipe(reader, 0.8f, 0.05f);
        swipe(reader, 0.8f, 0.05f);
        int[] text = new int[2];
        reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p3-text").getLocationOnScreen(text);
        swipe(reader, 0.05f, 0.8f, text[1] + 10);
        swipe(reader, 0.8f, 0.05f);
        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());

        Map<String, LayoutElement<?>> page = reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection();
        PageElementTest.tap(reader, page.get("p3-quiz-geneva"));
        assertEquals("Lake Geneva", ((CheckboxesQuizElement) ((QuizElement) page.get("p3-quiz")).getLEElementQuiz()).getSelectedNames());
    }

    @Test
    public void aZoomStoppedBeforeItEndsLeavesThePagesTurning() throws Exception {
        ReaderActivity reader = ReaderScreen.open(SampleIssue.copyTo(folder.getRoot()));
        ReaderView view = reader.getReaderView();
        // A zooming navigator, set up as the reader's navigation sets up its own, zooms to a part
        // of the page and is stopped before the zoom ends.
        SmartZoomingNavigator navigator = new SmartZoomingNavigator();
        navigator.setAnimationCallback(view);
        navigator.setContainer(view.getCurrentLayoutContainer());
        navigator.initialize();
        navigator.navigateToRect(new Constants.Rect(0.1, 0.1, 0.5, 0.25));
        navigator.stop(false);
        SampleReader.settle(reader);

        swipe(reader, 0.8f, 0.05f);
        assertEquals("p2", view.getCurrentPage().getId());
    }
}
