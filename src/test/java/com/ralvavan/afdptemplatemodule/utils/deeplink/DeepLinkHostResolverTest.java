/*
 * Checks DeepLinkHostResolver on links built from the app's scheme. getStoreHost maps module
 * hosts, refined by their path, to store hosts and hands other links to the store's parser, while
 * getQueryValue reads a voucher code from the path.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: the hosts the module's deep link resolver switches on, for links in the app's scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHostResolverTest {

    private Uri link(String rest) {
        Context context = RuntimeEnvironment.getApplication();
        return Uri.parse(context.getString(R.string.afsmt_app_scheme) + "://" + rest);
    }

    @Test
    public void moduleHostsAreRefinedByTheirPathAndOthersFallBackToTheStoreParser() {
        DeepLinkHostResolver resolver = new DeepLinkHostResolver();

        // An upper-case HOME link resolves to the store host; account gives accountcreation only
        // with a signup segment and account on its own.
        assertEquals("store", resolver.getStoreHost(link("HOME")));
        assertEquals("accountcreation", resolver.getStoreHost(link("account/signup")));
        assertEquals("account", resolver.getStoreHost(link("account")));
        assertEquals("showuuid", resolver.getStoreHost(link("uuid/show")));
        assertEquals("subscribe", resolver.getStoreHost(link("product/subscribe/p1")));
        // Not a module host: the store's parser maps an issue link with a read segment.
        assertEquals("reader", resolver.getStoreHost(link("issue/read/42")));
        assertEquals("library", resolver.getStoreHost(link("library")));
        // A link with only a scheme and no host or path gives null.
        assertNull(resolver.getStoreHost(Uri.parse("natgeohistoria:")));
    }

    @Test
    public void voucherLinksReadTheirCodeAfterTheVoucherSegment() {
        DeepLinkHostResolver resolver = new DeepLinkHostResolver();

        // The code is the path segment after voucher; the query string is not part of it.
        assertEquals("ABC123", resolver.getQueryValue(resolver.getDefaultHost(), link("voucher/ABC123?src=mail")));
    }
}
