/*
 * Stand-in for Google Play services, for runs without the device service and watch: a message to
 * a connected node is kept for that node; to any other node it fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
            byte[] data);

    interface SendMessageResult extends Result {
    }
}
