/*
 * Shows up to three action buttons for one issue, chooses which appear and what they say from the
 * issue's acquired, download and preview state, and turns clicks into calls on an IssueActions
 * controller. bind must run before setIssue, because setIssue and every click handler use the
 * controller and listener it stores. Each button's chosen ButtonEnum is kept as its view tag, and
 * later lookups by tag (setSubscriber, setButtonEnabled, refreshButtonsEnabled) rely on that.
 * Buttons are disabled while an action runs and re-enabled from the controller's ActionLogger and
 * ActionCallback methods. setIssue runs again whenever the view becomes visible.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.view.SnackbarHelper;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the controller's dialog, logger and callback target, so results of actions started here
 * come back into this view.
 */
public class HighlightButtonView extends LinearLayout implements DialogListener, IssueActions.ActionLogger, IssueActions.ActionCallback {

    /**
     * Null until a part is first loaded, so the first observed value never triggers applyReadable;
     * only a later change between loads opens the part.
     */
    Boolean contentReadable = null, previewReadable = null;

    protected HighlightButtonsListener buttonsListener;

    protected SimpleButtonView primaryButton;
    protected SimpleButtonView secondaryButton;
    protected SimpleButtonView tertiaryButton;


    protected IssueKiosk issue;
    protected KioskPart preview;
    protected KioskPart content;
    protected IssueActions actionController;

    protected ViewGroup transitionRoot;
    protected Transition transition;
    protected Transition.TransitionListener transitionListener;
    /**
     * Set and cleared only by the transition listener; setIssue checks it so a new delayed
     * transition never starts while one is running.
     */
    protected boolean transitionRunning;

    /*Buttons layout may show 3 buttons: 1 primary and 2 secondary*/

    protected enum ButtonEnum {
        NONE,
        READ,
        DOWNLOAD,
        DOWNLOADING,
        BUY,
        LOGIN,
        GET_PREVIEW,
        READ_PREVIEW,
        DELETE_PREVIEW,
        SUBSCRIPTION,
        DELETE,
        CANCEL;
        /**
         * Enum constants are single shared instances, so this flag is shared by every
         * HighlightButtonView, and setRestrictedAccessControls on one view changes it for all of
         * them.
         */
        private boolean isRestricted = false;

        public boolean isRestricted() {
            return isRestricted;
        }

        public void setRestricted(boolean isRestricted) {
            this.isRestricted = isRestricted;
        }
    }

    protected List<ButtonEnum> visibleButtons = new ArrayList<>();


    /**
     * Whether the content download starts on its own when the selected issue is acquired but not downloaded yet
     **/
    protected boolean autoDownload = false;

    /**
     * The one-argument constructor does not inflate the layout, so the button fields stay null
     * when this constructor is used.
     */
    public HighlightButtonView(Context context) {
        super(context);
    }

