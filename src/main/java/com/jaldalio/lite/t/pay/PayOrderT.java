/*
 * Runs one payment screen for a single transaction. It loads page settings from the server,
 * collects a phone number and, depending on targetType 6 or 7, a verification code. It then
 * submits the payment and polls its status until the server reports success. Each server call is a
 * numbered task: doTask maps the number to an HttpService request, and taskDone applies the result
 * to the views, often chaining the next task (8 leads to 2, 3 leads to 5, and 10 reruns 1 and 7).
 * pageData, mnoData, kpayDeductData and the payment replies are shared state that later clicks and
 * watchers read, so several handlers return early while the object they need is still null. An
 * optional kpay deduction block covers part of the order, and onDestroy stops the two countdowns
 * and the 8-second polling Timer.
 */
package com.jaldalio.lite.t.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.AppT;
import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.CheckInputUtil;
import com.android.util.SensorsUtil;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogSelectPayMethod;
import com.jaldalio.lite.t.dialog.PayOrderPhoneNumberPop;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.util.TimeCountForPay;
import com.jaldalio.lite.t.view.MoneyValueFilter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, as the receiver of numbers picked in the
 * phone-history popup, and as the listener of the polling task, whose onTimer sends status
 * queries.
 */
public class PayOrderT extends BaseT implements View.OnClickListener, PayOrderPhoneNumberPop.PhoneNumberSelectListener,ITimerListener {

    TextView referenceNoTxt,priceUnitTxt,changePhoneNumberTxt,backToHomeTxt,backToMyOrderTxt,tryAgainBtn,bottomTipsTxt,
            enterMobileNumberHintTv,orderStatusTv,codeSendTv,msgTxt,orderMsgTv,payGuideTv,needHelpTv,totalPriceTxt,countDownTxt;
    TextView requestPaymentBtn;
    TextView topTipsTv;
    TextView requestCompletedBtn;
    EditText mobileNumberEt,verifyCodeEt,inputKpayEt;
    LinearLayout payInputPhoneNumberLayout,unfinishedPaymentLayout,requestCompletedLayout,getCodeLayout,bottomTipsLayout,orderStatusLayout,orderSuccessBtns,kpayLayout,mobileNumberLayout;
    private PayOrderPhoneNumberPop mPayOrderPhoneNumberPop;
    /**
     * Chooses the flow. In flow 6 the code row appears only after a failed payment reply carries
     * verifyStatus -100. Flow 7 shows the code row from the start and requires a code before
     * paying. Other values leave both pay branches unused.
     */
    private int targetType;
    private String transactionNo;
    /**
     * Payload of the last failed make-payment reply; its codeTipsText is shown when a code is
     * requested in flow 6.
     */
    private JSONObject makePaymentFalseData;
    TextView payTv,getCodeTxt,kpayBalanceHintTv;
    ImageView topHintImg;
    /**
     * Resend countdown for the get-code button, created once in initTimeCount and restarted on
     * each use.
     */
    private TimeCountForPay mTimeCount;
    /**
     * Countdown of the time left before the order expires, started from pageData expireMseconds.
     */
    private TimeCount mTimeCount1;
    /**
     * Records whether the phone and the code were both filled at the last flow-6 pay attempt. On a
     * -100 failure this decides between showing the server message and requesting a new code.
     */
    private boolean isPhoneAndCode;
    /**
     * Get-code button label taken from a failed reply's getOptBtnText; it is passed to the resend
     * countdown when that countdown is first created.
     */
    private String sendCodeBtnName="";

    private String payNo;
    /**
     * Reply of a successful make-payment, read later by the completed-button and help clicks.
     */
    private JSONObject makePaymentData;
    /**
     * pageData comes from task 1 and selectSourceMno is the chosen payment source (null when
     * none). mnoData is the task-6 lookup reply and kpayDeductData the task-7 reply.
     */
    private JSONObject pageData,selectSourceMno,mnoData, kpayDeductData;
    private JSONArray payMethodDatas;
    /**
     * amount starts as the intent extra and pre-fills the deduction field. It is replaced by that
     * field's text when the deduction is confirmed, so task 8 sends the typed value.
     */
    private String sourceAmountStr,amount;
    private boolean isFromPay;
    /**
     * Polling timer started after a successful make-payment; it is null whenever no polling runs,
     * so initTimers starts at most one.
     */
    private Timer mTimer;
    /**
     * initKPayDeductInput is set after a refund so the next task-7 result clears and re-enables
     * the deduction field.
     */
    private boolean isFromOrderList,initKPayDeductInput,toPayResultPage,isKpayOrder;
    /**
     * Kept so that a repeated task-7 result can remove the previous limit watcher before adding
     * one with the new limits.
     */
    private TextWatcher kpayLimitWatcher;

