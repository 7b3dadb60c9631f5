package com.ralvavan.afdptemplatenextgen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.storekit.activity.StoreKitFullscreenDialog;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The detail screens (job 3), opened from the store on the home as a user opens them: an issue's
 * detail with its cover, buttons and previews, which open full screen; a title's and a category's
 * detail from their list's header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class IssueDetailTest {

    @Test
    public void issueFromTheStoreShowsItsDetailAndPicturesFullScreen() throws Exception {
        AppCompatActivity detail = open(AppStart.home(), "Sample issue: the Roman roads", false);
        View screen = detail.findViewById(R.id.issue_detail_view);
        AppStart.await(() -> AppStart.texts(screen).containsAll(Arrays.asList("Sample issue: the Roman roads", "November 2023")));
        assertEquals("Sample issue: the Roman roads", detail.getSupportActionBar().getTitle().toString());
        View cover = screen.findViewById(R.id.sk_issue_coverdrawee);
        assertTrue(cover.isShown() && cover.getWidth() > 0 && cover.getHeight() > 0);
        View button = screen.findViewById(R.id.sk_issue_button_prim);
        assertTrue(button.isShown());
        assertFalse(AppStart.texts(button).get(0).isEmpty());

        cover.performClick();
        Activity coverPicture = AppStart.next(detail);
        assertTrue(coverPicture instanceof StoreKitFullscreenDialog);
        View coverShown = coverPicture.findViewById(R.id.storekit_fullscreen_drawee);
        assertTrue(coverShown.isShown() && coverShown.getWidth() > 0 && coverShown.getHeight() > 0);

        // The info tab shows the issue's previews; one opens them all full screen.
        TabLayout tabs = screen.findViewById(R.id.storekit_tablayout_view);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        AppStart.await(() -> screen.findViewById(R.id.picture) != null && screen.findViewById(R.id.picture).isShown());
        assertEquals("How Rome built its roads", ((TextView) screen.findViewById(R.id.issue_description)).getText().toString().trim());
        // Each preview's card is as wide as its image (240 × 300) at the card's height (the
        // previews shown may be bound again meanwhile: the picture is looked up each time).
        AppStart.await(() -> {
            SimpleDraweeView picture = screen.findViewById(R.id.picture);
            View card = (View) picture.getParent();
            return picture.isShown() && picture.getHierarchy().hasImage() && picture.getHeight() > 0
                    && Math.abs(picture.getWidth() - picture.getHeight() * 240 / 300) <= 1 && card.getWidth() >= picture.getWidth();
        });
        ((View) screen.findViewById(R.id.picture).getParent()).performClick();
        Activity pictures = AppStart.next(detail);
        assertTrue(pictures instanceof FullScreenPicturePagerActivity);
        assertEquals(Arrays.asList("sample-preview-1", "sample-preview-2"), pictures.getIntent().getStringArrayListExtra("pictureIds"));
        ViewPager pager = pictures.findViewById(R.id.pager);
        AppStart.await(() -> pager.findViewById(R.id.picture) != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.picture).isShown() && pager.findViewById(R.id.picture).getWidth() > 0);
    }

    @Test
    public void titleAndCategoryFromTheirListHeadersShowTheirDetail() throws Exception {
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "DETAIL-0003");
        AppCompatActivity title = open(home, "History Magazine", true);
        View titleScreen = title.findViewById(R.id.title_detail_view);
        AppStart.await(() -> AppStart.texts(titleScreen).containsAll(Arrays.asList("Sample issue: the Roman roads", "The silk road")));
        assertEquals("History Magazine", title.getSupportActionBar().getTitle().toString());
        assertTrue(titleScreen.findViewById(R.id.sk_highlight_gradient_background).isShown());
        acquiredCellShowsItsName(titleScreen);

        AppCompatActivity category = open(home, "Culture", true);
        StoreKitCategoryDetailView categoryScreen = category.findViewById(R.id.category_detail_view);
        AppStart.await(() -> AppStart.texts(categoryScreen).containsAll(Arrays.asList("Sample issue: the Roman roads", "The silk road")));
        assertEquals("Culture", category.getSupportActionBar().getTitle().toString());
        acquiredCellShowsItsName(categoryScreen);
    }

    /** The grid's cell of the issue redeemed shows its status icon and, beside it, its name. */
    private static void acquiredCellShowsItsName(View screen) {
        View cell = IssueScreens.storeCell(screen, "Sample issue: the Roman roads");
        AppStart.await(() -> cell.findViewById(R.id.item_cell_icon).isShown());
        View name = AppStart.textView(cell, "Sample issue: the Roman roads");
        assertTrue(name.getWidth() + " px", name.getWidth() > 0 && name.getRight() <= cell.findViewById(R.id.item_cell_icon).getLeft());
    }

    /** Waits for the text on the home's store tab, taps it (or its list's header) and opens what it starts. */
    private static AppCompatActivity open(Activity home, String text, boolean header) {
        View store = home.findViewById(R.id.store_element_recycler_view);
        AppStart.await(() -> header ? AppStart.textView(store, text) != null : IssueScreens.storeCell(store, text) != null);
        // A cell takes the tap itself; a list's title sits in the header that does.
        (header ? (View) AppStart.textView(store, text).getParent() : IssueScreens.storeCell(store, text)).performClick();
        return (AppCompatActivity) AppStart.next(home);
    }
}
