// Stand-in for the JPush SDK's JPushMessageReceiver (not served): a BroadcastReceiver for ACTION_MESSAGE
// whose onReceive reads EXTRA_EVENT and calls the matching overridable onXxx method. Each event's data is
// in EXTRA_MESSAGE (a NotificationMessage, CustomMessage or JPushMessage), EXTRA_REGISTRATION_ID
// (register) or the intent itself (multi_action). The base methods do nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Events reach the subclass only as ACTION_MESSAGE broadcasts with EXTRA_EVENT set. In these stubs
 * JPushInterface sends them from inside the app. This is unlike the JPush SDK, whose events come
 * from its push service. A broadcast with no event or an unknown event does nothing, and a message
 * extra of the wrong type throws ClassCastException in onReceive.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_OPENED = "notification_opened";
    public static final String EVENT_MULTI_ACTION = "multi_action";
    public static final String EVENT_TAG_RESULT = "tag_result";
    public static final String EVENT_CHECK_TAG_RESULT = "check_tag_result";
    public static final String EVENT_ALIAS_RESULT = "alias_result";
    public static final String EVENT_MOBILE_NUMBER_RESULT = "mobile_number_result";

    /**
     * An ACTION_MESSAGE broadcast for event, limited to the app's own package.
     */
    public static Intent newEventIntent(Context context, String event) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EVENT, event);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) {
            return;
        }
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        switch (event) {
            case EVENT_REGISTER:
                onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
                break;
            case EVENT_MESSAGE:
                onMessage(context, (CustomMessage) message);
                break;
            case EVENT_NOTIFICATION_ARRIVED:
                onNotifyMessageArrived(context, (NotificationMessage) message);
                break;
            case EVENT_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, (NotificationMessage) message);
                break;
            case EVENT_MULTI_ACTION:
                onMultiActionClicked(context, intent);
                break;
            case EVENT_TAG_RESULT:
                onTagOperatorResult(context, (JPushMessage) message);
                break;
            case EVENT_CHECK_TAG_RESULT:
                onCheckTagOperatorResult(context, (JPushMessage) message);
                break;
            case EVENT_ALIAS_RESULT:
                onAliasOperatorResult(context, (JPushMessage) message);
                break;
            case EVENT_MOBILE_NUMBER_RESULT:
                onMobileNumberOperatorResult(context, (JPushMessage) message);
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
