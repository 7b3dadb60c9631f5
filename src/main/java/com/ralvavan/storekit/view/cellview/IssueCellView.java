/*
 * A cell for one issue that adds a download-status icon to the base cell's cover, title and
 * subtitle. bindCell moves a single observer from the previous IssueKiosk to the new one, and
 * every change the kiosk reports re-runs updateStatusIcon. That method chooses a done icon, a
 * download icon or none, based on whether the issue is acquired and whether its content part is
 * downloaded. The icon's drawable id is kept in its tag, so an unchanged state is not redrawn, and
 * a change of state animates the old icon out and the new one in. Showing or hiding the icon
 * re-anchors title, subtitle and icon through RelativeLayout rules.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import es.rba.historianationalgeographic.android.R;

/**
 * IssueCellView shows an issue's cover, title and download status.
 */
public class IssueCellView<V extends IssueItem> extends StoreKitCellView<V> implements View.OnClickListener {

    protected ImageView statusIcon;

    /**
     * The kiosk the observer is registered on; it is kept so the observer can be removed from it
     * on rebind or detach.
     */
    protected IssueKiosk issue;

    /**
     * One instance for the cell's whole life, so removeObserver on an old kiosk removes exactly
     * what addObserver added.
     */
    protected final AFIObserver<IssueKiosk> issueObserver = new AFIObserver<IssueKiosk>() {

        @Override
        public void updateModel(IssueKiosk obj) {
            updateStatusIcon();
        }

    };

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.statusIcon = (ImageView) findViewById(R.id.item_cell_icon);

