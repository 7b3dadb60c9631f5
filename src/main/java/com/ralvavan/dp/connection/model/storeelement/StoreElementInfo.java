/*
 * Abstract base for store elements whose constructor parses a JSON-derived map into shared layout
 * fields: id, height in pixels, background color, flags, type, references, images, content size
 * and render type. Subclasses call it first, then read their own keys from the same map, and
 * several overwrite render afterwards. The keys extraFields, references and images are each read
 * twice, once in structured form and once as a string. It implements Serializable, so its fields
 * must stay serializable.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.view.StoreModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StoreElementInfo implements Serializable{

    private static String TAG = StoreElementInfo.class.getSimpleName();

    protected String id;
    protected int height;
    /**
     * Not read from the map; only setSpanCount changes it, so it is 0 until a caller sets it.
     */
    private int spanCount;
    protected String backgroundColor;
    protected boolean hasBackgroundColor;
    protected HashMap<String, Object> extraFields;
    protected String extraFieldsString;
    protected boolean sticky;
    protected boolean hidden;
    protected ElementType type;
    protected String reference;
    protected String referenceString;
    protected List<String> references;
    protected LinkTarget target;
    protected List<String> images;
    protected String imagesString;
    protected RenderType render;

    //content object
    protected Size size;

    public static enum ElementType {UNKNOWN, STORE_MODEL, CATEGORY, FEATURED_ITEM, HTML_WEB, VIDEO, VIEW, ISSUE, TITLE, SUBSCRIPTION}
    public static enum LinkTarget {_self, _blank}

    public enum RenderType {
        
        List,
        Grid,
        Card,
        Banner,
        Pager,
        Native,
        Container
    }

    /**
     * Content dimensions in pixels; both stay 0 when the "content" map or its keys are absent.
     */
    public static class Size implements Serializable {

        private int width = 0;
        private int height = 0;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Sets only id and height and leaves every other field null or default; it is protected, so it
     * serves subclasses and package code.
     */
    protected StoreElementInfo() {
        id = "";
        height = 0;
    }

    @SuppressWarnings("unchecked")
    protected StoreElementInfo(Context context, Map<String, Object> jsonStoreElement) {

        // A null map leaves every field at its Java default, including a null type and a null
        // render.
        if (jsonStoreElement != null) {

            id = CollectionsUtils.optStringFromMap(jsonStoreElement, "id", "");

            hasBackgroundColor = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "hasBackgroundColor", false);
            String bColor = null;
            // Without the flag, backgroundColor stays null even when a "backgroundColor" key is
            // present.
            if (hasBackgroundColor) {
                bColor = CollectionsUtils.optStringFromMap(jsonStoreElement, "backgroundColor", null);
                bColor = parseBackgroundColor(bColor);
            }

            backgroundColor = bColor;

            // StoreModelUtils.parseHeights derives the height from the map and context, and
            // DensityUtils converts it from dp to pixels. A result of 0 is only logged, not
            // rejected.
            height = DensityUtils.dpToPx(StoreModelUtils.parseHeights(context, jsonStoreElement));
            if (height == 0) {

                Log.d("Debug", "Warning StoreElementInfo: Store element height is 0");
            }

            extraFields = CollectionsUtils.optHashMapFromMap(jsonStoreElement, "extraFields", new HashMap<String, Object>());
            extraFieldsString = CollectionsUtils.optStringFromMap(jsonStoreElement, "extraFields", "");
            hidden = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "hidden", false);
            sticky = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "sticky", false);
            // valueOf needs the exact constant name, such as "VIDEO"; any other string throws
            // IllegalArgumentException out of this constructor. The same holds for target and
            // render below.
            type = StoreElementInfo.ElementType.valueOf(CollectionsUtils.optStringFromMap(jsonStoreElement, "type", ElementType.UNKNOWN.toString()));
            reference = CollectionsUtils.optStringFromMap(jsonStoreElement, "reference", "");
            references = CollectionsUtils.optStringListFromMap(jsonStoreElement, "references", new ArrayList<String>());
            // The same "references" key as the line above, this time read as a string alongside
            // the list form.
            referenceString = CollectionsUtils.optStringFromMap(jsonStoreElement, "references", "");
            target = StoreElementInfo.LinkTarget.valueOf(CollectionsUtils.optStringFromMap(jsonStoreElement, "target", LinkTarget._self.toString()));
            images = CollectionsUtils.optStringListFromMap(jsonStoreElement, "images", new ArrayList<String>());
            imagesString = CollectionsUtils.optStringFromMap(jsonStoreElement, "images", "");

            // Content object
            size = new Size();
            HashMap<String, Object> optHashMapFromMap = CollectionsUtils.optHashMapFromMap(jsonStoreElement, "content", new HashMap<String, Object>());

            if (!optHashMapFromMap.isEmpty()) {

                // Width and height arrive in dp and are stored as pixels, so they scale with
                // screen density.
                size.setWidth(DensityUtils.dpToPx(CollectionsUtils.optIntFromMap(optHashMapFromMap, "width", 0)));
                size.setHeight(DensityUtils.dpToPx(CollectionsUtils.optIntFromMap(optHashMapFromMap, "height", 0)));
            }

            // Defaults to Banner; subclasses such as NativeElement and PagerElement replace it
            // after this constructor returns.
            render = RenderType.valueOf(CollectionsUtils.optStringFromMap(jsonStoreElement, "render", RenderType.Banner.toString()));
        }
    }

    /**
     * Normalises a color string: null or empty input is returned unchanged, and a missing leading
     * '#' is added. Anything Color.parseColor rejects becomes "#FFFFFF". Example: "FF0000" becomes
     * "#FF0000", while "zz" becomes "#zz", fails parsing and turns into "#FFFFFF".
     */
    private String parseBackgroundColor(String backgroundColor) {

        if (!TextUtils.isEmpty(backgroundColor)) {

            if (backgroundColor.charAt(0) != '#') {

                backgroundColor = "#"+backgroundColor;
            }

            try {
                // Called only to validate the string; the parsed int is discarded.
                Color.parseColor(backgroundColor);
            } catch (IllegalArgumentException e) {

                backgroundColor = "#FFFFFF";
            }
        }

        return backgroundColor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public HashMap<String, Object> getExtraFields() {
        return extraFields;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean hasBackgroundColor() {
        return hasBackgroundColor;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public Size getSize() {
        return size;
    }

    public ElementType getType() {
        return type;
    }

    public String getReference() {
        return reference;
    }

    public String getReferenceString() {
        return referenceString;
    }

    public List<String> getReferences() {
        return references;
    }

    public LinkTarget getTarget() {
        return target;
    }

    public List<String> getImages() {
        return images;
    }

    public RenderType getRender() {
        return render;
    }

    public String getImagesString() {
        return imagesString;
    }

    public String getExtraFieldsString() {
        return extraFieldsString;
    }

    @Override
    public String toString() {

        // Prints "null" for the metadata size when extraFields was never parsed, for example after
        // the no-argument constructor.
        return "{"+TAG+" - id:"+id+" height:"+height+" type:"+type+" metadata size:"+(extraFields == null ? "null" : extraFields.size())+"}";
    }
}
