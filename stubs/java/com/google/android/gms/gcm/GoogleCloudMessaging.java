/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served here):
 * register() hands out a registration id made from the sender id and a random part.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * The id is made locally from senderIds[0]; the real call asks GCM's server.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("MISSING_SENDER");
        return senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
