/*
 * Shows one saved clipping image full screen with a share menu bar under it, and lets the user
 * pinch-zoom, drag and fling the image. The clip comes from the launching Intent, either as a
 * ClippingClip, whose file path wins, or as a bare path. That path is loaded into a
 * ZoomableImageView, which fits the bitmap once it is both loaded and laid out. Every change to
 * the image matrix goes through the overridden setImageMatrix, which clamps scale and translation
 * to the limits computed by fitToView and updateBounds. It stores the applied values in
 * matrixValues, which gestures, fling scrolling and scrollbars then read.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

public class ClipDetailActivity extends AQReportableActivity implements ClippingMenuBarLayout.OnShareButtonListener {

	protected String clipPath;
	protected ClippingClip clip;
	protected ZoomableImageView imageView;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// récupération
		Intent intent = getIntent();
		this.clipPath = intent.getStringExtra("ExClipPath");
		this.clip = (ClippingClip)intent.getSerializableExtra("ExClippingClip");
		
		// When a clip object is present, its file path replaces any ExClipPath value, so
		// ExClipPath only serves as a fallback.
		if (this.clip != null)
			this.clipPath = this.clip.getFilePath();
		
		// Without a usable path there is no image to show, so the problem is logged and the
		// activity is asked to finish.
		if (TextUtils.isEmpty(this.clipPath)) {
			Log.e("ClipDetailActivity", "EXTRA_CLIPPATH null, empty or not passed in intent");
			finish();
		}

		setupLayout();
	}

	private void setupLayout() {
		this.imageView = new ZoomableImageView(this);
		// Weight 1 with MATCH_PARENT lets the image take all the height left over after the
		// weight-0, wrap-content menu bar added below it.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		this.imageView.setLayoutParams(imageParams);

		// Loading starts before the view is measured; fitToView runs both from onValidBitmap and
		// from onLayout, so the fit is redone whichever of the two happens last.
		this.imageView.loadImage(this.clipPath);

		// layout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		View menuBar = createMenuBar();
		menuBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

		// ajout des composants au layout
		layout.addView(this.imageView);
		layout.addView(menuBar);

		// background
		int backgroundColor = getResources().getColor(R.color.afdpkw_clipping_detail_background_color);
		layout.setBackgroundColor(backgroundColor);

		setContentView(layout);
	}

	/*
	 * menu bar creation
	 */

	protected View createMenuBar() {
		// base view
		ClippingMenuBarLayout ret = ClippingMenuBarLayout.createDefaultMenuBar(this, this);

		// dividers
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Divider drawing on LinearLayout is only available from Honeycomb on, so older
			// devices get the same bar without dividers.
			Drawable buttonDivider = getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape);
			ret.setDividerDrawable(buttonDivider);
			ret.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		}
		ret.setGravity(Gravity.CENTER);
		ret.setPadding(
				DensityUtils.dpToPx(7),
				DensityUtils.dpToPx(7),
				DensityUtils.dpToPx(7),
				DensityUtils.dpToPx(7));
		ret.setBackgroundColor(getResources().getColor(R.color.afdpkw_clipping_detail_menubar_color));

		// on supprime le bouton de sauvegarde
		ret.removeView(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);

		// on ajoute le bouton gotoreader
		ret.addView(createBackButton(), "GoToReader");

		return ret;
	}
	
	/**
	 * Builds the icon button that closes the activity with result code 2 and the current
	 * ClippingClip under the GoToReader extra. That clip is null when the activity was started
	 * with only ExClipPath.
	 */
	public View createBackButton() {
		final ImageView button = new ImageView(this);

		// design
		button.setBackgroundColor(Color.TRANSPARENT);

		// icon
		BitmapWrapper iconWrapper = new BitmapWrapper(this, R.drawable.afdpkw_clipping_detail_backtoreader, new
				BitmapWrapper.SimpleImageViewProviderListener(button));
		iconWrapper.load();

		// spacing
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15), 0);
		button.setLayoutParams(buttonParams);

		// onclick
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();				
				intent.putExtra("GoToReader", ClipDetailActivity.this.clip);
				ClipDetailActivity.this.setResult(2, intent);
				finish();
			}
		});

		return button;
	}

	/*
	 * share delegate
	 */
	@Override
	public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType type) {
		// Sharing reuses the clip file already on disk rather than rendering a picture; body,
		// subject and URL below are null for every button type.
		return new File(this.clipPath);
	}

	@Override
	public String getShareBody(ClippingMenuBarLayout.DefaultButtonType type) {
		return null;
	}

	@Override
	public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType type) {
		return null;
	}

	@Override
	public String getShareURL(ClippingMenuBarLayout.DefaultButtonType type) {
		return null;
	}


	/*
	 * zoomable image
	 */

	protected class ZoomableImageView extends ImageView implements android.view.GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, BitmapWrapper.BitmapWrapperListener {

		/**
		 * Holds the clip bitmap and reports load results back through onValidBitmap and
		 * onInvalidBitmap.
		 */
		protected BitmapWrapper bitmap;

		protected GestureDetector gestureDetector;
		protected ScaleGestureDetector scaleDetector;

		protected OverScroller scroller;

		/* Matrix values
		 * [0]: Scale X     [1]: Skew X    [2]: TranslateX
		 * [3]: Skew Y	    [4]: Scale Y   [5]: TranslateY
		 * [6]: Persp 0     [7]: Pers 1    [8]: Pers 2  
		 */
		protected float[] matrixValues = new float[9];

		/**
		 * Scale limits shared by both axes and set by fitToView; both stay 1 until a bitmap is
		 * fitted, so no zoom is possible before that.
		 */
		protected float minScale = 1.0f;
		protected float maxScale = 1.0f;

		/**
		 * Allowed range for the image's top-left translation, recomputed by updateBounds for each
		 * scale. The minimum is never above the maximum, and the two are equal when the scaled
		 * image is smaller than the view on that axis.
		 */
		protected int minTranslateX = 0;
		protected int maxTranslateX = 0;
		protected int minTranslateY = 0;
		protected int maxTranslateY = 0;


		public ZoomableImageView(Context context) {
			super(context);

			// gestures
			this.gestureDetector = new GestureDetector(context, this);
			this.scaleDetector = new ScaleGestureDetector(context, this);

			this.scroller = new OverScroller(context);

			// param
			this.setScaleType(ScaleType.MATRIX);
			// With ScaleType.MATRIX the image is drawn only through this matrix. Setting it here
			// passes through the clamping override while the limits are still 1 and 0, which
			// yields the identity.
			setImageMatrix(new Matrix());
			this.bitmap = new BitmapWrapper(context, this);
		}


		public void loadImage(String path) {
			this.bitmap.reuse(path);
			this.bitmap.load();
		}

		/**
		 * Computes zoom limits for the current view and bitmap sizes and shows the whole image
		 * centered at minScale. Images that already fit stay at scale 1 instead of being enlarged,
		 * and maxScale is twice the fill-the-view ratio. Example: a 1000x800 view and a 2000x1000
		 * image give ratios 0.5 and 0.8, so minScale 0.5 and maxScale 1.6, with offsets 500 - 500
		 * = 0 and 400 - 250 = 150.
		 */
		public void fitToView() {
			if (this.bitmap.loaded()) {
				int viewWidth = getMeasuredWidth();
				int viewHeight = getMeasuredHeight();
				int imgWidth = bitmap.get().getWidth();
				int imgHeight = bitmap.get().getHeight();

				float neededXScale = Math.min((float) viewWidth / (float) imgWidth, (float) viewHeight / (float) imgHeight);
				this.minScale = imgWidth <= viewWidth && imgHeight <= viewHeight ? 1f : neededXScale;
				this.maxScale = Math.max((float) viewWidth / (float) imgWidth, (float) viewHeight / (float) imgHeight) * 2;

				// Bounds must be updated before setImageMatrix below, because the override clamps
				// the translation to them.
				updateBounds(this.minScale, this.minScale);

				Matrix currMatrix = getImageMatrix();
				currMatrix.setScale(this.minScale, this.minScale);
				currMatrix.postTranslate(
						(int) ((viewWidth / 2) - (imgWidth * this.minScale  / 2)),
						(int) ((viewHeight / 2) - (imgHeight * this.minScale / 2)));

				setImageMatrix(currMatrix);
			}
		}

		/**
		 * When the scaled image is narrower than the view, both limits equal the centering offset,
		 * which pins it in the middle. Otherwise it may move from view size minus scaled size
		 * (right edges aligned) up to 0 (left edges aligned). Example: a 1000 view with a 1600
		 * scaled width gives -600..0, and a 600 scaled width gives 200..200. Nothing changes
		 * before the bitmap is loaded.
		 */
		public void updateBounds(float nextScaleX, float nextScaleY) {
			if (bitmap.loaded()) {
				float scaledWidth = (float)bitmap.get().getWidth() * nextScaleX;
				float scaledHeight = (float)bitmap.get().getHeight() * nextScaleY;
				int viewWidth = getMeasuredWidth();
				int viewHeight = getMeasuredHeight();

				// compute boundaries
				this.minTranslateX = viewWidth > scaledWidth ? (int) ((viewWidth / 2) - (scaledWidth / 2)) : (int)(viewWidth - scaledWidth);
				this.maxTranslateX = viewWidth > scaledWidth ? (int) ((viewWidth / 2) - (scaledWidth / 2)) : 0;

				this.minTranslateY = viewHeight > scaledHeight ? (int) ((viewHeight / 2) - (scaledHeight / 2)) : (int)(viewHeight - scaledHeight);
				this.maxTranslateY = viewHeight > scaledHeight ? (int) ((viewHeight / 2) - (scaledHeight / 2)) : 0;
			}
		}

		/*
		 * Lifecycle
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// Refits only when the size or position changed, which also discards any zoom the user
			// applied.
			if (changed) {
				fitToView();
			}
		}

		@Override
		public void computeScroll() {
			// scroll
			super.computeScroll();

			// While a fling started in onFling runs, each frame re-applies the current scale at
			// the scroller's position. invalidate keeps frames coming until computeScrollOffset
			// reports the end.
			if (this.scroller.computeScrollOffset()) {
				Matrix newMatrix = getImageMatrix();
				newMatrix.setScale(this.matrixValues[0], this.matrixValues[4]);
				newMatrix.postTranslate(this.scroller.getCurrX(), this.scroller.getCurrY());
				setImageMatrix(newMatrix);
				invalidate();
			}
		}

		/*
		 * for scrollbar and fling
		 */

		@Override
		protected int computeHorizontalScrollOffset() {
			// Scrollbar metrics: the offset is the absolute translation, the extent is the view
			// size and the range is the scaled bitmap size, all read from matrixValues.
			return (int)Math.abs(this.matrixValues[2]);
		}

		@Override
		protected int computeHorizontalScrollExtent() {
			return getMeasuredWidth();
		}

		@Override
		protected int computeHorizontalScrollRange() {
			return (int)((float)this.bitmap.get().getWidth() * this.matrixValues[0]);
		}

		@Override
		protected int computeVerticalScrollOffset() {
			return (int)Math.abs(this.matrixValues[5]);
		}

		@Override
		protected int computeVerticalScrollExtent() {
			return getMeasuredHeight();
		}

		@Override
		protected int computeVerticalScrollRange() {
			return (int)((float)this.bitmap.get().getHeight() * this.matrixValues[4]);
		}

		/*
		 * bitmap loading listener
		 */

		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
			// placement automatique
			setImageBitmap(bitmap);
			fitToView();
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
			// A BitmapUnloadedException is ignored; any other load failure is logged and closes
			// the whole activity.
			if (!(throwable instanceof BitmapWrapper.BitmapUnloadedException)) {
				// hackish
				Log.e("ClipDetailActivity", "Couldn't load clip:");
				throwable.printStackTrace();
				ClipDetailActivity.this.finish();
			}
		}

		/* 
		 * overriding setImageMatrix
		 * just so I can save the tab of scale & trans values and
		 * re-apply some contraints
		 */

		@Override
		public void setImageMatrix(Matrix m) {
			// bounds
			m.getValues(matrixValues);
			// Clamps translation and scale into the current limits, then rebuilds the matrix from
			// scale and translation alone, so any skew or perspective is dropped. The horizontal
			// offset is held in y_translate and the vertical one in x_translate, and postTranslate
			// receives them in that order, so each stays on its own axis.
			int y_translate = (int)Math.max(this.minTranslateX, Math.min(matrixValues[Matrix.MTRANS_X], this.maxTranslateX));
			int x_translate = (int)Math.max(this.minTranslateY, Math.min(matrixValues[Matrix.MTRANS_Y], this.maxTranslateY));
			float scaleX = Math.max(this.minScale, Math.min(matrixValues[Matrix.MSCALE_X], this.maxScale));
			float scaleY = Math.max(this.minScale, Math.min(matrixValues[Matrix.MSCALE_Y], this.maxScale));

			// application matricielle
			Matrix newMatrix = getImageMatrix();
			newMatrix.setScale(scaleX, scaleY);
			newMatrix.postTranslate(y_translate, x_translate);

			super.setImageMatrix(newMatrix);
			// matrixValues now mirrors the matrix actually applied, which onScale, onFling,
			// computeScroll and the scrollbar methods read back.
			newMatrix.getValues(matrixValues);
		}



		/*
		 * touch / gestures
		 */

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// handling scale gesture
			boolean handled = this.scaleDetector.onTouchEvent(event);

			// handling scroll & tap gestures
			if (!this.scaleDetector.isInProgress())
				handled = this.gestureDetector.onTouchEvent(event);

			// if no one handled it, use default implementation
			if (!handled)
				handled = super.onTouchEvent(event);

			return handled;
		}

		/*
		 * scale
		 */

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// aucune limitation
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The proposed scale is the current scale times the pinch factor, clamped to the
			// limits. Example: at maxScale 1.6, a factor of 1.1 clamps back to 1.6.
			float scaleX = Math.max(this.minScale, Math.min(this.matrixValues[0] * detector.getScaleFactor(), this.maxScale));
			float scaleY = Math.max(this.minScale, Math.min(this.matrixValues[4] * detector.getScaleFactor(), this.maxScale));

			// If either axis already equals its clamped value, nothing changes, so pinching past a
			// limit is ignored. Bounds are updated for the clamped scale before the matrix is
			// changed, so the translation clamp uses the new size.
			if (!(scaleX == this.matrixValues[0] || scaleY == this.matrixValues[4])) {
				// updating bounds
				updateBounds(scaleX, scaleY);

				// real scaling instruction
				Matrix m = getImageMatrix();
				// Scaling around the focus point keeps the spot between the fingers in place; the
				// raw factor may overshoot, and setImageMatrix brings it back within the limits.
				m.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);

				// scrollbar try
				float scaledWidth = (float)this.bitmap.get().getWidth() * this.matrixValues[0];
				float scaledHeight = (float)this.bitmap.get().getHeight() * this.matrixValues[4];

				// Scrollbars are switched on once the zoomed image exceeds the view on that axis,
				// and nothing here switches them off again.
				if (scaledWidth > getMeasuredWidth() && !isHorizontalScrollBarEnabled())
					setHorizontalScrollBarEnabled(true);
				if (scaledHeight > getMeasuredHeight() && !isVerticalScrollBarEnabled())
					setVerticalScrollBarEnabled(true);

				invalidate();
			}

			// Runs on every scale step, even when the scale did not change.
			awakenScrollBars();

			// handled
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		/*
		 * scroll
		 */

		@Override
		public boolean onDown(MotionEvent e) {
			// mandatory return value
			if (!this.scroller.isFinished())
				this.scroller.forceFinished(true);
			// Stopping a running fling lets a new touch grab the image. Returning true makes the
			// down event count as handled, so the view keeps receiving the rest of the gesture.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			// nothing to do
		}

		/**
		 * Returning false leaves taps to the default ImageView handling in onTouchEvent.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// not handled
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Matrix m = getImageMatrix();
			// GestureDetector reports distance as previous minus current position, so it is
			// negated to move the image with the finger; setImageMatrix then clamps the result.
			m.postTranslate(-distanceX, -distanceY);
			setImageMatrix(m);
			awakenScrollBars();
			invalidate();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts at the current translation and is bounded by the translation
			// limits; computeScroll applies its positions frame by frame after invalidate.
			this.scroller.fling((int) this.matrixValues[2], (int) this.matrixValues[5], (int) velocityX, (int) velocityY, this.minTranslateX, this.maxTranslateX, this.minTranslateY, this.maxTranslateY);
			awakenScrollBars();
			invalidate();
			return true;
		}

	}

}
