/*
 * Stand-in for Google Play services, for runs without the device service and watch: register
 * hands back a registration id made for this app, without any server.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String mPackageName;

    private GoogleCloudMessaging(String packageName) {
        mPackageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /**
     * Answers "package:senderIds:random", a new id on every call. Fails when no sender id is
     * given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (int i = 0; i < senderIds.length; i++) {
            if (i > 0) {
                senders.append(',');
            }
            senders.append(senderIds[i]);
        }
        return mPackageName + ":" + senders + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
