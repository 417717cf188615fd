/*
 * Stand-in for Google Play services, for runs without the device service and watch: the outcome
 * of a call.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
