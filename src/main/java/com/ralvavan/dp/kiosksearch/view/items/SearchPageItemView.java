/*
 * Shows one page hit from a search: a thumbnail plus up to two snippet lines whose matches are
 * highlighted. bindSearchResult builds the snippet text by adding bold and colour spans around
 * each <em>…</em> match and then deleting the tags, so only the inner words stay styled. The
 * thumbnail is not requested on bind but in onMeasure, once the image view has a real width, so
 * the image URL can be built for that pixel size. onFinishInflate must have looked up the child
 * views before any bind or measure.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.search.PageSearchResult;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueWrapperItem;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPageItemView extends RelativeLayout {

    private TextView linesView;
    private CacheSimpleDraweeView imageView;
    private PageSearchResult.PageHit pageData;
    /**
     * Set by each bind and cleared at the first measure with a non-zero image width, so the
     * thumbnail is requested once per bound hit.
     */
    private boolean measurePending = true;

    public SearchPageItemView(Context context) {
        super(context);
    }

    public SearchPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the children are never looked up; onMeasure checks isInEditMode
        // too, so the null image view is not touched there.
        if (!isInEditMode()) {
            imageView = (CacheSimpleDraweeView) findViewById(R.id.search_page_image);
            linesView = (TextView) findViewById(R.id.search_page_lines);

            ViewCompat.setElevation(imageView, DensityUtils.dpToPx(5));
            if (!isInEditMode()) {
                final VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
                // If the vector drawable cannot be created, the placeholder is set to null and no
                // placeholder image is used.
                Drawable placeholder = vectorDrawableCompat != null ?
                        new ScaleTypeDrawable(vectorDrawableCompat, ScalingUtils.ScaleType.FIT_CENTER) :
                        null;

                imageView.getHierarchy().setPlaceholderImage(placeholder);
            }
        }
    }

    public void bindSearchResult(SearchIssueWrapperItem searchItem) {
        // Resetting the flag lets the next measure pass load the new hit's thumbnail even if this
        // view was already measured for a previous item.
        measurePending = true;
        pageData = searchItem.getIssue();
        SpannableStringBuilder highligthedLines = new SpannableStringBuilder();
        Iterator<String> iterator = searchItem.getIssue().getLines().iterator();
        // At most two lines are shown, each one starting with "… ". A line ends with "…" when it
        // is the last one shown. Otherwise it ends with a newline.
        for (int i = 0; iterator.hasNext() && i < 2; i++) {
            highligthedLines.append("… ");
            SpannableString text = new SpannableString(iterator.next());
            // Group 1 is the opening tag and group 4 is the first closing tag after it; the full
            // match, tags included, gets highlighted. In "a <em>cat</em> b" the match spans
            // "<em>cat</em>".
            String regex = "(<em>)((.(?!<\\/em>))*.)(<\\/em>)";
            highlightMatches(text, regex);
            highligthedLines.append(text);
            // Runs over the whole builder on every iteration, stripping this line's tags. Deleting
            // text inside a span shrinks that span, so the highlight on "<em>cat</em>" ends up
            // covering just "cat".
            removeTags(highligthedLines, "(<em>|<\\/em>)");

            if (!iterator.hasNext() || i == 1) {
                highligthedLines.append("…");
            } else {
                highligthedLines.append("\n");

            }
        }
        linesView.setText(highligthedLines);
    }

    /**
     * Each match gets two spans over the same range: a bold style and the primary dark colour.
     */
    public void highlightMatches(SpannableString spannableText, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableText);

        while (matcher.find()) {
            spannableText.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.app_solid_primary_dark_color)),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Group 1 is the whole alternation, so each hit deletes exactly one tag. The matcher is reset
     * after every deletion because the builder's text changed, and the search restarts from the
     * beginning until no tag is left.
     */
    public void removeTags(SpannableStringBuilder spannableText, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableText);

        while (matcher.find()) {
            spannableText.replace(matcher.start(1), matcher.end(1), "");
            matcher.reset(spannableText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first measure pass can report a zero width, so loading waits for a pass where the
        // image view has a usable size.
        if (!isInEditMode() && measurePending && imageView.getMeasuredWidth() > 0) {
            measurePending = false;
            loadThumbnail(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        }
    }

    private void loadThumbnail(int width, int height) {
        // With no thumbnail ids, loadImage is called with nulls instead of requesting an image.
        if (pageData.getThumbnailIds().size() > 0) {
            // The URL and key pair come from a part key over all thumbnail ids and the measured
            // width and height; first and second are passed to loadImage in that order.
            StringPair thumbnail = ImageUrlCache.getInstance(getContext())
                    .builder()
                    .setPartKey(new PartKey(pageData.getThumbnailIds()))
                    .setSize(new Point(width, height))
                    .toResult();
            imageView.loadImage(thumbnail.getFirst(), thumbnail.getSecond());
        } else {
            imageView.loadImage(null, null);
        }
    }
}
