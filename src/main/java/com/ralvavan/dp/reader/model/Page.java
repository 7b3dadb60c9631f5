package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A page
 *
 */
public class Page implements Parcelable
{
    /**
     * Recreates a Page from a Parcel through the protected Parcel constructor, so fields are read
     * back in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>()
    {
        @Override
        public Page createFromParcel(Parcel source)
        {
            return new Page(source);
        }

        @Override
        public Page[] newArray(int size)
        {
            return new Page[size];
        }
    };
    public enum PageEffect
    {
        PARALLAX;
    }
    
    /**
     * Carried through the Parcel and the copy constructor, but not through copy().
     */
    private String ownerId;

    /**
     * the id of the page
     */
    protected String id;
    /**
     * the id of the parent article
     */
    protected String parentArticle;
    /**
     * the file name of the page
     */
    protected String fileName;
    /**
     * the name of the preview file
     */
    protected String preview;
    /**
     * the name of the page
     */
    protected String name;
    /**
     * the name of the thumbnail file
     */
    protected String thumbnail;
    /**
     * the background color
     */
    protected String backgroundColor;
    /**
     * the list of LayoutElements (models)
     */
    protected List<LayoutElementDescription> layoutElements;
    /**
     * the variants
     */
    private Hashtable<String, LayoutDescription> variants;
    /**
     * the list of overlays
     */
    protected List<LayoutElementDescription> overlays;
    /**
     * the list of ReadingMotion
     */
    protected List<ReadingMotion> readingMotions;
    /**
     * the size of the page
     */
    protected Constants.Size size;
    /**
     * the index in the pdf
     */
    protected int indexInPdf;
    /**
     * the label of the page
     */
    protected String label;
    /**
     * the path of the cover
     */
    protected String coverPath;
    /**
     * a field to keep extra information (helpful for subclasses)
     */
    protected Object extra;
    /**
     * an aditional layer
     */
    protected Layout2 layer;
    /**
     * the sort order
     */
    private int sortOrder;
    /**
     * An other sort order
     */
    private int orderIndex;
    /**
     * the page memory footprint
     */
    private PageStatus memory;
    /**
     * the page enabled
     */
    private boolean enabled;
    /**
     * the key used to cache the page
     */
    private String cacheKey;
    /**
     * the name used to cache the page
     */
    private String cacheName;
    /**
     * indicate the visibility of the page
     */
    private boolean visible = true;
    /**
     * the scale used to render
     */
    private float scale;
    /**
     * the position of the page
     */
    private int position;
    /**
     * the index of the page
     */
    private int pageIndex;
    /**
     * the animator
     */
    private DocumentSettings animator;
    /**
     * list of action list elements
     */
    private List<ActionListElementDescription> layoutElementList;
    /**
     * the renderer to use
     */
    private ReaderSettings renderer;
    /**
     * the render index
     */
    private int renderIndex;
    /**
     * the effect
     */
    private DocumentSettings.Border effect;
    /**
     * indicate if the page is locked
     */
    private boolean locked;

    /**
     * Not written to the Parcel and not copied by either copy path, so it is null unless set on
     * this instance.
     */
    private PagePositionLocation positionLocation;


    /**
     * the default constructor
     */
    public Page()
    {
        // Every list is created empty here so that add methods can be called right after
        // construction.
        this.parentArticle = "No Parent Article";
        this.indexInPdf = 0;
        this.pageIndex = 0;
        this.position = -1;
        // The status is created for this page, so each new Page has its own counters.
        this.memory = new PageStatus(this);
        this.animator = new DocumentSettings();
        this.layoutElements = new ArrayList<LayoutElementDescription>();
        this.overlays = new ArrayList<LayoutElementDescription>();
        this.readingMotions = new ArrayList<ReadingMotion>();
        this.layoutElementList = new ArrayList<ActionListElementDescription>();
        this.effect = null;
    }

