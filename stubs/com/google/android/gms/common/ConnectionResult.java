/*
 * Stand-in for Google Play services, for runs without the device service and watch: why a
 * connection failed. The stand-in's connections never fail, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
