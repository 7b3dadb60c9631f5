/*
 * Builds a strip of recently read issues over a blurred cover of the first one. onFinishInflate
 * builds the RecyclerView through StoreKitListBuilder, sets up the blurred background and obtains
 * a store adapter. updateModel passes a list of issue keys to exclude to loadIssues. A null list
 * only registers this view as the adapter's callback, and any other list requests the last-read
 * entries. onResult turns the entries into rows, a placeholder cell followed by one cell per
 * entry, refreshes the background when the first issue changes and hides the view when there is
 * nothing to show.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.LibraryActions;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class LastReadListView extends FrameLayout implements LibraryActions.LastReadCallback,ModelObserver{

    /**
     * List owned by the builder and captured after creation; onResult replaces its rows through
     * updateItems, not through this field.
     */
    protected List<Result> items;
    /**
     * Id of the issue whose cover backs the background, so a repeat result with the same first
     * issue does not reload it.
     */
    private String lastReadKey;
    private LibraryActions connector;
    private PostProcessorCacheDraweeView background;
    private StoreKitListBuilder<Result> listController;

    @Override
    public void updateModel(Object model) {
        loadIssues((List<String>)model);
    }

    public LastReadListView(Context context) {
        super(context);
    }

    public LastReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // In landscape the strip starts hidden, though a non-empty result in onResult makes it
            // visible again.
            if (AppConfig.isLandscape(getContext())) {
                setVisibility(GONE);
            }

            listController = StoreKitListBuilder.create(new StoreKitListBuilder.HorizontalListProvider<Result>(this){

                @Override
                public RecyclerView.Adapter createAdapter(List<Result> items) {
                    return new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
                        @Override
                        public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                            // View type 1 is the placeholder cell and 2 a last-read issue,
                            // matching the types onResult gives its rows; any other type yields
                            // null.
                            switch (viewType){
                                case 1:
                                    return new CellAdapter.CellViewHolder<>(
                                            (LastReadFirstItem)
                                                    LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_firstitem_view, parent, false));
                                case 2:
                                    return new CellAdapter.CellViewHolder<>(
                                            (LastReadItemView)LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_item_view, parent, false));
                            }
                            return null;
                        }
                    });
                }

                @Override
                public View createView() {
                    // Returns this view itself as the list's container view.
                    return LastReadListView.this;
                }

                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    // Vertical in landscape, horizontal otherwise, never reversed.
                    return new LinearLayoutManager(LastReadListView.this.getContext(), AppConfig.isLandscape(LastReadListView.this.getContext()) ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL, false);
                }
            });
            items = listController.getItems();
            RecyclerView recyclerView = listController.getRecyclerView();
            recyclerView.setNestedScrollingEnabled(true);
            background = (PostProcessorCacheDraweeView) findViewById(R.id.background);
            background.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getPlaceholderBannerDrawable(), ScalingUtils.ScaleType.CENTER_CROP));
            background.setColorFilter(getResources().getColor(R.color.last_read_black_translucent), PorterDuff.Mode.LIGHTEN);
            // processToReference does the work, blurring with radius 20 into a bitmap from the
            // pipeline's factory; process returns null and onPostProcessed ignores its input.
            background.setPostProcessorNameAndAction("_blurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                @Override
                public CloseableReference<Bitmap> processToReference(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    return StoreKitUtils.blurBitmap(LastReadListView.this.getContext(), sourceBitmap, bitmapFactory, 20);
                }

                @Override
                public Bitmap process(Bitmap sourceBitmap) {
                    return null;
                }

                @Override
                public void onPostProcessed(Bitmap sourceBitmap, @Nullable Bitmap processedBitmap) { }
            });

            // The same kind of store adapter the item view uses to open issues; here it supplies
            // the last-read data.
            connector = NextGenApplication.getNextGenInstance().getKioskFactory().createStoreAdapter(getContext());
        }
    }

    public void loadIssues(List<String> issuesToExclude) {
        // Returns the list to its start before new data arrives.
        listController.getLayoutManager().scrollToPosition(0);
        if (issuesToExclude == null) {
            connector.setCallback(this);
        } else {
            connector.loadLastRead(issuesToExclude, this);
        }
    }

    private void updateBackground(LastReadEntry lastRead) {
        // A fixed 100x100 cover is requested, independent of this view's size, and the blur
        // postprocessor set up in onFinishInflate then processes it.
        Point size = new Point(100, 100);
        StringPair url = IssueKioskUtils.createIssueCoverPair(getContext(), lastRead.getIssue(), size, false);
        background.loadImage(url.getFirst(), url.getSecond());
    }

    @Override
    public void onResult(List<LastReadEntry> result, @Nullable ConnectionError error) {

        // A null error or one with code NoError counts as success; any other error leaves both
        // rows and visibility unchanged.
        if(error == null || error.getErrorCode() == ConnectionError.ErrorCode.NoError){
            if (result != null && result.size() > 0) {
                List<Result> newItems = new ArrayList<>();
                // Row 0 is the placeholder, with no key or model and view type 1. Each entry
                // follows with its key, itself as model and view type 2, so three entries give
                // four rows.
                newItems.add(new Result(null, null, 1));
                for (LastReadEntry key : result){
                    newItems.add(new Result(key.getKey(), key, 2));
                }
                listController.updateItems(newItems);

                // The background follows the first entry and reloads only when its issue id
                // differs from lastReadKey. lastReadKey is stored from getKey, which equals the id
                // for an entry that has an issue.
                if (!result.get(0).getIssue().getId().equals(lastReadKey)) {
                    lastReadKey = result.get(0).getKey();
                    updateBackground(result.get(0));
                }
            }
            // A null or empty successful result hides the view; a non-empty one shows it even in
            // landscape.
            setVisibility((result != null) && (result.size() > 0) ? VISIBLE : GONE);
        }
    }
}
