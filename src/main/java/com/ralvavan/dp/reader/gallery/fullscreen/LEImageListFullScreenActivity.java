/*
 * Shows a gallery's images full screen in a swipeable pan-zoom pager. onCreate takes the image
 * list and start page from the shared GalleryController when one exists, or otherwise from a
 * GallerySection serialized in the intent. It then builds the layout and posts a jump to the start
 * page. A single tap toggles the navigation bar and a double tap runs onInfo. Each page touch
 * moves the pan-zoom event well to the touched item and records its index in the controller. Back
 * and close call startDragging on the controller before leaving, while opening the detail screen
 * calls stopDragging.
 */
package com.ralvavan.dp.reader.gallery.fullscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryController;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LEImageListFullScreenActivity extends AQReportableActivity implements PagerEventListener,
        GalleryNavigationBarListener, PropertyChangeListener {

    /**
     * Images handed to the pager adapter, filled in onCreate from the gallery section; if it stays
     * empty the activity finishes at once.
     */
    private List<LEImageDescription> descriptions;
    private Handler handler;

    private GallerySection galleryDescription;
    /**
     * Counts Loaded events on the start image: the first one is only counted, and later ones
     * re-apply the pager background.
     */
    private int loadCount = 0;

    private int initialPosition;
    private EventWellLayout eventWellLayout;
    private Pager pager;
    /**
     * Page to open on, chosen in onCreate and possibly replaced by syncDiaporamaIndex.
     */
    private int position;
    /**
     * Item whose pan-zoom event well is currently registered in eventWellLayout, swapped on each
     * page touch.
     */
    private ImagesCollectionItem currentItem;

    private String diaporamaIndex;
    private Runnable doubleClickAction = new Runnable() {
        @Override
        public void run() {
            onInfo();
        }
    };
    /**
     * Mirrors the navigation bar's visibility so clickAction can toggle it; onResume resets both
     * to hidden.
     */
    private boolean barVisible = false;
    private Runnable clickAction = new Runnable() {
        @Override
        public void run() {
            if (barVisible) {
                navigationBar.setVisibility(View.INVISIBLE);
                barVisible = false;
            } else {
                navigationBar.setVisibility(View.VISIBLE);
                barVisible = true;


            }
        }
    };
    private ImagesCollectionAdapter imagesAdapter;
    private GalleryNavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        descriptions = new ArrayList<LEImageDescription>();
        handler = SafeHandler.getInstance().createHandler();
        Intent intent = getIntent();

        if (GalleryController.getInstance() != null) {
            this.galleryDescription = GalleryController.getInstance().getDataSource();
            // The ExtraGalleryPosition extra wins when present; a missing extra reads as -1 and
            // falls back to the controller's selection, so extra 3 opens page 3 and no extra opens
            // the selected page.
            position = ((intent.getIntExtra("ExtraGalleryPosition", -1) == -1) ? GalleryController.getInstance().getSelectedIndex() : intent.getIntExtra("ExtraGalleryPosition", -1));
            descriptions.addAll(galleryDescription.getImages());
        } else {
            // With no controller, the section must come serialized in the intent;
            // getOrCreateInstance below is given that section, and the first of its authors is
            // selected.
            if (intent != null && intent.getExtras() != null) {
                this.galleryDescription = (GallerySection) intent.getSerializableExtra("ExtraGalleryDescription");
                if (this.galleryDescription != null) {
                    diaporamaIndex = intent.getStringExtra("ExtraDiaporamaIndex");
                    initialPosition = GalleryController.getOrCreateInstance(this, galleryDescription).indexOfGroup(diaporamaIndex);
                    position = initialPosition;
                    descriptions.addAll(galleryDescription.getImages());
                    GalleryController.getOrCreateInstance(this, galleryDescription).selectAuthor(GalleryController.getOrCreateInstance(this, galleryDescription).getAuthors()[0]);
                }
            }
        }
        // Runs in both branches, so a diaporama extra can override the position chosen above.
        syncDiaporamaIndex();
        // With nothing to show, dragging is restored and the activity closes before setupLayout,
        // so the listener and page jump below never run.
        if (descriptions.size() == 0) {
            GalleryController.getInstance().startDragging();
            finish();
            return;
        } else {
            setupLayout();
        }
        // Only the start image's load state is watched; see propertyChange.
        descriptions.get(position).getState().addListener(this);

        // Posted rather than called directly, so the jump runs after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.moveToPage(position, false);
            }
        });

    }

    protected void setupLayout() {

        // Stacks three layers in a transparent frame: the pager, the event-well layer over it and
        // the navigation bar on top, with z-order following the addView order.
        FrameLayout frameLayout = new FrameLayout(this);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        eventWellLayout = new EventWellLayout(this);
        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTIC);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(layoutParams);
        pager.addPageListener(this);
        pager.setActionOnDoubleClick(doubleClickAction);
        pager.setActionOnClick(clickAction);
        pager.setBackgroundColor(galleryDescription.getConfig().getColumns());

        imagesAdapter = new ImagesCollectionAdapter(this, descriptions, LEImage.LEImageMode.PanZoom, true);
        imagesAdapter.setCaptionOffset(-1);
        // The adapter is pointed at the start index before the pager receives it.
        imagesAdapter.scrollToIndex(position);
        pager.setAdapter(imagesAdapter, false);
        // Only the pager's own event well is registered here; per-item pan-zoom wells are added in
        // onPageTouched.
        eventWellLayout.addEventWell(pager.getPagerLayoutEventWell());

        navigationBar = new GalleryNavigationBar(this, galleryDescription, 1);
        navigationBar.setVisibility(View.INVISIBLE);
        navigationBar.setListener(this);

        frameLayout.addView(pager);
        frameLayout.addView(eventWellLayout);
        frameLayout.addView(navigationBar);

        setContentView(frameLayout);
    }

    @Override
    public void onBackPressed() {
        GalleryController.getInstance().startDragging();
        overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onPageTouched(Pager pager, int pageIndex, ITouchEventWell eventWell) {
        if (currentItem != null && currentItem.getLEImage() != null) {
            eventWellLayout.removeEventWell(currentItem.getPanZoomImageViewEventWell());
        }
        currentItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
        eventWellLayout.addEventWell(currentItem.getPanZoomImageViewEventWell());
        if (currentItem != null) {
            GalleryController.getInstance().setSelectedIndex(currentItem.getPagerIndex());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops every ImagesCollectionItem child; the pager null check covers onCreate finishing
        // before setupLayout ran.
        for (int k = 0; pager != null && k < pager.getChildCount(); k++) {
            View view = pager.getChildAt(k);
            if (view instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) view).stop();
            }
        }

        super.onDestroy();
    }

    /**
     * When the intent carries ExtraDiaporamaIndex and the field does not hold that same String
     * reference, stores it, looks up its group index in the controller and makes that both the
     * local position and the controller's selection; returns true only in that case.
     */
    private boolean syncDiaporamaIndex() {

        Intent intent = getIntent();
        boolean hasBeenSynced = false;
        if (intent.getStringExtra("ExtraDiaporamaIndex") != null && diaporamaIndex != intent.getStringExtra("ExtraDiaporamaIndex")) {
            diaporamaIndex = intent.getStringExtra("ExtraDiaporamaIndex");
            position = GalleryController.getInstance().indexOfGroup(diaporamaIndex);
            GalleryController.getInstance().setSelectedIndex(position);
            hasBeenSynced = true;
        }
        return hasBeenSynced;
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationBar.setVisibility(View.INVISIBLE);
        barVisible = false;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here, including GalleryActivity in onInfo, fades in.
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onFullscreen() {

    }

    @Override
    public void onClose() {
        GalleryController.getInstance().startDragging();
        finish();
    }

    @Override
    public void onDetail() {
        // Opens the detail screen with request code 1 and stops the controller's dragging.
        startActivityForResult(new Intent(this, GalleryDetailActivity.class), 1);
        overridePendingTransition(android.R.anim.fade_in, 0);
        GalleryController.getInstance().stopDragging();
    }

    @Override
    public void onInfo() {
        if (!GalleryController.getInstance().isFrozen()) {
            GalleryActivity.resumedFromActivity = true;
            startActivity(new Intent(LEImageListFullScreenActivity.this, GalleryActivity.class));
            GalleryController.getInstance().freeze();
        } else {
            GalleryController.getInstance().stopDragging();
            overridePendingTransition(android.R.anim.fade_in, 0);
            finish();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Example: loadCount 0 and a Loaded event makes it 1 with no repaint; each later Loaded
        // event re-applies the background and leaves loadCount at 1.
        if (propertyChangeEvent.getNewValue() == Status.LoadState.Loaded){
            if (loadCount > 0) {
                pager.setBackgroundColor(galleryDescription.getConfig().getColumns());
            } else {
                loadCount++;
            }
        }
    }
}
