/*
 * Shows one gallery image with its caption and an HTML description, side by side in landscape or
 * stacked in portrait. onCreate takes the section and start position from the shared
 * GalleryController or from intent extras, builds the views in initViews, sizes them in
 * applyLayout, and only then sets the content view. Each layout method re-reads the display size
 * and refills two nested LinearLayouts, and onConfigurationChanged repeats this on rotation.
 * Navigation bar callbacks close the screen, open GalleryActivity or a full-screen image list,
 * play fade transitions, and switch the controller's dragging and frozen state.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryController;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GalleryDetailActivity extends AQReportableActivity implements GalleryNavigationBarListener {

    private LinearLayout rootLayout;
    private TextView captionView;
    private GalleryWebView descriptionView;
    private float displayWidth, displayHeight;
    private LinearLayout splitLayout, infoLayout;
	private GalleryNavigationBar navigationBar;
    private GallerySection description;
    private int position;
    private String diaporamaIndex;
    private int diaporamaPosition;
    private GalleryImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
		
		// When a controller already exists, its data source is used, and the position comes from
		// "ExtraGalleryPosition" unless that extra is absent (-1). For example, extra 4 gives
		// position 4, and no extra gives the controller's selected index.
		if (GalleryController.getInstance() != null) {
			description = GalleryController.getInstance().getDataSource();
			position = intent.getIntExtra(
					"ExtraGalleryPosition",-1) == -1 ? GalleryController.getInstance().getSelectedIndex() : intent.getIntExtra(
			"ExtraGalleryPosition",-1);
		} else if (intent != null && intent.getExtras() != null) {		
			// Without a controller, the section comes from the intent and a controller is built
			// for it. The start position is the index of the group named by "ExtraDiaporamaIndex".
			// initViews dereferences description, so one of these branches must set it.
			description = (GallerySection)intent.getSerializableExtra("ExtraGalleryDescription");
			if (description != null) {
				diaporamaIndex = intent.getStringExtra("ExtraDiaporamaIndex");
				diaporamaPosition = GalleryController.getOrCreateInstance(this, description).indexOfGroup(diaporamaIndex);
				position = diaporamaPosition;
				// Selects the first author, which needs getAuthors() to return at least one entry.
				GalleryController.getOrCreateInstance(this, description).selectAuthor(
						GalleryController.getOrCreateInstance(this, description).getAuthors()[0]);
			}		
		}
        // If the intent names a diaporama group, this overrides position with that group's index
        // and writes it into the controller's selected index.
        updateDiaporamaIndex();
		
		// initViews must run first, because it creates the image, caption and description views
		// and the split layout that applyLayout fills. setContentView comes last, once the tree is
		// populated.
		initViews();
		applyLayout();
		setContentView(rootLayout);
    }
    
    public void initViews(){

		// The window background is painted with the section config's getColumns() value used as a
		// colour, while rootLayout below uses getColor().
		ColorDrawable backgroundDrawable = new ColorDrawable(description.getConfig().getColumns());
		getWindow().setBackgroundDrawable(backgroundDrawable);
		
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		splitLayout = new LinearLayout(this);
		infoLayout = new LinearLayout(this);

		// Set rootLayout background
		rootLayout.setBackgroundColor(description.getConfig().getColor());


        imageView = new GalleryImageView(this, description);
        captionView = new TextView(this);
        captionView.setGravity(Gravity.CENTER);
        captionView.setTextColor(Color.BLACK);

        String descriptionStringCss = null;
        FileInputStream cssStream = null;

        // The description stylesheet is read from the path in the config. If the read throws, the
        // trace is printed and the CSS stays null, and the stream is closed in finally either way.
        try {
            cssStream = new FileInputStream(description.getConfig().getCaption());
            descriptionStringCss = readStream(cssStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            FileUtils2.close(cssStream);
        }

        descriptionView = new GalleryWebView(this, descriptionStringCss);

		// Hands the image view its start page and the caption and description views, which its
		// page listener updates on each touch.
		imageView.setPosition(position);
        imageView.setViewDescription(descriptionView);
        imageView.setImageCaption(captionView);

		navigationBar = new GalleryNavigationBar(this, description, 2);
		navigationBar.setListener(this);
		
		// infoLayout is not attached here; the layout methods place it inside splitLayout.
		rootLayout.addView(navigationBar);		
		rootLayout.addView(splitLayout);
	}

    /**
     * The size is stored as floats, so the later fractions such as 2/3 or 1/20 are computed before
     * truncation to int.
     */
    private void updateDisplaySize(){
		Point size = DeviceUtils.getDisplaySize(this);
		
		displayHeight = size.y;
		displayWidth = size.x;	
	}
	
	/**
	 * The description takes a third of the width on the left, and infoLayout on the right holds
	 * the image at two thirds of each dimension above the caption. For example, 1920×1080 gives a
	 * 1280×720 image, a 640-wide description, and 54 px top padding.
	 */
	private void layoutLandscape(){
		updateDisplaySize();

		// Delete all views
		splitLayout.removeAllViewsInLayout();
		infoLayout.removeAllViewsInLayout();		
		splitLayout.setOrientation(LinearLayout.HORIZONTAL);
		splitLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		infoLayout.setPadding(0, (int) (displayHeight / 20), 0, 0);
		infoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		imageView.setLayoutParams(new LayoutParams((int) (displayWidth * 2 / 3),
				(int) (displayHeight * 2 / 3)));
        // addShadowView sizes its bitmap from the layout params, so it has to follow
        // setLayoutParams. Each call adds one more overlay view.
        imageView.addShadowView();
		descriptionView.setLayoutParams(new LayoutParams((int) (displayWidth / 3), LayoutParams.MATCH_PARENT));
		descriptionView.setPadding(0, 0, 0, (int) (displayHeight / 20));
        descriptionView.relayout();
		infoLayout.addView(imageView);
		infoLayout.addView(captionView);
		
		splitLayout.addView(descriptionView);
		splitLayout.addView(infoLayout);		
	}
	
	/**
	 * The image spans the full width at two fifths of the height, with the caption and then the
	 * description below. For example, 1080×1920 gives a 1080×768 image, a 720-wide description,
	 * and 96 px top padding.
	 */
	private void layoutPortrait(){
		updateDisplaySize();
		
		splitLayout.removeAllViewsInLayout();	
		infoLayout.removeAllViewsInLayout();	
		infoLayout.setOrientation(LinearLayout.VERTICAL);	
		infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		infoLayout.setPadding(0, (int) (displayHeight / 20), 0, 0);
		infoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
				
		splitLayout.setOrientation(LinearLayout.VERTICAL);
		splitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		splitLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		
		imageView.setLayoutParams(new LayoutParams((int)(displayWidth), (int) (displayHeight * 2 / 5)));
        imageView.addShadowView();
		descriptionView.setLayoutParams(new LayoutParams((int) (displayWidth * 2 / 3), LayoutParams.MATCH_PARENT));
        descriptionView.relayout();
		infoLayout.addView(imageView);
		infoLayout.addView(captionView);
		
		splitLayout.addView(infoLayout);
		splitLayout.addView(descriptionView);
		
	}
	
	/**
	 * Reads the stream line by line and re-joins the lines with "\n", so every non-empty result
	 * ends in a newline and an empty stream yields "". The stream is not closed here; the caller
	 * owns it.
	 */
	public static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
	

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The ratio is long side over short side. For 1920×1080 it is 1.78, so the views are
		// re-laid out; for 1280×1024 it is 1.25, so the current layout is left as is. Here an
		// orientation other than landscape or portrait also leaves the layout unchanged.
		updateDisplaySize();
		
		float ratio;
		ratio = displayWidth > displayHeight ? displayWidth / displayHeight : displayHeight / displayWidth;
		if (ratio > 1.5) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutLandscape();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutPortrait();
			}
		}
	}
	

	public void applyLayout()
	{
		updateDisplaySize();
	
		// The same 1.5 ratio test as on rotation, except that any non-landscape orientation gets
		// the portrait layout. When the ratio is 1.5 or less, splitLayout is left without
		// children.
		float ratio = displayWidth > displayHeight ? displayWidth / displayHeight : displayHeight / displayWidth;
		if (ratio > 1.5) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutLandscape();
			} else {
				layoutPortrait();
			}
		}
	}

    private boolean updateDiaporamaIndex() {
        boolean ret = false;
        Intent intent = getIntent();

          // Acts only when the intent carries the extra. The group's index becomes both the local
          // position and the controller's selection, and the return value tells whether that
          // happened.
          if (intent.getStringExtra("ExtraDiaporamaIndex") != null
                  && diaporamaIndex != intent.getStringExtra("ExtraDiaporamaIndex")) {
              diaporamaIndex = intent.getStringExtra("ExtraDiaporamaIndex");
              diaporamaPosition = GalleryController.getInstance().indexOfGroup(diaporamaIndex);
              position = diaporamaPosition;
              GalleryController.getInstance().setSelectedIndex(position);
              ret = true;
          }

        return ret;
    }
    
    @Override
	public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	overridePendingTransition(android.R.anim.fade_in, 0);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	@Override
	public void onClose() {	
		GalleryController.getInstance().startDragging();
		overridePendingTransition(android.R.anim.fade_in, 0);
		finish();
	}
	
	@Override
	public void onInfo() {
    	// Toggles on the controller's frozen flag. When not frozen, it launches GalleryActivity
    	// with resumedFromActivity set and then freezes. When frozen, it stops dragging and closes
    	// this screen.
    	if (!GalleryController.getInstance().isFrozen()){
    		GalleryActivity.resumedFromActivity = true;
        	Intent metadataActivityIntent = new Intent(GalleryDetailActivity.this, GalleryActivity.class);
        	startActivity(metadataActivityIntent);
    	
    		GalleryController.getInstance().freeze();
    		
    		overridePendingTransition(android.R.anim.fade_in, 0);
    	} else {
    		GalleryController.getInstance().stopDragging();
    		overridePendingTransition(0, android.R.anim.fade_out);
    		finish();   		
    	}	
	}

	@Override
	public void onFullscreen() {
		// Launches the full-screen list with request code 1 and passes -1 as the position extra,
		// then stops dragging in the controller.
		Intent intent = new Intent(GalleryDetailActivity.this,LEImageListFullScreenActivity.class);
		int position = -1;
		// Ajout de la position dans la liste que l'on veut afficher
		intent.putExtra("ExtraGalleryPosition", position);
		startActivityForResult(intent,1);
		overridePendingTransition(android.R.anim.fade_in, 0);
		GalleryController.getInstance().stopDragging();
	}
	
	@Override
	public void onDetail() {
		
	}
	
	@Override
	public void onBackPressed() {
		GalleryController.getInstance().startDragging();
		overridePendingTransition(0, android.R.anim.fade_out);
		super.onBackPressed();
	}
}
