/*
 * Shows the slideshow images full screen in a pan-zoom Pager, starting at the index passed in the
 * intent, and returns the last viewed index plus the description to the caller. onCreate reads the
 * extras and finishes with RESULT_CANCELED when no images arrive; otherwise setupViews builds the
 * pager, the indicator and an EventWellLayout on top of them. onPageTouched keeps currentIndex and
 * the indicator in sync, and when isRepeat() is true also the current page's pan-zoom event well.
 * Back press and double tap both build the result before finishing.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.SlideshowLayoutElement;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LEImagesCollectionFullScreenActivity extends AQReportableActivity implements PagerEventListener {

    private Handler handler;

    private List<LEImageDescription> descriptions;
    private SlideshowLayoutElement collectionDescription;
    private int initialIndex;
    /**
     * Last page reported by onPageTouched; returned as the result index.
     */
    private int currentIndex;

    private PageIndicator pageIndicator;
    private Pager pager;
    private ImagesCollectionAdapter adapter;

    private EventWellLayout eventWellLayout;

    private int captionOffset;
    /**
     * Item whose pan-zoom event well is registered; replaced on each page change.
     */
    private ImagesCollectionItem currentItem;

    /**
     * Run on double tap; it builds the result first so the caller still receives the current
     * index.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            buildResult();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        descriptions = new ArrayList<LEImageDescription>();
        captionOffset = DensityUtils.pxToDp(30);
        currentIndex = 0;
        handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            collectionDescription = (SlideshowLayoutElement) intent.getSerializableExtra("ExtraDescription");
            if (collectionDescription != null) {
                initialIndex = intent.getIntExtra("ExtraDiaporamaIndex", 0);
                currentIndex = initialIndex;

                // Each image's zoom is reset to its initial zoom so full screen starts every image
                // from that zoom.
                for (LEImageDescription desc : collectionDescription.getImages()) {
                    desc.setZoom(desc.getInitialZoom());
                }
                descriptions.addAll(collectionDescription.getImages());
            }
        }

        // Finishes with RESULT_CANCELED when the extras are missing or hold no images. setupViews
        // is skipped, so pager stays null, which onDestroy checks.
        if (descriptions.size() == 0) {
            Log.e("FullScreenImageCollectionActivity", "IMAGE_PATH Parameter : load error. finishing fullscreen activity");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setupViews();
    }

    protected void setupViews() {
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        eventWellLayout = new EventWellLayout(this);
        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTIC);
        pager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setBackgroundColor(collectionDescription.getCurrentIndex());
        pager.addPageListener(this);

        // Double tap closes the activity through finishRunnable.
        pager.setActionOnDoubleClick(finishRunnable);

        pageIndicator = new PageIndicator(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        pageIndicator.setLayoutParams(layoutParams);
        pageIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        int pagePadding = DensityUtils.pxToDp(8);
        pageIndicator.setPadding(0, pagePadding, 0, pagePadding);
        pageIndicator.setDotCount(descriptions.size());
        // The indicator depends on isReverse(); the caption offset needs both hasImageCaptions()
        // and isReverse().
        if (collectionDescription.isReverse()) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }

        // Uses PanZoom mode with best quality kept, unlike the inline element's KenBurns adapter.
        adapter = new ImagesCollectionAdapter(this, descriptions, LEImage.LEImageMode.PanZoom, true);
        if (collectionDescription.hasImageCaptions() && collectionDescription.isReverse()) {
            adapter.setCaptionOffset(captionOffset);
        } else {
            adapter.setCaptionOffset(-1);
        }


        pager.setAdapter(adapter, false);
        // With isRepeat(), touches reach the pager's event well through eventWellLayout, and
        // onPageTouched adds each page's pan-zoom well as well.
        if (collectionDescription.isRepeat()) {
            eventWellLayout.addEventWell(pager.getPagerLayoutEventWell());
        }

        container.addView(pager);
        container.addView(pageIndicator);
        // Added last so the EventWellLayout sits on top of the pager and indicator in the
        // FrameLayout.
        container.addView(eventWellLayout);

        setContentView(container);

        // The jump to the initial page is posted rather than made at once, so it runs on a later
        // handler message after setContentView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    pager.moveToPage(initialIndex, false);
                }
            }
        });
    }

    // ********************************************
    // *
    // * Activity Lifecycle
    // *
    // ********************************************

    private void buildResult() {
        // The caller receives the index to restore and the description object.
        Intent intent = new Intent();
        intent.putExtra("ExtraDiaporamaIndex", currentIndex);
        intent.putExtra("ExtraDescription", collectionDescription);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        buildResult();
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onPageTouched(Pager pager, int pageIndex, ITouchEventWell touchEvent) {
        currentIndex = pageIndex;
        pageIndicator.setActiveDot(pageIndex);
        // Swaps the registered pan-zoom event well from the previous item to the new current one.
        // The current layout pager is cast, so it must be an ImagesCollectionItem.
        if (collectionDescription.isRepeat()) {
            if (currentItem != null) {
                eventWellLayout.removeEventWell(currentItem.getPanZoomImageViewEventWell());
            }
            currentItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
            eventWellLayout.addEventWell(currentItem.getPanZoomImageViewEventWell());
        }
    }

    @Override
    protected void onDestroy() {

        // the pager is missing when the activity finished before building its views
        if (pager != null) {
            // Stops each item so its LEImage is removed and unloaded before the activity goes
            // away.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                if (v instanceof ImagesCollectionItem) {
                    ((ImagesCollectionItem) v).stop();
                }
            }
        }

        super.onDestroy();
    }

}
