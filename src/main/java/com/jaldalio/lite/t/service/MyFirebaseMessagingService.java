/*
 * Receives Firebase push messages and tokens. A message with a notification part is first handed
 * as JSON to JPushHandler. It then gets a PendingIntent that reopens SplashT as a launcher start,
 * carrying the message id, the priority and every data entry as extras, and a system notification
 * that fires that intent. Every message's id and its topicId data value are then passed to the App
 * singleton, and each new token is forwarded there too.
 */
package com.jaldalio.lite.t.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.util.AppUtil;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.t.SplashT;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Set in onMessageReceived just before the notification is built and read later by the builder
     * callback, so it holds the intent of the latest message.
     */
    private PendingIntent pendingIntent = null;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only messages with a notification part get the intent and a visible notification; pure
        // data messages go straight to the logging and reporting below.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            notifyPushMsg(remoteMessage);
            Intent intent1 = new Intent(this, SplashT.class);
            intent1.putExtra("google.delivered_priority", remoteMessage.getPriority());
            intent1.putExtra("google.message_id", remoteMessage.getMessageId());
            for (String key : remoteMessage.getData().keySet()) {
                intent1.putExtra(key, remoteMessage.getData().get(key));
            }
            intent1.setAction("android.intent.action.MAIN");
            intent1.addCategory("android.intent.category.LAUNCHER");
            // Request code 0 with FLAG_UPDATE_CURRENT means each new message overwrites the extras
            // of the previously created PendingIntent, since the intents differ only in extras.
            // The analytics hook calls bracket getActivity with identical arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ requires an explicit mutability flag on PendingIntents
                PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent1, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetActivity(activity,this, 0, intent1, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent = activity;
            } else {
                // Before Android 12 the intent is one-shot, so it can be sent only once.
                PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetActivity(activity,this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent = activity;
            }
            // The fixed notification id 0 makes each new notification replace the one still shown.
            NotificationUtils.notify(0, new Utils.Consumer<NotificationCompat.Builder>() {

                @Override
                public void accept(NotificationCompat.Builder builder) {
                    builder.setSmallIcon(R.drawable.jaldalio_icon1)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                }
            });

        }
        if (remoteMessage.getNotification()!=null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // The topicId data value is reported as the action URL with the message id; it is null
        // when the payload lacks that key.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            String actionUrl = remoteMessage.getData().get("topicId");
            App.INSTANCE.tryUpdateFCMOpenMsg(remoteMessage.getMessageId(), actionUrl);
        }
    }

    @Override
    public void onNewToken(String regId) {
        super.onNewToken(regId);
        Log.d(TAG, "FCM的token是--->" + regId);
        App.INSTANCE.tryUpdateFCMPushRegister(regId);
    }


    /**
     * Only called from the notification branch, so getNotification is non-null here. The data map
     * becomes JSON, alert, msgId and title are added, and the result goes to JPushHandler with
     * type 20; a JSON failure is only printed.
     */
    private void notifyPushMsg(RemoteMessage remoteMessage) {
        try {
            JSONObject jsonObject = AppUtil.toJsonObject2(remoteMessage.getData());
            jsonObject.put("alert", remoteMessage.getNotification().getBody());
            jsonObject.put("msgId", remoteMessage.getMessageId());
            jsonObject.put("title", remoteMessage.getNotification().getTitle());
            JPushHandler.handleMessage(20, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
