/*
 * Describes one menu bar button by an integer type code plus optional overrides: custom title,
 * icon resource, images, tint, text color and attached actions. The title, button drawable and
 * small icon are each resolved from the type code by a switch. getTitle prefers a non-empty
 * customTitle over resolveTitle, and getIconResId prefers an explicit iconResId over the type
 * mapping. getDisplayMode combines getWeight with getIconResId to choose how the item is drawn.
 * MenuBarDescription builds its item lists and looks items up by comparing these type codes.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Collection;

public class MenuBarItemDescription
{

	/**
	 * Negative, so it sits apart from the positive type codes. resolveTitle returns the fixed text
	 * "Debug", and both drawable lookups give -1 for it.
	 */
	public static final int ITEM_TYPE_DEBUG = -1337;

	/**
	 * The two text-zoom types get localized titles and zoom icons in getIconResId, but
	 * getButtonResId has no case for them, so it returns -1.
	 */
	public static final int ITEM_TYPE_ZOOMTEXT_DOWN = 22;

	public static final int ITEM_TYPE_ZOOMTEXT_UP = 23;

	public static final int ITEM_TYPE_SHARE = 29;
	public static final int ITEM_TYPE_REFLOW_NEXTGEN = 30;

	/**
	 * Defaults to 0, which equals ITEM_TYPE_HIDE. resolveTitle has no case for 0, so an item left
	 * at its default type logs a debug line and gets an empty title.
	 */
	private int type = 0;

	private String label;

	private String tooltip;

	// The title to show on the button itself
	private String customTitle;

	private String contentDescription;

	/**
	 * Opaque light grey in ARGB, the same value as BarButtonStyle's default color.
	 */
	private int tint = 0xFFCCCCCC;

	private BarButtonStyle style = null;
	
	/**
	 * -1 means no explicit icon, and getIconResId then falls back to the mapping by type.
	 */
	@DrawableRes
	private int iconResId = -1;

	/**
	 * Initial capacity 1, and the list grows as actions are added. Duplicates are kept.
	 */
	private Collection<AveActionDescription> actions = new ArrayList<>(1);

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setCustomTitle(String customTitle)
	{
		this.customTitle = customTitle;
	}

	public String getCustomTitle()
	{
		return customTitle;
	}

	/**
	 * Get the title of this item (based on ItemType or on defined CustomTitle)
	 * @param context The context to get localized titles from
	 * @return The title of the menubar item
	 */
	public String getTitle(Context context)
	{
		// TextUtils.isEmpty is true for both null and "", so either value falls back to the
		// type-derived title.
		if (TextUtils.isEmpty(customTitle))
		{
			return resolveTitle(context);
		}
		else
		{
			return customTitle;
		}
	}

	/**
	 * @param tint the tint to set
	 */
	public void setTint(int tint)
	{
		this.tint = tint;
	}

	/**
	 * @return the tint
	 */
	public int getTint()
	{
		return tint;
	}

	/**
	 * @param contentDescription the contentDescription to set
	 */
	public void setContentDescription(String contentDescription)
	{
		this.contentDescription = contentDescription;
	}

	/**
	 * @return the contentDescription
	 */
	public String getContentDescription()
	{
		return contentDescription;
	}

	public void setStyle(BarButtonStyle style)
	{
		this.style = style;
	}

	public void addActions(Collection<AveActionDescription> actions)
	{
		// Appends in the given collection's iteration order. A null argument makes addAll throw
		// NullPointerException.
		this.actions.addAll(actions);
	}

	public void addAction(AveActionDescription action)
	{
		this.actions.add(action);
	}

	public Collection<AveActionDescription> getActions()
	{
		// Returns the internal collection itself, so changes made by the caller alter this item's
		// actions.
		return actions;
	}

	public int getPriority()
	{
		return 0;
	}

	public int getWeight()
	{
		// Always 0 here, so unless a subclass overrides it, getDisplayMode takes its first branch
		// (0 < 100) and returns 2.
		return 0;
	}

	public String resolveTitle(Context context)
	{
		// Starts empty, so every type without a case below returns "".
		String title = "";
		switch (type)
		{
			case ITEM_TYPE_ANNOTATIONS:
				title = context.getString(R.string.afdpreadermodel_menubar_item_annotations);
				break;
			case ITEM_TYPE_CLOSE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_close);
				break;
			case ITEM_TYPE_SETTINGS:
				title = context.getString(R.string.afdpreadermodel_menubar_item_settings);
				break;
			case ITEM_TYPE_HELP:
				title = context.getString(R.string.afdpreadermodel_menubar_item_help);
				break;
			case ITEM_TYPE_BROWSER:
				title = context.getString(R.string.afdpreadermodel_menubar_item_browser);
				break;
			case ITEM_TYPE_BIG:
				title = context.getString(R.string.afdpreadermodel_menubar_item_abig);
				break;
			case ITEM_TYPE_SMALL:
				title = context.getString(R.string.afdpreadermodel_menubar_item_asmall);
				break;
			case ITEM_TYPE_SUMMARY:
				title = context.getString(R.string.afdpreadermodel_menubar_item_summary);
				break;

			case ITEM_TYPE_ADD_BOOKMARK:
				title = context.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
				break;
			case ITEM_TYPE_ADD_NOTE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_addnote);
				break;
			case ITEM_TYPE_LIST_ANNOTATIONS:
				title = context.getString(R.string.afdpreadermodel_menubar_item_showbookmarks);
				break;
			case ITEM_TYPE_SHOW_TOC:
				title = context.getString(R.string.afdpreadermodel_menubar_item_show_toc);
				break;
			case ITEM_TYPE_SEARCH:
				title = context.getString(R.string.afdpreadermodel_menubar_item_search);
				break;
			case ITEM_TYPE_GALLERY:
				title = context.getString(R.string.afdpreadermodel_menubar_item_gallery);
				break;
			// ITEM_TYPE_ACTION and ITEM_TYPE_DEBUG return fixed English text rather than a string
			// resource.
			case ITEM_TYPE_ACTION:
				title = "Action";
				break;
			case ITEM_TYPE_DEBUG:
				title = "Debug";
				break;

			case ITEM_TYPE_ZOOMTEXT_DOWN:
				title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_out_text);
				break;
			case ITEM_TYPE_ZOOMTEXT_UP:
				title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_in_text);
				break;
            case ITEM_TYPE_SCREENSHOT:
                title = context.getString(R.string.afdpreadermodel_menubar_item_screenshot);
                break;
			case ITEM_TYPE_SHARE:
				title = context.getString(R.string.afdpreadermodel_menubar_item_share);
				break;
			case ITEM_TYPE_REFLOW_NEXTGEN:
				title = context.getString(R.string.afdpreadermodel_menubar_item_reflow_nextgen);
				break;
			// Spacing gets an explicit empty title so it does not reach the logging default.
			case ITEM_TYPE_SPACING:
				title = "";
				break;
			default:
				// Reached by, for example, ITEM_TYPE_HIDE (0) and ITEM_TYPE_PLAY_AUDIO (14), which
				// have no title case. The title stays "".
				Log.d("MenuBarItemDescription", "Requesting a default title for an unknown item type: " + type);
				break;
		}
		return title;
	}

	public int getButtonResId()
	{
		// -1 means no button drawable. Only seven types set one, and ANNOTATIONS and SEARCH share
		// the same search drawable.
		int id = -1;
		switch (type)
		{
			case ITEM_TYPE_ANNOTATIONS:
				id = R.drawable.afdpreadermodel_button_search;
				break;
			case ITEM_TYPE_CLOSE:
				id = R.drawable.afdpreadermodel_button_close;
				break;
			case ITEM_TYPE_SETTINGS:
				id = R.drawable.afdpreadermodel_button_settings;
				break;
			case ITEM_TYPE_HELP:
				id = R.drawable.afdpreadermodel_button_help;
				break;
			case ITEM_TYPE_SEARCH:
				id = R.drawable.afdpreadermodel_button_search;
				break;
			case ITEM_TYPE_SHARE:
				id = R.drawable.ic_share_white_24dp;
				break;
			case ITEM_TYPE_REFLOW_NEXTGEN:
				id = R.drawable.ic_list_white_24dp;
				break;
			default:
		}
		return id;
	}

    /**
     * Gets the resource id of the icon used to display this item on small Menubars
     * @return The resource id, or -1 if none is set for the embedded type of items
     */
    @DrawableRes
    public int getIconResId()
    {
        int iconId = -1;
        
        // An explicit icon resource always wins over the type mapping.
        if (iconResId != -1) {
            iconId = iconResId;
        }

        else {
            // Types without a case, such as ITEM_TYPE_CLOSE or ITEM_TYPE_HIDE, leave iconId at -1.
            switch (type) {
                case ITEM_TYPE_SETTINGS:
                    iconId = R.drawable.ic_settings_white_24dp;
                    break;
                case ITEM_TYPE_HELP:
                    iconId = R.drawable.ic_help_outline_white_24dp;
                    break;
                case ITEM_TYPE_BROWSER:
                    iconId = R.drawable.ic_view_module_white_24dp;
                    break;
                case ITEM_TYPE_SMALL:
                    iconId = R.drawable.ic_zoom_out_white_24dp;
                    break;
                case ITEM_TYPE_BIG:
                    iconId = R.drawable.ic_zoom_in_white_24dp;
                    break;
                case ITEM_TYPE_SUMMARY:
                    iconId = R.drawable.ic_fast_rewind_white_24dp;
                    break;
                case ITEM_TYPE_ADD_BOOKMARK:
                    iconId = R.drawable.ic_bookmark_white_24dp;
                    break;
                case ITEM_TYPE_ADD_NOTE:
                    iconId = R.drawable.ic_insert_comment_white_24dp;
                    break;
                case ITEM_TYPE_GALLERY:
                    iconId = R.drawable.ic_crop_original_white_24dp;
                    break;
                case ITEM_TYPE_LIST_ANNOTATIONS:
                    iconId = R.drawable.ic_book_white_24dp;
                    break;
                case ITEM_TYPE_PLAY_AUDIO:
                    iconId = R.drawable.ic_view_module_white_24dp;
                    break;
                case ITEM_TYPE_SEARCH:
                    iconId = R.drawable.ic_search_white_24dp;
                    break;
                case ITEM_TYPE_SHOW_TOC:
                    iconId = R.drawable.ic_list_white_24dp;
                    break;
                case ITEM_TYPE_ZOOMTEXT_DOWN:
                    iconId = R.drawable.ic_zoom_out_white_24dp;
                    break;
                case ITEM_TYPE_ZOOMTEXT_UP:
                    iconId = R.drawable.ic_zoom_in_white_24dp;
                    break;
                case ITEM_TYPE_SCREENSHOT:
                    iconId = R.drawable.ic_crop_white_24dp;
                    break;
                case ITEM_TYPE_SHARE:
                    iconId = R.drawable.ic_share_white_24dp;
                    break;
                case ITEM_TYPE_REFLOW_NEXTGEN:
                    iconId = R.drawable.ic_list_white_24dp;
                    break;
                default:
            }
        }

        return iconId;
    }

    /**
     * Defines how the item is displayed, based on its weight and on its icon.
     * 
     * @return 2 if the weight is below 100, 1 if an icon is available, 0 otherwise
     */
    public int getDisplayMode()
    {
        // Weight is checked before the icon, so the icon lookup only matters at a weight of 100 or
        // more. For example, weight 150 with type SEARCH gives 1, and weight 150 with type CLOSE
        // and no explicit icon gives 0.
        if (getWeight() < 100) {
            return 2;
        }
        else if (getIconResId() != -1) {
            return 1;
        }
        else {
            return 0;
        }
    }
    
    
	/**
	 * Type codes are compared with == in the switches above and in MenuBarDescription. A new code
	 * must not reuse an existing value, and 8, 15, 17, 18, 21 and 25 to 28 are not taken by any
	 * constant here.
	 */
	public static final int ITEM_TYPE_HIDE = 0;

	public static final int ITEM_TYPE_CLOSE = 1;

	public static final int ITEM_TYPE_SETTINGS = 2;

	public static final int ITEM_TYPE_HELP = 3;

	public static final int ITEM_TYPE_BROWSER = 4;

	public static final int ITEM_TYPE_BIG = 5;

	public static final int ITEM_TYPE_SMALL = 6;

	public static final int ITEM_TYPE_SUMMARY = 7;

	public static final int ITEM_TYPE_SPACING = 9;

	/**
	 * MenuBarDescription.containsItemType skips every item when asked for this type, so it returns
	 * false for ITEM_TYPE_ACTION even if such an item exists.
	 */
	public static final int ITEM_TYPE_ACTION = 10;

	public static final int ITEM_TYPE_ADD_BOOKMARK = 11;

	public static final int ITEM_TYPE_ADD_NOTE = 12;

	public static final int ITEM_TYPE_LIST_ANNOTATIONS = 13;
	/**
	 * Negative like ITEM_TYPE_DEBUG. It has a title and a button drawable but no icon in
	 * getIconResId.
	 */
	public static final int ITEM_TYPE_ANNOTATIONS = -1338;

	public static final int ITEM_TYPE_SCREENSHOT = 24;

	public static final int ITEM_TYPE_PLAY_AUDIO = 14;

	public static final int ITEM_TYPE_SEARCH = 16;

	public static final int ITEM_TYPE_GALLERY = 19;

	public static final int ITEM_TYPE_SHOW_TOC = 20;

	/**
	 * The image name of the item
	 */
	private String imageName;

	/**
	 * Set the image name of the item
	 * @param imageName
	 */
	public void setImageName(String imageName)
	{
	    this.imageName = imageName;
	}
	/**
	 * @return the path of the image of the item
	 */
	public String getImagePath()
	{
	    // Returns the name exactly as given to setImageName, with no path resolution in this
	    // class.
	    return imageName;
	}

	/**
	 * The image name of the selected item
	 */
	private String selectedImage;

	/**
	 * Set the image name of the selected item
	 * @param selectedImage
	 */
	public void setSelectedImage(String selectedImage)
	{
	    this.selectedImage = selectedImage;
	}
	/**
	 * @return the path of the image of the selected item
	 */
	public String getSelectedImagePath()
	{
	    // Returns the name exactly as given to setSelectedImage. It stays null until that setter
	    // is called.
	    return selectedImage;
	}

	/**
	 * The text color of the item
	 */
	private int textColor;

	/**
	 * Set the text color of the item
	 * @param textColor
	 */
	public void setTextColor(int textColor)
	{
	    this.textColor = textColor;
	}

	/**
	 * The background image name of the item
	 */
	private String backgroundName;

	/**
	 * Set the background image name of the item
	 * @param backgroundName
	 */
	public void setBackgroundName(String backgroundName)
	{
	    this.backgroundName = backgroundName;
	}
}
