/*
 * Promotional dialog that shows a GIF background and a product list taken from a JSON object
 * passed in, and sends the user to that object's target page. onCreate wires the close icon and
 * the root view to onClick, then initView sizes the root to a fixed 312 by 570 ratio and fills the
 * product list. Each tap on the root, the close icon or a product row records an analytics event;
 * root and close taps also dismiss the dialog. doTask and taskDone handle request 0, which loads
 * assist info for assistId and opens one of two assist screens depending on the returned stage.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.assist.InviteAssistActivity;
import com.jaldalio.lite.t.assist.SuperPerksActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DialogEarnCoins extends Dialog implements View.OnClickListener, TaskDelegate {
    private BaseT baseT;

    private long assistId;

    /**
     * Popup config read for src, productList and target; when it is null, initView builds nothing.
     */
    private JSONObject data;

    ImageView bgIv;

    CustomListView productLv;

    private ProductAdapter mProductAdapter;


    public DialogEarnCoins(Context context, JSONObject jsonObject) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        data = jsonObject;

        // With dimAmount 0, FLAG_DIM_BEHIND leaves the screen behind undarkened.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setCancelable(false);
        // Touches outside the content close the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_earn_coins);

        bgIv = findViewById(R.id.new_user_offer_bg);
        productLv = (CustomListView) findViewById(R.id.product_listview);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // A click on the root view counts as the main call to action in onClick.
        findViewById(R.id.root_view).setOnClickListener(this);

        initView();
    }

    private void initView() {
        View rootView = findViewById(R.id.root_view);
        // Background, sizing and list are all skipped when data is null, leaving the layout's
        // defaults.
        if (!AppUtil.isNull(data)) {
            baseT.displayGifWithGlide(baseT, bgIv, data.optString("src"));

            //按比例展示
            int w = ScreenUtils.getScreenWidth() / 360 * 312;
            // Width is 312/360 of the screen in whole steps, e.g. 1080 gives 1080 / 360 = 3, times
            // 312 = 936; height is then 936 / 312 = 3, times 570 = 1710. Each integer division
            // truncates before the multiply.
            int h = w / 312 * 570;
            rootView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

            mProductAdapter = new ProductAdapter(baseT);
            // optJSONArray returns null when productList is missing or is not an array.
            mProductAdapter.fillNewData(data.optJSONArray("productList"));
            productLv.setAdapter(mProductAdapter);
        }
    }

    /**
     * Starts the request only when the network is up; otherwise it does nothing.
     */
    private void executeTask(int what, Object... params) {
        if (baseT.isNetOk()) {
            SimpleOperation.execute(this, baseT, what, null, params);
        }
    }


    @Override
    public void onClick(View v) {
        // root_view goes to data's target page with source banner and index 0, while iv_close only
        // records the event; both then fall through to dismiss.
        switch (v.getId()) {
            case R.id.root_view:
                SensorsUtil.track("PopupRedeemPageClick", "PopupRedeemPageClick_ButtonName", "Take it for free");
                baseT.goNativePage(data.optString("target"), "banner", 0);
                break;
            case R.id.iv_close:
                SensorsUtil.track("PopupRedeemPageClick", "PopupRedeemPageClick_ButtonName", "close");

                break;
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        switch (what) {
            case 0:
                // The assistId field is the request parameter.
                return HttpService.getAssistInfo(assistId);
            default:
                break;
        }
        return null;
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result shows the default error and returns before baseT.taskDone.
        if (result == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        } else if (result.isSuccess()) {
            JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
            // Stage 10 opens SuperPerksActivity; any other value, including 0 when the key is
            // absent, opens InviteAssistActivity.
            int assistStage=jsonObject.optInt("assistStage");
            if (assistStage == 10) {
                baseT.open(SuperPerksActivity.class);
            } else {
                baseT.open(InviteAssistActivity.class);
            }
        } else {
            baseT.toast(result.returnMsg);
        }
        baseT.taskDone(what, result);
    }

    private class ProductAdapter extends JsonArrayAdapter {

        public ProductAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_earn_coins_product, null);
            }
            JSONObject product = (JSONObject) getItem(position);
            LinearLayout mainLl = (LinearLayout) ViewHolder.get(convertView, R.id.ll_main_content);
            ImageView youLikeImg = (ImageView) ViewHolder.get(convertView, R.id.product_img);
            TextView youLikeName = (TextView) ViewHolder.get(convertView, R.id.product_name_txt);
            TextView youLikeTag = (TextView) ViewHolder.get(convertView, R.id.tag_txt);
            TextView takeFreeTxt = (TextView) ViewHolder.get(convertView, R.id.take_free_txt);

            // Uses productImg0 when it is non-blank, otherwise productImg.
            String image = product.optString(StringUtils.isNotBlank(product.optString("productImg0")) ? "productImg0" : "productImg");

            Glide.with(baseT).load(image).placeholder(R.drawable.product_detail_default_bg2).into(youLikeImg);

            youLikeName.setText(product.optString("productName"));
            takeFreeTxt.setText(product.optString("productButton"));
            // The tag shows only for a non-blank productIcon; both branches set visibility, so
            // recycled rows stay correct.
            if(StringUtils.isNotBlank(product.optString("productIcon"))){
                baseT.showView(youLikeTag);
                youLikeTag.setText(product.optString("productIcon"));
            }else{
                baseT.hideView(youLikeTag,true);
            }

            // Every row leads to the dialog-level target rather than a per-product link, and a row
            // tap does not dismiss the dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsUtil.track("PopupRedeemPageClick", "PopupRedeemPageClick_ButtonName", "Take it for free");
                    baseT.goNativePage(DialogEarnCoins.this.data.optString("target"), "banner", 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            return convertView;
        }
    }

}
