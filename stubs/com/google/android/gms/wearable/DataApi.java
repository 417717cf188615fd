/*
 * Stand-in for Google Play services, for runs without the device service and watch: a put data
 * item goes at once, as a changed DataEvent, to every listener added here.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DataApi {

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    interface DataListener {

        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult extends Result {
    }
}
