/*
 * Stand-in for Google Play services, for runs without the device service and watch: a put data
 * item; its Uri's path is the path it was put at.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {

    Uri getUri();

    byte[] getData();
}
