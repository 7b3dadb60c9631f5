/*
 * Renders one issue hit in the search list: three text lines, an optional page-count label and a
 * cover image. onFinishInflate finds the views, colours the label and sets a vector placeholder.
 * bind stores the item and fills the texts, and every measure pass with a positive cover width
 * requests the cover at the measured size from the image URL cache. bind must run before the view
 * is measured, because loadCover reads the stored item.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem;
import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import es.rba.historianationalgeographic.android.R;

public class SearchIssueItemView extends RelativeLayout {

    private CacheSimpleDraweeView coverView;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private TextView resultsText;
    private SearchIssueItem item;

    public SearchIssueItemView(Context context) {
        super(context);
    }

    public SearchIssueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchIssueItemView(Context context, AttributeSet attrs, int defStyling) {
        super(context, attrs, defStyling);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        line1 = (TextView) findViewById(R.id.search_item_line_1);
        line2 = (TextView) findViewById(R.id.search_item_line_2);
        line3 = (TextView) findViewById(R.id.search_item_line_3);
        resultsText = (TextView) findViewById(R.id.search_item_results);
        // The label colour is computed by ColorTools from white, black, the primary colour and the
        // label's pixel text size.
        int textSize = (int) resultsText.getTextSize();
        int primaryColor = ContextCompat.getColor(getContext(), R.color.app_solid_primary_color);
        int availableColor = ColorTools.pickReadableColor(Color.WHITE, Color.BLACK, primaryColor, textSize);
        resultsText.setTextColor(availableColor);
        if (!isInEditMode()) {
            coverView = (CacheSimpleDraweeView) findViewById(R.id.search_item_image);
            Drawable drawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
            GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
            // If the vector drawable cannot be created, no placeholder is set.
            hierarchy.setPlaceholderImage(drawable != null ? new ScaleTypeDrawable(drawable, ScalingUtils.ScaleType.FIT_CENTER) : null);
        }
    }

    /**
     * An empty or null thumbnail path hides the page label with INVISIBLE, so it keeps its space.
     * Otherwise the plural form is chosen by the page count: 3 selects the "other" form filled
     * with 3. The date is multiplied by 1000 as a long, so 1500000000 becomes 1500000000000 ms.
     */
    public void bind(SearchIssueItem item) {
        this.item = item;
        if (TextUtils.isEmpty(item.getThumbnailPath())) {
            resultsText.setVisibility(View.INVISIBLE);
        } else {
            resultsText.setVisibility(View.VISIBLE);
            resultsText.setText(getResources().getQuantityString(R.plurals.search_pages,
                    this.item.getPageCount(), this.item.getPageCount()));
        }

        // the item's date is in seconds
        SearchItemTextBinder.bindTexts(this.item.getTitle(), this.item.getLocalizedName(), this.item.getDate() * 1000, line1, line2, line3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Unlike the header, this reloads the cover on every measure pass with a positive width,
        // including re-measures at the same size.
        if (!isInEditMode()) {
            int imageWidth = coverView.getMeasuredWidth();
            int imageHeight = coverView.getMeasuredHeight();
            if (imageWidth > 0) {
                loadCover(imageWidth, imageHeight);
            }
        }
    }

    /**
     * The cache key is a PartKey built from the item's keywords, combined with the measured size.
     * The resulting pair gives the two arguments to loadImage.
     */
    private void loadCover(int imageWidth, int imageHeight) {
        StringPair createSearchIssueCover = ImageUrlCache.getInstance(getContext()).builder()
                .setPartKey(new PartKey(item.getKeywords()))
                .setSize(new Point(imageWidth, imageHeight))
                .toResult();
        coverView.loadImage(createSearchIssueCover.getFirst(), createSearchIssueCover.getSecond());
    }

}
