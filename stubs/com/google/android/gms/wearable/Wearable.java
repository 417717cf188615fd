/*
 * Stand-in for Google Play services, for runs without the device service and watch: the entry
 * points of the wearable layer. Their state (one watch for the whole process) is in StandInWatch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new StandInWatch.Data();
    public static final MessageApi MessageApi = new StandInWatch.Messages();
    public static final NodeApi NodeApi = new StandInWatch.Nodes();

    private Wearable() {
    }
}
