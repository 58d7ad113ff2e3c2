/*
 * Single text box whose purpose is chosen by the "type" intent extra: type 1 comments on the item
 * in the "data" JSON, type 3 replies to a commenter, and type 2 only sets the Rate title. The
 * navigation bar's right-hand Send button checks the text, hides the keyboard and starts doTask.
 * taskDone then returns result 200 with extras and goes back.
 */
package com.jaldalio.lite.t.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback 发表评论
 */
public class InputT extends BaseT implements ScreenAutoTracker {

    EditText contentEt;

    private int type;
    private JSONObject data;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();

        String titles = "";

        if (1 == type) {
            titles = gl("Feedback", "Commentaire");
            contentEt.setHint(gl("Please input feedback", "S'il vous plaît entré commentaire"));
        } else if (2 == type) {
            titles = gl("Rate", "Taux");
            contentEt.setHint(gl("Write a review", "Écrire une critique"));
        } else if (3 == type) {
            titles = gl("Feedback", "Commentaire");
            // Type 3 reads the commenter nickname from data, so the "data" extra must parse for
            // this type.
            contentEt.setHint(String.format("%s %s ", gl("Reply to", "Répondre à"), data.optString("commenterUserNick")));
        }


        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_right_txt, gl("Send", "Envoyer"));
        addTextViewByIdAndStr(R.id.navi_title_txt, titles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input);

        contentEt = findViewById(R.id.input_content_et);

        type = getIntentInt("type");
        data = AppUtil.toJsonObject(getIntentString("data"));

        initNaviHeadView();

        initViewFont(contentEt);
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        // An empty box shows its own hint as the prompt, which differs by type.
        if (etIsNull(contentEt)) {
            toast(contentEt.getHint().toString());
            return;
        }
        hideKb();

        doTask();
    }

    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        // Type 2 falls through to the base class without a request. Type 3 takes the share id from
        // the "shareId" intent extra and the reply target from data.
        if (type == 1) {
            return HttpService.commentShare(data.optLong("id"), etTxt(contentEt));
        } else if (type == 2) {
            AppUtil.toJsonObject(getIntentString("order"));
        } else if (3 == type) {
            return HttpService.commentShare(getIntentInt("shareId"), data.optLong("commenterUserId"), etTxt(contentEt));
        }
        return super.doTask(taskType, params);
    }

    @Override
    public void taskDone(int taskType, HttpResult httpResult) {
        // super.taskDone runs first, even for a null result.
        super.taskDone(taskType, httpResult);
        if (httpResult == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (httpResult.isSuccess()) {
            toast(gl("Success", "Succès"));

            Intent it = new Intent();

            if (1 == type || 3 == type) {
                // For type 3 the returned "shareId" is the intent's own value; for type 1 it is
                // data's "id". Type 2 only returns "canRate" false.
                it.putExtra("shareId", 3 == type ? getIntentInt("shareId") : data.optLong("id"));
                it.putExtra("commentCount", httpResult.commentCount);

            } else if (2 == type) {
                it.putExtra("canRate", false);
            }

            setResult(200, it);

            goBack();
        } else {
            toast(httpResult.returnMsg);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name is the title text set in initNaviHeadView, so it varies with type.
        properties.put("$screen_name", tvTxt(R.id.navi_title_txt));
        return properties;
    }

}