    /**
     * the default parcelable constructor
     *
     * @param source the parcelable
     */
    @SuppressWarnings("unchecked")
    protected Page(Parcel source)
    {

        // Reads must match writeToParcel one for one in type and order; a shift in either method
        // misreads every later field.
        try
        {
            // Only the fields written by writeToParcel are restored, plus a status for this page.
            // The others keep their field defaults (visible is true), so animator, overlays,
            // readingMotions and layoutElementList stay null here.
            this.memory = new PageStatus(this);
            ownerId = source.readString();
            id = source.readString();
            parentArticle = source.readString();
            fileName = source.readString();
            preview = source.readString();
            name = source.readString();
            thumbnail = source.readString();
            backgroundColor = source.readString();
            layoutElements = (List<LayoutElementDescription>) source.readSerializable();
            size = source.readParcelable(Constants.Size.class.getClassLoader());
            indexInPdf = source.readInt();
            label = source.readString();
            sortOrder = source.readInt();
            orderIndex = source.readInt();
            cacheKey = source.readString();
            cacheName = source.readString();
        }
        catch (Exception e)
        {
            // A failed read is printed and swallowed; the fields not yet read keep their defaults
            // and the caller still gets a Page.
            e.printStackTrace();
        }
    }

    /**
     * the secondary copy constructor
     *
     * @param page the page to copy
     */
    public Page(Page page)
    {
        // Shallow copy: the lists, variants, memory, animator, renderer and layer are shared with
        // the source. A change made through either page shows in both.
        this.ownerId = page.ownerId;
        this.id = page.id;
        this.parentArticle = page.parentArticle;
        this.fileName = page.fileName;
        this.preview = page.preview;
        this.name = page.name;
        this.thumbnail = page.thumbnail;
        this.backgroundColor = page.backgroundColor;
        this.layoutElements = page.layoutElements;
        this.variants = page.variants;
        this.overlays = page.overlays;
        this.readingMotions = page.readingMotions;
        this.size = page.size;
        this.indexInPdf = page.indexInPdf;
        this.label = page.label;
        this.coverPath = page.coverPath;
        this.extra = page.extra;
        this.layer = page.layer;
        this.sortOrder = page.sortOrder;
        this.orderIndex = page.orderIndex;
        this.memory = page.memory;
        this.enabled = page.enabled;
        this.cacheKey = page.cacheKey;
        this.cacheName = page.cacheName;
        this.scale = page.scale;
        this.position = page.position;
        this.pageIndex = page.pageIndex;
        this.animator = page.animator;
        this.layoutElementList = page.layoutElementList;
        this.renderer = page.renderer;
        this.locked = page.locked;
        // The effect is reset, not copied, and visible, renderIndex and positionLocation are not
        // copied; visible stays true.
        this.effect = null;
    }

    public void setOptions(Map<PageEffect, Object> options)
    {
        // The value under PARALLAX must be a DocumentSettings.Border or null; a missing key clears
        // the effect.
        setEffect((DocumentSettings.Border) options.get(PageEffect.PARALLAX));
    }

    public void setAnimator(DocumentSettings animator)
    {
        this.animator = animator;
    }

    public DocumentSettings getAnimator()
    {
        return this.animator;
    }

    public void setEffect(DocumentSettings.Border effect)
    {
        this.effect = effect;
    }

    public DocumentSettings.Border getEffect()
    {
        return effect;
    }

    /**
     * @return the id of the page
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setParentArticle(String id)
    {
        this.parentArticle = id;
    }

    /**
     * @return teh file name of the page
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * set the file name of the page
     *
     * @param fileName
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * @return the file name of the preview
     */
    public String getPreview()
    {
        return preview;
    }

    /**
     * set the file name of the preview
     *
     * @param preview
     */
    public void setPreview(String preview)
    {
        this.preview = preview;
    }

    /**
     * @return the name of the page
     */
    public String getName()
    {
        return name;
    }

    /**
     * set the name of the page
     *
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the name of the thumbnail file
     */
    public String getThumbnail()
    {
        return this.thumbnail;
    }

    /**
     * set the name of the thumbnail file
     *
     * @param thumbnail
     */
    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    /**
     * @return the background color
     */
    public String getBackgroundColor()
    {
        return this.backgroundColor;
    }

