/*
 * Stand-in for Fabric (not served): a kit that Fabric starts, such as Crashlytics.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
