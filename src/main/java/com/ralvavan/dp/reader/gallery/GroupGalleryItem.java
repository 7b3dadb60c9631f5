/*
 * Renders one tile of the group strip: a thin separator image followed by the group's bold title,
 * bound from a group name through GalleryController. The tile's width comes from the controller's
 * group width and its height from the page count, so each tile's width follows its group.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.gallery.GalleryGroup;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;

public class GroupGalleryItem extends LinearLayout implements AFIGenItem {
	private String groupName;
	private int imageCount;

	private TextView titleView;
	private ImageView thumbView;

	public GroupGalleryItem(Context context) {
		super(context);
		initViews();
	}

	/**
	 * thumbView starts 5dp wide and full height; bind replaces its params only when a separator
	 * image decodes.
	 */
	public void initViews() {
		thumbView = new ImageView(getContext());
		thumbView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(5), ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = new TextView(getContext());
		titleView.setTextSize(26.0F);
		titleView.setTypeface(null, Typeface.BOLD);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		addView(thumbView);
		addView(titleView);
	}

	@Override
	public void updateModel(Object model) {
		// Adapter entry point; the model must be a String group name, or the cast throws.
		bind((String) model);
	}

	public void bind(String groupName) {
		this.groupName = groupName;

		GalleryGroup item = GalleryController.getInstance().getGroupItem(this.groupName);

		// Define group width
		imageCount = GalleryController.getInstance().getGroupWidth(this.groupName);

		titleView.setText(this.groupName);

		// If the group image decodes, it becomes the background and the separator image is tried;
		// otherwise the tile uses the group colour.
		Bitmap bitmap = BitmapFactory.decodeFile(item.getImage());

		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);

			Bitmap thumb = BitmapFactory.decodeFile(item.getSeparator());

			if (thumb != null) {
				thumbView.setImageBitmap(thumb);
				thumbView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GalleryController.getInstance().getPageCount()));
			}

			ViewUtils.setBackgroundCompat(this, drawable);
		} else {
			setBackgroundColor(item.getColor());
		}

		// DST_OVER draws the group colour behind the background, so transparent areas of the image
		// show that colour.
		getBackground().setColorFilter(item.getColor(), PorterDuff.Mode.DST_OVER);
		titleView.setTextColor(item.getTextColor());
		
		titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setLayoutParams(new ViewGroup.LayoutParams(imageCount, GalleryController.getInstance().getPageCount()));
		invalidate();
	}

	/**
	 * Sums the title and separator widths as last laid out, so it returns 0 before the first
	 * layout.
	 */
	public float getTextViewSize() {
		return titleView.getWidth() + thumbView.getWidth();
	}
}
