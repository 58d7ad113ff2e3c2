/*
 * Receives JPush callbacks and routes notification data into the app. If a notification arrives
 * while MainActivity is not in the activity stack, it is stored as a JSON string under
 * "latestPushMsg". Otherwise msgType 7 messages are inserted into the greenDAO message table and
 * other types go to JPushHandler with code 20. A tap on a notification is reported to analytics,
 * updates message state through App.INSTANCE, and then either restarts the app at SplashT or
 * passes the merged JSON to JPushHandler with code 21.
 */
package com.jaldalio.lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.ActivityTaskManager;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.SensorsUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaldalio.lite.bean.MessageBean;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * The tag, check-tag, alias and mobile-number callbacks only call the base receiver, so no app
     * logic runs on them.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }


    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }


    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }


    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * Runs when a notification is shown. It either keeps the message for handling after launch, or
     * stores or forwards it. In the second case it then reports receipt through
     * doSensorsTaskForReceive and an "AppReceivedNotification" event carrying the title and msgId.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        ALog.i("-------- onNotifyMessageArrived ------: " + message);

        // Main screen not running yet: keep the message so it can be handled after launch
        if (!ActivityUtils.isActivityExistsInStack(MainActivity.class) && null != message) {
            try {
                // notificationExtras must be valid JSON text. If it is not, JSONException is
                // caught, only a stack trace is printed and nothing is saved. The return after the
                // try still runs, so the message gets no further handling here.
                JSONObject jsonObject = new JSONObject(message.notificationExtras);
                jsonObject.put("alert", message.notificationContent);
                jsonObject.put("msgId", message.msgId);
                jsonObject.put("title", message.notificationTitle);
                // Only the latest notification is kept, because each new one overwrites the
                // previous "latestPushMsg" value.
                AppCc.setSp("latestPushMsg",jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        String title = message.notificationTitle;
        String content = message.notificationContent;
        String extra = message.notificationExtras;
        JSONObject jsonObject = AppUtil.toJsonObject(message.notificationExtras);

        // Only msgType 7 messages are saved locally as MessageBean rows. Every other type goes to
        // the live app, including extras with no msgType, since optInt then gives 0.
        if (jsonObject.optInt("msgType") == 7) {
            MessageBean messageBean = new MessageBean();
            messageBean.setId(jsonObject.optLong("id"));
            messageBean.setContent(content);
            messageBean.setTitle(title);
            messageBean.setActionParam(jsonObject.optString("actionParam"));
            messageBean.setActionType(jsonObject.optInt("actionType"));
            messageBean.setCanShare(jsonObject.optBoolean("canShare"));
            messageBean.setGmtCreate(jsonObject.optString("gmtCreate"));
            messageBean.setGmtCreateDateShow(jsonObject.optString("gmtCreateDateShow"));
            messageBean.setGmtCreateShow(jsonObject.optString("gmtCreateShow"));
            messageBean.setGmtCreateShowRaw(jsonObject.optString("gmtCreateShowRaw"));
            messageBean.setGmtCreateShowSecond(jsonObject.optString("gmtCreateShowSecond"));
            messageBean.setGmtCreateShowShort(jsonObject.optString("gmtCreateShowShort"));
            messageBean.setGmtCreateShowShortRaw(jsonObject.optString("gmtCreateShowShortRaw"));
            messageBean.setGmtModify(jsonObject.optString("gmtModify"));
            messageBean.setGmtModifyShowShortRaw(jsonObject.optString("gmtModifyShowShortRaw"));
            messageBean.setIsDelete(jsonObject.optInt("isDelete"));
            messageBean.setIsRead(jsonObject.optInt("isRead"));
            messageBean.setMsgContentType(jsonObject.optInt("msgContentType"));
            messageBean.setMsgImage(jsonObject.optString("msgImage"));
            messageBean.setMsgType(jsonObject.optInt("msgType"));
            messageBean.setPushSucess(jsonObject.optBoolean("pushSucess"));
            messageBean.setSharingLeadMsg(jsonObject.optString("sharingLeadMsg"));

            // time and gmtCreateShowMan come from the device clock at receipt, not from the
            // payload, so they record when this device got the message.
            messageBean.setTime(System.currentTimeMillis());
            messageBean.setDay(jsonObject.optInt("day"));
            messageBean.setGmtCreateShowMan(DateUtil.formatPushShowTime(System.currentTimeMillis()));
            // This branch does not call notifyPushMsg, so no code-20 message reaches JPushHandler
            // for msgType 7.
            GreenDaoUtils.getmDaoSession().getMessageBeanDao().insert(messageBean);

        } else {
            notifyPushMsg(message);
        }
        // The analytics event and the per-type counters run for both branches, after storing or
        // forwarding.
        doSensorsTaskForReceive(context, content, extra);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("msg_title", title);
        properties.put("msg_id", message.msgId);
        SensorsUtil.track("AppReceivedNotification", properties);
    }

    /**
     * Custom in-app messages are only logged.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        ALog.i("-------- onMessage ------: " + customMessage);

    }

    /**
     * The registrationId is attached to the Sensors Data user profile under the "jgId" key.
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        ALog.i("-------- onRegister ------: " + registrationId);
        SensorsDataAPI.sharedInstance().profilePushId("jgId", registrationId);

    }

    /**
     * Handles a tap on a notification in this order: analytics, then the app message-state update,
     * then navigation through openMessage.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {

        // The open is recorded with the Sensors Data auto-track helper before the base receiver
        // runs. A null context or message skips this step.
        if (context != null && message != null) {
            PushAutoTrackHelper.trackJPushAppOpenNotification(message.notificationExtras, message.notificationTitle, message.notificationContent, null);
        }

        super.onNotifyMessageOpened(context, message);
        // A null message stops here, after the base call, so the code below can use message
        // without checks.
        if (null == message) {
            return;
        }
        ALog.i("-------- onNotifyMessageOpened ------: " + message.toString());
        //神策分析
        SensorsUtil.handleSFPushMessage(message.notificationExtras);
        SensorsUtil.trackAppOpenNotification(message.notificationExtras, message.notificationTitle, message.notificationContent);
        // msgTaskId is read only when the extras are non-empty, and it is passed to
        // tryUpdateAppMsg with the fixed values -100, 0 and 1. A missing msgTaskId gives 0 through
        // optLong.
        if (StringUtils.isNotEmpty(message.notificationExtras)){
            App.INSTANCE.tryUpdateAppMsg(-100L, AppUtil.toJsonObject(message.notificationExtras).optLong("msgTaskId"), 0L, 1L);
        }
        doSensorsTaskForClick(message.notificationContent, message.notificationExtras);
        openMessage(context, message);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        ALog.i("[onMultiActionClicked] 用户点击了通知栏按钮");
    }

    /**
     * Builds the same merged JSON as notifyPushMsg: the extras plus alert, title and msgId. Where
     * it goes depends on whether the app has tracked activities and a set JPushHandler.handler.
     */
    private void openMessage(Context context, NotificationMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.notificationExtras);
            jsonObject.put("alert", message.notificationContent);
            jsonObject.put("title", message.notificationTitle);
            jsonObject.put("msgId", message.msgId);
            // Either condition sends the user through SplashT. The message is delivered in-process
            // with code 21 only when activities exist and a handler is set.
            if (ActivityTaskManager.getInstance().isEmpty() || null == JPushHandler.handler) {
                // App not running: restart from the splash screen with the notification data
                ActivityTaskManager.getInstance().closeAllActivity();
                Intent intent = new Intent(context, SplashT.class);
                Bundle bundle = new Bundle();
                // Only the title and content reach SplashT, under JPush's standard extra keys. The
                // extras JSON built above is not passed on this path.
                bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
                bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver Context is not an
                // Activity. CLEAR_TOP removes any activities above an existing SplashT instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                JPushHandler.handleMessage(21, jsonObject.toString());
            }
        } catch (Exception e) {
            ALog.e(e);
        }
    }

    /**
     * Forwards a received notification that is not msgType 7 to JPushHandler with code 20. If the
     * extras are malformed, the exception is caught and the message is dropped.
     */
    private void notifyPushMsg(NotificationMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.notificationExtras);
            jsonObject.put("alert", message.notificationContent);
            jsonObject.put("msgId", message.msgId);
            jsonObject.put("title", message.notificationTitle);
            JPushHandler.handleMessage(20, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the title, extras and msgId directly instead of a NotificationMessage. Blank extras
     * are ignored.
     */
    private void notifyPushMsg(String title, String extra, String msgId) {
        if (StringUtils.isNotBlank(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                jsonObject.put("alert", title);
                jsonObject.put("msgId", msgId);
                jsonObject.put("title", msgId);
                JPushHandler.handleMessage(20, jsonObject.toString());
            } catch (JSONException e) {
                ALog.e(e);
            }
        }
    }


    /**
     * Sends a "receivePushMessage" event with content, msgType, actionType and actionParam from
     * the extras, adding msgInfo only when it is non-blank. It then updates the per-type counters.
     * Blank extras skip both the event and the counting.
     */
    private void doSensorsTaskForReceive(Context context, String content, String extra) {
        if (StringUtils.isNotBlank(extra)) {
            JSONObject jsonObject = AppUtil.toJsonObject(extra);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("receivePushMessage_content", content);
            properties.put("receivePushMessage_msgType", jsonObject.optInt("msgType"));
            properties.put("receivePushMessage_actionType", jsonObject.optInt("actionType"));
            properties.put("receivePushMessage_actionParam", jsonObject.optString("actionParam"));
            if (StringUtils.isNotBlank(jsonObject.optString("msgInfo"))) {
                properties.put("receivePushMessage_PushType", jsonObject.optString("msgInfo"));
            }
            SensorsUtil.track("receivePushMessage", properties);
            calcJPushMessage(jsonObject);
        }
    }

    /**
     * Increments a shared-preference counter for msgType 3, 4 or 5. For example, a stored TYPE4
     * count of 2 becomes 3 when a msgType 4 message arrives. msgType 9 sets an unread flag
     * instead, and other types change nothing.
     */
    private void calcJPushMessage(JSONObject mJsonobject) {
        // Counters that are not yet stored default to 0, so the first message of a type stores 1.
        int jPushMessageNumber3 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE3", 0);
        int jPushMessageNumber4 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE4", 0);
        int jPushMessageNumber5 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE5", 0);

        switch (mJsonobject.optInt("msgType")) {
            case 3:
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE3", jPushMessageNumber3 + 1);
                break;
            case 4:
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE4", jPushMessageNumber4 + 1);
                break;
            case 5:
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE5", jPushMessageNumber5 + 1);
                break;
            case 9:
                AppCc.setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", true);
                break;
            default:
                break;
        }
    }

    /**
     * The click version of doSensorsTaskForReceive. It sends "clickPushMessage" with a fixed
     * click-type label and empty click text, and adds msgInfo and pushType only when they are
     * non-blank.
     */
    private void doSensorsTaskForClick(String content, String extra) {
        if (StringUtils.isNotBlank(extra)) {
            JSONObject jsonObject = AppUtil.toJsonObject(extra);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("clickPushMessage_clickType", "通知栏点击");
            properties.put("clickPushMessage_clickText", "");
            properties.put("clickPushMessage_content", content);
            properties.put("clickPushMessage_msgType", jsonObject.optInt("msgType"));
            properties.put("clickPushMessage_actionType", jsonObject.optInt("actionType"));
            properties.put("clickPushMessage_actionParam", jsonObject.optString("actionParam"));
            if (StringUtils.isNotBlank(jsonObject.optString("msgInfo"))) {
                properties.put("clickPushMessage_PushType", jsonObject.optString("msgInfo"));
            }
            if (StringUtils.isNotBlank(jsonObject.optString("pushType"))) {
                properties.put("clickPushMessage_channel", jsonObject.optString("pushType"));
            }
            SensorsUtil.track("clickPushMessage", properties);

        }
    }
}
