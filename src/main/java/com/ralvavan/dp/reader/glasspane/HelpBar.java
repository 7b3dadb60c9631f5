/*
 * Builds a sliding panel on the right side that lists the reader's touch gestures, each row being
 * a tinted icon beside a label, for group 100. The panel is created once in createView and reused
 * afterwards. The glasspane's state dispatch opens or closes it, and a theme change rebuilds the
 * rows and repaints the background from the glasspane's current theme.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.sliding.SlidingLayout;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * Barre d'aide affichant les gestes disponibles.
 */
public class HelpBar extends Glasspane.PaneBar {


	/**
	 * Created lazily by createView. getView2, onStateChanged, isShown and onThemeChanged all
	 * expect createView to have run.
	 */
	SlidingPanel panel;
	/**
	 * TableLayout that holds the gesture rows. It is assigned inside createView before
	 * populateHelpRows uses it.
	 */
	ViewGroup rowContainer;

	public HelpBar(@NonNull Glasspane glasspane) {
		// Uses group 100 and feature 0.
		super(glasspane, 100, 0);
	}

	@NonNull
	private View createGestureRow(@NonNull final Context context, @DrawableRes final int icon, @StringRes final int text) {
		// The icon column keeps its natural width (weight 0) and the text takes the remaining
		// width (weight 1). Both are tinted with the theme's text colour at creation time.
		return new TableRow(context) {{
			addView(new ImageView(context) {{
				setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
				setColorFilter(getGlasspane().getReaderTheme().getTextColor());
				setImageResource(icon);
			}});
			addView(new TextView(context) {{
				setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				setTextColor(getGlasspane().getReaderTheme().getTextColor());
				setGravity(Gravity.CENTER);
				setText(text);
			}});
		}};
	}

	@Override
	@NonNull
	public View createView(@NonNull Context context, @Nullable String sdkEntryPoint, @NonNull AVEDocument AVEDocument,
						   @Nullable List<PageMetadata> documentPagesMetadata, @NonNull ReaderView readerView) {
		// Built only once, so later calls return the same panel.
		if (panel == null) {
			panel = new SlidingPanel(context) {{
				setLayoutParams(new SlidingLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, SlidingLayout.LayoutParams.Role.CONTENT));
				setSlidingSide(Gravity.RIGHT);
				setContentView(new ScrollView(getContext()) {{
					setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
					setFillViewport(true);
					setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// Assigned inline so rowContainer is set before populateHelpRows runs below.
					addView(rowContainer = new TableLayout(getContext()) {{
						setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}});
					populateHelpRows();
				}});
			}};
		}

		return panel;
	}

	private void populateHelpRows() {
		// Cleared first so a rebuild on a theme change does not duplicate rows. The five rows use
		// the theme colours current at the time of this call.
		rowContainer.removeAllViews();

		Context context = rowContainer.getContext();
		rowContainer.addView(createGestureRow(context, R.drawable.af_gesture_click, R.string.afdpreader_glasspane_help_click));
		rowContainer.addView(createGestureRow(context, R.drawable.af_gesture_scrollv, R.string.afdpreader_glasspane_help_scrollv));
		rowContainer.addView(createGestureRow(context, R.drawable.af_gesture_pinch, R.string.afdpreader_glasspane_help_pinch));
		rowContainer.addView(createGestureRow(context, R.drawable.af_gesture_dclick, R.string.afdpreader_glasspane_help_dclick));
		rowContainer.addView(createGestureRow(context, R.drawable.af_gesture_drag, R.string.afdpreader_glasspane_help_drag));
	}

	@NonNull
	@Override
	public View getView2() {
		return panel;
	}

	@Override
	public void onStateChanged(boolean shown, boolean shouldAnimate, Object readerDocGeneralEvent) {
		super.onStateChanged(shown, shouldAnimate, readerDocGeneralEvent);
		// Reached only for group 100 or the -1 broadcast, through dispatchStateChange.
		panel.setOpened(shown, shouldAnimate);
	}

	@Override
	public boolean isShown() {
		return panel.isShown();
	}

	@Override
	public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
		// Reads the glasspane's stored theme rather than the argument. Glasspane.onThemeChanged
		// stores the theme first, so on that path both are the same.
		populateHelpRows();
		panel.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getPrimaryColor());
	}
}
