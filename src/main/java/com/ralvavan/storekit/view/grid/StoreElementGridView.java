package com.ralvavan.storekit.view.grid;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.entity.interfaces.ElementSettingsInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.StoreElementGridHeaderView;
import com.ralvavan.storekit.view.listview.StoreElementListPresenter;
import com.ralvavan.storekit.view.listview.StoreKitGenericListHeaderModel;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * StoreElementGridView
 *
 * GridView to display store element items in StoreKitCellView grid.
 */
public class StoreElementGridView extends BaseStoreElementView implements View.OnClickListener, StoreElementListPresenter.PresenterListener<CellItem> {

    protected StoreElementGridHeaderView headerView;

    protected StoreElementListPresenter presenter;

    protected StoreKitCellView.OnSKCellViewClickListener cellClickListener;

    protected String sectionTitle;

    /**
     * Last ratio received in onProgress, the default cover ratio (0.8, as StoreKitUtils'
     * getCoverAspectRatio and ItemFactory take) until then: an unpaged element gets none. It feeds
     * the cell size computation and, when above zero with a style size of 0, triggers a column
     * recount.
     */
    protected float offset = 0.8f;

    /**
     * Wrapper for Android constructor
     * @param context
     */
    public StoreElementGridView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {

        super.initialize();

        // Add and configure header view
        headerView = (StoreElementGridHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_grid, this, false);
        headerView.getHeaderView().setOnClickListener(this);
        addView(headerView);

        presenter = getNewPresenter();
        presenter.getDataMapper().setSortOrder(-2);
        presenter.getDataMapper().setViewType(-1);

        // Must wait until bind to compute number of columns
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    @Override
    public void setModel(StoreElementInterface model) {
        // Warning : model must be a ElementSettingsInterface
        bindElement((ElementSettingsInterface) model);
    }

    /**
     * Any object that is not an ElementSettingsInterface throws ClassCastException here.
     */
    @Override
    public void updateModel(Object o) {
        bindElement((ElementSettingsInterface) o);
    }

    /**
     * Initialize the grid view and start fetching items
     *
     * @param elementSettings {@link ElementSettingsInterface} to display
     */
    public void bindElement(final ElementSettingsInterface elementSettings) {

        // The presenter is pointed at the new element and cleared before any load is started
        // below.
        presenter.setCurrentElement(elementSettings);
        presenter.clear();

        super.setModel(elementSettings);

        // elementSettings is dereferenced here and throughout, so it must not be null.
        this.thumbnailPath = elementSettings.getSubtitle();

        // Bind model
        headerView.showLoading(((ElementSettingsInterface) model).getSubtitle(), ((ElementSettingsInterface) model).isCollapsible());

        // Hide cell header if subtitle and button are not set
        if (TextUtils.isEmpty(((ElementSettingsInterface) model).getSubtitle()) && !((ElementSettingsInterface) model).isCollapsible()) {
            headerView.getHeaderView().setVisibility(GONE);
        }

        // Load items
        if(((ElementSettingsInterface) model).isPaged()){
            // Paged elements start with loadElement, and their loadPage is issued from onProgress
            // with a padded count. Unpaged elements request getColumnCount items at once.
            presenter.loadElement(elementSettings, this);
        }else{
            presenter.loadPage(elementSettings, elementSettings.getColumnCount(), headerView.getBuilder().getItems(), this);
        }

        // Cell view click
        createCellClickListener(elementSettings);
        // A new listener is created on each bind, capturing this element.
        headerView.setOnSKCellViewClickListener(cellClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If measured height is zero and possible, the view is not yet measured, try to take header height as a fallback based on height property
        int suggestedMinimumHeight = headerView.getMeasuredHeight();
        if (getMeasuredHeight() == 0 && suggestedMinimumHeight > 0) {
            // The view is re-measured with an exact height equal to the header height plus its top
            // and bottom margins, e.g. 200 + 8 + 8 = 216 px. The header's layout params must be
            // FrameLayout.LayoutParams.
            int myHeightSpec = MeasureSpec.makeMeasureSpec(((FrameLayout.LayoutParams) headerView.getLayoutParams()).topMargin
                    + ((FrameLayout.LayoutParams) headerView.getLayoutParams()).bottomMargin + suggestedMinimumHeight, MeasureSpec.EXACTLY);
            measure(widthMeasureSpec, myHeightSpec);
        }
    }

    /**
     * On error, the error is shown in the header and no page is requested. Otherwise the ratio is
     * stored as the offset, the columns are updated, and the next page is requested.
     */
    @Override
    public void onProgress(StoreElementInterface element, Object storeElement, float ratio, @NonNull ConnectionError error) {

        // Prepare cell view model based on error
        if (!ConnectionError.isNoError(error)) {

            // Show the error in the header, without items
            StoreKitGenericListHeaderModel headerModel = new StoreKitGenericListHeaderModel(((ElementSettingsInterface) model).getIdentifier(), ((ElementSettingsInterface) model).getSubtitle(), ((ElementSettingsInterface) model).isCollapsible(), null, error);
            headerView.bindModel(headerModel);

            applyBackground();

            return;
        }

        offset = ratio;

        // Allow to compute new number of columns based on offset
        applyModelHeight();

        // Load next page
        int columns = getNbColumns(); // Must be computed when offset changes
        // The count depends on the column count just computed, so it must follow getNbColumns.
        int count = paddedItemCount(columns);
        presenter.loadPage(element, count, headerView.getBuilder().getItems(), this);
    }

    @Override
    public void onLoaded(StoreElementInterface element, String elementName, @NonNull List<CellItem> items, @NonNull ConnectionError error) {

        // At this time we lock the number of columns...
        int columns = getNbColumns();
        // The span count set here stays until applyModelHeight recomputes it for a size-0 style.
        headerView.setSpanCount(columns);

        // Set header content
        StoreKitGenericListHeaderModel headerModel = new StoreKitGenericListHeaderModel(((ElementSettingsInterface) model).getIdentifier(), ((ElementSettingsInterface) model).getSubtitle(), ((ElementSettingsInterface) model).isCollapsible(), items, error);
        headerView.bindModel(headerModel);

        // Fall back to the element name when no subtitle is set
        sectionTitle = !TextUtils.isEmpty(((ElementSettingsInterface) model).getSubtitle()) ? ((ElementSettingsInterface) model).getSubtitle() : elementName;

        // Apply background
        applyBackground();
    }

    @Override
    public void applyBackground() {

        // Use a plain background if grid is empty
        if((headerView.getBuilder() != null && !headerView.getBuilder().isEmpty())){
            super.applyBackground();
        } else {
            setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        }
    }

    @Override
    public void applyModelHeight() {
        // Recompute number of columns when the style size is 0 and an offset is set
        if(((ElementSettingsInterface) model).getStyle().getWidth() == 0 && offset > 0){
            int columns = getNbColumns(); // Must be computed when offset changes
            headerView.setSpanCount(columns);
        }
    }

    /**
     * Rounds the count up to a whole number of rows, e.g. 10 items in 4 columns gives 10 % 4 = 2,
     * padding 2, result 12. 8 items gives 8. Unpaged elements, or columns of 0, return the count
     * unchanged; the guard also avoids a modulo by zero.
     */
    protected int paddedItemCount(int columns) {
        // Add items to avoid having placeholders at the end of the grid
        // Items are only padded if the element is paged

        int padding = 0;
        int count = ((ElementSettingsInterface) model).getColumnCount();
        if(((ElementSettingsInterface) model).isPaged() && columns > 0){
            padding = count % columns == 0 ? 0 : columns - count % columns;
        }
        return count + padding;
    }

    /**
     * Columns are floor(width / cell width), at least 1. The leftover width is split as
     * RecyclerView side padding, e.g. width 1081 with cell 250 gives 4 columns, remainder 81,
     * padding 40 left and 41 right. Calling this always resets that padding.
     */
    protected int getNbColumns() {
        // Get screen width
        int width = StoreKitUtils.getScreenPercentage(getContext(), 10, 100, 0);

        // Compute number of columns from the ideal cell width
        float cellWidth = StoreKitUtils.computeGridCellSize(getContext(), ((ElementSettingsInterface) model).getPosition(), width, offset).x;
        int columns = Math.max((int) Math.floor(width / cellWidth), 1);

        // Update with and columns to take into account remainder
        int remainder = Math.max(width - (int) (columns * cellWidth), 0);
        int padding = remainder / 2;

        headerView.getBuilder().getRecyclerView().setPadding(padding, 0, remainder - padding, 0);

        return columns;
    }

    @Override
    public void onProgress(int nbElementLoaded, int totalElementCount, int requestId) {

    }

    @Override
    public int getType() {
        return LayoutType.List.getType();
    }

    /**
     * Whether or not this StoreElementView blocks touch. Defaults to
     * {@code false}.
     */
    @Override
    public boolean blocksTouch() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Collapse button click
        if(((ElementSettingsInterface) model).isCollapsible()){
            // Open detail activity
            openDetail((ElementSettingsInterface) model);
            // The detail activity receives the element URL as EXTRA_ITEM_ID along with its class
            // type. The cast below requires an AppCompatActivity context.
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(getContext());

            intent.putExtra("EXTRA_ITEM_ID", ((ElementSettingsInterface) model).getUrl());
            intent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());

            getContext().startActivity(intent);
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Once the thumbnail path is resolved, applies an extended item for the element with layout
     * type 2 and the path as subtitle.
     */
    public void openDetail(@NonNull final ElementSettingsInterface element) {

        loadThumbnail(element, new ThumbnailResolver.TextCallback() {
            @Override
            public void onResolved(final String s3filePath) {
                StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                builder.apply(builder.extendedItem()
                        .withName(s3filePath)
                        .withElement(element)
                        .withStyle(element.getStoreModel())
                        .withStatusCode(2)
                );
            }
        });
    }

    public void createCellClickListener(@NonNull final ElementSettingsInterface element) {
        cellClickListener = new StoreKitCellView.OnSKCellViewClickListener<CellItem>() {
            @Override
            public void onCellClick(View cell, final CellItem item) {

                loadThumbnail(element, new ThumbnailResolver.TextCallback() {
                    @Override
                    public void onResolved(final String s3filePath) {
                        StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();

                        // The title is label_title when a label is set, e.g. label "A" and title
                        // "B" give "A_B"; otherwise it is the title alone.
                        String title = new StringBuilder()
                                .append(!TextUtils.isEmpty(item.getLabel()) ? item.getLabel() + "_" : "")
                                .append(item.getTitle())
                                .toString();

                        builder.apply(builder.extendedItem()
                                .withTag(title)
                                .withName(s3filePath)
                                .withElement(element)
                                .withStyle(element.getStoreModel())
                                .withStatusCode(7)
                        );
                    }
                });
            }
        };
    }
}