    public HighlightButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        transitionRunning = false;
        initViews(attrs);
    }

    public HighlightButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        transitionRunning = false;
        initViews(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HighlightButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        transitionRunning = false;
        initViews(attrs);
    }

    /**
     * Inflates the three buttons into this layout. Only the primary button starts visible; the
     * other two stay gone until setIssue picks an action for them.
     */
    private void initViews(AttributeSet attrs) {
        inflate(getContext(), R.layout.sk_highlight_buttons, this);

        setOrientation(VERTICAL);

        primaryButton = (SimpleButtonView) findViewById(R.id.sk_issue_button_prim);

        secondaryButton = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_1);

        tertiaryButton = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_2);

        if (!isInEditMode()) {
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
            tertiaryButton.setVisibility(View.GONE);
            if (attrs != null) {
                // The colorFilter attribute defaults to red when absent and is applied to all
                // three buttons alike.
                TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HighlightButton, 0, 0);
                try {
                    int colorFilter = a.getColor(R.styleable.HighlightButton_colorFilter, Color.RED);
                    primaryButton.setColorFilter(colorFilter);
                    secondaryButton.setColorFilter(colorFilter);
                    tertiaryButton.setColorFilter(colorFilter);
                } finally {
                    // Recycling in finally returns the TypedArray to the pool even if reading the
                    // color throws.
                    a.recycle();
                }
            }
            if (!isInEditMode()) {
                applyPaletteColors();
            }
        }
    }


    /**
     * Stores the controller and listener that setIssue, every click handler and the dialog
     * callbacks dereference, and prepares the transition on the given root.
     */
    public void bind(ViewGroup transitionRoot, HighlightButtonsListener buttonsListener, IssueActions actionController) {
        this.actionController = actionController;
        this.buttonsListener = buttonsListener;
        setupTransitions(transitionRoot);
    }

    /**
     * Determines what buttons to display and what action to associate to them
     * <p/>
     * If the issue is acquired, primary button is READ, DOWNLOADING or DOWNLOAD and secondary button is DELETE or CANCEL
     * <p/>
     * If the issue is not acquired, primary button is BUY and secondary is GET_PREVIEW or READ_PREVIEW (if a fragment of the issue was downloaded)
     */
    public void setIssue(IssueKiosk issue) {
        // A null or not-ready issue is ignored entirely: fields, tags and visibility keep their
        // previous values.
        if (issue != null && issue.isReady()) {
            this.issue = issue;

            // Restriction applies only to restricted issues not yet acquired; acquiring the issue
            // clears every restricted flag on the next call.
            setRestrictedAccessControls(issue.isRestrictedAccess() && !issue.isAcquired());

            // When the controller is unavailable and metadata demands authentication (a missing
            // key counts as false), only the primary button becomes LOGIN; the secondary and
            // tertiary buttons keep whatever they showed before.
            if (!actionController.isAvailable() && CollectionsUtils.optBooleanFromMap(issue.getMetadataMap(), "requireAuthentication", false)) {
                setPrimaryButton(ButtonEnum.LOGIN);
            } else {
                loadContent(issue);
                loadPreview(issue);

                // Runs before the new tags are set, so it re-enables the buttons under the old
                // tags but with the restricted flags just updated.
                refreshButtonsEnabled();

                ButtonEnum primaryEnum = ButtonEnum.NONE;
                ButtonEnum secondaryEnum = ButtonEnum.NONE;
                if (issue.isAcquired()) {
                    buttonsListener.onIssueSelected(content);
                    if (content == null) {
                        // An acquired issue without a content part shows a snackbar and leaves
                        // both choices at NONE, which hides the primary and secondary buttons.
                        SnackbarHelper.createSnackbarWithOk(this, getResources().getString(R.string.afsmt_empty_content), null).show();
                    } else {
                        if (content.isDownloading()) {
                            // For example, a download still running with its first part present
                            // yields READ plus CANCEL; without the first part it yields
                            // DOWNLOADING plus CANCEL.
                            primaryEnum = content.isFirstPartDownloaded() ? ButtonEnum.READ : ButtonEnum.DOWNLOADING;
                            secondaryEnum = ButtonEnum.CANCEL;
                        } else {
                            if (content.isFirstPartDownloaded()) {
                                primaryEnum = ButtonEnum.READ;
                                secondaryEnum = ButtonEnum.DELETE;
                            } else {
                                // With autoDownload on, an acquired issue that has nothing
                                // downloaded starts downloading as soon as it is shown; the
                                // primary button still reads DOWNLOAD.
                                if (autoDownload) {
                                    downloadContent();
                                }

                                primaryEnum = ButtonEnum.DOWNLOAD;
                            }
                        }
                    }
                } else {
                    // A non-acquired issue always offers BUY; without a preview part the secondary
                    // button is NONE and hidden.
                    primaryEnum = ButtonEnum.BUY;
                    if (preview != null) {
                        buttonsListener.onIssueSelected(preview);
                        secondaryEnum = preview.isFirstPartDownloaded() ?
                                ButtonEnum.READ_PREVIEW :
                                ButtonEnum.GET_PREVIEW;
                    }

                }
                // The delayed transition must begin before the visibility changes below so it can
                // capture the starting layout; it starts only when the secondary button actually
                // appears or disappears, and only on API 19 or later.
                if (!transitionRunning &&
                        isButtonChanged(secondaryButton, secondaryEnum) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(transitionRoot, transition);
                }
                setLeftButton(secondaryEnum);
                setPrimaryButton(primaryEnum);

                if (!visibleButtons.contains(ButtonEnum.SUBSCRIPTION)) {
                    actionController.subscribe(issue.getTitleBundleId(), new IssueActions.StateCallback() {
                        @Override
                        public void onStateChanged(boolean subscription, boolean subscriber) {
                            // The tertiary button shows SUBSCRIPTION only when the controller
                            // reports subscription as available; the subscriber flag then switches
                            // its text and icon.
                            ButtonEnum sButton = subscription ? ButtonEnum.SUBSCRIPTION : ButtonEnum.NONE;
                            if (!transitionRunning &&
                                    isButtonChanged(tertiaryButton, sButton) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                TransitionManager.beginDelayedTransition(transitionRoot, transition);
                            }

                            setRightButton(sButton);
                            setSubscriber(subscriber);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only a change to readable opens the part; becoming unreadable does nothing. Subclasses may
     * override this reaction.
     */
    protected void applyReadable(KioskPart kioskPart, boolean readable) {
        if (readable) readContent(kioskPart);
    }

    private void loadContent(IssueKiosk issue) {
        // Looks the part up through this.issue, which setIssue has just set to the same issue as
        // the parameter.
        content = IssueKioskUtils.findKioskPart(getContext(), this.issue, SourceInfo.SourceType.CONTENT);
        if (content != null) {
            // When no content part exists, contentReadable keeps its previous value.
            setContentReadable(content.isFirstPartDownloaded());
        }
    }

    private void setContentReadable(boolean contentReadable) {
        Boolean prev = this.contentReadable;
        this.contentReadable = contentReadable;
        // prev is unboxed, so this compares values: if the last load saw false and this load sees
        // true, readContent opens the content right away.
        if (prev != null && prev != contentReadable) {
            applyReadable(content, contentReadable);
        }
    }

    private void loadPreview(IssueKiosk issue) {
        preview = IssueKioskUtils.findKioskPart(getContext(), this.issue, SourceInfo.SourceType.PREVIEW);
        if (preview != null) {
            setPreviewReadable(preview.isFirstPartDownloaded());
        }
    }

    private void setPreviewReadable(boolean previewReadable) {
        Boolean prev = this.previewReadable;
        this.previewReadable = previewReadable;
        if (prev != null && prev != previewReadable) {
            applyReadable(preview, previewReadable);
        }
    }

    protected void setSubscriber(boolean isSubscriber) {
        // Finds the button currently tagged SUBSCRIPTION; when no button carries that tag, the
        // call has no effect.
        SimpleButtonView view = (SimpleButtonView) findViewWithTag(ButtonEnum.SUBSCRIPTION);
        if (view != null) {
            view.setDoneIcon(isSubscriber);
            if (isSubscriber) {
                view.getTextView().setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
            } else {
                view.getTextView().setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
            }
        }
    }

    /**
     * Sets visibility and other params to the buttons
     *
     * @param button
     * @param buttonEnum
     */
    protected void styleButton(SimpleButtonView button, ButtonEnum buttonEnum) {
        // The tag set here is what the tag-based lookups later find; a restricted action leaves
        // the button visible but disabled and not clickable.
        button.setVisibility(buttonEnum == ButtonEnum.NONE ? GONE : VISIBLE);
        button.setTag(buttonEnum);
        button.setEnabled(!buttonEnum.isRestricted());
        button.setClickable(!buttonEnum.isRestricted());

        configureButton(button, buttonEnum);
    }

    protected void setLeftButton(ButtonEnum buttonEnum) {
        styleButton(secondaryButton, buttonEnum);
    }

    protected void setRightButton(ButtonEnum buttonEnum) {
        styleButton(tertiaryButton, buttonEnum);
    }

    /**
     * Compares visibility only: switching from DELETE to CANCEL returns false because both are
     * visible, so no transition runs.
     */
    protected boolean isButtonChanged(final SimpleButtonView button, final ButtonEnum target) {
        return button.getVisibility() != (target == ButtonEnum.NONE ? GONE : VISIBLE);
    }

    /**
     * Unlike styleButton, sets the text and click listener itself. A restricted action gets the
     * restricted label and no new click listener, and the button is disabled.
     */
    protected void setPrimaryButton(final ButtonEnum button) {
        Resources res = getResources();
        primaryButton.setTag(button);
        primaryButton.setEnabled(!button.isRestricted());
        primaryButton.setClickable(!button.isRestricted());
        primaryButton.setVisibility(button == ButtonEnum.NONE ? GONE : VISIBLE);
        if (button.isRestricted()) {
            primaryButton.getTextView().setText(getResources().getString(R.string.issue_detail_restricted));
        } else {
            switch (button) {
                case READ:
                    primaryButton.getTextView().setText(res.getString(R.string.issue_detail_read_text));

                    break;

                case DOWNLOAD:
                    primaryButton.getTextView().setText(res.getString(R.string.issue_detail_download_text));
                    break;

                case DOWNLOADING:
                    // This passes the resource id straight to setText instead of resolving the
                    // string through res first.
                    primaryButton.getTextView().setText(R.string.downloading);
                    break;

                case BUY:
                    // Label choice for BUY: a SKU name gives the formatted buy text with that
                    // name; failing that, a SKU with a non-empty product id gives the plain buy
                    // text; otherwise the issue is labelled free.
                    if (issue.getSkuName() != null) {
                        primaryButton.getTextView().setText(String.format(res.getString(R.string.issue_detail_buy_text), issue.getSkuName()));

                    } else if (issue.getSku() != null && !TextUtils.isEmpty(issue.getSku().getProductId())) {
                        primaryButton.getTextView().setText(res.getString(R.string.buy));

                    } else {
                        primaryButton.getTextView().setText(res.getString(R.string.issue_detail_free_text));

                    }
                    break;

                case LOGIN:
                    primaryButton.getTextView().setText(res.getString(R.string.login_popup_validate_text));
                    break;
            }


            // The listener closes over the final button value, so each call replaces the listener;
            // DOWNLOADING, NONE and the remaining values do nothing when clicked.
            primaryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (button) {
                        case READ:

                            readIssue();

                            break;
                        case DOWNLOAD:

                            downloadContent();

                            break;
                        case BUY:

                            buyIssue();

                            break;

                        case LOGIN:

                            // LOGIN does not call the controller; it only tells the listener,
                            // which handles the login flow.
                            buttonsListener.onButtonsShown();

                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    protected void readIssue() {
        readContent(content);

    }

    /**
     * Opens the part only while the window is visible, so a part that becomes readable while
     * hidden is not opened. Buttons stay disabled until a controller callback re-enables them. The
     * context must be an AppCompatActivity for the cast to succeed.
     */
    protected void readContent(KioskPart part) {
        if (getWindowVisibility() == View.VISIBLE) {
            disableButtons();
            actionController.openIssueWithParams(issue, (AppCompatActivity) getContext(),
                    part, null, this, buttonsListener);

            buttonsListener.onIssuesSwapped(content, preview);
        }

    }

    /**
     * Shows a warning and does nothing further when there is no connection. Otherwise it removes
     * the issue's stored data before starting the content download. The listener's
     * download-started call runs in every case, even with no connection or with null content.
     */
    private void downloadContent() {
        if (StoreKitUtils.checkInternetAndWarn(this)) {
            disableButtons();
            if (content != null) {
                actionController.removeIssue(issue);
                actionController.readIssue(issue, content, this, buttonsListener);
            }
        }

        buttonsListener.onIssueDownloadStarted(content);
    }

    /**
     * Does nothing for an issue that is already acquired, shows the empty-content snackbar when
     * there is no content part, and otherwise applies the same login gate as setIssue before
     * opening the purchase.
     */
    private void buyIssue() {

        if (content != null) {
            if (!issue.isAcquired()) {
                if (!actionController.isAvailable() && CollectionsUtils.optBooleanFromMap(issue.getMetadataMap(), "requireAuthentication", false)) {
                    buttonsListener.onButtonsShown();
                } else if (StoreKitUtils.checkInternetAndWarn(this)) {
                    disableButtons();
                    actionController.openIssue((AppCompatActivity) getContext(), issue, content,
                            this, buttonsListener);
                    // A preview download still running when the purchase starts is passed to
                    // previewIssue, and the listener is told that the buttons are hidden.
                    if (preview != null && preview.isDownloading()) {
                        actionController.previewIssue(issue, preview, buttonsListener);
                        buttonsListener.onButtonsHidden();
                    }
                }
            }
        } else {
            SnackbarHelper.createSnackbarWithOk(this, getResources().getString(R.string.afsmt_empty_content), null).show();
        }
        // The listener is told about the update on every path, including the empty-content and
        // already-acquired cases.
        buttonsListener.onIssueUpdated(content, preview);
    }


    /**
     * Configures the secondary button
     *
     * @param button
     * @param buttonEnum
     */
    protected void configureButton(SimpleButtonView button, final ButtonEnum buttonEnum) {
        // Sets the text and click behaviour for the secondary and tertiary buttons. NONE and
        // values with no case here keep their old text, but their click listener is still
        // replaced.
        Resources res = getResources();
        if (buttonEnum.isRestricted()) {
            button.getTextView().setText(getResources().getString(R.string.issue_detail_restricted));
        } else {
            switch (buttonEnum) {

                case GET_PREVIEW:
                    button.getTextView().setText(res.getString(R.string.issue_detail_preview_download_text));

                    break;
                case READ_PREVIEW:
                    button.getTextView().setText(res.getString(R.string.issue_detail_preview_read_text));

                    break;
                case DELETE_PREVIEW:
                    button.getTextView().setText(res.getString(R.string.issue_detail_delete_text));

                    break;

                case CANCEL:
                    button.getTextView().setText(res.getString(R.string.issue_detail_cancel_text));

                    break;
                case DELETE:
                    button.getTextView().setText(res.getString(R.string.issue_detail_delete_text));

                    break;
                case SUBSCRIPTION:
                    button.getTextView().setText(res.getString(R.string.issue_detail_subscribe_to_text));
                    break;
            }

            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (buttonEnum) {
                        case CANCEL:
                            // Buttons are disabled before the call and come back through the
                            // controller callbacks.
                            disableButtons();
                            actionController.previewIssue(issue, content, buttonsListener);
                            buttonsListener.onButtonsHidden();
                            break;

                        case DELETE:
                            // Only asks for confirmation here; the removal happens in the dialog
                            // callback, while the listener is notified immediately whatever the
                            // user answers.
                            confirmDelete();
                            buttonsListener.onDismissed();
                            break;

                        case GET_PREVIEW:
                            // This if has no braces, so the connection check guards only the inner
                            // block; onIssuePurchased(preview) runs even when offline or when the
                            // preview is already downloaded.
                            if (StoreKitUtils.checkInternetAndWarn(HighlightButtonView.this))
                                if (preview != null && !preview.isFirstPartDownloaded()) {
                                    disableButtons();

                                    // Invoke preview on actions controller
                                    actionController.readIssue(issue, preview, HighlightButtonView.this, buttonsListener);
                                    // Disables the READ_PREVIEW button while the preview
                                    // downloads; this has an effect only if some button currently
                                    // carries that tag.
                                    setButtonEnabled(ButtonEnum.READ_PREVIEW, false);
                                }

                            buttonsListener.onIssuePurchased(preview);
                            break;

                        case READ_PREVIEW:
                            disableButtons();

                            // Open issue
                            if (preview != null) {
                                actionController.openIssueWithParams(issue, (AppCompatActivity) getContext(), preview, null, HighlightButtonView.this, buttonsListener);
                            }
                            // The listener is notified even when there is no preview to open.
                            buttonsListener.onIssueDownloaded(preview);
                            break;

                        case DELETE_PREVIEW:
                            confirmDelete();
                            buttonsListener.onRetryRequested();
                            break;

                        case SUBSCRIPTION:
                            buttonsListener.onSubscribeRequested();
                            break;

                        default:
                            break;
                    }
                }

            });

        }

    }

    /**
     * Clears enabled but leaves clickable as it was; the buttons stay disabled until
     * refreshButtonsEnabled runs from setIssue or a controller callback.
     */
    public void disableButtons() {
        // Disable all buttons
        primaryButton.setEnabled(false);
        findViewById(R.id.sk_issue_button_sec_1).setEnabled(false);
        findViewById(R.id.sk_issue_button_sec_2).setEnabled(false);
    }

    /**
     * A button never styled has a null tag and is enabled; a tagged button is enabled and
     * clickable unless its action is restricted.
     */
    public void refreshButtonsEnabled() {
        List<SimpleButtonView> allButtons = new ArrayList<SimpleButtonView>();
        allButtons.add(primaryButton);
        allButtons.add((SimpleButtonView) findViewById(R.id.sk_issue_button_sec_1));
        allButtons.add((SimpleButtonView) findViewById(R.id.sk_issue_button_sec_2));

        for (SimpleButtonView simpleButtonView : allButtons) {
            ButtonEnum buttonEnum = (ButtonEnum) simpleButtonView.getTag();
            simpleButtonView.setEnabled(buttonEnum == null || !buttonEnum.isRestricted());
            simpleButtonView.setClickable(buttonEnum == null || !buttonEnum.isRestricted());
        }
    }

    /**
     * Restriction wins over the request: asking to enable a restricted READ still disables it. The
     * primary check applies the same value when the primary button carries the tag.
     */
    public void setButtonEnabled(ButtonEnum buttonEnum, boolean isEnabled) {

        boolean realEnabled = isEnabled && !buttonEnum.isRestricted();

        View childView = findViewWithTag(buttonEnum);
        if (childView != null) {
            childView.setEnabled(realEnabled);
        }
        if (buttonEnum.equals(primaryButton.getTag())) {
            primaryButton.setEnabled(realEnabled);
        }
    }

    /**
     * Preview actions are always left unrestricted so previews stay usable; GET_PREVIEW, LOGIN,
     * DOWNLOADING and NONE are not touched here.
     */
    public void setRestrictedAccessControls(boolean restricted) {
        ButtonEnum.READ.setRestricted(restricted);
        ButtonEnum.DOWNLOAD.setRestricted(restricted);
        ButtonEnum.BUY.setRestricted(restricted);
        ButtonEnum.DELETE.setRestricted(restricted);
        ButtonEnum.CANCEL.setRestricted(restricted);
        ButtonEnum.SUBSCRIPTION.setRestricted(restricted);
        ButtonEnum.READ_PREVIEW.setRestricted(false);
        ButtonEnum.DELETE_PREVIEW.setRestricted(false);
    }

     /*TRANSITIONS*/

    @TargetApi(19)
    public void setupTransitions(ViewGroup transitionRoot) {
        this.transitionRoot = transitionRoot;
        // Creates the transition and its listener only once; later calls just replace the root.
        // Below API 19, transition stays null.
        if (transition == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            transition = new AutoTransition();
            transitionListener = createTransitionListener();
            transition.addListener(transitionListener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private Transition.TransitionListener createTransitionListener() {
        // A pause counts as not running and a resume as running again, so setIssue may start a new
        // transition while one is paused.
        return new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transitionRunning = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transitionRunning = false;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                transitionRunning = false;
            }

            @Override
            public void onTransitionPause(Transition transition) {
                transitionRunning = false;
            }

            @Override
            public void onTransitionResume(Transition transition) {
                transitionRunning = true;

            }
        };
    }

    /**
     * With palette colors enabled and a context that provides a palette, the palette's primary
     * color is used, with the app control background color as the fallback argument; otherwise the
     * kiosk theme's primary color is used.
     */
    public static int resolveTextColor(boolean isPaletteColors, Context context) {
        return isPaletteColors && context instanceof PaletteColors.PaletteColorsProvider
                ? ((PaletteColors.PaletteColorsProvider) context).getPaletteColors().
                getPrimaryColor(ContextCompat.getColor(context, R.color.app_solid_control_background_color))
                : StoreKitApplication.getInstance().getKioskTheme().getPrimaryColor();
    }

    /**
     * The secondary and tertiary buttons always share one color list.
     */
    public void setTextColors(ColorStateList primary, ColorStateList secondary) {
        primaryButton.getTextView().setTextColor(primary);
        secondaryButton.getTextView().setTextColor(secondary);
        tertiaryButton.getTextView().setTextColor(secondary);
    }

    public void applyPaletteColors() {
        Resources res = getResources();
        boolean isPaletteEnabled = res.getBoolean(R.bool.app_is_palette_enable);
        // Both lists use light gray for disabled buttons; the enabled colors differ between the
        // primary button and the other two.
        setTextColors(createColorStateList(resolveTextColor(isPaletteEnabled, getContext()), Color.LTGRAY),
                createColorStateList(ContextCompat.getColor(getContext(), R.color.app_solid_text_light_color), Color.LTGRAY));
    }

    /**
     * The first state set that matches wins, so the disabled entry must come first; the empty set
     * matches everything else. A disabled button gets the second argument and an enabled one gets
     * the first.
     */
    public ColorStateList createColorStateList(int normal, int pressed) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}
        };
        int[] colors = new int[]{
                pressed,
                normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Shows a yes/no dialog for the controller; the id argument is not used.
     */
    @Override
    public void onQuestion(int id, String title, String message, DialogUtils.SimpleQuestionListener zListener) {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, message,
                getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no), zListener, null);
    }

    /**
     * The issue is removed only when the user answers yes; a no answer or cancelling the dialog
     * changes nothing.
     */
    private void confirmDelete() {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0,
                getResources().getString(R.string.issue_detail_confirm_delete_title),
                getResources().getString(R.string.issue_detail_confirm_delete_label),
                getResources().getString(R.string.yes), getResources().getString(R.string.no), new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean b, Object o) {
                        if (b) {
                            disableButtons();
                            actionController.removeIssue(issue);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object o) {
                    }
                }, null);
    }


    @Override
    public void onStart(String actionTag) {
        refreshButtonsEnabled();
    }

    @Override
    public void onCancel(String actionTag) {
        refreshButtonsEnabled();
    }

    /**
     * A lack of disk space gets its own message; any other exception shows the generic download
     * error.
     */
    @Override
    public void onException(String actionTag, Exception e) {
        refreshButtonsEnabled();

        if (e instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            SnackbarHelper.createSnackbarWithOk(this, getResources().getString(R.string.download_error_insufficient_space), null).show();
        } else {
            SnackbarHelper.createSnackbarWithOk(this, getResources().getString(R.string.download_error), null).show();
        }
    }

    @Override
    public void onSuccess(String actionTag) {
        refreshButtonsEnabled();
    }

    @Override
    public void onMessage(@NonNull String message) {
        // The message text is ignored; receiving a message starts the content download through the
        // same connection check.
        downloadContent();
    }

    @Override
    public void onDone(@Nullable final ConnectionError error) {

        // Posting moves the work onto the view's message queue, so it runs on the UI thread after
        // the current frame's work.
        post(new Runnable() {
            @Override
            public void run() {
                refreshButtonsEnabled();
                if (error == null) {
                    return;
                }
                boolean userCancel = ConnectionError.ErrorCode.UserCancelNoError.equals(error.getErrorCode());
                boolean alreadyBought = ConnectionError.ErrorCode.IssueAlreadyBoughtError.equals(error.getErrorCode());
                // A user cancel is silent, an already bought issue opens the restore dialog in its
                // already-bought mode, and any other error shows a failure snackbar.
                if (userCancel || alreadyBought) {
                    if (alreadyBought) {
                        RestoreDialog zRestoreDialog = new RestoreDialog(getContext());
                        zRestoreDialog.showAlreadyBought();
                        zRestoreDialog.show();
                    }
                } else {
                    SnackbarHelper.createSnackbarWithOk(HighlightButtonView.this, getResources().getString(R.string.afdpkw_notif_failed_txt), null).show();
                }
            }
        });


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once normally; if the result is wider than the max dimension, it measures again
        // with an exact width. For example, a measured 900 px against a 600 px maximum triggers a
        // second pass at exactly 600 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int maxWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_buttons_maxwidth);
        if (measuredWidth > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the listener and transition on detach lets onAttachedToWindow build new ones;
        // transitionRunning keeps its last value.
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (transition != null) {
                transition.removeListener(transitionListener);
            }
            transition = null;
            transitionListener = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Rebuilds what onDetachedFromWindow cleared, and adds a new listener only when none
            // is stored.
            if (transition == null) {
                transition = new AutoTransition();
            }
            if (transitionListener == null) {
                transitionListener = createTransitionListener();
                transition.addListener(transitionListener);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Re-running setIssue with the stored issue picks up download or purchase changes made
        // while the view was hidden; a stored null issue is ignored by setIssue.
        if (!isInEditMode() && visibility == VISIBLE) {
            setIssue(issue);
        }
    }
}
