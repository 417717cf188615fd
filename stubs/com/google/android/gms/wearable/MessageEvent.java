/*
 * Stand-in for Google Play services, for runs without the device service and watch: a message,
 * as kept for a node by StandInWatch or handed by a run or test to a WearableListenerService.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {

    String getPath();

    byte[] getData();
}
