/*
 * Builds and places a floating popup with a text label, an action button and a progress bar,
 * framed by eight arrow images that can point at a text selection. positionPopup turns the
 * selection rectangles into pixel coordinates and picks a target position and arrow direction.
 * animateToTarget then fades the popup in or slides it to that target. Tapping the button swaps it
 * for the progress bar, starts a timed progress thread and, a second later, closes the reader and
 * fades the popup out. The target, shown position and shown flag are shared between these calls
 * and the animation listeners, so positionPopup must run before animateToTarget.
 */
package com.ralvavan.dp.reader.reflow;

import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class ReflowPopup implements OnClickListener
{

	/**
	 * One arrow per edge and per corner of the popup; updateArrows makes at most one of them
	 * visible.
	 */
	private ImageView arrowTop;
	private ImageView arrowTopLeft;
	private ImageView arrowTopRight;
	private ImageView arrowRight;
	private ImageView arrowLeft;
	private ImageView arrowBottom;
	private ImageView arrowBottomLeft;
	private ImageView arrowBottomRight;

	private ImageView button;

	/**
	 * Written by the progress thread and read by runnables posted to the handler, so a posted
	 * update shows whatever value the field holds when it runs.
	 */
	private int progress;
	private Thread progressThread;
	private ProgressBar progressBar;

	/**
	 * Set to true only when a fade-in finishes and to false only when a fade-out finishes, so it
	 * stays false while the first fade-in is running.
	 */
	private boolean shown;
	private boolean progressAdded;

	private FrameLayout popupLayout;
	private LinearLayout contentLayout;

	private ReaderActivity activity;
	private ReaderView readerView;

	private PopupListener listener;
	private TextView label;
	private Handler handler;

	/**
	 * Closes the reader first; closeReader catches its own exceptions, so hidePopup still runs if
	 * closing fails.
	 */
	private Runnable hideRunnable = new Runnable()
	{
		public void run()
		{
			closeReader();
			hidePopup();
		}
	};

	/**
	 * Top-left margins the popup currently sits at; (0, 0) means it has not been placed yet, and
	 * fadeOutView resets to that value.
	 */
	private double shownX;
	private double shownY;

	/**
	 * Margins chosen by positionPopup; they keep their previous values when no placement rule
	 * matches.
	 */
	private double targetX;
	private double targetY;

	private TranslateAnimation moveAnimation;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	/**
	 * Placement of the popup relative to the selection: 1 top, 2 right,
	 * 3 bottom, 4 left, 5 top left, 6 top right, 7 bottom right,
	 * 8 bottom left, 9 default (no arrow)
	 */
	private int arrowDirection;

	/**
	 * buildViews must run before addProgressBar, because the progress bar is added to
	 * contentLayout, which buildViews creates.
	 */
	public ReflowPopup(ReaderActivity activity, ReaderView readerView)
	{
		this.activity = activity;
		this.readerView = readerView;

		shownX = 0;
		shownY = 0;
		targetX = 0;
		targetY = 0;

		handler = SafeHandler.getInstance().createHandler();

		buildViews();
		addProgressBar();
	}

	private void buildViews()
	{
		button = new ImageView(activity);
		button.setImageResource(R.drawable.afdpreader_reflow_button);
		button.setScaleType(ScaleType.FIT_CENTER);
		// Same 55dp square as the progress bar, so swapping one for the other keeps the row width.
		button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(55)));

		// This listener goes straight to showProgress; it replaces any earlier listener on the
		// button, including this class's onClick.
		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					showProgress();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		label = new TextView(activity);
		label.setEllipsize(TruncateAt.END);
		label.setMaxLines(2);
		label.setGravity(Gravity.CENTER);
		label.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5));
		// The 200dp label plus one 55dp button gives the 255dp content width used for
		// contentLayout.
		label.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(200), DensityUtils.dpToPx(55)));

		arrowTop = new ImageView(activity);
		arrowTop.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		arrowTop.setLayoutParams(params);
		arrowTop.invalidate();
		// Measured now so its drawable size can feed the margin and popup-size arithmetic below.
		arrowTop.measure(-2, -2);

		arrowTopLeft = new ImageView(activity);
		arrowTopLeft.setImageResource(R.drawable.popup_arrow_top);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		arrowTopLeft.setLayoutParams(params);
		arrowTopLeft.invalidate();
		arrowTopLeft.measure(-2, -2);
		// Insets the corner arrow from the left edge by half its own width, so it sits near the
		// corner without touching it.
		params.setMargins(arrowTopLeft.getMeasuredWidth() / 2, 0, 0, 0);

		arrowTopRight = new ImageView(activity);
		arrowTopRight.setImageResource(R.drawable.popup_arrow_top);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		arrowTopRight.setLayoutParams(params);
		arrowTopRight.invalidate();
		arrowTopRight.measure(-2, -2);
		params.setMargins(0, 0, arrowTopRight.getMeasuredWidth() / 2, 0);

		arrowRight = new ImageView(activity);
		arrowRight.setImageResource(R.drawable.popup_arrow_right);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		arrowRight.setLayoutParams(params);
		arrowRight.invalidate();
		arrowRight.measure(-2, -2);

		arrowLeft = new ImageView(activity);
		arrowLeft.setImageResource(R.drawable.popup_arrow_left);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		arrowLeft.setLayoutParams(params);
		arrowLeft.invalidate();
		arrowLeft.measure(-2, -2);

		arrowBottom = new ImageView(activity);
		arrowBottom.setImageResource(R.drawable.popup_arrow_bottom);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		arrowBottom.setLayoutParams(params);
		arrowBottom.invalidate();
		arrowBottom.measure(-2, -2);

		arrowBottomLeft = new ImageView(activity);
		arrowBottomLeft.setImageResource(R.drawable.popup_arrow_bottom);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
		arrowBottomLeft.setLayoutParams(params);
		arrowBottomLeft.invalidate();
		arrowBottomLeft.measure(-2, -2);
		params.setMargins(arrowBottomLeft.getMeasuredWidth() / 2, 0, 0, 0);

		arrowBottomRight = new ImageView(activity);
		arrowBottomRight.setImageResource(R.drawable.popup_arrow_bottom);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		arrowBottomRight.setLayoutParams(params);
		arrowBottomRight.invalidate();
		arrowBottomRight.measure(-2, -2);
		params.setMargins(0, 0, arrowBottomRight.getMeasuredWidth() / 2, 0);

		contentLayout = new LinearLayout(activity);
		contentLayout.setBackgroundResource(R.drawable.popup_edges);

		contentLayout.addView(label);
		contentLayout.addView(button);

		params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(255), DensityUtils.dpToPx(55), Gravity.CENTER);
		// The margins reserve room on every side for the arrows, which sit in that band around the
		// rounded content box.
		params.setMargins(arrowLeft.getMeasuredWidth(), arrowTop.getMeasuredHeight(), arrowRight.getMeasuredWidth(), arrowBottom.getMeasuredHeight());
		contentLayout.setLayoutParams(params);

		popupLayout = new FrameLayout(activity);
		// For example, with 10px side arrows and 12px top and bottom arrows at 2x density, the
		// size is 510+10+10 = 530 by 110+12+12 = 134 pixels.
		int width = DensityUtils.dpToPx(255) + arrowLeft.getMeasuredWidth() + arrowRight.getMeasuredWidth();
		int height = DensityUtils.dpToPx(55) + arrowTop.getMeasuredHeight() + arrowBottom.getMeasuredHeight();
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, height, 0);
		popupLayout.setLayoutParams(params2);
		popupLayout.requestLayout();

		// The content is added first, so the arrows are drawn over its edges.
		popupLayout.addView(contentLayout);
		popupLayout.addView(arrowTop);
		popupLayout.addView(arrowTopLeft);
		popupLayout.addView(arrowTopRight);
		popupLayout.addView(arrowRight);
		popupLayout.addView(arrowLeft);
		popupLayout.addView(arrowBottom);
		popupLayout.addView(arrowBottomLeft);
		popupLayout.addView(arrowBottomRight);
	}

	private void addProgressBar()
	{
		progressBar = new ProgressBar(activity);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(55)));
		progress = 0;

		// Appended after the button; it stays visible until the first fade-in ends, and
		// showProgress later swaps it with the button.
		contentLayout.addView(progressBar);

		progressAdded = true;
	}

	private void startProgress()
	{
		// Steps from 0 to 99, sleeping 20ms each time, so one run takes about two seconds; it
		// keeps going after hideRunnable fires at one second.
		progressThread = new Thread(new Runnable()
		{
			public void run()
			{
				int i = 0;

				while (i < 100)
				{

					try
					{
						Thread.sleep(20);
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}

					progress = i;
					i += 1;

					// The bar is updated only through the handler, not from the worker thread.
					handler.post(new Runnable()
					{
						public void run()
						{
							progressBar.setProgress(progress);
						}
					});
				}
			}
		});
		progressThread.start();
		// Clearing first leaves at most one hide pending, however often this is called.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 1000);
	}

	private void closeReader()
	{
		try
		{
			// Exceptions are printed rather than thrown, so the caller's next step still happens.
			activity.closeReader();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Computes targetX, targetY and arrowDirection but moves nothing. A null container or an empty
	 * or null list leaves all three unchanged. The rules run in order: place the popup above or
	 * below the selection, then to its right or left, then fall back to a centred spot with no
	 * arrow.
	 */
	public void positionPopup(LayoutContainer layoutContainer, List<Rect> selectionRects)
	{
		boolean validPosition = false;
		// get content x y
		if (layoutContainer != null)
		{
			// The selection rectangles are fractions of this content area and are scaled by it
			// below.
			double x = layoutContainer.getBounds().origin.x;
			double y = layoutContainer.getBounds().origin.y;
			double w = layoutContainer.getContentWidth();
			double h = layoutContainer.getContentHeight();
			Rect contentRect = new Rect(x, y, w, h);

			double pX = layoutContainer.getPaddingLeft();
			double pY = layoutContainer.getPaddingTop();
			Size paddingSize = new Size(pX, pY);

			// assemble the selection rects
			if (selectionRects != null && selectionRects.size() > 0)
			{
				Rect firstRect = selectionRects.get(0);
				Rect finalSelectionRect = new Rect(firstRect);

				// The first rectangle is unioned with itself, which leaves it unchanged; the
				// result is one box that covers every selection line.
				for (Rect selectionRect : selectionRects)
				{
					finalSelectionRect = finalSelectionRect.union(selectionRect);
				}

				// Example: content origin (0, 100), size 1000x800, padding (20, 10) and selection
				// origin (0.1, 0.5) size (0.3, 0.05) give posX 120, posY 510, width 300 and height
				// 40.
				double posX = contentRect.origin.x + finalSelectionRect.origin.x * contentRect.size.width;
				posX += paddingSize.width;

				double posY = contentRect.origin.y + finalSelectionRect.origin.y * contentRect.size.height;
				posY += paddingSize.height;

				double sizeW = finalSelectionRect.size.width * contentRect.size.width;
				double sizeH = finalSelectionRect.size.height * contentRect.size.height;
				Rect selectionRectPos = new Rect(posX, posY, sizeW, sizeH);

				popupLayout.invalidate();
				popupLayout.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

				double selectionLeft = selectionRectPos.origin.x;
				double selectionTop = selectionRectPos.origin.y;
				double selectionWidth = selectionRectPos.size.width;
				double selectionHeight = selectionRectPos.size.height;

				// popup dims including the arrows
				double popupW = DensityUtils.dpToPx(255) + arrowLeft.getMeasuredWidth() + arrowRight.getMeasuredWidth();
				// Full popup size including the arrow bands, worked out the same way as in
				// buildViews.
				double popupH = DensityUtils.dpToPx(55) + arrowTop.getMeasuredHeight() + arrowBottom.getMeasuredHeight();
				double popupLeft = (selectionRectPos.size.width - popupW) / 2 + selectionLeft;
				double popupTop = selectionTop - popupH;

				// The parent width and height are used as the right and bottom limits in the tests
				// below.
				double parentX = layoutContainer.getParentBounds().origin.x;
				double parentY = layoutContainer.getParentBounds().origin.y;
				double parentW = layoutContainer.getParentBounds().size.width;
				double parentH = layoutContainer.getParentBounds().size.height;

				// 1. above or below the selection
				if (selectionTop > popupH || (selectionTop < popupH && (parentW - (selectionLeft + selectionWidth) < popupW && selectionLeft < popupW)))
				{
					// This block is entered when there is room above, or when there is too little
					// room above and on both sides. Above wins first and uses the bottom arrow
					// (direction 1).
					if (selectionTop > popupH)
					{
						targetY = selectionTop - popupH;
						arrowDirection = 1;
						if (Debug.LOGENABLED)
							Log.d("ReflowPopup", "top");
						validPosition = true;
					}

					// Below is used only when above failed and neither side has room; direction 3
					// shows the top arrow.
					if (!validPosition && parentH - (selectionTop + selectionHeight) > popupH && parentW - (selectionLeft + selectionWidth) < popupW && selectionLeft < popupW)
					{
						targetY = selectionTop + selectionHeight;
						arrowDirection = 3;
						if (Debug.LOGENABLED)
							Log.d("ReflowPopup", "bottom");
						validPosition = true;
					}

					// 2. horizontal position
					if (selectionLeft > parentX && selectionLeft + selectionWidth < parentW && selectionWidth / 2 + selectionLeft > popupW / 2 && (selectionWidth + popupW) / 2 + selectionLeft < parentW)
					{
						// Centres the popup on the selection when the selection is inside the
						// parent and the centred popup stays within it. Example: left 120, width
						// 300, popupW 530 gives 120 + (300 - 530) / 2 = 5.
						targetX = selectionLeft + (selectionWidth - popupW) / 2;
					}
					else if (selectionLeft < parentX && selectionLeft + selectionWidth < parentW && selectionLeft + selectionWidth > popupW)
					{
						// The selection starts left of the parent but ends inside it and is wider
						// than the popup.
						targetX = (selectionLeft + selectionWidth - popupW) / 2;
					}
					else if (selectionLeft > parentX && selectionLeft + selectionWidth > parentW && parentW - selectionLeft > popupW)
					{
						// The selection runs past the right edge but leaves room for the popup
						// between its left edge and the parent width.
						targetX = (parentW - selectionLeft - popupW) / 2 + selectionLeft;
					}
					else if (selectionLeft < parentX && selectionLeft + selectionWidth > parentW)
					{
						// The selection spans both parent edges, so the popup is centred in the
						// parent.
						targetX = (parentW - popupW) / 2;
					}
					else if (selectionLeft < parentX && selectionLeft + selectionWidth < popupW)
					{
						// The selection is cut off on the left and ends before popupW, so the
						// popup is pinned to the parent's left and a corner arrow replaces the
						// centre one.
						targetX = parentX;
						if (arrowDirection == 1)
						{
							arrowDirection = 5;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "top l");
						}
						if (arrowDirection == 3)
						{
							arrowDirection = 8;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "bottom l");
						}
					}
					else if (selectionLeft > parentX && selectionLeft + selectionWidth > parentW && parentW - selectionLeft < popupW)
					{
						// The selection runs off the right with less than popupW left, so the
						// popup is pinned to the right edge with a right corner arrow.
						targetX = parentW - popupW;
						if (arrowDirection == 1)
						{
							arrowDirection = 6;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "top r");
						}
						if (arrowDirection == 3)
						{
							arrowDirection = 7;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "bottom r");
						}
					}
					else if (selectionLeft > parentX && selectionWidth / 2 + selectionLeft < popupW / 2)
					{
						// Centring would push the popup past the left edge, so its left edge is
						// aligned with the selection's left edge.
						targetX = selectionLeft;
						if (arrowDirection == 1)
						{
							arrowDirection = 5;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "top l");
						}
						if (arrowDirection == 3)
						{
							arrowDirection = 8;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "bottom l");
						}
					}
					else if (selectionLeft > parentX && (selectionWidth + popupW) / 2 + selectionLeft > parentW)
					{
						// Centring would push the popup past the right edge, so its right edge is
						// aligned with the selection's right edge.
						targetX = selectionLeft + selectionWidth - popupW;
						if (arrowDirection == 1)
						{
							arrowDirection = 6;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "top r");
						}
						if (arrowDirection == 3)
						{
							arrowDirection = 7;
							if (Debug.LOGENABLED)
								Log.d("ReflowPopup", "bottom r");
						}
					}

				}
				// 3. right or left of the selection
				if (!validPosition && selectionTop < popupH && (parentW - (selectionLeft + selectionWidth) > popupW || selectionLeft > popupW))
				{
					// Side placement applies only when nothing above or below worked and the
					// selection starts higher than popupH. The right side is tried before the
					// left. If the selection top equals popupH exactly, neither this block nor the
					// first one applies, and the popup falls back to the default.
					if (parentW - (selectionLeft + selectionWidth) > popupW)
					{
						targetX = selectionLeft + selectionWidth;
						arrowDirection = 2;
						if (Debug.LOGENABLED)
							Log.d("ReflowPopup", "right");
						validPosition = true;
					}
					if (!validPosition && selectionLeft > popupW)
					{
						targetX = selectionLeft - popupW;
						arrowDirection = 4;
						if (Debug.LOGENABLED)
							Log.d("ReflowPopup", "left");
						validPosition = true;
					}
					// 4. vertical position
					if (selectionTop > parentY && selectionTop + selectionHeight < parentH && selectionHeight / 2 + selectionTop > popupH / 2 && (selectionHeight + popupH) / 2 + selectionTop < parentH)
					{
						// Centres the popup vertically on the selection when that fits within the
						// parent.
						targetY = selectionTop + (selectionHeight - popupH) / 2;
					}
					else if (selectionTop > parentY && selectionTop + selectionHeight > parentH && parentH - selectionTop > popupH)
					{
						// The selection runs past the bottom, so the popup is centred between the
						// selection top and the parent height.
						targetY = (parentH - selectionTop - popupH) / 2 + selectionTop;
					}
					else if (selectionTop < parentY && selectionTop + selectionHeight < parentH && selectionTop + selectionHeight > popupH)
					{
						// The selection starts above the parent, so the centre is taken between
						// zero and the selection bottom.
						targetY = (selectionTop + selectionHeight - popupH) / 2;
					}
				}
				// default
				if (!validPosition)
				{
					// Fallback: centred horizontally, one popup height down, with every arrow
					// hidden.
					targetX = (parentW - popupW) / 2;
					targetY = popupH;
					arrowDirection = 9;
					if (Debug.LOGENABLED)
						Log.d("ReflowPopup", "default");
				}
			}
		}
	}

	/**
	 * Applies the last computed target. If the popup has not been shown, it is positioned by
	 * margins and faded in; otherwise it slides by the difference between the shown and target
	 * positions.
	 */
	public void animateToTarget()
	{
		float distX = (float) Math.abs(targetX - shownX);
		float distY = (float) Math.abs(targetY - shownY);

		popupLayout.clearAnimation();
		moveAnimation = null;

		updateArrows();

		// Grouped as (shownX == 0 && shownY == 0) || !shown, so a popup that really sits at (0, 0)
		// also fades in instead of sliding.
		if (shownX == 0 && shownY == 0 || !shown)
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupLayout.getLayoutParams();
			lp.setMargins((int) targetX, (int) targetY, 0, 0);

			if (!shown)
			{
				if (popupLayout.getParent() == null)
				{
					// The first call attaches the popup to the reader view; later calls reuse the
					// attached view and only make it visible again.
					readerView.addView(popupLayout, lp);
				}
				else
				{
					popupLayout.setVisibility(View.VISIBLE);
				}
			}

			fadeInView(popupLayout);
		}
		else
		{
			// The translation is relative to the current spot, so each axis gets the sign of its
			// own delta. Example: shown (100, 50) and target (40, 80) give (-60, +30).
			if (shownX < targetX)
			{
				if (shownY < targetY)
					moveAnimation = new TranslateAnimation(0, distX, 0, distY);
				else
					moveAnimation = new TranslateAnimation(0, distX, 0, -distY);
			}
			else
			{
				if (shownY < targetY)
					moveAnimation = new TranslateAnimation(0, -distX, 0, distY);
				else
					moveAnimation = new TranslateAnimation(0, -distX, 0, -distY);
			}

			moveAnimation.setDuration(200);
			moveAnimation.setFillEnabled(true);

			moveAnimation.setAnimationListener(new AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
					// Recorded when the slide starts, so a call made during the slide measures its
					// distance from the new target.
					shownX = targetX;
					shownY = targetY;
				}

				public void onAnimationRepeat(Animation animation)
				{

				}

				public void onAnimationEnd(Animation animation)
				{
					// The slide only moves the drawing, so the margins are set at the end to
					// actually move the view.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupLayout.getLayoutParams();
					lp.setMargins((int) targetX, (int) targetY, 0, 0);
					popupLayout.setLayoutParams(lp);
				}
			});

			popupLayout.requestLayout();
			popupLayout.startAnimation(moveAnimation);
		}
	}

	/**
	 * Shows the arrow on the popup edge that faces the selection: above (1) uses the bottom arrow,
	 * right (2) the left arrow, and so on. A direction outside 1 to 9, such as the initial 0,
	 * leaves every visibility as it was.
	 */
	private void updateArrows()
	{

		if (arrowDirection == 9)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 3)
		{
			arrowTop.setVisibility(View.VISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 4)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.VISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 1)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.VISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 2)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.VISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 8)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.VISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 7)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.VISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
		else if (arrowDirection == 6)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.INVISIBLE);
			arrowBottomRight.setVisibility(View.VISIBLE);
		}
		else if (arrowDirection == 5)
		{
			arrowTop.setVisibility(View.INVISIBLE);
			arrowTopLeft.setVisibility(View.INVISIBLE);
			arrowTopRight.setVisibility(View.INVISIBLE);

			arrowRight.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);

			arrowBottom.setVisibility(View.INVISIBLE);
			arrowBottomLeft.setVisibility(View.VISIBLE);
			arrowBottomRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing while the first fade-in is running, because shown is still false then.
	 */
	public void hidePopup()
	{
		if (shown)
		{
			fadeOutView(popupLayout);
		}
	}

	private void fadeInView(final View view)
	{
		view.clearAnimation();
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				view.setAlpha(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Sets the alpha and margins for good, hides the progress bar and marks the popup
				// as shown at the target position.
				view.setAlpha(1);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.setMargins((int) targetX, (int) targetY, 0, 0);
				view.setLayoutParams(lp);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				shown = true;
				shownX = targetX;
				shownY = targetY;
			}
		});
		fadeInAnimation.setDuration(300);
		view.startAnimation(fadeInAnimation);
	}

	private void fadeOutView(final View view)
	{
		view.clearAnimation();
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				view.setAlpha(1);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Resetting shownX, shownY and shown sends the next animateToTarget down the
				// fade-in path, and the button is restored for the next use.
				shownX = 0;
				shownY = 0;
				shown = false;
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (button != null)
					button.setVisibility(View.VISIBLE);
				view.setAlpha(0);
				popupLayout.setVisibility(View.GONE);
			}
		});
		fadeOutAnimation.setDuration(200);
		view.requestLayout();
		view.startAnimation(fadeOutAnimation);
	}

	@Override
	public void onClick(View v)
	{
		// Forwards only clicks on the button, and only when a listener has been set.
		if (v == button)
		{
			notifyClick();
		}
	}

	private void notifyClick()
	{
		if (listener != null)
			listener.onPopupButtonClicked();
	}

	public void setLabel(String text)
	{
		label.setText(text);
	}

	/**
	 * True acts like a button tap. False restores the button and cancels a pending hide, but
	 * leaves any running progress thread alone.
	 */
	public void setPopupShown(boolean value)
	{
		if (value)
		{
			showProgress();
		}
		else
		{
			progressBar.setVisibility(View.GONE);

			button.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideRunnable);
		}
	}

	/**
	 * Any pending hide is cancelled before startProgress schedules a new one, so the one-second
	 * countdown restarts on each call.
	 */
	private void showProgress()
	{

		handler.removeCallbacks(hideRunnable);

		button.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		startProgress();
	}
}
