/*
 * Builds, on the first createView call, a sliding panel that opens from the right, holding a
 * two-row table. One row is a spinner for the page display mode and the other a seek bar for the
 * maximum zoom. Both controls start from the document's ReaderSettings, which are held through a
 * weak reference. Both write each change straight back to those settings. Later calls return the
 * same panel, which opens and closes with the bar's state and is recoloured on theme changes.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.slidingpanel.SlidingPanel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The settings bar.
 */
public class SettingsBar extends Glasspane.PaneBar {

    // Labels of page display modes
    @StringRes
    public final static int[] modeLabels = new int[] {
            R.string.afdpreader_glasspane_settings_mode_fit,
            R.string.afdpreader_glasspane_settings_mode_fit_spread,
            R.string.afdpreader_glasspane_settings_mode_fill
    };

    // List of available page display modes
    @StringRes
    public final static Constants.PageDisplay[] pageDisplayModes = new Constants.PageDisplay[] {
            Constants.PageDisplay.PageDisplayDefault,
            Constants.PageDisplay.PageDisplayFit,
            Constants.PageDisplay.PageDisplayFill
    };

    /**
     * Every listener calls get() without a null check, so the settings object must stay reachable
     * while the panel is in use.
     */
    WeakReference<ReaderSettings> settingsRef;

    /**
     * Assigned inline while the table is built.
     */
    Spinner modeSpinner;
    SeekBar zoomBar;

    /**
     * Null until createView runs; onStateChanged, isShown and onThemeChanged use it directly, so
     * createView must come first.
     */
    SlidingPanel panel;

    @SuppressWarnings("deprecation")
    public SettingsBar(@NonNull Glasspane glasspane) {
        super(glasspane, 101, 0);
    }

    @Override
    @NonNull
    public View createView(
            @NonNull Context context,
            @Nullable String documentViewKey,
            @NonNull AVEDocument document,
            List<PageMetadata> pages,
            @NonNull ReaderView readerView) {
        if (panel == null) {
            // One 8 dp value, converted to pixels, pads every label and spinner item.
            final int padding = DensityUtils.dpToPx(8);

            // The settings come from the document passed to the first createView call; later
            // documents are ignored because the panel is reused.
            settingsRef = new WeakReference<>(document.getSettings());

            panel = new SlidingPanel(context) {
                {
                    setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, StackLayout.StackLayoutParams.StackSide.CONTENT));
                    // The panel slides in from the right edge, with the glasspane's minimum
                    // sliding panel width.
                    setSlidingSide(Gravity.RIGHT);
                    setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
                    setContentView(new TableLayout(getContext()) {
                        {
                            setGravity(Gravity.CENTER_VERTICAL);
                            addView(new TableRow(getContext()) {
                                {
                                    addView(new TextView(getContext()) {
                                        {
                                            // The label has weight 0 and the control beside it has
                                            // weight 1, so the control takes the row's remaining
                                            // width.
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                                            setText(getContext().getString(R.string.afdpreader_glasspane_settings_mode) + ":");
                                            setPadding(padding, padding, padding, padding);
                                            setGravity(Gravity.CENTER);
                                        }
                                    });
                                    addView(modeSpinner = new Spinner(getContext()) {
                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                            setAdapter(new BaseAdapter() {
                                                @Override
                                                public int getCount() {
                                                    // The count comes from pageDisplayModes, so
                                                    // modeLabels needs at least as many entries for
                                                    // getView to find a label for each position.
                                                    return pageDisplayModes.length;
                                                }

                                                @Override
                                                public Object getItem(int position) {
                                                    return pageDisplayModes[position];
                                                }

                                                @Override
                                                public long getItemId(int position) {
                                                    return position;
                                                }

                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    // A recycled row is reused as a TextView, and a
                                                    // padded one is created only when there is none.
                                                    TextView tv = (TextView) convertView;
                                                    if (convertView == null) {
                                                        tv = new TextView(getContext()) {
                                                            {
                                                                setPadding(padding, padding, padding, padding);
                                                            }
                                                        };
                                                    }
                                                    // The label at index i describes the mode at index
                                                    // i, so the two arrays must keep the same order.
                                                    tv.setText(modeLabels[position]);
                                                    return tv;
                                                }
                                            });
                                            // default is set on position 0
                                            boolean found = false;
                                            // The current mode is matched by reference against the
                                            // list. For example, a stored PageDisplayFill stops
                                            // the loop at i = 2 and selects that row.
                                            for (int i = 0; i < getAdapter().getCount(); ++i)
                                                if (getAdapter().getItem(i) == settingsRef.get().getPageDisplay()) {
                                                    setSelection(i);
                                                    found = true;
                                                    break;
                                                }

                                            // A mode not in the list resets both the spinner and
                                            // the settings to entry 0, PageDisplayDefault.
                                            if (!found) {
                                                setSelection(0);
                                                settingsRef.get().setPageDisplay(pageDisplayModes[0]);
                                            }
                                            setOnItemSelectedListener(new OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // The selected position indexes pageDisplayModes
                                                    // directly, so position and mode stay paired.
                                                    settingsRef.get().setPageDisplay(pageDisplayModes[position]);

                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            addView(new TableRow(getContext()) {
                                {
                                    addView(new TextView(getContext()) {
                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                                            setText(getContext().getString(R.string.afdpreader_glasspane_settings_zoom) + ":");
                                            setPadding(padding, padding, padding, padding);
                                            setGravity(Gravity.CENTER_VERTICAL);
                                        }
                                    });
                                    addView(zoomBar = new SeekBar(getContext()) {

                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                            // Progress is kept in hundredths, giving a zoom range
                                            // of 0.0 to 8.0.
                                            setMax(8 * 100);
                                            // A maximum zoom of 2.5 gives progress 250. The cast
                                            // truncates further digits, and the SeekBar clamps
                                            // values above 800.
                                            setProgress((int) (settingsRef.get().getZoomMax() * 100));
                                            // The listener is attached after the initial progress
                                            // is set, so that setup does not write back to the
                                            // settings.
                                            setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {

                                                }

                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress,
                                                                              boolean fromUser) {
                                                    // Every change, whether from the user or not, is
                                                    // written back. For example, progress 375 stores a
                                                    // maximum zoom of 3.75.
                                                    settingsRef.get().setZoomMax(progress / 100f);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };
        }
        return panel;
    }

    @Override
    @NonNull
    public View getView2() {
        return panel;
    }

    @Override
    public void onStateChanged(boolean open, boolean animate, Object state) {
        super.onStateChanged(open, animate, state);
        // Opens or closes the panel, with or without animation, to follow the bar's state.
        panel.setOpened(open, animate);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isShown() {
        return panel.isShown();
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        // The background takes the glasspane's reader theme primary colour rather than the passed
        // theme's, and then the passed theme is applied to the content view.
        panel.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getPrimaryColor());
        theme.applyTo(panel.getContentView());
    }
}
