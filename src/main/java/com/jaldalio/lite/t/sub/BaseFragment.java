/*
 * Base fragment whose helpers all act through the host activity, which onAttach casts to AdsT; any
 * other host type fails with a ClassCastException. executeWeb checks the network on that host and
 * then runs the task through SimpleOperation, with this fragment as the TaskDelegate. The finished
 * result goes back to the host's taskDone. The open overloads build intents, from a map of extras
 * when one is given, then start them and apply the slide transition.
 */
package com.jaldalio.lite.t.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.http.HttpResult;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * fragment需要统一继承的BaseFragment
 *
 */
public class BaseFragment extends ProxyFragment implements TaskDelegate, View.OnClickListener {
    public static String DEFAULT_HTTP_ERROR = "Http Error, Please try again!";

    /**
     * Null until onAttach runs, so navigation and task helpers must not be called earlier.
     */
    public AdsT parentT;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentT = (AdsT) activity;
    }

    @Override
    protected Object setLayout() {
        return null;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View contentView) {

    }


    public void executeWeb(int taskId, String tag, Object... data) {
        // When offline it only shows a toast and no task is started.
        if (!parentT.isNetOk()) {
            parentT.toast(BaseT.NET_WORK_UNABLE);
            return;
        }
        SimpleOperation.execute(this, parentT, taskId, tag, data);
    }

    /**
     * Starts a task with the default task text and no extra data.
     */
    public void doTask(int taskId) {
        executeWeb(taskId, BaseT.DEFAULT_TASK_TEXT);
    }

    @Override
    public HttpResult doTask(int taskId, Object... data) throws Exception {
        return null;
    }

    @Override
    public void onClick(View view) {

        // Only records the click; subclasses handle the views wired by addClickListener.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void openTransition() {
        parentT.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void open(Class<? extends Activity> clazz, boolean isClose) {
        Intent i = new Intent();
        i.setClass(parentT, clazz);
        startActivity(i);
        // The host is finished after the new screen starts, and the transition is applied
        // afterwards.
        if (isClose) {
            parentT.finish();
        }
        openTransition();
    }

    public void open(Class<? extends Activity> clazz) {
        open(clazz, false);
    }

    public void open(Class<? extends Activity> clazz, int requestCode) {
        Intent i = new Intent();
        i.setClass(parentT, clazz);
        startActivityForResult(i, requestCode);
        openTransition();
    }

    public void addClickListener(View view, int... ids) {
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    //one object to activity
    public void open(Class<? extends Activity> clazz, int requestCode, String dataKey, Object dataValue) {
        Map<String, Object> map = new HashMap<>();
        map.put(dataKey, dataValue);
        open(clazz, requestCode, map);
    }

    public void open(Class<? extends Activity> clazz, int requestCode, Map<String, Object> data) {
        startActivityForResult(openWithMap(clazz, data), requestCode);
        openTransition();
    }

    /**
     * Null values are skipped. Boolean, Integer, Long, String and Short are checked before
     * Serializable, so they get typed extras: {"id": 7} gives an int extra "id". A Bundle is
     * merged with putExtras, so its own keys are used and the map key is ignored. Any other value
     * is stored as its String.valueOf text.
     */
    private Intent openWithMap(Class<? extends Activity> clazz, Map<String, Object> data){
        Intent intent = new Intent();
        intent.setClass(parentT, clazz);
        for (Map.Entry<String, Object> en : data.entrySet()) {
            if (en.getValue() == null) {
                continue;
            }
            if (en.getValue() instanceof Boolean) {
                intent.putExtra(en.getKey(), (Boolean) en.getValue());

            } else if (en.getValue() instanceof Integer) {
                intent.putExtra(en.getKey(), (Integer) en.getValue());

            } else if (en.getValue() instanceof Long) {
                intent.putExtra(en.getKey(), (Long) en.getValue());

            } else if (en.getValue() instanceof String) {
                intent.putExtra(en.getKey(), String.valueOf(en.getValue()));

            } else if (en.getValue() instanceof Short) {
                intent.putExtra(en.getKey(), (Short) en.getValue());

            } else if (en.getValue() instanceof Serializable) {
                intent.putExtra(en.getKey(), (Serializable) en.getValue());

            } else if (en.getValue() instanceof Bundle) {
                intent.putExtras((Bundle) en.getValue());

            } else {
                intent.putExtra(en.getKey(), String.valueOf(en.getValue()));
            }
        }
        return intent;
    }
    public void open(Class<? extends Activity> clazz, Map<String, Object> data) {
        startActivity(openWithMap(clazz, data));
        openTransition();
    }

    public void open(Class<? extends Activity> clazz, String dataKey, Object dataValue) {
        Map<String, Object> map = new HashMap<>();
        map.put(dataKey, dataValue);
        open(clazz, map);
    }

    /**
     * Finishes the host only after the new activity has been started with its single extra.
     */
    public void open(Class<? extends Activity> clazz, String dataKey, Object dataValue, boolean isClose) {
        open(clazz, dataKey, dataValue);
        if (isClose) {
            parentT.finish();
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // Hands the result to the host activity, so UI handling stays in one place.
        parentT.taskDone(taskId, result);
    }
}
