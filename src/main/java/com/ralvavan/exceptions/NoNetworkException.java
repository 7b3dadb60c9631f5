/*
 * An IOException carrying the localized error_no_connection string, looked up through the Context
 * passed to its constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NoNetworkException extends IOException
{

    public NoNetworkException(Context sender)
    {
        super(sender.getString(R.string.error_no_connection));
    }

}
