// Stand-in for the JPush SDK's JPushInterface (not served): no push server is reached. init gives the
// device a local registration id and tells the app's receivers, as the SDK does, by broadcasts to the
// app's own package (see JPushMessageReceiver for the event extras); the other calls keep their state in
// SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushInterface {
    /** Broadcast telling receivers the push connection changed; extra EXTRA_CONNECTION_CHANGE (boolean). */
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    /**
     * Registers this device once (a random id kept in preferences; onRegister is sent only then) and
     * reports the push connection as up.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (getRegistrationID(app).isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs(app).edit().putString(KEY_REGISTRATION_ID, id).apply();
            Intent register = JPushMessageReceiver.newEventIntent(app, JPushMessageReceiver.EVENT_REGISTER);
            register.putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, id);
            app.sendBroadcast(register);
        }
        Intent connection = new Intent(ACTION_CONNECTION_CHANGE);
        connection.setPackage(app.getPackageName());
        connection.putExtra(EXTRA_CONNECTION_CHANGE, true);
        app.sendBroadcast(connection);
    }

    /**
     * The id given by init, or "" before the device is registered.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Binds the alias to this device and answers through onAliasOperatorResult with the same sequence.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        sendAliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        sendAliasResult(context, sequence, null);
    }

    /**
     * Reports that the user opened notification msgId to the push server, which no stand-in reaches.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
    }

    private static void sendAliasResult(Context context, int sequence, String alias) {
        JPushMessage message = new JPushMessage(sequence, 0);
        message.setAlias(alias);
        Intent intent = JPushMessageReceiver.newEventIntent(context, JPushMessageReceiver.EVENT_ALIAS_RESULT);
        intent.putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
