/*
 * Shows one category's order list inside the MyOrderLT activity and lets the user pay, cancel,
 * delete, track, buy again and verify the account from it. Order arrays are cached in the
 * activity's allDatas map by category: loadDatas renders from that cache and starts a network
 * query when the category is missing. Each task number names one request: doTask maps it to an
 * HttpService call, and taskDone handles the result for the same number. The shared taskRunning
 * flag keeps the query, payment-type, price and payment tasks from overlapping. The response shape
 * picks one of two adapters, and a header row prompts phone binding, email binding or email
 * subscription until the account has all three.
 */
package com.jaldalio.lite.t.m3;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.AppT;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.ListProgressView;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.OrdersAdapter;
import com.jaldalio.lite.t.adapter.OrdersNewAdapter;
import com.jaldalio.lite.t.dialog.DialogBuyAgain;
import com.jaldalio.lite.t.dialog.DialogPayMethod;
import com.jaldalio.lite.t.dialog.OrderCancelReasonPicker;
import com.jaldalio.lite.t.logistics.PackageTrackDetailListT;
import com.jaldalio.lite.t.logistics.PackageTrackDetailT;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.m0.ShoppingCartT;
import com.jaldalio.lite.t.pay.PayOrderT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.sub.WebViewT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.user.SetPwdT;
import com.luck.picture.lib.utils.DoubleUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewMyOrderLFragment extends BaseFragment implements OrderCancelReasonPicker.CancelReasonPickListener, OrdersAdapter.OperateOrderInterface, OrdersNewAdapter.OnOperateNewOrderListener,
        DialogPayMethod.PwdCallBackListener, RecycleViewScrollListener {

    /**
     * Host activity, set in onAttach; its allDatas map caches order arrays keyed by category, so
     * clearing it drops every category's cache, not only this one.
     */
    private MyOrderLT parentT;
    /**
     * End and start of the order creation date range sent with each query; both stay null until
     * the handler delivers a range.
     */
    private String orderCreateEnd;
    private String orderCreateFrom;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Adapter used when orderDataType is not 1; mOrdersAdapter serves type 1. Both exist after
     * onActivityCreated, so item counts can be read from either at any time.
     */
    private OrdersAdapter mOrdersAdapter1;
    private OrdersNewAdapter mOrdersAdapter;
    /**
     * Read once from base data in onCreateView and handed to the reason picker when it is first
     * built.
     */
    private JSONArray cancelReasons;
    private OrderCancelReasonPicker reasonPicker;
    private LinearLayout noDatasLayout;
    private ImageView noDatasImg;

    /**
     * Payment type chosen in the pay dialog; its "value" goes into the price and pay requests, and
     * 0 is sent when it is null.
     */
    private JSONObject payType;
    /**
     * Store order number set by doPay and sent as storeOrderNo in the price and pay requests.
     */
    private String payRefNo;
    /**
     * Pay number set by onPayOrder for task 9 and sent as payOrderNo; doPay resets it to null so a
     * store-order payment omits it.
     */
    private String payOrderNo;

    /**
     * List filter sent to queryOrder and key into allDatas; a few values also pick analytics
     * labels and the tip animation.
     */
    private String category;

    private ListProgressView mFooterView;

    /**
     * Page of the query in flight, copied from page in doTask; the value 1 makes taskDone install
     * a fresh adapter.
     */
    private int flagPage = 0;

    /**
     * True from the moment a pay dialog is built until the first updatePrice call, which then asks
     * the server for a price instead of using the payment type's own texts.
     */
    private boolean isRequestPrice;

    private ImageView scrollTopImg;//返回顶部

    private TextView feedbackCouponTxt;

    /**
     * Set by confirmPwd and cleared by goPay; decides whether a finished payment reloads the list
     * or follows the returned payment target.
     */
    private boolean isKpayOrder;

    /**
     * Password from confirmPwd, sent as kpayPassword when not empty.
     */
    private String safeCode;

    /**
     * Order waiting to be cancelled; set by cancelBtnTap, read by task 1 and cleared when the
     * cancel succeeds.
     */
    private JSONObject order;

    /**
     * Guards the query, payment-type, price and payment tasks so one runs at a time; each starter
     * sets it and taskDone clears it for those task types.
     */
    private boolean taskRunning;

    /**
     * True when the last page returned at least one order; load-more is attempted only while it
     * holds.
     */
    private boolean haveMore;

    /**
     * True for a scroll-triggered next page, false for a refresh; taskDone uses it to append to or
     * replace the cached array.
     */
    private boolean loadMore;

    /**
     * Page to request; the refresh listener resets it to 1, doTask advances it for load-more and a
     * null load-more result steps it back.
     */
    private int page = 1;

    private long startTime;

    private Map<Long, Long> map = new HashMap<>();

    /**
     * Order whose payment types task 2 fetches by its id.
     */
    private JSONObject data;

    /**
     * Pay dialog last shown; price and pay results update or dismiss it.
     */
    private DialogPayMethod payDetailFragment;

    /**
     * SKU entries built from buy-again items, sent by task 6 or passed to checkout.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();

    /**
     * Header row placed above the orders while the account lacks a binding or the email
     * subscription.
     */
    private View mHeaderView;

    private TextView verifyContentTxt;
    private TextView verifyBtn;

    /**
     * Latest binding info from task 7; while it is null the verify button only records the click.
     */
    private JSONObject bindingData;

    /**
     * 1 for the payload shape containing payNo and storeOrderVOList, handled by OrdersNewAdapter;
     * 2 for any other shape, handled by OrdersAdapter. Before the first result it is 0, which
     * takes the same branches as 2.
     */
    private int orderDataType;

    public NewMyOrderLFragment(String category) {
        this.category = category;
    }

    public NewMyOrderLFragment() {
    }

    /**
     * Message 100 carries a two-item date list, start at index 0 and end at index 1, and triggers
     * a fresh query; a list shorter than two makes get(1) throw.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                List<String> listDate = ((List<String>) msg.obj);
                orderCreateFrom = listDate.get(0);
                orderCreateEnd = listDate.get(1);
                refreshDatas();
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException unless the host is MyOrderLT.
        this.parentT = (MyOrderLT) activity;
        parentT.setHandler(mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_orders, container, false);
        scrollTopImg = v.findViewById(R.id.scroll_top_img);
        feedbackCouponTxt = v.findViewById(R.id.feedback_coupon_txt);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_orders);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_orders);
        // The header is only inflated here; updateVerifyStatus decides whether it is attached to
        // the list.
        mHeaderView = parentT.inflateView(R.layout.orders_fg_header_view);
        verifyContentTxt = mHeaderView.findViewById(R.id.verify_content_txt);
        verifyBtn = mHeaderView.findViewById(R.id.verify_btn);
        // EventBus rejects a second registration of the same subscriber, and onCreateView can run
        // again for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without binding info the click is only tracked.
                if (null == bindingData) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The checks run in the same order as updateVerifyStatus, phone first, then email,
                // then subscription, so the button acts on the prompt it shows.
                if (!bindingData.optBoolean("isBindingPhone")) {
                    HashMap<String, Object> sensorMap1 = new HashMap<>();
                    if ("-20".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderPaymentPage");
                    } else if ("-30".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderTransitPage");
                    } else if ("-10".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderFeedbackPage");
                    } else {
                        sensorMap1.put("VerifyClick_Position", "MyOrderAllPage");
                    }
                    sensorMap1.put("VerifyClick_Type", "VerifyPhoneClick");
                    SensorsUtil.track("VerifyClick", sensorMap1);

                    // An account with an empty password is asked to set one first; for this click
                    // the dialog replaces the phone binding page.
                    if (App.getUserInfo().optBoolean("isPasswordEmpty") && parentT.isValidContext(parentT)) {
                        AlertDialog accountSafetyDialog = new AlertDialog.Builder(parentT).setMessage(parentT.id2String(R.string.order_list_account_safety_concern)).setNegativeButton(getString(R.string.cancel1_txt), (dialog, which) -> {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).setPositiveButton(getString(R.string.setting_txt), (dialog, which) -> {//确认
                            open(SetPwdT.class);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).create();
                        accountSafetyDialog.show();
                        accountSafetyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
                        accountSafetyDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Opens the binding page only when the server supplied a non-blank url;
                    // otherwise the click is tracked and nothing opens.
                    JSONObject phoneBindingPage = bindingData.optJSONObject("phoneBindingPage");
                    if (null != phoneBindingPage && StringUtils.isNotBlank(phoneBindingPage.optString("url"))) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("url", phoneBindingPage.optString("url"));
                        parentT.openWebView(map);
                    }
                } else if (!bindingData.optBoolean("isBindingEmail")) {
                    HashMap<String, Object> sensorMap1 = new HashMap<>();
                    if ("-20".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderPaymentPage");
                    } else if ("-30".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderTransitPage");
                    } else if ("-10".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderFeedbackPage");
                    } else {
                        sensorMap1.put("VerifyClick_Position", "MyOrderAllPage");
                    }
                    sensorMap1.put("VerifyClick_Type", "VerifyEmailClick");
                    SensorsUtil.track("VerifyClick", sensorMap1);

                    //邮箱验证
                    JSONObject emailBindingPage = bindingData.optJSONObject("emailBindingPage");
                    if (null != emailBindingPage && StringUtils.isNotBlank(emailBindingPage.optString("url"))) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("url", emailBindingPage.optString("url"));
                        parentT.openWebView(map);
                    }
                } else if (!bindingData.optBoolean("isSubscribeEmail")) {
                    HashMap<String, Object> sensorMap1 = new HashMap<>();
                    if ("-20".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderPaymentPage");
                    } else if ("-30".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderTransitPage");
                    } else if ("-10".equals(category)) {
                        sensorMap1.put("VerifyClick_Position", "MyOrderFeedbackPage");
                    } else {
                        sensorMap1.put("VerifyClick_Position", "MyOrderAllPage");
                    }
                    sensorMap1.put("VerifyClick_Type", "SubscribeClick");
                    SensorsUtil.track("VerifyClick", sensorMap1);

                    //订阅邮箱营销
                    open(Profile2T.class);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        noDatasLayout = (LinearLayout) v.findViewById(R.id.no_data_hint_layout);
        TextView noDataText = (TextView) v.findViewById(R.id.no_data_hint_txt);
        noDatasImg = v.findViewById(R.id.no_data_hint_img);
        parentT.initViewFont(noDataText);
        parentT.initViewFont(feedbackCouponTxt);
        cancelReasons = parentT.gDatas4Base("cancelReason");
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        // This fragment is set as the listener's scroll callback, and the same listener drives
        // next-page loading in onLoadNextPage.
        mHeadScrollListener.setRecycleViewScrollListener(this);
        mRecyclerView.addOnScrollListener(mHeadScrollListener);

        noDatasImg.setImageResource(R.drawable.no_order_image);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Both events reload this category from the network instead of using the cache.
        if ("1999".equals(event)) {
            refreshDatas();
        } else if ("ORDER_DETAIL_DELETE_EVENT".equals(event)) {
            refreshDatas();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scroll_top_img) {
            // Hides the button at once, then jumps the list back to its first position.
            parentT.hideView(scrollTopImg, true);
            mRecyclerView.scrollToPosition(0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onScrollPositon() {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                mRecyclerView.getLayoutManager();
        // Example: a first visible index of 2 hides the button; 3 or more shows it.
        if (linearLayoutManager.findFirstVisibleItemPosition() >= 3) {
            scrollTopImg.setVisibility(View.VISIBLE);
        } else {
            scrollTopImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both adapters are created before loadDatas, which reads item counts from both whichever
        // type is active.
        mOrdersAdapter = new OrdersNewAdapter(parentT);
        mOrdersAdapter.setOnOperateNewOrderListener(this);
        mOrdersAdapter1 = new OrdersAdapter(parentT);
        mOrdersAdapter1.setOperateOrderInterface(this);
        loadDatas();
        scrollTopImg.setOnClickListener(this);
        // Binding info for the verification header (task 7) is requested one second later, after
        // the list load has started.
        scrollTopImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeWeb(7, null);
            }
        }, 1000);
    }

    private void showNoDataHint(boolean visibility) {
        if (visibility) {
            noDatasLayout.setVisibility(View.VISIBLE);
        } else {
            noDatasLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Type 1 wraps OrdersNewAdapter and any other type wraps OrdersAdapter, each with a fresh
        // LinearLayoutManager. taskDone calls this only for page 1, so load-more keeps the current
        // adapter.
        if (orderDataType == 1) {
            HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mOrdersAdapter);
            mRecyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(parentT);
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mOrdersAdapter1);
            mRecyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(parentT);
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Renders this category from allDatas without a request when it is cached. When the category
     * is missing it starts a refresh, whose result comes back here through taskDone once cached.
     */
    private void loadDatas() {
        showNoDataHint(false);
        if (parentT.allDatas.containsKey(category)) {
            JSONArray orders = parentT.allDatas.get(category);
            if (orderDataType == 1) {
                mOrdersAdapter.refreshDatas(orders);
            } else {
                mOrdersAdapter1.refreshDatas(orders);
            }
            // The empty hint appears when the adapter matching orderDataType is empty.
            if ((orderDataType == 1 ? mOrdersAdapter.getItemCount() : mOrdersAdapter1.getItemCount()) == 0) {
                showNoDataHint(true);
            }
            // The footer reads TheEnd only when the last page came back empty and some orders
            // exist; otherwise it is Normal. Example: 12 cached orders with haveMore false give
            // TheEnd, while an empty list gives Normal under the empty hint.
            if (!haveMore && (mOrdersAdapter.getItemCount() != 0 || mOrdersAdapter1.getItemCount() != 0)) {
                RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 0, LoadingFooter.State.Normal, null);
            }
        } else {
            // network request.
            refreshDatas();
        }
    }

    /**
     * Shows the spinner and runs the pull-to-refresh path, so its taskRunning and network checks
     * apply here too.
     */
    private void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    /**
     * Body of task 6: the selected SKUs serialized under skuSelected292.
     */
    private HashMap<String, Object> batchAddProduct2CartArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("skuSelected292", parentT.list2JSON(selectProductList));
        return arg;
    }

    @Override
    public HttpResult doTask(int tasktype, Object... params) throws Exception {
        // Task numbers 1 to 10 each map to one call; any other number, 0 in this class, runs the
        // order query.
        if (1 == tasktype) {
            JSONObject reason = (JSONObject) params[0];
            // Relies on order having been set by cancelBtnTap before the picker returned a reason.
            return HttpService.cancelOrder(order.optString("id"), reason.optString("key"), 1);
        } else if (2 == tasktype) {
            return HttpService.getCanUsePayType(data.optString("id"));
        } else if (3 == tasktype) {
            return HttpService.calculateOrderForPay(switchPaymentArg());
        } else if (4 == tasktype) {
            return HttpService.payOrder(payOrderArg());
        } else if (5 == tasktype) {
            return HttpService.getBuyAgainOrderProduct((String) params[0]);
        } else if (6 == tasktype) {
            return HttpService.batchAddProductToCart(batchAddProduct2CartArg());
        } else if (7 == tasktype) {
            return HttpService.getAccountBindingInfo();
        } else if (8 == tasktype) {
            return HttpService.getPackageTrack((String) params[0]);
        } else if (9 == tasktype) {
            return HttpService.getCanUsePayType_checkout(payOrderNo);
        } else if (10 == tasktype) {
            return HttpService.hideStoreOrder((String) params[0]);
        }
        // The page moves forward only for a load-more while more remain; a refresh keeps the 1 set
        // by the refresh listener. Example: after page 2, the next scroll requests page 3 and
        // flagPage becomes 3.
        if (loadMore && haveMore) page += 1;
        flagPage = page;
        return HttpService.queryOrder(category, page, orderCreateFrom, orderCreateEnd);
    }

    @Override
    public void taskDone(int tasktype, HttpResult result) {
        // The running flag is cleared only for the task types that set it before starting, and
        // the refresh spinner is turned off only when the order query completes.
        if (0 == tasktype || 2 == tasktype || 3 == tasktype || 4 == tasktype || 9 == tasktype) {
            taskRunning = false;
        }
        if (0 == tasktype) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // A null result only shows the default error. It does not reach parentT.taskDone. A
        // failed load-more returns the footer to Normal so the same page can be requested again.
        if (result == null) {
            if (0 == tasktype && loadMore) {
                page -= 1;
                RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 0, LoadingFooter.State.Normal, null);
            }
            parentT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == tasktype) {
                order = null;
                // Clears every category's cache, not only this one, then reloads this category;
                // the others query again the next time loadDatas runs for them.
                parentT.allDatas.clear();
                refreshDatas();
                return;
            } else if (2 == tasktype || 9 == tasktype) {
                JSONArray array = AppUtil.toJsonArray((String) result.payload);
                String noPaymentTip = "";
                String firstOrderTips = "";
                JSONObject additionalData = null;
                long currentTime = 0L;
                if (!AppUtil.isNull(result.rawJson)) {
                    noPaymentTip = result.rawJson.optString("NoPaymentTip");
                    // expireMseconds becomes the dialog's countdown; without rawJson both tips
                    // stay empty and the countdown is 0.
                    currentTime = result.rawJson.optLong("expireMseconds");
                    firstOrderTips = result.rawJson.optString("firstOrderTips");
                    additionalData = result.rawJson.optJSONObject("additionalData");
                }
                // The dialog is stored before tryFindDefaultPayment so the price result from task
                // 3 can update it.
                payDetailFragment = new DialogPayMethod();
                payDetailFragment.initData(array, noPaymentTip, firstOrderTips, additionalData, parentT);
                payDetailFragment.setCountDownTime(currentTime);
                payDetailFragment.setPwdCallBackListener(this);
                // Set before tryFindDefaultPayment so that updatePrice for the default type sends
                // a price request. With no default type the flag stays true and the user's first
                // pick sends it.
                isRequestPrice = true;
                tryFindDefaultPayment(array);
                FragmentTransaction beginTransaction = parentT.getSupportFragmentManager().beginTransaction();
                beginTransaction.add(payDetailFragment, "DialogPayMethod");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state; such a dialog is not restored.
                beginTransaction.commitAllowingStateLoss();
                return;
            } else if (3 == tasktype) {
                // Shows the server's computed totals; if no dialog is stored the result is
                // dropped.
                JSONObject result_ = AppUtil.toJsonObject((String) result.payload);
                if (null != result_) {
                    String totalFeeShow = result_.optString("totalFeeUnitShow");
                    if (payDetailFragment != null) {
                        payDetailFragment.updatePayTxt(totalFeeShow);
                        payDetailFragment.setTotalPrice(result_.optString("sourceFeeShow"));
                    }
                }
                return;
            } else if (4 == tasktype) {
                if (payDetailFragment != null) {
                    payDetailFragment.dismissAllowingStateLoss();
                }
                // The password path only reloads the list; other payments route on the returned
                // target.
                if (isKpayOrder) {
                    parentT.allDatas.clear();
                    refreshDatas();
                } else {
                    // Payment value 10 reopens the order list activity, and value 20 with
                    // toPayResultPage goes straight to PayOrderT before targetType is checked.
                    if (10L == payType.optLong("value")) {
                        open(MyOrderLT.class, true);
                    } else {
                        JSONObject result1 = AppUtil.toJsonObject((String) result.payload);
                        String targetType = result1.optString("targetType");//H5、USSD
                        String transactionNo = result1.optString("transactionNo");
                        String payNo = result1.optString("payNo");

                        if (payType.optLong("value") == 20L && result1.optBoolean("toPayResultPage")) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("transactionNo", transactionNo);
                            params.put("payNo", payNo);
                            params.put("isFromOrderList", true);
                            params.put("toPayResultPage", result1.optBoolean("toPayResultPage"));
                            params.put("amount", payType.optString("inputKpayDeduct"));
                            open(PayOrderT.class, params);
                            return;
                        }

                        // H5 opens payTarget in a web view when it is not blank; USSD and
                        // VERIFICATION open PayOrderT with targetType 6 and 7. Any other
                        // targetType does nothing after the dialog closes.
                        if ("H5".equals(targetType)) {
                            String payTarget = result1.optString("payTarget");//url
                            if (StringUtils.isNotBlank(payTarget)) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("title", parentT.id2String(R.string.checkout_pay));
                                params.put("url", payTarget);
                                params.put("isFromPay", false);
                                params.put("moreType", 3);
                                params.put("fillDeductAmount", payType.optString("inputKpayDeduct"));
                                parentT.openWebView(params);
                            }
                        } else if ("USSD".equals(targetType)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("targetType", 6);
                            params.put("transactionNo", transactionNo);
                            params.put("isFromOrderList", true);
                            params.put("toPayResultPage", result1.optBoolean("toPayResultPage"));
                            params.put("amount", payType.optString("inputKpayDeduct"));
                            open(PayOrderT.class, params);
                        } else if ("VERIFICATION".equals(targetType)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("targetType", 7);
                            params.put("transactionNo", transactionNo);
                            params.put("isFromOrderList", true);
                            params.put("toPayResultPage", result1.optBoolean("toPayResultPage"));
                            params.put("amount", payType.optString("inputKpayDeduct"));
                            open(PayOrderT.class, params);
                        }
                    }
                }
                return;
            } else if (5 == tasktype) {
                JSONObject json = AppUtil.toJsonObject((String) result.payload);
                // Show type 1 asks through DialogBuyAgain, type 2 goes straight to checkout with
                // every buyable item, and any other value shows the server message.
                int buyAgainPopupShowType = json.optInt("buyAgainPopupShowType");
                if (buyAgainPopupShowType == 1) {
                    if (!AppUtil.isNull(json)) {
                        HashMap<String, Object> properties = new HashMap<>();
                        // The analytics type is 2 when the response has no showBuyAgainItems and 3
                        // when it does.
                        if (AppUtil.isNull(json.optJSONArray("showBuyAgainItems"))) {
                            properties.put("PayAgainDialog_Type", "2");
                        } else {
                            properties.put("PayAgainDialog_Type", "3");
                        }
                        DialogBuyAgain dialogPrice = new DialogBuyAgain(parentT, json, new DialogBuyAgain.OnBuyListener() {
                            @Override
                            public void add2Cart(JSONArray buyAgainItems) {
                                properties.put("PayAgainDialog_ButtonName", "Add to cart");
                                SensorsUtil.track("PayAgainDialogClick", properties);
                                selectProductList.clear();
                                // Add to cart keeps only items flagged canAddToCart; task 6 then
                                // sends whatever is in selectProductList.
                                for (int i = 0; buyAgainItems != null && i < buyAgainItems.length(); i++) {
                                    JSONObject productInfo = buyAgainItems.optJSONObject(i);
                                    if (productInfo.optBoolean("canAddToCart")) {
                                        JSONObject jsObj = new JSONObject();
                                        parentT.addKeyValue2JsonObject(jsObj, "skuId", productInfo.optString("productSkuId"));
                                        parentT.addKeyValue2JsonObject(jsObj, "stockSelected", productInfo.optString("quantity"));
                                        parentT.addKeyValue2JsonObject(jsObj, "transportationType", productInfo.optString("transportationType"));
                                        selectProductList.add(jsObj);
                                    }
                                }
                                executeWeb(6, null);
                            }

                            @Override
                            public void directBuy(JSONArray buyAgainItems) {
                                properties.put("PayAgainDialog_ButtonName", "Buy now");
                                SensorsUtil.track("PayAgainDialogClick", properties);
                                selectProductList.clear();
                                // Buy now keeps items flagged canBuy and opens checkout only when
                                // at least one qualifies; request code 300 brings the outcome back
                                // to onActivityResult.
                                for (int i = 0; buyAgainItems != null && i < buyAgainItems.length(); i++) {
                                    JSONObject productInfo = buyAgainItems.optJSONObject(i);
                                    if (productInfo.optBoolean("canBuy")) {
                                        JSONObject jsObj = new JSONObject();
                                        parentT.addKeyValue2JsonObject(jsObj, "skuId", productInfo.optString("productSkuId"));
                                        parentT.addKeyValue2JsonObject(jsObj, "stockSelected", productInfo.optString("quantity"));
                                        parentT.addKeyValue2JsonObject(jsObj, "transportationType", productInfo.optString("transportationType"));
                                        selectProductList.add(jsObj);
                                    }
                                }
                                if (selectProductList.size() > 0) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("skuSelected", parentT.list2JSON(selectProductList));
                                    params.put("orderFrom", "submitOrderDetail_MyOrders");
                                    params.put("createOrderFrom", 3);
                                    open(CartCheckOutT.class, 300, params);
                                }
                            }
                        });
                        if (parentT.isValidContext(parentT)) dialogPrice.show();
                    }
                } else if (buyAgainPopupShowType == 2) {
                    JSONArray allBuyAgainItems = json.optJSONArray("allBuyAgainItems");
                    selectProductList.clear();
                    // Same filter and checkout as Buy now, applied to allBuyAgainItems without
                    // showing a dialog.
                    for (int i = 0; allBuyAgainItems != null && i < allBuyAgainItems.length(); i++) {
                        JSONObject productInfo = allBuyAgainItems.optJSONObject(i);
                        if (productInfo.optBoolean("canBuy")) {
                            JSONObject jsObj = new JSONObject();
                            parentT.addKeyValue2JsonObject(jsObj, "skuId", productInfo.optString("productSkuId"));
                            parentT.addKeyValue2JsonObject(jsObj, "stockSelected", productInfo.optString("quantity"));
                            parentT.addKeyValue2JsonObject(jsObj, "transportationType", productInfo.optString("transportationType"));
                            selectProductList.add(jsObj);
                        }
                    }
                    if (selectProductList.size() > 0) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("skuSelected", parentT.list2JSON(selectProductList));
                        params.put("orderFrom", "submitOrderDetail_MyOrders");
                        params.put("createOrderFrom", 3);
                        open(CartCheckOutT.class, 300, params);
                    }
                } else {
                    new AlertDialog.Builder(parentT).setMessage(json.optString("msg")).setPositiveButton(parentT.id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("PayAgainDialog_Type", "1");
                            properties.put("PayAgainDialog_ButtonName", "");
                            SensorsUtil.track("PayAgainDialogClick", properties);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                return;
            } else if (6 == tasktype) {
                open(ShoppingCartT.class);
                return;
            } else if (7 == tasktype) {
                // A null payload leaves bindingData null and the header as it was.
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                updateVerifyStatus(data);
                return;
            } else if (8 == tasktype) {
                JSONObject json = AppUtil.toJsonObject((String) result.payload);
                // directJump opens one package's detail by expressNo; otherwise the raw payload
                // goes to the package list screen.
                boolean directJump = json.optBoolean("directJump");
                if (directJump) {
                    open(PackageTrackDetailT.class, "expressNo", json.optString("expressNo"));
                } else {
                    open(PackageTrackDetailListT.class, "data", (String) result.payload);
                }
                return;
            }
            // A successful delete shows the toast, starts a fresh query and returns.
            if (10 == tasktype) {
                parentT.toast(parentT.id2String(R.string.delete_success_txt));
                refreshDatas();
                return;
            } else if (tasktype == 0) {
                long callBegin = System.currentTimeMillis();
            }
            JSONArray array = AppUtil.toJsonArray((String) result.payload);
            // The adapter type comes from a substring test on the raw payload: text containing
            // both payNo and storeOrderVOList selects 1, any other text selects 2.
            if (((String) result.payload).contains("payNo") && ((String) result.payload).contains("storeOrderVOList")) {
                orderDataType = 1;
            } else {
                orderDataType = 2;
            }
            // Only the first page installs a new adapter; later pages reuse the current one.
            if (flagPage == 1) {
                initAdapter();
            }
            // A refresh replaces the cached array; load-more appends each new order to it,
            // starting a new array if none is cached. Example: 10 cached plus 10 new gives 20.
            if (!loadMore) {
                parentT.allDatas.put(category, array);
            } else {
                JSONArray existingOrders = parentT.allDatas.get(category);
                if (existingOrders == null) {
                    existingOrders = new JSONArray();
                }
                for (int i = 0; array != null && i < array.length(); i++)
                    existingOrders.put(array.optJSONObject(i));
                parentT.allDatas.put(category, existingOrders);
            }
            if (parentT.allDatas.get(category) != null)
                parentT.allDatas.get(category).length();
            // Any non-empty page counts as possibly having more, and only an empty page stops
            // loading. Example: page 3 returning 0 orders sets haveMore false and the footer to
            // TheEnd.
            haveMore = array.length() > 0;
            // loadDatas now finds the category cached and renders it without another request.
            loadDatas();
            // The tip slides in only on the first page of the -10 category, when base data has
            // orderListTips and either adapter holds orders.
            if ("-10".equals(category) && flagPage == 1) {
                if (App.getInstance().getBaseData().optJSONArray("orderListTips").length() > 0 && (mOrdersAdapter.getItemCount() > 0 || mOrdersAdapter1.getItemCount() > 0)) {
                    startAnimate();
                }
            }
        } else {
            // A failed payment-type request still builds the pay dialog from whatever list it
            // carries, but no countdown is set.
            if (2 == tasktype) {
                JSONObject additionalData = null;
                JSONArray array = AppUtil.toJsonArray((String) result.payload);
                String noPaymentTip = "";
                String firstOrderTips = "";
                if (!AppUtil.isNull(result.rawJson)) {
                    noPaymentTip = result.rawJson.optString("NoPaymentTip");
                    firstOrderTips = result.rawJson.optString("firstOrderTips");
                    additionalData = result.rawJson.optJSONObject("additionalData");
                }
                payDetailFragment = new DialogPayMethod();
                payDetailFragment.initData(array, noPaymentTip, firstOrderTips, additionalData, parentT);
                payDetailFragment.setPwdCallBackListener(this);
                isRequestPrice = true;
                tryFindDefaultPayment(array);
                FragmentTransaction beginTransaction = parentT.getSupportFragmentManager().beginTransaction();
                beginTransaction.add(payDetailFragment, "DialogPayMethod");
                beginTransaction.commitAllowingStateLoss();
            }
        }
        // Only the query and failed results reach here. Every successful branch above
        // that returns skips it.
        parentT.taskDone(tasktype, result);
    }

    private void updateVerifyStatus(JSONObject data) {
        bindingData = data;
        if (null == bindingData) return;
        // The header stays while any of phone binding, email binding or email subscription is
        // missing and is removed once all three are true.
        if (bindingData.optBoolean("isBindingPhone") && bindingData.optBoolean("isBindingEmail") && bindingData.optBoolean("isSubscribeEmail")) {
            RecyclerViewUtils.removeHeaderView(mRecyclerView);
        } else {
            RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        }
        // The texts follow the same priority as the click handler; when all three are true they
        // are left unchanged while the header is off the list.
        if (!bindingData.optBoolean("isBindingPhone")) {
            verifyContentTxt.setText(bindingData.optString("notBindingPhoneAlertMes"));
            verifyBtn.setText(bindingData.optString("bindingPhoneButtonMes"));
        } else if (!bindingData.optBoolean("isBindingEmail")) {
            verifyContentTxt.setText(bindingData.optString("notBindingEmailAlertMes"));
            verifyBtn.setText(bindingData.optString("bindingEmailButtonMes"));
        } else if (!bindingData.optBoolean("isSubscribeEmail")) {
            verifyContentTxt.setText(bindingData.optString("subscribeEmailAlertMes"));
            verifyBtn.setText(bindingData.optString("subscribeEmailButtonMes"));
        }
    }

    private void startAnimate() {
        feedbackCouponTxt.setVisibility(View.VISIBLE);
        feedbackCouponTxt.setText(App.getInstance().getBaseData().optJSONArray("orderListTips").optJSONObject(0).optString("value"));
        // Slides the first orderListTips value up from the common_90 offset to its resting place
        // over 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(feedbackCouponTxt, "translationY",
                parentT.getResources().getDimension(R.dimen.common_90), 0);
        animator.setDuration(400);
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is used for checkout and order detail; results 200 and 202 drop this
        // category's cache, so loadDatas queries again.
        if (requestCode == 300 && resultCode == 200) {
            parentT.allDatas.remove(category);
            loadDatas();
        } else if (requestCode == 300 && resultCode == 202) {
            parentT.allDatas.remove(category);
            loadDatas();
        }
    }

    private void tryFindDefaultPayment(JSONArray paymentTypes) {
        // Picks the first entry marked isDefault; later ones are ignored, and with none
        // updatePrice is not called.
        for (int i = 0; i < paymentTypes.length(); i++) {
            JSONObject paymentType = paymentTypes.optJSONObject(i);
            if (paymentType.optBoolean("isDefault")) {
                updatePrice(paymentType);
                break;
            }
        }
    }

    /**
     * Arguments for task 3: payType falls back to 0 when none is chosen, and each order number is
     * added only when not empty.
     */
    private HashMap<String, Object> switchPaymentArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("payType", null == payType ? 0 : payType.optLong("value"));
        if (!StringUtils.isEmpty(payRefNo)) {
            arg.put("storeOrderNo", payRefNo);
        }
        if (!StringUtils.isEmpty(payOrderNo)) {
            arg.put("payOrderNo", payOrderNo);
        }
        return arg;
    }

    /**
     * Arguments for task 4: the same as switchPaymentArg plus kpayPassword when a password was
     * confirmed.
     */
    private HashMap<String, Object> payOrderArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("payType", null == payType ? 0 : payType.optLong("value"));
        if (!StringUtils.isEmpty(safeCode)) {
            arg.put("kpayPassword", safeCode);
        }
        if (!StringUtils.isEmpty(payRefNo)) {
            arg.put("storeOrderNo", payRefNo);
        }
        if (!StringUtils.isEmpty(payOrderNo)) {
            arg.put("payOrderNo", payOrderNo);
        }
        return arg;
    }

    @Override
    public void confirmPwd(String safeCode) {
        // Stores the confirmed password and sets isKpayOrder so taskDone reloads the list
        // afterwards; a confirm while another guarded task runs is dropped.
        this.safeCode = safeCode;
        isKpayOrder = true;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(4, "");
        }
    }

    @Override
    public void updatePrice(JSONObject payType) {
        this.payType = payType;
        // The first call after a pay dialog opens asks the server for the price. The flag is
        // cleared even when the network check fails, so later picks only copy needPayFeeShow and
        // sourceFeeShow into the dialog.
        if (isRequestPrice) {
            isRequestPrice = false;

            if (!parentT.isNetOk()) {
                return;
            }
            if (!taskRunning) {
                taskRunning = true;
                executeWeb(3, null);
            }
        } else {
            if (payDetailFragment != null) {
                payDetailFragment.updatePayTxt(payType.optString("needPayFeeShow"));
                payDetailFragment.setTotalPrice(payType.optString("sourceFeeShow"));
            }
        }
    }

    @Override
    public void goPay(JSONObject payType) {
        // Clears isKpayOrder so taskDone routes on the returned payment target.
        this.payType = payType;
        isKpayOrder = false;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(4, null);
        }
    }

    @Override
    public void goKpayActivate(JSONObject result) {
        // Opens the returned targetUrl in the in-app web view; a blank url does nothing.
        String url = result.optString("targetUrl");
        if (StringUtils.isBlank(url)) return;
        ALog.e("KPay url:" + url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", "K-Pay");
        params.put("url", url);
        params.put("isFromPay", false);
        params.put("customPageName", "kPay-Self");
        params.put("moreType", 2);
        parentT.openWebView(params);
    }

    @Override
    public void goCallService() {
        // Opens the reset-password page from base data in WebViewT; nothing happens when the url
        // is blank.
        String kPayResetPwdUrl = App.INSTANCE.getBaseData().optString("kPayResetPwdUrl");
        if (StringUtils.isBlank(kPayResetPwdUrl))
            return;
        ALog.e("KPay url:" + kPayResetPwdUrl);

        HashMap<String, Object> params = new HashMap<>();
        params.put("title", App.INSTANCE.getBaseData().optString("kPayResetPwdTitle"));
        params.put("url", kPayResetPwdUrl);
        params.put("moreType", 2);
        open(WebViewT.class, params);
    }

    @Override
    public void goMyOrderLT() {
    }

    private void cancelBtnTap(JSONObject order) {
        // Remembers the order for task 1; the picker is built once and reused, keeping the reasons
        // read in onCreateView.
        this.order = order;
        if (reasonPicker == null)
            reasonPicker = new OrderCancelReasonPicker(parentT, this, cancelReasons);
        reasonPicker.showAtLocation(mRecyclerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void callBack(JSONObject reason) {
        // The picked reason's key is sent along with the remembered order's id.
        executeWeb(1, AppT.DEFAULT_TASK_TEXT, reason);
    }

    /**
     * 订单追踪埋点
     *
     * @param data
     */
    @Override
    public void onTrackOrder(JSONObject data) {
        if (null == data) return;
        JSONObject orderStatusBtn = data.optJSONObject("orderLogistic");
        if (AppUtil.isNull(data) || AppUtil.isNull(orderStatusBtn)) return;
        SensorsUtil.track("Trackclick");
        // Logistic type 3 fetches package tracking through task 8; any other type opens the
        // logistic url directly.
        if (3 == orderStatusBtn.optInt("type")) {
            executeWeb(8, AppT.DEFAULT_TASK_TEXT, data.optString("storeOrderNo"));
        } else {
            Map<String, Object> args = new HashMap<>();
            args.put("url", orderStatusBtn.optString("url"));
            args.put("moreType", 2);
            parentT.openWebView(args);
        }
    }

    /**
     * 刷新按钮点击
     *
     * @param data
     */
    @Override
    public void onRefreshOrder(JSONObject data) {
        // Request code 300 lets a 200 or 202 result from the detail screen reload this category.
        open(CartOrderDetail.class, 300, "data", data);
    }

    @Override
    public void onPayOrder(JSONObject data) {
        // Fetches payment types by pay number through task 9; skipped while a guarded task runs.
        payOrderNo = data.optString("payNo");
        this.data = data;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(9, AppT.DEFAULT_TASK_TEXT);
        }
    }

    @Override
    public void onDeleteOrder(JSONObject data) {
        // Deletion starts only after the user confirms; on success taskDone shows a toast and
        // refreshes.
        new AlertDialog.Builder(parentT).setMessage(getString(R.string.delete_order_txt)).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//确认
                executeWeb(10, AppT.DEFAULT_TASK_TEXT, data.optString("storeOrderNo"));
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    @Override
    public void onCancelOrder(JSONObject data) {
        cancelBtnTap(data);
    }

    @Override
    public void doTrack(JSONObject order) {
        if (null == order) return;
        JSONObject orderStatusBtn = order.optJSONObject("orderLogistic");
        if (AppUtil.isNull(order) || AppUtil.isNull(orderStatusBtn)) return;
        SensorsUtil.track("Trackclick");
        // Same routing as onTrackOrder: type 3 goes through task 8, anything else opens the url.
        if (3 == orderStatusBtn.optInt("type")) {
            executeWeb(8, AppT.DEFAULT_TASK_TEXT, order.optString("storeOrderNo"));
        } else {
            Map<String, Object> args = new HashMap<>();
            args.put("url", orderStatusBtn.optString("url"));
            args.put("moreType", 2);
            parentT.openWebView(args);
        }
    }

    @Override
    public void doCancel(JSONObject order) {
        cancelBtnTap(order);
    }

    @Override
    public void doRefresh(JSONObject data) {
        // Request code 300 lets a 200 or 202 result from the detail screen reload this category.
        open(CartOrderDetail.class, 300, "data", data);
    }

    @Override
    public void doShare(JSONObject reason) {

    }

    @Override
    public void doBuyAgain(JSONObject order) {
        // Rapid repeat taps are ignored so one buy-again query starts per tap burst.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        SensorsUtil.track("PayAgainClick", "PayAgainClick_from", "My Orders");

        executeWeb(5, null, order.optString("storeOrderNo"));
    }

    @Override
    public void doPay(JSONObject data) {
        // Fetches payment types for this store order (task 2 reads its id); payOrderNo is cleared
        // so the price and pay calls send only storeOrderNo.
        payRefNo = data.optString("storeOrderNo");
        payOrderNo = null;
        this.data = data;
        if (!taskRunning) {
            taskRunning = true;
            executeWeb(2, AppT.DEFAULT_TASK_TEXT);
        }
    }

    @Override
    public void doDelete(JSONObject data) {
        // Same confirm-then-delete flow as onDeleteOrder.
        new AlertDialog.Builder(parentT).setMessage(getString(R.string.delete_order_txt)).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//确认
                executeWeb(10, AppT.DEFAULT_TASK_TEXT, data.optString("storeOrderNo"));
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh while a guarded task runs, or without network, only stops the spinner;
            // otherwise paging is reset and page 1 is queried.
            if (taskRunning || !parentT.isNetOk()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            taskRunning = true;
            loadMore = false;
            page = 1;
            startTime = System.currentTimeMillis();
            executeWeb(0, null);
        }
    };

    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@OrderListthe state is Loading, just wait..");
            } else if (state == LoadingFooter.State.Normal) {
                // 处于正常状态，可以加载更多数据
                ALog.i("@OrderListthe state is Normal, just wait..");
            } else if (state == LoadingFooter.State.TheEnd) {
                // 处于底部了，不做操作
                ALog.i("@OrderListthe state is TheEnd, just wait..");
            }
            // Only a footer that is not Loading can start another page; the next checks require no
            // running task, more pages and network.
            if (state == LoadingFooter.State.Loading)
                return;

            if (taskRunning || !haveMore || !parentT.isNetOk())
                return;

            // The footer shows Loading before the request; taskDone later sets it through
            // loadDatas, or back to Normal on a null result.
            RecyclerViewStateUtils.setFooterViewState(parentT, mRecyclerView, 20, LoadingFooter.State.Loading, null);
            loadMore = true;
            taskRunning = true;
            // doTask advances page because loadMore is now true.
            executeWeb(0, null);
        }
    };
}
