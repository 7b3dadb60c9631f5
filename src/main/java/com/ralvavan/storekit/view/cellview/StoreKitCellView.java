/*
 * A basic cell that shows an image and up to two text rows from a CellItem, and opens the item's
 * detail screen when tapped. Binding goes through bindCell: the base class stores the model, then
 * the text layout is chosen from the title and subtitle sort types, theme colours and texts are
 * applied, and the image's transition name is set to the item id. The image loads in
 * applyContentSize once a size is known. A tap notifies an optional OnSKCellViewClickListener and
 * then starts the download intent.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.resources.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.SortOrder;
import com.ralvavan.storekit.details.items.BaseItem;
import com.ralvavan.storekit.details.items.CellItem;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * StoreKitCellView represents a very basic cell containing an image, a title and a
 * subtitle.
 *
 */
public class StoreKitCellView<DTO extends CellItem> extends ItemCellView implements View.OnClickListener {

    protected OnSKCellViewClickListener<DTO> clickListener;

    /**
     * The padding a cell's card keeps inside its edges for its shadow: the card elevation plus the
     * part of the rounded corner outside its inner square.
     */
    public static int getCardInnerPadding(Context context) {
        float elevation = context.getResources().getDimension(R.dimen.cellview_cardElevation);
        float radius = context.getResources().getDimension(R.dimen.cellview_cardCornerRadius);
        // Example: elevation 2 and radius 4 give 2 + (1 − cos 45°) × 4 ≈ 2 + 0.293 × 4 ≈ 3.17,
        // which rounds up to 4.
        return (int) Math.ceil(elevation + (1 - Math.cos(Math.toRadians(45))) * radius);
    }

    @Override
    public void bindModel(BaseItem model) {
        // The DTO cast erases to CellItem, so a model that is not a CellItem throws here, while a
        // CellItem of another subtype is accepted.
        bindCell((DTO) model);
    }

    @Override
    public void updateModel(Object obj) {
        bindCell((DTO) obj);
    }

    public StoreKitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        if (!isInEditMode()) {
            final GenericDraweeHierarchy hierarchy = image.getHierarchy();
            hierarchy.setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.CENTER_CROP));
        }

    }

    public void bindCell(DTO cell) {
        // This must run first, because the layout and text steps below read the stored model's
        // sort types.
        super.bindModel(cell);

        updateTextLayout();
        applyTextColors();

        this.setTitle(cell.getTitle());
        this.setSubtitle(cell.getSubtitle());
        setupTransitions(cell.getIdentifier());
    }

    protected void setupTransitions(String id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName(id);
        }
    }

    void setTitle(String text) {
        // Text is written only when it is non-empty and the matching sort type is not none;
        // otherwise the view keeps its earlier text.
        if (!TextUtils.isEmpty(text) && ((CellItem) model).getTitleType() != SortOrder.none) {
            titleView.setText(text);
        }
    }

    void setSubtitle(String text) {
        if (!TextUtils.isEmpty(text) && ((CellItem) model).getSubtitleType() != SortOrder.none) {
            subtitleView.setText(text);
        }
    }

    @Override
    protected void applyContentSize(int width, int height) {
        // Integer.MAX_VALUE in both dimensions means no size yet. A real value in either dimension
        // loads the URL and MIME type built from the item's image key at that size.
        if (width != Integer.MAX_VALUE || height != Integer.MAX_VALUE) {
            StringPair urlAndMime = ImageUrlCache.getInstance(getContext()).builder()
                    .setPartKey(((CellItem) model).getImage())
                    .setSize(new Point(width, height))
                    .toResult();
            image.loadImage(urlAndMime.getFirst(), urlAndMime.getSecond());
        }
    }

    protected void applyTextColors() {
        titleView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getTitleColor());
        subtitleView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getSubtitleColor());
    }

    protected boolean updateTextLayout() {
        boolean layout;

        // Example: title name with subtitle name counts as sorted by name, which gives the
        // one-part layout with a two-line title. Title name with subtitle date gives two parts: a
        // single-line title above the subtitle.
        boolean sortedByName = isSortedByName(((CellItem) model).getTitleType(), ((CellItem) model).getSubtitleType());

        layout = ((CellItem) model).getSubtitleType() == SortOrder.none || sortedByName; // one-part layout when there is no subtitle or when sorted by name

        setViewHidden(titleView, ((CellItem) model).getTitleType() == SortOrder.none);
        setViewHidden(subtitleView, layout);

        int titleHeight = getContext().getResources().getDimensionPixelOffset(es.rba.historianationalgeographic.android.R.dimen.cellview_title_height);
        int subtitleHeight = getContext().getResources().getDimensionPixelOffset(es.rba.historianationalgeographic.android.R.dimen.cellview_subtitle_height);

        if (sortedByName) {
            titleView.setSingleLine(false);
            titleView.setLines(2);
        } else {
            titleView.setSingleLine(true);
        }

        // One-part gives the title the height of both rows, centred vertically, and collapses the
        // subtitle to 0. Two-part bottom-aligns the title so it sits directly on the subtitle.
        if (layout) {
            titleView.getLayoutParams().height = titleHeight + subtitleHeight;
            subtitleView.getLayoutParams().height = 0;

            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            titleView.getLayoutParams().height = titleHeight;
            subtitleView.getLayoutParams().height = subtitleHeight;

            titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        }

        return layout;
    }

    public static boolean isSortedByName(SortOrder titleType, SortOrder subtitleType) {
        // True only when both sort types are name.
        return titleType == SortOrder.name && titleType == subtitleType;
    }

    @Override
    public void onClick(View v) {
        // With no model a tap does nothing. Otherwise the listener, if any, is told first, and the
        // detail screen then always opens with the item identifier and model class as extras.
        if (model != null) {

            if (this.clickListener != null) {
                this.clickListener.onCellClick(this, (DTO) model);
            }

            String identifier = ((CellItem) model).getIdentifier();

            final Intent intentDetail = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(getContext());
            intentDetail.putExtra("EXTRA_ITEM_ID", identifier);
            intentDetail.putExtra("EXTRA_ITEM_CLASS", ((CellItem) model).getModelClass());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
            getContext().startActivity(intentDetail);
        }
    }

    public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSKCellViewClickListener<DTO> {
        void onCellClick(View view, DTO model);
    }
}
