package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

/**
 * Exception to indicate the sdcard has not enough space available
 */
public class NoSpaceAvailableException extends IOException
{
    public NoSpaceAvailableException(Context context)
    {
        // The message is read from the context's resources, so a null context cannot be used.
        super(context.getString(R.string.error_not_enough_space_sdard));
    }
}
