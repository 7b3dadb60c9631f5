/*
 * Checks how ConnectionErrorFactory turns request-queue errors into ConnectionError. A Volley
 * ServerError with status 503 becomes ServerError503 with the app's 503 string. A
 * VolleyConnectionError wrapping an error the factory already made comes back as that very object.
 */
package com.ralvavan.dp.connection.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Errors of the request queue as the callers receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionErrorFactoryTest {

    @Test
    public void unavailableServerGivesThe503ErrorWithItsMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // A 503 response with an empty body, notModified false, network time 0 and no headers.
        NetworkResponse response = new NetworkResponse(503, new byte[0], false, 0, Collections.emptyList());

        ConnectionError error = ConnectionErrorFactory.getInstance(context).toConnectionError(new ServerError(response));

        assertEquals(ConnectionError.ErrorCode.ServerError503, error.getErrorCode());
        assertEquals(context.getString(R.string.dp_connection_error_503), error.getDescription());
    }

    @Test
    public void serverStatusErrorIsPassedOnAsTheServerGaveIt() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionError serverError = ConnectionErrorFactory.getInstance(context).createError(ConnectionError.ErrorCode.BadVoucherCodeError);

        ConnectionError error = ConnectionErrorFactory.getInstance(context).toConnectionError(new VolleyConnectionError(serverError));

        // assertSame checks identity, so the factory must return the wrapped error itself rather
        // than a new error with the same code.
        assertSame(serverError, error);
        // The description is still the voucher-not-valid string that createError gave it.
        assertEquals(context.getString(R.string.dp_connection_error_voucher_not_valid), error.getDescription());
    }
}
