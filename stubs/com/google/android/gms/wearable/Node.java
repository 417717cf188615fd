/*
 * Stand-in for Google Play services, for runs without the device service and watch: a connected
 * device, known by its id.
 */
package com.google.android.gms.wearable;

public interface Node {

    String getId();
}