    /**
     * Called from initPageUI only after pageData exists, because the title comes from its
     * pageName.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // 标题
        addTextViewByIdAndStr(R.id.navi_title_txt, pageData.optString("pageName"));
    }
    /**
     * The back arrow returns result 200. When the isFromPay extra is true it opens the order list;
     * otherwise it posts "1999" on the default EventBus before the normal back handling.
     */
    @Override
    public void onNaviLeftClick(View v) {
        setResult(200);
        if(isFromPay){
            open(MyOrderLT.class,"isFromPay",true,true);
        }else{
            EventBus.getDefault().post("1999");
            super.onNaviLeftClick(v);
        }

    }
    /**
     * Binds views and click listeners, reads the intent extras, then starts the first requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_activity);
        topTipsTv = (TextView) findViewById(R.id.top_tips_tv);
        topHintImg = findViewById(R.id.top_hint_img);
        referenceNoTxt = (TextView) findViewById(R.id.reference_no_txt);
        countDownTxt = findViewById(R.id.count_down_txt);
        totalPriceTxt = findViewById(R.id.total_price_txt);
        payInputPhoneNumberLayout=(LinearLayout)findViewById(R.id.pay_input_phone_number_layout);
        enterMobileNumberHintTv=findViewById(R.id.enter_mobile_number_hint_tv);
        codeSendTv=findViewById(R.id.code_send_tv);
        payTv=findViewById(R.id.pay_tv);
        mobileNumberEt=findViewById(R.id.mobile_number_et);
        changePhoneNumberTxt=findViewById(R.id.change_phone_number_txt);
        verifyCodeEt=findViewById(R.id.verify_code_et);
        msgTxt=findViewById(R.id.msg_txt);
        getCodeLayout=findViewById(R.id.get_code_layout);
        getCodeTxt=findViewById(R.id.get_code_txt);
        requestPaymentBtn=findViewById(R.id.request_payment_btn);
        bottomTipsLayout=findViewById(R.id.bottom_tips_layout);
        bottomTipsTxt=findViewById(R.id.bottom_tips_txt);
        orderStatusLayout=findViewById(R.id.order_status_layout);
        orderStatusTv=findViewById(R.id.order_status_tv);
        orderMsgTv=findViewById(R.id.order_msg_tv);
        backToHomeTxt=findViewById(R.id.back_to_home_txt);
        backToMyOrderTxt=findViewById(R.id.back_to_my_order_txt);
        tryAgainBtn=findViewById(R.id.try_again_txt);
        orderSuccessBtns=findViewById(R.id.order_success_btns);
        unfinishedPaymentLayout=findViewById(R.id.unfinished_payment_layout);
        payGuideTv=findViewById(R.id.pay_guide_tv);
        requestCompletedLayout=findViewById(R.id.request_completed_layout);
        requestCompletedBtn=findViewById(R.id.request_completed_btn);
        needHelpTv=findViewById(R.id.need_help_tv);
        mobileNumberLayout=findViewById(R.id.mobile_number_layout);
        kpayBalanceHintTv=findViewById(R.id.kpay_balance_hint_tv);
        kpayLayout=findViewById(R.id.kpay_layout);
        inputKpayEt=findViewById(R.id.input_kpay_et);
        priceUnitTxt=findViewById(R.id.price_unit_txt);

        findViewById(R.id.request_payment_btn).setOnClickListener(this);
        findViewById(R.id.get_code_txt).setOnClickListener(this);
        findViewById(R.id.change_phone_number_txt).setOnClickListener(this);
        findViewById(R.id.request_completed_layout).setOnClickListener(this);
        findViewById(R.id.need_help_tv).setOnClickListener(this);
        findViewById(R.id.back_to_home_txt).setOnClickListener(this);
        findViewById(R.id.back_to_my_order_txt).setOnClickListener(this);
        findViewById(R.id.try_again_txt).setOnClickListener(this);
        findViewById(R.id.pay_tv).setOnClickListener(this);
        targetType = getIntentInt("targetType");
        transactionNo=getIntentString("transactionNo");
        // With isKpayOrder the task-1 page load is skipped, so pageData stays null and the
        // handlers that need it return early.
        isKpayOrder=getIntentBoolean("isKpayOrder");
        isFromPay=getIntentBoolean("isFromPay");
        isFromOrderList=getIntentBoolean("isFromOrderList");
        amount=getIntentString("amount");
        payNo=getIntentString("payNo");
        toPayResultPage=getIntentBoolean("toPayResultPage");
        // Must follow reading targetType, since updateUI sets up the code row from it and needs no
        // page data.
        updateUI();
        if(!isKpayOrder){
            executeWeb(1,null);
        }
        // toPayResultPage shows the stored result for payNo through task 9; otherwise task 7
        // checks whether a deduction applies.
        if(toPayResultPage){
            executeWeb(9,null);
        }else {
            executeWeb(7,null);
        }

    }
    /**
     * Fills the form from pageData after task 1 succeeds; it runs again whenever a refund reruns
     * task 1.
     */
    private void initPageUI(){
        initNaviHeadView();
        referenceNoTxt.setText(pageData.optString("referenceShow"));
        totalPriceTxt.setText(pageData.optString("totalAmount"));
        enterMobileNumberHintTv.setText(pageData.optString("paySubTitle"));
        mobileNumberEt.setHint(pageData.optString("phoneNoInputLabel"));
        // Restarts the expiry countdown with the server's remaining milliseconds.
        setCountDownTime(pageData.optLong("expireMseconds"));
        // Total before any deduction, used by the deduction watcher below to show the amount still
        // to pay.
        sourceAmountStr=pageData.optString("sourceAmount");
        mobileNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit restyles the pay button. When needVerifyMNO is set and the number matches
            // phoneNoRegular, task 6 looks up payment sources for that number, so every matching
            // edit sends a new lookup.
            @Override
            public void afterTextChanged(Editable s) {
                updateRequestBtnState();
                if(pageData!=null&&pageData.optBoolean("needVerifyMNO")){
                    String phoneNoRegular=pageData.optString("phoneNoRegular");
                    if(CheckInputUtil.isMatch(phoneNoRegular,etTxt(mobileNumberEt))){
                        executeWeb(6,null);
                    }
                }

            }
        });
        // Top and bottom tips are shown only when the server sends non-blank text; bottomTips is
        // rendered as HTML.
        if(StringUtils.isNotBlank(pageData.optString("topTips"))){
            showView(topTipsTv);
            topTipsTv.setText(pageData.optString("topTips"));
        }else{
            hideView(topTipsTv,true);
        }
        if(StringUtils.isNotBlank(pageData.optString("bottomTips"))){
            showView(bottomTipsLayout);
            bottomTipsTxt.setText(Html.fromHtml(pageData.optString("bottomTips")));
        }else{
            hideView(bottomTipsLayout,true);
        }
        inputKpayEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the amount left after deduction. For sourceAmount 100.00 and input 30,
            // BigDecimal subtraction gives 70.00; the unit goes before the number when
            // unitPosition is left and after it otherwise. An empty field restores the plain
            // bottomTips.
            @Override
            public void afterTextChanged(Editable s) {
                String input=etTxt(inputKpayEt);
                if(StringUtils.isNotBlank(input)){
                    if(pageData.optString("unitPosition").equals("left")){
                        BigDecimal bd2=new BigDecimal(sourceAmountStr);
                        BigDecimal amount2=new BigDecimal(input);
                        BigDecimal minusAmount=bd2.subtract(amount2);
                        bottomTipsTxt.setText(Html.fromHtml(String.format("%s %s %s %s",pageData.optString("bottomTipsA"), pageData.optString("priceUnitShow"), minusAmount+"", pageData.optString("bottomTipsB"))));
                    }else{
                        BigDecimal bd2=new BigDecimal(sourceAmountStr);
                        BigDecimal amount2=new BigDecimal(input);
                        BigDecimal minusAmount=bd2.subtract(amount2);
                        bottomTipsTxt.setText(Html.fromHtml(String.format("%s %s %s %s",pageData.optString("bottomTipsA"),minusAmount+"", pageData.optString("priceUnitShow"), pageData.optString("bottomTipsB"))));
                    }


                }else{
                    bottomTipsTxt.setText(Html.fromHtml(pageData.optString("bottomTips")));
                }

            }
        });
        if(StringUtils.isNotBlank(pageData.optString("btnBtnText"))){
            requestPaymentBtn.setText(pageData.optString("btnBtnText"));
        }
        // With input history, the first stored number pre-fills the field. The watcher added above
        // is already attached, so this fill also updates the button and may start the MNO lookup.
        if(AppUtil.isNull(pageData.optJSONArray("inputHistory"))){
            hideView(changePhoneNumberTxt,true);
        }else{
            showView(changePhoneNumberTxt);
            changePhoneNumberTxt.setText(pageData.optString("selectPhoneNoText"));
            mobileNumberEt.setText(pageData.optJSONArray("inputHistory").optString(0));
        }
        // Flow 7 takes the get-code label and code hint from page data; flow 6 gets them later
        // from a failed make-payment reply.
        if(targetType ==7){
            getCodeTxt.setText(pageData.optString("getText"));
            verifyCodeEt.setHint(pageData.optString("codePlaceholder"));
        }
    }
    /**
     * Any running timer is cancelled and replaced, so each call counts down from the given
     * time.
     */
    private void setCountDownTime(long time){
        if(mTimeCount1!=null){
            mTimeCount1.cancel();
        }
        // Ticks every 1000 ms until the given time runs out.
        mTimeCount1 = new TimeCount(time, 1000);

        mTimeCount1.start();
    }
    /**
     * Writes the remaining expiry time into countDownTxt and hides it when the time reaches zero.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if(countDownTxt !=null){
                hideView(countDownTxt,true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Splits the remaining time: 3725000 ms is 3725 s, giving 1 h, 125 s / 60 = 2 min and
            // 5 s, shown as "1h 2min 5s Left".
            long hour=millisUntilFinished / 1000 / 3600;
            long minute1= millisUntilFinished / 1000 %3600/60;
            int second = (int) (millisUntilFinished / 1000)%60;
            if(countDownTxt !=null){
                countDownTxt.setText(String.format("%dh %dmin %ds Left",hour,minute1,second));
            }

        }

    }
    /**
     * Creates a Timer only when none exists. BaseTimerTask gets this activity as its
     * ITimerListener and is scheduled to run at once and then every 8000 ms; onTimer sends a
     * status query for each run.
     */
    private void initTimers() {
        if (mTimer == null) {
            mTimer = new Timer();
            BaseTimerTask task = new BaseTimerTask(this);
            mTimer.schedule(task, 0, 1000*8);// 只启动一次定时器
        }
    }
    /**
     * The orange full style marks a button as ready. Flow 6 needs a phone number and flow 7 needs
     * both phone and code; flow 7 also readies the get-code button once a phone is entered. Other
     * types leave the styles unchanged.
     */
    private void updateRequestBtnState(){
        if(targetType ==6){
            if(StringUtils.isNotEmpty(etTxt(mobileNumberEt))){
                requestPaymentBtn.setBackgroundResource(R.drawable.round_orange_full_100);
            }else{
                requestPaymentBtn.setBackgroundResource(R.drawable.round_orange_full_useless_100);
            }
        }else if(targetType ==7){
            if(StringUtils.isNotEmpty(etTxt(mobileNumberEt))&&StringUtils.isNotEmpty(etTxt(verifyCodeEt))){
                requestPaymentBtn.setBackgroundResource(R.drawable.round_orange_full_100);
            }else{
                requestPaymentBtn.setBackgroundResource(R.drawable.round_orange_full_useless_100);
            }
            if(StringUtils.isNotEmpty(etTxt(mobileNumberEt))){
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_100);
            }else{
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_useless_100);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and both countdowns so that no tick or status query is scheduled after the
        // screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimeCount1 != null) {
            mTimeCount1.cancel();
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
    /**
     * Sets up the code row by flow. Flow 6 hides it until the server asks for a code. Flow 7 shows
     * it and watches the code field so that the pay button follows both inputs.
     */
    private void updateUI() {
        if(targetType ==6){
            hideView(codeSendTv,true);
            hideView(getCodeLayout,true);
        }else if(targetType ==7){
            showView(getCodeLayout);
            if(StringUtils.isNotEmpty(etTxt(mobileNumberEt))){
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_100);
            }else{
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_useless_100);
            }
            verifyCodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateRequestBtnState();

                }
            });
        }

    }

    /**
     * Routes clicks by view id. Each early return calls the tracking helper itself, because
     * returning skips the call at the end.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_to_home_txt:
                goMain();
                break;
            // Leaves the screen like the back arrow, with one extra case: when the isFromOrderList
            // extra is true it also posts "1999" before going back.
            case R.id.back_to_my_order_txt:
                setResult(200);
                if(isFromPay){
                    open(MyOrderLT.class,"isFromPay",true,true);
                }else if(isFromOrderList){
                    EventBus.getDefault().post("1999");
                    goBack();
                }else{
                    goBack();
                }

                break;
            // Opens the phone-history popup under the number row with the current number, and
            // swaps the row background while it is open; dismissing restores it, with a null check
            // on the row.
            case R.id.change_phone_number_txt:
                if(AppUtil.isNull(pageData)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mPayOrderPhoneNumberPop=new PayOrderPhoneNumberPop(PayOrderT.this,tvTxt(mobileNumberEt),this, pageData.optJSONArray("inputHistory"),pageData);
                mPayOrderPhoneNumberPop.refreshData(pageData.optJSONArray("inputHistory"));
                mPayOrderPhoneNumberPop.showAsDropDown(findViewById(R.id.mobile_number_layout),0,-7);
                mobileNumberLayout.setBackgroundResource(R.drawable.round_big_gray_f8_new);
                mPayOrderPhoneNumberPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(mobileNumberLayout !=null){
                            mobileNumberLayout.setBackgroundResource(R.drawable.round_big_gray_f8);
                        }

                    }
                });
                break;
            // A phone number is required first. Flow 6 starts the 60-second resend countdown,
            // shows any codeTipsText from the last failed payment and sends task 4 for a code.
            // Flow 7 shows the server's getCodeText and sends no request.
            case R.id.get_code_txt:
                if(etIsNull(mobileNumberEt)){
                    toast("Please enter your Mobile Number");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if(targetType ==6){
                    initTimeCount();
                    if(!AppUtil.isNull(makePaymentFalseData)&&StringUtils.isNotEmpty(makePaymentFalseData.optString("codeTipsText"))){
                        toast(makePaymentFalseData.optString("codeTipsText"));
                    }
                    hideView(msgTxt,true);
                    executeWeb(4,null);
                }else if(targetType ==7){
                    if(AppUtil.isNull(pageData)){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    showCommonAlert(Html.fromHtml(pageData.optString("getCodeText")));
                }

                break;
            case R.id.request_completed_layout:
                if(!AppUtil.isNull(makePaymentData)&&StringUtils.isNotEmpty(makePaymentData.optString("notPaidToast"))){
                    toast(makePaymentData.optString("notPaidToast"));
                }
                break;
            case R.id.need_help_tv:
                if(AppUtil.isNull(makePaymentData)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if(StringUtils.isNotEmpty(makePaymentData.optString("payHelpUrl"))){
                    Map<String,Object> map=new HashMap<>();
                    map.put("url", makePaymentData.optString("payHelpUrl"));
                    openWebView(map);
                }
                break;
            // Opens the pay-method dialog with the current choice. A pick replaces selectSourceMno
            // and rebuilds the label from mnoData, so this expects task 6 to have filled mnoData
            // and payMethodDatas.
            case R.id.pay_tv:
                DialogSelectPayMethod dialogSelectPayMethod = new DialogSelectPayMethod(PayOrderT.this, selectSourceMno, payMethodDatas, new DialogSelectPayMethod.SetPayMethodListener() {
                    @Override
                    public void setPayMethod(JSONObject jsonObject) {
                        selectSourceMno = jsonObject;
                        payTv.setText(Html.fromHtml(String.format("%s[%s],<u><span style='color:#FF540D;'>%s</span></u>", mnoData.optString("paymentSelectMsg"),selectSourceMno.optString("paymentName"),mnoData.optString("btnText"))));
                    }
                });
                if (isValidContext(PayOrderT.this)) {
                    dialogSelectPayMethod.show();
                }
                break;
            // Checks run in order: page data loaded, phone entered, then an MNO chosen when
            // needVerifyMNO is set. A usable deduction then asks for confirmation instead of
            // paying directly.
            case R.id.request_payment_btn:
                if(AppUtil.isNull(pageData)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }else if(etIsNull(mobileNumberEt)){
                    toast("Please enter your Mobile Number");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }else if(pageData.optBoolean("needVerifyMNO")&&AppUtil.isNull(selectSourceMno)){
                    if(StringUtils.isNotBlank(pageData.optString("noSelectMnoTip"))){
                        toast(pageData.optString("noSelectMnoTip"));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }else if(!AppUtil.isNull(kpayDeductData)&&kpayDeductData.optBoolean("canUseKpayDeduct")){
                    if(isValidContext(PayOrderT.this)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(PayOrderT.this);
                        builder.setMessage(kpayDeductData.optString("confirmText")).setPositiveButton(kpayDeductData.optString("confirmBtnText"), new DialogInterface.OnClickListener() {
                            // Confirming copies the deduction input into amount and sends task 8;
                            // when task 8 succeeds, taskDone starts the payment with task 2.
                            public void onClick(DialogInterface dialog, int id) {
                                amount=etTxt(inputKpayEt);
                                executeWeb(8,null);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                            }
                        })
                                .setNegativeButton(kpayDeductData.optString("cancelBtnText"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).show();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }else{
                    // Flow 6 checks only the phone against phoneNoRegular. The code is optional,
                    // and isPhoneAndCode records whether one was given for the failure handling in
                    // taskDone.
                    if(targetType ==6){
                        if(CheckInputUtil.isMatch(pageData.optString("phoneNoRegular"),etTxt(mobileNumberEt))) {
                            if(StringUtils.isNotEmpty(etTxt(mobileNumberEt))&&StringUtils.isNotEmpty(etTxt(verifyCodeEt))){
                                isPhoneAndCode=true;
                            }else{
                                isPhoneAndCode=false;
                            }
                            executeWeb(2,null);
                            if(pageData!=null){
                                HashMap<String, Object>map=new HashMap<>();
                                map.put("PaymentInfoPageClick_ButtonName","Pay");
                                map.put("PaymentInfoPageClick_PayNO",pageData.optString("referenceNo"));
                                map.put("PaymentInfoPageClick_PayType",pageData.optString("paymentName"));
                                SensorsUtil.track("PaymentInfoPageClick",map);
                            }
                        }else{
                            toast(pageData.optString("phoneNoVerifyMsg"));
                        }
                    }else if(targetType ==7){
                        // Flow 7 needs a code; an empty code returns without any message.
                        if(etIsNull(verifyCodeEt)){
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }else if(CheckInputUtil.isMatch(pageData.optString("phoneNoRegular"),etTxt(mobileNumberEt))){
                            executeWeb(2,null);
                            if(pageData!=null){
                                HashMap<String, Object>map=new HashMap<>();
                                map.put("PaymentInfoPageClick_ButtonName","Pay");
                                map.put("PaymentInfoPageClick_PayNO",pageData.optString("referenceNo"));
                                map.put("PaymentInfoPageClick_PayType",pageData.optString("paymentName"));
                                SensorsUtil.track("PaymentInfoPageClick",map);
                            }
                        }else{
                            toast(pageData.optString("phoneNoVerifyMsg"));
                        }
                    }
                }


                break;
            case R.id.try_again_txt:
                // Task 5 asks the server to confirm the order again and shows the outcome.
                executeWeb(5,null);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    /**
     * Creates the resend countdown once, 60000 ms in 1000 ms steps, and restarts it on every call.
     * The label is passed only at creation, so a later sendCodeBtnName value does not reach an
     * existing instance.
     */
    private void initTimeCount(){
        if (mTimeCount ==null){
            mTimeCount= new TimeCountForPay(getCodeTxt,sendCodeBtnName,60000,1000);
        }
        mTimeCount.start();
    }
    /**
     * Builds the task-2 parameters. selectMNOId is sent only when a source is chosen. A typed code
     * is sent as verificationCode in flow 7 or as phoneNoVerifyCode in flow 6.
     */
    private HashMap<String, Object> makePaymentArgs() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("transactionNo", transactionNo);
        params.put("phoneNo", etTxt(mobileNumberEt));
        if(!AppUtil.isNull(selectSourceMno)){
            params.put("selectMNOId",selectSourceMno.optString("id"));
        }
        if(StringUtils.isNotEmpty(etTxt(verifyCodeEt))&&targetType==7){
            params.put("verificationCode",etTxt(verifyCodeEt));
        }
        if(StringUtils.isNotEmpty(etTxt(verifyCodeEt))&&targetType ==6){
            params.put("phoneNoVerifyCode",etTxt(verifyCodeEt));
        }

        return params;
    }

    /**
     * Maps each task number to one HttpService request, and taskDone handles the same numbers.
     * Task 10 expects the deduction record id as its first extra parameter; unknown numbers go to
     * the base class.
     */
    @Override
    public HttpResult doTask(int TheTask, Object... params_) throws Exception {
        if (TheTask == 1) {
            return HttpService.initPay(transactionNo);
        } else if (2 == TheTask) {
            return HttpService.makePayment(makePaymentArgs());
        } else if (3 == TheTask) {
            return HttpService.queryStatus(transactionNo);
        } else if (4 == TheTask) {
            return HttpService.getOptCode(etTxt(mobileNumberEt));
        } else if (5 == TheTask) {
            return HttpService.tryConfirmOrder(transactionNo);
        } else if (6 == TheTask){
            return HttpService.getPhoneMNO(etTxt(mobileNumberEt));
        }else if (7 == TheTask){
            return HttpService.checkKpayDeduct(transactionNo);
        }else if (8 == TheTask){
            return HttpService.confirmUseKpayDeduct(transactionNo,amount, etTxt(mobileNumberEt),etTxt(verifyCodeEt));
        }else if (9 == TheTask){
            return HttpService.getOrderStatus(payNo);
        }else if (10 == TheTask){
            return HttpService.refundDeduct((String) params_[0]);
        }
        return super.doTask(TheTask, params_);
    }

    @Override
    public void taskDone(int TheTask, HttpResult hr) {
        // Returning here, and on a failure without rawJson, skips the base taskDone call at the
        // end.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            if (TheTask == 1) {
                // Page data drives the whole form, so the UI is built only at this point.
                pageData=AppUtil.toJsonObject((String) hr.payload);
                initPageUI();
            } else if (2 == TheTask) {
                // A successful payment request swaps the form for the payment guide and starts
                // polling. Completion is detected by task 3, not by this reply.
                JSONObject data = AppUtil.toJsonObject((String) hr.payload);
                makePaymentData=data;
                hideView(topTipsTv,true);
                hideView(bottomTipsLayout,true);
                showView(unfinishedPaymentLayout);
                hideView(payInputPhoneNumberLayout,true);
                payGuideTv.setText(Html.fromHtml(data.optString("payGuide")));
                // The complete button and the underlined help link appear only when the reply
                // supplies them.
                if(data.optBoolean("showCompleteBtn")){
                    showView(requestCompletedLayout);
                    requestCompletedBtn.setText(data.optString("completeBtnText"));
                }else{
                    hideView(requestCompletedLayout,true);
                }
                if(StringUtils.isNotEmpty(data.optString("payHelpTitle"))){
                    showView(needHelpTv);
                    needHelpTv.setText(data.optString("payHelpTitle"));
                    needHelpTv.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);//下划线
                }else{
                    hideView(needHelpTv,true);
                }
                initTimers();

            } else if (3 == TheTask) {
                JSONObject data = AppUtil.toJsonObject((String) hr.payload);
                // Polling stops on the first paySuccess, and task 5 then fetches the final result
                // text; without success the timer keeps querying every 8 s.
                boolean paySuccess=data.optBoolean("paySuccess");
                if(paySuccess){
                    if(mTimer!=null){
                        mTimer.cancel();
                        mTimer=null;
                    }
                    executeWeb(5,null);
                }
            } else if (4 == TheTask) {
                // The send confirmation goes to codeSendTv; an empty message only hides the error
                // line msgTxt.
                if(StringUtils.isNotEmpty(hr.returnMsg)){
                    showView(codeSendTv);
                    codeSendTv.setText(hr.returnMsg);
                    codeSendTv.setTextColor(getResources().getColor(R.color.color_22));
                }else {
                    hideView(msgTxt,true);
                }

            }else if (5 == TheTask) {
                // Final outcome. Both branches hide the payment guide and the expiry countdown.
                // Success shows the home and order buttons, failure shows try-again, and each
                // branch tracks the result with the reference number.
                JSONObject data = AppUtil.toJsonObject((String) hr.payload);
                if(countDownTxt !=null){
                    hideView(countDownTxt,true);
                }
                if(data.optBoolean("paySuccess")){
                    if(pageData!=null){
                        HashMap<String, Object>map=new HashMap<>();
                        map.put("PaymentResultPage_Result","Succeed");
                        map.put("PaymentResultPage_PayNo",pageData.optString("referenceNo"));
                        SensorsUtil.track("PaymentResultPage",map);
                    }
                    hideView(payInputPhoneNumberLayout,true);
                    hideView(unfinishedPaymentLayout,true);
                    showView(orderStatusLayout);
                    showView(orderSuccessBtns);
                    backToHomeTxt.setText(data.optString("successBtn1"));
                    backToMyOrderTxt.setText(data.optString("successBtn2"));
                    hideView(tryAgainBtn,true);
                    orderStatusTv.setTextColor(getResources().getColor(R.color.color_00b3));
                }else{
                    if(pageData!=null){
                        HashMap<String, Object>map=new HashMap<>();
                        map.put("PaymentResultPage_Result","Failed");
                        map.put("PaymentResultPage_PayNo",pageData.optString("referenceNo"));
                        SensorsUtil.track("PaymentResultPage",map);
                    }
                    hideView(unfinishedPaymentLayout,true);
                    showView(orderStatusLayout);
                    hideView(orderSuccessBtns,true);
                    showView(tryAgainBtn);
                    tryAgainBtn.setText(data.optString("failedBtn1"));
                    orderStatusTv.setTextColor(getResources().getColor(R.color.color_fb06));
                }
                orderStatusTv.setText(data.optString("payStatusMsg"));
                orderMsgTv.setText(data.optString("payMsg"));
            }  else if (6 == TheTask) {
               // Picks the source whose id equals matchMnoId: a match stops the loop and a
               // mismatch clears the choice. A non-empty list therefore leaves either the match or
               // null, while a missing or empty list keeps the previous choice.
               mnoData = AppUtil.toJsonObject((String) hr.payload);
               payMethodDatas=mnoData.optJSONArray("sourceMnos");
                for(int i=0;payMethodDatas!=null&&i<payMethodDatas.length();i++){
                    JSONObject item=payMethodDatas.optJSONObject(i);
                    if(mnoData.optString("matchMnoId").equals(item.optString("id"))){
                        selectSourceMno=item;
                        break;
                    }else{
                        selectSourceMno=null;
                    }
                }
               // The method label appears only with labelMsg. paymentName adds the matched name in
               // brackets, and btnText is underlined as the change link.
               if(StringUtils.isNotBlank(mnoData.optString("labelMsg"))){
                   showView(payTv);
                   if(StringUtils.isBlank(mnoData.optString("paymentName"))){
                       payTv.setText(Html.fromHtml(String.format("%s,<u><span style='color:#FF540D;'>%s</span></u>", mnoData.optString("labelMsg"),mnoData.optString("btnText"))));
                   }else{
                       payTv.setText(Html.fromHtml(String.format("%s[%s],<u><span style='color:#FF540D;'>%s</span></u>", mnoData.optString("labelMsg"),mnoData.optString("paymentName"),mnoData.optString("btnText"))));
                   }
               }else{
                   hideView(payTv,true);
               }
            }else if (7 == TheTask) {
                // Task 7 decides the deduction block. When a refund is pending, a dialog that
                // cannot be cancelled offers either the refund (task 10 with the record id) or
                // leaving the screen like the back arrow.
                kpayDeductData=AppUtil.toJsonObject((String) hr.payload);
                if(kpayDeductData.optBoolean("needRefundKPayDeduct")){//需要退款
                    if(isValidContext(PayOrderT.this)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(PayOrderT.this);
                        builder.setCancelable(false).setMessage(kpayDeductData.optString("needRefundKPayDeductText")).setPositiveButton(kpayDeductData.optString("needRefundKPayConfirmR"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                JSONObject kpayDeductRecord=kpayDeductData.optJSONObject("kpayDeductRecord");
                                if(!AppUtil.isNull(kpayDeductRecord)){
                                    String recordId=kpayDeductRecord.optString("id");
                                    executeWeb(10,AppT.DEFAULT_TASK_TEXT,recordId);
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                            }
                        })
                                .setNegativeButton(kpayDeductData.optString("needRefundKPayConfirmL"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(200);
                                        if(isFromPay){
                                            open(MyOrderLT.class,"isFromPay",true,true);
                                        }else{
                                            EventBus.getDefault().post("1999");
                                            goBack();
                                        }
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).show();
                    }
                }
                // The deduction limit is the smallest of balance, maximum and order amount: for
                // orderAmount 50, kpayAmount 20 and maxDeductAmount 30, the limit is 20.
                if(kpayDeductData.optBoolean("canUseKpayDeduct")){//可使用抵扣
                    showView(kpayLayout);
                   priceUnitTxt.setText(kpayDeductData.optString("priceUnitShow"));
                    inputKpayEt.setHint(kpayDeductData.optString("inputTips"));
                    String orderAmountStr=kpayDeductData.optString("orderAmount");
                    String kpayAmountStr=kpayDeductData.optString("kpayAmount");
                    String maxDeductAmountStr=kpayDeductData.optString("maxDeductAmount");
                    float orderAmount=Float.parseFloat(orderAmountStr);
                    float kpayAmount=Float.parseFloat(kpayAmountStr);
                    float maxDeductAmount=Float.parseFloat(maxDeductAmountStr);
                    float minAmount=Math.min(Math.min(kpayAmount,maxDeductAmount),orderAmount);
                    // A decimal above 0 sets a MoneyValueFilter with that many digits; otherwise
                    // the field switches to plain number input.
                    int decimal=kpayDeductData.optInt("decimal");
                    if(decimal>0){
                        inputKpayEt.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(decimal)});
                    }else{
                        inputKpayEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    // Task 7 can run again after a refund, so the old watcher is removed to keep a
                    // single limit check with the current values.
                    if(kpayLimitWatcher!=null){
                        inputKpayEt.removeTextChangedListener(kpayLimitWatcher);
                    }
                    kpayLimitWatcher=new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String input=s.toString();
                            if(StringUtils.isNotBlank(input)){
                                showView(priceUnitTxt);
                                float inputAmount=Float.parseFloat(input);
                                if(inputAmount>minAmount){
                                    if(minAmount==kpayAmount){
                                        toast(kpayDeductData.optString("higherThanKpayAmountTips"));
                                        inputKpayEt.setText(kpayAmountStr);
                                    }else if(minAmount==maxDeductAmount){
                                        toast(kpayDeductData.optString("higherThanMaxAmountTips"));
                                        inputKpayEt.setText(maxDeductAmountStr);
                                    }else if(minAmount==orderAmount){
                                        toast(kpayDeductData.optString("higherThanOrderAmountTips"));
                                        inputKpayEt.setText(orderAmountStr);
                                    }
                                    //设置光标位置
                                    inputKpayEt.setSelection(etTxt(inputKpayEt).trim().length());
                                }
                            }else{
                                hideView(priceUnitTxt,true);
                            }

                        }
                    };
                    inputKpayEt.addTextChangedListener(kpayLimitWatcher);
                    // An applied deduction is shown locked at hadDeductAmount; otherwise the field
                    // is editable and pre-filled with amount.
                    if(kpayDeductData.optBoolean("hadUseDeduct")){
                        inputKpayEt.setEnabled(false);
                        inputKpayEt.setText(kpayDeductData.optString("hadDeductAmount"));
                    }else{
                        inputKpayEt.setEnabled(true);
                        inputKpayEt.setText(amount);
                    }
                    // After a refund the field is cleared and unlocked, overriding the pre-fill
                    // above. The flag is reset so that later task-7 results behave normally.
                    if(initKPayDeductInput){
                        inputKpayEt.setText("");
                        inputKpayEt.setEnabled(true);
                        initKPayDeductInput=false;
                    }
                    // The balance hint joins canUseTips, the amount label and the shown balance,
                    // and is hidden without canUseTips.
                    if(StringUtils.isNotBlank(kpayDeductData.optString("canUseTips"))){
                        showView(kpayBalanceHintTv);
                        kpayBalanceHintTv.setText(String.format("%s %s: %s",kpayDeductData.optString("canUseTips"),kpayDeductData.optString("kpayAmountLabel"),kpayDeductData.optString("kpayAmountShow")));
                    }else{
                        hideView(kpayBalanceHintTv,true);
                    }
                }else{
                    hideView(kpayBalanceHintTv,true);
                    hideView(kpayLayout,true);
                }
            }  else if (8 == TheTask) {
                // The deduction was accepted, so the payment request follows.
                executeWeb(2,null);
            }  else if (9 == TheTask){
                // Result page mode: polling and the countdown stop. Only success switches the
                // layouts; titles, reference, total and page title are always set from the reply.
                JSONObject data=AppUtil.toJsonObject((String) hr.payload);
                if(mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }
                if(countDownTxt !=null){
                    hideView(countDownTxt,true);
                }
                if(data.optBoolean("paySuccess")){
                    hideView(payInputPhoneNumberLayout,true);
                    hideView(unfinishedPaymentLayout,true);
                    showView(orderStatusLayout);
                    showView(orderSuccessBtns);
                    backToHomeTxt.setText("Back to Home");
                    backToMyOrderTxt.setText(data.optString("backBtnText"));
                    hideView(tryAgainBtn,true);
                    orderStatusTv.setTextColor(getResources().getColor(R.color.color_00b3));
                }
                orderStatusTv.setText(data.optString("successTitle"));
                orderMsgTv.setText(data.optString("successTips"));
                referenceNoTxt.setText(data.optString("referenceNO"));
                totalPriceTxt.setText(String.format("Total %s",data.optString("amountShow")));
                addTextViewByIdAndStr(R.id.navi_title_txt, data.optString("pageTitle"));
            }  else if (10 == TheTask){
                // After a refund, page data and deduction state are reloaded, and the flag tells
                // the task-7 handler to reset the input.
                initKPayDeductInput=true;
                executeWeb(1,null);
                executeWeb(7,null);
            }
        } else {
            // Failures show the server message; only tasks 2 and 8 go on to read the obj payload
            // of the raw reply.
            toast(hr.returnMsg);
            if(hr.rawJson==null){
                return;
            }
            if (TheTask == 2) {
                JSONObject data = AppUtil.toJsonObject(hr.rawJson.optString("obj"));
                makePaymentFalseData=data;
                // verifyStatus -100 in flow 6 opens the code row with server labels and starts the
                // resend countdown. If the attempt had no code, a code is requested at once with
                // task 4; otherwise the message is shown in msgTxt in color_fb06.
                if("-100".equals(data.optString("verifyStatus"))&&targetType ==6){
                    showView(getCodeLayout);
                    sendCodeBtnName=data.optString("getOptBtnText");
                    getCodeTxt.setText(sendCodeBtnName);
                    verifyCodeEt.setHint(data.optString("codePlaceholderText"));
                    initTimeCount();
                    if(!isPhoneAndCode){
                        executeWeb(4,null);
                    }else{
                        if(StringUtils.isNotEmpty(hr.returnMsg)){
                            showView(msgTxt);
                            msgTxt.setText(hr.returnMsg);
                            msgTxt.setTextColor(getResources().getColor(R.color.color_fb06));
                        }else {
                            hideView(msgTxt,true);
                        }

                    }
                }
            }  else if (TheTask == 8) {
                JSONObject data = AppUtil.toJsonObject(hr.rawJson.optString("obj"));
                // The same handling for a failed deduction confirmation, applied whatever the
                // targetType.
                if("-100".equals(data.optString("verifyStatus"))){
                    showView(getCodeLayout);
                    sendCodeBtnName=data.optString("getOptBtnText");
                    getCodeTxt.setText(sendCodeBtnName);
                    verifyCodeEt.setHint(data.optString("codePlaceholderText"));
                    initTimeCount();
                    if(!isPhoneAndCode){
                        executeWeb(4,null);
                    }else{
                        if(StringUtils.isNotEmpty(hr.returnMsg)){
                            showView(msgTxt);
                            msgTxt.setText(hr.returnMsg);
                            msgTxt.setTextColor(getResources().getColor(R.color.color_fb06));
                        }else {
                            hideView(msgTxt,true);
                        }

                    }
                }
            }
        }
        super.taskDone(TheTask, hr);
    }

    @Override
    public void selectPhoneNumber(String phoneNumber) {
        if(targetType ==6){
            if(StringUtils.isNotBlank(phoneNumber)){
                mobileNumberEt.setText(phoneNumber);
            }else{
                mobileNumberEt.setText("");
            }
        }else if(targetType ==7){
            if(StringUtils.isNotBlank(phoneNumber)){
                mobileNumberEt.setText(phoneNumber);
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_100);
            }else{
                mobileNumberEt.setText("");
                getCodeTxt.setBackgroundResource(R.drawable.round_orange_full_useless_100);
            }
        }

    }
    @Override
    public void onTimer() {
        executeWeb2(3,null);
    }
}
