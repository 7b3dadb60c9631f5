/*
 * Wraps another RecyclerView adapter and shows its items grouped into sorted sections, each led by
 * a header button that collapses or expands the items below it. A SectionProvider supplies the
 * section key of each wrapped position and the order of sections and of items. rebuildSections
 * turns these into two maps keyed by adapter row: header rows map to Section objects, and item
 * rows map to wrapped positions. Binding, view types and counts are answered from these maps and
 * forwarded to the wrapped adapter for item rows. Header clicks shift both maps in place and send
 * the matching insert or remove notification.
 */
package com.ralvavan.framework.utils.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.graphics.drawable.RotatedDrawable;
import com.ralvavan.framework.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public abstract class CollapsableSortingAdapter<WrappedViewHolderType extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set before rebuildSections runs, and so before the wrapped adapter reports any full,
     * insert, remove or move change, because it is used without a null check.
     */
    private SectionProvider sectionProvider;

    /**
     * Keys are adapter rows of visible items and values are the wrapped positions shown there;
     * these keys and the header rows in sections together cover each row from 0 to getItemCount
     * minus one exactly once.
     */
    private SparseIntArray positionMap = new SparseIntArray();
    /**
     * Keys are the adapter rows of headers; a collapsed section keeps its header row but has no
     * item rows in positionMap.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();

    private RecyclerView.Adapter<WrappedViewHolderType> wrappedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver = new ChangeForwarder();

    /**
     * Lets a GridLayoutManager give each header the whole row and each item one cell, so
     * getSpanCount must match the manager's span count.
     */
    private class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return isSectionHeader(position) ? getSpanCount() : 1;
        }
    }

    /**
     * Changed items are forwarded as the rows that positionMap gives them; items of a collapsed
     * section have no row and are skipped. A data set change, insert, removal or move rebuilds the
     * sections, so headers, order and count follow the wrapped data.
     */
    private class ChangeForwarder extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuildSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemRangeChanged(positionStart, itemCount, null);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = positionStart; i < positionStart + itemCount; ++i) {
                // indexOfValue scans the map linearly, so each changed item costs time in
                // proportion to the number of visible rows.
                int index = positionMap.indexOfValue(i);
                if (index >= 0) notifyItemChanged(positionMap.keyAt(index), payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuildSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildSections();
        }
    };

    public abstract int getSpanCount();

    public CollapsableSortingAdapter(RecyclerView.Adapter<WrappedViewHolderType> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Registered here so changes in the wrapped adapter reach ChangeForwarder; both maps start
        // empty, so getItemCount is zero until rebuildSections first runs.
        this.wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new SpanLookup();
    }

    public void setSectionProvider(SectionProvider sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    public SectionProvider getSectionProvider() {
        return sectionProvider;
    }

    /**
     * Regroups all wrapped positions from scratch and replaces both maps, and every section comes
     * back expanded because new Section objects are created. Each section with items gets a header
     * row followed by its sorted items, all numbered by one running counter. For example, if
     * positions 0 to 4 fall in sections A, B, A, B, A and B sorts first, the rows are 0 header B,
     * 1 to position 1, 2 to 3, 3 header A, 4 to 0, 5 to 2, 6 to 4, and getItemCount returns 7.
     */
    public void rebuildSections() {
        // Accumulate the positions from the wrapped adapter
        SparseArray<List<Integer>> tempSectionPositions = new SparseArray<List<Integer>>();
        int itemCount = wrappedAdapter.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            addToSection(tempSectionPositions, sectionProvider.getSectionForPosition(i), i);
        }
        positionMap.clear();
        sections.clear();

        // Sort the section positions
        int sectionCount = tempSectionPositions.size();
        List<Integer> sortedSectionIndices = new ArrayList<Integer>(tempSectionPositions.size());
        for (int i = 0; i < sectionCount; ++i) {
            sortedSectionIndices.add(tempSectionPositions.keyAt(i));
        }
        Collections.sort(sortedSectionIndices, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return sectionProvider.compareSections(lhs, rhs);
            }
        });

        // Create the actual sections + maps
        int sectionIndex = 0;
        for (int i = 0; i < sectionCount; ++i) {
            int sortedSectionIndex = sortedSectionIndices.get(i);
            List<Integer> itemPositions = tempSectionPositions.get(sortedSectionIndex);
            // If no items, ignore this section
            if (itemPositions == null || itemPositions.isEmpty()) continue;
            // Sort this section's items
            Collections.sort(itemPositions, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return sectionProvider.compareItems(lhs, rhs);
                }
            });
            // Create the section (i.e. collapsable)
            Section newSection = new Section(sortedSectionIndex, itemPositions.size(), sectionProvider.getSectionTitle(sortedSectionIndex), itemPositions);
            sections.put(sectionIndex++, newSection);

            for (int sectionMapPos : itemPositions) {
                positionMap.put(sectionIndex++, sectionMapPos);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Finds the section by its key, which is stored in headerPosition, not by its row; a section
     * that is already collapsed, or a key with no section, changes nothing. Rows after the
     * section's items move up by itemCount, and the section's own item rows are dropped from
     * positionMap. In the rebuildSections example, collapsing B at row 0 with two items moves
     * header A from row 3 to row 1 and items 4, 5, 6 to 2, 3, 4.
     */
    private void collapseSection(int headerPosition) {
        int sectionCount = sections.size();
        for (int s = 0; s < sectionCount; ++s) {
            int sectionPosition = sections.keyAt(s);
            Section section = sections.get(sectionPosition);
            // Ignore already collapsed and non-headers
            if (section.headerPosition != headerPosition || section.collapsed) continue;

            // Ok, we'll collapse this one... recalculate the positions of the other
            int startShifting = sectionPosition + section.itemCount + 1;
            int size = positionMap.size();
            SparseIntArray shiftedPositionMap = new SparseIntArray(size - section.itemCount);
            SparseArray<Section> shiftedSections = new SparseArray<Section>(sectionCount);

            // Indices below sectionPosition remain unchanged
            // Those after will get shifted by (-section.itemCount)
            // If a position is collapsed, ignore it
            for (int i = 0; i < size; ++i) {
                int key = positionMap.keyAt(i);
                int value = positionMap.valueAt(i);
                // Shifting section...
                if (key >= startShifting) {
                    shiftedPositionMap.put(key - section.itemCount, value);
                } else if (key < sectionPosition) {
                    shiftedPositionMap.put(key, value);
                }
            }

            // Also update section positions
            for (int i = 0; i < sectionCount; ++i) {
                int key = sections.keyAt(i);
                Section value = sections.valueAt(i);
                // Shifting section...
                if (key >= startShifting) {
                    shiftedSections.put(key - section.itemCount, value);
                } else if (key <= sectionPosition) { // We care about the ones at the same position (i.e. us when we get visited)
                    shiftedSections.put(key, value);
                }
            }

            // Put the shifted versions into the current collection
            positionMap = shiftedPositionMap;
            sections = shiftedSections;

            // Mark the section as collapsed now
            section.collapsed = true;

            // Notify
            notifyItemRangeRemoved(sectionPosition + 1, section.itemCount);
            break;
        }
    }

    /**
     * Reverses collapseSection: every row after the header moves down by itemCount, and the
     * section's stored itemPositions fill the freed rows in their sorted order. Continuing the
     * example, expanding B again puts header A back at row 3 and its items at rows 4 to 6, with
     * B's items at rows 1 and 2. The stored positions come from the last rebuild, which every
     * structural change of the wrapped data triggers.
     */
    private void expandSection(int headerPosition) {
        int sectionCount = sections.size();
        for (int s = 0; s < sectionCount; ++s) {
            int sectionPosition = sections.keyAt(s);
            Section section = sections.get(sectionPosition);
            // Ignore already expanded and non-headers
            if (section.headerPosition != headerPosition || !section.collapsed) continue;

            // Ok, we'll expand this one... recalculate the positions of the other
            int startShifting = sectionPosition + 1;
            int size = positionMap.size();
            SparseIntArray shiftedPositionMap = new SparseIntArray(size + section.itemCount);
            SparseArray<Section> shiftedSections = new SparseArray<Section>(sectionCount);

            // Indices below sectionPosition remain unchanged
            // Those after will get shifted by (+section.itemCount)
            // If a position is collapsed, ignore it
            for (int i = 0; i < size; ++i) {
                int key = positionMap.keyAt(i);
                int value = positionMap.valueAt(i);
                // Shifting sections...
                if (key >= startShifting) {
                    shiftedPositionMap.put(key + section.itemCount, value);
                } else if (key < sectionPosition) {
                    shiftedPositionMap.put(key, value);
                }
            }

            // Also update section positions
            for (int i = 0; i < sectionCount; ++i) {
                int key = sections.keyAt(i);
                Section value = sections.valueAt(i);
                // Shifting sections...
                if (key >= startShifting) {
                    shiftedSections.put(key + section.itemCount, value);
                } else if (key <= sectionPosition) { // We care about the ones at the same position (i.e. us when we get visited)
                    shiftedSections.put(key, value);
                }
            }

            // Especially add the positions within our section
            for (int j = 0; j < section.itemCount; ++j) {
                shiftedPositionMap.put(sectionPosition + 1 + j, section.itemPositions.get(j));
            }

            // Put the shifted versions into the current collection
            positionMap = shiftedPositionMap;
            sections = shiftedSections;

            // Mark the section as expanded now
            section.collapsed = false;

            // Notify
            notifyItemRangeInserted(sectionPosition + 1, section.itemCount);
            break;
        }
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    /**
     * Positions are appended in increasing order here, and rebuildSections sorts them afterwards
     * with compareItems.
     */
    private void addToSection(SparseArray<List<Integer>> sectionPositions, int sectionKey, int itemPosition) {
        List<Integer> positions = sectionPositions.get(sectionKey);
        if (positions == null) {
            positions = new Vector<Integer>(); // Vector is synchronized but slow...
            sectionPositions.put(sectionKey, positions);
        }
        positions.add(itemPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 133742 is the view type of the section header buttons
        if (viewType == 133742) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(parent.getContext(), R.style.Aframework_CollapsableSortingButton);
            holder = new ButtonViewHolder(new CollapsableSortingButton(themedContext));
        } else {
            // The wrapped adapter's own view types must differ from 133742, or its rows would get
            // a header button.
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows bind their Section to the button. Other rows are translated through
        // positionMap and bound by the wrapped adapter through a raw cast, since the holder is
        // typed here only as a plain ViewHolder.
        if (isSectionHeader(position)) {
            ((CollapsableSortingButton) ((ButtonViewHolder) holder).itemView).bindSection(sections.get(position));
        } else {
            ((RecyclerView.Adapter) wrappedAdapter).onBindViewHolder(holder, positionMap.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Item rows report the wrapped adapter's type for their wrapped position, so the wrapped
        // adapter's holders are created and reused by its own types.
        return isSectionHeader(position) ? 133742 : wrappedAdapter.getItemViewType(positionMap.get(position));
    }

    public String getTitleForPosition(int position) {
        // Headers give their section key directly, and item rows ask the provider again for the
        // key of their wrapped position; the title may be null, as the provider allows.
        int sectionKey = isSectionHeader(position) ? sections.get(position).headerPosition : getSectionProvider().getSectionForPosition(positionMap.get(position));
        return getSectionProvider().getSectionTitle(sectionKey);
    }

    @Override
    public int getItemCount() {
        // A collapsed section adds only its header, since its items are absent from positionMap.
        return positionMap.size() + sections.size();
    }

    private static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a section's key in headerPosition, along with the count of its items and their wrapped
     * positions in display order, which stay fixed until the next rebuild.
     */
    private static class Section {
        boolean collapsed = false; // Implicitly everything starts expanded
        int headerPosition;
        int itemCount;
        String title;
        List<Integer> itemPositions = null;

        public Section(int headerPosition, int itemCount, String title, List<Integer> itemPositions) {
            this.headerPosition = headerPosition;
            this.itemCount = itemCount;
            this.title = title;
            this.itemPositions = itemPositions;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Section section = (Section) o;

            return headerPosition == section.headerPosition;
        }

        @Override
        public int hashCode() {
            return headerPosition;
        }
    }

    /**
     * Header view that shows the section title and an arrow and toggles its section on click; the
     * arrow sits at 0 degrees when collapsed and -180 when expanded, both in bindSection and in
     * the click animation.
     */
    private class CollapsableSortingButton extends Button implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        ObjectAnimator animator;
        RotatedDrawable arrowDrawable;
        Section section;

        public CollapsableSortingButton(Context context) {
            this(context, null);
        }

        public CollapsableSortingButton(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CollapsableSortingButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setup();
        }

        private void setup() {
            // Create the rotated drawable proxy for the arrow
            Drawable rawArrowDrawable = ViewUtils.getDrawableCompat(getContext(), R.drawable.ic_expand_more_black_24dp);
            Drawable wrappedArrowDrawable = DrawableCompat.wrap(rawArrowDrawable);
            TypedArray attrSets = getContext().getTheme().obtainStyledAttributes(null, R.styleable.CollapsableSortingButtonAttrs, 0, 0);
            // If the theme lacks the attribute, the tint color falls back to 0.
            int expandButtonTint = attrSets.getColor(R.styleable.CollapsableSortingButtonAttrs_expandButtonTint, 0);
            DrawableCompat.setTint(wrappedArrowDrawable, expandButtonTint);
            arrowDrawable = new RotatedDrawable(wrappedArrowDrawable, 0.0f);
            // Set it as the compound drawable
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            int buttonHeightPixel = getContext().getResources().getDimensionPixelOffset(R.dimen.collapsablesorting_button_height);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightPixel);
            setLayoutParams(layoutParams);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound Section decides the direction; after the maps are updated, the
                    // arrow animates to the matching angle.
                    if (section.collapsed) {
                        // Expand...
                        expandSection(section.headerPosition);
                        animateArrow(-180.0f);
                    } else { // A fully expanded section or part of one...
                        collapseSection(section.headerPosition);
                        animateArrow(0.0f);
                    }
                }
            });
        }

        /**
         * Cancels any running arrow animation first and starts the new one from the drawable's
         * current angle, so quick repeated clicks turn the arrow back from where it is instead of
         * jumping.
         */
        public void animateArrow(float targetAngle) {
            if (animator != null) animator.cancel();
            animator = ObjectAnimator.ofFloat(arrowDrawable, "angle",  arrowDrawable.getAngle(), targetAngle);
            animator.setDuration(250);
            animator.addListener(this);
            animator.addUpdateListener(this);
            animator.start();
        }

        /**
         * Recycled buttons set the arrow angle straight from the section's state, without
         * animating.
         */
        public void bindSection(Section section) {
            this.section = section;
            setText(section.title);
            arrowDrawable.setAngle(section.collapsed ? 0.0f : -180.0f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Asks the drawable to redraw on each frame so the changed angle becomes visible.
            arrowDrawable.invalidateSelf();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Ignore
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Only the animator still held by the button is cleared, so an end callback from a
            // replaced animator leaves the current one in place.
            if (this.animator == animator) this.animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Ignore
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Ignore
        }
    }

    /**
     * Keys from getSectionForPosition group the wrapped positions; compareSections orders those
     * keys and compareItems orders wrapped positions within one section, both returning
     * Comparator-style results.
     */
    public static interface SectionProvider {
        int getSectionForPosition(int position);
        int compareItems(int lhs, int rhs);
        int compareSections(int lhs, int rhs);

        @Nullable
        String getSectionTitle(int key);
    }
}
