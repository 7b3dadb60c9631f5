/*
 * A sliding pane that shows a table of contents in an animated tree list whose rows are
 * TocItemView layouts built in code. bind colors each row from the TocContent node and from
 * whether the adapter reports that position as expanded, and shows an arrow only for nodes with
 * children. A click on a leaf node sends its first location to the LocationListener2 given to the
 * constructor; clicks on nodes with children are not handled here. The expanded and pressed colors
 * are derived once from the normal colors by scaling their lightness by 0.8.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.widgets.pane.SlidingPane;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.FlattenedTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeListView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

public class TocPane extends SlidingPane {

    protected TreeListView tocList;

    /**
     * 0xffcccccc is an opaque light grey. Field initializers run in order, so expandedTextColor is
     * computed from this starting value, and later changes to normalTextColor do not update it.
     */
    protected int normalTextColor = 0xffcccccc;
    protected int expandedTextColor = ColorTools.scaleColorLightness(normalTextColor, 0.8f);

    /**
     * 0x80000000 is black at alpha 0x80 (128 of 255), half transparent; pressedBackground is
     * derived once from it, in the same way as expandedTextColor.
     */
    protected int normalBackground = 0x80000000;
    protected int pressedBackground = ColorTools.scaleColorLightness(normalBackground, 0.8f);

    protected TocBar.LocationListener2 listener;


    /**
     * Extension of LinearLayout that represents the TOC row.
     */
    public class TocItemView extends LinearLayout {

        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView arrowView;
        protected SimpleDraweeView thumbView;

        /**
         * One state list per row, used both for normal rows and for collapsed parents:
         * pressedBackground while pressed, otherwise normalBackground.
         */
        protected Drawable background;

        protected LinearLayout rowLayout;

        public TocItemView(Context context) {
            super(context);
            // 8dp padding; the row height is 48dp on phones and 64dp on other devices, and it also
            // sets the thumbnail width.
            int padding = DensityUtils.dpToPx(8);
            final int height = DensityUtils.dpToPx(DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64);

            background = new StateListDrawable() {
                {
                    addState(new int[]{android.R.attr.state_pressed},
                             new ColorDrawable(pressedBackground));
                    // WILD_CARD matches every state, and a state list uses the first match, so
                    // this entry must come after the pressed entry.
                    addState(StateSet.WILD_CARD,
                             new ColorDrawable(normalBackground));
                }
            };

            // Each child view is assigned to its field inside the addView call, so bind can reach
            // these views later.
            addView(rowLayout = new LinearLayout(context) {
                {
                    setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setPadding(0, padding / 2, 0, padding / 2);
                    setMinimumHeight(height);

                    addView(arrowView = new ImageView(context) {
                        {
                            setImageResource(R.drawable.afau_popup_arrow_right);
                            // The arrow column is padding * 4 = 32dp wide, and 8dp padding on each
                            // side leaves 16dp for the icon.
                            setLayoutParams(new LinearLayout.LayoutParams(padding * 4, ViewGroup.LayoutParams.MATCH_PARENT));
                            setScaleType(ScaleType.CENTER);
                            setPadding(padding, 0, padding, 0);
                            setColorFilter(normalTextColor);
                        }
                    });

                    // The thumbnail is at most one row height wide and fills the row's height,
                    // keeping its aspect ratio.
                    addView(thumbView = new AESSimpleDraweeView(context) {
                        {
                            setAdjustViewBounds(true);
                            setMaxWidth(height);
                            setLayoutParams(new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    });

                    addView(new LinearLayout(getContext()) {
                        {
                            setOrientation(LinearLayout.VERTICAL);
                            setGravity(Gravity.CENTER_VERTICAL);
                            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            setPadding(padding, 0, padding, 0);

                            addView(titleView = new TextView(context) {
                                {
                                    setSingleLine();
                                    setEllipsize(TextUtils.TruncateAt.END);
                                }
                            });

                            addView(subtitleView = new TextView(context) {
                                {
                                    setSingleLine();
                                    setEllipsize(TextUtils.TruncateAt.END);
                                    setPadding(padding, padding, 0, 0);
                                }
                            });
                        }
                    });
                }
            });

        }

        /**
         * Needs tocList's adapter to be a FlattenedTreeAdapter for the expansion check. In every
         * branch the arrow, background and all three colors are set, so the result does not depend
         * on what the view showed before.
         */
        public void bind(TocContent content, int position) {
            if (content.getChildren().size() > 0) {

                arrowView.setVisibility(View.VISIBLE);

                // An expanded parent gets a solid pressedBackground color instead of the state
                // list, so it stays highlighted while not pressed.
                if (((FlattenedTreeAdapter) tocList.getAdapter()).isExpanded(position)) {
                    arrowView.setImageResource(R.drawable.afau_popup_arrow_down);
                    rowLayout.setBackgroundColor(pressedBackground);
                    titleView.setTextColor(expandedTextColor);
                    subtitleView.setTextColor(expandedTextColor);
                    arrowView.setColorFilter(expandedTextColor);
                } else {
                    arrowView.setImageResource(R.drawable.afau_popup_arrow_right);
                    ViewUtils.setBackgroundCompat(rowLayout, background);
                    titleView.setTextColor(normalTextColor);
                    subtitleView.setTextColor(normalTextColor);
                    arrowView.setColorFilter(normalTextColor);
                }

            } else {
                // INVISIBLE instead of GONE keeps the arrow column's width, so leaf titles line up
                // with their parents' titles.
                arrowView.setVisibility(View.INVISIBLE);
                ViewUtils.setBackgroundCompat(rowLayout, background);
                titleView.setTextColor(normalTextColor);
                subtitleView.setTextColor(normalTextColor);
                arrowView.setColorFilter(normalTextColor);
            }

            // The path is loaded as a file URI; an empty path hides the thumbnail with GONE, so
            // the text takes its space.
            if (!TextUtils.isEmpty(content.getFilePath())) {
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setImageURI(Uri.fromFile(new File(content.getFilePath())));
            } else {
                thumbView.setVisibility(View.GONE);
            }

            titleView.setText(content.getTitle());

            // An empty subtitle is hidden with GONE, so the title stays centered alone.
            if (TextUtils.isEmpty(content.getSubtitle())) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(content.getSubtitle());
            }
        }

        /**
         * Gives the row's current title text.
         */
        @Override
        public String toString() {
            return titleView.getText().toString();
        }
    }

    /**
     * The listener is stored before initList because the item click handler reads it.
     */
    public TocPane(Context context, TocBar.LocationListener2 listener) {
        super(context);
        this.listener = listener;

        initList();
    }

    private void initList() {
        tocList = new AnimatedTreeListView(getContext()) {
            {
                // 15dp of left padding for the list; the other sides have none.
                setPadding(DensityUtils.dpToPx(15), 0, 0, 0); // Real padding in the TreeListView
                setDividerHeight(0);
                setFadingEdgeLength(DensityUtils.dpToPx(16));
                setVerticalFadingEdgeEnabled(true);
                // With a transparent selector, the press feedback comes only from each row's own
                // state list background.
                setSelector(android.R.color.transparent);


                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TocContent content = (TocContent) tocList.getAdapter().getItem(position);

                        // Only nodes without children report a location; a click on a parent does
                        // nothing in this handler.
                        if (content != null && content.getChildren().size() == 0) {
                            listener.onLocationSelected(content.getFirstLocation());
                        }
                    }
                });
            }
        };

        setContentView(tocList);
    }
}
