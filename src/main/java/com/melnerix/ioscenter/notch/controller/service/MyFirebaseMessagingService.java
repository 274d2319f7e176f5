/*
 * Handles Firebase Cloud Messaging callbacks. A message carrying a data payload enqueues a one-off
 * MyWorker job through WorkManager; a message whose notification part has a body posts a local
 * notification that opens ICenterActivity, and one message can do both. Refreshed tokens are
 * logged and passed to sendRegistrationToServer.
 */
package com.melnerix.ioscenter.notch.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.controller.activity.ICenterActivity;
import com.melnerix.ioscenter.notch.controller.utils.MyWorker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Services are created by the system through a public no-argument constructor.
     */
    public MyFirebaseMessagingService() {}

    // Called when the push token is refreshed
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    public final void sendRegistrationToServer(String token) {

    }

    // Called when a push message arrives
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

        // The payload is only logged here; the work itself goes to WorkManager, which can run it
        // after this callback returns.
        if (message.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());
            scheduleWorker();
        }

        if (message.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
            String body = message.getNotification().getBody();
            // A notification part with a null body posts nothing.
            if (message.getNotification().getBody() != null){
                sendNotification(body);
            }
        }
    }

    public final void scheduleWorker() {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // No unique work name is used, so each data message enqueues another independent request.
        WorkManager.getInstance(this).beginWith(workRequest).enqueue();
    }

    public final void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ICenterActivity.class);
        // With CLEAR_TOP, an ICenterActivity already in the task is brought forward and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an equal intent make every notification reuse the same PendingIntent;
        // FLAG_IMMUTABLE is required from Android 12 onward.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelTitle = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(getString(R.string.fcm_message))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0; creating one whose id already exists adds no duplicate,
        // so repeating it for each message adds nothing new.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
