package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.widgets.AnchoredPopup;

import es.rba.historianationalgeographic.android.R;

/**
 * @brief Popup showing its content above an arrow pointing at the anchor.
 * 
 */
public class SpreadPreviewPopup extends AnchoredPopup {

	/** <b>VARIABLES.</b> **/
	/** The tile size given for the thumbnail view. **/
	protected int popupWidth = 200;

	private FrameLayout contentContainer;
	/** The container holding the content views. **/
	protected FrameLayout edgesContainer;
	private LinearLayout arrowContainer;
	/** The view displaying the arrow. **/
	private ImageView arrowView;
	private int arrowOffset = 0;

	/**
	 * @brief Instantiates a popup using the given context.
	 * @param context The context of the defining activity.
	 * @param height The height of the thumbnail view, given from the settings
	 *        passed to the {@link SpreadNavigationBar} containing the popup, so
	 *        as to fit the slider.
	 */
	public SpreadPreviewPopup(final Context context, final int height) {
		super(context);
		// The tile size from the bar's settings is stored as the popup width.
		popupWidth = height;

		buildLayout();
	}

	/**
	 * @brief Builds a vertical layout holding the content container above the
	 *        arrow container.
	 */
	private void buildLayout() {
		LinearLayout arrowLayout = new LinearLayout(this.getContext());
		arrowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		arrowLayout.setOrientation(LinearLayout.VERTICAL);
		arrowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		/* Containers */
		edgesContainer = new FrameLayout(this.getContext());
		edgesContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		edgesContainer.setBackgroundResource(R.drawable.afdpreader_spread_bar_popup_edges);

		contentContainer = new FrameLayout(this.getContext());
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		/* Arrow container */
		arrowContainer = new LinearLayout(this.getContext());
		arrowContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

		/* Arrow */
		arrowView = new ImageView(this.getContext());
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		arrowView.setImageResource(R.drawable.afdpreader_spread_bar_popup_arrow);

		/* Views tree */
		arrowContainer.addView(arrowView);
		// The arrow sits in the content container, below the edges container that holds the
		// caller's views.
		contentContainer.addView(arrowContainer);
		arrowLayout.addView(edgesContainer);
		arrowLayout.addView(contentContainer);

		// The superclass receives the whole layout once. Later setContentView calls go through the
		// override into the edges container.
		super.setContentView(arrowLayout);
	}

	@Override
	public void setContentView(final View contentView) {
		// Appends rather than replaces, so repeated calls stack the views.
		edgesContainer.addView(contentView);
	}

	@Override
	public void show(final View anchorView) {
		// Reapplies the stored offset so the arrow padding uses current measurements before
		// showing.
		setArrowOffset(arrowOffset);

		super.show(anchorView);
	}

	@Override
	protected void onMeasureAndLayout(final Rect anchorRect, final View contentView) {
		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int measuredHeight = contentView.getMeasuredHeight();

		// Place the popup above the anchor when there is more room above it.
		boolean reversed = false;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		int heightAbove = anchorRect.top;
		int heightBelow = height - anchorRect.bottom;

		// Opens on the side of the anchor that has more screen space. Ties go below.
		reversed = heightAbove > heightBelow ? true : false;

		// When placed above, the top edge is the anchor's top minus the content height.
		setWidgetSpecs(reversed ? anchorRect.top - measuredHeight : anchorRect.bottom);

		refreshArrowOffset();
	}

	/**
	 * @brief Called when the preview must be relayout but the view size did not
	 *        change.
	 */
	private void refreshArrowOffset() {
		setArrowOffset(arrowOffset);
	}

	/**
	 * @brief Places the arrow of the popup at the given position in pixels.
	 * @param offset The offset in pixels in front of the popup's center at
	 *        which the arrow must be displayed. If negative, the arrow will be
	 *        placed to the left, otherwise the arrow will be placed to the
	 *        right.
	 */
	private void setArrowOffset(final int offset) {
		arrowOffset = offset;
		// Padding centres the arrow, then shifts it by the offset. For example, container 300,
		// arrow 20 and offset 0 give 140; offset -50 gives 90.
		int padding = (int) (contentContainer.getMeasuredWidth() / 2.0f - arrowView.getMeasuredWidth() / 2.0f
				+ arrowOffset + 0.5f);

		// A non-zero padding needs left gravity to take effect. A zero padding simply centres the
		// arrow.
		if (padding != 0) {
			arrowContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		} else {
			arrowContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		arrowContainer.setPadding(padding, 0, 0, 0);
	}

	/**
	 * @brief Refreshes the popup.
	 */
	public void refresh() {
		if (anchoredView != null) {
			// Reuses the anchor the popup was last shown on. Nothing happens before the first
			// show.
			update(this.anchoredView, -1, -1);
		}
	}

	/**
	 * @brief Updates the popup.
	 * @param anchor The anchor to dock the popup on, if changed.
	 * @param xOffset The horizontal offset the popup must be shown at.
	 * @param yOffset The vertical offset the popup must be shown at.
	 */
	@Override
	public void update(final View anchor, final int xOffset, final int yOffset) {
		super.update(anchor, xOffset, yOffset);
	}

	@Override
	protected int computeXOffset(final Rect contentRect, final View contentView, final View anchorView) {
		int cursorOffset = anchorView instanceof SpreadSeekBar ? (int) (((SpreadSeekBar) anchorView).getCursorOffset() + 0.5f) : 0;
		// Centres the popup on the thumb. For example, cursor 400 and width 300 give 250.
		int xPadding = (int) (cursorOffset - (contentRect.width()) / 2.0f + 0.5f);

		// Check if the popup will fit in the screen
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		float leftPopupEdge = xPadding + contentRect.width() / 2.0f + contentRect.left;
		float rightPopupEdge = contentRect.left + xPadding + contentRect.width() / 2.0f;

		// Check if the arrow needs to be moved.
		if (leftPopupEdge < contentView.getMeasuredWidth() / 2.0f) {
			setArrowOffset((int) (contentView.getMeasuredWidth() / 2.0f - leftPopupEdge + 0.5f) * -1);

		} else if (width - contentView.getMeasuredWidth() / 2.0f < rightPopupEdge) {
			// The same correction applies at the right screen edge, with a positive offset.
			setArrowOffset((int) (contentView.getMeasuredWidth() / 2.0f - (width - rightPopupEdge) + 0.5f));

		} else {
			setArrowOffset(0);
		}

		return xPadding;
	}
}
