package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.sdk.SampleReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The elements of a page take the taps on them and run their actions through the reader: the
 * first page's tap zone goes to the second article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PageElementTest {

    /** Taps the middle of the view, as a finger on the screen would. */
    static void tap(ReaderActivity reader, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View window = reader.getWindow().getDecorView();
        SampleReader.tap(reader, (at[0] + view.getWidth() / 2f) / window.getWidth(), (at[1] + view.getHeight() / 2f) / window.getHeight());
    }

    @Test
    public void aTapZoneRunsItsAction() throws Exception {
        ReaderActivity reader = IssueScreens.read(AppStart.home(), "ELEMENT-0006");
        assertEquals("p1", reader.getReaderView().getCurrentPage().getId());

        tap(reader, reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("p1-more"));
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals("p3", reader.getReaderView().getCurrentPage().getId());
    }
}
