/*
 * Handles push-library broadcasts and turns push payloads into app work. onReceive logs the action
 * and all extras through printBundle, and on a connection change with a true flag it reopens the
 * shared EasySocket if that socket is down. The private helpers add the alert text to a JSON extra
 * string and hand it to JPushHandler or the splash screen, or send analytics events, the receive
 * path also updating per-type counters through calcJPushMessage.
 */
package com.jaldalio.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.ActivityTaskManager;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.im.EasySocket;
import com.jaldalio.lite.t.SplashT;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
		Bundle bundle = intent.getExtras();
		ALog.i("[MyReceiver] onReceive - action: " + intent.getAction());
		ALog.i("[MyReceiver] onReceive - content: " + printBundle(bundle));
		// Acts only on the connection action with a bundle whose flag is true; getBoolean gives
		// false for a missing key, so a lost connection or an absent flag does nothing.
		if (intent.getAction().equals("cn.jpush.android.intent.CONNECTION") && bundle != null && bundle.getBoolean("cn.jpush.android.CONNECTION_CHANGE")) {

			if (EasySocket.getInstance().isSocketConnected() == false) { //socket已经断开
				ALog.i("[MyReceiver] onReceiveIM已经链接上3333333");
				EasySocket.getInstance().connectSocket();
			}

		}
	}

	/**
	 * 交给 JPushHandler 处理收到的通知
	 * @param msg
	 * @param content
	 * @param msgId
	 */
	private void notifyPushMsg(String msg,String content,String msgId){
		// Blank or null content is ignored; content that is not a JSON object throws
		// JSONException, which is logged, and no message reaches the handler.
		if (StringUtils.isNotBlank(content)){
			try {
				JSONObject jsonObject = new JSONObject(content);
				// The alert text and message id are merged into the extra payload so the handler
				// gets them in one JSON string under code 20.
				jsonObject.put("alert",msg);
                jsonObject.put("msgId", msgId);
				JPushHandler.handleMessage(20,jsonObject.toString());
			}catch (JSONException e){
				ALog.e(e);
			}
		}

	}

	/**
	 * 动作打开
	 * @param msg
	 * @param msgExtra
	 * @param bundle
	 */
	private void openMessage(Context context,String msg,String msgExtra,Bundle bundle){
		if (StringUtils.isNotBlank(msgExtra)){
			try {
				JSONObject jsonObject = new JSONObject(msgExtra);
				jsonObject.put("alert",msg);
				//判断app进程是否存活
				if(ActivityTaskManager.getInstance().isEmpty() || JPushHandler.handler == null){
					// An empty activity stack or a null handler is taken as the app not running:
					// all activities are closed and the splash screen starts with the payload as
					// notifyData plus the original extras.
					ActivityTaskManager.getInstance().closeAllActivity();
					Intent mainIntent = new Intent(context, SplashT.class);
					mainIntent.putExtra("notifyData",jsonObject + "");
					mainIntent.putExtras(bundle);
					// NEW_TASK is needed because a receiver context has no activity task to start
					// into.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(mainIntent);//由启动页进入主页面
				}else{
					// With the app running, the payload goes straight to the handler under code 21
					// instead of restarting the UI.
					JPushHandler.handleMessage(21,jsonObject.toString());
				}
			}catch (Exception e){
				ALog.e(e);
			}
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle == null) {
			return sb.toString();
		}
		// Only the notification id is read as an int and the connection flag as a boolean; every
		// other key is read as a string, which yields null for a value of another type.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals("cn.jpush.android.ALERT")){
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}else if(key.equals("cn.jpush.android.EXTRA")){
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

    private void doSensorsTaskForReceive(Context context, String msg, String content) {
	    if (StringUtils.isNotBlank(content)) {
            JSONObject json = AppUtil.toJsonObject(content);
            HashMap<String, Object> map = new HashMap<>();
            map.put("receivePushMessage_content", msg);
            // optInt and optString fall back to 0 and an empty string, so a payload without
            // msgType is tracked as type 0.
            map.put("receivePushMessage_msgType", json.optInt("msgType"));
            map.put("receivePushMessage_actionType", json.optInt("actionType"));
            map.put("receivePushMessage_actionParam", json.optString("actionParam"));
            if (StringUtils.isNotBlank(json.optString("msgInfo"))) {
                map.put("receivePushMessage_PushType", json.optString("msgInfo"));
            }
            SensorsUtil.track("receivePushMessage", map);//通知透传消息接收
            calcJPushMessage(json);
        }
    }

    private void calcJPushMessage(JSONObject json) {
        // All three counters are read, but only the one matching msgType is incremented and
        // written; for example type 4 with a stored count of 2 writes 3. Type 9 sets the
        // unread-count flag, and any other type, including 0 from a missing field, changes
        // nothing.
        int msgCount3 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE3", 0);
        int msgCount4 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE4", 0);
        int msgCount5 = App.getSp("SP_PUSH_MESSAGE_COUNT_TYPE5", 0);
        switch (json.optInt("msgType")) {
            case 3://类型3的消息计数
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE3", ++msgCount3);
                break;
            case 4://类型4的消息计数
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE4", ++msgCount4);
                break;
            case 5://类型5的消息计数
                AppCc.setSp("SP_PUSH_MESSAGE_COUNT_TYPE5", ++msgCount5);
                break;
            case 9://类型9 表示需要显示未读计数
                AppCc.setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", true);
                break;
        }
    }

    private void doSensorsTaskForClick(String msg, String content) {
        if (StringUtils.isNotBlank(content)) {
            JSONObject json = AppUtil.toJsonObject(content);
            HashMap<String, Object> map = new HashMap<>();
            // Click events carry a fixed click type and an empty click text.
            map.put("clickPushMessage_clickType", "通知栏点击");
            map.put("clickPushMessage_clickText", "");
            map.put("clickPushMessage_content", msg);
            map.put("clickPushMessage_msgType", json.optInt("msgType"));
            map.put("clickPushMessage_actionType", json.optInt("actionType"));
            map.put("clickPushMessage_actionParam", json.optString("actionParam"));
            if (StringUtils.isNotBlank(json.optString("msgInfo"))) {
            map.put("clickPushMessage_PushType", json.optString("msgInfo"));
            }
            SensorsUtil.track("clickPushMessage", map);//通知栏消息点击统计
        }
    }
}
