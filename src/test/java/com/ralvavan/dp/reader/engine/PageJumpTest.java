package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.ReaderStatsTracker;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.CheckboxesQuizElement;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A jump from the spread bar straight to another article's page (the sample issue's third page,
 * which holds a quiz): the reader reports the one page change, the page left is sent as read and
 * the quiz of the page reached is set up.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJumpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    @Test
    public void aJumpFromTheSpreadBarToTheQuizPageIsReported() throws Exception {
        ReaderStatsTracker.reset();
        com.b.a.a_2.CALLS.clear();
        AnalyticsSettingsView.setTrackingEnabled(true);
        ReaderActivity reader = SampleReader.open(folder.newFolder());
        SampleReader.settle(reader);
        List<ReaderModel.ReaderItem> events = SampleReader.listen(reader);
        // A tap on the page shows the bars; the spread bar's cursor is let go on the third page.
        SampleReader.tap(reader, 0.5f, 0.5f);
        SampleReader.idle();
        SpreadNavigationBar bar = ReaderScreen.find(reader, SpreadNavigationBar.class);
        SeekBar pages = ReaderScreen.find(bar, SeekBar.class);
        pages.setProgress(2);
        bar.onStopTrackingTouch(pages);
        SampleReader.settle(reader);

        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());
        // One page change: the first page left for the third (the first article's last page,
        // where the article is left waiting, is not reported on the way). The quiz's checkboxes
        // are set up by actions (1055), reported too.
        events.removeIf(event -> event.getIndex() == 1055);
        assertEquals(events.toString(), 1, events.size());
        assertEquals(1041, events.get(0).getIndex());
        assertEquals(LocationConverter.toLocation(new PagePositionLocation("mag", 1, 0, 0)), ((ReaderModel.AnchorItem) events.get(0)).getAnchor());
        assertTrue(com.b.a.a_2.CALLS.toString(), com.b.a.a_2.CALLS.contains("page p1"));
        QuizElement quiz = (QuizElement) reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p3-quiz");
        assertTrue(quiz.getLEElementQuiz() instanceof CheckboxesQuizElement);
        assertTrue(quiz.isDisplayed());
    }
}
