/*
 * Lays out a two-dimensional grid as a pager of pagers. The outer DirectionalPager pages through
 * rows, and each row is an inner DirectionalPager, inflated from a layout and set to vertical
 * orientation, that pages through that row's cells. An Adapter2D supplies the row counts, cell
 * counts and cell views. setAdapter wraps it in a RowAdapter for the outer pager, and each row
 * pager gets a CellAdapter bound to one row index. The children* fields hold shared row settings
 * that applyConfiguration copies onto each new row pager, and attach and detach events from both
 * levels are turned into row and cell pairs for an OnCellChange2DListener.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ralvavan.framework.R;

/**
 * Also implements the 1D cell listener: onCellAttached and onCellDetached report events only from
 * the pager of the current row.
 */
public class Directional2DPager extends DirectionalPager implements DirectionalPager.OnCellChangeListener {

    /**
     * Data source for the grid. Each row can have its own cell count, and observers registered
     * here are told when the data changes.
     */
    public interface Adapter2D {
        public int getRowCount();
        public int getCellCount(int rowIndex);
        public View getCellView(int rowIndex, int cellIndex, View convert, ViewGroup parent);
        public void registerObserver(DataSetObserver observer);
        public void unregisterObserver(DataSetObserver observer);
    }

    /**
     * Base Adapter2D that keeps its observers in a DataSetObservable, so subclasses only need to
     * supply rows and cells.
     */
    public static abstract class ObservableAdapter2D implements Adapter2D {
        private final DataSetObservable observable = new DataSetObservable();

        @Override
        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        /**
         * DataSetObservable.notifyChanged calls onChanged on each registered observer, including
         * the pager's dataSetObserver added in setAdapter.
         */
        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    /**
     * The real adapter, not the delegate adapter used insde this 1D pager.
     */
    protected Adapter2D adapter;
    /**
     * Receives row and cell indices. Installed only through setOnCellChange2DListener, because the
     * 1D setter throws.
     */
    protected OnCellChange2DListener cellChangeListener;

    protected float childrenCellRatio = 1f;
    protected int childrenCellSpacing = 0;
    protected boolean childrenInverted = true;
    /**
     * Copies childrenInverted when the field is initialized, so it starts as true. Later calls to
     * setChildrenInverted do not change it.
     */
    protected boolean childrenWrapped = childrenInverted;
    protected boolean childrenLoopEnabled = false;
    /**
     * Stored as "locked" flags, the inverse of the "enable" arguments that setScrollLocked takes.
     * The defaults lock vertical scrolling only.
     */
    protected boolean childrenHorizontalLocked = false;
    protected boolean childrenVerticalLocked = true;
    protected boolean childrenHorizontalEnabled = true;
    protected boolean childrenVerticalEnabled = true;
    protected boolean childrenSnapEnabled = true;
    protected boolean childrenFlingEnabled = true;
    protected boolean childrenHorizontalEdgeEffect = false;
    protected boolean childrenVerticalEdgeEffect = false;
    protected boolean childrenHorizontalScrollBar = true;
    protected boolean childrenVerticalScrollBar = true;

    public Directional2DPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This bin belongs to the outer pager, and its scrapViews hold detached row pagers. Each
        // setChildren... method updates them so that a recycled row picks up the current settings.
        recycleBin = new RecycleBin();
        keyedCellListener = new KeyedCellListener();
        // ViewGroups skip onDraw by default. Clearing this flag makes the framework call this
        // pager's drawing code.
        setWillNotDraw(false);
    }
    public Directional2DPager(Context context) {
        this(context, null);
    }
    public Directional2DPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Apply pager configuration on the content pagers.<br/>
     * You don't usually need to call this method yourself.
     *
     * @param pager the pager to configure.
     */
    public void applyConfiguration(DirectionalPager pager) {
        // Rows always page vertically. Only the horizontal and vertical enable flags come from the
        // settings.
        pager.setOrientation(DirectionalPager.Orientation.VERTICAL, childrenHorizontalEnabled, childrenVerticalEnabled);
        pager.setCellRatio(childrenCellRatio);
        pager.setCellSpacing(childrenCellSpacing);
        pager.setWrapped(childrenWrapped);
        pager.setInverted(childrenInverted);
        pager.setLoopEnabled(childrenLoopEnabled);
        // Negates the stored lock flags back into enable flags. For example,
        // setChildrenScrollLocked(true, false) stores horizontalLocked=false and
        // verticalLocked=true, and this line then passes (true, false), the same values the live
        // call passed.
        pager.setScrollLocked(!childrenHorizontalLocked, !childrenVerticalLocked);
        pager.setLayoutDirectionCompat(getLayoutDirectionCompat());
        // The velocity and layout direction come from this outer pager, not from a children*
        // field. There is no setChildren... method for them, so only new row pagers get them.
        pager.setVelocity(velocity);
        pager.setSnapEnabled(childrenSnapEnabled);
        pager.setFlingEnabled(childrenFlingEnabled);
        pager.setEdgeEffectEnabled(childrenHorizontalEdgeEffect, childrenVerticalEdgeEffect);
        pager.setScrollBarEnabled(DirectionalPager.Orientation.VERTICAL, childrenHorizontalScrollBar, childrenVerticalScrollBar);
    }

