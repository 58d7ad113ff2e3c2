/*
 * Shows a repurchase prompt that lists products and offers add-to-cart and buy-now actions, both
 * driven by the data JSON. onCreate inflates the layout and sizes a full-screen root plus a
 * centred card. It then chooses between two button rows by measured text width and fills the
 * ProductAdapter list from showBuyAgainItems. A click on any button hands the separate
 * allBuyAgainItems array to OnBuyListener and then dismisses. A tap on the backdrop root view
 * dismisses without calling the listener.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DialogBuyAgain extends Dialog implements View.OnClickListener {

    private BaseT baseT;
    private OnBuyListener listener;
    private JSONObject data;
    TextView addCartTxt;
    TextView buyTxt;
    View rootView;
    View contentView;
    TextView titleTv;
    ListView productLv;
    LinearLayout ll_btn_short, ll_btn_long;

    public DialogBuyAgain(BaseT baseT, JSONObject data, OnBuyListener listener) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.listener = listener;
        this.data = data;
        // Like the other dialogs here, dimming is flagged but with zero amount, and the window
        // uses the AnimScale animation.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0f;
        getWindow().setAttributes(wl);
        getWindow().setWindowAnimations(R.style.AnimScale);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Created only when showBuyAgainItems is non-empty; otherwise the list stays hidden and this
     * remains null.
     */
    private ProductAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_again);
        productLv = (ListView) findViewById(R.id.product_list);
        contentView=findViewById(R.id.content_layout);
        rootView = findViewById(R.id.root_view);
        titleTv = (TextView) findViewById(R.id.title_txt);
        addCartTxt = (TextView) findViewById(R.id.add_cart_txt);
        buyTxt = (TextView) findViewById(R.id.buy_txt);
        ll_btn_short = (LinearLayout) findViewById(R.id.ll_btn_short);
        ll_btn_long = (LinearLayout) findViewById(R.id.ll_btn_long);
        findViewById(R.id.add_cart_txt).setOnClickListener(this);
        findViewById(R.id.buy_txt).setOnClickListener(this);
        findViewById(R.id.add_cart_txt1).setOnClickListener(this);
        findViewById(R.id.buy_txt1).setOnClickListener(this);
        // The root view fills the whole window, so any tap outside the card lands here and closes
        // the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        // The usable height excludes the status bar; both values drive the root size and the
        // card's 66% cap below.
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width,
                height, Gravity.CENTER));

        //顾客回购 如果商品 不少于四个  那么整体弹框高度 为 66% 的屏幕可用高度
        if (data != null) {
            JSONArray dataArray = data.optJSONArray("showBuyAgainItems");
            // With four or more items, the card is fixed at 66% of the usable height, for example
            // 2000px * 66 / 100 = 1320px, so the list scrolls inside it. With fewer items the card
            // wraps its content. In both cases it is common_30 narrower than the screen on each
            // side. When data is null, the card keeps its layout-defined size.
            if (dataArray != null && dataArray.length() >= 4) {
                contentView.setLayoutParams(new FrameLayout.LayoutParams(width - baseT.getDimen(R.dimen.common_30) * 2,
                        height * 66 / 100, Gravity.CENTER));
            } else {
                contentView.setLayoutParams(new FrameLayout.LayoutParams(width - baseT.getDimen(R.dimen.common_30) * 2,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }


        setCanceledOnTouchOutside(true);
        addCartTxt.setText(baseT.id2String(R.string.wish_list_add_to_cart));
        buyTxt.setText(baseT.id2String(R.string.order_detail_order_now));
        // The two labels are measured at their actual paint size to decide whether they fit side
        // by side.
        int txtW1 = (int) addCartTxt.getPaint().measureText(baseT.tvTxt(addCartTxt));
        int txtW2 = (int) buyTxt.getPaint().measureText(baseT.tvTxt(buyTxt));
        // The short row is used only if both label widths plus a common_35 gap fit inside the card
        // width less common_24 padding per side. For example, if width is 1080, common_30 is 90,
        // common_24 is 72 and common_35 is 105, the room is 1080 - 180 - 144 = 756. Labels of 400
        // and 300 give 805, which exceeds it, so the long row is shown.
        if ((txtW1 + txtW2 + baseT.getDimen(R.dimen.common_35) >
                width - baseT.getDimen(R.dimen.common_30) * 2 - baseT.getDimen(R.dimen.common_24) * 2)) {
            baseT.hideView(ll_btn_short, true);
            baseT.showView(ll_btn_long);
        } else {
            baseT.hideView(ll_btn_long, true);
            baseT.showView(ll_btn_short);
        }
        if (data != null) {
            titleTv.setText(data.optString("msg"));
        }
        // The list shows showBuyAgainItems, while the buttons act on allBuyAgainItems; the two
        // arrays are read independently.
        if (data != null && !AppUtil.isNull(data.optJSONArray("showBuyAgainItems"))) {
            baseT.showView(productLv);
            productLv.setDivider(null);
            productLv.setDividerHeight(5);
            mAdapter = new ProductAdapter(baseT);
            productLv.setAdapter(mAdapter);
            mAdapter.fillNewData(data.optJSONArray("showBuyAgainItems"));
        } else {
            baseT.hideView(productLv, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cart_txt:
            case R.id.add_cart_txt1:
                // If allBuyAgainItems is empty or missing, the listener is skipped, but the dialog
                // is still dismissed below.
                if (data != null && !AppUtil.isNull(data.optJSONArray("allBuyAgainItems"))) {
                    listener.add2Cart(data.optJSONArray("allBuyAgainItems"));
                }
                break;
            case R.id.buy_txt:
            case R.id.buy_txt1:
                if (data != null && !AppUtil.isNull(data.optJSONArray("allBuyAgainItems"))) {
                    listener.directBuy(data.optJSONArray("allBuyAgainItems"));
                }
                break;
        }
        // Every click reaching this handler closes the dialog, whichever button was pressed.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private class ProductAdapter extends JsonArrayAdapter {

        /**
         * The constructor assigns context itself after calling super; mInflater, context and
         * getItem come from JsonArrayAdapter.
         */
        public ProductAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            // Rows are recycled, so every field below is set or cleared on each call. Otherwise a
            // reused row would keep a previous product's text or sold-out badge.
            if (mView == null) {
                mView = mInflater.inflate(R.layout.item_buy_again_product, null);
            }
            JSONObject obj = (JSONObject) this.getItem(position);
            GifImageView image = (GifImageView) ViewHolder.get(mView, R.id.product_img);
            ImageView soldOutIg = (ImageView) ViewHolder.get(mView, R.id.sold_out_bg);
            TextView nameTv = (TextView) ViewHolder.get(mView, R.id.product_name_txt);
            TextView skuTv = (TextView) ViewHolder.get(mView, R.id.product_sku_txt);
            TextView stockTv = (TextView) ViewHolder.get(mView, R.id.product_stock_txt);
            Glide.with(baseT).load(obj.optString("productImg")).into(image);
            nameTv.setText(obj.optString("productName"));
            // Blank or missing stock and SKU texts are written as empty strings rather than left
            // untouched, for the same recycling reason.
            if (StringUtils.isNotBlank(obj.optString("totalQuantityShow"))) {
                stockTv.setText(obj.optString("totalQuantityShow"));
            } else {
                stockTv.setText("");
            }
            if (StringUtils.isNotBlank(obj.optString("skuDesc"))) {
                skuTv.setText(obj.optString("skuDesc"));
            } else {
                skuTv.setText("");
            }
            if (obj.optBoolean("soldOut")) {
                baseT.showView(soldOutIg);
            } else {
                baseT.hideView(soldOutIg, true);
            }

            return mView;
        }

    }

    public interface OnBuyListener {
        void add2Cart(JSONArray data);

        void directBuy(JSONArray data);
    }

}
