/*
 * Shows a bottom-sheet dialog that lists payment methods from a JSONArray, tracks which one is
 * selected, and hands the chosen method to a PwdCallBackListener. The caller sets data through
 * initData, setCountDownTime and setPwdCallBackListener; onCreateDialog reads them to build the
 * views and the PaymentAdapter. For each row, the adapter calls fillConvertView, which draws the
 * row and updates the shared payType and inputKpayDeduct fields. The pay button then either slides
 * in a PasswordView, whose finished PIN goes to confirmPwd, or shows a spinner and calls goPay;
 * hideProgress removes the spinner. baseT must be set through initData before rows bind, because
 * fillConvertView uses it without a null check.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.MoneyValueFilter;
import com.jaldalio.lite.t.view.OnPasswordInputFinish;
import com.jaldalio.lite.t.view.PasswordView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogPayMethod extends DialogFragment {
    private ImageView closeImg;
    private ListView paymentLv;
    private TextView totalPriceTxt, totalPriceTitle, countDownTxt;
    private RelativeLayout linPass, rePayDetail;
    private LinearLayout btnPayLayout;
    private ProgressBar mProgressBar;

    private PaymentAdapter mAdapter;
    private PwdCallBackListener mPwdCallBackListener;
    private TextView btnPay;
    private BaseT baseT;
    /**
     * The raw list of payment-method objects; it stays null until initData supplies it.
     */
    private JSONArray datas;
    /**
     * Built once on the first creation and reused, so a later setCountDownTime does not change its
     * duration.
     */
    private TimeCount mTimeCount;
    /**
     * Countdown length in milliseconds; only onCreateDialog reads it.
     */
    private long countDownTime;
    private String tips, firstOrderTips;
    private LinearLayout tipsLayout;
    private TextView payTipTxt, payTipTopTxt;
    private PasswordView pwdView;
    /**
     * payType is the selected row's JSON object, null until a default row binds or the user taps a
     * row; additionalData holds the settings for the deduction-amount field.
     */
    private JSONObject payType, additionalData;
    /**
     * The last text typed into the deduction field; kept here so it survives row rebinding and can
     * be attached to payType on pay.
     */
    private String inputKpayDeduct;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ALog.e("onCreateDialog.......");
        Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(R.layout.fragment_pay_detail);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        Window window = mBottomSheetDialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet takes four fifths of the display height; for example, a 2000 px display gives
        // a 1600 px window.
        params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 4 / 5;
        window.setAttributes(params);

        rePayDetail = mBottomSheetDialog.findViewById(R.id.payment_method_layout);
        totalPriceTxt = mBottomSheetDialog.findViewById(R.id.payment_total_price_txt);
        countDownTxt = mBottomSheetDialog.findViewById(R.id.count_down_txt);
        totalPriceTitle = mBottomSheetDialog.findViewById(R.id.payment_method_title_txt1);
        btnPay = mBottomSheetDialog.findViewById(R.id.payment_confirm_btn);

        mProgressBar = mBottomSheetDialog.findViewById(R.id.progress_round_img);
        btnPayLayout = mBottomSheetDialog.findViewById(R.id.payment_confirm_layout);
        linPass = mBottomSheetDialog.findViewById(R.id.lin_pass);
        closeImg = mBottomSheetDialog.findViewById(R.id.close_btn);
        pwdView = mBottomSheetDialog.findViewById(R.id.pwd_view);
        tipsLayout = mBottomSheetDialog.findViewById(R.id.tips_layout);
        payTipTxt = mBottomSheetDialog.findViewById(R.id.pay_tip_txt);
        payTipTopTxt = mBottomSheetDialog.findViewById(R.id.pay_tip_top_txt);
        pwdView.setBackListener(mBackListener);
        pwdView.setOnFinishInput(mFinishListener);
        paymentLv = mBottomSheetDialog.findViewById(R.id.payment_list);
        paymentLv.setDivider(null);
        paymentLv.setDividerHeight(0);
        mAdapter = new PaymentAdapter(getActivity());
        // datas may still be null here if initData has not run yet; initData refills the adapter
        // later once it exists.
        mAdapter.fillNewData(datas);
        paymentLv.setAdapter(mAdapter);
        btnPayLayout.setOnClickListener(listener);
        closeImg.setOnClickListener(listener);
        mBottomSheetDialog.setOnKeyListener(mOnKeyListener); //监听返回键
        // Tip texts are applied only at creation and only when baseT is set, so tips passed to a
        // later initData call are not shown.
        if (baseT != null) {
            if (StringUtils.isNotBlank(tips)) {
                baseT.showView(payTipTxt);
                payTipTxt.setText(tips);
            } else {
                baseT.hideView(payTipTxt, true);
            }
        }
        if (baseT != null) {
            if (StringUtils.isNotBlank(firstOrderTips)) {
                baseT.showView(payTipTopTxt);
                payTipTopTxt.setText(firstOrderTips);
            } else {
                baseT.hideView(payTipTopTxt, true);
            }
        }
        // Ticks every 1000 ms; start() restarts the reused timer from its full duration each time
        // the dialog is created.
        if (countDownTime > 0) {
            if (countDownTxt != null) countDownTxt.setVisibility(View.VISIBLE);
            if (mTimeCount == null)
                mTimeCount = new TimeCount(countDownTime, 1000);
            mTimeCount.start();
        } else {
            if (countDownTxt != null) countDownTxt.setVisibility(View.GONE);
        }

        return mBottomSheetDialog;
    }

    /**
     * Returning true consumes the back key, so the dialog does not cancel by itself; goMyOrderLT
     * is reached through this path rather than through onCancel.
     */
    DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                if (mPwdCallBackListener != null)
                    mPwdCallBackListener.goMyOrderLT();
                return true;
            } else {
                return false;
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Animation rightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
            final Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
            switch (view.getId()) {
                case R.id.close_btn:
                    dismiss();
                    if (mPwdCallBackListener != null)
                        mPwdCallBackListener.goMyOrderLT();
                    break;
                case R.id.payment_confirm_layout:
                    // Paying is allowed only when a method is selected and its status is 30;
                    // otherwise a toast asks the user to choose one and nothing else happens.
                    if (payType == null || payType.optInt("status") != 30) {
                        if (baseT != null)
                            baseT.toast(baseT.id2String(R.string.please_select_payment_method_txt));
                        break;
                    }
                    SensorsUtil.track("PaymentCheckoutPageClick", "PaymentCheckoutPageClick_ButtonName", "Pay");
                    // Methods flagged showPwdPage swap the list panel for the PIN panel with a
                    // left slide and reset the PIN view; the PIN then arrives through
                    // mFinishListener.
                    if (payType.optBoolean("showPwdPage")) {
                        if (payType.optInt("status") == 30) {
                            rePayDetail.startAnimation(rightOut);
                            rePayDetail.setVisibility(View.GONE);
                            linPass.startAnimation(leftIn);
                            linPass.setVisibility(View.VISIBLE);
                            pwdView.setTitleTxt(payType.optString("pinTitle"), payType.optString("pinDesc"));
                            pwdView.initPwdUI();
                        } else {
                            if (mPwdCallBackListener != null)
                                mPwdCallBackListener.goKpayActivate(payType);
                        }
                    } else {
                        // The spinner stays visible until the caller invokes hideProgress; baseT
                        // is used here without a null check.
                        baseT.showView(mProgressBar);
                        if (mPwdCallBackListener != null) {
                            // The typed deduction is attached to payType only when it is a valid
                            // number, so an empty or partial entry such as "." is not sent.
                            if (StringUtils.isNotBlank(inputKpayDeduct) && NumberUtils.isNumber(inputKpayDeduct))
                                baseT.addKeyValue2JsonObject(payType, "inputKpayDeduct", inputKpayDeduct);
                            mPwdCallBackListener.goPay(payType);
                        }
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Must be called before the dialog is created, because the value is read only in
     * onCreateDialog.
     */
    public void setCountDownTime(long time) {
        this.countDownTime = time;
    }

    /**
     * goBack reverses the slide directions used when opening the PIN panel, bringing the method
     * list back in from the left.
     */
    PasswordView.BackListener mBackListener = new PasswordView.BackListener() {
        @Override
        public void goBack() {
            final Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
            final Animation rightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
            rePayDetail.startAnimation(leftIn);
            rePayDetail.setVisibility(View.VISIBLE);
            linPass.startAnimation(rightOut);
            linPass.setVisibility(View.GONE);
        }

        @Override
        public void forgotPin() {
            // Dismissing with dismiss() does not trigger onCancel, so only goCallService is called
            // and goMyOrderLT is not.
            dismiss();
            if (mPwdCallBackListener != null)
                mPwdCallBackListener.goCallService();
        }
    };

    /**
     * Fires when PasswordView reports a complete PIN; the dialog stays open, and the listener
     * decides what happens next.
     */
    OnPasswordInputFinish mFinishListener = new OnPasswordInputFinish() {
        @Override
        public void inputFinish() {
            if (mPwdCallBackListener != null)
                mPwdCallBackListener.confirmPwd(pwdView.getStrPassword());
        }
    };

    /**
     * Reuses recycled row views; fillConvertView resets every visibility, text and listener on
     * each bind so that a recycled row carries nothing over from its previous item.
     */
    private class PaymentAdapter extends JsonArrayAdapter {

        public PaymentAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_payment_method_bottom, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    /**
     * Safe to call before or after creation: it only stores fields and refreshes the list if the
     * adapter already exists.
     */
    public void initData(JSONArray paymentArray, String tips, String firstOrderTips, JSONObject additionalData, final BaseT bt) {
        ALog.e("initData.......");
        this.datas = paymentArray;
        this.baseT = bt;
        this.tips = tips;
        this.firstOrderTips = firstOrderTips;
        this.additionalData = additionalData;
        if (mAdapter != null) mAdapter.fillNewData(datas);
    }

    /**
     * Sets the button text to the pay_txt string, a space, then txt; it does nothing before the
     * dialog views exist.
     */
    public void updatePayTxt(String txt) {
        if (btnPay != null) {
            btnPay.getPaint().setFakeBoldText(true);
            String content = String.format("%s %s", baseT.id2String(R.string.pay_txt), txt);
            btnPay.setText(content);
        }
    }

    public void setTotalPrice(String getPriceShow) {
        if (totalPriceTxt != null)
            totalPriceTxt.setText(getPriceShow);

    }

    public void setPwdCallBackListener(PwdCallBackListener pwdCallBackListener) {
        this.mPwdCallBackListener = pwdCallBackListener;
    }

    /**
     * 密码输入回调接口
     */
    public interface PwdCallBackListener {
        void confirmPwd(String pwd);

        void goCallService();

        void goMyOrderLT();

        void goPay(final JSONObject payType);

        void goKpayActivate(JSONObject payType);

        void updatePrice(JSONObject payType);
    }

    /**
     * Undoes the spinner shown before goPay; it needs baseT to have been set through initData.
     */
    public void hideProgress() {
        baseT.hideView(mProgressBar, true);
    }

    /**
     * Binds one row and captures its JSON object in click listeners; it reads and may write the
     * shared payType field.
     */
    public void fillConvertView(final View convertView, final JSONObject each) {
        final ImageView selectImg = ViewHolder.get(convertView, R.id.select_payment_img);
        ImageView coverImg = ViewHolder.get(convertView, R.id.payment_cover_img);
        TextView nameTxt = ViewHolder.get(convertView, R.id.payment_name_txt);
        TextView discountTxt = ViewHolder.get(convertView, R.id.payment_discount_txt);
        TextView moneyTxt = ViewHolder.get(convertView, R.id.money_txt);
        TextView activateKpayTxt = ViewHolder.get(convertView, R.id.activate_kpay_txt);
        TextView discountPriceTxt = ViewHolder.get(convertView, R.id.payment_discount_price_txt);
        final ImageView extendImg = ViewHolder.get(convertView, R.id.extend_img);
        final LinearLayout paymentLayout = ViewHolder.get(convertView, R.id.payment_layout);
        final LinearLayout llInputPrice = ViewHolder.get(convertView, R.id.ll_input_price);
        final EditText priceEt = ViewHolder.get(convertView, R.id.price_et);
        final TextView priceUnitTxt = ViewHolder.get(convertView, R.id.price_unit_txt);
        final TextView useAllTxt = ViewHolder.get(convertView, R.id.use_all_txt);

        final boolean checked; //归位初始化是否选中
        if (StringUtils.isNotBlank(each.optString("kpaybalanceShow"))) {
            baseT.showView(moneyTxt);
            moneyTxt.setText(each.optString("kpaybalanceShow"));
        } else
            baseT.hideView(moneyTxt, true);
        nameTxt.setText(each.optString("name"));
        if (StringUtils.isNotEmpty(each.optString("desc"))) {
            discountTxt.setVisibility(View.VISIBLE);
            discountTxt.setText(each.optString("desc"));
        } else
            discountTxt.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(each.optString("extendIcon"))) {
            baseT.showView(extendImg);
            Glide.with(baseT).load(each.optString("extendIcon")).into(extendImg);
        } else
            baseT.hideView(extendImg, true);
        Glide.with(baseT).load(each.optString("icon")).into(coverImg);
        //如果 payType没选过， 需要拿到默认值
        if (payType == null && each.optBoolean("isDefault")) payType = each;
        // The amount field appears only on the row whose value is 20, and only when the currently
        // selected method, not this row, has canUseKpayDeduct set.
        if (each.optLong("value") == 20 && payType != null && payType.optBoolean("canUseKpayDeduct") && !AppUtil.isNull(additionalData)) {  //value == 20 填写金额功能
            baseT.showView(llInputPrice);

            final String kpayAmountStr = additionalData.optString("kpayAmount");
            final String maxDeductAmountStr = additionalData.optString("maxDeductAmount");
            // Float.parseFloat throws NumberFormatException if either amount is missing, because
            // optString then returns an empty string.
            final float kpayAmount = Float.parseFloat(kpayAmountStr);
            final float maxDeductAmount = Float.parseFloat(maxDeductAmountStr);
            // The lower of the balance and the deduction limit caps input; for example, kpayAmount
            // 50 and maxDeductAmount 30 give a cap of 30.
            final float minAmount = Math.min(kpayAmount, maxDeductAmount);
            int decimal = additionalData.optInt("decimal");
            // A positive decimal limits the fraction digits through MoneyValueFilter; otherwise
            // the field accepts whole numbers only.
            if (decimal > 0)
                priceEt.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(decimal)});
            else
                priceEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            priceEt.setHint(additionalData.optString("inputTips"));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amount = s.toString();
                    inputKpayDeduct = baseT.etTxt(priceEt);
                    // amount is the raw text, while inputKpayDeduct comes from baseT.etTxt; both
                    // must be present and numeric before the unit label shows and the cap is
                    // checked.
                    if (StringUtils.isNotBlank(amount) && NumberUtils.isNumber(inputKpayDeduct)) {
                        baseT.showView(priceUnitTxt);
                        priceUnitTxt.setText(additionalData.optString("priceUnitShow"));
                        if (Float.parseFloat(amount) > minAmount) {
                            // When the balance equals the limit, this branch is taken first, so
                            // the balance tip is shown.
                            if (minAmount == kpayAmount) {
                                if (baseT != null) {
                                    baseT.toast(additionalData.optString("higherThanKpayAmountTips"));
                                }
                                // setText re-enters this watcher; on that pass the value equals
                                // minAmount, is not greater, and so the clamping stops. For
                                // example, typing 45 with a cap of 30 resets the field to "30".
                                priceEt.setText(kpayAmountStr);
                            } else if (minAmount == maxDeductAmount) {
                                if (baseT != null) {
                                    baseT.toast(additionalData.optString("higherThanMaxAmountTips"));
                                }
                                priceEt.setText(maxDeductAmountStr);
                            }
                            // Moves the caret to the end of the clamped text.
                            priceEt.setSelection(baseT.etTxt(priceEt).trim().length());
                        }
                    } else baseT.hideView(priceUnitTxt, true);
                }
            };
            // The watcher is stored as a view tag so that a recycled row removes its previous
            // watcher first; otherwise watchers would pile up and old closures would clamp with
            // stale limits.
            Object oldWatcher = priceEt.getTag(R.id.price_et);
            if (oldWatcher instanceof TextWatcher)
                priceEt.removeTextChangedListener((TextWatcher) oldWatcher);
            priceEt.addTextChangedListener(watcher);
            priceEt.setTag(R.id.price_et, watcher);
            // An amount that was already applied is shown locked; otherwise the last typed value
            // is restored, and setting it runs the new watcher, which may clamp it.
            if (additionalData.optBoolean("hadUseDeduct")) {
                priceEt.setText(additionalData.optString("hadDeductAmountShow"));
                priceEt.setEnabled(false);
            } else {
                priceEt.setText(inputKpayDeduct != null ? inputKpayDeduct : "");
                priceEt.setEnabled(true);
            }
            // Fills in the whole balance; if that is above maxDeductAmount, the watcher then
            // lowers it to the limit.
            useAllTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //根据 kpayAmount 填入 editText
                    priceEt.setText(kpayAmountStr);
                    priceEt.setSelection(baseT.etTxt(priceEt).trim().length());//设置光标到最后
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


        } else baseT.hideView(llInputPrice, true);
        // Status 30 rows show a radio button; status 40 and every other status show the row's
        // title text instead of a radio.
        if (each.optInt("status") == 30) {
            baseT.hideView(activateKpayTxt, true);
            baseT.showView(selectImg);
        } else if (each.optInt("status") == 40) {
            baseT.hideView(selectImg, true);
            baseT.showView(activateKpayTxt);
            activateKpayTxt.setText(each.optString("title"));
        } else {
            baseT.hideView(selectImg, true);
            baseT.showView(activateKpayTxt);
            activateKpayTxt.setText(each.optString("title"));

        }
        if (StringUtils.isEmpty(each.optString("payDiscountFeeShow")))
            baseT.hideView(discountPriceTxt, true);
        else {
            baseT.showView(discountPriceTxt);
            discountPriceTxt.setText(each.optString("payDiscountFeeShow"));
        }
        // Rows match on their value field; with no selection the comparison is against 0, so a row
        // whose value is 0 or absent shows as checked.
        checked = (each.optLong("value") == (payType != null ? payType.optLong("value") : 0));
        selectImg.setImageResource(checked ? R.drawable.radio_on : R.drawable.radio_off);


        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with status 10 or 20 close the dialog and start activation instead of being
                // selected.
                if (each.optInt("status") == 10 || each.optInt("status") == 20) { //激活kPay
                    dismiss();
                    if (mPwdCallBackListener != null)
                        mPwdCallBackListener.goKpayActivate(each);
                } else {
                    // checked was captured at bind time; notifyDataSetChanged rebinds every row,
                    // so radio states and the amount row's visibility follow the new payType.
                    if (!checked) { // 已选中时无需操作
                        payType = each;
                        mAdapter.notifyDataSetChanged();
                        // A price refresh is requested only for usable (status 30) methods.
                        if (each.optInt("status") == 30 && mPwdCallBackListener != null) {
                            mPwdCallBackListener.updatePrice(payType);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    /**
     * Reached by tapping outside the sheet; the close button and back key use dismiss(), which
     * does not come through here, so goMyOrderLT fires once per exit.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mPwdCallBackListener != null)
            mPwdCallBackListener.goMyOrderLT();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks from writing to a destroyed view; the timer object is kept and restarted on
        // the next creation.
        if (mTimeCount != null) mTimeCount.cancel();
    }

    /**
     * This and the following lifecycle overrides only forward events to FragmentTrackHelper for
     * analytics auto-tracking after calling the superclass.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Updates countDownTxt once per interval and hides it at zero.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            if (countDownTxt != null) countDownTxt.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示需要的内容
            long totalSeconds = millisUntilFinished / 1000;
            // For example, 3,725,400 ms gives 3725 s, so hour is 1, minute is 2, second is 5, and
            // the text is "1h 2min 5s Left".
            int hour = (int) totalSeconds / 3600;
            int minute = (int) ((totalSeconds % 3600) / 60);
            int second = (int) totalSeconds % 60;
            if (countDownTxt != null) {
                if (hour > 0) {
                    countDownTxt.setText(String.format("%dh %dmin %ds Left", hour, minute, second));
                } else {
                    // Leading zero units are dropped; for example, 42,000 ms shows "42s Left".
                    if (minute > 0) {
                        countDownTxt.setText(String.format("%dmin %ds Left", minute, second));
                    } else {
                        countDownTxt.setText(String.format("%ds Left", second));
                    }
                }

            }
        }
    }
}