    /**
     * Not supported: this pager is a 2D pager, it doesn't have a 1D adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows must come from an Adapter2D. Throwing here keeps a plain ListAdapter from replacing
        // the RowAdapter that setAdapter(Adapter2D) installs.
        throw new UnsupportedOperationException("Can't set a 1D adapter on a 2D pager");
    }

    /**
     * Set the real adapter for the 2D pager, it will be used to popluate cells.
     *
     * @param newAdapter the new Adapter2D
     */
    public void setAdapter(Adapter2D newAdapter) {
        // Before switching adapters, detaches from the old one and clears every current row view
        // and cellViews, so no row built from old data stays on screen.
        if (adapter != null) {
            adapter.unregisterObserver(dataSetObserver);
            recycleAllViews();
            removeAllViewsInLayout();
            cellViews.clear();
        }

        adapter = newAdapter;
        // A null adapter is allowed here. The observer is registered only when there is an adapter
        // to observe.
        if (adapter != null) {
            adapter.registerObserver(dataSetObserver);
        }

        // A new RowAdapter, with its own new cell RecycleBin, is created on every call. The 1D
        // super.setAdapter is still how the outer pager gets its rows.
        super.setAdapter(new RowAdapter(getContext()));
    }

    /**
     * Not supported: this pager is a 2D pager, it doesn't have a 1D listener.
     */
    @Override
    public void setOnCellChangeListener(OnCellChangeListener listener) {
        throw new UnsupportedOperationException("Can't set a 1D listener on a 2D pager");
    }
    public void setOnCellChange2DListener(OnCellChange2DListener listener) {
        this.cellChangeListener = listener;
        // Creates a new ChildCellListener on each call and passes it to super, because this
        // class's own setOnCellChangeListener throws.
        super.setOnCellChangeListener(new ChildCellListener());
    }

    @Override
    public void onCellAttached(int index, View view, DirectionalPager pager) {
        // Only the row pager at the outer currentPosition counts. Events from rows beside it are
        // ignored, and currentPosition is reported as the row index.
        if (cellChangeListener != null && pager == cellViews.get(currentPosition)) {
            cellChangeListener.onCellAttached(currentPosition, index, view);
        }
    }

    @Override
    public void onCellDetached(int index, View view, DirectionalPager pager) {
        if (cellChangeListener != null && pager == cellViews.get(currentPosition)) {
            cellChangeListener.onCellDetached(currentPosition, index, view);
        }
    }

    /**
     * Set as the 1D listener on every row pager that RowAdapter creates. It maps the pager back to
     * its row through cellViews.
     */
    protected KeyedCellListener keyedCellListener; // instanciated in constructor
    class KeyedCellListener implements OnCellChangeListener {
        @Override
        public void onCellDetached(int index, View view, DirectionalPager pager) {
            // indexOfValue returns a position in cellViews, not a row, and keyAt turns that
            // position into the row key. For example, if rows 3, 4 and 5 are at positions 0, 1 and
            // 2, the pager for row 4 gives position 1 and keyAt(1) gives row 4. A pager not in
            // cellViews gives -1 and is skipped.
            Integer rowIndex = cellViews.indexOfValue(pager);
            if (cellChangeListener != null && rowIndex != -1) {
                cellChangeListener.onCellDetached(cellViews.keyAt(rowIndex), index, view);
            }
        }
        @Override
        public void onCellAttached(int index, View view, DirectionalPager pager) {
            Integer rowIndex = cellViews.indexOfValue(pager);
            if (cellChangeListener != null && rowIndex != -1) {
                cellChangeListener.onCellAttached(cellViews.keyAt(rowIndex), index, view);
            }
        }
    }
    /**
     * Outer-level listener: the index it gets is a row index. It reports the cell that row's pager
     * is currently showing as the cell index.
     */
    class ChildCellListener implements OnCellChangeListener {
        @Override
        public void onCellDetached(int rowIndex, View view, DirectionalPager pager) {
            // If cellViews no longer holds a pager for this row, no event is sent.
            DirectionalPager delegatePager = (DirectionalPager) cellViews.get(rowIndex);
            if (cellChangeListener != null && delegatePager != null) {
                cellChangeListener.onCellDetached(rowIndex, delegatePager.currentPosition, view);
            }
        }
        @Override
        public void onCellAttached(int rowIndex, View view, DirectionalPager pager) {
            DirectionalPager delegatePager = (DirectionalPager) cellViews.get(rowIndex);
            if (cellChangeListener != null && delegatePager != null) {
                cellChangeListener.onCellAttached(rowIndex, delegatePager.currentPosition, view);
            }
        }
    }

