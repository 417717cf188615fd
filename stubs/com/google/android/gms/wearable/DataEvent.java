/*
 * Stand-in for Google Play services, for runs without the device service and watch: a change to a
 * data item. This stand-in only makes TYPE_CHANGED events.
 */
package com.google.android.gms.wearable;

public interface DataEvent {

    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
