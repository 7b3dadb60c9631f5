package com.ralvavan.dp.connection.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;

/**
 * Encapsulates the errors that can occur
 * within the connection layer.
 */
public class ConnectionError {

    /**
     * Encapsulates the error codes that
     * can be returned.
     */
    public enum ErrorCode {
        /**
         * Codes are not contiguous and one is negative (BadMarketPlaceError is -6). fromCode
         * returns the first match, so every code must stay unique.
         */
        NoError(0),
        NoConnectionError(1),
        SessionExistError(2),
        NoSessionError(3),
        UserSessionExistError(4),
        BadParameterError(5),
        BadMarketPlaceError(-6),
        BadApplicationError(6),
        ServerError(7),
        MissingAppCertificateError(8),
        DBError(101),
        ActionFailedError(102),
        MissingFieldsError(103),
        TimeOutError(104),
        MalformedDataError(105),
        CorruptFileError(106),
        BadParameter(107),
        NoServerConnectionError(201),
        BadLoginError(202),
        InvalidLoginError(203),
        InvalidPasswordError(204),
        LoginAlreadeyUsedError(205),
        UserCreationFailedError(206),
        SendMailFailedError(208),
		UserLimitReachedError(209),
		UserNotFoundError(212),
		DeviceAlreadyLinkedError(216),
        BundleIdAlreadyUsedError(301),
        AppNameAlreadyUsedError(302),
        NoAppFoundError(303),
        NoTitleFoundError(304),
        IssueNotFoundError(305),
        AddIssueNoProductFoundError(306),
        ProductAlreadySetError(307),
        TypeOfIssueAlreadyExistsError(308),
        IssueNotAcquiredError(309),
        IssueNotPartOfApplicationError(310),
		NoSourceFoundError(311),
		MarlformedBundleError(312),
        ManifestMismatchError(401),
        ReceiptAlreadyUsedError(403),

        LocationUnavailable(500),

        VoucherAlreadyUsedError(601),
        BadVoucherCodeError(602),

        ConnectionCouldNotBeEstablishedError(999),
        UnknownError(1000),
        UnknownProductError(2000),
		UserCancelNoError(2001),
		NoTitlesError(2002),
		NoIssuesError(2003),
		DemoEnable(2004),
		MissingInitializationError(2005),
		DecodedResponseError(2006),
		IssueAlreadyBoughtError(2007),
		SubscriptionAlreadyBoughtError(2008),
		NoTransactionsToRestore(2009),
        InAppProductSkuError(2010),
		ConsumableAlreadyBoughtError(2011),
		NoCategoriesError(2012),
		PushServiceError(2020),
		PushServiceMissing(2021),
		PushServiceUpdateRequired(2022),
		PushServiceDisabled(2023),
		PushServiceInvalid(2024),

		ServerError503(2025);

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

		/**
		 * Gets the associated code.
		 * @return the associated code.
		 */
        public int getCode() {
            return code;
        }

		/**
		 * Finds an error code identified by a code.
		 * @param code the code to search
		 * @return found error code. UnknownError if no error code found.
		 */
		public static ErrorCode fromCode(int code) {
            // Linear scan over values(). A code not listed, for example 42, maps to UnknownError
            // rather than null.
            for (ErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }

            return UnknownError;
        }

    }

    /**
     * A default instance of ConnectionError
     * representing no error.
     */
	public static final ConnectionError noError = new ConnectionError(ErrorCode.NoError, "");

    /**
     * Stays null after the no-arg constructor until initDescription sets it.
     */
    private ErrorCode errorCode;
    private String description;
	private String details;
	private VolleyError cause;

    /**
     * The status code of the request.
     */
    private int statusCode = -1;

    /**
     * Leaves errorCode and description null and statusCode at -1. initDescription fills in the
     * code and description.
     */
    public ConnectionError() { }

    /**
     * Instantiates a ConnectionError with the given parameters.
     * @param errorCode the error code.
     * @param description the description.
     * @param statusCode the status code.
     */
    public ConnectionError(ErrorCode errorCode, String description, int statusCode) {
        this.errorCode = errorCode;
        this.description = description;
        this.statusCode = statusCode;
    }

    /**
     * Instantiates a ConnectionError with the given parameters.
     * @param errorCode the error code.
     * @param description the description.
     */
    public ConnectionError(ErrorCode errorCode, String description) {
        // -1 marks the status code as unset, so hasError ignores it.
        this(errorCode, description, -1);
    }

    public final ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Replaces both the code and the description, looking up the description from the factory for
     * that code.
     */
    protected final void initDescription(Context context, ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.description = ConnectionErrorFactory.getErrorMessage(context, errorCode);
    }

	/**
	 * Reports an error for any status code of 0 or more, for ServerError503, or when a cause is
	 * set. An error code alone, such as ServerError with status -1, does not count.
	 */
	public boolean hasError() {
		return statusCode >= 0 || getErrorCode() == ErrorCode.ServerError503 || cause != null;
	}

	/**
	 * Gets the internal error if any.
	 * @return the internal error if any, null otherwise.
	 */
	public VolleyError getCause() {
		return cause;
	}

	/**
	 * Sets the internal error.
	 * @param cause the internal cause, can be null.
	 */
	public void setCause(VolleyError cause) {
		this.cause = cause;
	}

	public final String getDescription() {
        return description;
    }

	/**
	 * Sets the error details.
	 * @param details the error details.
	 */
	public final void setDetails(String details) {
		this.details = details;
	}

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Checks only the error code, so an instance can pass this check and still report hasError,
     * for example NoError with status code 500.
     */
    public static boolean isNoError(@NonNull ConnectionError error) {
        return error.getErrorCode() == ErrorCode.NoError;
    }

    @Override
    public String toString() {
        // Status code and cause are left out, and empty description or details are skipped.
        // ServerError with description "timeout" gives ConnectionError{ServerError, timeout}.
        StringBuilder builder = new StringBuilder(128);
        builder.append("ConnectionError{");
        builder.append(getErrorCode());
        if (!TextUtils.isEmpty(this.description)) {
            builder.append(", ").append(this.description);
        }

		if (!TextUtils.isEmpty(this.details)) {
            builder.append(", ").append(this.details);
        }

        return builder.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // ConnectionError.
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionError that = (ConnectionError) o;

        // All five fields take part. hashCode below uses the same set, so keep the two in step.
        return statusCode == that.statusCode &&
               errorCode == that.errorCode &&
               (description != null ? description.equals(that.description) : that.description == null) &&
               (details != null ? details.equals(that.details) : that.details == null) &&
			   (cause != null ? cause.equals(that.cause) : that.cause == null);

    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the usual factor of 31.
        int result = errorCode != null ? errorCode.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + statusCode;
		result = 31 * result + (cause != null ? cause.hashCode() : 0);
        return result;
    }

}
