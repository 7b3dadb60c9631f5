/*
 * Splash screen that routes the app once kiosk status is known: straight to the home activity, to
 * a forced-login panel, or to the deep link handler. onCreate records the start time and creates a
 * UI handler before super.onCreate, then initialize marks deep links, lazily creates the
 * KioskSplashController and sets the layout. It then builds a connectivity notifier that onResume
 * registers and onPause unregisters. onNetworkError holds the routing decision, and the account
 * fragment callbacks reuse the same condition. proceedToNext keeps the splash visible for a
 * minimum time before openActivity starts the home screen and finishes.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.kiosk.KioskSplashController;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.BaseStoreKitActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.util.FeatureFlags;
import com.ralvavan.storekit.util.deeplink.DeepLinkUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

public class ModuleSplashscreenActivity extends BaseStoreKitActivity implements AccountDialogFragment.AccountCallbacks, DeepLinkCallback {

    /**
     * Set by handleDeepLinks on deep link intents; while the kiosk is ready it suppresses the
     * content view and makes onNetworkError hand the intent data to the deep link handler.
     */
    private final static String SOCIAL_SHARING_INTENT_KEY = "SOCIAL_SHARING_INTENT_KEY";
    /**
     * Only read here: when true and the kiosk is ready, onNetworkError shows the login panel even
     * if canOpenKiosk is false.
     */
    private final static String EXPIRED_SESSION_EXTRA = "ExpiredSessionActivityExtra";

    /**
     * Uptime base for getElapsedTime and the minimum splash delay in proceedToNext.
     */
    protected long startTime;

    protected PercentRelativeLayout logoContainer;
    protected LinearLayout policyLayout;
    protected View bottomBar;

    /**
     * Used to post the delayed navigation in proceedToNext.
     */
    protected Handler uiHandler;

    /**
     * Created lazily by getSplashViewModel; listeners and account callbacks read this field
     * directly, relying on initialize having already created it.
     */
    protected KioskSplashController splashViewModel;

    protected ConnectivityNotifier lifecycleReceiver;

    /**
     * Stays null when initialize skips the content view, which turns hideKeyboard into a no-op.
     */
    private View splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Taken before super.onCreate so time spent there counts toward the minimum splash delay.
        startTime = SystemClock.uptimeMillis();

        uiHandler = SafeHandler.getInstance().createUIHandler();

        super.onCreate(savedInstanceState);

        initialize();

        // The lookup relies on the layout that initialize may have set.
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);

        // Built after initialize so the anchor view comes from the inflated layout.
        lifecycleReceiver = new ConnectivityNotifier(this) {

            @Override
            public void onRetryRequested(Context context, Intent intent) {
                // While the kiosk is not loaded, a retry registers the controller again, which
                // starts the load again.
                if (!splashViewModel.isKioskLoaded()) {
                    splashViewModel.registerListener();
                }
            }

            @Override
            public View getAnchorView() {
                return coordinatorLayout;
            }
        };
    }

    /**
     * Looks the view up once and caches it in the field.
     */
    private PercentRelativeLayout getLogoContainer() {
        if (logoContainer == null) {
            logoContainer = (PercentRelativeLayout) findViewById(R.id.splash_logo_container);
        }
        return logoContainer;
    }

    private LinearLayout getPolicyLayout() {
        if (policyLayout == null) {
            policyLayout = (LinearLayout) findViewById(R.id.splashPolicyLayout);
        }
        return policyLayout;
    }

    /**
     * Create the content view
     */
    protected View createContentView() {
        // Inflated without a parent; setContentView in initialize attaches it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        splashView = inflater.inflate(R.layout.splashscreen_layout, null, false);

        // Cached here because updateLayout and setupButtons use the field instead of looking it
        // up.
        bottomBar = splashView.findViewById(R.id.forceLoginBottomBar);
        return splashView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the kiosk is already ready, routing runs at once with noError instead of waiting for
        // a controller callback.
        if (getSplashViewModel().isKioskReady()) {
            onNetworkError(ConnectionError.noError);
        }
        lifecycleReceiver.register();
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration after super.onResume.
        lifecycleReceiver.unregister();
        super.onPause();
    }

    /**
     * Initialize the splash screen: <br/>
     * <ul>
     * <li>Handle deep links</li>
     * <li>Create the splash controller</li>
     * <li>Set the content view unless this is a social sharing intent</li>
     * </ul>
     */
    protected void initialize() {
        // Must run first: it sets the sharing extra that isSocialSharingIntent reads below, and it
        // already creates the controller, so the next call just returns the cached instance.
        handleDeepLinks();

        getSplashViewModel();

        if (!isSocialSharingIntent()) {
            setContentView(createContentView());
        }
    }

    private void handleDeepLinks() {
        // The module deep link handler is installed only while the kiosk is not ready yet.
        if (!getSplashViewModel().isKioskReady()) {
            TemplateApplication.getTemplateInstance().setDeepLinkHandler(new ModuleDeepLinkHandler());
        }

        // Check if this is a deep link
        if (DeepLinkUtils.isDeepLinkIntent(getIntent())) {
            // Writes into this activity's own intent, so every later isSocialSharingIntent check
            // sees the flag.
            getIntent().putExtra(SOCIAL_SHARING_INTENT_KEY, true);
        }
    }

    public Class getHomeActivityClass() {
        return HomeKioskActivity.class;
    }

    public boolean isSocialSharingIntent(){
        // True only with non-empty extras, the flag set and the kiosk ready. A deep link arriving
        // before the kiosk is ready therefore takes the normal splash path.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && !bundle.isEmpty()){
            if(bundle.getBoolean(SOCIAL_SHARING_INTENT_KEY) && getSplashViewModel().isKioskReady()){
                return true;
            }
        }
        return false;
    }

    public boolean isExpiredSession(){
        // Same pattern as isSocialSharingIntent, but for the expired-session extra.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && !bundle.isEmpty()){
            if(bundle.getBoolean(EXPIRED_SESSION_EXTRA) && getSplashViewModel().isKioskReady()){
                return true;
            }
        }
        return false;
    }

    protected KioskSplashController getSplashViewModel() {
        if (splashViewModel == null) {
            splashViewModel = createSplashViewModel();
        }
        return splashViewModel;
    }

    /**
     * Override point for subclasses; the activity is passed for both of the controller's
     * constructor arguments.
     */
    protected KioskSplashController createSplashViewModel() {
        return new KioskSplashController(this, this);
    }

    @Override
    public void onNetworkError(ConnectionError connectionError) {
        // Routing: a sharing intent goes to the deep link handler as an external source. Otherwise
        // canOpenKiosk false with no expired session proceeds home, and every other case shows
        // forced login. Example: canOpenKiosk false with an expired session and the kiosk ready
        // shows the login panel.
        if (!isSocialSharingIntent()) {
            if (!KioskSplashController.canOpenKiosk(this) && !isExpiredSession()) {
                proceedToNext();
            } else {
                showForceLogin();
            }
        } else {
            TemplateApplication.getTemplateInstance().getDeepLinkHandler().handleUri(this, getIntent().getData(), this,
                DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);
        }
    }

    @Override
    public void onServerError(@NonNull ConnectionError connectionError) {
        // Errors whose hasError() is false are ignored rather than routed.
        if(connectionError.hasError()) {
            onNetworkError(connectionError);
        }
    }

    @Override
    public void onFinished() {
        // Skipped while the activity is finishing, so no dialog is shown on a closing window.
        if (!isFinishing()) {
            DialogUtils.showSimpleDialog(this, -1, getResources().getString(R.string.network_error_initialization_dialog_title), getResources().getString(R.string.network_error_initialization_dialog_message), null);
        }
    }

    /**
     * Get elapsed time since the activity has been created in milliseconds
     */
    protected long getElapsedTime() {
        return SystemClock.uptimeMillis() - startTime;
    }

    protected void showForceLogin(){

        //Setting up views
        View forceLoginLayout = findViewById(R.id.forceLoginLayout);

        setupLegalLinks();

        setupPolicyLinks();

        setupButtons();

        updateLayout();

        forceLoginLayout.setVisibility(View.VISIBLE);
    }

    private void setupLegalLinks(){
        TextView splashLegalTextView = (TextView) findViewById(R.id.splashLegalTextView);
        TextView splashPrivacyPolicyTextView = (TextView) findViewById(R.id.splashPrivacyPolicyTextView);
        TextView needHelpTextView = (TextView) findViewById(R.id.needHelpTextView);
        TextView skipTextView = (TextView) findViewById(R.id.skipTextView);

        // Reuses a fragment already tagged "account", for example after showForceLogin runs again,
        // instead of stacking a new one.
        Fragment accountFragment = getSupportFragmentManager().findFragmentByTag("account");
        if (accountFragment == null) {
            accountFragment = AccountDialogFragment.newInstance(true);
        }

        // commitAllowingStateLoss does not throw if the activity state was already saved.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
            .replace(R.id.content_frame, accountFragment, "account").commitAllowingStateLoss();

        // Theme text colour is applied to all four link and button labels.
        int textColor = TemplateApplication.getTemplateInstance().getKioskTheme().getTextOnPrimary();
        splashLegalTextView.setTextColor(textColor);
        splashPrivacyPolicyTextView.setTextColor(textColor);
        needHelpTextView.setTextColor(textColor);
        skipTextView.setTextColor(textColor);
    }

    private void updateLayout() {
        // Without kiosk content, the logo and policy links are shown. With content, they are
        // hidden, mainContent fills the frame with no gravity, and the bottom bar gets the info
        // background.
        if (!getSplashViewModel().hasKioskContent()) {
            getLogoContainer().setVisibility(View.VISIBLE);
            getPolicyLayout().setVisibility(View.VISIBLE);
        } else {
            getLogoContainer().setVisibility(View.GONE);
            getPolicyLayout().setVisibility(View.GONE);


            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = 0;
            findViewById(R.id.mainContent).setLayoutParams(layoutParams);

            Drawable background = ContextCompat.getDrawable(this, R.drawable.force_login_info_background);
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                bottomBar.setBackground(background);
            } else {
                bottomBar.setBackgroundDrawable(background);
            }
        }
    }

    private void setupButtons() {
        // Skip depends on a feature flag; help needs kiosk content and a configured help email.
        // The bottom bar appears only if at least one is enabled.
        boolean skipButtonEnabled = FeatureFlags.isSkipForceLoginEnabled(this);
        boolean needHelpButtonEnabled = getSplashViewModel().hasKioskContent() && AppConfig.hasNeedHelpEmail(this);

        if (skipButtonEnabled || needHelpButtonEnabled) {
            View skipTextView = findViewById(R.id.skipTextView);
            View needHelpTextView = findViewById(R.id.needHelpTextView);

            bottomBar.setVisibility(View.VISIBLE);
            if (skipButtonEnabled) {
                skipTextView.setVisibility(View.VISIBLE);
                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does nothing until the kiosk is ready; when it is, the skip is
                        // tracked before navigating.
                        if (splashViewModel.isKioskReady()) {
                            trackSkipLogin();
                            proceedToNext();
                        }
                    }
                });
            }

            if (needHelpButtonEnabled) {
                needHelpTextView.setVisibility(View.VISIBLE);
                needHelpTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String addr = getResources().getString(R.string.afsmt_need_help_email);
                        String subject = getResources().getString(R.string.afsmt_email_subject_text);
                        // The email chooser opens only when both the address and subject resources
                        // are non-empty.
                        if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(subject)) {

                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addr});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

                            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.login_need_help_intent_title)));
                        }
                    }
                });
            }
        }
    }

    private void setupPolicyLinks() {
        boolean legalsUrlAvailable = AppConfig.hasLegalsUrl(ModuleSplashscreenActivity.this);
        boolean privacyPolicyUrlAvailable = AppConfig.hasPrivacyPolicyUrl(ModuleSplashscreenActivity.this);

        View splashPolicyLayout = findViewById(R.id.splashPolicyLayout);

        // The policy row is hidden when neither URL is configured; the separator shows only when
        // both links are visible.
        if (!legalsUrlAvailable && !privacyPolicyUrlAvailable) {
            splashPolicyLayout.setVisibility(View.GONE);
        } else {
            View splashLegalTextView = findViewById(R.id.splashLegalTextView);
            View splashPolicySeparatorTextView = findViewById(R.id.splashPolicySeparatorTextView);
            View splashPrivacyPolicyTextView = findViewById(R.id.splashPrivacyPolicyTextView);

            splashPolicyLayout.setVisibility(View.VISIBLE);

            if (legalsUrlAvailable){
                splashLegalTextView.setVisibility(View.VISIBLE);
                splashLegalTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getResources().getString(R.string.afsmt_legals_url);
                        openWebPage(url);
                    }
                });
            }

            splashPolicySeparatorTextView.setVisibility((legalsUrlAvailable && privacyPolicyUrlAvailable) ? View.VISIBLE : View.GONE);

            if (privacyPolicyUrlAvailable) {
                splashPrivacyPolicyTextView.setVisibility(View.VISIBLE);
                splashPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getResources().getString(R.string.afsmt_privacy_policy_url);
                        openWebPage(url);
                    }
                });
            }
        }
    }

    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        // A push issue id replaces the target with a StoreKit download intent for that Issue, so
        // clazz is not used in that case. Otherwise all launch extras are forwarded to the target.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_push_issue"))) {
            intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(this);
            intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
            intent.putExtra("EXTRA_ITEM_ID", getIntent().getStringExtra("extra_push_issue"));
        } else if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing keeps the splash off the back stack.
        finish();
    }

    protected void proceedToNext() {
        hideKeyboard();
        int minimumDelay = getResources().getInteger(R.integer.splashscreen_minimum_delay);
        // Waits only for the remaining part of the minimum. Example: minimum 2000 and elapsed 700
        // gives a 1300 ms delay; elapsed 2500 gives 0.
        int delay = getElapsedTime() < minimumDelay ? (int) (minimumDelay - getElapsedTime()) : 0;

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity(getHomeActivityClass());
            }
        }, delay);
    }

    protected void openWebPage(String url) {
        // Empty URLs are ignored. The task stack also adds the web view activity's declared
        // parents, so Back leads to them.
        if (!TextUtils.isEmpty(url)) {
            Intent webViewIntent = new Intent(ModuleSplashscreenActivity.this, WebViewSplashScreenActivity.class);
            webViewIntent.putExtra("ARG_URL", url);

            TaskStackBuilder.create(ModuleSplashscreenActivity.this)
                .addNextIntentWithParentStack(webViewIntent)
                .startActivities();
        }
    }

    protected void hideKeyboard() {
        // The keyboard is hidden before navigation so it does not stay over the next screen.
        if (splashView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(splashView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // /////////////////////////////// //
    // AccountDialogFragment Listeners //
    // /////////////////////////////// //

    @Override
    public void onLinked() {
        // Proceeds only under the condition onNetworkError uses for going home: kiosk ready and
        // canOpenKiosk false.
        if (splashViewModel.isKioskReady() && !KioskSplashController.canOpenKiosk(this)) {
            proceedToNext();
        }
    }

    @Override
    public void onUnlinked() {
        if (splashViewModel.isKioskReady() && !KioskSplashController.canOpenKiosk(this)) {
            proceedToNext();
        }
    }

    @Override
    public void onSignedIn() {
        if (splashViewModel.isKioskReady() && !KioskSplashController.canOpenKiosk(this)) {
            proceedToNext();
        }
    }

    @Override
    public void onFinished(Bundle bundle) {
    }

    @Override
    public void onIntent(Intent intent) {
        // A supplied intent replaces the splash immediately; null falls back to the delayed home
        // navigation.
        if (intent != null) {
            startActivity(intent);
            finish();
        } else {
            proceedToNext();
        }
    }

    public void trackSkipLogin() {
        // Builds one event with the skip-login action name and account category; the same object
        // goes to trackLogin and sendEvent.
        DefaultAnalyticsEvent defaultAnalyticsEvent =
                new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, StoreKitAnalyticsEvents.StoreEventType.va_skipLogin.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event");
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().trackLogin(defaultAnalyticsEvent);
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(defaultAnalyticsEvent);
    }
}
