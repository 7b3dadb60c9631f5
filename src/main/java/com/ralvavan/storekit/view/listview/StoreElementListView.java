/*
 * Shows one store element as a section: a StoreElementListHeaderView with a title and a list of
 * cells, loaded by a StoreElementListPresenter. bindElement marks the element current and shows
 * the loading state. It then either requests a page, when the element has a URL, or reports an
 * empty result at once. onLoaded, and onProgress for errors, then bind a header model built from
 * the element's identifier, badge, shown flag, items and error. Background, layout height and taps
 * follow the header's state, and header and cell taps resolve a thumbnail before applying a
 * StoreElementBuilder item with different status codes.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.entity.interfaces.ElementMetaInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.cellview.ItemCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class StoreElementListView extends BaseStoreElementView implements View.OnClickListener, StoreElementListPresenter.PresenterListener<CellItem> {

    protected StoreElementListPresenter presenter;
    protected StoreElementListHeaderView headerView;
    /**
     * Taken from headerView once, in initialize.
     */
    protected StoreKitListHeaderBuilder headerBuilder;

    protected StoreKitCellView.OnSKCellViewClickListener cellClickListener;
    protected String sectionTitle;
    /**
     * When true, applyBackground leaves the background untouched.
     */
    private boolean hasCustomBackground;

    public StoreElementListView(Context context) {
        super(context);
    }

    @Override
    public void setModel(StoreElementInterface model) {
        bindElement((ElementMetaInterface) model);
    }

    @Override
    public void updateModel(Object model) {
        bindElement((ElementMetaInterface) model);
    }

    @Override
    protected void initialize() {
        super.initialize();
        headerView = getNewStoreElementListHeaderView();
        headerBuilder = headerView.getBuilder();
        headerView.getHeaderView().setOnClickListener(this);
        addView(headerView);
        presenter = getNewPresenter();
        // Mapper settings made here apply to every page this presenter maps.
        presenter.getDataMapper().setViewType(-2);
        presenter.getDataMapper().setSortOrder(-1);
    }

    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    protected StoreElementListHeaderView getNewStoreElementListHeaderView() {
        return (StoreElementListHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_list, this, false);
    }

    public void bindElement(ElementMetaInterface element) {
        // Set before loading, so results for a previously bound element are dropped.
        presenter.setCurrentElement(element);
        presenter.clear();
        super.setModel(element);
        thumbnailPath = element.getBadge();
        // The badge stands in as the title while loading; the see-all toggle follows isShown.
        headerView.showLoading(((ElementMetaInterface) model).getBadge(), ((ElementMetaInterface) model).isShown());
        if (!TextUtils.isEmpty(element.getUrl())) {
            presenter.loadDetails(element, headerView.getBuilder().getItems(), this);
        } else {
            // With no URL, an empty, error-free result is bound synchronously, before bindElement
            // returns.
            onLoaded(element, ((ElementMetaInterface) model).getBadge(), new ArrayList<CellItem>(), ConnectionError.noError);
        }

        // Rebuilt on each bind, so cell taps carry the current element.
        createClickListener(element);
        headerView.setOnSKCellViewClickListener(cellClickListener);
    }

    @Override
    public void onLoaded(StoreElementInterface element, String title, @NonNull List<CellItem> items, @NonNull ConnectionError error) {
        StoreKitGenericListHeaderModel headerModel = new StoreKitGenericListHeaderModel(((ElementMetaInterface) model).getIdentifier(), ((ElementMetaInterface) model).getBadge(),
                ((ElementMetaInterface) model).isShown(), items, error);
        headerView.bindModel(headerModel);

        // sectionTitle prefers the badge: badge "News" and loaded title "Latest" give "News",
        // while an empty badge gives "Latest".
        sectionTitle = !TextUtils.isEmpty(((ElementMetaInterface) model).getBadge()) ? ((ElementMetaInterface) model).getBadge() : title;
        applyBackground();
    }

    @Override
    public void onProgress(StoreElementInterface element, Object model, float scale, @NonNull ConnectionError error) {
        // Only errors are acted on; items are passed as null, so bindModel keeps any items already
        // listed.
        if (!ConnectionError.isNoError(error)) {

            StoreKitGenericListHeaderModel headerModel = new StoreKitGenericListHeaderModel(((ElementMetaInterface) this.model).getIdentifier(), ((ElementMetaInterface) this.model).getBadge(),
                    ((ElementMetaInterface) this.model).isShown(), null, error);
            headerView.bindModel(headerModel);

            applyBackground();
        }
    }

    @Override
    public void applyBackground() {
        if (!hasCustomBackground) {

            // Sections showing no content get a flat grey background instead of the base
            // background.
            if (headerView.getBuilder() != null && !headerView.getBuilder().isNoContentShown()) {
                super.applyBackground();
            } else {
                setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
            }
        }
    }

    @Override
    public void applyLayoutHeight(int height) {
        //we should take into account the fact that model.isShown() and header not always displayed.
        View headerLayout = headerView.getHeaderView();
        // Measured on demand, with no limits, when layout has not measured the header yet.
        if (headerLayout.getMeasuredHeight() == 0) {
            int measurementSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headerLayout.measure(measurementSpec, measurementSpec);
        }

        // Header + given height + cell text area + two interspaces + two card elevations; for
        // example 48 + 200 + 60 + 2×8 + 2×4 = 332 px.
        int finalHeight = headerLayout.getMeasuredHeight()
                + height
                + ItemCellView.getTextAreaHeight(getContext())
                + getContext().getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace) * 2;

        finalHeight = finalHeight + getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation) * 2;

        // With no badge and not shown, the header is hidden and its height is taken off: 332
        // becomes 284 in the example above.
        if (TextUtils.isEmpty(((ElementMetaInterface) model).getBadge()) && !((ElementMetaInterface) model).isShown()) {
            headerView.getHeaderView().setVisibility(GONE);

            finalHeight -= headerView.getHeaderView().getMeasuredHeight();
        }
        super.applyLayoutHeight(finalHeight);
    }

    @Override
    public void onClick(View view) {
        // Header taps do nothing unless the element is shown.
        if (((ElementMetaInterface) model).isShown()) {
            openElementDetail();
            purchase((ElementMetaInterface) model);
        }
    }

    public void purchase(@NonNull final ElementMetaInterface element) {
        // The builder is applied only once the thumbnail path is resolved, and that path becomes
        // the item's name.
        loadThumbnail(element, new ThumbnailResolver.TextCallback() {
            @Override
            public void onResolved(String thumbnailPath) {
                StoreElementBuilder storeElementBuilder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                storeElementBuilder.apply(storeElementBuilder.extendedItem()
                        .withElement(element)
                        .withName(thumbnailPath)
                        .withStyle(element.getStoreModel())
                        .withStatusCode(1));
            }
        });
    }

    @Override
    public void onProgress(int type, int step, int total) {
        //no impl
    }

    @Override
    public int getType() {
        return LayoutType.List.getType();
    }

    @Override
    public boolean blocksTouch() {
        return true;
    }

    public void createClickListener(@NonNull final ElementMetaInterface element) {

        // Cell taps always refer to the element bound when this listener was built; the tapped
        // item only supplies the tag.
        cellClickListener = new StoreKitCellView.OnSKCellViewClickListener<CellItem>() {

            @Override
            public void onCellClick(View view, final CellItem item) {
                loadThumbnail(element, new ThumbnailResolver.TextCallback() {
                    @Override
                    public void onResolved(String thumbnailPath) {
                        StoreElementBuilder storeElementBuilder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                        // Label "Vol" and title "Rome" give "Vol_Rome"; an empty label gives just
                        // "Rome".
                        String hierarchyPath = (!TextUtils.isEmpty(item.getLabel()) ? item.getLabel() + "_" : "") + item.getTitle();
                        storeElementBuilder.apply(storeElementBuilder.extendedItem()
                                .withTag(hierarchyPath)
                                .withName(thumbnailPath)
                                .withElement(element)
                                .withStyle(element.getStoreModel())
                                .withStatusCode(6));
                    }
                });

            }
        };

    }
   
    public void setHasBackgroundColor(boolean setBackground) {
        this.hasCustomBackground = setBackground;
    }
}
