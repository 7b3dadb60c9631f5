/*
 * Shows one highlighted issue: a cover, a blurred copy of the cover as background, title, date and
 * bundle label, plus a HighlightButtonView that drives issue actions through an IssueActions
 * controller. bindModel swaps in an IssueItem, sizes the cover from its scale and moves
 * issueObserver to the new issue, so later issue changes refresh the buttons. Images load in
 * onMeasure once the cover has a real size. Button events return through ButtonsListener, which
 * shows download progress, opens the subscription dialog and forwards finished steps to
 * onStepFinished. When palettes are enabled, cover colors are pushed to a PaletteColors provider.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitFullscreenDialog;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.data.SortOrder;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionDialogLauncher;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.view.StoreModelUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import es.rba.historianationalgeographic.android.R;

public class StoreKitHighlightIssueView extends RelativeLayout implements IssueActions.ActionCompletion, ModelObserver {

    protected PostProcessorCacheDraweeView backgroundView;
    protected CacheSimpleDraweeView coverView;
    protected TextView titleView;
    protected TextView dateView;
    protected TextView labelView;
    protected TextView progressTextView;
    protected ProgressBar progressBar;

    protected ViewGroup rootContainer;
    protected LinearLayout container;
    /**
     * Title delivered to updateMultiTitle's callback; its name becomes the label text.
     */
    protected Title multiTitle;
    protected HighlightButtonView buttonsView;

    protected IssueKiosk issue;
    protected IssueActions controller;

    /**
     * Cover aspect ratio taken from IssueItem.getScale(); a value of zero or less makes bindModel
     * give the cover a fixed width instead.
     */
    protected float aspectRatio = 0.0f;
    /**
     * Set by bindModel and cleared by onMeasure after the first measure with a non-empty cover, so
     * images load once per bound model.
     */
    protected boolean needsMeasure = true;

    /**
     * Registered on the bound issue; each model update refreshes the buttons, and a null update is
     * ignored.
     */
    protected AFIObserver<IssueKiosk> issueObserver = new AFIObserver<IssueKiosk>() {

        @Override
        public void updateModel(IssueKiosk object) {
            showIssueButtons(object);
        }

        public void showIssueButtons(IssueKiosk kiosk) {
            if (kiosk != null) {
                buttonsView.setIssue(kiosk);
            }
        }
    };

    /**
     * Entry point as a ModelObserver; the model must be an IssueItem, or the cast throws.
     */
    @Override
    public void updateModel(Object model) {
        bindModel((IssueItem) model);
    }

    public StoreKitHighlightIssueView(Context context) {
        super(context);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fetches the controller from the application's factory; onFinishInflate calls this before
     * binding the buttons, because bind receives this controller.
     */
    protected void initController() {
        controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getIssueActions();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout previews stop here, so edit mode never touches the application singleton or the
        // child lookups.
        if (isInEditMode()) {
            return;
        }
        initController();
        backgroundView = (PostProcessorCacheDraweeView) findViewById(R.id.sk_issue_background);

        coverView = (CacheSimpleDraweeView) findViewById(R.id.sk_issue_coverdrawee);
        coverView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.FIT_CENTER));
        titleView = (TextView) findViewById(R.id.sk_issue_titletext);
        dateView = (TextView) findViewById(R.id.sk_issue_date);
        labelView = (TextView) findViewById(R.id.sk_issue_label);
        progressBar = (ProgressBar) findViewById(R.id.sk_issue_progress);
        progressTextView = (TextView) findViewById(R.id.sk_issue_progress_text);
        container = (LinearLayout) findViewById(R.id.sk_issue_container);
        rootContainer = (ViewGroup) findViewById(R.id.sk_issue_root_container);
        buttonsView = (HighlightButtonView) findViewById(R.id.sk_issue_button_container_top);

        // Binds only after the controller exists and all child views are found; getButtonsListener
        // lets subclasses supply other callbacks.
        buttonsView.bind(rootContainer, getButtonsListener(), controller);

        // A positive max width gives the inner container that fixed width and lets the root wrap
        // it; a zero width or a missing container leaves the layout as inflated.
        int width = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);
        if (width > 0 && container != null && rootContainer != null) {
            rootContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            container.getLayoutParams().width = width;
        }
        setupCoverClickListener();
        setupBlurBackground();
        StoreKitUtils.tintProgressBar(getContext(), progressBar);
    }

    /**
     * Hook for subclasses; the default reacts to selection, hidden buttons, subscribe requests and
     * finished steps, and ignores the other events.
     */
    protected HighlightButtonsListener getButtonsListener() {
        return new ButtonsListener();
    }

    protected void setupCoverClickListener() {
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a model is bound do nothing.
                if (issue != null) {
                    // The view's context must be an AppCompatActivity; the cast on the next
                    // statement throws otherwise.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((AppCompatActivity) v.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    // Requests a cover sized to the whole display, for example 1080x1920 on such a
                    // screen.
                    Point imageSize = new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
                    StringPair coverPair = IssueKioskUtils.createIssueCover(getContext(), issue, imageSize);

                    // The fullscreen dialog opens only when both the cached and the requested URL
                    // are non-empty; otherwise the click has no effect.
                    if (!coverPair.getFirst().isEmpty() && !coverPair.getSecond().isEmpty()) {
                        Intent intentToLaunch = new Intent(v.getContext(), StoreKitFullscreenDialog.class);
                        intentToLaunch.putExtra("IMAGE_CACHED_URL", coverPair.getFirst());
                        intentToLaunch.putExtra("IMAGE_REQUESTED_URL", coverPair.getSecond());
                        getContext().startActivity(intentToLaunch);
                    }
                }
            }
        });
    }

    public void bindModel(IssueItem model) {
        // Detaches the observer from the previous issue so that issue no longer refreshes these
        // buttons.
        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
        issue = model.getIssue();
        // Makes onMeasure load images again at the new model's cover size.
        needsMeasure = true;
        aspectRatio = model.getScale();
        // Tablets and phablets cap the ratio at the max ratio resource, and phones raise it to at
        // least that value. With a resource of 75 (0.75), a scale of 0.9 becomes 0.75 on a tablet,
        // and a scale of 0.6 becomes 0.75 on a phone.
        if (aspectRatio > 0) {
            float maxRatio = getResources().getInteger(R.integer.sk_highlight_maxratio) / 100.0f;
            if (StoreModelUtils.isPhablet(getContext()) || StoreModelUtils.isTablet(getContext())) {
                coverView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                aspectRatio = aspectRatio > maxRatio ? maxRatio : aspectRatio;
                int width = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);
                // Same max-width rule as in onFinishInflate, except that a zero width here
                // stretches both containers to their parent.
                if (width > 0) {
                    rootContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    container.getLayoutParams().width = width;
                } else {
                    rootContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                    container.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                }
            } else {
                coverView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                aspectRatio = aspectRatio < maxRatio ? maxRatio : aspectRatio;
            }
            coverView.setAspectRatio(aspectRatio);
        } else {
            // Without a usable scale, the cover just gets the fixed image max width.
            int width = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_image_maxwidth);
            coverView.getLayoutParams().width = width;
        }
        setupTransitions(issue.getId());
        // Added only after issue has been replaced; onDetachedFromWindow and onAttachedToWindow
        // remove and re-add it as the view leaves and rejoins the window.
        issue.addObserver(issueObserver);
        bindTexts(model);
        // Refreshes the buttons directly, so they show the new issue without waiting for an
        // observer update.
        buttonsView.setIssue(issue);
    }

    public void setupTransitions(String uniqueId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    protected void bindTexts(IssueItem model) {
        if (issue != null) {
            titleView.setText(issue.getName());
            // The date view is hidden when the item's subtitle type equals SortOrder.name, and
            // shown for any other type, including null.
            dateView.setVisibility(SortOrder.name.equals(model.getSubtitleType()) ? View.GONE : View.VISIBLE);
            dateView.setText(model.getSubtitle());
            updateMultiTitle();
        }
    }

    protected void updateMultiTitle() {
        // The multi-title flag decides whether a label appears; with the flag off the label is
        // INVISIBLE, so it still keeps its space in the layout.
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            labelView.setVisibility(View.VISIBLE);
            // The controller call takes the issue's bundle id, and the label text comes from the
            // Title handed to the callback; a missing title or name hides the label.
            controller.unsubscribe(issue.getTitleBundleId(), new IssueActions.ItemErrorCallback() {
                @Override
                public void onItemError(Title title, int statusCode, ConnectionError error) {
                    multiTitle = title;
                    if (multiTitle != null && multiTitle.getName() != null) {
                        labelView.setText(multiTitle.getName());
                    } else {
                        labelView.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            labelView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }
        // Images wait for a bound issue and a cover with a positive measured width and height, and
        // then load once per bind.
        if (needsMeasure && issue != null && coverView.getMeasuredHeight() > 0 && coverView.getMeasuredWidth() > 0) {
            needsMeasure = false;
            updateImages(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
        }
    }

    /**
     * Loads the cover at its measured pixel size and a small copy for the background; each pair's
     * first and second values go to loadImage in the same order that the click listener passes as
     * the cached and requested URLs.
     */
    private void updateImages(int width, int height) {
        Point imageSize = new Point(width, height);
        StringPair coverPair = IssueKioskUtils.createIssueCover(getContext(), issue, imageSize);
        coverView.loadImage(coverPair.getFirst(), coverPair.getSecond());
        // A small cover is enough for the blurred background
        StringPair blurPair = IssueKioskUtils.createIssueCoverPair(getContext(), issue, new Point(100, 100), false);
        backgroundView.loadImage(blurPair.getFirst(), blurPair.getSecond());
    }

    protected void setupBlurBackground() {
        // Registers a named post-processing step, so the background shows a blurred copy of the
        // cover produced by StoreKitUtils.blurBitmap with 20 as its last argument.
        backgroundView.setPostProcessorNameAndAction("_issueDetailViewBlurPostprocessor",
                new PostProcessorCacheDraweeView.PostProcessorAction() {
                    @Override
                    public CloseableReference<Bitmap> processToReference(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                        return StoreKitUtils.blurBitmap(getContext(), sourceBitmap, bitmapFactory, 20);
                    }

                    @Override
                    public Bitmap process(Bitmap sourceBitmap) {
                        return null;
                    }

                    @Override
                    public void onPostProcessed(Bitmap sourceBitmap, Bitmap destBitmap) {
                        // Colors are derived only when the bitmap exists and the palette flag is
                        // on; generation is asynchronous, and its result is applied only when the
                        // context implements PaletteColorsProvider.
                        if (sourceBitmap != null &&
                                getResources().getBoolean(R.bool.app_is_palette_enable)) {
                            try {
                                // Derives the screen colors from the cover
                                Palette.from(sourceBitmap).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        if (getContext() instanceof PaletteColors.PaletteColorsProvider) {
                                            PaletteColors.PaletteColorsProvider ctx = (PaletteColors.PaletteColorsProvider) getContext();
                                            // The primary color prefers dark muted, then dark
                                            // vibrant, then the app primary color; the accent
                                            // below follows the same order with light muted and
                                            // light vibrant.
                                            int color = palette.getDarkMutedColor(palette.getDarkVibrantColor(getResources().getColor(
                                                    R.color.app_solid_primary_color)));
                                            ctx.getPaletteColors().setPrimaryColor(color);
                                            int colorAccent = palette.getLightMutedColor(palette.getLightVibrantColor(getResources().getColor(
                                                    R.color.app_solid_primary_color)));
                                            ctx.getPaletteColors().setAccentColor(colorAccent);
                                            ctx.getPaletteColors().notifyPalette(palette);
                                            // Tints the progress bar again so it follows the new
                                            // palette.
                                            StoreKitUtils.tintProgressBar(getContext(), progressBar);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                });
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Records each finished action step through the store element builder, tagged with the detail
     * view action type, together with the status code and any exception.
     */
    @Override
    public void onStepFinished(Title title, Issue issue, Source source, Exception exception, int statusCode) {
        StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
        builder.apply(
                builder.item().withProduct(issue).withCategory(title).withSortOrder(source).withException(exception)
                        .withMessage(StoreElementBuilderImpl.BaseBuilderImpl.ActionType.detailview.name())
                        .withStatusCode(statusCode)
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops issue updates while the view is off screen; onAttachedToWindow registers the
        // observer again when the view returns.
        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (issue != null)
            issue.addObserver(issueObserver);
    }

    /**
     * Inner class, so every callback can reach this view's cover, progress widgets and bound
     * issue.
     */
    public class ButtonsListener extends EmptyHighlightButtonsListener {

        protected ButtonsListener() {
        }

        @Override
        public void onIssueSelected(KioskPart part) {
            // A downloading part dims the cover with translucent black and shows the bar; anything
            // else, null included, clears the filter, the text and the bar.
            if (part != null && part.isDownloading()) {
                coverView.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
                progressBar.setVisibility(VISIBLE);
                progressBar.setEnabled(true);
            } else {
                coverView.setColorFilter(null);
                progressTextView.setText("");
                progressBar.setVisibility(GONE);
            }
            if (part != null && part.isDownloading()) {
                // Progress is updated only once some is reported. For example, global 40 and first
                // part 100 set the bar to 40, the secondary bar to 100 and the text to the
                // resource string for 40 followed by " %". A first-part value of -1 leaves the
                // secondary bar untouched.
                if (part.getGlobalProgress() > 0 || part.getFirstPartProgress() > 0) {
                    progressBar.setProgress(part.getGlobalProgress());
                    if (part.getFirstPartProgress() > -1) {
                        progressBar.setSecondaryProgress(part.getFirstPartProgress());
                    }
                    progressTextView.setText(getResources().getString(R.string.issue_detail_progress_text, part.getGlobalProgress()) + " %");
                }
            }
        }

        @Override
        public void onButtonsHidden() {
            // Resets both progress values so the next download starts from an empty bar.
            progressBar.setVisibility(GONE);
            progressTextView.setText("");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }

        @Override
        public void onSubscribeRequested() {
            // Needs a bound issue; it opens the subscription dialog for the issue's title bundle,
            // tagged as coming from the detail view.
            SubscriptionDialogLauncher.getInstance().showSubscriptionTitle(getContext(), issue.getTitleBundleId(), StoreElementBuilderImpl.BaseBuilderImpl.ActionType.detailview.name());
        }

        @Override
        public void onStepFinished(Title title, Issue issue, Source source, Exception exception, int statusCode) {
            // The super call does nothing; the outer view does the recording, so steps reported by
            // the buttons are logged the same way as steps reported to the view itself.
            super.onStepFinished(title, issue, source, exception, statusCode);
            StoreKitHighlightIssueView.this.onStepFinished(title, issue, source, exception, statusCode);
        }
    }

}
