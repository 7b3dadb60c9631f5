/*
 * Shows the issue at the top of search results: a cover image, three text lines, highlight buttons
 * and a download progress bar. onFinishInflate looks up the child views and wires the buttons, and
 * bind stores the issue, sizes the cover and fills the texts. The next onMeasure with a positive
 * cover size then loads the cover once. While the view is attached, it observes the bound issue
 * and pushes changes to the highlight button, whose ProgressListener callbacks tint the cover and
 * drive the progress bar and text.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.search.model.SearchHeaderItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.detailview.issue.EmptyHighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonView;
import com.ralvavan.storekit.view.detailview.issue.SimpleButtonView;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

public class SearchHeaderView extends LinearLayout {

    private CacheSimpleDraweeView coverView;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private ProgressBar progressBar;
    private TextView progressText;
    private HighlightButtonView highlightButton;
    /**
     * Set by bind and cleared once a measure pass with a real cover size has started the image
     * load, so each bind loads the cover at most once.
     */
    private boolean pendingCoverMeasure = false;
    private IssueKiosk issue;
    /**
     * Stays registered on the current issue while the view is attached; bindIssue and the attach
     * and detach callbacks add and remove it.
     */
    protected AFIObserver<IssueKiosk> issueObserver = new AFIObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk issue) {
            onIssueChanged(issue);
        }

        public void onIssueChanged(IssueKiosk issue) {
            // A null issue from the observable is ignored, so the button keeps its last issue.
            if (issue != null) {
                highlightButton.setIssue(issue);
            }
        }
    };

    public SearchHeaderView(Context context) {
        super(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyling) {
        super(context, attrs, defStyling);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the child lookups and app singletons are skipped, so every field
        // stays null there.
        if (!isInEditMode()) {
            coverView = (CacheSimpleDraweeView) findViewById(R.id.sk_search_coverdrawee);
            // The wait cover, scaled to fit the centre, shows until the real cover has loaded.
            coverView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.FIT_CENTER));
            coverView.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                }
            });
            line1 = (TextView) findViewById(R.id.sk_search_line1);
            line2 = (TextView) findViewById(R.id.sk_search_line2);
            line3 = (TextView) findViewById(R.id.sk_search_line3);
            progressBar = (ProgressBar) findViewById(R.id.sk_issue_progress);
            progressText = (TextView) findViewById(R.id.sk_issue_progress_text);
            highlightButton = (HighlightButtonView) findViewById(R.id.sk_search_button_container);

            coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before any bind do nothing. The host context must be an
                    // AppCompatActivity, or the cast for the fade transition throws.
                    if (issue != null) {
                        String itemId = issue.getId();

                        Intent intent = StoreKitApplication.getInstance()
                                .getIntentFactory().downloadIntent(getContext());

                        intent.putExtra("EXTRA_ITEM_ID", itemId);
                        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        }
                        getContext().startActivity(intent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            SimpleButtonView primButton = (SimpleButtonView) findViewById(R.id.sk_issue_button_prim);
            SimpleButtonView sec1Button = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_1);
            SimpleButtonView sec2Button = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_2);
            // Text colours are computed by ColorTools from white, black, the app primary colour
            // and the button text size in pixels. Primary and secondary buttons get their own
            // pick.
            int textSize = (int) primButton.getTextView().getTextSize();
            int primaryColor = ContextCompat.getColor(getContext(), R.color.app_solid_primary_color);
            int availableColor = ColorTools.pickReadableColor(Color.WHITE, Color.BLACK, primaryColor, textSize);
            int secondaryTextColor = ColorTools.pickReadableColor(primaryColor, Color.BLACK, Color.WHITE, textSize);
            primButton.getTextView().setTextColor(availableColor);
            sec1Button.getTextView().setTextColor(secondaryTextColor);
            sec2Button.getTextView().setTextColor(secondaryTextColor);

            IssueActions issueActions = StoreKitApplication.getInstance()
                    .getStoreKitControllerFactory().getIssueActions();

            StoreKitUtils.tintProgressBar(getContext(), progressBar);
            // Download state comes back through the ProgressListener passed here, which updates
            // the cover tint and the progress views.
            highlightButton.bind(this, new ProgressListener(), issueActions);

        }
    }

    /**
     * Raising the flag before resizing the cover means the measure pass that follows the new
     * layout params loads the cover at its final size.
     */
    public void bind(SearchHeaderItem item) {
        pendingCoverMeasure = true;
        setCoverRatio(item.getCoverRatio());
        bindIssue(item, item.getIssue());
    }

    /**
     * The new issue must be non-null, because addObserver is called on it directly. Removing the
     * observer from the previous issue first keeps an old issue from updating this recycled view.
     */
    private void bindIssue(SearchHeaderItem item, IssueKiosk issue) {
        if (this.issue != null) {
            this.issue.removeObserver(issueObserver);
        }
        this.issue = issue;
        this.issue.addObserver(issueObserver);
        // getPublicationDate is converted to epoch milliseconds before being handed to the shared
        // text binder.
        SearchItemTextBinder.bindTexts(this.issue.getTitleName(), this.issue.getName(), this.issue.getPublicationDate().getTime(), line1, line2, line3);
        highlightButton.setIssue(this.issue);
        setupTransitions(this.issue.getId());
    }

    /**
     * The height is fixed by the header dimension and the width follows the ratio, capped at the
     * height. For example, height 300 with ratio 0.75 gives width 225, and ratio 1.5 gives
     * min(300, 450) = 300.
     */
    private void setCoverRatio(float coverRatio) {
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.search_page_header_height);
        layoutParams.width = (int) Math.min(layoutParams.height, layoutParams.height * coverRatio);
        coverView.setLayoutParams(layoutParams);
    }

    public void setupTransitions(String issueId) {
        if (Build.VERSION.SDK_INT >= 21) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the cover still measures 0, the flag stays set and the load is retried on a later
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // load the cover once, as soon as its size is known
        if (!isInEditMode() && pendingCoverMeasure) {
            if (issue != null && coverView.getMeasuredHeight() > 0 && coverView.getMeasuredWidth() > 0) {
                pendingCoverMeasure = false;
                final int fixedWidth = coverView.getMeasuredWidth();
                final int fixedHeight = coverView.getMeasuredHeight();
                Point imageSize = new Point(fixedWidth, fixedHeight);
                // The cover request is built for exactly the measured pixel size, which is why
                // loading waits for onMeasure.
                StringPair createIssueCover = IssueKioskUtils.createIssueCover(getContext(), issue, imageSize);
                coverView.loadImage(createIssueCover.getFirst(), createIssueCover.getSecond());
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (issue != null) {
            issue.addObserver(issueObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
    }

    /**
     * Reflects the highlight button's view of the download: a grey tint and a visible bar while
     * downloading, and a cleared tint, empty text and hidden bar otherwise.
     */
    protected class ProgressListener extends EmptyHighlightButtonsListener {


        @Override
        public void onIssueSelected(KioskPart kioskPart) {
            if (kioskPart != null && kioskPart.isDownloading()) {
                coverView.setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.grey_light_transparent), PorterDuff.Mode.SRC_ATOP);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(true);
            } else {
                coverView.setColorFilter(null);
                progressText.setText("");
                progressBar.setVisibility(View.GONE);
            }
            // Values are only pushed once some progress exceeds 0, so a download that has just
            // started shows the bar without a number. For example, global 40 sets the bar to 40
            // and the text to the formatted string plus " %".
            if (kioskPart != null && kioskPart.isDownloading() && (kioskPart.getGlobalProgress() > 0 || kioskPart.getFirstPartProgress() > 0)) {
                progressBar.setProgress(kioskPart.getGlobalProgress());
                // A first-part progress of -1 or lower leaves the secondary progress as it was.
                if (kioskPart.getFirstPartProgress() > -1) {
                    progressBar.setSecondaryProgress(kioskPart.getFirstPartProgress());
                }

                progressText.setText(getResources().getString(R.string.issue_detail_progress_text,
                        kioskPart.getGlobalProgress()) + " %");
            }
        }

        @Override
        public void onButtonsHidden() {
            progressText.setText("");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);

            progressBar.setVisibility(GONE);
        }
    }
}
