/*
 * A RelativeLayout tile that shows one clipping: an icon, an editable name, a date line and a
 * check image in the top-right corner. The constructor builds the children in a fixed order:
 * create, configure, build layout rules, add, then wire listeners. setModel binds a ClippingItem.
 * Non-directory items are treated as ClippingClip, and their thumbnail comes from BitmapCache or
 * from a background Task that decodes and caches it. Renaming begins when the name is tapped. It
 * ends on an editor action, the back key or focus loss, which either restores the previous name or
 * passes the new one to a ClippingFilter delivered through the EventBus, reverting if the filter
 * rejects it.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import es.rba.historianationalgeographic.android.R;

import java.text.SimpleDateFormat;

public class ClippingFileItem extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, AFIGenItem {

	protected RelativeLayout container;
	protected ImageView iconView;
	protected EditText fileNameEdit;
	protected TextView fileDateView;
	protected ImageView checkedView;
	
	/**
	 * The EditText's own background, captured before configureViews makes it transparent and put
	 * back while the name is being edited, so the field only looks editable during a rename.
	 */
	protected Drawable editBackground;
	
	protected RelativeLayout.LayoutParams containerParams;
	protected RelativeLayout.LayoutParams iconParams;
	protected RelativeLayout.LayoutParams fileNameParams;
	protected RelativeLayout.LayoutParams fileDateParams;
	protected RelativeLayout.LayoutParams checkedParams;
	
	/**
	 * The currently bound item, compared by reference in setModel to skip rebinding and in the
	 * thumbnail task to discard stale results.
	 */
	protected ClippingItem model;
	
	protected int defaultIcon = R.drawable.afdpkw_clipping_item_folder;
	
	protected boolean checked;

	int mode = 0;
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void updateModel(Object model) {
		// Any object that is not a ClippingItem throws ClassCastException here.
		setModel((ClippingItem) model);
	}
	
	public ClippingFileItem(Context context) {
		super(context);
		
		// Order matters: createLayoutParams builds ABOVE rules from the ids that configureViews
		// assigns, and addChildViews needs the params that createLayoutParams makes.
		initViews();
		configureViews();
		createLayoutParams();
		addChildViews();
		setListeners();
	}
	
	private void initViews() {
		//Set default Background
		ViewUtils.setBackgroundCompat(this, this.getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector));
		
		iconView = new ImageView(getContext());
		fileNameEdit = new EditText(getContext());
		fileDateView = new TextView(getContext());
		checkedView = new ImageView(getContext());
		container = new RelativeLayout(getContext());
		
		((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Read before configureViews replaces the background with a transparent color, otherwise
		// the transparent one would be saved.
		editBackground = fileNameEdit.getBackground();
	}
	
	private void configureViews() {
		Rect padding = new Rect();
		// The shadow drawable's padding gives the left and bottom insets applied to the icon, so
		// the image sits inside the shadow; setModel repeats the same computation each time it
		// sets the icon.
		this.getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
		
		iconView.setImageResource(defaultIcon);
		iconView.setAdjustViewBounds(true);
		iconView.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
		iconView.setPadding(padding.left, 0, 0, padding.bottom);
		
		fileNameEdit.setGravity(Gravity.CENTER);
		fileNameEdit.setTypeface(null, Typeface.BOLD);
		fileNameEdit.setTextSize(16);
		fileNameEdit.setBackgroundColor(Color.TRANSPARENT);
		// The name starts non-editable; onClick enables focus for a rename and onFocusChange
		// disables it again. setOnClickListener in setListeners makes the view clickable again, so
		// taps still reach onClick.
		fileNameEdit.setFocusable(false);
		fileNameEdit.setFocusableInTouchMode(false);
		fileNameEdit.setClickable(false);
		fileNameEdit.setId(R.id.afdpkw_clippingitem_filename);
		fileNameEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		fileDateView.setGravity(Gravity.CENTER);
		fileDateView.setTextSize(14);
		fileDateView.setBackgroundColor(Color.TRANSPARENT);
		fileDateView.setId(R.id.afdpkw_clippingitem_filedate);
		
		checkedView.setImageDrawable(this.getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector));
	}
	
	public void setFileNameTextColor(int textColor)
	{
		fileNameEdit.setTextColor(textColor);
	}
	
	public void setFileDateTextColor(int textColor)
	{
		fileDateView.setTextColor(textColor);
	}
	
	public void setCheckedViewDrawable(Drawable checkedDrawable)
	{
		checkedView.setImageDrawable(checkedDrawable);
	}
	
	public void setBackgroundItemDrawable(Drawable background){
		ViewUtils.setBackgroundCompat(this, background);
		this.requestLayout();
	}
	
	private void createLayoutParams() {
		int optEditWidth = DensityUtils.dpToPx(192);
		int smallPadding = DensityUtils.dpToPx(2);
		int bigPadding = DensityUtils.dpToPx(5);
		int checkedDimension = DensityUtils.dpToPx(60);
		
		// Vertical stack from the bottom up: the date is pinned to the parent bottom, the name
		// sits above the date, and the icon container fills the space above the name with the icon
		// centered in it. The check image is a 60dp square in the top-right corner.
		containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fileNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fileDateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkedParams = new RelativeLayout.LayoutParams(checkedDimension, checkedDimension);
		iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		containerParams.setMargins(bigPadding, bigPadding, bigPadding, 0);
		fileNameParams.setMargins(smallPadding, smallPadding, smallPadding, 0);
		fileDateParams.setMargins(smallPadding, 0, smallPadding, smallPadding);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.ABOVE, fileNameEdit.getId());
		fileNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fileNameParams.addRule(RelativeLayout.ABOVE, fileDateView.getId());
		fileDateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fileDateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		checkedParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		checkedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}
	
	private void addChildViews() {
		container.addView(iconView, iconParams);
		
		addView(container, containerParams);
		addView(fileNameEdit, fileNameParams);
		addView(fileDateView, fileDateParams);
		addView(checkedView, checkedParams);
	}
	
	public void setListeners() {
		fileNameEdit.setOnEditorActionListener(this);
		fileNameEdit.setOnFocusChangeListener(this);
		fileNameEdit.setOnClickListener(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void setModel(ClippingItem model) {
		// Rebinding the same instance does nothing. Any different model must be non-null, because
		// its file type is read right away.
		if (model != this.model) {
			this.model = model;
			
			// Anything that is not a directory is cast to ClippingClip to reach its thumbnail path
			// and date.
			if (!this.model.getFileType().equals(ClippingItem.FileType.FILETYPE_DIRECTORY)) {
				String bitmapPath = ((ClippingClip)this.model).getThumbnailPath();
				
				// A cache hit is applied at once on the calling thread; a miss starts a background
				// decode.
				Bitmap bitmap = BitmapCache.getInstance(getContext()).get(bitmapPath);
				if (bitmap == null) {
					
					// Captured so postExecute can tell whether the view was rebound meanwhile, for
					// example rebound from item A to item B before A's decode ends: the model is
					// then B, not A, so A's bitmap is dropped.
					final ClippingItem requestedModel = this.model;
					// The thumbnail path is the task's data and is read back as _data inside
					// loadBitmap.
					new Task(((ClippingClip)this.model).getThumbnailPath()) {
						@Override
						public Object doInBackground() {
							return loadBitmap();
						}
						
						@Override
						public void postExecute(Object result) {
							if (ClippingFileItem.this.model == requestedModel) {
								applyBitmap((Bitmap) result);
							}
						}
						
						//apply Bitmap to ImageView
						public void applyBitmap(Bitmap result) {
							iconView.setImageBitmap(result);
							iconView.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
							
							Rect padding = new Rect();
							ClippingFileItem.this.getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
							iconView.setPadding(padding.left, 0, 0, padding.bottom);
							
							iconView.invalidate();
							ClippingFileItem.this.requestLayout();
							ClippingFileItem.this.invalidate();
						}
						
						public Bitmap loadBitmap() {
							String bitmapPath = (String)_data;
							// The cache is checked again off the main thread because another bind
							// may have filled it since the first lookup.
							Bitmap bitmap = BitmapCache.getInstance(ClippingFileItem.this.getContext()).get(bitmapPath);
							if (bitmap == null) {
								bitmap = BitmapFactory.decodeFile((String)_data);
								// Stored under its path so later binds of the same clip take the
								// synchronous cache-hit branch.
								BitmapCache.getInstance(ClippingFileItem.this.getContext()).put(bitmapPath, bitmap, null);
							}
							return bitmap;
						}
					}.execute();
				}
				else {
					iconView.setImageBitmap(bitmap);
					iconView.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
					
					Rect padding = new Rect();
					ClippingFileItem.this.getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
					iconView.setPadding(padding.left, 0, 0, padding.bottom);
					
					iconView.invalidate();
					requestLayout();
					invalidate();
				}
				
				// Shows day/month/four-digit year followed by 24-hour hours and minutes.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				String date = sdf.format(((ClippingClip) this.model).getDate());
				
				fileNameEdit.setText(this.model.getFileName());
				fileDateView.setText(date);
			}
			else {
				// Directories get the folder icon and an empty date line.
				iconView.setImageResource(defaultIcon);
				iconView.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
				
				Rect padding = new Rect();
				ClippingFileItem.this.getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(padding);
				iconView.setPadding(padding.left, 0, 0, padding.bottom);
				
				iconView.invalidate();
				
				fileNameEdit.setText(this.model.getFileName());
				fileDateView.setText("");
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// While the item is activated, tapping the name does not start a rename.
		if (isActivated()) {
			return;
		}
		else if (v == fileNameEdit && model != null) {
			// requestFocus triggers onFocusChange with focus gained, which saves the current name
			// as the hint and restores the editable background.
			fileNameEdit.setFocusable(true);
			fileNameEdit.setFocusableInTouchMode(true);
			fileNameEdit.setClickable(true);
			fileNameEdit.requestFocus();
			
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fileNameEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public void setChecked(boolean checked) {
		// Only a real change of state triggers relayout and redraw; setting the same value again
		// is ignored.
		if (this.checked != checked) {
			this.checked = checked;
			if (checked) {
				requestLayout();
				invalidate();
			}
			else {
				requestLayout();
				invalidate();
			}
		}
	}
	
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	boolean res = false;
    	// Done hides the keyboard and returns true so the action is consumed; any other action
    	// also ends editing but returns false, leaving the default handling to run.
    	if (actionId == EditorInfo.IME_ACTION_DONE) {
	    	((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	// onFocusChange is called directly rather than waiting for real focus loss; its
	    	// isFocusable guard makes any later real blur a no-op, so the name is committed once.
	    	onFocusChange(fileNameEdit, false);
	    	
	    	res = true;
	    }
    	else {
    		onFocusChange(fileNameEdit, false);
    	}
    	return res;
    }
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// The back key is seen here before the input method consumes it, so a rename is committed
		// when the keyboard is dismissed; the event still continues to normal dispatch.
		if (((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onFocusChange(fileNameEdit, false);
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// isFocusable is true only between onClick and the first commit, so this branch runs once
		// per rename.
		if (v == fileNameEdit && !hasFocus && fileNameEdit.isFocusable()) {
			fileNameEdit.setFocusable(false);
			fileNameEdit.setFocusableInTouchMode(false);
			fileNameEdit.setClickable(false);
			fileNameEdit.setBackgroundColor(Color.TRANSPARENT);
			
			final String text = fileNameEdit.getText().toString();
			// Empty text, or text equal to the hint ignoring case, counts as no change and
			// restores the name saved when editing began.
			if (TextUtils.isEmpty(text) || fileNameEdit.getText().toString().equalsIgnoreCase(fileNameEdit.getHint().toString())) {
				fileNameEdit.setText(fileNameEdit.getHint());
			}
			else {
				// The new name goes out as a handler. When the EventBus supplies a ClippingFilter,
				// matches decides whether this model may take the text; if not, a toast is shown
				// and the name reverts to the hint.
				EventBus.getInstance().dispatch(new EventHandler1<ClippingFilter>(ClippingFilter.class) {
	    			@Override
	    			public void handle(ClippingFilter filter) {
	    				if (!filter.matches(ClippingFileItem.this.model, text)) {
	    					Toast.makeText(ClippingFileItem.this.getContext(), "Creation error", Toast.LENGTH_LONG).show();
	    					ClippingFileItem.this.fileNameEdit.setText(ClippingFileItem.this.fileNameEdit.getHint());
	    				}
	    			}
	    		});
			}
		}
		else if (v == fileNameEdit && hasFocus) {
			// The hint keeps the name from before the edit so a rejected or empty rename can
			// restore it.
			fileNameEdit.setHint(fileNameEdit.getText().toString());
			ViewUtils.setBackgroundCompat(fileNameEdit, editBackground);
		}
	}
}
