package com.ralvavan.afdptemplatenextgen.activities;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

/**
 * Detail screen of an issue, title or category. The item travels in the EXTRA_ITEM_ID and
 * EXTRA_ITEM_CLASS extras; its fragment comes from the app's fragment factory.
 */
public class NextGenDetailActivity extends StoreKitDetailActivity
{
}
