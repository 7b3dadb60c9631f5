/*
 * Sends reader events through the event bus service registered under id 6 and does nothing when
 * that service is absent.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

public class ReaderEvents {
    public static void dispatch(AVEReaderContext context, int eventId, Object... args) {
        // The service is cast to the concrete EventBusServiceImpl to reach dispatchWithLocation.
        EventBusServiceImpl serviceImpl = (EventBusServiceImpl) context.getService(6);
        if (serviceImpl != null) {
            serviceImpl.dispatchWithLocation(eventId, args);
        }
    }

    public static void dispatchForElement(AVEReaderContext context, int eventId, LayoutElementDescription element, Object... args) {
        // The element is placed before the arguments, e.g. args (a, b) are dispatched as (element,
        // a, b).
        Object[] rest = new Object[args.length + 1];
        rest[0] = element;
        System.arraycopy(args, 0, rest, 1, args.length);
        EventBusServiceImpl serviceImpl = (EventBusServiceImpl) context.getService(6);
        if (serviceImpl != null) {
            serviceImpl.dispatchWithLocation(eventId, rest);
        }
    }
}