    /**
     * Each setChildren... method follows the same pattern: store the value for applyConfiguration,
     * update the live rows in cellViews, then update the scrapped rows.
     */
    public void setChildrenCellRatio(float cellRatio) {
        childrenCellRatio = cellRatio;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setCellRatio(cellRatio);
        }
        // Scrapped rows are included so that a row taken from the recycle bin does not keep an old
        // value.
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setCellRatio(cellRatio);
        }
    }
    public float getChildrenCellRatio() {
        return childrenCellRatio;
    }

    public void setChildrenCellSpacing(int cellSpacing) {
        childrenCellSpacing = cellSpacing;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setCellSpacing(cellSpacing);
        }
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setCellSpacing(cellSpacing);
        }
    }

    public void setChildrenSnapEnabled(boolean snapEnabled) {
        childrenSnapEnabled = snapEnabled;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setSnapEnabled(snapEnabled);
        }
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setSnapEnabled(snapEnabled);
        }
    }

    public void setChildrenFlingEnabled(boolean flingEnabled) {
        childrenFlingEnabled = flingEnabled;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setFlingEnabled(flingEnabled);
        }
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setFlingEnabled(flingEnabled);
        }
    }

    public void setChildrenEdgeEffectEnabled(boolean horizontal, boolean vertical) {
        childrenHorizontalEdgeEffect = horizontal;
        childrenVerticalEdgeEffect = vertical;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setEdgeEffectEnabled(horizontal, vertical);
        }
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setEdgeEffectEnabled(horizontal, vertical);
        }
    }

    /**
     * Show or hide the scroll bars of children pagers (which scroll vertically).
     */
    public void setChildrenScrollBarEnabled(boolean horizontal, boolean vertical) {
        childrenHorizontalScrollBar = horizontal;
        childrenVerticalScrollBar = vertical;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setScrollBarEnabled(DirectionalPager.Orientation.VERTICAL, horizontal, vertical);
        }
        for (View view : recycleBin.scrapViews) {
            ((DirectionalPager) view).setScrollBarEnabled(DirectionalPager.Orientation.VERTICAL, horizontal, vertical);
        }
    }

    public void setChildrenInverted(boolean childrenInverted) {
        this.childrenInverted = childrenInverted;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setInverted(childrenInverted);
        }
        for (View view : recycleBin.scrapViews) {
            DirectionalPager pager = (DirectionalPager) view;
            pager.setInverted(childrenInverted);
        }
    }

    public void setChildrenWrapped(boolean childrenWrapped) {
        this.childrenWrapped = childrenWrapped;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setWrapped(childrenWrapped);
        }
        for (View view : recycleBin.scrapViews) {
            DirectionalPager pager = (DirectionalPager) view;
            pager.setWrapped(childrenWrapped);
        }
    }

    /**
     * Lock or unlock scrolling of children pagers.
     *
     * @param enableHorizontalScroll true to unlock horizontal scroll, false to lock it.
     * @param enableVerticalScroll true to unlock vertical scroll, false to lock it.
     */
    public void setChildrenScrollLocked(boolean enableHorizontalScroll, boolean enableVerticalScroll) {
        // The arguments mean "enable", so they are stored negated. The live pagers get the
        // arguments unchanged.
        this.childrenHorizontalLocked = !enableHorizontalScroll;
        this.childrenVerticalLocked = !enableVerticalScroll;
        for (int i = 0; i < cellViews.size(); i++) {
            ((DirectionalPager) cellViews.valueAt(i)).setScrollLocked(enableHorizontalScroll, enableVerticalScroll);
        }
        for (View view : recycleBin.scrapViews) {
            DirectionalPager pager = (DirectionalPager) view;
            pager.setScrollLocked(enableHorizontalScroll, enableVerticalScroll);
        }
    }

    /**
     * Activate or deactivate scrolling on children pagers.
     *
     * @param enableHorizontalScroll true to activate horizontal scroll, false otherwise
     * @param enableVerticalScroll true to activate vertical scroll, false otherwise
     */
    public void setChildrenScrollEnabled(boolean enableHorizontalScroll, boolean enableVerticalScroll) {
        this.childrenHorizontalEnabled = enableHorizontalScroll;
        this.childrenVerticalEnabled = enableVerticalScroll;
        for (int i = 0; i < cellViews.size(); i++) {
            DirectionalPager pager = (DirectionalPager) cellViews.valueAt(i);
            // Each pager keeps its own orientation field, so only the enable flags change.
            pager.setOrientation(pager.orientation, enableHorizontalScroll, enableVerticalScroll);
        }
        for (View view : recycleBin.scrapViews) {
            DirectionalPager pager = (DirectionalPager) view;
            pager.setOrientation(pager.orientation, enableHorizontalScroll, enableVerticalScroll);
        }
    }

    /**
     * Select a cell in a content pager.
     *
     * @param rowIndex the index of the row (the pager index).
     * @param cellIndex the index of the cell.
     */
    public void selectChildCell(int rowIndex, int cellIndex) {
        // Selects the row right away. The cell is selected only if a pager for that row is already
        // in cellViews; otherwise the cell selection is skipped.
        selectCell(rowIndex);
        DirectionalPager pager = (DirectionalPager) cellViews.get(rowIndex);
        if (pager != null) {
            pager.selectCell(cellIndex);
        }
    }

    /**
     * Select a cell in a content pager when the pager is ready.
     *
     * @param rowIndex the index of the row (the pager index).
     * @param cellIndex the index of the cell.
     */
    public void selectChildCellWhenReady(final int rowIndex, final int cellIndex) {
        // Waits until the row is ready, then asks the row pager to select the cell when it is
        // ready too, so both levels can be selected before layout.
        runWhenCellReady(rowIndex, new Runnable() {
            @Override
            public void run() {
                DirectionalPager pager = (DirectionalPager) cellViews.get(rowIndex);
                if (pager != null) {
                    pager.selectCellWhenReady(cellIndex);
                }
            }
        });
    }

    /**
     * Listener for cell change event.
     */
    public interface OnCellChange2DListener {
        public void onCellDetached(int rowIndex, int cellIndex, View view);
        public void onCellAttached(int rowIndex, int cellIndex, View view);
    }

    /**
     * Gives the outer pager one item per row, and each item's view is a row pager.
     */
    protected class RowAdapter extends BaseAdapter {
        Context context;
        RecycleBin recycleBin;
        RowAdapter(Context context) {
            this.context = context;
            // This bin is separate from the outer one and is shared by every row pager this
            // adapter creates, so cell views are recycled across rows.
            recycleBin = new RecycleBin();
        }
        @Override
        public int getCount() {
            return adapter.getRowCount();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int rowIndex, View view, ViewGroup parent) {
            DirectionalPager pager = (DirectionalPager) view;
            // A null view means there is no recycled row, so a new pager is inflated and set up
            // once. A recycled pager already has its adapter, settings and listener.
            if (pager == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Passes this pager as the parent only so the layout parameters are resolved. With
                // attachToRoot false, adding the view is left to the pager.
                pager = (DirectionalPager) inflater.inflate(R.layout.directionpager_with_scrollbars, Directional2DPager.this, false);

                pager.setRecycleBin(recycleBin);
                pager.setAdapter(new CellAdapter());

                applyConfiguration(pager);
                pager.setOnCellChangeListener(keyedCellListener);
            }
            ((CellAdapter) pager.getAdapter()).setRowIndex(rowIndex);
            // Resets the row to its first cell, so a recycled row does not open at the position it
            // had before.
            pager.setSelection(0);

            return pager;
        }
    }

    /**
     * Feeds one row's cells to a row pager. It passes its rowIndex along with each request to the
     * 2D adapter.
     */
    protected class CellAdapter extends BaseAdapter {
        /**
         * Starts at 0 until RowAdapter.getView calls setRowIndex.
         */
        int rowIndex = 0;
        @Override
        public int getCount() {
            // Asks the 2D adapter for the cell count on each call, so the count follows whichever
            // row was set most recently.
            return adapter.getCellCount(rowIndex);
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            // Passes the convert view through unchanged, so the 2D adapter can reuse a cell view
            // from the shared bin.
            return adapter.getCellView(rowIndex, position, convert, parent);
        }
        void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }
    }

}
