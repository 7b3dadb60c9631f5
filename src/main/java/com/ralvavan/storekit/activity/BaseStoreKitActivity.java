/*
 * Abstract activity base tying AppCompatActivity to the LoadErrorListener contract.
 */
package com.ralvavan.storekit.activity;

import android.support.v7.app.AppCompatActivity;

import com.ralvavan.storekit.listeners.LoadErrorListener;

public abstract class BaseStoreKitActivity extends AppCompatActivity implements LoadErrorListener {
}
