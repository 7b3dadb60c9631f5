/*
 * Shows one linked store element as a highlighted issue. bind stores the element, hides the
 * no-content panel, shows a progress bar and the link text, then asks an IssueLoader to refresh or
 * download by the element URL. The result comes back through onResult, which passes the kiosk's
 * title bundle id to controller.unsubscribe; that callback builds an IssueItem and binds it. Taps
 * open the detail screen for the loaded issue. Taps and download steps are both logged through a
 * StoreElementBuilder, using a reference string that is resolved lazily, cached per binding and
 * cleared by bind.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl.BaseBuilderImpl.ActionType;
import com.ralvavan.storekit.controller.impl.IssueLoader;
import com.ralvavan.storekit.controller.service.IssueDownloader;
import com.ralvavan.storekit.controller.service.IssueDownloader.DownloadCallback;
import com.ralvavan.storekit.controller.service.issue.IssueActions.ItemErrorCallback;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.entity.interfaces.LinkInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver.TextCallback;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionDialogLauncher;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

/**
 * @see StoreKitHighlightIssueView
 *
 */
public class StoreElementSpotlightView extends StoreKitHighlightIssueView implements DownloadCallback {

    /**
     * The element from the last bind call; click tracking, step logging and the multi-title label
     * all read it, so they follow the current binding.
     */
    private LinkInterface element;
    private BaseListNoContentItemView noContentView;
    /**
     * Set only in initController, and used by loadElement on every bind.
     */
    private IssueDownloader loader;
    private OnClickListener detailClickListener;
    private ViewGroup coverContainer;
    /**
     * Reference text from referenceResolver for the current element; bind clears it so each new
     * binding resolves afresh.
     */
    private String cachedReference;

    protected ThumbnailResolver referenceResolver = new ThumbnailResolver();

    public StoreElementSpotlightView(Context context) {
        super(context);
    }

    public StoreElementSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementSpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(LinkInterface element) {

        this.element = element;
        cachedReference = null;

        setNoContentVisible(false, ConnectionError.noError);
        // Only the callback inside onResult turns this bar off again, and that callback is reached
        // only with a non-null kiosk.
        StoreKitUtils.toggleProgressBar(coverContainer, true);
        // Hide the progress bar text
        findViewById(R.id.sk_progressBar_text).setVisibility(View.GONE);
        // With an empty link the label is left as it was.
        if (!TextUtils.isEmpty(this.element.getLink())) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(this.element.getLink());
        }

