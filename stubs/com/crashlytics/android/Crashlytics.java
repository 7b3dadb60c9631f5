/*
 * Stand-in for Crashlytics (not served): the crash reporting kit handed to Fabric.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
