package com.ralvavan.dp.reader.gallery;

import android.content.Context;

import com.ralvavan.dp.reader.model.gallery.GalleryConfig;
import com.ralvavan.dp.reader.model.gallery.GalleryGroup;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.gallery.GallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the gallery shared by the gallery screens: the images (the data source), the
 * sort chosen by the user (an "author" of the gallery), the groups the sort makes, the selected
 * image, and whether the strip is being dragged or is frozen. The thumbnails of the strip are
 * squares of the configured width.
 */
public class GalleryController {

    /** Thumbnail side when the gallery configures none. */
    private static final int DEFAULT_THUMBNAIL_SIZE = 100;

    private static GalleryController instance = new GalleryController(null);

    private GallerySection dataSource;
    private final List<String> groupKeys = new ArrayList<String>();
    private final List<Integer> groupStarts = new ArrayList<Integer>();
    private int selectedIndex;
    private boolean frozen;
    private boolean dragging;

    private GalleryController(GallerySection dataSource) {
        this.dataSource = dataSource;
        refresh();
    }

    /**
     * @return the gallery state; its data source is null until a gallery is opened.
     */
    public static GalleryController getInstance() {
        return instance;
    }

    /**
     * @return the gallery state for the given images, made anew when the images are not the ones
     * already shown.
     */
    public static GalleryController getOrCreateInstance(Context context, GallerySection dataSource) {
        if (instance.dataSource != dataSource) {
            instance = new GalleryController(dataSource);
        }
        return instance;
    }

    public GallerySection getDataSource() {
        return dataSource;
    }

    // Sorts ("authors")

    /**
     * @return the names of the sorts the gallery offers.
     */
    public String[] getAuthors() {
        if (dataSource == null || dataSource.getGroups() == null) {
            return new String[0];
        }
        List<GallerySort> sorts = dataSource.getGroups();
        String[] names = new String[sorts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sorts.get(i).getName();
        }
        return names;
    }

    /**
     * Sorts the images with the sort of that name and groups them by their sort value.
     */
    public void selectAuthor(String name) {
        if (dataSource == null || name == null) {
            return;
        }
        GallerySort sort = dataSource.findGroup(name);
        if (sort != null) {
            dataSource.sortBy(sort.getSort());
        }
        refresh();
    }

    /**
     * Recomputes the groups from the current order of the images.
     */
    public void refresh() {
        groupKeys.clear();
        groupStarts.clear();
        if (dataSource == null) {
            return;
        }
        List<LEImageDescription> images = dataSource.getImages();
        String previous = null;
        for (int i = 0; i < images.size(); i++) {
            String value = dataSource.getSortValue(images.get(i));
            String key = value != null ? value : "";
            if (i == 0 || !key.equals(previous)) {
                groupKeys.add(key);
                groupStarts.add(i);
            }
            previous = key;
        }
    }

    // Groups

    public List<String> getGroupKeys() {
        return groupKeys;
    }

    /**
     * @return the look of the group (taken from the configured groups in turn), or null.
     */
    public GalleryGroup getGroupItem(String groupName) {
        GalleryConfig config = dataSource != null ? dataSource.getConfig() : null;
        int index = groupKeys.indexOf(groupName);
        if (config == null || config.getGroups() == null || config.getGroups().isEmpty() || index < 0) {
            return null;
        }
        return config.getGroups().get(index % config.getGroups().size());
    }

    /**
     * @return the width in pixels of the group's part of the strip.
     */
    public int getGroupWidth(String groupName) {
        int index = groupKeys.indexOf(groupName);
        if (index < 0) {
            return 0;
        }
        return groupSize(index) * getThumbnailSize();
    }

    /**
     * @return the height in pixels of the strip (one thumbnail).
     */
    public int getPageCount() {
        return getThumbnailSize();
    }

    /**
     * @return the width in pixels of the whole strip.
     */
    public int getTotalWidth() {
        return dataSource != null ? dataSource.getImages().size() * getThumbnailSize() : 0;
    }

    /**
     * @return the index of the group holding the image at that index, 0 if none.
     */
    public int groupIndexOf(int imageIndex) {
        for (int i = groupStarts.size() - 1; i >= 0; i--) {
            if (imageIndex >= groupStarts.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @return the index of the first image of the group with that key, or else of the image with
     * that tag.
     */
    public int indexOfGroup(String key) {
        int group = groupKeys.indexOf(key);
        if (group >= 0) {
            return groupStarts.get(group);
        }
        return dataSource != null ? dataSource.indexOfImage(key) : 0;
    }

    /**
     * @return how far in pixels the image lies from the start of its group.
     */
    public int computeScrollOffset(int groupIndex, int imageIndex) {
        if (groupIndex < 0 || groupIndex >= groupStarts.size()) {
            return 0;
        }
        return (imageIndex - groupStarts.get(groupIndex)) * getThumbnailSize();
    }

    // Selection and interaction

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void freeze() {
        frozen = true;
    }

    public void unfreeze() {
        frozen = false;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void startDragging() {
        dragging = true;
    }

    public void stopDragging() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    private int groupSize(int index) {
        int end = index + 1 < groupStarts.size() ? groupStarts.get(index + 1) : dataSource.getImages().size();
        return end - groupStarts.get(index);
    }

    private int getThumbnailSize() {
        GalleryConfig config = dataSource != null ? dataSource.getConfig() : null;
        return config != null && config.getWidth() > 0 ? config.getWidth() : DEFAULT_THUMBNAIL_SIZE;
    }
}
