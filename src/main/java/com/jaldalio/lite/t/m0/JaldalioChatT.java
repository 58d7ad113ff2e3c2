/*
 * Runs a store customer-chat screen: it loads the conversation history over HTTP, keeps a live
 * socket subscription for new messages, and lets the user send text, images, product cards and
 * order cards. All messages sit in one JSON list, oldest first. The history loader prepends to it,
 * while socket receipts and local sends append to it, and the adapter is refreshed after each
 * change. Outgoing messages join the list before the socket send, and the send callback marks an
 * entry with isSendFail, matched by messageId, when no ack arrives or the server reports failure.
 * HTTP work is keyed by task ids that doTask maps to requests and taskDone maps to screen updates
 * for history, store coupon tips and coupon fetching. Chat open and close events are emitted on
 * resume and stop, and the socket listener is subscribed on resume and released on destroy.
 */
package com.jaldalio.lite.t.m0;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.jaldalio.lite.AckWithTimeOut;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.im.EasySocket;
import com.jaldalio.lite.im.ISocketActionListener;
import com.jaldalio.lite.mode.ImageMode;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.ImMessageAdapter;
import com.jaldalio.lite.t.dialog.DialogCoupons2;
import com.jaldalio.lite.t.util.GlideEngine;
import com.jaldalio.lite.t.util.OssServiceUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button registered in onCreate, and as the task host whose
 * ids are dispatched through doTask and taskDone.
 */
