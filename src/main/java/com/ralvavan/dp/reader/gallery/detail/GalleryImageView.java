/*
 * Pages through the section's images in a scrolling Pager, with an EventWellLayout stacked on top
 * that routes touches to registered event wells. On each page touch, the previous item's pan event
 * well is swapped for the current one's. The caption and HTML description are then refreshed from
 * the image at the current index, and the index is sent to the controller. addShadowView overlays
 * a shadow bitmap sized from the view's current layout params.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.gallery.GalleryController;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

/**
 * Allow to display the current image of the gallery. Allow to display the
 * image's decription
 */
@SuppressLint("ViewConstructor")
public class GalleryImageView extends FrameLayout implements PagerEventListener{

	private Pager pager;
	private List<LEImageDescription> images;
	private TextView imageCaption;
    private ImagesCollectionAdapter imagesAdapter;
	private GallerySection section;
    private GalleryWebView viewDescription;
    private EventWellLayout eventWellLayout;

	// for retrieve title (caption)
	private ImagesCollectionItem currentItem;
    private Handler handler;

	public GalleryImageView(Context context, GallerySection section) {
		super(context);
		this.section = section;
        handler = SafeHandler.getInstance().createHandler();
		// section must be non-null here, since getImages is called before setupLayout runs.
		images = section.getImages();

		setupLayout();		
	}
	
	private void setupLayout() {
		// The pager is added before eventWellLayout, so the event layer sits on top. The pager's
		// own event well is registered with it so that scrolling still reaches the pager.
		eventWellLayout = new EventWellLayout(getContext());
        eventWellLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager = new Pager(getContext(), AVEDocument.NavigationModeType.SCROLL);
        pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTIC);
		pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		if (section != null){
			setBackgroundColor(section.getConfig().getColumns());
			pager.setBackgroundColor(section.getConfig().getColumns());
		} else {
			setBackgroundColor(Color.GRAY);
			pager.setBackgroundColor(Color.GRAY);
		}
		
		pager.addPageListener(this);
        pager.setScrollBarEnabled(false);
        imagesAdapter = new ImagesCollectionAdapter(getContext(), images, LEImage.LEImageMode.PanCannotZoom, false);
        imagesAdapter.setShadowDisplay(true);
        imagesAdapter.setPrefixCacheName("Gallery");
        imagesAdapter.setCaptionOffset(-1);
        imagesAdapter.setItemPadding(new Rect(20, 20, 20, 20));

        pager.getCurrentPage();
        pager.setAdapter(imagesAdapter, false);
        eventWellLayout.addEventWell(pager.getPagerLayoutEventWell());
		addView(pager);
        addView(eventWellLayout);
	}

    @Override
    public void onPageTouched(Pager pager, int touchedPageIndex, ITouchEventWell currentEventWell) {
        // Unregisters the previous item's well so that only the current image's pan well stays
        // registered. It is removed only when that item has an LEImage.
        if (currentItem != null && currentItem.getLEImage() != null) {
            eventWellLayout.removeEventWell(currentItem.getPanZoomImageViewEventWell());
        }

        // Assumes the adapter's pages are ImagesCollectionItem instances.
        currentItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
        eventWellLayout.addEventWell(currentItem.getPanZoomImageViewEventWell());
        // setImageCaption and setViewDescription must have been called before any touch, or these
        // calls dereference null.
        imageCaption.setText(images.get(getCurrentImage()).getAltText());
        viewDescription.loadDescription(images.get(getCurrentImage()));
        // With no controller, the selection is simply not recorded.
        if (GalleryController.getInstance() != null) {
            GalleryController.getInstance().setSelectedIndex(getCurrentImage());
        }
    }
	
	/**
	 * @return the currentImagePosition
	 */
	public int getCurrentImage() {
		return (currentItem != null) ? currentItem.getPagerIndex() : 0;
	}

	/**
	 * The adapter scrolls at once, but the pager move is posted to the handler and runs after this
	 * call returns.
	 */
	public void setPosition(final int position){

        imagesAdapter.scrollToIndex(position);

        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.moveToPage(position, false);

            }
        });

	}

    public TextView getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(TextView imageCaption) {
        this.imageCaption = imageCaption;
    }

    public GalleryWebView getViewDescription() {
        return viewDescription;
    }

    public void setViewDescription(GalleryWebView viewDescription) {
        this.viewDescription = viewDescription;
    }

    public void addShadowView() {
        View shadowView = new View(getContext());
        // Reads width and height from the layout params, so these must already hold pixel sizes
        // and not MATCH_PARENT or WRAP_CONTENT. The shadow is inset 12 px on each side.
        Bitmap bitmapShadow = BitmapUtils.createBitmapWithShadowInside(this.getLayoutParams().width,
                this.getLayoutParams().height, new Rect(12, 12, 12, 12), Color.BLACK);

        if (section != null) {
            setBackgroundColor(section.getConfig().getColumns());
            pager.setBackgroundColor(section.getConfig().getColumns());
        } else {
            setBackgroundColor(Color.GRAY);
            pager.setBackgroundColor(Color.GRAY);
        }

        ViewUtils.setBackgroundCompat(shadowView, new BitmapDrawable(getResources(), bitmapShadow));
        shadowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so the shadow draws above both the pager and the event layer.
        this.addView(shadowView);
    }
}
