/*
 * Shows a scrollable help image inside an arrow popup: the constructor places an image view,
 * preset to a default help drawable, in a scroll view inside the popup's container, and
 * setHelpImage can swap the drawable later.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.utils.widgets.ArrowPopup;

import es.rba.historianationalgeographic.android.R;

public class HelpPopup extends ArrowPopup {
	
	private ImageView _imageView;

	public HelpPopup(Context context) {
		super(context);
		setupContent();
	}
	
	protected void setupContent() {
		ScrollView sv = new ScrollView(this.getContext());
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		_imageView = new ImageButton(getContext());
		_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_imageView.setImageResource(R.drawable.afdpreader_simple_help);
		
		sv.addView(_imageView);
		
		_containerLayout.addView(sv);
	}
	
	/**
	 * A value of -1 keeps the current image, which is the default help drawable unless an earlier
	 * call replaced it.
	 */
	public void setHelpImage(int redId) {
		if (redId != -1)
			_imageView.setImageResource(redId);
	}
}
