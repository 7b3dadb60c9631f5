/*
 * Edits a ReaderSettings object from an arrow popup that holds five page display buttons, a snap
 * toggle, a maximum zoom seek bar and a read menu toggle. The constructor inflates the layout and
 * wires the listeners, then refreshState copies the current settings into the widgets. Each user
 * change is written straight to the settings through the click, checked-change and progress
 * callbacks. Snap can only be edited while a smart fit display mode is selected.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

import es.rba.historianationalgeographic.android.R;

public class PageSettingsPopup 	extends ArrowPopup 
								implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Each display button carries its PageDisplay value as its view tag, which onClick and
	 * selectDisplay read back.
	 */
	private ImageView contentModeDefaultButton = null; 
	private ImageView fillButton = null; 
	private ImageView fitButton = null; 
	private ImageView smartFitCenterButton = null; 
	private ImageView smartFitButton = null;
	
	private TextView snapTextView = null; 
	private ToggleButton snapOnOff = null;
	
	private SeekBar zoomSeekBar = null;
	
	private ToggleButton showReadMenuOnOff = null;
	
	/**
	 * Read when the widgets are refreshed and written by every listener callback.
	 */
	private ReaderSettings settings;
    public PageSettingsPopup(Context context, ReaderSettings settings)
	{
        super(context, 500);
		_containerLayout.addView(createContentView());

        this.settings = settings;
		// Must run after the views exist and settings is assigned, because setSnapEnabled reads
		// settings.
		refreshState();
	}


    private void refreshState() {
		selectDisplay(settings.getPageDisplay());
		snapOnOff.setChecked(snapOnOff.isEnabled() && settings.isSnapActivated());
		// seek bar progress is the max zoom in hundredths
		int zoomMaxProgress = (int) ((settings.getZoomMax() * 100f) + 0.5f);
		// onProgressChanged does not check fromUser, so this programmatic change can also write
		// the rounded value back to settings.
		zoomSeekBar.setProgress(zoomMaxProgress);
		showReadMenuOnOff.setChecked(settings.isRmDetectorActivated());
	}

	private View createContentView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView contentView = (ScrollView)inflater.inflate(R.layout.afdpreader_settings_layout, null);
		
		contentModeDefaultButton = (ImageView) contentView.findViewById(R.id.afdpreaderContentModeDefaultButton);
		contentModeDefaultButton.setOnClickListener(this);
		contentModeDefaultButton.setTag(PageDisplay.PageDisplayDefault);
		
		fillButton = (ImageView) contentView.findViewById(R.id.afdpreaderFillButton);
		fillButton.setOnClickListener(this);
		fillButton.setTag(PageDisplay.PageDisplayFill);
		
		fitButton = (ImageView) contentView.findViewById(R.id.afdpreaderFitButton);
		fitButton.setOnClickListener(this);
		fitButton.setTag(PageDisplay.PageDisplayFit);
		
		smartFitCenterButton = (ImageView)contentView.findViewById(R.id.afdpreaderSmartFitCenterButton);
		smartFitCenterButton.setOnClickListener(this);
		smartFitCenterButton.setTag(PageDisplay.PageDisplaySmartFitCenter);
		
		smartFitButton = (ImageView)contentView.findViewById(R.id.afdpreaderSmartFitButton);
		smartFitButton.setOnClickListener(this);
		smartFitButton.setTag(PageDisplay.PageDisplaySmartFit);

		snapTextView = (TextView)contentView.findViewById(R.id.afdpreaderSnapTextView);
		snapOnOff = (ToggleButton)contentView.findViewById(R.id.afdpreaderSnapOnOff);
		snapOnOff.setOnCheckedChangeListener(this);
		
		zoomSeekBar = (SeekBar)contentView.findViewById(R.id.afdpreaderZoomMaxSeek);
		// With 800 steps in hundredths, the highest selectable maximum zoom is 8.0.
		zoomSeekBar.setMax(800);
		zoomSeekBar.setOnSeekBarChangeListener(this);
		
		showReadMenuOnOff  = (ToggleButton)contentView.findViewById(R.id.afdpreaderShowReadMenuOnOff);
		showReadMenuOnOff.setOnCheckedChangeListener(this);
		
		return contentView;
	}

	@Override
	public void onClick(View view) {
		// Clicks from views whose tag is not a PageDisplay are ignored.
		if (view instanceof ImageView && view.getTag() instanceof PageDisplay) {
			selectView((ImageView)view);
			
			settings.setPageDisplay((PageDisplay) view.getTag());
		}
	}
	
	private void selectView(ImageView view) {

		// Comparing view identity leaves exactly one of the five buttons selected.
		contentModeDefaultButton.setSelected(view == contentModeDefaultButton);
		fillButton.setSelected(view == fillButton);
		fitButton.setSelected(view == fitButton);
		smartFitCenterButton.setSelected(view == smartFitCenterButton);
		smartFitButton.setSelected(view == smartFitButton);
		
		setSnapEnabled(PageDisplay.isSmartFit((PageDisplay)view.getTag()));
	}
	
	private void selectDisplay(PageDisplay mode) {
		// Compares the mode with each button's tag, so if the mode matches none of them, no button
		// is selected.
		contentModeDefaultButton.setSelected(mode == contentModeDefaultButton.getTag());
		fillButton.setSelected(mode == fillButton.getTag());
		fitButton.setSelected(mode == fitButton.getTag());
		smartFitCenterButton.setSelected(mode == smartFitCenterButton.getTag());
		smartFitButton.setSelected(mode == smartFitButton.getTag());
		
		setSnapEnabled(PageDisplay.isSmartFit(mode));
	}
	
	private void setSnapEnabled(boolean enabled) {
		// Disabling before unchecking matters: onCheckedChanged stores snap only while the toggle
		// is enabled, so forcing it off here leaves the saved snap preference unchanged.
		snapOnOff.setEnabled(enabled);
		if (!enabled) {
			snapOnOff.setChecked(false);
		}
		else {
			// Re-enabling restores the toggle from the saved preference.
			snapOnOff.setChecked(settings.isSnapActivated());
		}

		// The label turns dark grey while snap cannot be edited.
		int color = (enabled) ? Color.WHITE : Color.rgb(55, 55, 55);
		snapTextView.setTextColor(color);		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks made while the toggle is disabled are not stored, which protects the saved snap
		// value.
		if (buttonView == snapOnOff && snapOnOff.isEnabled()){
			settings.setSnapActivated(isChecked);
		}
		else if (buttonView == showReadMenuOnOff){
			settings.setRmDetectorActivated(isChecked);	
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void show(@NonNull View view) {
		super.show(view);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts hundredths back to a zoom factor: progress 250 sets a max zoom of 2.5.
		settings.setZoomMax((1f*progress)/100);
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
