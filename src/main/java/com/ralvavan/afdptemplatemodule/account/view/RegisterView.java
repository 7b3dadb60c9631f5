/*
 * Sign-up form view with these parts: email, optional first and last name, password and
 * confirmation fields, register and back buttons, and an optional legal checkbox and link. Text
 * watchers and the checkbox listener recompute the register button's enabled state on every
 * change. The extra-info settings from the connection data store decide which name fields count.
 * On submit, attemptRegister checks the form again, compares the two passwords, and passes the
 * email, password and a map of the shown name fields to the presenter's signUp. While progress is
 * showing, the back button is disabled; results arrive through onSignUpDone and onError.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.EditTextUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.StoreKitApplication;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterView extends AccountView implements TextView.OnEditorActionListener {
    protected TextView registerButton;

    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText passwordField;
    protected EditText passwordVerifiedField;

    protected AppCompatCheckBox legalCheckbox;
    protected TextView legalLink;
    protected Button backButton;

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The email field here uses a different id from the login screen. The null check covers
        // only the listener; addTextWatchers and attemptRegister dereference loginField directly,
        // so the layout must provide it.
        loginField = (EditText) findViewById(R.id.loginEmailForRegister);
        if (loginField != null) {
            loginField.setOnEditorActionListener(this);
        }
        firstNameField = (EditText) findViewById(R.id.firstName);
        firstNameField.setOnEditorActionListener(RegisterView.this);
        // Visibility of the name fields follows the hasFirstName and hasLastName extra-info flags,
        // read from the data store during inflation.
        firstNameField.setVisibility(isFirstNameShown() ? VISIBLE : GONE);
        lastNameField = (EditText) findViewById(R.id.lastName);
        lastNameField.setOnEditorActionListener(RegisterView.this);
        lastNameField.setVisibility(isLastNameShown() ? VISIBLE : GONE);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        passwordField.setOnEditorActionListener(RegisterView.this);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordVerifiedField = (EditText) findViewById(R.id.loginPasswordVerified);
        passwordVerifiedField.setOnEditorActionListener(RegisterView.this);
        passwordVerifiedField.setTypeface(Typeface.DEFAULT);

        registerButton = (TextView) findViewById(R.id.registerBtn);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        legalCheckbox = (AppCompatCheckBox) findViewById(R.id.registerLegalCheckbox);
        legalLink = (TextView) findViewById(R.id.legalLink);
        backButton = (Button) findViewById(R.id.backButtonFromRegister);

        setupLegalLink();
        addTextWatchers();
        setBackgrounds(getRootView(), registerButton, progressLayout);
        applyStyle();
    }

    @Override
    public void resetMessage() {
        super.resetMessage();
        // After a message is cleared, the register button's enabled state is recomputed from the
        // current input.
        updateRegisterButton();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        EditTextUtils.tintCursorAndHandles(passwordField, accentColor);
        EditTextUtils.tintCursorAndHandles(passwordVerifiedField, accentColor);
        registerButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        registerButton.setTextColor(titleColor);
        backButton.setTextColor(titleColor);
    }

    private void updateCheckboxColor() {
        int checkboxColor = StoreKitApplication.getInstance().getKioskTheme().getPrimary();
        int checkboxColorOnTouch = StoreKitApplication.getInstance().getKioskTheme().getAccent();
        ViewUtils.tintCheckBox(legalCheckbox, checkboxColor, checkboxColorOnTouch);
    }

    private void setupLegalLink() {
        // Without a legals URL, the checkbox and link keep their layout visibility, and
        // updateRegisterButton ignores the checkbox.
        if (!AppConfig.hasLegalsUrl(getContext())) {
            return;
        }

        updateCheckboxColor();
        legalCheckbox.setVisibility(VISIBLE);
        legalLink.setVisibility(VISIBLE);
        legalLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLegals();
            }
        });
    }

    private void addTextWatchers() {
        // Each field gets its own watcher instance. Every edit, and every check or uncheck of the
        // legal box, leads to updateRegisterButton.
        loginField.addTextChangedListener(createTextWatcher());
        passwordField.addTextChangedListener(createTextWatcher());
        passwordVerifiedField.addTextChangedListener(createTextWatcher());
        firstNameField.addTextChangedListener(createTextWatcher());
        lastNameField.addTextChangedListener(createTextWatcher());
        legalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateRegisterButton();
            }
        });
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        };
    }

    private void updateRegisterButton() {
        // Email, password and confirmation are always required. A name field is required only when
        // it is shown, and the checkbox counts only when a legals URL is configured. For example,
        // if the first name is shown but empty, the button stays disabled even when every other
        // field is filled. Password equality is not checked here.
        boolean validForm =
                isFilled((TextView) loginField)
                && isFilled((TextView) passwordField)
                && isFilled((TextView) passwordVerifiedField)
                && (!isFirstNameShown() || isFilled((TextView) firstNameField))
                && (!isLastNameShown() || isFilled((TextView) lastNameField))
                && (!AppConfig.hasLegalsUrl(getContext()) || legalCheckbox.isChecked());

        setViewEnabled(registerButton, validForm);
    }

    private void openLegals() {
        if (!AppConfig.hasLegalsUrl(getContext())) {
            return;
        }

        String legalsUrl = getContext().getResources().getString(R.string.afsmt_legals_url);
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("ARG_URL", legalsUrl);
        getContext().startActivity(intent);
    }

    private void attemptRegister() {
        // This check is separate from the button state. The checkbox counts when it is on screen
        // (isShown), and the name fields count through isThirdFieldShown and isFourthFieldShown,
        // which read the checked flags rather than the visibility flags.
        if ((legalCheckbox.isShown() && !legalCheckbox.isChecked())
                ||TextUtils.isEmpty(loginField.getText().toString())
                || TextUtils.isEmpty(passwordField.getText().toString())
                || TextUtils.isEmpty(passwordVerifiedField.getText().toString())
                || (isThirdFieldShown() && TextUtils.isEmpty(firstNameField.getText().toString()))
                || (isFourthFieldShown() && TextUtils.isEmpty(lastNameField.getText().toString()))) {
            // Missing input only shows the message, without animating any field.
            showMessage(getResources().getString(R.string.register_error_toast), true);
        } else if (!passwordField.getText().toString().equals(passwordVerifiedField.getText().toString())) {
            // A mismatch such as "abc" against "abd" goes through onError. That shows the error
            // and animates the email field and both password fields.
            onError(getResources().getString(R.string.the_passwords_don_t_match__please_try_again_));
        } else {
            // The map built by initColors carries the extra name fields, and the fourth argument
            // is passed as true.
            presenter.signUp(loginField.getText().toString(), passwordField.getText().toString(), initColors(), true);
        }
    }

    @Override
    public void onSignUpDone() {
        // The close listener is called only while the view is shown.
        if (isShown()) {
            hideProgress();
            if (listener != null) {
                listener.onCloseClicked();
            }
        }
    }

    @Override
    public void onError(final String error) {
        hideProgress();
        showMessage(error, true);
        animateEditText(loginField);
        animateEditText(passwordField);
        animateEditText(passwordVerifiedField);
    }

    /**
     * The map is keyed by the FIRST_NAME and LAST_NAME enum constant names. It holds only name
     * fields whose visibility flag is set, with their raw text, so it is empty when neither field
     * is shown.
     */
    public Map<String, Object> initColors() {
        Map<String,Object> params = new HashMap<>();

        if (isFirstNameShown()) {
            params.put(AccountExtraInfo.ExtraInfoKey.FIRST_NAME.name(), firstNameField.getText().toString());
        }
        if (isLastNameShown()) {
            params.put(AccountExtraInfo.ExtraInfoKey.LAST_NAME.name(), lastNameField.getText().toString());
        }

        return params;
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
        // Done moves focus in order: first name, last name, email, password, confirmation,
        // returning true at each step. Done on the confirmation field submits and returns false.
        // Any other action or view also returns false.
        boolean result = true;
        if (id == EditorInfo.IME_ACTION_DONE && view == firstNameField) {
            lastNameField.requestFocus();
        } else if (id == EditorInfo.IME_ACTION_DONE && view == lastNameField) {
            loginField.requestFocus();
        } else if (id == EditorInfo.IME_ACTION_DONE && view == loginField) {
            passwordField.requestFocus();
        } else if (id == EditorInfo.IME_ACTION_DONE && view == passwordField) {
            passwordVerifiedField.requestFocus();
        } else {
            if (id == EditorInfo.IME_ACTION_DONE && view == passwordVerifiedField) {
                attemptRegister();
            }
            result = false;
        }
        return result;
    }

    @Override
    protected void showProgress() {
        backButton.setEnabled(false);
        // The back button is disabled, and its text is set to black or white, whichever
        // ColorTools.pickReadableColor picks against the accent color at the button's pixel text
        // size.
        int textSize = (int) backButton.getTextSize();
        int readableColor = ColorTools.pickReadableColor(accentColor, Color.BLACK, Color.WHITE, textSize);

        backButton.setTextColor(readableColor);
        super.showProgress();
    }

    @Override
    protected void hideProgress() {
        backButton.setEnabled(true);
        super.hideProgress();
    }

    public AccountExtraInfo getAccountExtraInfo() {
        // The data store is queried on every call, so each of the four checks below reads the
        // current extra info, once for the null test and once for the flag.
        return ConnectionHelper.getInstance(getContext()).getDataStore().getExtraInfo();
    }

    public boolean isFirstNameShown() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().hasFirstName();
    }

    public boolean isLastNameShown() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().hasLastName();
    }

    /**
     * These two checks read the isFirstNameChecked and isLastNameChecked flags. attemptRegister
     * uses them to decide whether the name fields must be filled.
     */
    public boolean isThirdFieldShown() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().isFirstNameChecked();
    }

    public boolean isFourthFieldShown() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().isLastNameChecked();
    }
}