        loadElement();
    }

    @Override
    protected void initController() {
        super.initController();
        loader = new IssueLoader();
    }

    @Override
    protected HighlightButtonsListener getButtonsListener() {
        return new SubscriptionButtonsListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Preview rendering stops here and skips the view lookups and listeners below.
        if (isInEditMode()) {
            return;
        }

        noContentView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        titleView.setSingleLine(false);
        titleView.setMaxLines(3);
        coverContainer = (ViewGroup) findViewById(R.id.sk_issue_covercontainer);
        // All four views share one lazily created listener, so a tap on the cover, title, date or
        // label does the same thing.
        coverView.setOnClickListener(getDetailClickListener());
        titleView.setOnClickListener(getDetailClickListener());
        dateView.setOnClickListener(getDetailClickListener());
        labelView.setOnClickListener(getDetailClickListener());
        arrangeLayout();
    }

    /**
     * Puts the label ahead of the title. If labelView is a later child of container, it is moved
     * to index 0. Otherwise (it is already first, or it is not a child, where indexOfChild gives
     * -1), RelativeLayout rules stack label, title and date vertically, and the 0 anchor clears
     * the label's own BELOW rule.
     */
    private void arrangeLayout() {
        if (container.indexOfChild(labelView) > 0) {
            container.removeView(labelView);
            container.addView(labelView, 0);

        } else {
            if (labelView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) labelView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_label);
                ((RelativeLayout.LayoutParams) dateView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_titletext);
            }
        }

    }

    /**
     * noContentView gets a new NoContentModel only when it is shown; hiding it changes visibility
     * and keeps the old model.
     */
    private void setNoContentVisible(boolean visible, ConnectionError error) {
        if (visible) {
            noContentView.bind(new NoContentModel(error));
        }
        noContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadElement() {
        // The element type picks the loader call: a category is refreshed and an issue is
        // downloaded, both by URL with this view as the callback. Any other type shows the
        // no-content panel at once, with no error.
        if (ElementType.CATEGORY.equals(this.element.getType())) {
            loader.refreshIssue(this.element.getUrl(), this);
        } else if (ElementType.ISSUE.equals(this.element.getType())) {
            loader.downloadIssue(this.element.getUrl(), this);
        } else {
            setNoContentVisible(true, ConnectionError.noError);
        }
    }

    private OnClickListener getDetailClickListener() {
        if (detailClickListener == null) {
            detailClickListener = new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tracking runs on every tap, even before an issue has loaded; the detail
                    // screen opens only once issue is set.
                    trackClick(element);
                    if (issue != null) {

                        final String issueId = issue.getId();

                        // The detail activity receives the issue id and the Issue class under the
                        // same extra keys the cell views use.
                        final Intent intentDetail = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(getContext());
                        intentDetail.putExtra("EXTRA_ITEM_ID", issueId);
                        intentDetail.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        }
                        // The cast below assumes the context is an AppCompatActivity; the fade
                        // pair replaces the default transition of the activity just started.
                        getContext().startActivity(intentDetail);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                }
            };
        }
        return detailClickListener;
    }

    @Override
    protected void updateMultiTitle() {
        // The label is replaced by the element link only when the multi-title boolean resource is
        // true.
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            labelView.setText(element.getLink());
        }
    }

    @Override
    public void onResult(final IssueKiosk kiosk, ConnectionError error) {
        // The panel appears only when there is neither a new kiosk nor an issue loaded earlier, so
        // a failed reload leaves an issue that is already on screen.
        setNoContentVisible(kiosk == null && issue == null, error);
        if (kiosk != null) {
            controller.unsubscribe(kiosk.getTitleBundleId(), new ItemErrorCallback() {
                // Kept per callback object; once a call sets it, a later failed call on the same
                // callback skips the fallback rebind.
                private Title cachedTitle;

                @Override
                public void onItemError(Title title, int code, ConnectionError error) {
                    StoreKitUtils.toggleProgressBar(coverContainer, false);
                    // With a title, the cover aspect ratio comes from the title metadata. Without
                    // one, and with no earlier title, the item is built with a fixed ratio of 0.8
                    // instead.
                    if (ConnectionError.isNoError(error) && title != null) {
                        cachedTitle = title;

                        IssueItem i = new ItemFactory(getContext(), StoreKitUtils.getCoverAspectRatio(cachedTitle
                                .getMetadata())).createIssueItem(kiosk);
                        bindModel(i);
                    } else {
                        if (cachedTitle == null) {
                            IssueItem i = new ItemFactory(getContext(), 0.8F).createIssueItem(kiosk);
                            bindModel(i);
                        }
                    }
                    // This is applied after binding, on every callback, so a non-empty kiosk name
                    // ends up as the visible title text.
                    String name = kiosk.getName();
                    if (!TextUtils.isEmpty(name)) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(name);
                    }
                }
            });
        }
    }

    /**
     * Logs a spotlight tap as an extended item with the issue, multiTitle, link, resolved
     * reference, link store model, spotlight action name and status code 4. It runs once the
     * reference resolves, which can be later when the reference is not cached.
     */
    public void trackClick(final @NonNull LinkInterface link) {
        resolveReference(new TextCallback() {

            @Override
            public void onResolved(String reference) {
                StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                builder.apply(builder.extendedItem().withProduct(issue).withCategory(multiTitle).withElement(link).withName(reference)
                        .withStyle(link.getStoreModel()).withMessage(ActionType.se_spotlightReference.name()).withStatusCode(4));
            }
        });
    }

    /**
     * Download-step callback: logs an item with the source as sort order plus the step's exception
     * and error code, again after the reference resolves.
     */
    @Override
    public void onStepFinished(Title title, Issue i, final Source source, final Exception exception, final int errorCode) {
        resolveReference(new TextCallback() {

            @Override
            public void onResolved(String reference) {
                StoreElementBuilder builder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
                builder.apply(builder.item().withProduct(issue).withCategory(multiTitle).withSortOrder(source).withElement(element)
                        .withName(reference).withStyle(element.getStoreModel())
                        .withMessage(ActionType.se_spotlightReference.name()).withException(exception).withStatusCode(errorCode));
            }
        });
    }

    /**
     * With no cached reference and an issue present, the resolver is called and its answer is
     * stored before being passed on. Otherwise the cached value is handed over directly; this is
     * null when no issue has loaded since the last bind. An empty answer is not treated as cached,
     * so the next call resolves again.
     */
    public void resolveReference(final @NonNull TextCallback callback) {
        if (TextUtils.isEmpty(cachedReference) && issue != null) {
            referenceResolver.resolve(element, issue, new TextCallback() {
                @Override
                public void onResolved(String reference) {
                    cachedReference = reference;
                    callback.onResolved(reference);
                }
            });
        } else {
            callback.onResolved(cachedReference);
        }
    }

    /**
     * Supplied to the base highlight view through getButtonsListener; it changes only the
     * subscribe request.
     */
    protected class SubscriptionButtonsListener extends StoreKitHighlightIssueView.ButtonsListener {

        protected SubscriptionButtonsListener() {
            super();
        }

        @Override
        public void onSubscribeRequested() {
            // Opens the subscription dialog for the issue's title bundle, tagged with the
            // spotlight action name; issue must already be loaded.
            SubscriptionDialogLauncher.getInstance().showSubscriptionTitle(getContext(), issue.getTitleBundleId(),
                    ActionType.se_spotlightReference.name());
        }
    }

}
