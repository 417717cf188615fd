/*
 * Stand-in for Google Play services, for runs without the device service and watch: the result of
 * a call; in this stand-in every call has finished when it returns.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {

    R await();

    void cancel();
}
