/*
 * Shows the account pages (login, register, reset password, logout and an SSO connection view)
 * inside one ViewFlipper, either as an alert dialog or, when the usedAsFragment argument is set,
 * as an embedded view. onCreate reads the kiosk state and the forgot-password mode. Then
 * onCreateDialog or onCreateView calls restoreDisplayedChild, which inflates the layout, wires the
 * listeners and picks the page to show. The child views report back through AccountListener. Those
 * handlers clear cached content, set successMessage and notify the host's AccountCallbacks, and
 * onDismiss later passes successMessage to onFinished unless the dialog was cancelled.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.account.view.AccountView;
import com.ralvavan.afdptemplatemodule.account.view.LoginView;
import com.ralvavan.afdptemplatemodule.account.view.LogoutView;
import com.ralvavan.afdptemplatemodule.account.view.RegisterView;
import com.ralvavan.afdptemplatemodule.account.view.ResetPasswordView;
import com.ralvavan.afdptemplatemodule.account.view.SamlConnectionView;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.kioskwidgets.manager.KioskManager;
import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.utils.Internet;
import com.crashlytics.android.a.w;

import es.rba.historianationalgeographic.android.R;

/**
 * Pages in the flipper are addressed by index: 0 is login, 1 is register and 2 is reset password,
 * and 3 is chosen whenever the account state is available or configured.
 */
public class AccountDialogFragment extends DialogFragment implements AccountListener {

	private static final String ARG_USED_AS_FRAGMENT = "ARG_USED_AS_FRAGMENT";
	private static final String ARG_CURRENT_LOGIN = "ARG_CURRENT_LOGIN";
	/**
	 * ARG_SELECTED_INDEX holds the flipper child index in both the arguments and the saved state,
	 * and ARG_CURRENT_LOGIN carries the typed login across recreation.
	 */
	private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";

	//---------------------------------------------------------------------------------------------
	// Instance members
	//---------------------------------------------------------------------------------------------

	protected View rootView;
	protected ViewFlipper flipper;
	protected AccountMode mode;
	protected KioskManager accountState;
	protected boolean usedAsFragment;
	protected AccountCallbacks callbacks;
	protected LoginView loginView;
	protected LogoutView logoutView;
	protected SamlConnectionView samlView;
	protected RegisterView registerView;
	protected ResetPasswordView resetPasswordView;
	protected View registerButton;
	protected View forgotPasswordView, sendEmailView;
	protected Button backFromRegisterButton;
	protected View backFromResetButton;
	/**
	 * Set by the listener handlers and handed to the host under "account_message" in onDismiss; it
	 * is null if no handler has run.
	 */
	protected String successMessage;
	/**
	 * Set by onCancel so that the following onDismiss skips its own onFinished call; onDismiss
	 * resets it, so it applies once.
	 */
	private boolean cancelled;
	private Animation swipeInLeft, swipeOutLeft, swipeInRight, swipeOutRight;

	/**
	 * asFragment goes into the arguments, which onCreate reads in preference to the saved state.
	 */
	public static AccountDialogFragment newInstance(boolean asFragment) {
		AccountDialogFragment fragment = new AccountDialogFragment();

		Bundle b = new Bundle();
		b.putBoolean(ARG_USED_AS_FRAGMENT, asFragment);
		fragment.setArguments(b);

		return fragment;
	}

	//---------------------------------------------------------------------------------------------
	// Dialog Operations
	//---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

		// restoreDisplayedChild creates rootView, so it must run before setView below; in dialog
		// mode this is where the content gets built.
		restoreDisplayedChild(savedInstanceState);

