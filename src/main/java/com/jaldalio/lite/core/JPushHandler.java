package com.jaldalio.lite.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogPushLowPriceEnds;
import com.jaldalio.lite.t.dialog.DialogPushMessage;
import com.jaldalio.lite.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * In-app push router. Messages are handled on the main thread against the screen on top:
 * 20 = a push arrived while the app runs (shown as an in-app notice),
 * 21 = a notification was tapped while the app runs (its target is opened),
 * 2005 = the message read state changed (unread badges are refreshed),
 * 2006 = the tab menu icons were downloaded (used from the next tab redraw).
 */
public class JPushHandler {

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            route(msg.what, AppUtil.toJsonObject((String) msg.obj));
        }
    };

    public static void handleMessage(int type, String json) {
        handler.sendMessage(handler.obtainMessage(type, json));
    }

    private static void route(int type, final JSONObject data) {
        Activity top = ActivityUtils.getTopActivity();
        final BaseT baseT = top instanceof BaseT && !top.isFinishing() && !top.isDestroyed() ? (BaseT) top : null;
        switch (type) {
            case 20:
                if (baseT == null || AppUtil.isNull(data)) {
                    return;
                }
                // The expiring cart-offer reminder uses the small top notice; every other push the
                // centred notice with its "show" action.
                if ("CartActivityExpiredItems".equals(data.optString("msgInfo"))) {
                    new DialogPushLowPriceEnds(baseT, data).show();
                } else {
                    new DialogPushMessage(baseT, data, new DialogPushMessage.OnClickPushListener() {
                        @Override
                        public void clickDismiss() {
                        }

                        @Override
                        public void clickShow(JSONObject d) {
                            baseT.openPushTargetAitivity(false, d);
                        }
                    }).show();
                }
                break;
            case 21:
                if (AppUtil.isNull(data)) {
                    return;
                }
                if (baseT != null) {
                    baseT.openPushTargetAitivity(true, data);
                } else {
                    // No screen of ours on top: the home screen opens the target from notifyData.
                    Intent intent = new Intent(App.INSTANCE, MainActivity.class);
                    intent.putExtra("notifyData", data.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    App.INSTANCE.startActivity(intent);
                }
                break;
            case 2005:
                AppCc.setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", App.msg1UnreadFlag || App.msg2UnreadFlag || App.msg3UnreadFlag);
                EventBus.getDefault().post("UNREAD_IM_MESSAGE_EVENT");
                break;
            case 2006:
                // The cached icon paths are in SP_MEUNU_ICON_NAME_*; MainActivity reads them on its
                // next menu redraw (start or tab tap).
                ALog.i("menu icons cached");
                break;
            default:
                ALog.i("JPushHandler: unhandled message " + type);
        }
    }
}
