// Stand-in for Firebase Cloud Messaging (not served here): a plain service with the two hooks the
// app overrides, s(token) for a new push token and q(message) for an arriving message. There is no
// push server, so whatever delivers a message calls q with a PushMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public class FirebaseMessagingService extends Service {
    public void s(String token) {
    }

    public void q(PushMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
