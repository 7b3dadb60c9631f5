/*
 * Callback that receives titles from a catalog load. The list is never null, and an error may
 * arrive alongside it in the same call.
 */
package com.ralvavan.dp.kioskkit.remote.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface CatalogListener
{
    void onTitlesLoaded(@NonNull List<Title> titles, @Nullable ConnectionError error);
}
