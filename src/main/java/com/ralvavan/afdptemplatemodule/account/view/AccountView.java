/*
 * A percent-based layout for account actions. When inflated, it creates an AccountPresenterImpl
 * with itself as the result callback, finds its title, info, message and progress views, and
 * builds its colours from the kiosk theme. Helpers show or clear a coloured message, toggle the
 * progress overlay, colour input views and ask yes/no questions in a dialog. Its
 * AccountViewCallback methods have empty bodies, so presenter results do nothing unless a subclass
 * overrides them. The message and progress helpers depend on onFinishInflate having run first.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountPresenter;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountPresenterImpl;
import com.ralvavan.afdptemplatemodule.account.view.presenter.AccountViewCallback;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.EditTextUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.DialogUtils;

import es.rba.historianationalgeographic.android.R;

public class AccountView extends PercentRelativeLayout implements AccountViewCallback, DialogListener {

    protected TextView accountTitleView;
    protected TextView textInfoView;
    protected EditText loginField;
    protected TextView messageView;
    protected FrameLayout progressLayout;
    /**
     * Maps the enabled state to the theme's primary colour and the disabled state to the platform
     * darker gray; built in initColors.
     */
    protected ColorStateList textColorStateList;
    /**
     * Accent colour from the template application's kiosk theme; applyStyle passes it to the login
     * field tinting.
     */
    protected int accentColor;
    /**
     * Computed from accentColor by ColorTools.contrastingColor and applied to the account title in
     * applyStyle.
     */
    protected int titleColor;
    /**
     * Created in onFinishInflate with this view as its callback, so it stays null in edit mode.
     */
    protected AccountPresenter presenter;
    /**
     * These three drawables are applied by setBackgrounds, each only when it is non-null.
     */
    protected Drawable inputBackground;
    protected Drawable bottomBackground;
    protected Drawable popupBackground;
    protected AccountListener listener;

    public AccountView(Context context) {
        this(context, null);
    }

    public AccountView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AccountView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Returning early in edit mode keeps the layout editor preview away from the presenter and
        // the application singletons.
        if (isInEditMode()) {
            return;
        }

        // Each attach starts with the message hidden and empty and the progress overlay gone.
        resetMessage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isInEditMode()) {
            return;
        }
    }

    @CallSuper
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In edit mode the presenter, child views and colours all stay unset.
        if (isInEditMode()) {
            return;
        }

        // The presenter reports each result back to this view through the AccountViewCallback
        // methods.
        presenter = new AccountPresenterImpl(getContext(), this);


        // These lookups need the children to be inflated, which is why they run here; an absent id
        // leaves its field null.
        progressLayout = (FrameLayout) findViewById(R.id.redeemProgressLayout);
        messageView = (TextView) findViewById(R.id.message);
        accountTitleView = (TextView) findViewById(R.id.accountTitle);
        textInfoView = (TextView) findViewById(R.id.textInfo);


        progressLayout.setClickable(false);
        // Clears any click listener on the progress overlay.
        progressLayout.setOnClickListener(null);

        initColors();
    }


    private void initColors() {
        // Row order matters: getColorForState takes the first row whose spec matches, and a
        // negated attribute matches only when that state is absent.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
        };

        // Colours pair with the state rows by index: theme primary for enabled, darker gray for
        // disabled.
        int[] color = new int[]{
                StoreKitApplication.getInstance().getKioskTheme().getPrimary(),
                getResources().getColor(android.R.color.darker_gray)
        };

        textColorStateList = new ColorStateList(state, color);

        accentColor = TemplateApplication.getTemplateInstance().getKioskTheme().getAccent();
        titleColor = ColorTools.contrastingColor(accentColor);
    }

    @CallSuper
    protected void applyStyle() {
        EditTextUtils.tintCursorAndHandles(loginField, accentColor);

        // Looked up again and null-checked, because the inflated layout may have no view with this
        // id.
        TextView accountTitleView = (TextView) findViewById(R.id.accountTitle);
        if (accountTitleView != null) {
            accountTitleView.setTextColor(titleColor);
        }
    }

    @CallSuper
    public void resetMessage() {
        // Both views are null-checked because this runs from onAttachedToWindow even when they
        // were never found.
        if (messageView != null) {
            messageView.setVisibility(GONE);
            messageView.setText("");
        }

        if (progressLayout != null)
            hideProgress();
    }

    protected void animateEditText(EditText editText) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.redeem_edittext_translate);

        editText.startAnimation(animation);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard is hidden for the window that holds this
        // view.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void showMessage(String message, boolean isError) {
        // Hides the progress overlay first so the message takes its place; needs messageView and
        // progressLayout from onFinishInflate.
        hideProgress();

        int messageColor;

        // Errors use account_error_color and other messages use account_message_color, so one
        // message view serves both.
        if (isError) {
            messageColor = getResources().getColor(R.color.account_error_color);
        } else {
            messageColor = getResources().getColor(R.color.account_message_color);
        }

        messageView.setTextColor(messageColor);
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoginError() {

    }

    @Override
    public void onLogoutDone() {

    }

    @Override
    public void onSignUpDone() {

    }

    @Override
    public void onResetPasswordDone() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onQuestion(int id, String title, String message, DialogUtils.SimpleQuestionListener listener) {

        // Labels come from string resources, so they follow the app's locale; the caller's id and
        // listener pass straight through to the dialog.
        String yesLabel = getContext().getString(R.string.yes);
        String noLabel = getContext().getString(R.string.no);

        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, id, title, message, yesLabel, noLabel, listener, null);
    }

    public void setBackgrounds(View topView, View bottomView, View layoutSizedCell) {
        // Popup goes to topView, input to bottomView, and bottom to layoutSizedCell; a view whose
        // drawable is unset keeps its current background.
        if (popupBackground != null) {
            ViewUtils.setBackgroundCompat(topView, popupBackground);
        }

        if (inputBackground != null) {
            ViewUtils.setBackgroundCompat(bottomView, inputBackground);
        }

        if (bottomBackground != null) {
            ViewUtils.setBackgroundCompat(layoutSizedCell, bottomBackground);

        }
    }

    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Paints the background, not the text, with the enabled or disabled colour.
        view.setBackgroundColor(getTextColorFor(enabled));
    }

    protected int getTextColorFor(boolean enabled) {
        // Example: enabled=false builds {-state_enabled}; the first row needs state_enabled and
        // fails, the second matches, so the result is darker gray.
        int[] state = new int[]{enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled};

        return textColorStateList.getColorForState(state, textColorStateList.getDefaultColor());
    }

    protected boolean isFilled(TextView textView) {
        // Text made only of whitespace counts as filled, since only an empty string is rejected.
        return !TextUtils.isEmpty(textView.getText().toString());
    }

    /**
     * Needs progressLayout to have been found in onFinishInflate.
     */
    @CallSuper
    protected void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    @CallSuper
    protected void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    public void setLogin(String login) {
        // A null or empty login leaves the field's current text in place.
        if (!TextUtils.isEmpty(login)) {
            loginField.setText(login);
        }

    }

    public String getLogin() {
        // Null when loginField is unset; otherwise the current text, which may be empty.
        return loginField == null ? null : loginField.getText().toString();
    }

    public void setMessage(String message) {
        // Changes only the text; visibility and colour stay as showMessage or resetMessage left
        // them.
        messageView.setText(message);
    }

    public void setAccountListener(AccountListener listener) {
        this.listener = listener;
    }

    public void setPopupBackground(Drawable popupBackground) {
        // setBackgrounds applies this to its top view.
        this.popupBackground = popupBackground;
    }

}