public class JaldalioChatT extends BaseT implements RecycleViewScrollListener, View.OnClickListener {
    RecyclerView mRecycleView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AppCompatEditText mInputMessageView;
    LinearLayout moreLayout;
    TextView tvSendText, tvCoupon, tvSendMerchandise, tvCouponsPrice, tvCouponsTotal, tvCouponsGet, productNameTxt, orderTotalPriceTxt;
    ImageView naviRightImg, productImg, orderImg;
    /**
     * Message list in display order, oldest at index 0. History pages are inserted at the front,
     * and received or locally sent messages are appended at the end; the adapter is handed this
     * same list on each refresh.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private ImMessageAdapter mImMessageAdapter;
    /**
     * Toggle state for the more panel (camera, album, order, product). It flips on each tap of the
     * more button and is not reset when focus hides the panel.
     */
    private boolean isShowMoreBtn;
    /**
     * data is the chat context parsed from the intent's "data" extra and read for storeId,
     * storeName and frameId. couponData holds the store's last coupon from task 5, and
     * selectStoreCouponData holds the coupon picked in the coupon dialog.
     */
    private JSONObject data, couponData, productData, orderData, selectStoreCouponData;
    private DialogCoupons2 mDialogCoupons;
    private List<ImageMode> imageDatas = new ArrayList<>();
    /**
     * Cursor for history paging: empty asks for the newest page, otherwise it holds the
     * messageDBId of the oldest loaded message. taskDone also reads it to choose where to scroll.
     */
    private String earliestMessageId = "";
    // 下拉刷新时监听调用
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull is dropped while another task is in flight or the network is down, and the
            // spinner is stopped at once so it does not hang. taskDone clears taskRunning for
            // every task id.
            if (taskRunning || !isNetOk()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            taskRunning = true;
            fetchHistoryChatMessageData();
        }
    };

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // Uses the store name from the chat context and falls back to "KChat" when it is empty.
        // This relies on data, which onCreate parses from the intent just before calling this
        // method.
        addTextViewByIdAndStr(R.id.navi_title_txt, StringUtils.isEmpty(data.optString("storeName")) ? "KChat" : data.optString("storeName"));
        showViewById(R.id.navi_right_layout);
        int width = getDimen(R.dimen.common_28);
        // Sets the right icon to a square whose side is the common_28 dimension.
        naviRightImg.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        naviRightImg.setImageResource(R.drawable.icon_im_store);
    }

    @Override
    public void onNaviRightClick(View view) {
        Map<String, Object> map = new HashMap<>();
        // The store screen receives the chat's storeId under the key sellerId.
        map.put("sellerId", data.optString("storeId"));
        open(StoreDT.class, map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaldalio_chat);
        naviRightImg = findViewById(R.id.navi_right_img);
        mSwipeRefreshLayout = findViewById(R.id.srl_message_list);
        mRecycleView = findViewById(R.id.messages);
        mInputMessageView = findViewById(R.id.input_et);
        tvSendText = findViewById(R.id.tv_send_text);
        moreLayout = findViewById(R.id.more_layout);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvSendMerchandise = findViewById(R.id.tv_send_merchandise);
        tvCouponsPrice = findViewById(R.id.coupons_price);
        tvCouponsTotal = findViewById(R.id.coupons_total);
        tvCouponsGet = findViewById(R.id.coupons_get);
        productImg = findViewById(R.id.product_img);
        productNameTxt = findViewById(R.id.product_name_txt);
        orderImg = findViewById(R.id.order_img);
        orderTotalPriceTxt = findViewById(R.id.order_total_price_txt);



        findViewById(R.id.camera_layout).setOnClickListener(this);
        findViewById(R.id.album_layout).setOnClickListener(this);
        findViewById(R.id.order_layout).setOnClickListener(this);
        findViewById(R.id.product_layout).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.more_button).setOnClickListener(this);
        findViewById(R.id.tv_send_text).setOnClickListener(this);
        findViewById(R.id.tv_coupon).setOnClickListener(this);
        findViewById(R.id.tv_send_merchandise).setOnClickListener(this);
        findViewById(R.id.coupons_get).setOnClickListener(this);
        findViewById(R.id.dialog_product_close).setOnClickListener(this);
        findViewById(R.id.view_product_txt).setOnClickListener(this);
        findViewById(R.id.view_order_txt).setOnClickListener(this);
        findViewById(R.id.dialog_order_close).setOnClickListener(this);


        // Must run before initNaviHeadView and before any task, since both read storeId, storeName
        // or frameId from this object.
        data = AppUtil.toJsonObject(getIntentString("data"));
        initNaviHeadView();
        // A new socket connection is made only for a logged-in user whose socket is not already
        // connected, keyed by the user id.
        if (isLogin() && !EasySocket.getInstance().isSocketConnected()) {
            EasySocket.getInstance().createConnection(String.valueOf(App.getUserId_2()));
        }
        OssServiceUtil.getInstance().initOss();
        // Pull-to-refresh loads older history through refreshListener rather than newer messages.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        mInputMessageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the send button and the more button: empty text shows more, any text shows
                // send.
                if (StringUtils.isEmpty(s.toString())) {
                    hideView(tvSendText, true);
                    showViewById(R.id.more_button);
                } else {
                    showView(tvSendText);
                    hideViewId(R.id.more_button, true);
                }
            }
        });

        mInputMessageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus closes the more panel and both pending product and order cards.
                // After 200 ms it scrolls to the newest message, if there is one.
                if (hasFocus) {
                    hideView(moreLayout, true);
                    hideViewId(R.id.send_product_layout, true);
                    hideViewId(R.id.send_order_layout, true);
                    if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
                        mRecycleView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecycleView.smoothScrollToPosition(mImMessageAdapter.getItemCount() - 1);
                            }
                        }, 200);
                    }
                }

            }
        });

        initAdapter();
        // The direct call's result is discarded. A checked exception from it is rethrown
        // unchecked, so it propagates out of onCreate.
        try {
            doTask(2);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Task 5 loads the store's coupon tips, and taskDone passes the result to
        // updateBottomTwoBtns.
        executeWeb(5, null);

        // A product passed in by the caller is shown as a pending card that the user can send
        // through view_product_txt or dismiss.
        if (StringUtils.isNotBlank(getIntentString("productData"))) {
            productData = AppUtil.toJsonObject(getIntentString("productData"));
            showViewById(R.id.send_product_layout);
            displayGifWithGlide(this, productImg, productData.optString("productImageUrl"));
            productNameTxt.setText(productData.optString("productName"));
        }
        // An order passed in is shown the same way and is sent through view_order_txt.
        if (StringUtils.isNotBlank(getIntentString("orderData"))) {
            orderData = AppUtil.toJsonObject(getIntentString("orderData"));
            showOrderProduct();
        }
    }

    private void showOrderProduct() {
        showViewById(R.id.send_order_layout);
        // Only the first product of the order supplies the image. The price line joins the
        // cart_total string and realPayAmountShow, for example a label followed by "120.00".
        JSONObject product = orderData.optJSONArray("productOrderList").optJSONObject(0);
        displayGifWithGlide(this, orderImg, product.optString("productImageUrl"));
        orderTotalPriceTxt.setText(String.format("%s%s", id2String(R.string.cart_total),
                orderData.optString("realPayAmountShow")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resubscribes on every resume and announces the open chat frame. onStop announces the
        // matching close.
        initSocketIo();
        updateChatStatus("account_open_chat_frame");
    }

    @Override
    public void onNaviLeftClick(View view) {
        // Both back paths set result code 200 before leaving, so the caller can tell the chat was
        // closed normally.
        setResult(200);
        super.onNaviLeftClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(200);
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateChatStatus(String name) {
        JSONObject obj = new JSONObject();
        addKeyValue2JsonObject(obj, "accountId", App.getUserId_2());
        // The open and close events carry the current user and the chat's frameId, so the server
        // can track which frame the account is viewing.
        addKeyValue2JsonObject(obj, "frameId", data.optString("frameId"));
        EasySocket.getInstance().emitEvent(name, obj);
    }

    private void fetchHistoryChatMessageData() {
        // With an empty list the cursor is blank and the newest page is requested. Otherwise it is
        // the oldest loaded message, so the server returns messages before it.
        if (CollectionUtils.isEmpty(list)) {
            earliestMessageId = "";
        } else {
            earliestMessageId = list.get(0).optString("messageDBId");
        }
        executeWeb(2, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateChatStatus("account_close_chat_frame");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener stays subscribed while the screen is paused (a picker over it), so messages
        // that come meanwhile still join the list; it is released once the screen is gone.
        EasySocket.getInstance().unSubscribeSocketAction(mISocketActionListener);
    }

    private void initAdapter() {
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mImMessageAdapter = new ImMessageAdapter(this);
        mRecycleView.setAdapter(mImMessageAdapter);
    }

    private Socket mSocket;

    private void initSocketIo() {
        // Subscription happens only for a logged-in user, so a guest gets no live messages.
        if (isLogin()) {

            EasySocket.getInstance().subscribeSocketAction(mISocketActionListener);
        }


    }

    /**
     * Logs connection state changes on the UI thread.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d("IM已经链接上Connected");
                }
            });
        }
    };


    // 断开链接事件
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d("IM断开链接~~~~");
                }
            });
        }
    };


    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ALog.d("IM链接错误~~~~" + args);
                }
            });
        }
    };

    /**
     * Parses the first argument as a JSON message string, appends it and jumps to the newest item
     * on the UI thread.
     */
    private Emitter.Listener onReceiveMessage1 = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (args != null) {
                        String data = (String) args[0];
                        JSONObject object = AppUtil.toJsonObject(data);
                        list.add(object);
                        mImMessageAdapter.refreshDatas(list);
                        if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
                            mRecycleView.scrollToPosition(mImMessageAdapter.getItemCount() - 1);
                        }
                    }
                }
            });
        }
    };

    /**
     * Socket callbacks for this screen. Receipt appends to the shared list, and the send result
     * flags failed outgoing messages by messageId.
     */
    private ISocketActionListener mISocketActionListener = new ISocketActionListener() {
        @Override
        public void onSocketConnSuccess(Object... args) {
            ALog.d("IM已经链接上22222Connected");
        }


        // 断开链接事件
        @Override
        public void onSocketDisconnect(boolean isReconnect,Object... args) {
            ALog.d("IM断开链接22222~~~~");
        }


        @Override
        public void onSocketConnFail(boolean isReconnect,Object... args) {
            ALog.d("IM链接错误22222~~~~" + args);
        }

        @Override
        public void onSocketReceiveMessage(Object... args) {
            // Each incoming payload is one JSON string in args[0]. It is appended, so it always
            // shows as the newest message.
            if (args != null) {
                String data = (String) args[0];
                ALog.d("收到消息------>" + data);
                JSONObject object = AppUtil.toJsonObject(data);
                list.add(object);
                mImMessageAdapter.refreshDatas(list);
                if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
                    mRecycleView.scrollToPosition(mImMessageAdapter.getItemCount() - 1);
                }
            }
        }

        @Override
        public void onSocketResponse(String statuPackage) {

        }


        @Override
        public void onSocketSendMessage(JSONObject socketArgs, AckWithTimeOut ack, Object... args) {
            if (args != null) {
                // A first argument equal to "No Ack", case ignored, means the send got no reply.
                // The outgoing message with the same messageId is flagged so the adapter can
                // render it as failed.
                boolean isNoAck = args[0].toString().equalsIgnoreCase("No Ack");
                if (isNoAck) {
                    for (JSONObject object : list) {
                        if (socketArgs.optString("messageId").equals(object.optString("messageId"))) {
                            addKeyValue2JsonObject(object, "isSendFail", true);
                            mImMessageAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    /**得到的结果这里，ack 要手动关闭 */
                    ack.cancelTimer();
                    // When a reply arrives, args[0] is a JSON object whose "success" tells the
                    // result. On failure "obj" carries the messageId of the message to flag.
                    JSONObject receiveObject = (JSONObject) args[0];
                    boolean reqeustStatus = receiveObject.optBoolean("success");
                    if (!reqeustStatus) {
                        String id = receiveObject.optString("obj");
                        for (JSONObject object : list) {
                            if (id.equals(object.optString("messageId"))) {
                                addKeyValue2JsonObject(object, "isSendFail", true);
                                mImMessageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };


    @Override
    public void onScrollPositon() {

    }


    @Override
    public void onClick(View view) {
        // Request codes 100 and 110 bring a chosen order or product back into onActivityResult,
        // where they are sent.
        switch (view.getId()) {
            case R.id.camera_layout:
                openCamera();
                break;
            case R.id.album_layout:
                openGallery();
                break;
            case R.id.order_layout:
                open(ImSearchOrdersT.class, 100, "data", data);
                break;
            case R.id.product_layout:
            case R.id.tv_send_merchandise:
                open(ImSearchProductT.class, 110, "data", data);
                break;
            case R.id.more_button:
                // Hiding the keyboard and clearing focus keeps the panel visible. A later tap on
                // the input regains focus, and the focus listener hides the panel again.
                hideKb();
                mInputMessageView.clearFocus();
                isShowMoreBtn = !isShowMoreBtn;
                if (isShowMoreBtn) {
                    showView(moreLayout);
                    if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
                        mRecycleView.scrollToPosition(mImMessageAdapter.getItemCount() - 1);
                    }
                } else {
                    hideView(moreLayout, true);
                }
                break;
            case R.id.tv_coupon:
                // The dialog lists the store's coupons. Claiming one runs task 19 with its id, and
                // the picked object is kept so taskDone can mark it fetched.
                mDialogCoupons = new DialogCoupons2(INSTANCE, null, data.optLong("storeId"), null);
                mDialogCoupons.setCouponListener(new DialogCoupons2.CouponListener() {
                    @Override
                    public void onGetCoupon(int position, JSONObject data) {
                        selectStoreCouponData = data;
                        executeWeb(19, null, data.optLong("id"));
                    }

                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }

                    @Override
                    public void notLogin() {
                        // A guest is tagged for sign-up tracking before the login check runs.
                        if (!isLogin()) {
                            AppUtil.setSensor2Register("ProductDetail");
                        }
                        checkLoginAndRegStateFinsh();
                    }
                });
                if (isValidContext(this)) {
                    mDialogCoupons.show();
                }
                break;
            case R.id.tv_send_text:
                // With the socket down, a tap only starts a reconnect and the text stays in the
                // input, so the user must tap again to send.
                if (!EasySocket.getInstance().isSocketConnected()) {
                    EasySocket.getInstance().connectSocket();
                    break;
                }
                String message = mInputMessageView.getText().toString().trim();
                // Whitespace-only input is not sent; the input gets focus instead.
                if (StringUtils.isEmpty(message)) {
                    mInputMessageView.requestFocus();
                    break;
                }
                attemptSend(0, message, null);
                break;
            case R.id.coupons_get:
                if (!AppUtil.isNull(couponData)) {
                    // Task 20 claims the coupon shown in the last-coupon banner, using the id from
                    // task 5's result.
                    executeWeb(20, null, couponData.optLong("id"));
                }
                break;
            case R.id.dialog_close:
                hideViewId(R.id.last_coupon_layout, true);
                break;
            case R.id.dialog_product_close:
                hideViewId(R.id.send_product_layout, true);
                break;

            case R.id.dialog_order_close:
                hideViewId(R.id.send_order_layout, true);
                break;
            case R.id.view_product_txt:
                if (!AppUtil.isNull(productData)) {
                    // The card is hidden at once, and the send runs after 100 ms. If the socket is
                    // down then, it reconnects and the card is not sent.
                    mInputMessageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EasySocket.getInstance().isSocketConnected()) {
                                EasySocket.getInstance().connectSocket();
                                return;
                            }
                            attemptSend(2, productData.optString("productNo"), productData);
                        }
                    }, 100);
                    hideViewId(R.id.send_product_layout, true);
                }
                break;

            case R.id.view_order_txt:
                if (!AppUtil.isNull(orderData)) {
                    mInputMessageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EasySocket.getInstance().isSocketConnected()) {
                                EasySocket.getInstance().connectSocket();
                                return;
                            }
                            attemptSend(3, orderData.optString("storeOrderNo"), orderData);
                        }
                    }, 100);
                    hideViewId(R.id.send_order_layout, true);
                }
                break;
            default:
                break;
        }
        // Every click is reported to the analytics tracker, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void attemptSend(int type, String messageText, JSONObject pagePramars) {
        // One id is shared by the local list entry and the outgoing payload. Send callbacks find
        // the entry to flag through this messageId.
        String id = AppUtil.createMessageId(App.getUserId_2() + "");
        if (type == 0) {
            addMessage(messageText, 0, id);
            mInputMessageView.setText("");
        } else if (1 == type) {
            return;
        } else if (2 == type) {
            // For product and order the local entry stores the whole card JSON, so the adapter can
            // draw it. The socket payload carries only productNo or storeOrderNo as messageText.
            addMessage(pagePramars.toString(), 2, id);
        } else {
            addMessage(pagePramars.toString(), 3, id);
        }

        // Outgoing payload: text or card number, store, sender, type name and messageId. It is
        // emitted after the local echo, so it shows even if the send later fails.
        JSONObject obj = new JSONObject();
        addKeyValue2JsonObject(obj, "messageText", messageText);
        addKeyValue2JsonObject(obj, "storeId", data.optString("storeId"));
        addKeyValue2JsonObject(obj, "accountId", App.getUserId_2());
        addKeyValue2JsonObject(obj, "type", getTypeName(type));
        addKeyValue2JsonObject(obj, "messageId", id);
        EasySocket.getInstance().sendSocketMessage(obj);
    }

    private String getTypeName(int type) {
        // Maps 0 to message, 1 to image, 2 to product and 3 to order. Any other value falls back
        // to message.
        String typeName = "message";
        switch (type) {
            case 0:
                typeName = "message";
                break;
            case 1:
                typeName = "image";
                break;
            case 2:
                typeName = "product";
                break;
            case 3:
                typeName = "order";
                break;
        }
        return typeName;
    }

    private void addMessage(String messageText, int type, String id) {
        JSONObject obj = new JSONObject();
        // Local echoes hold only type, id, display time and, except for images, the text. They
        // lack accountId and storeId, unlike received messages.
        if (1 != type) {
            addKeyValue2JsonObject(obj, "messageText", messageText);
        }
        addKeyValue2JsonObject(obj, "type", getTypeName(type));
        addKeyValue2JsonObject(obj, "messageId", id);
        // The display time is the local hour and minute at send time, not a server timestamp.
        addKeyValue2JsonObject(obj, "sendTimeShow", DateUtil.formatHmDate(System.currentTimeMillis()));
        list.add(obj);
        mImMessageAdapter.refreshDatas(list);
        if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
            mRecycleView.scrollToPosition(mImMessageAdapter.getItemCount() - 1);
        }
    }

    /**
     * The image entry is appended as the exact object sent. Scrolling waits 500 ms and is smooth,
     * unlike the instant jump used for text.
     */
    private void addImgMessage(JSONObject obj) {
        list.add(obj);
        mImMessageAdapter.refreshDatas(list);
        if (mImMessageAdapter != null && mImMessageAdapter.getItemCount() >= 1) {
            mRecycleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecycleView.smoothScrollToPosition(mImMessageAdapter.getItemCount() - 1);
                }
            }, 500);
        }
    }

    /**
     * Multi-select gallery picker for images, at least one, returning under request code 188.
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .setMinSelectNum(1)
                .forResult(188);
    }


    /**
     * Camera capture for one image, returning under request code 909.
     */
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResultActivity(909);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 188:
            case 909:
                // Gallery and camera share this path. Each selected image is uploaded separately
                // and becomes its own chat message when its upload succeeds.
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                if (imageDatas != null) {
                    imageDatas.clear();
                }
                for (LocalMedia media : selectList) {
                    String path = media.getPath();
                    // Content URIs are resolved to a file path first, since the size reader and
                    // uploader work on paths.
                    final String result = PictureMimeType.isContent(path) ? PictureFileUtils.getPath(this, Uri.parse(path)) : path;

                    final int[] size = ImageUtils.getSize(result);
                    String filePath = PictureMimeType.isContent(path) ? PictureFileUtils.getPath(this, Uri.parse(path)) : path;
                    // The suffix loses its dot, so ".jpg" becomes "jpg".
                    String suffix = PictureMimeType.getLastSourceSuffix(filePath).replace(".", "");
                    // The remote name is folder/account_<userId>_<millis>.<suffix>, for example
                    // sellerAppMessage/account_42_<millis>.jpg. Folder and bucket come from base
                    // data, with fixed fallbacks when blank.
                    String uploadRemoteFileName = String.format("%s/account_%s_%s.%s",
                            StringUtils.isNotBlank(App.getInstance().getBaseData().optString("imBucketFold")) ? App.getInstance().getBaseData().optString("imBucketFold") : "sellerAppMessage", App.getUserId_2(), System.currentTimeMillis(), suffix);
                    OssServiceUtil.getInstance().UploadFile(
                            StringUtils.isNotBlank(App.getInstance().getBaseData().optString("imBucket")) ? App.getInstance().getBaseData().optString("imBucket") : "jaldalio-normal"
                            , uploadRemoteFileName, result, new OssServiceUtil.AliyunUploadView() {
                                @Override
                                public void UploadSuccess(final String url) {
                                    JaldalioChatT.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject obj = new JSONObject();
                                            // The image size is appended to the URL, so an 800 by
                                            // 600 picture gives url?width=800&height=600. The same
                                            // string is used for both large and small image URLs.
                                            String imageText = String.format("%s?width=%s&height=%s",
                                                    url, size[0], size[1]);
                                            AppUtil.addKeyValue2JsonObject(obj, "largerImageUrl", imageText);
                                            AppUtil.addKeyValue2JsonObject(obj, "smallImageUrl", imageText);
                                            //创建obj
                                            JSONObject imageMessage = new JSONObject();
                                            // org.json escapes slashes in the URL as \/. Removing
                                            // every backslash restores the plain URL inside the
                                            // stored JSON text.
                                            addKeyValue2JsonObject(imageMessage, "messageText", obj.toString().replace("\\",""));
                                            addKeyValue2JsonObject(imageMessage, "storeId", JaldalioChatT.this.data.optString("storeId"));
                                            addKeyValue2JsonObject(imageMessage, "accountId", App.getUserId_2());
                                            addKeyValue2JsonObject(imageMessage, "type", getTypeName(1));
                                            addKeyValue2JsonObject(imageMessage, "messageId", AppUtil.createMessageId(App.getUserId_2() + ""));
                                            addKeyValue2JsonObject(imageMessage, "sendTimeShow", DateUtil.formatHmDate(System.currentTimeMillis()));
                                            // The image message is sent before it joins the local
                                            // list. It gets its own id and carries no link to the
                                            // send callback's failure marking beyond that id.
                                            EasySocket.getInstance().sendSocketMessage(imageMessage);
                                            addImgMessage(imageMessage);
                                        }
                                    });
                                }

                                @Override
                                public void uploadError(String errorMsg) {
                                    JaldalioChatT.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast(DEFAULT_HTTP_ERROR);
                                        }
                                    });
                                }
                            });
                }
                break;
            case 100:
                if (data != null) {
                    // The order picker returns the order number and the full order JSON, and they
                    // are sent as an order card.
                    attemptSend(3, data.getStringExtra("storeOrderNo"), AppUtil.toJsonObject(data.getStringExtra("orderData")));
                }
                break;
            case 110:
                if (data != null) {
                    // The product picker returns the product number and the full product JSON, and
                    // they are sent as a product card.
                    attemptSend(2, data.getStringExtra("productNo"), AppUtil.toJsonObject(data.getStringExtra("productData")));
                }
                break;

        }
    }


    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        // Task ids: 2 is history before earliestMessageId in this frame, 3 creates the chat user,
        // 5 is store coupon tips, 4 is all store coupons, and 19 and 20 claim the coupon whose id
        // is in args[0].
        if (taskId == 2) {
            return HttpService.listAccountChatMessageHistory(data.optString("frameId"), earliestMessageId);
        } else if (taskId == 3) {
            return HttpService.createChatUser();
        } else if (5 == taskId) {
            return HttpService.queryStoreLastCouponAndTips(data.optString("storeId"));
        } else if (4 == taskId) {
            return HttpService.queryAllCoupons(data.optLong("storeId"));
        } else if (19 == taskId || 20 == taskId) {
            // args[0] must be a boxed Long, which is what the callers pass from optLong.
            return HttpService.fetchStoreCoupon((Long) args[0], "");
        } else {
            return super.doTask(taskId, args);
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // Reset comes first for every task, so the pull guard and spinner never stay stuck, even
        // on a null result.
        taskRunning = false;
        mSwipeRefreshLayout.setRefreshing(false);
        RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        if (1 == taskId) {
            return;
        } else {
            // A null result only toasts and returns, skipping super.taskDone, as task 1 does.
            if (result == null) {
                toast(DEFAULT_HTTP_ERROR);
                return;
            }
            if (result.isSuccess()) {
                if (2 == taskId) {
                    JSONArray messages = AppUtil.toJsonArray((String) result.payload);
                    // Walking the page from its end and inserting each item at index 0 keeps page
                    // order. For a page [a, b, c], c goes in first, then b and a in front of it,
                    // giving [a, b, c, older...].
                    for (int i = messages.length() - 1; i >= 0; i--) {
                        JSONObject object = messages.optJSONObject(i);
                        list.add(0, object);
                    }
                    mImMessageAdapter.refreshDatas(list);
                    mImMessageAdapter.setHeaderImg(data);
                    // A blank cursor means the first load, so the view jumps to the newest
                    // message.
                    if (StringUtils.isEmpty(earliestMessageId)) {
                        mRecycleView.scrollToPosition(mImMessageAdapter.getItemCount() - 1);
                    } else {
                        // On an older page, the position equals the number of inserted items, the
                        // index where the previously oldest message now sits. The view stays at
                        // the spot the user pulled from.
                        mRecycleView.scrollToPosition(messages.length());
                    }
                } else if (3 == taskId) {
                    AppUtil.toJsonObject((String) result.payload);
                } else if (4 == taskId) {

                } else if (5 == taskId) {
                    JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                    updateBottomTwoBtns(obj);
                } else if (19 == taskId) {
                    // Marks the coupon object picked in the dialog as fetched, so the dialog's
                    // refresh shows it as claimed. The banner is hidden as well.
                    addKeyValue2JsonObject(selectStoreCouponData, "fetched", true);
                    if (mDialogCoupons != null) {
                        mDialogCoupons.refreshDialog();
                    }
                    toast(getResources().getString(R.string.success_coupon_txt));
                    hideViewId(R.id.last_coupon_layout, true);
                } else if (20 == taskId) {
                    // The banner's claim button is restyled to the claimed look used by
                    // updateBottomTwoBtns when fetched is true.
                    tvCouponsGet.setText(id2String(R.string.product_detail_add));
                    tvCouponsGet.setBackgroundResource(R.drawable.round_white_100);
                    tvCouponsGet.setTextColor(getResources().getColor(R.color.color_86));
                    hideViewId(R.id.last_coupon_layout, true);
                    toast(getResources().getString(R.string.success_coupon_txt));
                }
            } else {
                // Only coupon claims report server failure messages; failures for other tasks are
                // silent here.
                if (19 == taskId || 20 == taskId) {
                    toast(result.returnMsg);
                }
            }
        }
        // Reached only for non-null results of tasks other than 1.
        super.taskDone(taskId, result);
    }

    private void updateBottomTwoBtns(JSONObject obj) {
        // The two-button bar shows if either button is enabled. Each button then shows or hides by
        // its own flag and takes its label from the server.
        if (obj.optBoolean("isCouponBtnShow") || obj.optBoolean("isSendProductBtnShow")) {
            showViewById(R.id.two_btns_layout);
        } else {
            hideViewId(R.id.two_btns_layout, true);
        }

        if (obj.optBoolean("isCouponBtnShow")) {
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(obj.optString("couponBtnTips"));
        } else {
            tvCoupon.setVisibility(View.GONE);
        }

        if (obj.optBoolean("isSendProductBtnShow")) {
            tvSendMerchandise.setVisibility(View.VISIBLE);
            tvSendMerchandise.setText(obj.optString("sendProductBtnTips"));
        } else {
            tvSendMerchandise.setVisibility(View.GONE);
        }
        // The input hint comes from the server's sendMessageTips, and a missing field gives an
        // empty hint.
        mInputMessageView.setHint(obj.optString("sendMessageTips"));
        couponData = obj.optJSONObject("coupon");
        // No coupon in the response hides the banner. With one, the banner shows price, limit and
        // a claim button styled by its fetched flag.
        if (AppUtil.isNull(couponData)) {
            hideViewId(R.id.last_coupon_layout, true);
        } else {
            showViewById(R.id.last_coupon_layout);
            tvCouponsPrice.setText(couponData.optString("priceValueUnionShow"));
            tvCouponsTotal.setText(couponData.optString("limitValueShow"));
            addTextViewByIdAndStr(R.id.coupons_title_txt, id2String(R.string.product_detail_store_discounts));

            if (couponData.optBoolean("fetched")) {
                tvCouponsGet.setText(id2String(R.string.product_detail_add));
                tvCouponsGet.setBackgroundResource(R.drawable.round_white_100);
                tvCouponsGet.setTextColor(getResources().getColor(R.color.color_86));
            } else {
                tvCouponsGet.setText(id2String(R.string.cart_get_it_now));
                tvCouponsGet.setBackgroundResource(R.drawable.round_orange_full_22);
                tvCouponsGet.setTextColor(getResources().getColor(R.color.color_white));
            }
        }
    }
}