        if (!isInEditMode()) {
            // status icon
            statusIcon.setColorFilter(StoreKitApplication.getInstance().getKioskTheme().getIconColor(), PorterDuff.Mode.SRC_ATOP);

            final GenericDraweeHierarchy hierarchy = image.getHierarchy();
            hierarchy.setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.CENTER_CROP));
        }

        // The cell is its own click listener; it does not override onClick, so taps go to
        // StoreKitCellView.onClick.
        this.setOnClickListener(this);
    }

    @Override
    public void bindCell(V issue) {
        super.bindCell(issue);

        // Detaching from the previous kiosk first stops a recycled cell from reacting to an issue
        // it no longer shows.
        if (this.issue != null) {
            this.issue.removeObserver(issueObserver);
        }

        this.issue = issue.getIssue();
        // Clearing the tag makes the next updateStatusIcon see no icon, so the new issue's icon is
        // set without animation.
        statusIcon.setTag(null);

        if (this.issue != null) {
            this.issue.addObserver(issueObserver);
            updateStatusIcon();
        }
    }

    private void updateStatusIcon() {

        // Records whether an icon was showing before this call; that decides whether the change is
        // animated.
        boolean hasIcon = (statusIcon.getTag() != null);
        // Only the CONTENT source part counts, and when that part is missing the issue is treated
        // as not downloaded.
        KioskPart sourcePart = IssueKioskUtils.findKioskPart(getContext(), issue, SourceInfo.SourceType.CONTENT);
        boolean isDownloaded = sourcePart != null && sourcePart.isDownloaded();

        // Example: acquired and downloaded gives the done icon at alpha 1.0; acquired only gives
        // the download icon at 0.4; not acquired removes the icon. The tag check skips setting an
        // icon that is already shown.
        if (isDownloaded && this.issue.isAcquired()) {
            if (statusIcon.getTag() == null
                    || !statusIcon.getTag().equals(R.drawable.ic_cloud_done_white_24dp)) {
                setStatusIcon(hasIcon, R.drawable.ic_cloud_done_white_24dp, 1.0f);
            }
            statusIcon.setTag(R.drawable.ic_cloud_done_white_24dp);
        } else if (this.issue.isAcquired()) {
            if (statusIcon.getTag() == null
                    || !statusIcon.getTag().equals(R.drawable.ic_cloud_download_white_24dp)) {
                setStatusIcon(hasIcon, R.drawable.ic_cloud_download_white_24dp, 0.4f);
            }
            statusIcon.setTag(R.drawable.ic_cloud_download_white_24dp);
        } else {
            clearStatusIcon(hasIcon);
            statusIcon.setTag(null);
        }
    }

    /**
     * When animating, icon_disappear plays first, and only when it ends is the new drawable set,
     * icon_appear started and alpha applied. Without animation the swap is immediate. A resId of 0
     * or less sets no drawable.
     */
    private void setStatusIcon(boolean animate, final int resId, final float alpha) {
        statusIcon.setVisibility(View.VISIBLE);

        if (animate) {

            Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            disappear.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    statusIcon.setImageDrawable(resId > 0
                            ? getResources().getDrawable(resId)
                            : null);

                    statusIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_appear));
                    statusIcon.setAlpha(alpha);
                }

            });

            statusIcon.startAnimation(disappear);

        } else {
            statusIcon.setImageDrawable(resId > 0
                    ? getResources().getDrawable(resId)
                    : null);
            statusIcon.setAlpha(alpha);
        }

        // The icon was just made visible, so this passes false and the texts are kept left of the
        // icon.
        setTitleRules(statusIcon.getVisibility() == View.GONE);
    }

    /**
     * Works like setStatusIcon: the icon is blanked and set GONE, either at once or when
     * icon_disappear ends. Only after that are the texts widened to the cover's right edge.
     */
    private void clearStatusIcon(boolean animate) {
        if (animate) {

            Animation disappear = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            disappear.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    statusIcon.setImageDrawable(null);
                    statusIcon.setVisibility(View.GONE);
                    setTitleRules(statusIcon.getVisibility() == View.GONE);
                }

            });

            statusIcon.startAnimation(disappear);

        } else {
            statusIcon.setImageDrawable(null);
            statusIcon.setVisibility(View.GONE);
            setTitleRules(statusIcon.getVisibility() == View.GONE);
        }
    }

    @Override
    protected void stackTextViews() {
        // Pins the icon's right edge to the cover image and clears its parent-right rule.
        super.stackTextViews();

        ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams()).addRule(
                RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);

        ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams()).addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }

    @Override
    protected boolean updateTextLayout() {
        boolean layout;
        layout = super.updateTextLayout();

        // The icon placement follows the text layout just chosen by the base class.
        setIconRules(layout);
        return layout;
    }

    @Override
    protected void applyContentSize(int width, int height) {

        // A cover loads only for a size that hasValidSize accepts. Its URL and MIME type come from
        // IssueKioskUtils for the issue at that pixel size, in place of the base class's image-key
        // lookup.
        if (hasValidSize(width, height)) {
            Point imageSize = new Point(width, height);
            StringPair urlAndMime = IssueKioskUtils.createIssueCover(getContext(), ((V) model).getIssue(), imageSize);
            this.image.loadImage(urlAndMime.getFirst(), urlAndMime.getSecond());
        }
    }

    /**
     * onePart true stretches title and subtitle to the cover image's right edge and drops the icon
     * anchor. false drops that alignment and keeps both texts left of the icon. An anchor of 0
     * clears a rule.
     */
    private void setTitleRules(boolean onePart) {
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams())
                .addRule(
                        RelativeLayout.ALIGN_RIGHT,
                        onePart
                                ? R.id.item_cell_view_asyncimage
                                : 0);

        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams())
                .addRule(
                        RelativeLayout.ALIGN_RIGHT,
                        onePart
                                ? R.id.item_cell_view_asyncimage
                                : 0);

        ((RelativeLayout.LayoutParams) titleView.getLayoutParams())
                .addRule(
                        RelativeLayout.LEFT_OF,
                        onePart
                                ? 0
                                : R.id.item_cell_icon);

        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams())
                .addRule(
                        RelativeLayout.LEFT_OF,
                        onePart
                                ? 0
                                : R.id.item_cell_icon);
    }

    /**
     * In the one-part layout the icon is aligned to the top and bottom of item_cell_view_tv.
     * Otherwise it is placed below that view. Each unused rule is cleared with 0.
     */
    private void setIconRules(boolean onePart) {
        ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams())
                .addRule(
                        RelativeLayout.BELOW,
                        onePart
                                ? 0
                                : R.id.item_cell_view_tv);

        ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams())
                .addRule(
                        RelativeLayout.ALIGN_TOP,
                        onePart
                                ? R.id.item_cell_view_tv
                                : 0);

        ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams())
                .addRule(
                        RelativeLayout.ALIGN_BOTTOM,
                        onePart
                                ? R.id.item_cell_view_tv
                                : 0);
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-adding on attach pairs with removal on detach, so a cell that returns to the window
        // resumes icon updates without a rebind.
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
}
