/*
 * Runs the Android screen where a user asks to return part of an order and get a refund for it.
 * onCreate binds the views, sets up the step indicator and the image slots, then asks for task 1
 * to load the return page for the orderId taken from the intent. doTask handles tasks 1, 2 and 3
 * by task number, and taskDone handles their results. The user picks a reason in
 * DialogReturnReasons, which calls onShow, and a quantity in EnterReturnNumberAlert, which calls
 * updateQuantityShow. Once both are set, task 3 fetches the refund amount, and the submit button
 * runs task 2, which sends images, quantity, reason and description, then opens the result page
 * and closes this screen.
 */
package com.jaldalio.lite.t.m0;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.android.widgets.stepview.HorizontalStepView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.ImageMode;
import com.jaldalio.lite.t.dialog.DialogReturnReasons;
import com.jaldalio.lite.t.dialog.EnterReturnNumberAlert;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.view.ScrollBottomScrollView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 退貨退款
 */
public class ReturnAndRefundT extends SNSShareT implements DialogReturnReasons.ShowListener, EnterReturnNumberAlert.UpdateQuantityListener,
        ScreenAutoTracker, View.OnClickListener {

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // Sets the navigation bar title only after the parent has built the header.
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.my_jaldalio_return_refund));
    }

    /**
     * Return page data parsed from task 1. It stays null until that result arrives, and the reason
     * dialog and the quantity callback do nothing while it is null.
     */
    private JSONObject data;
    /**
     * View ids of the image evidence slots, in display order. Each slot's position in this array
     * is the index stored in its tag.
     */
    private final int[] imgIds = new int[]{R.id.share_add_img0, R.id.share_add_img1, R.id.share_add_img2, R.id.share_add_img3, R.id.share_add_img4,
            R.id.share_add_img5};
    /**
     * Follows the length of imgIds, so adding an id adds a slot and raises the image limit.
     */
    private final int MAX_IMAGE_COUNT = imgIds.length;

    /**
     * Slot tags come from updateShareImgs. A tap on the slot at or past the image count is the add
     * slot and opens the photo picker. A tap on an earlier slot asks to remove that image. With 2
     * images, tapping slot 2 picks a photo, and tapping slot 1 offers to remove the second image.
     */
    private View.OnClickListener shareImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = (Integer) v.getTag();
            if (index >= (imageDatas == null ? 0 : imageDatas.size())) {
                pickPhoto(R.id.root_view, false);
            } else {
                alertWithCancel("Remove this image?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // index is a primitive int, so this removes by position. The slots are
                        // then redrawn so the later images shift left.
                        ReturnAndRefundT.this.imageDatas.remove(index);
                        updateShareImgs();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Reason chosen in the dialog. Its "value" is sent as the reason code in tasks 2 and 3, its
     * "name" is shown on screen, and while it is null no refund amount is requested and submit
     * does nothing.
     */
    private JSONObject seletReasonData;

    HorizontalStepView stepView;

    FrameLayout mRootView;
    ScrollBottomScrollView mScrollLayout;
    TextView productNameTxt, productSkuTxt, productQuantityTxt, numberReturnTxt, selectReasonTxt, refundPriceTxt, returnNumberTxt;
    EditText descProblemEt;
    GifImageView productImg;
    private DialogReturnReasons mDialogReturnReasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_and_refund);
        mRootView = findViewById(R.id.root_view);
        mScrollLayout = findViewById(R.id.scroll_layout);
        productNameTxt = findViewById(R.id.product_name_txt);
        productSkuTxt = findViewById(R.id.product_sku_txt);
        productQuantityTxt = findViewById(R.id.product_confirm_quantity_txt);
        numberReturnTxt = findViewById(R.id.number_of_return_txt);
        selectReasonTxt = findViewById(R.id.select_reason_txt);
        refundPriceTxt = findViewById(R.id.refund_price_txt);
        returnNumberTxt = findViewById(R.id.return_number_txt);
        descProblemEt = findViewById(R.id.desc_problem_et);
        productImg = findViewById(R.id.product_img);

        stepView = findViewById(R.id.step_view);

        findViewById(R.id.return_policy_layout).setOnClickListener(this);
        findViewById(R.id.select_reason_txt).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.return_number_txt).setOnClickListener(this);

        // A zero order id makes the submit check reject the form.
        orderId = getIntentLong("orderId");

        initNaviHeadView();
        initStepView();

        setupFont();
        mutilMode = true;
        // Draws the slots before any image exists, so only slot 0 shows, holding the add icon.
        updateShareImgs();
        doTask(1);
    }

    /**
     * Sets three step labels with position 1 as the completing step, and sets the colours and
     * icons for finished and unfinished steps.
     */
    private void initStepView() {
        List<String> list = new ArrayList<>();
        list.add("Submit");
        list.add("Return");
        list.add("Succeed");
        stepView.setStepViewTexts(list) //总步骤
                .setStepsViewIndicatorComplectingPosition(1)//设置完成的步数
                .setTextSize(14)//设置字体大小
                .setStepsViewCompletedLineHeightNum(0.05f)
                .setStepsViewRadiusNum(0.3f)
                .setStepsViewLinePaddingNum(2.2f)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, R.color.orange))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.content_text))//设置StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(ContextCompat.getColor(this, R.color.orange))//设置StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.content_text))//设置StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.drawable.number1))//设置StepsViewIndicator完成图标
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.drawable.number3_grey))//设置StepsViewIndicator默认图标
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.number2_grey));//设置StepsViewIndicator警告图标

    }

    /**
     * Compares each slot index with the image count. Slots before the count show an image, loaded
     * from its URL with Glide or set from its bitmap. The slot equal to the count shows the add
     * icon, and later slots are hidden. With 2 images, slots 0 and 1 show images, slot 2 shows the
     * add icon and slots 3 to 5 are gone. With 6 images no add slot remains.
     */
    private void updateShareImgs() {
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            ImageView imageView = (ImageView) findViewById(imgIds[i]);
            int count = imageDatas == null ? 0 : imageDatas.size();
            imageView.setVisibility(View.VISIBLE);
            if (i == count) {
                if (count == 0) {
                    imageView.setImageResource(R.drawable.add);
                } else {
                    imageView.setImageResource(R.drawable.add);
                }
            } else if (i > count) {
                imageView.setVisibility(View.GONE);
            } else {
                ImageMode imageMode = imageDatas.get(i);
                if (imageMode.urlMode) {
                    Glide.with(this).load(imageMode.url).into(imageView);
                } else {
                    imageView.setImageBitmap(imageMode.bitmap);
                }
            }
            // Tag and listener are reset on every redraw, so a slot's index always matches its
            // current position.
            imageView.setTag(i);
            imageView.setOnClickListener(shareImgClickListener);
        }
    }

    /**
     * Redraws the slots after the parent has changed the image list, for example after a photo is
     * picked.
     */
    @Override
    protected void refresImgList() {
        super.refresImgList();
        updateShareImgs();
    }

    private void setupFont() {
        initTextFont(R.id.return_policy_txt);
        initTextFont(R.id.product_name_txt);
        initTextFont(R.id.product_sku_txt);
        initTextFont(R.id.product_confirm_quantity_txt);
        initTextFont(R.id.number_of_return_txt);
        initTextFont(R.id.reason_title_txt);
        initTextFont(R.id.select_reason_txt);
        initTextFont(R.id.image_evidence_txt);
        initTextFont(R.id.description_problem_txt);
        initTextFont(R.id.refund_title_txt);
        initTextFont(R.id.refund_price_txt);
        initTextFont(R.id.return_in_kpay_txt);
        Button btn = findViewById(R.id.submit_btn);
        initViewFont(btn);
    }

    /**
     * The early returns log the click themselves, because they skip the tracking call at the end.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.select_reason_txt:
                // The reason list comes from the page data, so the dialog can't open before task 1
                // has succeeded. The current choice is passed so the dialog can start from it.
                if (data == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mDialogReturnReasons = new DialogReturnReasons(this, this,
                        data.optJSONArray("returnReason"), seletReasonData);
                if (isValidContext(this)) {
                    mDialogReturnReasons.show();
                }
                break;
            case R.id.return_policy_layout:
                // The policy link comes from the app's base data. Nothing opens when it is blank.
                String url = App.getInstance().getBaseData().optString("returnPolicyTarget");
                if (StringUtils.isNotBlank(url)) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", id2String(R.string.settings_return_policy));
                    params.put("url", url);
                    openWebView(params);
                }
                break;
            case R.id.return_number_txt:
                EnterReturnNumberAlert mEnterReturnNumberAlert = new EnterReturnNumberAlert(this, this);
                if (isValidContext(this)) {
                    mEnterReturnNumberAlert.show();
                    // The keyboard is requested 200 ms after the alert is shown, posted on the
                    // root view.
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEnterReturnNumberAlert.showKeyboard();
                        }
                    }, 200);
                }
                break;
            case R.id.submit_btn:
                // Submit quietly does nothing unless an order id, a quantity, a reason, at least
                // one image and a non-blank description are all present.
                if (orderId == 0L || tvIsNull(returnNumberTxt) || seletReasonData == null || imageDatas == null
                        || imageDatas.size() == 0 || StringUtils.isBlank(etTxt(descProblemEt).trim())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                doTask(2);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebuilds the price breakdown from the array: each item's "name" becomes a row title and its
     * "value" the row price. The layout is cleared first so repeated calls don't add duplicate
     * rows. A null array leaves the layout shown but empty.
     */
    private void updateDesc(JSONArray subtotals){
        LinearLayout priceDetailLayout = (LinearLayout) findViewById(R.id.product_checkout_price_desc_layout);
        if (priceDetailLayout.getVisibility() != View.VISIBLE) {
            showView(priceDetailLayout);
        }
        priceDetailLayout.removeAllViews();

        for (int i = 0; subtotals != null && i < subtotals.length(); i++) {
            LinearLayout subtotalCell = (LinearLayout) inflateView(R.layout.cart_checkout_price_item_cell);
            TextView titleTxt, priceTxt;
            titleTxt = (TextView) ViewHolder.get(subtotalCell, R.id.checkout_subtotal_title_txt);
            priceTxt = (TextView) ViewHolder.get(subtotalCell, R.id.checkout_subtotal_price_txt);
            initViewFont(titleTxt);
            initViewFont(priceTxt);
            JSONObject subtotalData = subtotals.optJSONObject(i);
            titleTxt.setText(subtotalData.optString("name"));
            priceTxt.setText(subtotalData.optString("value"));
            titleTxt.setTextSize(14);
            priceTxt.setTextSize(14);
            titleTxt.setTextColor(getResources().getColor(R.color.color_33));
            priceTxt.setTextColor(getResources().getColor(R.color.color_33));
            priceDetailLayout.addView(subtotalCell);
        }

    }

    /**
     * Set only when the entered quantity is clamped to the maximum. The requests read the quantity
     * from returnNumberTxt.
     */
    private int returNumber;

    private long orderId;

    /**
     * Task 1 loads the return page, task 2 submits the return, task 3 calculates the refund. Any
     * other number goes to the parent.
     */
    @Override
    public HttpResult doTask(int task, Object... params) throws Exception {
        if (1 == task) {
            return HttpService.returnApplyPage(orderId);
        } else if (2 == task) {
            List<String> imageList = new ArrayList<>();
            // Images that already have a URL are sent as a resized URL, and local images are
            // uploaded first. A failed upload stops the request, and its result goes to taskDone.
            if (imageDatas != null && imageDatas.size() > 0) {
                for (ImageMode imageData : imageDatas) {
                    // Images that already have a URL are sent as a resized URL, and local images
                    // are uploaded first.
                    if (imageData.urlMode) {
                        String urlPatch = imageData.url;
                        String url =
                                getImageUrl(urlPatch, "_152_111");

                        imageList.add(url);
                    } else {
                        HttpResult uploadResult = HttpService.uploadImg(imageData.imageData);
                        if (uploadResult == null || !uploadResult.isSuccess()) {
                            return uploadResult;
                        }
                        imageList.add((String) uploadResult.payload);
                    }
                }
            }

            // Joins the URLs with a comma after each one and then strips the last comma, so a and
            // b become "a,b,", which is sent as "a,b".
            StringBuilder images = new StringBuilder();
            for (int i = 0; i < imageList.size(); i++) {
                images.append(imageList.get(i));
                images.append(",");
            }
            // The submit check has already required a quantity, so parseInt gets text that the
            // quantity handlers have set.
            return HttpService.createReturnedOrder(orderId, Integer.parseInt(tvTxt(returnNumberTxt))
                    , seletReasonData.optInt("value"), StringUtils.removeEnd(images.toString(), ","), etTxt(descProblemEt));
        } else if (3 == task) {
            return HttpService.calculateRefundAmount(orderId, Integer.parseInt(tvTxt(returnNumberTxt))
                    , seletReasonData.optInt("value"));
        }
        return super.doTask(task, params);
    }

    /**
     * A null result shows the default network error, and a failed result shows its returnMsg. On
     * success the payload is read as a String.
     */
    @Override
    public void taskDone(int task, HttpResult result) {
        super.taskDone(task, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            String payload = (String) result.payload;
            if (1 == task) {
                data = AppUtil.toJsonObject(payload);
                if (!AppUtil.isNull(data)) {
                    boolean returning = data.optBoolean("isReturning");
                    // If a return is already in progress for this order, the user is sent to the
                    // order detail page and this screen closes.
                    if (returning) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("url", data.optString("orderDetailUrl"));
                        params.put("title", "Return & Refund");
                        openWebView(params);
                        finish();
                    } else {
                        updateOrderDetail();
                        updateDesc(data.optJSONArray("orderPriceList"));
                    }
                }
            } else if (2 == task) {
                // This local variable hides the data field, so the submit response never replaces
                // the page data.
                JSONObject data = AppUtil.toJsonObject(payload);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("url", data.optString("orderDetailUrl"));
                params.put("title", data.optString("title"));
                openWebView(params);
                finish();
            } else if (3 == task) {
                // The payload is shown as the refund amount text, in bold.
                refundPriceTxt.setText((String) result.payload);
                refundPriceTxt.getPaint().setFakeBoldText(true);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    private void updateOrderDetail() {
        productNameTxt.setText(data.optString("productName"));
        productSkuTxt.setText(data.optString("productSku"));
        productQuantityTxt.setText(String.format("X%s", data.optLong("orderQuantity")));
        numberReturnTxt.setText(String.format("Number of the return order (max %s):", data.optLong("maxQuantity")));
        displayGifWithGlide(this, productImg, data.optString("productPhoto"));
        // With a maximum of 1, the quantity is filled in as 1, so the user doesn't have to enter
        // it.
        if (data.optLong("maxQuantity") == 1) {
            returnNumberTxt.setText("1");
        }
    }

    /**
     * Clamps the entered quantity: at or above maxQuantity it becomes the maximum, and 0 becomes
     * 1. Other values are shown as entered. With a maximum of 3, "5" shows 3, "0" shows 1 and "2"
     * shows 2. In each case the refund is recalculated only if a reason has already been chosen.
     */
    @Override
    public void updateQuantityShow(String quantity) {
        if (data == null) {
            return;
        }
        if (Integer.parseInt(quantity) >= data.optInt("maxQuantity")) {
            returNumber = data.optInt("maxQuantity");
            returnNumberTxt.setText("" + returNumber);
            if (seletReasonData != null) {
                executeWeb(3, null);
            }
        } else if (Integer.parseInt(quantity) == 0) {
            returnNumberTxt.setText("1");
            if (seletReasonData != null) {
                executeWeb(3, null);
            }
        } else if (Integer.parseInt(quantity) != 0 && Integer.parseInt(quantity) < data.optInt("maxQuantity")) {
            returnNumberTxt.setText(quantity);
            if (seletReasonData != null) {
                executeWeb(3, null);
            }
        }
    }


    /**
     * Saves the chosen reason and shows its name. If a quantity is already entered, it applies the
     * same clamp as updateQuantityShow and then requests the refund amount. It reads data without
     * a null check, which relies on the dialog being opened only after the page data is set.
     */
    @Override
    public void onShow(JSONObject seletReasonData) {
        this.seletReasonData = seletReasonData;
        selectReasonTxt.setText(seletReasonData.optString("name"));
        if (!tvIsNull(returnNumberTxt)) {
            if (Integer.parseInt(tvTxt(returnNumberTxt)) >= data.optInt("maxQuantity")) {
                returNumber = data.optInt("maxQuantity");
                returnNumberTxt.setText("" + returNumber);
                if (this.seletReasonData != null) {
                    executeWeb(3, null);
                }
            } else if (Integer.parseInt(tvTxt(returnNumberTxt)) == 0) {
                returnNumberTxt.setText("1");
                if (this.seletReasonData != null) {
                    executeWeb(3, null);
                }
            } else if (Integer.parseInt(tvTxt(returnNumberTxt)) != 0 && Integer.parseInt(tvTxt(returnNumberTxt)) < data.optInt("maxQuantity")) {
                if (this.seletReasonData != null) {
                    executeWeb(3, null);
                }
            }
        }
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * Gives analytics the screen name for this page.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$screen_name", "ReturnAndRefundT");
        return jsonObject;
    }
}
