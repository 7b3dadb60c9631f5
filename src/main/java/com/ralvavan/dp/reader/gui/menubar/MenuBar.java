/*
 * Builds a toolbar from a MenuBarDescription and sends item clicks to a MenuBarListener as the
 * item's type and action list. rebuild turns each item description into a button, a title text, a
 * flexible spacer or a view from the CreateMenuItemListener, lays them out in a horizontal row,
 * and puts a transparent layer on top that relays touches to an outside listener. In
 * PHONE_DROPDOWN layout only spacers, type 1 and title items stay in the row; the other items
 * appear in a PopupMenu opened by a "more" button. Popup choices go through the same dispatch
 * path, or become clicks on creator-made views. Type 9 title views are kept so onTitleUpdate can
 * refresh them from the listener's title.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderDebugFlags;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * DPReader toolbar definition. This class aggregates all the information about the rendering of the menu bar.
 */
@SuppressLint("ViewConstructor")
public class MenuBar extends RemoveableFrameLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private MenuBarDescription description;
    private MenuBar.MenuBarListener listener;

    /**
     * Horizontal padding, 8dp in pixels, applied to each button and to the more button.
     */
    private int padding;

    /**
     * Last ARGB color set by setBackgroundRgb, alpha included; returned by getBgColorTrans.
     */
    private int bgColor;

    /**
     * Only created by createSpinner, which rebuild calls in PHONE_DROPDOWN layout only.
     */
    private PopupMenu popupMenu;

    /**
     * Anchor of the popup menu, and the source view passed to the listener when an action is
     * picked from the popup.
     */
    private ImageView moreButton;

    /**
     * Type 9 title views that updateTitles fills with the listener's title.
     */
    private ArrayList<TextView> titleViews;

    /**
     * Chooses which items stay in the row, whether the popup is built, and whether createButton
     * loads icons.
     */
    private Layout2 layout = Layout2.DEFAULT_LAYOUT;

    private CreateMenuItemListener menuItemCreator;

    /**
     * Builds the views right away, so the description and layout must be ready here; reversed
     * flips the order of the items before they are added.
     */
    public MenuBar(Context c, Layout2 layout, MenuBarDescription definition,
                   MenuBarListener listener, CreateMenuItemListener menuItemCreator,boolean reversed) {
        super(c);
        this.layout = layout;
        this.padding = DensityUtils.dpToPx(8);
        this.description = definition;
        this.listener = listener;
        this.menuItemCreator = menuItemCreator;
        this.titleViews = new ArrayList<TextView>();
        rebuild(reversed);
    }

    public void setCreateMenuItemListener(CreateMenuItemListener menuItemCreator) {
        this.menuItemCreator = menuItemCreator;
    }

    /**
     * Removes all children first so it can be called again to rebuild. Bar type 2 yields an empty
     * transparent bar with no children.
     */
    protected void rebuild(boolean reversed) {
        removeAllViews();

        if (this.description.getBarType() == 2) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            FrameLayout itemsContainer = new FrameLayout(getContext());
            itemsContainer.setLayoutParams(flp);
            itemsContainer.setBackgroundColor(0);
            // This layer is added last, so it sits on top of the row; it passes each touch to
            // touchListener and returns false, so the touch is not consumed and still reaches the
            // buttons underneath.
            itemsContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (touchListener != null)
                        touchListener.onTouch(v, event);
                    return false;
                }
            });

            LinearLayout inner = new LinearLayout(getContext());
            inner.setLayoutParams(flp);
            inner.setOrientation(LinearLayout.HORIZONTAL);
            // The description title is used as an image path: when that file exists and a listener
            // is set, the image becomes the row background; otherwise every bar type except 0 gets
            // the default bar background.
            File f = null;
            if (!TextUtils.isEmpty(description.getTitle())) {
                f = new File(description.getTitle());
            }
            if (f != null && f.exists() && listener != null) {
                String resPath = description.getTitle();
                BitmapDrawable imgDrawable = new BitmapDrawable(BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), resPath));
                inner.setBackgroundDrawable(imgDrawable);
            }else{
                if (this.description.getBarType() != 0) {
                    inner.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
                }
            }
            List<MenuBarItemDescription> items = this.description.getItems();
			
			/*
             * In debug mode, a fake item is added to the menu bar
			 */
            if (ReaderDebugFlags.debugMode) {
                MenuBarItemDescription mi = new MenuBarItemDescription();
                mi.setType(-1337);
                items.add(mi);
            }

            if (reversed) {
                Collections.reverse(items);
            }

            // The types kept here are exactly the ones createSpinner leaves out of the popup, so
            // each item ends up in one place only.
            for (MenuBarItemDescription mi : items) {
                // The dropdown layout only keeps these item types in the bar, the others go to the popup menu
                if (layout == Layout2.PHONE_DROPDOWN && mi.getType() != 1
                        && mi.getType() != 0
                        && mi.getType() != 8
                        && mi.getType() != 9) {
                    continue;
                }
                View item = null;
                final int type = mi.getType();
                // Most types share createButton; only the spacer, the title types and the creator
                // types 11 to 13 are built differently.
                switch (type) {
                    case -1338:
                        item = createButton(mi);
                        break;
                    case -1337:
                        item = createButton(mi);
                        break;
                    case 0:
                        // Flexible spacer
                        item = new View(getContext());
                        // Weight 1 makes the spacer take all leftover width, pushing the items
                        // after it to the far side.
                        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
                        break;
                    case 1:
                        item = createButton(mi);
                        break;
                    case 2:
                        item = createButton(mi);
                        break;
                    case 3:
                        item = createButton(mi);
                        break;
                    case 4:
                        item = createButton(mi);
                        break;
                    case 5:
                        item = createButton(mi);
                        break;
                    case 6:
                        item = createButton(mi);
                        break;
                    case 7:
                        item = createButton(mi);
                        break;
                    case 8:
                        item = createTitleView(mi);
                        break;
                    case 9:
                        item = createTitleView(mi);
                        // Only type 9 titles are registered for title updates; type 8 keeps its
                        // custom title.
                        titleViews.add((TextView) item);
                        break;
                    case 10:
                        item = createButton(mi);
                        break;

                    // Items built by the CreateMenuItemListener
                    case 11:
                    case 12:
                    case 13:
                        // With no creator, or when the creator returns null, no view is added for
                        // these types.
                        if (menuItemCreator != null) {
                            item = menuItemCreator.createMenuItem(type);
                            if (item != null) {
                                setParamsForMenuBarItem(item);
                            }
                        }
                        break;

                    case 14:
                        item = createButton(mi);
                        break;
                    case 16:
                        item = createButton(mi);
                        break;
                    case 19:
                        item = createButton(mi);
                        break;
                    case 20:
                        item = createButton(mi);
                        break;
                    case 22:
                        item = createButton(mi);
                        break;
                    case 23:
                        item = createButton(mi);
                        break;
                    case 24:
                        item = createButton(mi);
                        break;
                    case 29:
                        item = createButton(mi);
                        break;
                    case 30:
                        item = createButton(mi);
                        break;

                    // Unknown types are logged and skipped, leaving no view in the row.
                    default:
                        Log.w("MenuBar", "Unknown menu item type : " + type);
                        break;
                }
                // A view that already has a parent is not added, since Android throws
                // IllegalStateException when a view with a parent is added again.
                if (item != null && item.getParent() == null)
                    inner.addView(item);
            }
            // The more button goes at the end of the row. The creator is called here without a
            // null check, so this layout needs a CreateMenuItemListener. Views for types 12 and 13
            // are added hidden at the right edge of this frame, under the row.
            if (layout == Layout2.PHONE_DROPDOWN) {

                inner.addView(createSpinner());
                View shareButton = menuItemCreator
                        .createMenuItem(12);
                if (shareButton != null) {
                    shareButton
                            .setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams flpShare = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flpShare.gravity = Gravity.RIGHT;
                    shareButton.setLayoutParams(flpShare);
                    if (shareButton.getParent() == null) {
                        addView(shareButton);
                    }
                }
                View favoriteButton = menuItemCreator
                        .createMenuItem(13);
                if (favoriteButton != null) {
                    favoriteButton
                            .setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams flpFavorite = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flpFavorite.gravity = Gravity.RIGHT;
                    favoriteButton.setLayoutParams(flpFavorite);
                    if (favoriteButton.getParent() == null)
                        addView(favoriteButton);
                }
            }
            // Order matters: the row goes first and the touch-relay layer last, so the layer is on
            // top.
            addView(inner);
            addView(itemsContainer);
            // This local value hides the field of the same name; only the RGB channels are used,
            // and setBackgroundRgb replaces the alpha and updates the field.
            int bgColor = this.description.getBarColor();
            int red = Color.red(bgColor);
            int green = Color.green(bgColor);
            int blue = Color.blue(bgColor);
            setBackgroundRgb(red, green, blue);
        }

    }

    /**
     * Creates the button opening the popup menu that lists the items not shown in the bar.
     */
    protected View createSpinner() {
        this.moreButton = new ImageView(getContext());
        this.moreButton.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.moreButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        this.moreButton
                .setImageResource(R.drawable.afdpreader_menubar_spinner_menu_v2);
        this.moreButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.moreButton.setPadding(padding, 0, padding, 0);
        setParamsForMenuBarItem(this.moreButton);
        this.popupMenu = new PopupMenu(getContext(), this.moreButton);
        // Adds every item except spacers, type 1 and titles, using the item type as menu id so
        // onMenuItemClick can map a choice back to its description. Items with no custom or
        // resolved title are left out.
        for (MenuBarItemDescription item : this.description.getItems()) {
            final int type = item.getType();
            if (type == 0 || type == 1 || type == 8 || type == 9)
                continue;
            final String title;
            if (!TextUtils.isEmpty(item.getCustomTitle())) {
                title = item.getCustomTitle();
            } else {
                title = item.resolveTitle(getContext());
            }
            if(!TextUtils.isEmpty(title))  this.popupMenu.getMenu().add(0, type, 0, title);
        }
        this.popupMenu.setOnMenuItemClickListener(this);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupMenu.show();
            }
        });
        return this.moreButton;
    }

    /**
     * getTitle supplies the text for type 9 titles; onActionsRequested receives the clicked view,
     * the item type and the item's actions.
     */
    public interface MenuBarListener extends EventListener {
        public String getTitle();

        public void onActionsRequested(View v,int pType,
                                       Collection<AveActionDescription> pActions);

    }

    /**
     * Supplies the views for item types 11, 12 and 13; it may return null, and then no view is
     * added.
     */
    public interface CreateMenuItemListener extends EventListener {
        public View createMenuItem(int pType);
    }

    /**
     * Set through setOnActivityListener; the top layer built in rebuild sends it every touch on
     * the bar.
     */
    private View.OnTouchListener touchListener;

    public enum Layout2 {DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN;}

    /**
     * Always returns true, so touches that reach the bar itself are consumed and not passed to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Refreshes the subtitle views with the listener's title.
     */
    public void onTitleUpdate(int pageNumber) {
        updateTitles();
    }

    private void updateTitles() {
        TextView view;
        for (int i = 0; i < titleViews.size(); i++) {
            view = titleViews.get(i);
            // getTitle is called twice for each view; a null title leaves the existing text
            // unchanged.
            if (listener != null && listener.getTitle() != null) {
                view.setText(listener.getTitle());
            }
        }
    }

    /**
     * Wrap-content width, full height, centred vertically, with a 3dp margin on every side.
     */
    private void setParamsForMenuBarItem(View v) {
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        vParams.gravity = Gravity.CENTER_VERTICAL;
        int dpMar = DensityUtils.dpToPx(3);
        vParams.leftMargin = dpMar;
        vParams.rightMargin = dpMar;
        vParams.topMargin = dpMar;
        vParams.bottomMargin = dpMar;
        v.setLayoutParams(vParams);
    }

    /**
     * Create and style the TextView used to display the title
     *
     * @param mi
     * @return
     */
    private TextView createTitleView(MenuBarItemDescription mi) {
        TextView title = new TextView(getContext());
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int dpMar = DensityUtils.dpToPx(3);
        vParams.leftMargin = dpMar;
        vParams.rightMargin = dpMar;
        vParams.topMargin = dpMar;
        vParams.bottomMargin = dpMar;
        title.setLayoutParams(vParams);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Title text uses the item tint, is bold, 16sp and one line, ending in an ellipsis when it
        // is too long; both item types show the custom title.
        title.setTextColor(mi.getTint());
        title.setTextSize(16);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);

        int dp3 = DensityUtils.dpToPx(3);
        title.setPadding(dp3, 0, dp3, 0);
        // Title type management
        if (mi.getType() == 9) {
            title.setText(mi.getCustomTitle());
        } else {
            title.setText(mi.getCustomTitle());
        }
        return title;
    }

    /**
     * Create the button associated to {@link MenuBarItemDescription} descriptor
     *
     * @param mi
     * @return
     */
    private View createButton(MenuBarItemDescription mi) {
        // Set to false only when the bundled resource icon is used, so such buttons get no custom
        // or default background.
        boolean setBkg = true;
        Bitmap icon = null;
        // Icons are loaded for the default layout, or for the other layouts
        // when the item has a fallback resource
        if (mi.getButtonResId() != -1 && this.layout != Layout2.DEFAULT_LAYOUT || this.layout == Layout2.DEFAULT_LAYOUT) {
            // The label is used as the file or asset path of the icon; if it fails to decode, the
            // resource id is the fallback.
            String res = mi.getLabel();
            if (!TextUtils.isEmpty(res)) {
                icon = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), res);

                if (icon == null && mi.getButtonResId() != -1) {
                    icon = BitmapFactory.decodeResource(getContext().getResources(), mi.getButtonResId());
                    setBkg = false;
                }
            }
        }

        View view = null;
        // Items with an icon become ImageViews at least 50dp wide; items without one become
        // one-line text buttons showing the custom title, or else the resolved title.
        if (icon != null) {
            view = new ImageView(getContext());
            view.setMinimumWidth(DensityUtils.dpToPx(50));
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (listener != null)
                ((ImageView) view).setImageBitmap(icon);
        } else {
            view = new Button(getContext());
            ((Button) view).setGravity(Gravity.CENTER);
            ((Button) view).setSingleLine(true);
            ((Button) view).setEllipsize(TextUtils.TruncateAt.END);
            ((Button) view).setTextColor(mi.getTint());
            if (!TextUtils.isEmpty(mi.getCustomTitle())) {
                ((Button) view).setText(mi.getCustomTitle());
            } else {
                ((Button) view).setText(mi.resolveTitle(getContext()));
            }
        }
        // All buttons share onClick, which finds the item through the tag set at the end of this
        // method.
        view.setOnClickListener(this);
        view.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        setParamsForMenuBarItem(view);
        view.setPadding(padding, 0, padding, 0);
        if (setBkg) {
            // The content description is used as the path of a background image. Names containing
            // ".9." are tried as nine-patches and become plain bitmaps if the chunk is not valid.
            // If the image fails to decode, no background is set here; with no content
            // description, the default button background is used.
            if (mi.getContentDescription() != null) {
                Bitmap button9 = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), mi.getContentDescription());
                if (button9 != null) {
                    Drawable drawable = null;
                    if (mi.getContentDescription().contains(".9.")) {
                        byte[] chunk = button9.getNinePatchChunk();
                        if (NinePatch.isNinePatchChunk(chunk)) {
                            drawable = new NinePatchDrawable(getResources(), button9,
                                    chunk, new Rect(), null);
                        } else {
                            drawable = new BitmapDrawable(getResources(), button9);
                        }
                    } else {
                        drawable = new BitmapDrawable(getResources(), button9);
                    }
                    if (drawable != null) {
                        ViewUtils.setBackgroundCompat(view, drawable);
                    }
                }

            } else {
                view.setBackgroundResource(R.drawable.afdpreader_menu_bar_button);
            }
        }
        view.setTag(mi);
        return view;
    }

    /**
     * Returns the layout params placing the menu bar at the bottom or the top of its parent.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        // Height is the description's bar height converted from dp; position 0 places the bar at
        // the bottom, 1 at the top, and any other value sets no gravity.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(this.description.getBarHeight()));
        if (this.description.getPosition() == 0) {
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_VERTICAL;
        } else if (this.description.getPosition() == 1) {
            frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        }
        return frameLayoutParams;
    }

    /**
     * Sets the background color, translucent or opaque depending on the description.
     *
     * @param red
     * @param green
     * @param blue
     */
    public void setBackgroundRgb(int red, int green, int blue) {
        // Alpha is 192 when the description is enabled and 255 otherwise; for example, RGB 255,0,0
        // while enabled gives 0xC0FF0000.
        setBackgroundColor(bgColor = Color.argb(this.description.isEnabled() ? 192 : 255, red, green, blue));
    }

    @Override
    public void onClick(View view) {
        // Only views tagged with an item description dispatch; other views are ignored.
        if (view.getTag() instanceof MenuBarItemDescription) {
            MenuBarItemDescription description = (MenuBarItemDescription) view.getTag();
            dispatchAction(description, view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean b = false;
        // The first item whose type equals the menu id wins. Types 11 to 13 are run by clicking a
        // view made by the creator; other types dispatch with the more button as source. Returns
        // true only when an item matched.
        for (MenuBarItemDescription i : this.description.getItems()) {
            if (i.getType() == item.getItemId()) {
                if (i.getType() == 12
                        || i.getType() == 11
                        || i.getType() == 13) {
                    if (menuItemCreator != null) {
                        View created = menuItemCreator.createMenuItem(i.getType());
                        if (created != null) {
                            created.performClick();
                        }
                    }
                } else {
                    dispatchAction(i, this.moreButton);
                }
                b = true;
                break;
            }
        }
        return b;
    }

    public void setMenuBarListener(MenuBar.MenuBarListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, the action is dropped.
     */
    public void dispatchAction(MenuBarItemDescription pBarItem, View v) {
        if (this.listener != null) {
            this.listener.onActionsRequested(v, pBarItem.getType(), pBarItem.getActions());
        }
    }
    public void setOnActivityListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public int getBgColorTrans() {
        return bgColor;
    }

    /**
     * Returns the raw dp value from the description, unlike createLayoutParams, which converts it
     * to pixels.
     */
    public int getMenuBarHeight() {
        return this.description.getBarHeight();
    }

}
