package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.util.SectionFinder;
import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.NamedInt;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a menu bar: its type, position, look, and an ordered list of item descriptions. The
 * item list keeps insertion order and accepts duplicates.
 */
public class MenuBarDescription
{
	/**
	 * The default bar height. Its value will change if another one is defined by a call to {@link MenuBarDescription#setBarHeight(int)}.
	 */
	public static int defaultBarHeight = 44;

    /**
     * Defines the type of bar, can be BAR_TYPE_STANDARD, BAR_TYPE_APPLE or BAR_TYPE_NONE.
     */
	@EnumInt(values = { @NamedInt(name = "BAR_TYPE_STANDARD", value = 0), @NamedInt(name = "BAR_TYPE_APPLE", value = 1), @NamedInt(name = "BAR_TYPE_NONE", value = 2) })
    private int barType = 0;

	/**
	 * Defines the position of the menubar. This can be POSITION_BOTTOM or POSITION_TOP.
	 */
	@EnumInt(values = { @NamedInt(name = "POSITION_BOTTOM", value = 0), @NamedInt(name = "POSITION_TOP", value = 1) })
	private int position = 1;

	/*
	 * Tells whether or not the menubar is hidden.
	 */
    private boolean hidden = false ;
    
    /*
     * Tells whether or not the menubar is shown.
     */
    private boolean shown = true ;
	/*
	 * The bar color
	 * 
	 */
	@ColorInt
	private int barColor = Color.rgb(50, 50, 50);

	/**
	 * the height of the bar in dpi. 
	 */
	private int barHeight = 44; 

	/** 
	 * Tells whether or not the menubar is enabled. 
	 * 
	 */
	private boolean enabled = true;

	/**
	 * The title that displays on the menubar.
	 */
	private String title = null ;

	/**
	 * The same list is handed out by getItems, so callers can change it directly.
	 */
	private List<MenuBarItemDescription> items = new ArrayList<MenuBarItemDescription>();

    /**
     * @return the barColor
     */
    public int getBarColor()
    {
        return barColor;
    }

    /**
     * Sets the bar color.
     * @param barColor
     *         The barColor to set, which is Color.rgb(50, 50, 50)
     */
    public void setBarColor(int barColor)
    {
        this.barColor = barColor;
    }

    /**
     * @return the barHeight
     */
    public int getBarHeight()
    {
        return barHeight;
    }