    /**
     * set the background color
     *
     * @param backgroundColor
     */
    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the size of the page
     */
    public Constants.Size getSize()
    {
        return this.size;
    }

    /**
     * set the size of the page
     *
     * @param size
     */
    public void setSize(Constants.Size size)
    {
        this.size = size;
    }

    /**
     * @return the index in the pdf
     */
    public int getIndexInPdf()
    {
        return this.indexInPdf;
    }

    /**
     * set the index in the pdf
     *
     * @param idx
     */
    public void setIndexInPdf(int idx)
    {
        this.indexInPdf = idx;
    }

    /**
     * @return the label of the page
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * set the label of the page
     *
     * @param label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder()
    {
        return this.sortOrder;
    }

    public void setOrderIndex(int orderIndex)
    {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex()
    {
        return this.orderIndex;
    }

    /**
     * @return the cover path
     */
    public String getCoverPath()
    {
        return this.coverPath;
    }

    /**
     * set the cover path
     *
     * @param coverPath
     */
    public void setCoverPath(String coverPath)
    {
        this.coverPath = coverPath;
    }

    /**
     * @return the list of LayoutElementDescription
     */
    public List<LayoutElementDescription> getLayoutElements()
    {
        return this.layoutElements;
    }

    /**
     * @return the list of reading motion
     */
    public List<ReadingMotion> getReadingMotions()
    {
        return this.readingMotions;
    }

