/*
 * Tests map store deep-link URIs to a host name and an item value through two UriParser
 * implementations. RalvavanUriParser handles issue links: an issue number followed by /read gives
 * host reader, and a bare issue gives host issue, whose id putItemId copies into EXTRA_ITEM_ID.
 * DeepLinkHostResolver resolves voucher links to their code and the HOME host to store.
 */
package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.afdptemplatemodule.utils.deeplink.DeepLinkHostResolver;
import com.ralvavan.storekit.util.deeplink.RalvavanUriParser;
import com.ralvavan.storekit.util.deeplink.UriParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: store deep links name the screen to open and the item (see StoreDeepLinkHandlerTest for
 * the handler that turns them into the store's intents).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDeepLinkTest {

    @Test
    public void issueLinkOpensTheReaderOrTheDetailOfItsIssue() {
        UriParser parser = new RalvavanUriParser();
        Uri read = Uri.parse("hng://issue/42/read");
        assertEquals("reader", parser.getStoreHost(read));
        assertEquals("42", parser.getQueryValue(parser.getIssueParam(), read));

        Intent intent = new Intent();
        // The utm query does not affect the result: the item id stays 42.
        Uri detail = Uri.parse("hng://issue/42?utm=mail");
        assertEquals("issue", parser.getStoreHost(detail));
        assertTrue(parser.putItemId(intent, detail, parser.getIssueParam()));
        assertEquals("42", intent.getStringExtra("EXTRA_ITEM_ID"));
    }

    @Test
    public void voucherLinkCarriesItsCodeAndHomeLinkOpensTheStore() {
        UriParser parser = new DeepLinkHostResolver();
        Uri voucher = Uri.parse("hng://voucher/ABC123");
        assertEquals("voucher", parser.getStoreHost(voucher));
        assertEquals("ABC123", parser.getQueryValue(parser.getDefaultHost(), voucher));

        // The host is written in capitals here, yet it resolves to store.
        assertEquals("store", parser.getStoreHost(Uri.parse("hng://HOME")));
    }
}
