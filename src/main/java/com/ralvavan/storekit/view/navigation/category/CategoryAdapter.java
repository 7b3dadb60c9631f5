/*
 * Adapter that shows a list of Category objects as CategoryNavigationItemView rows and reports row
 * clicks. Each row is inflated from one layout and wrapped in a CategoryViewHolder that forwards
 * clicks to the one shared listener. A row is bound by handing it the category at its position.
 * setItems swaps the list and tells the RecyclerView only what changed, as worked out by DiffUtil.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private CategoryViewHolder.ItemClickListener clickListener;
    /**
     * Starts empty and is replaced, not copied, by setItems; getItems returns this live list.
     */
    private List<Category> items;

    public List<Category> getItems() {
        return items;
    }

    public CategoryAdapter(Context context, CategoryViewHolder.ItemClickListener clickListener) {
        super();
        this.clickListener = clickListener;
        this.items = new ArrayList<>();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        this.bindItem(categoryViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(final List<Category> newItems) {
        // The diff runs synchronously while items still holds the old list, so the assignment
        // below has to come after it. Rows match by equals and are never reported as changed, so
        // an equal category is not rebound. E.g. old [A, B, C] and new [A, C, D] report B removed
        // and D inserted, while A and C keep their bound rows.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int i, int i2) {
                return newItems.get(i2).equals(items.get(i));
            }

            @Override
            public boolean areContentsTheSame(int i, int i2) {
                return true;
            }
        });

        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    public CategoryViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored: every row uses this one layout, whose root has to be a
        // CategoryNavigationItemView for the cast in bindItem.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_navigation_layout, viewGroup, false);
        return new CategoryViewHolder(itemView, clickListener);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        CategoryNavigationItemView navigationItemView = (CategoryNavigationItemView) holder.itemView;
        navigationItemView.bindCategory(items.get(position));
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface ItemClickListener {
            void onItemClick(View view);
        }

        /**
         * May be null, and then clicks on the row do nothing.
         */
        public ItemClickListener listener;

        public CategoryViewHolder(View itemView, @Nullable ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    }
}
