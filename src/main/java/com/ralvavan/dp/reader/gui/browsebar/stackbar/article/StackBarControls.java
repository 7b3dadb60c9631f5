/*
 * Builds a two-row strip of stacked article labels with an arrow marker above them and an expand
 * button at the right end. The top row is a transparent 27px band holding an arrow between two
 * thin lines, and the bottom row is a 40dp band holding one label per StackBarItemInfo. setItems
 * rebuilds the bottom row from pixel offsets checked against getWidth(), so it only gives useful
 * results after layout has given this view a width. The rightmost 44dp are kept for the expand
 * button. Clicks on labels and on the button go to the StackBar given at construction, and the
 * fullScreen flag is kept so each rebuild shows the right button image.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.List;
import java.util.Random;

/**
 * A LinearLayout that displays the stack bar items,
 * with an arrow indicator above them and an expand button on the right.
 */

@SuppressLint("ViewConstructor")
public class StackBarControls extends LinearLayout {

	static Random random = new Random();

	private FrameLayout arrowContainer;
	private FrameLayout itemsContainer;
	private View leftLine;
	private View rightLine;
	private View arrow;
	private ImageView expandButton;
    /**
     * Stored so that setItems can apply the current image to the expand button it recreates, even
     * if setFullScreen ran before the button existed.
     */
    private boolean fullScreen;
	/**
	 * Click listener for every label and for the expand button; labels carry their article as tag,
	 * the button a fixed string tag.
	 */
	private StackBar stackBar;

	/**
	 * Creation of new StackBarControls
	 * 
	 * It initialize views management.
	 * 
	 * @param context
	 * @param stackBar
	 */
	public StackBarControls(Context context, StackBar stackBar){
		super(context);
		this.stackBar = stackBar;
        this.fullScreen = false;
		initViews();
	}

	/**
	 * Create UI Components like TextViews or ImageViews...
	 */
	private void initViews(){
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);

