/*
 * An IOException whose message is the unzip_ioerror string, resolved from the given Context at
 * construction.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class UnzipIOException extends IOException
{
    public UnzipIOException(Context context)
    {
        super(context.getString(R.string.unzip_ioerror));
    }
}
