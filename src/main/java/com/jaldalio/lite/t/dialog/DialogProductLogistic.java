/*
 * Shows a bottom sheet of logistics information for a product: a bold title and an optional
 * description taken from one JSON object, a list of label/value rows taken from a JSON array, a
 * close icon and a destination link. The constructor only stores the inputs and configures the
 * window, and onCreate binds the views when the dialog is first shown. The inner adapter reads the
 * outer showTxt flag to decide whether each row shows its extra description. Clicking the link
 * dismisses the dialog and then hands the same JSON object back to the caller's listener.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流提示
 */

public class DialogProductLogistic extends Dialog implements View.OnClickListener {
    /**
     * Host screen. The context passed in must be a BaseT because the constructor casts it, and the
     * dialog uses it for fonts, view visibility and screen size.
     */
    private BaseT baseT;
    private JSONObject data;
    private JSONArray datas;
    private ViewDestListener mViewDest;
    private LogisticAdapter mAdapter;
    /**
     * Row currently being bound. getView overwrites it on every call, so it holds only the most
     * recently bound row.
     */
    private JSONObject each;
    private String viewTitle;
    private String title;
    /**
     * When true, each row also shows its "valueDescribe" text; when false, that text view is
     * hidden.
     */
    private boolean showTxt;

    /**
     * Callback fired after the destination link is clicked, receiving the header object given to
     * the constructor.
     */
    public interface ViewDestListener {
        void goViewDest(JSONObject data);
    }

    public DialogProductLogistic(Context context, ViewDestListener mViewDest, JSONObject data,
                                 JSONArray datas, String viewTitle,boolean showTxt) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        this.datas = datas;
        this.viewTitle = viewTitle;
        this.mViewDest = mViewDest;
        this.showTxt=showTxt;
        // A dim amount of 0 together with FLAG_DIM_BEHIND keeps the dim flag set while leaving the
        // background undarkened. Gravity BOTTOM plus the AnimBottom style makes the dialog slide
        // in from the bottom edge.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_logistic);
        View rootView = findViewById(R.id.root_view);
        title = data.optString("title");
        int width = DeviceInfo.getScreenWidth(baseT);
        // The sheet takes the full screen width and two thirds of its height; for example, a 1920
        // px tall screen gives (int)(2 * 1920 / 3) = 1280 px.
        int height = (int) (2f * DeviceInfo.getScreenHeight(baseT) / 3f);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        TextView titleTxt = findViewById(R.id.freeship_title_txt);
        TextView shippingTxt = findViewById(R.id.shipping_destcription_txt);
        baseT.initViewFont(titleTxt);
        TextPaint tp = titleTxt.getPaint();
        tp.setFakeBoldText(true);
        titleTxt.setText(title);
        // The description line appears only when its text is non-blank; an empty or
        // whitespace-only value hides the view instead.
        if (data!=null&& StringUtils.isNotBlank(data.optString("description"))){
            baseT.showView(shippingTxt);
            shippingTxt.setText(data.optString("description"));
        }else {
            baseT.hideView(shippingTxt, true);
        }
        ImageView closeImg = findViewById(R.id.dialog_close);
        TextView viewTxt = findViewById(R.id.view_dest_txt);
        closeImg.setOnClickListener(this);
        findViewById(R.id.view_dest_txt).setVisibility(View.VISIBLE);
        viewTxt.setText(viewTitle);
        viewTxt.setOnClickListener(this);
        mAdapter = new LogisticAdapter(baseT);
        // Rows come straight from the constructor's array, one list entry per JSON object.
        mAdapter.fillNewData(datas);
        CustomListView listView = findViewById(R.id.freeship_listview);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any view other than the close icon and the link falls through with no action besides the
        // analytics call below.
        if (id != R.id.dialog_close) {
            if (id == R.id.view_dest_txt) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another screen or dialog without this one still on top.
                dismiss();
                mViewDest.goViewDest(data);
            }
        } else {
            dismiss();
        }
        // Runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private class LogisticAdapter extends JsonArrayAdapter {

        public LogisticAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when the list has no recycled view; recycled rows keep
            // their layout and only have their text refreshed below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m0_product_detail_dialog_logistic_cell2, parent, false);
            }
            TextView titleTxt = ViewHolder.get(convertView, R.id.title_txt);
            TextView contentTxt = ViewHolder.get(convertView, R.id.content_txt);
            TextView tvDesc = ViewHolder.get(convertView, R.id.desc_txt);
            baseT.initViewFont(titleTxt);
            baseT.initViewFont(contentTxt);
            baseT.initViewFont(tvDesc);
            // Items must be JSONObjects with "label" and "value"; missing keys show as empty text
            // because optString returns "" for them.
            each = (JSONObject) getItem(position);
            titleTxt.setText(each.optString("label"));
            contentTxt.setText(each.optString("value"));
            if (showTxt){
                baseT.showView(tvDesc);
                tvDesc.setText(each.optString("valueDescribe"));
            }else {
                baseT.hideView(tvDesc, true);
            }
            return convertView;
        }
    }
}
