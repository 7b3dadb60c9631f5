package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * One tile of the image strip: the image of an LEImageDescription inside a shadow border of
 * shadowSize pixels. ImageGalleryAdapter binds it through updateModel. Two taps in a row on the
 * tile are reported to the item listener; the touches still go on to the strip, so it scrolls.
 */
public class ImageGalleryItem extends FrameLayout implements AFIGenItem {

	/** Width in pixels of the shadow around the image, on each side. */
	public static int shadowSize = 10;

	private static final int SHADOW_COLOR = 0x60000000;

	private final ImageView imageView;
	private Bitmap imageBitmap;
	private LEImageDescription description;
	private GalleryItemListener itemListener;

	/** Time of the tap that may start a double tap, -1 when there is none. */
	private long lastDownTime = -1;
	private float lastDownX, lastDownY;

	public ImageGalleryItem(Context context) {
		super(context);
		setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setPadding(shadowSize, shadowSize, shadowSize, shadowSize);
		setBackgroundColor(SHADOW_COLOR);
		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void updateModel(Object model) {
		bind((LEImageDescription) model);
	}

	public void bind(LEImageDescription description) {
		if (this.description == description && imageBitmap != null) {
			return;
		}
		this.description = description;
		imageBitmap = BitmapFactory.decodeFile(imagePath(description));
		imageView.setImageBitmap(imageBitmap);
	}

	/**
	 * @return the file of the image: its thumbnail, else its main file, else its old file path.
	 */
	private static String imagePath(LEImageDescription description) {
		FileSource source = description.getThumbnailSource();
		if (source == null || source.getAbsolutePath() == null) {
			source = description.getMainSource();
		}
		if (source != null && source.getAbsolutePath() != null) {
			return source.getAbsolutePath();
		}
		return description.getFilePath();
	}

	public void setItemListener(GalleryItemListener itemListener) {
		this.itemListener = itemListener;
	}

	public LEImageDescription getDescription() {
		return description;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public float getImageWidth() {
		return imageView.getWidth();
	}

	public float getImageHeight() {
		return imageView.getHeight();
	}

	/**
	 * @return the left of the image in the screen's content view, where the zoom transition is
	 * drawn.
	 */
	public float getImageMarginLeft() {
		return locationInContent()[0];
	}

	/**
	 * @return the top of the image in the screen's content view.
	 */
	public float getImageMarginTop() {
		return locationInContent()[1];
	}

	private int[] locationInContent() {
		int[] location = new int[2];
		imageView.getLocationInWindow(location);
		View content = getRootView().findViewById(android.R.id.content);
		if (content != null) {
			int[] origin = new int[2];
			content.getLocationInWindow(origin);
			location[0] -= origin[0];
			location[1] -= origin[1];
		}
		return location;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int slop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
			if (lastDownTime >= 0 && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()
					&& Math.abs(event.getX() - lastDownX) < slop && Math.abs(event.getY() - lastDownY) < slop) {
				lastDownTime = -1;
				if (itemListener != null) {
					itemListener.onItemDoubleTap(this);
				}
			} else {
				lastDownTime = event.getEventTime();
				lastDownX = event.getX();
				lastDownY = event.getY();
			}
		}
		// Not consumed: the strip gets the gesture and scrolls.
		return false;
	}
}
