/*
 * Stand-in for Google Cloud Messaging (a Google service, not reached here): register hands back a
 * new registration id on each call; unregister and send do nothing more.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * Sender ids are ignored, and no network call is made or can fail.
     */
    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }

    public void unregister() throws IOException {
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
    }
}
