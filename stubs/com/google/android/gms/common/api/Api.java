/*
 * Stand-in for Google Play services, for runs without the device service and watch: an API
 * handle a client is built with; it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
