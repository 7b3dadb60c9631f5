package com.ralvavan.afdptemplatemodule.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the account dialog (log in, register, reset password, log out, SAML) over an empty
 * activity. The "ARG_SELECTED_INDEX" extra picks the dialog's first page. When the dialog closes,
 * the activity finishes with RESULT_OK and the dialog's "account_message", or with RESULT_CANCELED
 * when it was cancelled.
 */
public class AccountActivity extends AppCompatActivity implements AccountDialogFragment.AccountCallbacks {

    private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation the fragment manager restores the dialog itself.
        Fragment accountFragment = getSupportFragmentManager().findFragmentByTag("account");
        if (accountFragment == null) {
            AccountDialogFragment dialog = AccountDialogFragment.newInstance(false);
            dialog.getArguments().putInt(ARG_SELECTED_INDEX, getIntent().getIntExtra(ARG_SELECTED_INDEX, 0));
            dialog.show(getSupportFragmentManager(), "account");
        }
    }

    @Override
    public void onLinked() {
    }

    @Override
    public void onUnlinked() {
    }

    @Override
    public void onSignedIn() {
    }

    @Override
    public void onFinished(@Nullable Bundle result) {
        if (result != null) {
            Intent data = new Intent();
            data.putExtras(result);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
