/*
 * Describes a slicing game element: a slice name, a source name and image sources, a description,
 * orientation, a slice count, per-slice settings, and action lists run at start, at end and on
 * tap. Setters turn integer or string codes into the enums defined here. The list-valued members
 * are filled only by appending through the add methods. Their getters return the live lists, so
 * changes made through them show up in this description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LESliceDescription extends LayoutElementDescription {

    public enum SliceOrientation {

        VERTICAL_SLICE,
        HORIZONTAL_SLICE;

        public boolean isVertical() {
            return equals(VERTICAL_SLICE);
        }
    }

    public enum SliceType {

        SLICE_SIMPLE,
        SLICE_SURVIVAL;

        public boolean isSurvival() {
            return equals(SLICE_SURVIVAL);
        }
    }
    
    public enum SliceSizeMode {

        RANDOM_SIZE,
        FIXED_SIZE,
        PUZZLE_MODE;

        public boolean isPuzzleMode() {
            return equals(PUZZLE_MODE);
        }
    }

    /**
     * Inner class, so each item is created through an LESliceDescription. type and sizeMode stay
     * null until their setters run, and the numeric fields stay 0.
     */
    public class SliceItem {

        private SliceType type;
        private int rows;
        private float spacing;
        private boolean randomized;
        private SliceSizeMode sizeMode;
        private int padding;
        private int columns;
        private float tileScale;
        private int pieceCount;
        private int tileSize;
        private String label;

        public boolean isRandomized() {
            return randomized;
        }

        public void setLabel(String aStr) {
            label = aStr;
        }

        public void setTileSize(int aSize) {
            tileSize = aSize;
        }

        public int getTileSize() {
            return tileSize;
        }

        public void setSpacing(float aSpacing) {
            spacing = aSpacing;
        }

        public float getSpacing() {
            return spacing;
        }

        public void setTileScale(float aScale) {
            tileScale = aScale;
        }

        public float getTileScale() {
            return tileScale;
        }

        public void setRows(int aRowCount) {
            rows = aRowCount;
        }

        public int getRows() {
            return rows;
        }

        public SliceSizeMode getSizeMode() {
            return sizeMode;
        }

        public void setSizeMode(int aSizeMode) {
            // 0 gives RANDOM_SIZE and 1 gives FIXED_SIZE. Any other value, including negatives,
            // gives PUZZLE_MODE.
            sizeMode =  ( aSizeMode == 0 ) ? SliceSizeMode.RANDOM_SIZE : ( aSizeMode == 1 ) ? SliceSizeMode.FIXED_SIZE : SliceSizeMode.PUZZLE_MODE; 
        }

        public void setPieceCount(int aPieceCount) {
            pieceCount = aPieceCount;
        }
        
        public int getPieceCount() {
            return pieceCount;
        }

        public void setPadding(int aPadding) {
            padding = aPadding;
        }
        
        public int getPadding() {
            return padding;
        }

        public void setColumns(int aColumnCount) {
            columns = aColumnCount;
        }
        
        public int getColumns() {
            return columns;
        }

        public SliceType getType() {
            return type;
        }

        public void setType(String aType) {
            // Only the exact string "local.gameSettingsSurvival" selects SLICE_SURVIVAL. Every
            // other string gives SLICE_SIMPLE, and a null argument throws NullPointerException.
            type = aType.equals("local.gameSettingsSurvival") ? SliceType.SLICE_SURVIVAL : SliceType.SLICE_SIMPLE;
        }
    }

    private String sliceName;
    private String sourceName;
    private List<FileSource> sources = new ArrayList<FileSource>();
    
    ////////////////////////////////
    // Style
    ////////////////////////////////
    private String description;
    private SliceOrientation orientation;

    /**
     * Stored independently of slices: setting it does not change the list, and adding slices does
     * not update it.
     */
    private int sliceCount;
    private List<SliceItem> slices = new ArrayList<SliceItem>();

    /**
     * These three lists are package-private, so classes in this package can reach them directly as
     * well as through the getters and add methods.
     */
    List<AveActionDescription> startActions = new ArrayList<AveActionDescription>();
    List<AveActionDescription> endActions = new ArrayList<AveActionDescription>();
    List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();
    
    public String getSliceName() {
        return sliceName;
    }

    public void setSliceName(String sliceName) {
        this.sliceName = sliceName;
    }

    
    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FileSource> getSources() {
        return sources;
    }

    public void addSources(List<FileSource> sources) {
        // Appends rather than replaces, so adding the same list twice doubles its entries. A null
        // list throws NullPointerException. addSlices and the action add methods behave the same
        // way.
        this.sources.addAll(sources);
    }

    public SliceOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(int aVertical) {
        // 1 selects VERTICAL_SLICE, and every other value, including 0 and -1, selects
        // HORIZONTAL_SLICE. Both cases go through the enum overload below.
        if (aVertical == 1) {
            this.setOrientation(SliceOrientation.VERTICAL_SLICE);
        } else {
            this.setOrientation(SliceOrientation.HORIZONTAL_SLICE);
        }
    }

    public void setOrientation(SliceOrientation aOrientation) {
        this.orientation = aOrientation;
    }

    public int getSliceCount() {
        return sliceCount;
    }

    public void setSliceCount(int aSliceCount) {
        sliceCount = aSliceCount;
    }

    public List<SliceItem> getSlices() {
        return slices;
    }

    public void addSlices(List<SliceItem> slices) {
        this.slices.addAll(slices);
    }

    public List<AveActionDescription> getStartActions() {
        return startActions;
    }

    public void addStartActions(List<AveActionDescription> aStartActions) {
        startActions.addAll(aStartActions);
    }

    public List<AveActionDescription> getEndActions() {
        return endActions;
    }

    public void addEndActions(List<AveActionDescription> aEndActions) {
        endActions.addAll(aEndActions);
    }

    public void addTapActions(List<AveActionDescription> actions) {
        tapActions.addAll(actions);
    }

    public List<AveActionDescription> getTapActions() {
        return tapActions;
    }
}
