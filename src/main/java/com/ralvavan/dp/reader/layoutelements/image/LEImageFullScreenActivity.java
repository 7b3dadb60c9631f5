/*
 * Full-screen activity that shows one image over a coloured backdrop, optionally with a caption
 * along the bottom. onCreate reads the path, caption, colour and tiling options from the intent
 * extras, and closes at once when no path arrives. Otherwise buildLayout picks between two views:
 * a PanZoomImageView filled asynchronously by a BitmapWrapper, or a TiledImageView configured with
 * tile size, format and pixel size. A double tap or back press closes the screen with a fade-out,
 * and onDestroy releases the bitmap loader if one was created.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.tiles.TiledImageView;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Activity class which shows modal images.
 */

public class LEImageFullScreenActivity extends AQReportableActivity implements
        BitmapWrapper.BitmapWrapperListener, PanZoomImageView.OnDoubleTapListener
{
	/**
	 * Resources
	 **/
	private String imagePath;
	/**
	 * Shown in a bottom bar only when non-empty.
	 */
	private String imageCaption;
	/**
	 * ARGB backdrop colour; when the extra is absent it is alpha 150 over grey 50, 50, 50.
	 */
	private int backgroundColor;
	/**
	 * Created only in non-tiled mode, so it stays null with tiles and onDestroy skips it.
	 */
	private BitmapWrapper bitmapWrapper;
	private boolean usingTiles = false;
	private boolean panZoomEnabled = false;
	/**
	 * Tile edge length passed to TiledImageView, 512 unless the intent supplies one.
	 */
	private int tileSize = 512;
	private String imageFormat = "jpg";
	/**
	 * Real pixel width and height; 0 means unknown, and buildLayout then reads them from the file
	 * header in tiled mode.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	/**
	 * View parts
	 */
	private PanZoomImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent fullScreenImageIntent = this.getIntent();
		// A missing intent or extras bundle leaves imagePath null, which makes the check below
		// close the activity.
		if (fullScreenImageIntent != null)
		{
			if (fullScreenImageIntent.getExtras() != null)
			{
				this.imagePath = fullScreenImageIntent.getExtras().getString("ImagePath");
				this.imageCaption = fullScreenImageIntent.getExtras().getString("ImageCaption");
				this.backgroundColor = fullScreenImageIntent.getExtras().getInt("bckColor",
						Color.argb(150, 50, 50, 50));
				this.usingTiles = fullScreenImageIntent.getExtras().getBoolean("usingTiles", false);
				this.panZoomEnabled = fullScreenImageIntent.getExtras().getBoolean("panZoom", false);
				this.tileSize = fullScreenImageIntent.getExtras().getInt("tileSize", 512);
				// Keeps the "jpg" default when the extra is absent.
				this.imageFormat = fullScreenImageIntent.getExtras().getString("imageFormat", this.imageFormat);
				this.imageWidth = fullScreenImageIntent.getExtras().getInt("imgRealWidth", 0);
				// The height is read from the key "imgRealH", not a key parallel to
				// "imgRealWidth".
				this.imageHeight = fullScreenImageIntent.getExtras().getInt("imgRealH", 0);
			}
		}

		// CHECK IF WE HAVE THE NEEDED RESOURCES
		if (this.imagePath == null)
		{
			// CLOSE ACTIVITY
			this.onBackPressed();
		}
		else
		{
			// BUILD THE LAYOUT
			this.buildLayout();
		}
	}

	/**
	 * Requires imagePath to be set; onCreate calls this only in that case.
	 */
	protected void buildLayout()
	{
		// MAIN LAYOUT
		FrameLayout mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// BCKGROUND COLOR
		mainLayout.setBackgroundColor(this.backgroundColor);

		// CHOOSE BETWEEN TILED AND BITMAP IMAGE VIEW
		if (this.usingTiles == false)
		{
			// IMAGE VIEW
			this.imageView = new PanZoomImageView(this);
			// This activity is the listener, so the decoded bitmap or a failure arrives later in
			// onValidBitmap or onInvalidBitmap.
			this.bitmapWrapper = new BitmapWrapper(this, this.imagePath, this);
			this.bitmapWrapper.load();

			// Caps zoom at 2.0 when pan-zoom is enabled and at 1.0 otherwise.
			float maxScale = panZoomEnabled ? 2.0f : 1.0f;
			this.imageView.setMaxScale(maxScale);
		}
		else
		{
			// TILE IMAGE VIEW
			this.imageView = new TiledImageView(this, this.imagePath);

			// SET IMAGE SIZE
			if (this.imageWidth == 0 || this.imageHeight == 0)
			{
				// PREPARE OPTIONS TO RETRIEVE INFO
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes only the header: no bitmap is allocated but outWidth and outHeight are
				// filled, and Android sets them to -1 if the file cannot be decoded.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.imagePath, opt);

				this.imageWidth = opt.outWidth;
				this.imageHeight = opt.outHeight;
			}

			((TiledImageView) this.imageView).setTileSize(this.tileSize);
			((TiledImageView) this.imageView).setImgFormat(this.imageFormat);
			((TiledImageView) this.imageView).setImageSize(imageWidth, imageHeight);
			((TiledImageView) this.imageView).setPreviewPath(this.imagePath);

			this.imageView.setMaxScale(-2.0f);
		}

		this.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.imageView.setBackgroundColor(Color.TRANSPARENT);

		// ENABLE THE DOUBLE TAP TO RETURN
		this.imageView.setOnDoubleTapListener(LEImageFullScreenActivity.this);

		mainLayout.addView(this.imageView);

		// CAPTION
		if (!TextUtils.isEmpty(this.imageCaption))
		{
			// CREATE CAPTION VIEW
			TextView captionView = new TextView(this);
			// Caption bar is full width, 25 dp high and pinned to the bottom of the frame.
			captionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils
					.dpToPx(25), Gravity.BOTTOM));
			captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
			captionView.setGravity(Gravity.CENTER);
			captionView.setTextSize(16);
			captionView.setTextColor(Color.WHITE);
			captionView.setText(this.imageCaption);

			// ADD CAPTION
			mainLayout.addView(captionView);
		}

		// SET LAYOUT
		this.setContentView(mainLayout);
	}

	@Override
	protected void onDestroy()
	{
		// CLEAN THE BITMAP LOADER
		if (this.bitmapWrapper != null)
			this.bitmapWrapper.destroy();

		// CALL SUPER
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// GO BACK
		super.onBackPressed();

		// Replaces the closing animation with no enter animation and a fade-out for the closing
		// screen; it is called after super.onBackPressed as the platform expects.
		this.overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * ************
	 * OnDoubleTapListener
	 * ************
	 */
	@Override
	public void onDoubleTap()
	{
		// SHOULD CLOSE THE VIEW
		this.onBackPressed();
	}

	/**
	 * **********
	 * BitmapWrapperListener
	 * **********
	 */
	@Override
	public void onValidBitmap(BitmapWrapper sender, Bitmap b)
	{
		// Ignores callbacks from any wrapper other than the current one, and the bitmap is applied
		// only in non-tiled mode.
		if (sender == this.bitmapWrapper)
		{
			if (this.usingTiles == false)
				this.imageView.setImageBitmap(b);
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper sender, Throwable e)
	{
		if (sender == this.bitmapWrapper)
		{
			// A failed load leaves a transparent image rather than a stale bitmap.
			if (this.usingTiles == false)
				this.imageView.setImageResource(android.R.color.transparent);
		}
	}
}
