/*
 * Lets the user move through a category tree inside a single list. Tapping a category that has
 * subcategories loads its children into the same list, tapping a leaf opens a detail screen, and
 * tapping the header goes up to the parent. Each load calls purchase and then consume on the
 * PurchaseManager with a category id, passing this fragment as the callback. Results arrive in
 * onCategories, which fills the list, and in onCategory, which sets the header and the current
 * category. currentCategoryId is written to both the saved state and the arguments, and
 * onViewStateRestored reads it back and starts the first load.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.callback.CategoryCallback;
import com.ralvavan.storekit.controller.service.PurchaseManager;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.navigation.category.CategoryAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class CategoryNavigationFragment extends Fragment implements CategoryCallback, Refreshable {

    protected PurchaseManager controller;

    protected LinearLayout headerContainer;
    protected ImageView backToParentControl;
    protected TextView parentCategoryText;
    protected ViewGroup listContainer;
    protected BaseListNoContentItemView noContentView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected CategoryAdapter adapter;
    protected CategoryAdapter.CategoryViewHolder.ItemClickListener itemClickListener;

    /**
     * Set to true when a header tap starts loading the parent, and reset only in onCreate.
     */
    protected boolean isRefreshing;
    /**
     * Id passed by refresh and persisted across state saves; it is null after onCategory reports a
     * null category.
     */
    protected String currentCategoryId;
    /**
     * Last category reported by onCategory without error; while it is null, header taps do
     * nothing.
     */
    protected Category currentCategory;
    /**
     * First visible list position, keyed by parent category id, or by "root" for top-level
     * categories.
     */
    protected Map<String, Integer> parentPositions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getPurchaseManager();

        itemClickListener = new CategoryAdapter.CategoryViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Every item view the adapter hands to this listener must be a
                // CategoryNavigationItemView, or this cast fails.
                final Category category = ((CategoryNavigationItemView) v).getCategory();

                // The position is stored under the tapped category's parent, so it records where
                // the list was before drilling down.
                if (category.getCategoryParent() != null) {
                    rememberScrollPosition(category.getCategoryParent().getId());
                } else {
                    rememberScrollPosition("root");
                }

                // A category with zero subcategories is treated as a leaf and opens the detail
                // screen; any other count loads its children in place.
                if (category.getSubcategoriesCount() == 0) {
                    openCategoryDetail(category, v);
                } else {
                    loadCategory(category);
                }
            }
        };

        isRefreshing = false;
        // Adapter and positions are created once per fragment, so they outlive a view rebuilt by
        // onCreateView; the layout manager is made there for each new view.
        adapter = new CategoryAdapter(getActivity(), itemClickListener);
        parentPositions = new HashMap<>();
    }

    @Override
    public void refresh() {
        // Switches back to the list view, so a no-content view left by an earlier empty or failed
        // load is hidden while reloading.
        setContentVisible(false, null);
        // The progress bar shown here is hidden again in onCategories, whatever the outcome.
        StoreKitUtils.toggleProgressBar(listContainer, true);
        // Same purchase-then-consume pair as in loadCategory and loadParentCategory; a null id is
        // the request loadParentCategory makes for a category without a parent.
        controller.purchase(currentCategoryId, this);
        controller.consume(currentCategoryId, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bound on every resume; setOnClickListener replaces any earlier listener, so taps are not
        // handled twice.
        bindHeaderClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is also copied into the arguments, so onViewStateRestored can still find it when
        // it receives a null bundle.
        outState.putString("currentCatId", currentCategoryId);

        if (getArguments() !=null) {
            getArguments().putString("currentCatId", currentCategoryId);
        }
    }

    /**
     * Unlike currentCategoryId, this stays null until onCategory reports a category, even if an id
     * was restored.
     */
    public String getCurrentCategoryId() {
        return currentCategory!=null? currentCategory.getId() : null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Arguments are read only when there is no saved bundle; a "currentCatId" in the bundle
        // overrides them.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                currentCategoryId = getArguments().getString("currentCatId", null);
            }
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("currentCatId")) {
            currentCategoryId = savedInstanceState.getString("currentCatId");
        }
        // The first load happens here, after onCreateView has bound the list and progress views
        // that refresh uses.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View holder = inflater.inflate(R.layout.fragment_category_navigation, container, false);
        holder.setBackgroundColor(getContext().getResources().getColor(R.color.app_solid_background));
        bindViews(holder);

        // Each new view gets its own layout manager
        if (recyclerView.getLayoutManager() == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Removed rows fade out and added rows slide in from the left; change animations keep the
        // default behaviour.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateRemove(final RecyclerView.ViewHolder holder) {
                final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
                animation.alpha(0f).setDuration(getRemoveDuration()).setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animation.setListener(null);
                        // Alpha is restored before dispatching so that the holder is visible when
                        // it is recycled.
                        view.setAlpha(1f);
                        dispatchRemoveFinished(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                }).start();

                return true;
            }

            @Override
            public boolean animateAdd(final RecyclerView.ViewHolder holder) {
                // Slide in from the left by half the root view's width
                View view = holder.itemView;
                // Example: with a root width of 1080, the row starts at x = -540 and then animates
                // to 0.
                view.setTranslationX(-holder.itemView.getRootView().getWidth() / 2);
                view.setAlpha(0);

                final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
                // Each row starts 40 ms per adapter position later, so position 3 waits 120 ms;
                // Math.abs turns a position of -1 into 40 ms rather than a negative delay.
                animation.
                        translationX(0).
                        alpha(1f).
                        setStartDelay(Math.abs((holder.getAdapterPosition()) * 40)).
                        setDuration(300).
                        setInterpolator(new DecelerateInterpolator()).
                        setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {
                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                animation.setListener(null);
                                dispatchAddFinished(holder);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                            }
                        }).start();
                return true;
            }

            @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }

            @Override
            public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
                return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
            }
        });


        return holder;
    }

    private void bindHeaderClick() {
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadParentCategory();
            }
        });
    }

    protected void openCategoryDetail(Category category, View view) {
        // The detail screen receives the whole Category under "EXTRA_ITEM", not just its id.
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(getContext());
        intent.putExtra("EXTRA_ITEM", category);
        getContext().startActivity(intent);
    }

    protected void loadCategory(Category item) {
        // Clearing the list first lets the old rows animate out while the progress bar shows.
        adapter.setItems(new ArrayList<Category>());
        StoreKitUtils.toggleProgressBar(listContainer, true);
        controller.purchase(item.getId(), this);
        controller.consume(item.getId(), this);
    }

    private void loadParentCategory() {
        // At the root, onCategory has set currentCategory to null, so header taps are ignored
        // there.
        if (currentCategory != null) {
            isRefreshing = true;
            // If the current category has no parent, the request is made with a null id.
            String id = null;
            if (currentCategory.getCategoryParent() != null) {
                id = currentCategory.getCategoryParent().getId();
            }
            controller.purchase(id, this);
            controller.consume(id, this);
        }
    }

    private void bindViews(View holder) {
        recyclerView = (RecyclerView) holder.findViewById(R.id.category_navigation_recyclerview);
        backToParentControl = (ImageView) holder.findViewById(R.id.back_to_parent_category_control);
        headerContainer = (LinearLayout) holder.findViewById(R.id.category_navigation_header_container);
        parentCategoryText = (TextView) holder.findViewById(R.id.parent_category_text);
        noContentView = (BaseListNoContentItemView) holder.findViewById(R.id.no_content_view);
        listContainer = (ViewGroup) holder.findViewById(R.id.category_navigation_list_container);
    }

    protected List<Category> filterCategories(List<Category> categories) {
        // Hook for subclasses; returns the list unchanged
        return categories;
    }

    @Override
    public void onCategories(List<Category> categories, String catId, ConnectionError connectionError) {

        // On success, an empty or null list shows the no-content view; otherwise the list is shown
        // and its items are replaced.
        if (ConnectionError.isNoError(connectionError)) {
            if (CollectionUtils.isEmpty(categories)) {
                setContentVisible(true, connectionError);
            } else {
                setContentVisible(false, connectionError);
                adapter.setItems(filterCategories(categories));
            }
        } else if (adapter.getItems().isEmpty()) {
            setContentVisible(true, connectionError);
        }
        StoreKitUtils.toggleProgressBar(listContainer, false);
    }

    protected void setContentVisible(boolean visible, ConnectionError connectionError) {
        // Returns early when the fragment is not attached, because the animations need a context.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Acts only when visibility actually changes, so calling it twice with the same flag does
        // nothing; the no-content model is bound only on the switch to visible.
        if (visible && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_out));
            noContentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_in));
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentView.bind(new NoContentModel(connectionError));
        } else if (!visible && recyclerView.getVisibility() == View.GONE) {
            recyclerView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_in));
            noContentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_out));
            recyclerView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategory(Category category, ConnectionError connectionError) {
        // An error leaves the header, currentCategory and currentCategoryId unchanged.
        if (ConnectionError.isNoError(connectionError)) {
            currentCategory = category;
            // A null category clears both fields, so a later refresh requests a null id.
            currentCategoryId = category != null ? category.getId() : null;
            if (category != null) {
                parentCategoryText.setText(category.getName());
                backToParentControl.setVisibility(View.VISIBLE);
            } else {
                showRootTitle();
            }
        }
    }

    public void rememberScrollPosition(final String categoryId) {
        // Only the first position per key is kept; later taps under the same parent do not
        // overwrite it. layoutManager must already be set by onCreateView.
        if (!parentPositions.containsKey(categoryId)) {
            parentPositions.put(categoryId, layoutManager.findFirstVisibleItemPosition());
        }
    }

    private void showRootTitle() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Uses the plural form for quantity 2 as the root title and upper-cases its first
        // character, so "categories" would become "Categories".
        final String catName = context.getResources().getQuantityString(R.plurals.category, 2);
        parentCategoryText.setText(catName.substring(0, 1).toUpperCase() + catName.substring(1));
        // INVISIBLE rather than GONE keeps the space the back control takes in the header.
        backToParentControl.setVisibility(View.INVISIBLE);
    }
}
