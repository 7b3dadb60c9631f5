/*
 * Element that always renders as Native, overwriting the base render value even when the map is
 * null.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import java.util.Map;

public class NativeElement extends StoreElementInfo implements NativeElementInfo {

    public NativeElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        render = StoreElementInfo.RenderType.Native;
    }
}
