package com.jaldalio.lite.t.m0;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.android.util.AppUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.gesture.TouchListener;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.anim.Rotate3dAnimation;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.DialogServiceTip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {
    private JSONObject tipsData, product, storeProfileData;
    private JSONArray mightLikeDatas;
    private int headType = 1, selectSkuFlag;
    ImageView cartAddedImg;
    private TextView numTxt;
    CardView cvTip;
    private boolean isStartAnimator;
    private Timer mTimer;
    private DialogServiceTip mServiceTipsDialog;

    /**
     * Shows the cart badge by turning it 90 to 0 degrees about the X axis, pivoting on its
     * horizontal centre and bottom edge, then hides it 1000 ms after the 600 ms turn ends. Clicks
     * on the badge are dropped while it shows.
     */
    private void rotateOnXCoordinate(boolean isRefresh) {
        cartAddedImg.setOnClickListener(null);
        if (isRefresh) cartAddedImg.setImageResource(R.drawable.cart_full);
        else {
            // The first-add image appears once. The flag is cleared and the base data is saved to
            // SP_APP_BASEDATA, so later adds show cart_added1.
            if (App.getInstance().getBaseData().optBoolean("firstAddToCartTip")) {
                addKeyValue2JsonObject(App.getInstance().getBaseData(), "firstAddToCartTip", false);
                setSp("SP_APP_BASEDATA", App.getInstance().getBaseData().toString());
                cartAddedImg.setImageResource(R.drawable.cart_first_added1);
            } else
                cartAddedImg.setImageResource(R.drawable.cart_added1);
        }
        float nMiddleHeight = cartAddedImg.getWidth() / 2.0F;
        float fToDegrees = 90.0F;
        float fToDegrees2 = 0.0F;
        float fLeftHeight = cartAddedImg.getHeight();
        Rotate3dAnimation rotation = new Rotate3dAnimation(fToDegrees, fToDegrees2, nMiddleHeight, fLeftHeight, 0.0F, Rotate3dAnimation.ROTATE_X_AXIS, true);
        rotation.setDuration(600L);
        cartAddedImg.startAnimation(rotation);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView(cartAddedImg);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cartAddedImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideView(cartAddedImg, true);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Counts cart items whose productState is not 3, across all groups. For example, groups
     * holding 2 and 3 items, one of them in state 3, give 4. Null data gives 0, and null groups
     * are skipped.
     */
    private int calcCartCount(JSONArray data) {
        int nCount = 0;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            for (int j = 0; o != null && j < o.optJSONArray("items").length(); j++) {
                if (o.optJSONArray("items").optJSONObject(j).optInt("productState") != 3)
                    nCount++;
            }
        }
        return nCount;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog that is not showing is released so it is rebuilt next time. A dialog that is
        // showing is kept.
        if (mServiceTipsDialog != null && !mServiceTipsDialog.isShowing()) mServiceTipsDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a login that came back here, Back clears the flag and the cache and opens the main
        // screen instead of closing. The event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSp("LoginSuccessBackProduct", false)) {
            setSp("LoginSuccessBackProduct", false);
            App.INSTANCE.clearCache();
            goMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            if (resultCode == 2010) {
                // Marks this screen as reached through login, so Back later goes to the main
                // screen.
                setSp("LoginSuccessBackProduct", true);
                doTask(17);
            }
        } else if (requestCode == 800 && resultCode == 200) {
            headType = 3;
            updateContentUI();
            switchUI();
        } else if (requestCode == 10001 && resultCode == 2010) {
            updateAdd2Wishlist();
        } else if (requestCode == 10003 && resultCode == 200) {
            // selectSkuFlag picks the quantity. 1 checks out a single unit. 2 takes the typed
            // quantity, or 1 when the field is empty.
            if (selectSkuFlag == 1)
                updateData2Checkout(1);
            else if (selectSkuFlag == 2 && numTxt != null)
                updateData2Checkout(numTxt.getText().toString().isEmpty() ? 1 : Long.parseLong(numTxt.getText().toString()));
        }
    }

    @Override
    public void touchLeft() {
        startLeftAnimator(cvTip);
        // Set so that onTimer does not slide the tip again after the user has swiped it.
        isStartAnimator = true;
    }

    @Override
    public void touchRight() {
        startRightAnimator(cvTip);
        isStartAnimator = true;
    }

    @Override
    public void touchClick() {
        // Only actionType 2 with a non-empty url opens a web view. Other taps do nothing.
        if (tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", tipsData.optString("url"));
            openWebView(map);
        }
    }

    @Override
    public void onTimer() {
        // Timer ticks arrive off the UI thread, so the view work is posted to it. The timer is
        // cancelled after its first tick, which makes it one-shot.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStartAnimator) startLeftAnimator(cvTip);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here so a pending tick cannot touch views after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Unregisters only when registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            JSONObject properties = new JSONObject();
            properties.put("BrowseProductDetail_browseFrom", getIntentString("orderFrom"));
            // A missing store or product is sent as an empty string, not omitted.
            properties.put("BrowseProductDetail_storeName", AppUtil.isNull(storeProfileData) ? "" : storeProfileData.optString("storeName"));
            properties.put("BrowseProductDetail_productId", getIntentString("selectedProductId"));
            properties.put("BrowseProductDetail_productNo", AppUtil.isNull(product) ? "" : product.optString("productNo"));
            properties.put("isLogin", isLogin());
            // Ends the BrowseProductDetail timed event, so the reported duration runs up to when
            // this screen stops.
            SensorsDataAPI.sharedInstance().trackTimerEnd("BrowseProductDetail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShopHotClick(JSONObject data, Object... obj) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", "Recommend_FromProductDT_Desription");
        map.put("source", "Recommend");
        // optLong yields 0 when id is missing, so "0" is sent as the product id.
        map.put("selectedProductId", "" + data.optLong("id"));
        goProductDetailTest(map);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject sensorsData = new JSONObject();
        sensorsData.put("$screen_name", "ProductDetail");
        return sensorsData;
    }

    @Override
    public void onItemViewInvisible(int position, long duration) {
        if (AppUtil.isNull(mightLikeDatas)) return;
        JSONObject o = mightLikeDatas.optJSONObject(position);
        if (o != null) {
            HashMap map = new HashMap<>();
            // Positions are 0-based in the list and logged 1-based, so the first item is reported
            // as "1".
            map.put("GetProductImp_position", "" + (position + 1));
            map.put("GetProductImp_browseFrom", "Recommend_FromProductDT_seller");
            map.put("GetProductImp_duration", "" + duration);
            map.put("GetProductImp_productId", o.optString("id"));
            map.put("GetProductImp_productNo", o.optString("productNo"));
            map.put("GetProductImp_storeId", o.optString("storeId"));
            LogServiceUtils.getInstance().send(map);
        }
    }

    @Override
    public void onItemViewVisible(int position) {
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