    /**
     * @param barHeight
     *         the barHeight to set
     */
    public void setBarHeight(int barHeight)
    {
        this.barHeight = barHeight;
        // Also overwrites the static default. This is shared by every instance, so the last call
        // on any menu bar wins for all of them.
        defaultBarHeight = barHeight;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @param enabled
     *         the enabled to set
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setBarType(int barType)
    {
        this.barType = barType;
    }
    
    public int getBarType()
    {
        return barType;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MenuBarItemDescription> getItems()
    {
        return items;
    }

    public void addItem(MenuBarItemDescription item)
    {
        items.add(item);
    }

    /**
     * Stops at the first match. Unlike containsItemType, this also matches ITEM_TYPE_ACTION.
     */
    public boolean hasItem(int itemType)
    {
        boolean returnValue = false;

        for (int i = 0; (i < items.size()) && !returnValue; i++)
        {
            if (itemType == (items.get(i)).getType())
                returnValue = true;
        }

        return (returnValue);
    }
    
	/**
	 * @param position Specify where the menubar will be situated: 0 for bottom, 1 for top.
	 */
	public void setPosition(int position)
	{
		this.position = position ;
	}

	/** Get the position of the menubar.
	 * 
	 * @return The position: 0 for bottom, 1 for top.
	 * 
	 */
	public int getPosition()
	{
		return position;
	}

	public void setHidden( boolean hidden )
	{
		this.hidden = hidden ;
	}
	
	public boolean isHidden()
	{
		return hidden ;
	}
	
	public void setShown(boolean shown)
	{
	    this.shown = shown ;
	}

	/**
	 * Tell whether or not the menubar is shown.
	 *  
	 * @return true if the menubar is shown, false otherwise.
	 */
	public boolean isShown()
	{
		return shown ;
	}
	
	/**
	 * Passes null pages, so the reflow item depends on how SectionFinder.hasReflowNextgen treats
	 * null.
	 */
	public static MenuBarDescription createDefault(Context context, AVEDocument document)
	{
		return createMenuBar( context, document, null );
	}


	/**
	 * Builds the item list in a fixed order. Items are only added, never removed, so getItems()
	 * follows the sequence of calls below.
	 */
	public static MenuBarDescription createMenuBar(Context context, AVEDocument document, List<PageMetadata> pages)
	{
		MenuBarDescription menuBar = new MenuBarDescription();


		MenuBarItemDescription close = new MenuBarItemDescription();
		close.setType(MenuBarItemDescription.ITEM_TYPE_CLOSE);
		close.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_close));
		menuBar.addItem(close);

        MenuBarItemDescription showSummary = new MenuBarItemDescription();
		showSummary.setType(MenuBarItemDescription.ITEM_TYPE_SUMMARY );
		showSummary.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_summary));
		menuBar.addItem(showSummary);

		// Spacing and hide items get no custom title. getTitle therefore falls back to
		// resolveTitle for them.
		MenuBarItemDescription spacing = new MenuBarItemDescription();
		spacing.setType(MenuBarItemDescription.ITEM_TYPE_SPACING);

		MenuBarItemDescription bigItem = new MenuBarItemDescription();
		bigItem.setType(MenuBarItemDescription.ITEM_TYPE_HIDE );
		
		// For PDF the same bigItem instance is added twice around the spacing. A change made to
		// one slot shows up in both.
		if(document.getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
			menuBar.addItem(bigItem);
			menuBar.addItem(spacing);
			menuBar.addItem(bigItem);
		}
		else {
			menuBar.addItem(bigItem);
		}

		MenuBarItemDescription addBookmark = new MenuBarItemDescription();
		addBookmark.setType(MenuBarItemDescription.ITEM_TYPE_ADD_BOOKMARK);
		addBookmark.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_addbookmark));
		menuBar.addItem(addBookmark);

		MenuBarItemDescription addNote = new MenuBarItemDescription();
		addNote.setType(MenuBarItemDescription.ITEM_TYPE_ADD_NOTE );
		addNote.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_addnote));
		menuBar.addItem(addNote);

		MenuBarItemDescription listBookmarks = new MenuBarItemDescription();
		listBookmarks.setType(MenuBarItemDescription.ITEM_TYPE_LIST_ANNOTATIONS);
		listBookmarks.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_showbookmarks));
		menuBar.addItem(listBookmarks);

        MenuBarItemDescription screenshot = new MenuBarItemDescription();
        screenshot.setType(MenuBarItemDescription.ITEM_TYPE_SCREENSHOT);
        screenshot.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_screenshot));
        menuBar.addItem(screenshot);

        // Only magazine documents get the browser item.
        if (document.getDocumentType() == Constants.DocumentType.AVEDocumentTypeMag) {
            MenuBarItemDescription browser = new MenuBarItemDescription();
            browser.setType(MenuBarItemDescription.ITEM_TYPE_BROWSER);
            browser.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_browser));
            menuBar.addItem(browser);
        }

		// TOC item only when the document has a non-null table of contents with at least one
		// entry.
		if (document.getReaderInfos() != null && !(document.getReaderInfos().isEmpty())) {
			MenuBarItemDescription toc = new MenuBarItemDescription();
			toc.setType(MenuBarItemDescription.ITEM_TYPE_SHOW_TOC);
			toc.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_show_toc));
			menuBar.addItem(toc);
		}

		if(document.hasSearchData()) {
			MenuBarItemDescription search = new MenuBarItemDescription();
			search.setType(MenuBarItemDescription.ITEM_TYPE_SEARCH);
			search.setCustomTitle(context.getString(R.string.afdpreadermodel_menubar_item_search));
			menuBar.addItem(search);
		}

		// Settings and help get no custom title, so their titles come from resolveTitle.
		if(document.getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
			MenuBarItemDescription showSettings = new MenuBarItemDescription();
			showSettings.setType(MenuBarItemDescription.ITEM_TYPE_SETTINGS);
			menuBar.addItem(showSettings);

			MenuBarItemDescription showHelp = new MenuBarItemDescription();
			showHelp.setType(MenuBarItemDescription.ITEM_TYPE_HELP);
			menuBar.addItem(showHelp);
		}

		if (SectionFinder.hasReflowNextgen(pages)) {
			MenuBarItemDescription showReflow = new MenuBarItemDescription();
			showReflow.setType(MenuBarItemDescription.ITEM_TYPE_REFLOW_NEXTGEN);
			menuBar.addItem(showReflow);
		}

		return menuBar;
	}

	/**
	 * 
	 * @return the bar color with the adapted alpha level according to if the bar is {@link #isEnabled()} or not.
	 */
	public int getTintedColor()
	{
		// Same alpha rule as BrowseBarDescription, keyed on enabled: 0x90 alpha when enabled,
		// opaque when disabled. For example, 0xFF323232 becomes 0x90323232 when enabled.
		return (enabled ? 0x90000000 : 0xFF000000) | ((getBarColor() & 0x00FFFFFF));
	}

	public boolean containsItemType(int type) {
		for (MenuBarItemDescription item : items) {
			// Any query for ITEM_TYPE_ACTION always returns false, even if action items are
			// present. hasItem does not have this exception.
			if (type == MenuBarItemDescription.ITEM_TYPE_ACTION) continue;
			if (item.getType() == type) return true;
		}
		return false;
	}

	/**
	 * Returns the first item of that type, or null if there is none.
	 */
	public MenuBarItemDescription findItem(int type) {
		for (MenuBarItemDescription item : items) {
			if (item.getType() == type) return item;
		}
		return null;
	}

	/**
	 * Whether the menu bar is drawn translucent
	 */
	private boolean translucent;

	/**
	 * Set whether the menu bar is drawn translucent
	 * @param translucent
	 */
	public void setTranslucent(boolean translucent)
	{
	    this.translucent = translucent;
	}

	/**
	 * The background image name of the menu bar
	 */
	private String backgroundImage;

	/**
	 * Set the background image name of the menu bar
	 * @param backgroundImage
	 */
	public void setBackgroundImage(String backgroundImage)
	{
	    this.backgroundImage = backgroundImage;
	}
}
