/*
 * Declares how a view of type T is built: either a default one, or one from a given layout
 * resource.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;
import android.view.View;

public interface ViewFactory<T extends View> {

    T createDefaultView(Context context);
    T createView(Context context, final int layoutRes);
}