		arrowContainer = new FrameLayout(this.getContext());
		// Height is 27 raw pixels, not dp, matching the arrow height and the 27 added in
		// getHeightFixed.
		arrowContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 27));
		arrowContainer.setBackgroundColor(Color.TRANSPARENT);
		// INVISIBLE rather than GONE, so the 27px row keeps its space in the layout until
		// setArrowPosition first shows it.
		arrowContainer.setVisibility(View.INVISIBLE);

		leftLine = new View(getContext());
		// Starts with zero width; setArrowPosition sets the real width, and BOTTOM gravity puts
		// the 2px line along the bottom edge of the arrow row.
		FrameLayout.LayoutParams layoutParamsLeft = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		leftLine.setLayoutParams(layoutParamsLeft);
		leftLine.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

		arrow = new View(getContext());
		// The arrow is 51x27 pixels; its left margin is set later by setArrowPosition.
		arrow.setLayoutParams(new FrameLayout.LayoutParams(51, 27, Gravity.NO_GRAVITY));
		arrow.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow);


		rightLine = new View(getContext());
		FrameLayout.LayoutParams layoutParamsRight = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		rightLine.setLayoutParams(layoutParamsRight);
		rightLine.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

		arrowContainer.addView(leftLine);
		arrowContainer.addView(arrow);
		arrowContainer.addView(rightLine);

		itemsContainer = new FrameLayout(this.getContext());
		itemsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(40)));
		itemsContainer.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		this.addView(arrowContainer);
		this.addView(itemsContainer);
	}

	/**
	 * Centres the arrow on x = position and stretches the lines to fill both sides; with position
	 * 300, width 51 (half is 25 in integer division) and a 1000px view, the arrow margin and the
	 * left line width are 275, and the right line starts at 325 with width 675. Reads getWidth(),
	 * so it needs a laid-out view.
	 */
	public void setArrowPosition(int position) {
		arrowContainer.setVisibility(View.VISIBLE);
		
		((FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin = position - arrow.getLayoutParams().width / 2;
		arrow.requestLayout();
		
		((FrameLayout.LayoutParams) leftLine.getLayoutParams()).width = position - arrow.getLayoutParams().width / 2;
		leftLine.requestLayout();
		
		((FrameLayout.LayoutParams) rightLine.getLayoutParams()).leftMargin = arrow.getLayoutParams().width / 2 + position;
		((FrameLayout.LayoutParams) rightLine.getLayoutParams()).width = getWidth() - (arrow.getLayoutParams().width / 2 + position);
		rightLine.requestLayout();
	}

	/**
	 * Total height of both rows: the 40dp items row plus the 27px arrow row.
	 */
	public int getHeightFixed() {
		return DensityUtils.dpToPx(40) + 27;
	}

	/**
	 * Each item's position is its left offset and its height is used as the label width, both in
	 * pixels. If 44dp converts to 88px and the view is 1000px wide, the limit is 912: an item at
	 * 850 with width 100 is cut to 62, and an item at 920 is skipped. Before layout getWidth() is
	 * 0, so every item with a non-negative position is skipped.
	 */
	public void setItems(List<StackBarItemInfo> items) {
		itemsContainer.removeAllViews();

		itemsContainer.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		for (StackBarItemInfo item : items) {
			int w = item.getPosition();
			int h = item.getHeight();
			if (w + h >= getWidth() - DensityUtils.dpToPx(44)) h = getWidth() - DensityUtils.dpToPx(44) - w;
			
			// Items that start inside the reserved button area get no label at all.
			if (w < getWidth() - DensityUtils.dpToPx(44)) {
				TextView txt =  new TextView(this.getContext());
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(h, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
				layoutParams.leftMargin = w;
				txt.setLayoutParams(layoutParams);
				txt.setGravity(Gravity.CENTER);
				txt.setTextSize(18);
				txt.setTextColor(Color.WHITE);
				txt.setSingleLine();
				txt.setEllipsize(TextUtils.TruncateAt.END);
				txt.setText(item.getTitle());
				
				txt.setOnClickListener(stackBar);
				// The article tag lets the StackBar click handler tell which label was tapped.
				txt.setTag(item.getArticle());
				
				itemsContainer.addView(txt);
			}
		}

		// Starts at the view's centre; an item that strictly spans that x moves the arrow to the
		// item's centre. Later items are then tested against the new x. If no item matches, the
		// arrow is left where it was, or hidden if it was never placed.
		int position = getWidth() / 2;
		for (StackBarItemInfo item : items) {
			if (position > item.getPosition() && position < item.getPosition() + item.getHeight()) {
				position = item.getPosition() + item.getHeight() / 2;
				setArrowPosition(position);
			}
		}

		// A new button is made on every call because removeAllViews above dropped the previous
		// one.
		expandButton = new ImageView(getContext());
		FrameLayout.LayoutParams layoutParamsExpandButton = new FrameLayout.LayoutParams(DensityUtils.dpToPx(36), DensityUtils.dpToPx(36), Gravity.CENTER_VERTICAL);
		// Placed at the start of the reserved 44dp area; the 36dp button leaves 8dp of that area
		// as margin.
		layoutParamsExpandButton.leftMargin = getWidth() - DensityUtils.dpToPx(44);
		
		expandButton.setLayoutParams(layoutParamsExpandButton);
		expandButton.setTag("ActionFullScreenExpand");
		expandButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		expandButton.setOnClickListener(stackBar);
		setFullScreen(fullScreen);
		itemsContainer.addView(expandButton);
	}
	
	/**
	 * Always stores the flag; the image changes only once setItems has created the button, which
	 * applies the stored flag itself.
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (expandButton != null) {
			if(this.fullScreen){
				expandButton.setImageResource(R.drawable.afdpreader_stackbar_increase_size);
			}
			else{
				expandButton.setImageResource(R.drawable.afdpreader_stackbar_decrease_size);
			}
		}
	}
}