    /**
     * set the list of reading motion
     *
     * @param readingMotions
     */
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions)
    {
        this.readingMotions = readingMotions;
    }

    /**
     * to display the object in text format
     */
    public String toString()
    {

        StringBuffer sB = new StringBuffer();
        sB.append("[Page: ");
        sB.append("id=" + this.id + ", ");
        sB.append("fileName=" + this.fileName + ", ");
        sB.append("preview=" + this.preview + ", ");
        sB.append("name=" + this.name + ", ");
        sB.append("thumbnail=" + this.thumbnail + ", ");
        sB.append("backgroundColor=" + this.backgroundColor + ", ");
        sB.append("readingMotions=" + this.readingMotions + ", ");
        sB.append("size=" + this.size + ", ");
        sB.append("indexInPDF=" + this.indexInPdf);
        sB.append("]");

        return sB.toString();
    }

    /**
     * @return the clone of the instance
     */
    public Page copy()
    {

        // Only the fields below are carried over. All others keep the values the default
        // constructor gives them.
        Page page = new Page();

        page.id = this.id;
        page.backgroundColor = this.backgroundColor;
        page.fileName = this.fileName;
        page.indexInPdf = this.indexInPdf;
        page.name = this.name;
        page.preview = this.preview;
        page.thumbnail = this.thumbnail;
        page.renderer = this.renderer;
        // The copy shares the source's status object, so the one created for it by the constructor
        // is dropped and load counts and memory stay common to both pages.
        page.memory = this.memory;


        if (this.size != null)
        {
            page.size = this.size.copy();
        }

        if (this.layoutElements != null)
        {
            // The casts need the lists to be ArrayLists, or they throw ClassCastException.
            // ArrayList.clone copies the list but not its elements, so both pages hold the same
            // element objects.
            page.layoutElements = (List<LayoutElementDescription>)((ArrayList<LayoutElementDescription>)this.layoutElements).clone();
        }

        if (this.readingMotions != null)
        {
            page.readingMotions = (List<ReadingMotion>)((ArrayList<ReadingMotion>)this.readingMotions).clone();
        }

        if (this.layoutElementList != null)
        {
            page.layoutElementList = (List<ActionListElementDescription>)((ArrayList<ActionListElementDescription>)this.layoutElementList).clone();
        }

        return page;
    }

    @Override
    public Object clone()
    {

        // Returns a copy() result, so a Spread clone is a plain Page without its pages.
        return this.copy();
    }

    /**
     * set the ownerId
     */
    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    /**
     * @return the ownerId
     */
    public String getOwnerId()
    {
        return this.ownerId;
    }

    /**
     * @return the layer of the page
     */
    public Layout2 getLayer()
    {
        return this.layer;
    }

    /**
     * set the layer of the page
     *
     * @param layer
     */
    public void setLayer(Layout2 layer)
    {
        this.layer = layer;
    }

    public List<ActionListElementDescription> getLayoutElementList()
    {
        return this.layoutElementList;
    }

    public void addLayoutElement(ActionListElementDescription layoutElement)
    {
        // Needs a non-null layoutElementList, which the Parcel constructor does not create.
        this.layoutElementList.add(layoutElement);
    }

    /**
     * @return the renderer of the page
     */
    public ReaderSettings getRenderer()
    {
        return renderer;
    }

    /**
     * set the renderer of the page
     *
     * @param renderer
     */
    public void setRenderer(ReaderSettings renderer)
    {
        this.renderer = renderer;
    }

    /**
     * @return the memory monitor used by the page
     */
    public PageStatus getMemory()
    {
        return memory;
    }

    /**
     * bind the layoutElement memory footprint and status with the page
     *
     * @param model the bound mode;
     */
    private void bindElement(final LayoutElementDescription model)
    {

        // Every call registers new listener instances. Status only drops a listener already
        // registered as the same object, so binding one element twice counts its changes twice.
        model.getState().addListener(ElementStatus.ElementProperty.STATE.toString(),
                new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        Status.LoadState to = (Status.LoadState)evt.getNewValue();
                        Status.LoadState from = (Status.LoadState)evt.getOldValue();
                        // Entering Loaded adds one. Leaving Loaded subtracts one, and any other
                        // change adds nothing. None to Loading: 0. Loading to
                        // Loaded: +1. Loaded to None: -1.
                        if (to == Status.LoadState.Loaded)
                        {
                            getMemory().incrementLoadedCount();
                        }
                        else if (from == Status.LoadState.Loaded)
                        {
                            getMemory().decrementLoadedCount();
                        }
                    }
                });

        model.getState().addListener(ElementStatus.ElementProperty.MEMORY.toString(),
                new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        // Both values must be non-null Longs, since unboxing a null throws
                        // NullPointerException.
                        Long to = (Long)evt.getNewValue();
                        Long from = (Long)evt.getOldValue();
                        long memory = getMemory().getMemory();
                        // The element's change is applied to the page total. With an old value of
                        // 100 and a new value of 250, 150 is added.
                        memory += ((to - from));
                        getMemory().setMemory(memory);
                    }
                });
    }

    /**
     * Add a layoutElement in the page
     *
     * @param layoutElement the layoutElement associated with the model
     */
    public void addLayoutElement(LayoutElementDescription layoutElement)
    {
        // A null element is ignored.
        if (layoutElement != null)
        {
            // The page is set before binding, so listeners only ever run for an element that
            // already points to this page.
            layoutElement.setPage(this);
            layoutElements.add(layoutElement);
            this.bindElement(layoutElement);
        }
    }

    /**
     * @return true if the page is enabled false in the other case
     */
    public boolean getEnabled()
    {
        return this.enabled;
    }

    /**
     * set if the page is enabled or not
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @return the key used to cache the page
     */
    public String getCacheKey()
    {
        return this.cacheKey;
    }

    /**
     * set the key used to cache the page
     *
     * @param cacheKey
     */
    public void setCacheKey(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    /**
     * @return the cacheName
     */
    public String getCacheName()
    {
        return cacheName;
    }

    /**
     * @param cacheName the cacheName to set
     */
    public void setCacheName(String cacheName)
    {
        this.cacheName = cacheName;
    }

    /**
     * set the scale to use for rendering
     *
     * @param scale
     */
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * get the scale used to render
     *
     * @return the scale
     */
    public float getScale()
    {
        return scale;
    }

    /**
     * set the visibility of the page
     *
     * @param visible
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @return the visibility of the page
     */
    public boolean getVisible()
    {
        return this.visible;
    }

    /**
     * @return the position of the page
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * set the position of the page
     *
     * @param position
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * @param pageIndex the pageIndex to set
     */
    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    /**
     * set the variants
     *
     * @param variants
     */
    public void setVariants(Hashtable<String, LayoutDescription> variants)
    {
        this.variants = variants;
    }

    /**
     * @return the current variant in function of the screen orientation
     */
    public LayoutDescription getVariant(Context context)
    {
        // Needs variants set and non-empty. The last fallback calls nextElement without checking,
        // which throws NoSuchElementException on an empty table.
        LayoutDescription variant = null;
        int screenOrientation = LayoutDescription.landscape;

        // get the screen orientation
        int orientation = context.getResources().getConfiguration().orientation;

        // map the screen orientation with the variant type
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Only portrait maps to the portrait variant. Landscape, square and undefined
            // orientations all look up the landscape variant.
            screenOrientation = LayoutDescription.portrait;
        }

        // find the variant
        variant = this.findVariant(screenOrientation);

        // if no variant has been found
        if (variant == null)
        {
            // try to find for the "any" orientation
            variant = this.findVariant(LayoutDescription.any);
        }
        // if still no variant has been found
        if (variant == null)
        {
            // get the first variant properly
            Enumeration<String> keys = variants.keys();
            // Hashtable gives no fixed key order, so which variant is "first" here is not defined.
            String currentLayout = keys.nextElement();
            variant = variants.get(currentLayout);
        }

        return variant;
    }

    /**
     * @return the variant compatible with the passed type (see LayoutDescription)
     */
    public LayoutDescription findVariant(int type)
    {
        LayoutDescription variant = null;

        // Every entry is checked without stopping, so when several variants share the type, the
        // last one in Hashtable enumeration order wins. Returns null when none match.
        for (Enumeration<String> keys = variants.keys(); keys.hasMoreElements(); )
        {
            String currentLayout = keys.nextElement();
            if (variants.get(currentLayout).getType() == type)
            {
                variant = variants.get(currentLayout);
            }
        }

        return variant;
    }

    /**
     * add an overlay
     *
     * @param overlay
     */
    public void addOverlay(final LayoutElementDescription overlay)
    {
        overlays.add(overlay);
    }

    /**
     * @return the list of overlays
     */
    public List<LayoutElementDescription> getOverlays()
    {
        return overlays;
    }

    /**
     * @return true if the page is locked, false in another case
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * set if the page is locked or not
     *
     * @param locked
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order and types must match the Parcel constructor exactly. Spread appends its pages
        // after these fields.
        dest.writeString(ownerId);
        dest.writeString(id);
        dest.writeString(parentArticle);
        dest.writeString(fileName);
        dest.writeString(preview);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(backgroundColor);
        // The cast needs layoutElements to be an ArrayList, and its elements must be Serializable
        // for writeSerializable to succeed.
        dest.writeSerializable((ArrayList<LayoutElementDescription>)layoutElements);
        dest.writeParcelable(size, flags);
        dest.writeInt(indexInPdf);
        dest.writeString(label);
        dest.writeInt(sortOrder);
        dest.writeInt(orderIndex);
        dest.writeString(cacheKey);
        dest.writeString(cacheName);
    }

    /**
     * @param renderIndex the renderIndex to set
     */
    public void setRenderIndex(int renderIndex)
    {
        this.renderIndex = renderIndex;
    }

    /**
     * @return the renderIndex
     */
    public int getRenderIndex()
    {
        return renderIndex;
    }

    /**
     * return true if the page has layoutElement to load
     */
    public boolean hasPendingLoad()
    {
        // Only selected elements count. An element that is not selected never makes the page
        // pending, and an empty list gives false.
        for (LayoutElementDescription model : this.getLayoutElements())
        {
            if (model.isSelected())
            {
                if (model.getState().getLoadState() != Status.LoadState.Loaded)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPositionLocation(PagePositionLocation pageLocation) {
        positionLocation = pageLocation;
    }

    public PagePositionLocation getPositionLocation() {
        return positionLocation;
    }

    public List<Location2> getLocations() {
        // The list always holds exactly one entry, which is null when no position location has
        // been set.
        List<Location2> locations = new ArrayList<Location2>();
        locations.add(positionLocation);
        return locations;
    }

    public Location2[] getLocationArray() {
        return new Location2[] {positionLocation};
    }
}
