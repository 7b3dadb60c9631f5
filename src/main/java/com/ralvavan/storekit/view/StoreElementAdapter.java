/*
 * Feeds a RecyclerView and its sticky-header decoration from one flat list of store elements.
 * updateElements splits that list: every highlighted element except the last becomes a header and
 * is kept out of the body list, and each later element is mapped to the identifier of the nearest
 * header above it. The header callbacks turn a body position into that identifier and then look
 * the header element up by it. View types, and so the views that ViewFactory builds, come from
 * each element's layout type.
 */
package com.ralvavan.storekit.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.ViewFactory;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapter;
import com.ralvavan.storekit.view.recyclerview.ListDiffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for a list of {@link StoreElementInterface}
 */
public class StoreElementAdapter
        extends RecyclerView.Adapter<StoreElementAdapter.ElementViewHolder> implements StickyHeaderAdapter<StoreElementAdapter.ElementViewHolder> {
    protected Context context;
    protected ViewFactory viewFactory;
    /**
     * The body rows shown by the RecyclerView; it is never reassigned, so it changes only through
     * ListDiffer in updateElements.
     */
    private ArrayList<StoreElementInterface> elements;
    /**
     * Highlighted elements taken out of the body, searched by findElementByKey.
     */
    private ArrayList<StoreElementInterface> headerElements;
    /**
     * Maps each body element to its header's identifier and each header element to null; lookups
     * rely on the elements' own equals and hashCode.
     */
    private HashMap<StoreElementInterface, String> headerTitles;

    public StoreElementAdapter(Context context) {
        this.context = context;
        viewFactory = (StoreKitApplication.getInstance()).getStoreElementFactory();
        elements = new ArrayList<StoreElementInterface>();
        headerElements = new ArrayList<>();
        headerTitles = new HashMap<>();
    }

    @Override
    public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewFactory.createView(parent.getContext(), viewType);
        return new ElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementViewHolder holder, int position) {
        // Ignores positions past the current list, leaving the holder's old model in place.
        if (position < elements.size()) {
            StoreElementInterface storeElement = elements.get(position);
            holder.getElementView().setModel(storeElement);
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public void onViewDetachedFromWindow(ElementViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public static class ElementViewHolder extends RecyclerView.ViewHolder {

        public ElementViewHolder(View v) {
            super(v);
        }

        public BaseStoreElementView getElementView() {
            return (BaseStoreElementView) itemView;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeaderId(int headerPosition) {
        // An element before the first header has no entry and yields null, and an out-of-range
        // position is caught and also yields null.
        try {
            StoreElementInterface storeElement = elements.get(headerPosition);

            if (headerTitles.containsKey(storeElement)) {
                return headerTitles.get(storeElement);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ElementViewHolder createHeaderViewHolder(ViewGroup parent, int headerType) {

        ElementViewHolder viewHolder = null;
        // headerType is used as an index into the body list.
        StoreElementInterface storeElement = elements.get(headerType);
        // Stays -1 when no header is found, and -1 is then passed to the factory as the view type.
        int layoutType = -1;
        if (storeElement != null && headerTitles.containsKey(storeElement)) {
            StoreElementInterface headerElement = findElementByKey(headerTitles.get(storeElement));

            if (headerElement != null) {
                layoutType = headerElement.getLayout().getType();
            }
        }
        View view = viewFactory.createView(parent.getContext(), layoutType);
        viewHolder = new ElementViewHolder(view);
        // Targets the dispatcher at the parent; the header view uses it only while its bound model
        // is highlighted, which header elements are.
        viewHolder.getElementView().getStickyHeaderGestureDispatcher()
                .setTarget(parent);
        return viewHolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindHeaderViewHolder(ElementViewHolder holder, int headerPosition) {
        // When the body element has no header, the holder keeps whatever model it already had.
        StoreElementInterface storeElement = elements.get(headerPosition);
        if (storeElement != null && headerTitles.containsKey(storeElement)) {
            StoreElementInterface headerElement = findElementByKey(headerTitles.get(storeElement));
            // Set the model on the view.
            holder.getElementView().setModel(headerElement);
        }
    }


    /**
     * Returns the last header element whose identifier matches the key, or null
     */
    private StoreElementInterface findElementByKey(String key) {
        StoreElementInterface foundElement = null;
        for (StoreElementInterface storeElementInterface : headerElements) {
            // The match ignores case, and the loop does not stop on a match, so with duplicate
            // identifiers the last header wins.
            if (storeElementInterface.getIdentifier().equalsIgnoreCase(key)) {
                foundElement = storeElementInterface;
            }
        }

        return foundElement;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout type doubles as the view type that onCreateViewHolder hands to ViewFactory.
        return elements.get(position).getLayout().getType();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setElements(List<StoreElementInterface> newData) {
        updateElements(newData);
    }

    public void updateElements(List<StoreElementInterface> newData) {
        List<StoreElementInterface> newElements = new ArrayList<>(newData);
        // Despite its name, this copy ends up as the body list: the loop removes the headers and
        // keeps everything else, including the last element even when it is highlighted.
        List<StoreElementInterface> newHighlightElements = new ArrayList<>(newData);
        // Highlighted elements (except the last one) become headers and are left out of the main list
        for (int i=0; i<newData.size()-1; i++) {
            StoreElementInterface newElement = newData.get(i);
            if (newElement.isHighlighted()) {
                newHighlightElements.remove(newElement);
            }
        }
        // Example: newData [A*, B, C, D*, E, F*], with * marking highlighted elements, gives the
        // body [B, C, E, F]; F stays because the loop stops before the last index.
        ListDiffer.applyDiff(new ListDiffer.AdapterNotifier(this), elements,
                newHighlightElements, 0, elements.size());

        // Subtracting the body from the full list leaves the headers, [A, D] in the example.
        newElements.removeAll(newHighlightElements);
        headerElements.clear();
        headerElements.addAll(newElements);

        headerTitles.clear();
        int i = 0;
        String headerKey = null;
        while (i < newData.size()) {
            StoreElementInterface element = newData.get(i);
            // Body elements take the current header key, and so does the last element; in the
            // example, B and C map to A's identifier and E and F to D's, while elements before the
            // first header get no entry.
            if (!element.isHighlighted() || i == newData.size() - 1) {
                if (headerKey != null)
                    headerTitles.put(element, headerKey);
            } else if (element.isHighlighted() && i < newData.size() - 1) {
                // A header maps to null, and its identifier becomes the key for the elements that
                // follow it.
                headerTitles.put(element, null);
                headerKey = element.getIdentifier();
            }
            i++;
        }
    }


    /**
     * Returns the adapter's own list, not a copy, so changes made to it trigger no change
     * notifications.
     */
    public List<StoreElementInterface> getElements() {
        return elements;
    }
}
