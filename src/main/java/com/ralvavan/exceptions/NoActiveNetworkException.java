/*
 * An IOException whose message is the localized error_no_active_connection string, read from the
 * given Context when it is constructed.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NoActiveNetworkException extends IOException
{

    public NoActiveNetworkException(Context sender)
    {
        super(sender.getString(R.string.error_no_active_connection));
    }
}