		builder.setView(rootView);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// A transparent window background leaves only the inflated layout's own drawing
			// visible behind the content.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

	}

	/**
	 * Rebuilds every view on each call and then picks the page. It picks 3 when the account state
	 * is available or configured; otherwise it takes the argument index, then 0 if that is
	 * negative, then any saved index. Example: with null arguments view stays at -1 and becomes 0,
	 * and a saved index of 1 with login "x" then opens the register page with "x" filled in.
	 */
	private void restoreDisplayedChild(Bundle savedInstance) {
		int view = -1;

		// Init views first
		initViews();
		// Setup listeners
		setupListeners();

		if (accountState.isAvailable() || accountState.isConfigured()) {
			view = 3;
		}
		else {
			// init argument selection first
			if (getArguments() != null) {
				view = getArguments().getInt(ARG_SELECTED_INDEX);
			}

			// default to the first page
			if (view < 0) {
				view = 0;
			}

			// restored selection if exists
			if (savedInstance != null) {
				// A saved index overrides the argument one, and the current value is the default
				// when the key is missing.
				view = savedInstance.getInt(ARG_SELECTED_INDEX, view);
				String login = savedInstance.getString(ARG_CURRENT_LOGIN, "");

				// The saved login is restored only into the login page (0) or the register page
				// (1); for any other index it is dropped.
				if (!TextUtils.isEmpty(login)) {

					if (view == 0) {
						loginView.setLogin(login);
					}
					else if (view == 1) {
						registerView.setLogin(login);
					}

				}
			}
		}

		// test connectivy
		if (view != 3) {
			// Off page 3, the no-content view replaces the scroll view while there is no
			// connection.
			setNoContentVisible(!Internet.checkInternetConnection(getContext()));
		}

		// if SSO configured
		if (accountState.isConfigured()) {
			// With SSO configured, the SSO view is reloaded even when page 3 is chosen.
			samlView.reload();
			setNoContentVisible(!Internet.checkInternetConnection(getContext()));
		}

		// set no content if internet not available
		if (view != 3) {
			setNoContentVisible(!Internet.checkInternetConnection(getContext()));
		}

		// No in or out animation is set on this newly inflated flipper yet, because only the
		// show*Page methods set them, so this first switch is not animated.
		flipper.setDisplayedChild(view);
	}

	//---------------------------------------------------------------------------------------------
	// Fragment Operations
	//---------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restoreDisplayedChild and initViews read this controller's isAvailable and isConfigured
		// state.
		accountState = TemplateApplication.getTemplateInstance().getFactory().getKioskController();

		// fromMode throws IllegalArgumentException for any configured value other than -1, 0 or 1,
		// so an invalid setting makes onCreate fail.
		mode = AccountMode.fromMode(AppConfig.getForgotPasswordMode(getContext()));

		// Arguments take precedence, and saved state is read only when no argument was given; with
		// neither, usedAsFragment stays false.
		if (getArguments() != null && getArguments().containsKey(ARG_USED_AS_FRAGMENT)) {
			usedAsFragment = (boolean) getArguments().get(ARG_USED_AS_FRAGMENT);
		}
		else if (savedInstanceState != null)
		{
			usedAsFragment = savedInstanceState.getBoolean(ARG_USED_AS_FRAGMENT);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Embedded mode builds its content here; dialog mode built it in onCreateDialog, and the
		// super call returns no view so the dialog keeps its own content.
		if (usedAsFragment) {
			restoreDisplayedChild(savedInstanceState);

			// Keeps the soft keyboard hidden when the page first appears.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			return rootView;
		}
		else {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(ARG_USED_AS_FRAGMENT, usedAsFragment);
		// Saves the shown page and the typed login. The login field wins, the register field is
		// used only when the login field is empty, and nothing is stored when both are empty.
		outState.putInt(ARG_SELECTED_INDEX, flipper.getDisplayedChild());

		String login = loginView.getLogin();

		if (TextUtils.isEmpty(login)) {
			login = registerView.getLogin();
		}

		if (!TextUtils.isEmpty(login)) {
			outState.putString(ARG_CURRENT_LOGIN, login);
		}
	}

	//---------------------------------------------------------------------------------------------
	// Utils Operations
	//---------------------------------------------------------------------------------------------

	/**
	 * Initialize objects
	 */
	private View initViews() {
		//inflate the content
		rootView = getActivity().getLayoutInflater().inflate(R.layout.account_dialog_fragment, null);

		// A fresh layout is inflated with no parent on every call, so every view field is replaced
		// and setupListeners must run again afterwards, as restoreDisplayedChild does.
		flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);

		// Connection inflate
		loginView = (LoginView) rootView.findViewById(R.id.loginView);
		registerButton = rootView.findViewById(R.id.registerBtn);
		forgotPasswordView = rootView.findViewById(R.id.forgotPassword);
		samlView = (SamlConnectionView) rootView.findViewById(R.id.samlConnectionView);

		// Register inflate
		registerView = (RegisterView) rootView.findViewById(R.id.registerView);
		backFromRegisterButton = (Button) rootView.findViewById(R.id.backButtonFromRegister);

		// Reset password inflate
		resetPasswordView = (ResetPasswordView) rootView.findViewById(R.id.resetPasswordView);
		backFromResetButton = rootView.findViewById(R.id.backButtonFromReset);
		sendEmailView = rootView.findViewById(R.id.sendEmail);

		// Disconnection inflate
		logoutView = (LogoutView) rootView.findViewById(R.id.logoutView);

		// Registers this fragment on the new child views at once; onResume sets the listeners
		// again and onPause clears them.
		setAccountListeners();

		if (usedAsFragment) {
			// In embedded mode the flipper gets its own drawable background; the API check uses
			// setBackground on Jelly Bean and later and the older setBackgroundDrawable below
			// that.
			Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.account_force_login_viewflipper_background);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				flipper.setBackground(drawable);
			}
			else {
				flipper.setBackgroundDrawable(drawable);
			}

			// When account creation is disabled and the mode is none, the login title is hidden
			// and the flipper measures only its shown child, so its height follows the login page
			// rather than the tallest page.
			boolean applied = !AppConfig.isCreateAccountEnabled(getContext());
			applied = applied && mode.equals(AccountMode.none);

			if (applied) {
				loginView.findViewById(R.id.accountTitle).setVisibility(View.GONE);
				((FrameLayout) rootView.findViewById(R.id.viewFlipper)).setMeasureAllChildren(false);
			}
		}

		// check SSO configuration
		if (!accountState.isAvailable()) {
			// Runs only when the account state is not available. With SSO configured, the flipper
			// is hidden and the SSO view shows only when online; otherwise the flipper shows and
			// the SSO view stays hidden.
			boolean isInternetConnected = Internet.checkInternetConnection(getContext());
			boolean isConfigured = accountState.isConfigured();

			flipper.setVisibility(isConfigured ? View.GONE : View.VISIBLE);
			samlView.setVisibility(isConfigured && isInternetConnected ? View.VISIBLE : View.GONE);
		}

		return rootView;
	}

	/**
	 * Set the no content
	 */
	private void setNoContentVisible(boolean visible) {
		// Binds an empty NoContentModel on each call and toggles it against the scroll view, so
		// exactly one of the two is visible.
		BaseListNoContentItemView noContentItemView = (BaseListNoContentItemView) rootView.findViewById(R.id.account_no_content);
		noContentItemView.bind(new NoContentModel());
		noContentItemView.setVisibility(visible ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.scrollView).setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Setup listeners
	 */
	private void setupListeners() {
		if (!AppConfig.isCreateAccountEnabled(getContext())) {
			// INVISIBLE rather than GONE, so the hidden button still takes up its space in the
			// layout.
			registerButton.setVisibility(View.INVISIBLE);
		}
		else {
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String createAccountUrl = getContext().getResources().getString(R.string.afsmt_create_account_url);
					// An empty create-account URL string falls back to the in-app register page;
					// otherwise the URL opens in WebViewActivity.
					if (TextUtils.isEmpty(createAccountUrl)) {
						showRegisterPage();
					}
					else {
						openCreateAccountUrl();
					}
				}
			});
		}

		backFromRegisterButton.setOnClickListener(createBackClickListener());

		backFromResetButton.setOnClickListener(createBackClickListener());

		// Mode none hides the forgot-password link. Otherwise a configured URL opens a web page,
		// and without one the reset page is shown.
		if (mode.equals(AccountMode.none)) {
			forgotPasswordView.setVisibility(View.GONE);
		}
		else {
			forgotPasswordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (AppConfig.hasForgotPasswordUrl(getContext())) {
						openForgotPasswordUrl();
					}
					else {
						showResetPage();
					}

				}
			});

		}

		sendEmailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call is skipped when the fragment is no longer attached to an activity.
				if (getActivity() != null) {
					resetPasswordView.initColors();
				}
			}
		});

		// Animations are reloaded on every rebuild because their listeners refer to the current
		// button instances.
		loadAnimations();
	}

	/**
	 * Manage the back click listener
	 */
	private View.OnClickListener createBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginPage();
			}
		};
	}

	/**
	 * Load animations
	 */
	private void loadAnimations() {
		swipeInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_left);
		swipeOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_right);
		swipeInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_right);
		swipeOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_left);

		// While the slide back to the login page runs, the register page's back button is
		// disabled; swipeInRight does the same for the register button.
		swipeInLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				backFromRegisterButton.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backFromRegisterButton.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		swipeInRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				registerButton.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				registerButton.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Display the login page
	 */
	private void showLoginPage() {
		// The login page slides in from the left. The login to prefill comes from the register
		// page when that is non-empty, otherwise from the reset page.
		flipper.setInAnimation(swipeInLeft);
		flipper.setOutAnimation(swipeOutRight);

		flipper.setDisplayedChild(0);

		String login;

		if (!TextUtils.isEmpty(registerView.getLogin())) {
			login = registerView.getLogin();
		}
		else {
			login = resetPasswordView.getLogin();
		}

		showPage(loginView, login);
		loginView.setLogin(login);
	}

	/**
	 * Display the register page
	 */
	private void showRegisterPage() {
		flipper.setInAnimation(swipeInRight);
		flipper.setOutAnimation(swipeOutLeft);

		flipper.setDisplayedChild(1);
		String login = loginView.getLogin();
		showPage(registerView, login);
		registerView.setLogin(login);
	}

	/**
	 * Display the reset password page
	 */
	private void showResetPage() {

		// When the reset page is already shown, the animation and the switch are skipped, so a
		// repeat call only clears the messages and copies the login again.
		if (flipper.getDisplayedChild() != 2) {
			flipper.setInAnimation(swipeInRight);
			flipper.setOutAnimation(swipeOutLeft);
			flipper.setDisplayedChild(2);
		}

		String login = loginView.getLogin();
		showPage(resetPasswordView, login);
		resetPasswordView.setLogin(login);
	}

	/**
	 * Clear the messages of all pages and set the login on the given page
	 */
	private void showPage(AccountView accountView, String login) {
		// Clears the messages on all three form pages before copying the login, so no status from
		// a previous page carries over.
		loginView.resetMessage();
		registerView.resetMessage();
		resetPasswordView.resetMessage();
		accountView.setLogin(login);
	}

	@Override
	public void onPause() {
		// Listeners are detached on pause and attached again in onResume, which also reports the
		// "account" view to analytics on every resume.
		clearAccountListeners();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setAccountListeners();
		TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("account");
	}

	/**
	 * Clear account listener
	 */

	private void clearAccountListeners() {
		logoutView.setAccountListener(null);
		loginView.setAccountListener(null);
		samlView.setAccountListener(null);
		registerView.setAccountListener(null);
		resetPasswordView.setAccountListener(null);
		logoutView.setAccountListener(null);
	}

	/**
	 * Set account listener
	 */
	private void setAccountListeners() {
		loginView.setAccountListener(this);
		samlView.setAccountListener(this);
		registerView.setAccountListener(this);
		resetPasswordView.setAccountListener(this);
		logoutView.setAccountListener(this);
	}

	/**
	 * Called when the account has been linked
	 */
	@Override
	public void onLoginClicked() {

		// Clears the catalog service, the item cache and the reading history, and refreshes the
		// items, before notifying the host.
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getCatalogService().clear();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getItemsApi().clearCache();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getItemsApi().refresh();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getReadingHistory().clear();

		if (callbacks != null) {
			// Hosts that implement only AccountCallbacks have the dialog dismissed, while
			// ExtendedAccountCallbacks hosts keep it shown; in both cases successMessage is set
			// and onLinked is called.
			if (!(callbacks instanceof ExtendedAccountCallbacks)) {
				dismiss();
			}

			successMessage = getResources().getString(R.string.login_successfully);
			callbacks.onLinked();
		}
		// Any IllegalStateException from the call below is ignored, so it cannot disturb the
		// handling above.
		try {
			com.crashlytics.android.a.b_2.c().a(new w().a("onAccountLinked"));
		}
		catch (IllegalStateException ignored) {
		}
	}

	/**
	 * Called when the account has been unlinked
	 */
	@Override
	public void onSignUpClicked() {
		// Runs handleLogout with a null message, so the default logout text is used.
		handleLogout(getContext(), null);

		try {
			com.crashlytics.android.a.b_2.c().a(new w().a("onAccountUnlinked"));
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Logout and notify the callback
	 */
	public void handleLogout(Context context, String message) {
		// Being public, it can also be called with a custom message; a null or empty message falls
		// back to the logout_successfully string. It clears the same content caches as the login
		// handler.
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getCatalogService().clear();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getItemsApi().clearCache();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getItemsApi().refresh();
		TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getReadingHistory().clear();

		// samlView is null until initViews has run, so the reset is skipped if the views were
		// never built.
		if (samlView != null) {
			samlView.resetView();
		}

		if (callbacks != null) {
			if (!(callbacks instanceof ExtendedAccountCallbacks)) {
				dismiss();
			}

			if (TextUtils.isEmpty(message)) {
				successMessage = getResources().getString(R.string.logout_successfully);
			}
			else {
				successMessage = message;
			}

			callbacks.onUnlinked();
		}

	}

	/**
	 * Called when the account has been created
	 */
	@Override
	public void onCloseClicked() {
		// Follows the same dismissal rule as the other handlers and reports onSignedIn with the
		// sign_in_successfully text.
		if (callbacks != null) {
			if (!(callbacks instanceof ExtendedAccountCallbacks)) {
				dismiss();
			}
			successMessage = getResources().getString(R.string.sign_in_successfully);
			callbacks.onSignedIn();
		}
		try {
			com.crashlytics.android.a.b_2.c().a(new w().a("onAccountCreated"));
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Interface for communicating with the activity.
	 */
	public interface AccountCallbacks {
		/**
		 * Called when the account has been linked.
		 */
		void onLinked();

		/**
		 * Called when the account has been unlinked.
		 */
		void onUnlinked();

		/**
		 * Called when the user sign in.
		 */
		void onSignedIn();

		/**
		 * Called when the dialog is dismissed.
		 *
		 * @param result Bundle of arguments to return to the caller.
		 */
		void onFinished(@Nullable Bundle result);
	}

	/**
	 * Marker interface with no extra methods: a host that implements it keeps the dialog open
	 * after the handlers run, because dismiss() is called only for plain hosts.
	 */
	public interface ExtendedAccountCallbacks extends AccountCallbacks {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an attaching context that implements AccountCallbacks becomes the host. Otherwise
		// callbacks stays null, and the handlers skip both notification and dismissal.
		if (context instanceof AccountCallbacks) {
			callbacks = (AccountCallbacks) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so that no callback reaches a host that is gone.
		callbacks = null;
	}

	/**
	 * Open the create account url
	 */
	private void openCreateAccountUrl() {
		String url = getContext().getResources().getString(R.string.afsmt_create_account_url);
		// The URL is checked again here, so an empty resource never starts the activity.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("ARG_URL", url);

			getContext().startActivity(intent);
		}
	}

	/**
	 * Open the forgot password url
	 */
	private void openForgotPasswordUrl() {
		String forgotPasswordUrl = getResources().getString(R.string.afsmt_forgot_password_url);

		// An empty forgot-password string starts nothing.
		if (!TextUtils.isEmpty(forgotPasswordUrl)) {
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("ARG_URL", forgotPasswordUrl);

			getContext().startActivity(intent);
		}
	}

	@Override
	public void onResetPasswordClicked(String message, boolean isError) {
		// Returns to the login page and shows the reset result there; the message is also passed
		// to ErrorReporter whether or not isError is set.
		showLoginPage();
		loginView.showMessage(message, isError);
		ErrorReporter.report(message);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// After a cancel, onCancel has already sent onFinished(null), so this path resets the flag
		// and skips a second report.
		if (cancelled) {
			cancelled = false;
			return;
		}

		Bundle args = new Bundle();
		// successMessage is still null here if the dialog closed before any handler had set it.
		args.putString("account_message", successMessage);

		if (callbacks != null) {
			callbacks.onFinished(args);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelled = true;
		if (callbacks != null) {
			callbacks.onFinished(null);
		}
	}

	//---------------------------------------------------------------------------------------------
	// Utils classes
	//---------------------------------------------------------------------------------------------

	public enum AccountMode {

		/* no forgot password page available */
		none(-1),

		/* use internal forgot password page */
		byDefault(0),

		/* use web page for forgot password */
		byURL(1);

		// value
		int mode;

		/**
		 * Constructor
		 */
		AccountMode(int mode) {
			this.mode = mode;
		}

		/**
		 * Scans the three values in order; for example, 1 gives byURL, and an unmatched value
		 * throws IllegalArgumentException.
		 */
		public static AccountMode fromMode(int forgotPasswordMode) {
			for (AccountMode value : AccountMode.values()) {
				if (value.mode == forgotPasswordMode) {
					return value;
				}
			}

			throw new IllegalArgumentException();
		}
	}
}
