/*
 * Builds ConnectionError values whose message is the localized string for their ErrorCode, and
 * turns Volley request failures into them. One instance per process is created lazily from the
 * first Context passed in and keeps only its application context. toConnectionError returns errors
 * already wrapped in a VolleyConnectionError as they are. For other errors it picks a code from
 * the Volley error class or the HTTP status, then attaches the status, the original error as cause
 * and its message as details. The static getErrorMessage maps each code through a switch to a
 * string resource and resolves it with the given Context.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import es.rba.historianationalgeographic.android.R;

/**
 * Creates the {@link ConnectionError}s of the connection layer, with the message of their code
 * taken from the app's strings, and turns Volley errors into them.
 */
public class ConnectionErrorFactory {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static ConnectionErrorFactory instance;

    private final Context context;

    /**
     * The application context lives as long as the process, which matches the lifetime of the
     * static instance that holds it.
     */
    private ConnectionErrorFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized ConnectionErrorFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionErrorFactory(context);
        }
        return instance;
    }

    /**
     * Creates an error of the given code, described by the message of that code.
     */
    public ConnectionError createError(@NonNull ConnectionError.ErrorCode errorCode) {
        return new ConnectionError(errorCode, getErrorMessage(context, errorCode));
    }

    /**
     * Creates an error of the given code and HTTP status code.
     */
    public ConnectionError createError(@NonNull ConnectionError.ErrorCode errorCode, int statusCode) {
        return new ConnectionError(errorCode, getErrorMessage(context, errorCode), statusCode);
    }

    /**
     * Turns an error delivered by the request queue into a ConnectionError. A VolleyConnectionError
     * gives the error it carries; the other errors are mapped by their kind and HTTP status.
     */
    public ConnectionError toConnectionError(VolleyError volleyError) {
        // Already-translated errors are returned unchanged, with no new message, cause or details.
        if (volleyError instanceof VolleyConnectionError) {
            return ((VolleyConnectionError) volleyError).getConnectionError();
        }

        ConnectionError.ErrorCode errorCode;
        // A null volleyError is accepted: it yields UnknownError with no status code, a null cause
        // and no details.
        NetworkResponse response = volleyError == null ? null : volleyError.networkResponse;
        // Type checks come before the status checks, so a TimeoutError, NoConnectionError or
        // ParseError is classified by its type even when it carries a response.
        if (volleyError instanceof TimeoutError) {
            errorCode = ConnectionError.ErrorCode.TimeOutError;
        } else if (volleyError instanceof NoConnectionError) {
            errorCode = ConnectionError.ErrorCode.ConnectionCouldNotBeEstablishedError;
        } else if (volleyError instanceof ParseError) {
            errorCode = ConnectionError.ErrorCode.MalformedDataError;
        } else if (response != null && response.statusCode == 503) {
            errorCode = ConnectionError.ErrorCode.ServerError503;
        } else if (response != null) {
            errorCode = ConnectionError.ErrorCode.ServerError;
        } else {
            errorCode = ConnectionError.ErrorCode.UnknownError;
        }

        // The status code is attached whenever a response exists, even for the type-based codes,
        // so a ParseError on a 200 response keeps 200.
        ConnectionError error = response != null ? createError(errorCode, response.statusCode) : createError(errorCode);
        error.setCause(volleyError);
        // Details are set only when Volley supplied a message, so they may stay unset.
        if (volleyError != null && volleyError.getMessage() != null) {
            error.setDetails(volleyError.getMessage());
        }
        return error;
    }

    /**
     * The message shown to the user for an error code.
     */
    public static String getErrorMessage(Context context, ConnectionError.ErrorCode errorCode) {
        // The string resolves in the context's current locale, so the same code can give different
        // text after a language change.
        return context.getString(messageId(errorCode));
    }

    /**
     * Several codes share one message; for example, NoConnectionError and
     * ConnectionCouldNotBeEstablishedError both give the no-connection text. A null code throws
     * NullPointerException at the switch, as with any enum switch.
     */
    private static int messageId(ConnectionError.ErrorCode errorCode) {
        switch (errorCode) {
            // The no-error codes still map to a message, so createError works for them as well.
            case NoError:
            case UserCancelNoError:
                return R.string.dp_connection_error_ok;
            case NoConnectionError:
            case ConnectionCouldNotBeEstablishedError:
                return R.string.dp_connection_error_no_connection;
            case SessionExistError:
                return R.string.dp_connection_error_session_already_exists;
            case NoSessionError:
                return R.string.dp_connection_error_no_session;
            case UserSessionExistError:
                return R.string.dp_connection_error_user_session_already_exists;
            case BadParameterError:
            // BadParameterError and BadParameter are separate constants that share one message.
            case BadParameter:
                return R.string.dp_connection_error_bad_parameter;
            case BadMarketPlaceError:
                return R.string.dp_connection_error_bad_marketplace;
            case BadApplicationError:
            case NoAppFoundError:
            case BundleIdAlreadyUsedError:
            case AppNameAlreadyUsedError:
                return R.string.dp_connection_error_bad_application;
            case ServerError:
                return R.string.dp_connection_error_server;
            case ServerError503:
                return R.string.dp_connection_error_503;
            case MissingAppCertificateError:
                return R.string.dp_connection_error_missing_certificate;
            case DBError:
                return R.string.dp_connection_error_database;
            case ActionFailedError:
                return R.string.dp_connection_error_action_failed;
            case MissingFieldsError:
                return R.string.dp_connection_error_missing_fields;
            case TimeOutError:
                return R.string.dp_connection_error_timeout;
            case MalformedDataError:
            case CorruptFileError:
            case DecodedResponseError:
            case MarlformedBundleError:
                return R.string.dp_connection_error_malformed_data;
            case NoServerConnectionError:
                return R.string.dp_connection_error_no_server_connection;
            case BadLoginError:
            case InvalidLoginError:
            case InvalidPasswordError:
            case UserNotFoundError:
                return R.string.dp_connection_error_check_login;
            case LoginAlreadeyUsedError:
                return R.string.dp_connection_error_login_already_created;
            case UserCreationFailedError:
            case SendMailFailedError:
                return R.string.dp_connection_error_user_creation;
            case UserLimitReachedError:
            case DeviceAlreadyLinkedError:
                return R.string.dp_connection_error_limit_reached;
            case IssueNotFoundError:
            case NoTitleFoundError:
            case NoSourceFoundError:
            case NoTitlesError:
            case NoIssuesError:
            case NoCategoriesError:
                return R.string.dp_connection_error_issue_not_found;
            case IssueNotAcquiredError:
            case IssueNotPartOfApplicationError:
                return R.string.dp_connection_error_issue_not_acquired;
            case ManifestMismatchError:
                return R.string.dp_connection_error_manifest_mismatch;
            case ReceiptAlreadyUsedError:
                return R.string.dp_connection_error_account_not_valid;
            case LocationUnavailable:
                return R.string.dp_connection_error_location_unavailable;
            case VoucherAlreadyUsedError:
            case BadVoucherCodeError:
                return R.string.dp_connection_error_voucher_not_valid;
            case InAppProductSkuError:
            case UnknownProductError:
                return R.string.dp_connection_error_inapp_invalid_sku;
            case DemoEnable:
                return R.string.dp_connection_error_this_mobile_app_is_running_in_demo_mode;
            case MissingInitializationError:
                return R.string.dp_connection_error_valid_application_certificate;
            case PushServiceError:
            case PushServiceInvalid:
                return R.string.dp_connection_error_push_service;
            case PushServiceMissing:
                return R.string.dp_connection_error_push_service_missing;
            case PushServiceUpdateRequired:
                return R.string.dp_connection_error_push_service_update_required;
            case PushServiceDisabled:
                return R.string.dp_connection_error_push_service_disabled;
            // Any code without a case, including UnknownError, gets the unknown-error message, and
            // so does any constant added to ErrorCode later until it is given a case here.
            default:
                return R.string.dp_connection_error_unknown;
        }
    }
}
