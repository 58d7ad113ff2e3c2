/*
 * Runs the checkout screen: it loads the cart's store groups, the shipping addresses and the ways
 * to receive the package, then recomputes the order total whenever the address, a coupon, the pay
 * type, the voucher code or the taking way changes. doTask builds the request for each numeric
 * task id, and taskDone receives the result for the same id and updates fields and views. Most
 * choices live in shared fields such as address, payType, generalCoupon, couponMap, selectTakeWay
 * and selectSelfPickupData, and every argument builder reads them at request time. Confirming runs
 * the order check (task 11), then order creation (4), then the pay-type list (8) inside a pay
 * dialog, then payment (6). Coupon, remark and fee code expects mStoreGroups to be filled by the
 * cart response (task 3) first.
 */
package com.jaldalio.lite.t.m0;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.EncodeUtils;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.android.widgets.stepview.HorizontalStepView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.ShopCartAdapter2;
import com.jaldalio.lite.t.adapter.TakingWaysAdapter;
import com.jaldalio.lite.t.dialog.CouponPicker;
import com.jaldalio.lite.t.dialog.DialogPayMethod;
import com.jaldalio.lite.t.dialog.DialogSelectPayment;
import com.jaldalio.lite.t.dialog.DialogSelfPickup;
import com.jaldalio.lite.t.dialog.DialogSellerDiscount;
import com.jaldalio.lite.t.dialog.EnterMessageAlert;
import com.jaldalio.lite.t.dialog.HandingFeeAlert;
import com.jaldalio.lite.t.m3.AddressDT;
import com.jaldalio.lite.t.m3.AddressLT;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.pay.PayOrderT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.t.view.ScrollBottomScrollView;
import com.jaldalio.lite.ui.PickupStationActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the coupon picker, pay dialogs, self-pickup dialog and both list
 * adapters. Each callback updates one of the selection fields and then starts a price refresh or a
 * payment task, so the screen holds one shared selection state.
 */
public class CartCheckOutT extends SNSShareT
  implements CouponPicker.CouponSelectListener, ShopCartAdapter2.SelectCouponInterface, DialogPayMethod.PwdCallBackListener, DialogSelfPickup.ShowSelfPickupListener, TakingWaysAdapter.OnItemClick, ShopCartAdapter2.GetTxtInterface, DialogSelectPayment.SelectPaymentListener, ShopCartAdapter2.UpdatePriceByTransInterface, ScreenAutoTracker, View.OnClickListener
{
  private static final String NORMAL_SEPARATOR = ",";
  private static final String REMARK_SEPARATOR = "|$$$|";
  TextView addressCityTxt;
  LinearLayout addressDetailsLayout;
  TextView addressInfoTxt;
  TextView applyBtn;
  TextView checkConfirmTxt;
  TextView contactTxt;
  /**
   * Checkout payload from task 3; loadDatas uses whether it is null to choose between filling the
   * adapter and requesting the cart again.
   */
  private JSONObject data;
  CheckBox mDeliverdo2DoorstepCb;
  private DialogSelectPayment mDialogSelectPayment;
  TextView generalCouponTxt;
  HorizontalStepView stepView;
  ProgressBar mProgressbar;
  FrameLayout mRootView;
  ScrollBottomScrollView mScrollLayout;
  CheckBox mSwitchBtn;
  private ShopCartAdapter2 mShopCartAdapter;
  CustomListView mOrderLv;
  TextView mobileTxt;
  TextView offPriceForCodeTxt;
  TextView orderAddressTitle;
  TextView selectedPayTxt;
  private JSONObject selfPickupData;
  private TakingWaysAdapter mTakingWaysAdapter;
  TextView selfPickAddressTxt;
  TextView selfPickFeeTxt;
  private JSONObject address;
  private JSONArray addressDatas;
  private JSONObject generalCoupon;
  private JSONArray mGeneralCouponData;
  private JSONArray mStoreCouponData;
  private JSONArray mStoreGroups;
  private JSONArray payTypes;
  private JSONObject payType;
  private JSONArray takeWaysDatas;
  /**
   * Parsed from the price response's totalFee string and kept as a decimal, so no rounding happens
   * on the client.
   */
  private BigDecimal totalFee;
  /**
   * Latest price response, waiting to be rendered; updateDesc and updateDesc2 set it back to null
   * after drawing, so null means the next total refresh must fetch first.
   */
  private JSONObject totalFeeData;
  private String totalPrice;
  /**
   * Wallet password from confirmPwd; sent with payment and order arguments, and left empty for
   * other pay paths.
   */
  private String safeCode = "";
  private boolean isKpayOrder;
  /**
   * Payment reference from the order-creation response; tasks 6, 7 and 8 send it so they refer to
   * the order just created.
   */
  private String payRefNo = "";
  /**
   * Set once the pay dialog is built; the first updatePrice after that clears it and requests a
   * pay-specific price (task 7), and later calls only update the dialog's text.
   */
  private boolean isRequestPrice;
  private JSONObject submitResultPayload;
  /**
   * 1001 is set when the general coupon picker opens and 1002 when a store's picker opens;
   * selectCoupon reads it together with store to decide whether the chosen coupon is general or
   * per store.
   */
  private int generalCouponTag;
  private CouponPicker mCouponPicker;
  /**
   * Index into mStoreGroups of the store whose coupon picker is open; selectCoupon writes the
   * chosen coupon's label into that entry.
   */
  private int selectCouponPos;
  private JSONObject store;
  private JSONObject selectTakeWay;
  /**
   * Set after the default address has been tried, or when the address request fails, so onCreate
   * does not repeat the address step.
   */
  private boolean tryUseDefaultAddressFlag;
  /**
   * Read from the intent: 2 clears the cart count and ordered SKUs after creation, 1 and 3 add
   * sourceFrom and orderFrom to the order, and 1 also closes the product page in killActivity.
   */
  private int createOrderFrom;
  private int assistBuyType;
  private String selectionInfo;
  private String skuSelected;
  private DialogPayMethod payDetailFragment;
  private String defaultImgPath;
  /**
   * True until the taking ways are first laid out; while true, initSelfPickupLayout_New picks the
   * defaults again. Address changes and transport changes set it back to true.
   */
  private boolean isFirstShowTakeWays = true;
  private JSONObject selectSelfPickupData;
  CustomListView takingWaysLv;
  private String cartDisplayedPrice;
  private boolean softKeyBoardIsVisible;
  ImageView tagAddressImg;
  ImageView tagImg;
  EditText voucherCodeEt;
  LinearLayout voucherCodeEtLayout;
  /**
   * Store id to that store's orderItems array, rebuilt from each cart response by array2Map.
   */
  private Map<Long, JSONArray> mGoodsChildren = new HashMap();
  /**
   * SKU id to quantity, flattened from mGoodsChildren; map2String turns it into "skuId:quantity"
   * pairs for the coupon list request.
   */
  private Map<Long, Long> map = new HashMap();
  /**
   * Store id to the chosen store coupon id; a value may be null when a coupon is cleared, and
   * map2String writes it as the text "null".
   */
  private Map<Long, Long> couponMap = new HashMap();
  /**
   * Remark text per key, sent as Base64-encoded JSON; the linked map keeps insertion order in that
   * JSON.
   */
  private Map<String, Object> messageMap = new LinkedHashMap();
  /**
   * Store id to the full chosen store coupon object, used to mark the picker's current choice and
   * to rebuild couponMap.
   */
  private Map<Long, JSONObject> store2CouponMap = new HashMap();
  /**
   * Sent to the price request; while true, each price response replaces the general coupon list
   * and reselects its default. Opening any coupon picker by hand sets it to false.
   */
  private boolean loadDefaultCoupon = true;
  /**
   * Allows one extra price fetch after a response that changed the default general coupon, so the
   * total is recomputed with that coupon's id.
   */
  private boolean twiceFetchGeneralCoupon = true;
  private boolean ignorePayType = true;
  private List<String> list = new ArrayList<>();
  /**
   * Starts true so the first cart response also triggers the first price fetch; updatePriceByTrans
   * sets it again for a transport change.
   */
  private boolean isFromUpdateTransType = true;

  TextView totalCountPriceTxt;
  TextView voucherCodePriceTxt;
  TextView voucherCodeTitleTxt;
  LinearLayout voucherCodeApplyLayout;

  @Override
  protected void initNaviHeadView()
  {
    super.initNaviHeadView();
    addTextByIdWithStringId(R.id.navi_title_txt, R.string.checkout_title);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Views and click listeners are bound before the intent values are read and before any request
    // starts, because the request callbacks write straight into these fields.
    setContentView(R.layout.new_m0_product_checkout);
    mRootView = (FrameLayout)findViewById(R.id.root_view);
    mScrollLayout = (ScrollBottomScrollView)findViewById(R.id.scroll_layout);
    orderAddressTitle = (TextView)findViewById(R.id.order_address_title_txt);
    addressDetailsLayout = (LinearLayout)findViewById(R.id.address_details_layout);
    generalCouponTxt = (TextView)findViewById(R.id.general_coupon_price_txt);
    addressCityTxt = (TextView)findViewById(R.id.order_address_city_txt);
    contactTxt = (TextView)findViewById(R.id.order_address_contact_txt);
    mobileTxt = (TextView)findViewById(R.id.order_address_contact_mobile_txt);
    addressInfoTxt = (TextView)findViewById(R.id.order_address_info_txt);
    selectedPayTxt = (TextView)findViewById(R.id.paytype_name_discount_txt);
    mOrderLv = ((CustomListView)findViewById(R.id.order_elv));
    voucherCodeApplyLayout = ((LinearLayout) findViewById(R.id.voucher_code_apply_layout));
    voucherCodeEt = ((EditText)findViewById(R.id.voucher_code_et));
    applyBtn = ((TextView) findViewById(R.id.voucher_code_apply_btn));
    mProgressbar = ((ProgressBar)findViewById(R.id.voucher_code_progress_bar));
    voucherCodeEtLayout = ((LinearLayout)findViewById(R.id.voucher_code_et_layout));
    offPriceForCodeTxt = ((TextView) findViewById(R.id.off_price_for_code_txt));
    voucherCodeTitleTxt = ((TextView) findViewById(R.id.voucher_code_title_txt));
    voucherCodePriceTxt = ((TextView)findViewById(R.id.voucher_code_price_txt));
    checkConfirmTxt = (TextView)findViewById(R.id.product_checkout_confirm_btn);
    totalCountPriceTxt = (TextView)findViewById(R.id.total_count_price_txt);
    stepView = ((HorizontalStepView)findViewById(R.id.step_view));
    selfPickAddressTxt = ((TextView)findViewById(R.id.self_pick_address_txt));
    selfPickFeeTxt = ((TextView)findViewById(R.id.self_pick_fee_txt));
    takingWaysLv = ((CustomListView)findViewById(R.id.taking_ways_layout));
    mSwitchBtn = ((CheckBox)findViewById(R.id.self_pick_switch_btn));
    mDeliverdo2DoorstepCb = ((CheckBox)findViewById(R.id.deliver_to_doorstep_cb));
    tagAddressImg = ((ImageView)findViewById(R.id.tag_address_click_img));
    tagImg = ((ImageView)findViewById(R.id.try_to_click_img));
    findViewById(R.id.address_layout).setOnClickListener(this);
    findViewById(R.id.select_coupon_layout).setOnClickListener(this);
    findViewById(R.id.select_paytype_layout).setOnClickListener(this);
    findViewById(R.id.self_pick_switch_btn).setOnClickListener(this);
    findViewById(R.id.product_checkout_confirm_btn).setOnClickListener(this);
    findViewById(R.id.more_details_txt).setOnClickListener(this);
    findViewById(R.id.no_address_layout).setOnClickListener(this);
    findViewById(R.id.self_pick_layout).setOnClickListener(this);
    findViewById(R.id.deliver_doorstep_layout).setOnClickListener(this);
    findViewById(R.id.voucher_code_apply_layout).setOnClickListener(this);
    findViewById(R.id.voucher_code_et).setOnClickListener(this);

    initNaviHeadView();
    // These intent strings and ints are sent unchanged with the cart, price and order requests.
    selectionInfo = getIntentString("selectionInfo");
    skuSelected = getIntentString("skuSelected");
    cartDisplayedPrice = getIntentString("cartDisplayedPrice");
    createOrderFrom = getIntentInt("createOrderFrom");
    assistBuyType = getIntentInt("assistBuyType");
    mOrderLv.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_color)));
    mOrderLv.setDividerHeight(25);
    mShopCartAdapter = new ShopCartAdapter2(this);
    mTakingWaysAdapter = new TakingWaysAdapter(this);
    mTakingWaysAdapter.setOnItemClick(this);
    mShopCartAdapter.setSelectCouponInterface(this);
    mShopCartAdapter.setGetTxtInterface(this);
    mShopCartAdapter.setUpdatePriceByTransInterface(this);
    mOrderLv.setAdapter(mShopCartAdapter);
    takingWaysLv.setAdapter(mTakingWaysAdapter);
    // generalCoupon is still null here, so this clears the coupon price text.
    updateGeneralCouponUI();

    // data is null at creation, so this always starts the cart request (task 3).
    loadDatas();
    // On a fresh screen the flag is false and no address list exists yet, so the address list is
    // requested (task 1); its result calls tryUseDefaultAddress.
    if (!tryUseDefaultAddressFlag)
      if (addressDatas == null) {
        doTask(1);
      }
      else
        tryUseDefaultAddress();
    // Only restyles the apply button: the active style when the code field has text, the muted one
    // when it is empty.
    voucherCodeEt.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void afterTextChanged(Editable s) {
        if (StringUtils.isNotEmpty(etTxt(voucherCodeEt))) {
          voucherCodeApplyLayout.setBackgroundResource(R.drawable.round_blue_3d);
          applyBtn.setTextColor(getResources().getColor(R.color.color_3d));
        } else {
          voucherCodeApplyLayout.setBackgroundResource(R.drawable.round_blue_803a);
          applyBtn.setTextColor(getResources().getColor(R.color.color_803a));
        }
      }
    });
    // Detects the soft keyboard from the gap between the root view's height and the visible
    // frame's bottom. For example, a root of 1920 px and a visible bottom of 1100 px gives 820 px,
    // above 200, so the keyboard counts as shown.
    voucherCodeEtLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      public void onGlobalLayout() {
        Rect rect = new Rect();

        voucherCodeEtLayout.getWindowVisibleDisplayFrame(rect);

        int screenHeight = voucherCodeEtLayout.getRootView().getHeight();

        int keypadHeight = screenHeight - rect.bottom;

        // When the keyboard appears over an applied code, the button goes back to "apply" and the
        // discount text hides, because the code may be edited.
        if (keypadHeight > 200) {
          if (id2String(R.string.checkout_applied).equals(tvTxt(applyBtn))) {
            voucherCodeApplyLayout.setBackgroundResource(R.drawable.round_blue_3d);
            applyBtn.setTextColor(getResources().getColor(R.color.color_3d));
            addTextViewWithStringId(applyBtn, R.string.checkout_apply);
            hideView(offPriceForCodeTxt, true);
          }
          softKeyBoardIsVisible = true;
          voucherCodeEt.setFocusable(true);
          voucherCodeEt.setFocusableInTouchMode(true);
          voucherCodeEt.requestFocus();
        } else {
          voucherCodeEt.clearFocus();
          // softKeyBoardIsVisible limits this to once per keyboard show/hide cycle: hiding the
          // keyboard with a non-empty code submits it (task 12) and shows the spinner in place of
          // the button.
          if ((!etIsNull(voucherCodeEt)) && (softKeyBoardIsVisible)) {
            softKeyBoardIsVisible = false;
            executeWeb(12, null);
            hideView(applyBtn, true);
            showView(mProgressbar);
          }
        }
      }
    });
  }

  @Override
  public void onClick(View v)
  {
    // Each case that returns early records its own click tracking, because the tracking call at
    // the end of this method is skipped on return.
    super.onClick(v);
    Map arg;
    switch (v.getId()) {
    // Opens the address list in pick mode with the current address and the known list; the choice
    // comes back in onActivityResult under request code 301.
    case R.id.address_layout:
      arg = new HashMap();
      arg.put("pickMode", Boolean.valueOf(true));
      arg.put("pickData", address);
      if (!AppUtil.isNull(addressDatas)) {
        arg.put("datas", addressDatas.toString());
      }
      open(AddressLT.class, 301, arg);
      break;
    // Only checks the box; tapping the row again never unchecks it.
    case R.id.deliver_doorstep_layout:
      if (!mDeliverdo2DoorstepCb.isChecked())
        mDeliverdo2DoorstepCb.setChecked(true);
      break;
    // Opens the shipping-fee details page only when an address is set and it carries a non-empty
    // detail URL.
    case R.id.more_details_txt:
      if (AppUtil.isNull(address)) break;
      String url = address.optString("shipFeeDetailUrl");
      if (!StringUtils.isNotEmpty(url)) break;
      arg = new HashMap();
      arg.put("title", address.optString("shipFeeUrlTitle"));
      arg.put("url", url);
      openWebView(arg);

      break;
    // With no saved addresses, opens the add-address page, either a web page or the native form,
    // depending on the stored SP_ADDRESS_PAGE_URL JSON (request 303). If that JSON says web but
    // has a blank URL, nothing opens. With saved addresses, the normal picker opens instead (301).
    case R.id.no_address_layout:
      if (AppUtil.isNull(addressDatas)) {
        SensorsUtil.track("CheckoutButtonClick", "CheckoutButtonClick_Name", "AddShippingAddress");

        JSONObject addressPage = AppUtil.toJsonObject(getSp("SP_ADDRESS_PAGE_URL", ""));
        if (addressPage.optBoolean("isH5")) {
          if (StringUtils.isNotBlank(addressPage.optString("url"))) {
            Map<String, Object> arg1 = new HashMap();
            arg1.put("url", addressPage.optString("url"));
            arg1.put("noAddressMode", Boolean.valueOf(true));
            open(WebViewActivity.class, 303, arg1);
          }
        } else {
          Map arg1 = new HashMap();
          arg1.put("noAddressMode", Boolean.valueOf(true));
          open(AddressDT.class, 303, arg1);
        }
      } else {
        Map arg2 = new HashMap();
        arg2.put("pickMode", Boolean.valueOf(true));
        arg2.put("pickData", address);
        if (!AppUtil.isNull(addressDatas)) {
          arg2.put("datas", addressDatas.toString());
        }
        open(AddressLT.class, 301, arg2);
      }

      break;
    // Confirming needs an address; without one, a dialog offers to add one, using the same routing
    // as the no-address row.
    case R.id.product_checkout_confirm_btn:
      if (address == null) {
        if (isValidContext(this)) {
          AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.no_address_txt)).setNegativeButton(getString(R.string.dismiss_uppercase_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              SensorsUtil.track("AddAddressGuidance", "AddAddressGuidance_ButtonName", "DISMISS");
              SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
          }).setPositiveButton(getString(R.string.add_now_txt), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              if (AppUtil.isNull(addressDatas)) {
                SensorsUtil.track("AddAddressGuidance", "AddAddressGuidance_ButtonName", "ADD NOW");

                JSONObject addressPage = AppUtil.toJsonObject(getSp("SP_ADDRESS_PAGE_URL", ""));
                if (addressPage.optBoolean("isH5")) {
                  if (StringUtils.isNotBlank(addressPage.optString("url"))) {
                    Map arg = new HashMap();
                    arg.put("url", addressPage.optString("url"));
                    arg.put("noAddressMode", Boolean.valueOf(true));
                    open(WebViewActivity.class, 303, arg);
                  }
                } else {
                  Map args = new HashMap();
                  args.put("noAddressMode", Boolean.valueOf(true));
                  open(AddressDT.class, 303, args);
                }
              }
              SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
          }).create();
          dialog.show();
          // The negative and positive buttons exist only after show().
          dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_af));
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      // The guide flag is saved so that updateAddressUI stops showing the confirm-order guide. A
      // fast repeated tap is ignored, and otherwise the order check (task 11) runs before any
      // order is created.
      hideKb();
      setSp("checkoutConfirmOrderGuideClicked", Boolean.valueOf(true));
      if (!AppUtil.isFastClick()) {
        SensorsUtil.track("CheckoutButtonClick", "CheckoutButtonClick_Name", "ConfirmOrder");
        doTask(11);
      }

      break;
    // The general coupon picker needs an address. Setting loadDefaultCoupon to false keeps later
    // price responses from replacing the coupon the user is about to pick.
    case R.id.select_coupon_layout:
      if (address == null) {
        toast(id2String(R.string.checkout_please_select_shipping_address));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      store = null;
      generalCouponTag = 1001;
      loadDefaultCoupon = false;
      if (mGeneralCouponData != null) {
        mCouponPicker = new CouponPicker(this, this, mGeneralCouponData);
        mCouponPicker.refreshData(mGeneralCouponData);
        // The picker slides up from the bottom edge.
        mCouponPicker.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
        if (generalCouponTag == 1001) {
          store = null;
        }
        showCouponStatus();
      }
      break;
    // The payment dialog is built from payTypes of the cart response and preselects payType when
    // one is chosen.
    case R.id.select_paytype_layout:
      mDialogSelectPayment = new DialogSelectPayment(this, this, payTypes);
      mDialogSelectPayment.show();
      if (payType == null) break;
      mDialogSelectPayment.setPayType(payType);
      break;
    // selfPickupData comes from the taking-way response (task 9), and its selfPickupAddress array
    // lists the stations.
    case R.id.self_pick_layout:
      DialogSelfPickup dialogSelfPickup = new DialogSelfPickup(this, selfPickupData.optJSONArray("selfPickupAddress"), selectSelfPickupData, this);
      if (isValidContext(this)) {
        dialogSelfPickup.show();
      }

      break;
    // Turning the switch on opens the station dialog, and the choice returns through
    // showSelfPickDetails. Turning it off drops the station and refreshes the total.
    case R.id.self_pick_switch_btn:
      if (mSwitchBtn.isChecked()) {
        mSwitchBtn.setChecked(true);
        DialogSelfPickup dialog = new DialogSelfPickup(this, selfPickupData.optJSONArray("selfPickupAddress"), selectSelfPickupData, this);
        if (isValidContext(this)) {
          dialog.show();
        }
      }
      else {
        mSwitchBtn.setChecked(false);
        selectSelfPickupData = null;
        updateTotalPriceUI();
      }break;
    // A code already marked applied is not resent. Otherwise task 12 prices it, and
    // softKeyBoardIsVisible is cleared before the delayed keyboard hide, so the layout listener
    // does not submit the same code a second time.
    case R.id.voucher_code_apply_layout:
      if (id2String(R.string.checkout_applied).equals(tvTxt(applyBtn))) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      if (!etIsNull(voucherCodeEt)) {
        executeWeb(12, null);
        hideView(applyBtn, true);
        showView(mProgressbar);
        voucherCodeEtLayout.postDelayed(new Runnable()
        {
          public void run() {
            softKeyBoardIsVisible = false;
            hideKb();
          }
        }
        , 300L);
      }
      break;
    }

    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  /**
   * Called by the pay dialog with the wallet password; isKpayOrder makes a successful payment go
   * straight to the order list.
   */
  public void confirmPwd(String pwd)
  {
    safeCode = pwd;
    isKpayOrder = true;
    doTask(6);
  }

  /**
   * With isRequestPrice set, this first call after the pay dialog opens fetches a pay-specific
   * price (task 7) once. Later calls copy the pay type's own fee strings into the dialog without a
   * request.
   */
  public void updatePrice(JSONObject payType)
  {
    this.payType = payType;
    if (isRequestPrice) {
      isRequestPrice = false;
      if (!isNetOk()) return;
      executeWeb(7, null);
    } else {
      if (payDetailFragment != null) {
        payDetailFragment.updatePayTxt(payType.optString("needPayFeeShow"));
        payDetailFragment.setTotalPrice(payType.optString("sourceFeeShow"));
      }
    }
  }

  /**
   * Leaves for the order list, passing the order-creation payload.
   */
  public void goMyOrderLT()
  {
    goAfterSuccessSubmit();
  }

  /**
   * Pays with the chosen type and no password; the result handling in task 6 picks the next page
   * from the pay type and the response's targetType.
   */
  public void goPay(JSONObject payType)
  {
    this.payType = payType;
    isKpayOrder = false;
    doTask(6);
  }

  public void goKpayActivate(JSONObject jsonObject) {
    String url = jsonObject.optString("targetUrl");
    if (StringUtils.isBlank(url)) {
      return;
    }
    // The user id and lang are appended with "&" if the URL already has a query, otherwise with
    // "?". For example, "base?a=1" becomes "base?a=1&currentUserId=42&lang=…".
    String sign = StringUtils.contains(url, "?") ? "&" : "?";
    // String.format inserts the user id as a number; gl picks between the two language codes
    // given.
    url = String.format("%s%scurrentUserId=%d&lang=%s", url, sign, App.getUserId_2(), gl("en", "fr"));
    ALog.e("KPay url:" + url);
    HashMap arg = new HashMap();
    arg.put("title", "K-Pay");
    arg.put("url", url);
    arg.put("isFromPay", Boolean.valueOf(true));
    arg.put("customPageName", "kPay-Self");
    arg.put("moreType", Integer.valueOf(2));
    openWebView(arg);
    // Reports success to the caller, closes the product page when the order came from it, then
    // finishes this screen.
    setResult(200);
    killActivity();
    finish();
  }

  /**
   * Needs a logged-in user and a reset URL in the app's base data; otherwise it does nothing.
   */
  public void goCallService() {
    if (!isLogin()) {
      return;
    }
    String url = App.INSTANCE.getBaseData().optString("kPayResetPwdUrl");
    if (StringUtils.isBlank(url)) {
      return;
    }
    ALog.e("KPay url:" + url);
    HashMap arg = new HashMap();
    arg.put("title", App.INSTANCE.getBaseData().optString("kPayResetPwdTitle"));
    arg.put("url", url);
    arg.put("isFromPay", Boolean.valueOf(true));
    arg.put("moreType", Integer.valueOf(2));
    openWebView(arg);
    setResult(200);
    killActivity();
    finish();
  }

  /**
   * Opens the coupon picker for the store at pos and sets the tag to store mode. If that store has
   * no storeCoupons array, it returns before any picker is shown, but store and the tag stay set.
   */
  public void doSelectCoupon(int pos, boolean fromInitDefaultCoupon)
  {
    loadDefaultCoupon = fromInitDefaultCoupon;
    selectCouponPos = pos;
    generalCouponTag = 1002;
    store = mStoreGroups.optJSONObject(pos);
    if (store != null) {
      mStoreCouponData = store.optJSONArray("storeCoupons");
      if (mStoreCouponData == null) {
        return;
      }
      mCouponPicker = new CouponPicker(this, this, mStoreCouponData);
      mCouponPicker.refreshData(mStoreCouponData);
      mCouponPicker.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
      if (generalCouponTag == 1001) {
        store = null;
      }
      showCouponStatus();
    }
  }

  /**
   * Rewrites transportationType on the SKU entry in skuSelected whose skuId matches the product's
   * SKU id. For example, with skuSelected [{"skuId":"5"}], productSkuId "5" and value "SEA", the
   * entry gains transportationType "SEA". The cart is then requested again, and store coupon
   * choices are dropped first.
   */
  public void updatePriceByTrans(JSONObject item, JSONObject skuData)
  {
    if ((item == null) || (skuData == null)) return;
    couponMap.clear();

    String skuSelectedId = skuData.optString("productSkuId");
    String transactionType = item.optString("value");

    JSONArray transactionTypeSkus = AppUtil.toJsonArray(skuSelected);
    if (AppUtil.isNull(transactionTypeSkus)) return;

    for (int i = 0; (transactionTypeSkus != null) && (i < transactionTypeSkus.length()); i++) {
      JSONObject transactionTypeSkuInfo = transactionTypeSkus.optJSONObject(i);
      if (!StringUtils.equals(transactionTypeSkuInfo.optString("skuId"), skuSelectedId))
        continue;
      addKeyValue2JsonObject(transactionTypeSkuInfo, "transportationType", transactionType);
    }

    skuSelected = transactionTypeSkus.toString();
    isFromUpdateTransType = true;
    executeWeb(3, null);
  }

  /**
   * Shows the chosen general coupon's full value text, or clears it when none is chosen.
   */
  private void updateGeneralCouponUI()
  {
    if (AppUtil.isNull(generalCoupon)) {
      generalCouponTxt.setText("");
    } else {
      generalCouponTxt.setText(generalCoupon.optString("ValueUnitFullShow"));
    }
  }

  /**
   * Draws a waiting price response, or requests one (task 2) when none is waiting. updateDesc also
   * lays out the taking ways.
   */
  private void updateTotalPriceUI()
  {
    if (totalFeeData == null) {
      tryFetchPrice();
      return;
    }
    updateDesc(totalFeeData);
  }

  /**
   * Like updateTotalPriceUI, but it requests task 10 and draws through updateDesc2, which only
   * refreshes the station text and does not lay out the taking ways again.
   */
  private void updateTotalPriceUI2()
  {
    if (totalFeeData == null) {
      if (!isNetOk()) return;
      doTask(10);
    } else {
      updateDesc2(totalFeeData);
    }
  }

  private void updateDesc2(JSONObject totalFeeData)
  {
    // initSelfPickupLayout reads totalFeeData, so it must run before the field is cleared.
    updateMainPriceShow(totalFeeData);
    initSelfPickupLayout(selectSelfPickupData, "name");
    this.totalFeeData = null;
  }

  private void updateDesc(JSONObject totalFeeData)
  {
    updateMainPriceShow(totalFeeData);
    initSelfPickupLayout_New();
    this.totalFeeData = null;
  }

  /**
   * Rebuilds the fee rows from orderFeeDetailShow: every entry but the last becomes a row, and the
   * last goes to the total line. For example, 4 entries give 3 rows, with entry 3 as the total.
   */
  private void updateMainPriceShow(JSONObject totalFeeData)
  {
    totalCountPriceTxt.setText(totalPrice);
    JSONArray priceShowArr = totalFeeData.optJSONArray("orderFeeDetailShow");
    LinearLayout priceLayout = (LinearLayout)findViewById(R.id.product_checkout_price_desc_layout);
    if (priceLayout.getVisibility() != View.VISIBLE) {
      showView(priceLayout);
    }
    priceLayout.removeAllViews();
    // the last entry is the total and is shown separately below
    for (int i = 0; (priceShowArr != null) && (i < priceShowArr.length() - 1); i++) {
      View cartCheckOutItem = inflateView(R.layout.cart_checkout_price_item_cell);
      TextView txtTitle = (TextView)ViewHolder.get(cartCheckOutItem, R.id.checkout_subtotal_title_txt);
      TextView txtPrice = (TextView)ViewHolder.get(cartCheckOutItem, R.id.checkout_subtotal_price_txt);
      ImageView qaImg = (ImageView)ViewHolder.get(cartCheckOutItem, R.id.qa_img);
      final JSONObject priceCategoreItem = priceShowArr.optJSONObject(i);
      txtTitle.setText(priceCategoreItem.optString("label"));
      txtPrice.setText(priceCategoreItem.optString("value"));
      if (StringUtils.isNotEmpty(priceCategoreItem.optString("img"))) {
        showView(qaImg);
        Glide.with(this).load(priceCategoreItem.optString("img")).into(qaImg);
      } else {
        hideView(qaImg, true);
      }
      // The optional colour is applied to both title and price.
      if (StringUtils.isNotBlank(priceCategoreItem.optString("color"))) {
        txtTitle.setTextColor(Color.parseColor(priceCategoreItem.optString("color")));
        txtPrice.setTextColor(Color.parseColor(priceCategoreItem.optString("color")));
      }
      if (priceCategoreItem.optBoolean("isBold")) {
        txtPrice.getPaint().setFakeBoldText(true);
      }
      // Row click actions: 1 opens the row's URL, 2 shows the seller discount dialog, and 3 shows
      // the handling-fee alert when fullDetails is present. Other values only record the generic
      // click.
      final int type = priceCategoreItem.optInt("clickableType");
      cartCheckOutItem.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (1 == type || 2 == type || 3 == type) {
            SensorsUtil.track("CheckoutButtonClick", "CheckoutButtonClick_Name", priceCategoreItem.optString("label"));
          }
          switch (type) {
          case 1:
            if (StringUtils.isNotBlank(priceCategoreItem.optString("url"))) {
              Map args = new HashMap();
              args.put("title", priceCategoreItem.optString("label"));
              args.put("url", priceCategoreItem.optString("url"));
              openWebView(args);
            }

            break;
          case 3:
            if (!AppUtil.isNull(priceCategoreItem.optJSONArray("fullDetails"))) {
              HandingFeeAlert.HandingFeeListener listener = new HandingFeeAlert.HandingFeeListener() {
                public void enterTarget(JSONObject item) {
                  Map arg = new HashMap();
                  arg.put("sellerId", priceCategoreItem.optString("storeId"));
                  arg.put("goStoreTag", Integer.valueOf(7));
                  arg.put("browseStoreFrom", "CheckoutPage");
                  // The alert's link opens the store named by this fee row's storeId.
                  open(StoreDT.class, arg);
                }
              };
              // The alert gets the first fullDetails entry as its text.
              HandingFeeAlert tipDialog = new HandingFeeAlert(CartCheckOutT.this, priceCategoreItem.optJSONArray("fullDetails").optString(0), priceCategoreItem, listener);
              if (isValidContext(CartCheckOutT.this)) {
                tipDialog.show();
              }
            }

            break;
          case 2:
            JSONArray discountlist = priceCategoreItem.optJSONArray("fullDetails");
            String title = priceCategoreItem.optString("label");
            DialogSellerDiscount dialogSellerDiscount = new DialogSellerDiscount(CartCheckOutT.this, null, discountlist, title);
            if (isValidContext(CartCheckOutT.this)) {
              dialogSellerDiscount.show();
            }
          }

          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
      priceLayout.addView(cartCheckOutItem);
    }
    // Skips the total line when the fee list is missing or empty.
    if ((AppUtil.isNull(priceShowArr)) || (priceShowArr.length() < 1)) return;
    showViewById(R.id.total_price_layout);
    addTextViewByIdAndStr(R.id.total_price_title_txt, priceShowArr.optJSONObject(priceShowArr.length() - 1).optString("label"));
    addTextViewByIdAndStr(R.id.total_price_txt, priceShowArr.optJSONObject(priceShowArr.length() - 1).optString("value"));
  }

  /**
   * Both branches start the same price task (2).
   */
  private void tryFetchPrice()
  {
    if (!isNetOk()) return;
    if (isFirstShowTakeWays)
      doTask(2);
    else
      executeWeb(2, null);
  }

  /**
   * Requests the taking ways and stations for the current address (task 9).
   */
  private void tryFetchSelfupStation()
  {
    if (!isNetOk()) return;
    executeWeb(9, null);
  }

  /**
   * The coupon picker's result. With no store and the tag at 1001, it sets the general coupon.
   * Otherwise the coupon goes to the store at selectCouponPos: the general coupon is cleared, the
   * store's id and coupon id are saved in couponMap (null id when cleared), and the label is
   * written into the store entry for the adapter.
   */
  public void selectCoupon(JSONObject generalCoupon)
  {
    this.generalCoupon = generalCoupon;
    if ((store == null) && (generalCouponTag == 1001)) {
      updateGeneralCouponUI();
    } else {
      this.generalCoupon = null;
      twiceFetchGeneralCoupon = true;
      if (!AppUtil.isNull(store)) {
        couponMap.put(Long.valueOf(store.optLong("storeId")), generalCoupon == null ? null : Long.valueOf(generalCoupon.optLong("id")));
      }
      JSONObject jsonObject = mStoreGroups.optJSONObject(selectCouponPos);
      addKeyValue2JsonObject(jsonObject, "storeCouponValue", generalCoupon == null ? "" : generalCoupon.optString("ValueFullSelectedShow"));
      addKeyValue2JsonObject(jsonObject, "isFromCouponPicker", Boolean.valueOf(true));
      mShopCartAdapter.notifyDataSetChanged();
      generalCouponTxt.setText("");
      store2CouponMap.put(Long.valueOf(store.optLong("storeId")), generalCoupon);
    }
    updateTotalPriceUI();
  }

  /**
   * Fills the order list when the cart payload is present; otherwise it requests the cart (task
   * 3), whose handler calls back here.
   */
  private void loadDatas()
  {
    if (data != null) {
      mShopCartAdapter.fillNewData(mStoreGroups);
      mScrollLayout.smoothScrollTo(0, 0);
    } else {
      executeWeb(3, null);
    }
  }

  /**
   * Shared by the order check (task 11) and order creation (task 4), so both send the same values.
   * Remarks go as Base64 of messageMap's JSON, and store coupons go as "storeId:couponId" pairs.
   */
  private HashMap<String, Object> currentConfirmOrderArg()
  {
    HashMap arg = new HashMap();
    arg.put("shippingAddressId", address == null ? "" : address.optString("id"));
    arg.put("payType", payType == null ? Long.valueOf(0L) : Long.valueOf(payType.optLong("value")));
    arg.put("skuSelected", selectionInfo);
    arg.put("skuSelected292", skuSelected);
    arg.put("checkoutDisplayedPrice", cartDisplayedPrice);
    arg.put("createOrderFrom", Integer.valueOf(createOrderFrom));
    arg.put("storeCouponSelected", map2String(couponMap, ","));
    arg.put("productOrderRemark", EncodeUtils.base64Encode2String(AppUtil.toJsonObject(messageMap).toString()));
    arg.put("couponSelected", generalCoupon == null ? "" : Long.valueOf(generalCoupon.optLong("id")));
    arg.put("ignorePayType", Boolean.valueOf(true));
    arg.put("kpayPassword", safeCode);
    if (StringUtils.isNotBlank(etTxt(voucherCodeEt))) {
      arg.put("voucherCode", etTxt(voucherCodeEt));
    }
    if (!AppUtil.isNull(address)) {
      arg.put("cityId", Long.valueOf(address.optLong("cityId")));
      arg.put("districtId", Long.valueOf(address.optLong("districtId")));
      arg.put("areaId", Long.valueOf(address.optLong("areaId")));
    }
    if (!AppUtil.isNull(selectSelfPickupData)) {
      arg.put("selfPickupAddressId", Long.valueOf(selectSelfPickupData.optLong("id")));
    }
    if (!AppUtil.isNull(selectTakeWay)) {
      arg.put("takingWayType", Integer.valueOf(selectTakeWay.optInt("type")));
    }
    if (assistBuyType > 0) {
      arg.put("assistBuyType", Integer.valueOf(assistBuyType));
    }
    if ((createOrderFrom == 1) || (createOrderFrom == 3)) {
      arg.put("sourceFrom", StringUtils.isNotEmpty(getIntentString("sourceFrom")) ? getIntentString("sourceFrom") : "");
      arg.put("orderFrom", StringUtils.isNotEmpty(getIntentString("orderFrom")) ? getIntentString("orderFrom") : "");
    }
    return arg;
  }

  /**
   * Coupon-list arguments; storeId is sent only while a store's picker is open, and SKUs go as
   * "skuId:quantity" pairs.
   */
  private HashMap<String, Object> currentSelectableCouponListArg()
  {
    HashMap arg = new HashMap();
    if (store != null)
      arg.put("storeId", Long.valueOf(store.optLong("storeId")));
    arg.put("skuSelected", map2String(map, ","));
    arg.put("shippingAddressId", address == null ? "" : Long.valueOf(address.optLong("id")));
    arg.put("payType", payType == null ? Long.valueOf(0L) : Long.valueOf(payType.optLong("value")));
    arg.put("storeCouponSelected", map2String(couponMap, ","));
    arg.put("ignorePayType", Boolean.valueOf(true));
    return arg;
  }

  /**
   * Sends the address's location ids and its id only when an address is chosen; otherwise the map
   * is empty.
   */
  private HashMap<String, Object> getWayToTakingPackageArg() {
    HashMap arg = new HashMap();
    if (address != null) {
      arg.put("cityId", Long.valueOf(address.optLong("cityId")));
      arg.put("districtId", Long.valueOf(address.optLong("districtId")));
      arg.put("areaId", Long.valueOf(address.optLong("areaId")));
    }
    if (!AppUtil.isNull(address)) {
      arg.put("shippingAddressId", address.optString("id"));
    }
    return arg;
  }

  /**
   * Price arguments for tasks 2, 10 and 12. Absent choices go as 0, and the voucher code only when
   * non-blank, so clearing the field removes the discount on the next fetch.
   */
  private HashMap<String, Object> currentTotalChargeArg() {
    HashMap arg = new HashMap();
    if (!AppUtil.isNull(selectSelfPickupData)) {
      arg.put("selfPickupAddressId", Long.valueOf(selectSelfPickupData.optLong("id")));
    }
    if (!AppUtil.isNull(selectTakeWay)) {
      arg.put("takingWayType", Integer.valueOf(selectTakeWay.optInt("type")));
    }
    if (StringUtils.isNotBlank(etTxt(voucherCodeEt))) {
      arg.put("voucherCode", etTxt(voucherCodeEt));
    }
    arg.put("ignorePayType", Boolean.valueOf(ignorePayType));
    arg.put("payType", payType == null ? Long.valueOf(0L) : Long.valueOf(payType.optLong("value")));
    arg.put("shippingAddressId", address == null ? Long.valueOf(0L) : Long.valueOf(address.optLong("id")));
    arg.put("storeCouponSelected", map2String(couponMap, ","));
    arg.put("couponSelected", generalCoupon == null ? Long.valueOf(0L) : Long.valueOf(generalCoupon.optLong("id")));
    arg.put("skuSelected", selectionInfo);
    arg.put("skuSelected292", skuSelected);
    arg.put("cartDisplayedPrice", cartDisplayedPrice);
    arg.put("loadDefaultCoupon", Boolean.valueOf(loadDefaultCoupon));
    if (assistBuyType > 0) {
      arg.put("assistBuyType", Integer.valueOf(assistBuyType));
    }
    return arg;
  }

  /**
   * Flattens every store's items into SKU quantities. map and list are not cleared here, so later
   * calls overwrite matching SKU ids and append more product ids.
   */
  private void initMap()
  {
    if (mGoodsChildren.size() > 0)
      for (Map.Entry entry : mGoodsChildren.entrySet()) {
        JSONArray childrenArray = (JSONArray)entry.getValue();
        for (int i = 0; i < childrenArray.length(); i++) {
          JSONObject sku = childrenArray.optJSONObject(i);
          map.put(Long.valueOf(sku.optLong("productSkuId")), Long.valueOf(sku.optLong("quantity")));
          list.add(sku.optString("productId"));
        }
      }
  }

  /**
   * Gives every store an empty remark keyed by its store id as text.
   */
  private void initRemarkMap()
  {
    for (int i = 0; i < mStoreGroups.length(); i++) {
      JSONObject storeInfo = mStoreGroups.optJSONObject(i);
      messageMap.put("" + storeInfo.optLong("storeId"), "");
    }
  }

  /**
   * Joins entries as key:value with sep between them; for example {12=34, 15=null} gives
   * "12:34,15:null", in HashMap order. An empty map gives "".
   */
  private String map2String(Map<?, ?> map, String sep)
  {
    int size = map.size();
    if (size == 0) return "";
    String str = "";

    for (Map.Entry item : map.entrySet()) {
      str = str + item.getKey() + ":" + item.getValue() + sep;
    }
    if (str.endsWith(sep)) {
      return str.substring(0, str.length() - sep.length());
    }
    return str;
  }

  /**
   * The password and pay reference are added only when non-empty.
   */
  private HashMap<String, Object> payOrderArg() {
    HashMap arg = new HashMap();
    arg.put("payType", payType == null ? Long.valueOf(0L) : Long.valueOf(payType.optLong("value")));
    if (!StringUtils.isEmpty(safeCode))
      arg.put("kpayPassword", safeCode);
    if (!StringUtils.isEmpty(payRefNo)) {
      arg.put("payOrderNo", payRefNo);
    }
    return arg;
  }

  private HashMap<String, Object> switchPaymentArg() {
    HashMap arg = new HashMap();
    arg.put("payType", payType == null ? Long.valueOf(0L) : Long.valueOf(payType.optLong("value")));
    if (!StringUtils.isEmpty(payRefNo)) {
      arg.put("payOrderNo", payRefNo);
    }
    return arg;
  }

  /**
   * Tasks 2, 10 and 12 send the same price request; taskDone tells them apart by id.
   */
  @Override
  public HttpResult doTask(int taskId, Object... params)
    throws Exception
  {
    if (1 == taskId) {
      return HttpService.getShippingAddress(1);
    }
    if ((2 == taskId) || (10 == taskId) || (12 == taskId))
      return HttpService.caculateTotalCharge(currentTotalChargeArg());
    if (3 == taskId) {
      // orderFrom from the intent is sent as "" when absent.
      return HttpService.toCheckOutCart(selectionInfo, skuSelected, createOrderFrom, StringUtils.isNotEmpty(getIntentString("orderFrom")) ? getIntentString("orderFrom") : "");
    }
    if (4 == taskId)
      return HttpService.createOrder(currentConfirmOrderArg());
    if (5 == taskId)
      return HttpService.getSelectableCouponList(currentSelectableCouponListArg());
    if (6 == taskId)
      return HttpService.payOrder(payOrderArg());
    if (7 == taskId)
      return HttpService.calculateOrderForPay(switchPaymentArg());
    if (8 == taskId)
      return HttpService.getCanUsePayType_checkout(payRefNo);
    if (9 == taskId)
      return HttpService.getWayToTakingPackage(getWayToTakingPackageArg());
    if (11 == taskId) {
      return HttpService.checkOrder(currentConfirmOrderArg());
    }

    return super.doTask(taskId, params);
  }

  public void taskDone(int taskId, HttpResult result) {
    // Address results are handled before the null check below, so a failed or missing response
    // only marks the default-address step as done.
    if (taskId == 1) {
      if ((result != null) && (result.isSuccess())) {
        addressDatas = AppUtil.toJsonArray((String)result.payload);
        tryUseDefaultAddress();
        if ((!AppUtil.isNull(result.rawJson)) && (StringUtils.isNotBlank(result.rawJson.optString("selfPickInvalidTip")))) {
          toast(result.rawJson.optString("selfPickInvalidTip"));
        }
      } else {
        tryUseDefaultAddressFlag = true;
      }
      return;
    }
    if (result == null) {
      toast(DEFAULT_HTTP_ERROR);
      return;
    }

    if (result.isSuccess()) {
      // Price response: each store's fee rows are copied from storeOrderDetailShow, keyed by store
      // id as text, into that store's entry for the adapter.
      if ((2 == taskId) || (10 == taskId) || (12 == taskId)) {
        totalFeeData = AppUtil.toJsonObject((String)result.payload);
        JSONObject item = totalFeeData.optJSONObject("storeOrderDetailShow");
        JSONObject store;
        if (!AppUtil.isNull(item)) {
          for (int i = 0; (mStoreGroups != null) && (i < mStoreGroups.length()); i++) {
            store = mStoreGroups.optJSONObject(i);
            addKeyValue2JsonObject(store, "feeDetail", item.optJSONArray(store.optString("storeId")));
          }
          mShopCartAdapter.notifyDataSetChanged();
        }
        if (totalFeeData != null) {
          totalPrice = totalFeeData.optString("totalFeeUnitShow");
          totalFee = new BigDecimal(totalFeeData.optString("totalFee"));
          // While defaults are allowed, the response's general coupons replace the list, and
          // initCoupon selects the flagged default.
          if (loadDefaultCoupon) {
            mGeneralCouponData = totalFeeData.optJSONArray("gloableCoupons");
            initCoupon();
            if (AppUtil.isNull(mGeneralCouponData))
              hideViewId(R.id.select_coupon_layout, true);
            else {
              showViewById(R.id.select_coupon_layout);
            }
            updateGeneralCouponUI();
            // One extra task-2 fetch follows the first non-2 response, so the total is recomputed
            // with the default coupon just selected; task 2 responses never trigger it.
            if ((twiceFetchGeneralCoupon) && (taskId != 2)) {
              twiceFetchGeneralCoupon = false;
              tryFetchPrice();
            }
          }
        }
        // Task 2 draws through updateTotalPriceUI. Tasks 10 and 12 first set the voucher row to
        // "applied" and show its message and discount line when present.
        if (2 == taskId) {
          updateTotalPriceUI();
        } else {
          hideView(mProgressbar, true);
          showView(applyBtn);
          addTextViewWithStringId(applyBtn, R.string.checkout_applied);
          voucherCodeApplyLayout.setBackgroundResource(R.drawable.round_blue_803a);
          applyBtn.setTextColor(getResources().getColor(R.color.color_803a));

          if (totalFeeData != null) {
            JSONObject voucherCodeFeeVO = totalFeeData.optJSONObject("voucherCodeFeeVO");
            if (!AppUtil.isNull(voucherCodeFeeVO)) {
              showView(offPriceForCodeTxt);
              offPriceForCodeTxt.setText(voucherCodeFeeVO.optString("voucherCodeFeeMessage"));
              JSONObject voucherCodeFeeShow = voucherCodeFeeVO.optJSONObject("voucherCodeFeeShow");
              if (!AppUtil.isNull(voucherCodeFeeShow)) {
                showViewById(R.id.show_voucher_code_layout);
                voucherCodeTitleTxt.setText(voucherCodeFeeShow.optString("label"));
                voucherCodePriceTxt.setText(voucherCodeFeeShow.optString("value"));
              } else {
                hideViewId(R.id.show_voucher_code_layout, true);
              }
            } else {
              hideView(offPriceForCodeTxt, true);
              hideViewId(R.id.show_voucher_code_layout, true);
            }
          }
          updateTotalPriceUI2();
        }
        return;
      }
      else if (3 == taskId) {
        // Cart response: the store groups, general coupons and pay types come from here.
        data = AppUtil.toJsonObject((String)result.payload);
        if (!AppUtil.isNull(data)) {
          mStoreGroups = data.optJSONArray("storeOrderList");
          mGeneralCouponData = data.optJSONArray("gloableCoupons");
          if (AppUtil.isNull(mGeneralCouponData))
            hideViewId(R.id.select_coupon_layout, true);
          else {
            showViewById(R.id.select_coupon_layout);
          }
          // The order matters: store items fill mGoodsChildren, which initMap flattens; then the
          // default store coupons are collected and copied into couponMap as ids.
          array2Map(mStoreGroups);
          initMap();
          iniStore2CouponMap();
          if ((store2CouponMap != null) && (store2CouponMap.size() > 0)) {
            for (Map.Entry entry : store2CouponMap.entrySet()) {
              couponMap.put((Long)entry.getKey(), Long.valueOf(((JSONObject)entry.getValue()).optLong("id")));
            }
          }
          payTypes = data.optJSONArray("payTypes");
          setPayInfoHint(data);
          if (data.optBoolean("showInputVoucherCode"))
            showViewById(R.id.voucher_code_layout);
          else {
            hideViewId(R.id.voucher_code_layout, true);
          }
        }
        // data is now set, so this fills the adapter and scrolls to the top.
        loadDatas();
        if (isFromUpdateTransType) {
          isFirstShowTakeWays = true;
          isFromUpdateTransType = false;
          updateTotalPriceUI();
        }
        return;
      } else if (4 == taskId) {
        // The pay reference is kept for the later pay, price and pay-type requests.
        submitResultPayload = AppUtil.toJsonObject((String)result.payload);
        payRefNo = submitResultPayload.optString("payRefNo");

        // The order ids and USD price from the response are reported to the app's event loggers.
        Bundle facebookLogOrderEventParams = new Bundle();
        facebookLogOrderEventParams.putString("fb_currency", "USD");
        facebookLogOrderEventParams.putString("productOrderIds", submitResultPayload.optString("productOrderIds"));
        App.getInstance().getAppEventsLogger().logEvent("fb_mobile_initiated_checkout", submitResultPayload.optDouble("usdPrice"), facebookLogOrderEventParams);

        Bundle firebaseAnalyticsOrderEventParams = new Bundle();
        firebaseAnalyticsOrderEventParams.putDouble("value", submitResultPayload.optDouble("usdPrice"));
        firebaseAnalyticsOrderEventParams.putString("currency", "USD");
        firebaseAnalyticsOrderEventParams.putString("productOrderIds", submitResultPayload.optString("productOrderIds"));
        App.getInstance().getFirebaseAnalytics().logEvent("begin_checkout", firebaseAnalyticsOrderEventParams);

        HashMap fbMap = new HashMap();
        fbMap.put("ClientFacebookTransdata_Process", "order");
        fbMap.put("ClientFacebookTransdata_OrderId", submitResultPayload.optString("productOrderIds"));
        fbMap.put("ClientFacebookTransdata_Amount", Double.valueOf(submitResultPayload.optDouble("usdPrice")));
        SensorsUtil.track("ClientFacebookTransdata", fbMap);

        // For cart orders, the cart count is reset and the ordered SKUs are removed from the app's
        // cart list.
        if (createOrderFrom == 2) {
          setSp("SP_CART_COUNT", "0");
          removeSku(App.getInstance().getCartItemSkus());
        }
        // Orders that need no payment go straight to the order list; the others load pay types
        // (task 8).
        if (submitResultPayload.optBoolean("notNeedPay")) {
          setResult(200);
          open(MyOrderLT.class, "isFromPay", Boolean.valueOf(true), true);
          killActivity();
        } else {
          getPayTypesRequest();
        }
        return;
      } else if (5 == taskId) {
        // Coupon-list response: it replaces the general coupons and opens the picker on them.
        mGeneralCouponData = AppUtil.toJsonArray((String)result.payload);
        mCouponPicker = new CouponPicker(this, this, mGeneralCouponData);
        mCouponPicker.refreshData(mGeneralCouponData);
        mCouponPicker.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
        if (generalCouponTag == 1001) {
          store = null;
        }
        showCouponStatus();
        return;
      } else if (6 == taskId) {
        // Wallet-password orders and pay type 10 go straight to the order list. Otherwise the
        // response's targetType picks a page, and if no branch matches, the screen stays open.
        if (isKpayOrder) {
          setResult(200);
          open(MyOrderLT.class, "isFromPay", Boolean.valueOf(true), true);
          killActivity();
        } else if (10L == payType.optLong("value")) {
          setResult(200);
          open(MyOrderLT.class, "isFromPay", Boolean.valueOf(true), true);
          killActivity();
        }
        else {
          JSONObject payResultData = AppUtil.toJsonObject((String)result.payload);
          String targetType = payResultData.optString("targetType");
          String transactionNo = payResultData.optString("transactionNo");
          String payNo = payResultData.optString("payNo");

          // Pay type 20 with toPayResultPage opens the payment result page with the pay number.
          if ((payType.optLong("value") == 20L) && (payResultData.optBoolean("toPayResultPage"))) {
            Map args = new HashMap();
            args.put("payNo", payNo);
            args.put("isFromOrderList", Boolean.valueOf(false));
            args.put("isFromPay", Boolean.valueOf(true));
            args.put("isKpayOrder", Boolean.valueOf(true));
            args.put("toPayResultPage", Boolean.valueOf(payResultData.optBoolean("toPayResultPage")));
            args.put("amount", payType.optString("inputKpayDeduct"));
            open(PayOrderT.class, args);
            setResult(200);
            killActivity();
            finish();
          }
          else if ("H5".equals(targetType)) {
            String payTarget = payResultData.optString("payTarget");
            String back = payResultData.optString("back");
            String cancel = payResultData.optString("cancel");
            if (StringUtils.isNotBlank(payTarget)) {
              HashMap args = new HashMap();
              args.put("title", id2String(R.string.checkout_pay));
              args.put("url", payTarget);
              args.put("isFromPay", Boolean.valueOf(true));
              args.put("back", back);
              args.put("cancel", cancel);
              args.put("moreType", Integer.valueOf(3));
              args.put("fillDeductAmount", payType.optString("inputKpayDeduct"));
              openWebView(args);
              setResult(200);
              killActivity();
              finish();
            }
          } else if ("USSD".equals(targetType)) {
            Map args = new HashMap();
            args.put("targetType", Integer.valueOf(6));
            args.put("transactionNo", transactionNo);
            args.put("isFromPay", Boolean.valueOf(true));
            args.put("toPayResultPage", Boolean.valueOf(payResultData.optBoolean("toPayResultPage")));
            args.put("amount", payType.optString("inputKpayDeduct"));
            open(PayOrderT.class, args);
            setResult(200);
            killActivity();
            finish();
          } else if ("VERIFICATION".equals(targetType)) {
            Map args = new HashMap();
            args.put("targetType", Integer.valueOf(7));
            args.put("transactionNo", transactionNo);
            args.put("isFromPay", Boolean.valueOf(true));
            args.put("toPayResultPage", Boolean.valueOf(payResultData.optBoolean("toPayResultPage")));
            args.put("amount", payType.optString("inputKpayDeduct"));
            open(PayOrderT.class, args);
            setResult(200);
            killActivity();
            finish();
          }
        }
        return;
      } else if (7 == taskId) {
        // Pay-specific price: only the pay dialog's texts change here.
        totalFeeData = AppUtil.toJsonObject((String)result.payload);
        if (totalFeeData != null) {
          totalPrice = totalFeeData.optString("totalFeeUnitShow");
          if (payDetailFragment != null) {
            payDetailFragment.updatePayTxt(totalPrice == null ? "" : totalPrice);
            payDetailFragment.setTotalPrice(totalFeeData.optString("sourceFeeShow"));
          }
        }
        return;
      } else if (8 == taskId) {
        // Builds the pay dialog with the tips and a countdown from the raw response. Setting
        // isRequestPrice before tryFindDefaultPayment makes the default type's updatePrice fetch
        // task 7 once.
        payTypes = AppUtil.toJsonArray((String)result.payload);

        long expireMseconds = 0L;
        String tipFirst = "";
        String tip = "";
        JSONObject additionalData = null;
        if (!AppUtil.isNull(result.rawJson)) {
          tipFirst = result.rawJson.optString("NoPaymentTip");
          expireMseconds = result.rawJson.optLong("expireMseconds");
          tip = result.rawJson.optString("firstOrderTips");
          additionalData = result.rawJson.optJSONObject("additionalData");
        }
        payDetailFragment = new DialogPayMethod();
        payDetailFragment.initData(payTypes, tipFirst, tip, additionalData, this);
        payDetailFragment.setCountDownTime(expireMseconds);
        payDetailFragment.setPwdCallBackListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(payDetailFragment, "DialogPayMethod");
        // A commit that allows state loss keeps the dialog add from throwing if the activity has
        // already saved its state.
        transaction.commitAllowingStateLoss();
        isRequestPrice = true;
        tryFindDefaultPayment(payTypes);
        return;
      } else if (taskId == 9) {
        // Stores the stations and the ways to take the package; they are drawn on the next price
        // render by initSelfPickupLayout_New.
        selfPickupData = AppUtil.toJsonObject((String)result.payload);
        takeWaysDatas = selfPickupData.optJSONArray("takeWays");
      } else if (taskId == 11) {
        // The order check allows creation (task 4), shows a tip, or asks for a pickup station when
        // no taking-way data is loaded (with an empty list).
        JSONObject rawJson = AppUtil.toJsonObject((String)result.payload);

        if (rawJson.optBoolean("isCheckSuccess")) {
          doTask(4);
        } else if (rawJson.optBoolean("isShowTipWindow")) {
          if (isValidContext(this)) {
            new AlertDialog.Builder(INSTANCE).setMessage(rawJson.optString("tipMsg")).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
              }
            }).show();
          }
        } else if (rawJson.optBoolean("isShowSelfWindow")) {
          DialogSelfPickup dialogSelfPickup = new DialogSelfPickup(this, selfPickupData != null ? selfPickupData.optJSONArray("selfPickupAddress") : new JSONArray(), selectSelfPickupData, this);
          if (isValidContext(this)) {
            dialogSelfPickup.show();
          }
        }
      }

    }
    else if (9 == taskId) {
      selfPickupData = null;
      hideViewId(R.id.take_package_layout, true);
      selectTakeWay = null;
      selectSelfPickupData = null;
    } else if (6 == taskId) {
      if (payDetailFragment != null)
        payDetailFragment.hideProgress();
    } else if (12 == taskId) {
      hideView(mProgressbar, true);
      showView(applyBtn);
      addTextViewWithStringId(applyBtn, R.string.checkout_apply);
      voucherCodeEt.setText("");
      applyBtn.setTextColor(getResources().getColor(R.color.color_3d));
      voucherCodeApplyLayout.setBackgroundResource(R.drawable.round_blue_3d);
    }
    else if (8 == taskId)
    {
      payTypes = AppUtil.toJsonArray((String)result.payload);

      String tipFirst = "";
      String tip = "";
      JSONObject additionalData = null;
      if (!AppUtil.isNull(result.rawJson)) {
        tipFirst = result.rawJson.optString("NoPaymentTip");
        tip = result.rawJson.optString("firstOrderTips");
        additionalData = result.rawJson.optJSONObject("additionalData");
      }
      payDetailFragment = new DialogPayMethod();
      payDetailFragment.initData(payTypes, tipFirst, tip, additionalData, this);
      payDetailFragment.setPwdCallBackListener(this);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(payDetailFragment, "DialogPayMethod");
      transaction.commitAllowingStateLoss();
      isRequestPrice = true;
      tryFindDefaultPayment(payTypes);
    }

    // Successful results for tasks 2, 10, 12, 3 to 8, and every task-1 result, return before this;
    // task 9 and 11 successes and all other failures reach it.
    super.taskDone(taskId, result);
  }

  /**
   * Removes each cart SKU id whose text appears anywhere in selectionInfo, using substring
   * matching, so an id 12 also matches inside 112.
   */
  private void removeSku(List<String> cartItemSkuIdList) {
    if (StringUtils.isEmpty(selectionInfo)) return;
    Iterator gdsIt = cartItemSkuIdList.iterator();
    while (gdsIt.hasNext()) {
      String cartItemSkuId = (String)gdsIt.next();
      if (selectionInfo.contains(cartItemSkuId)) {
        gdsIt.remove();
      }
    }
  }

  /**
   * Re-tapping the selected way does nothing for type 1 and reopens the station choice for type 2.
   * Choosing type 1 selects it, clears any station and refreshes the total. Choosing type 2 only
   * opens the station choice; the selection is applied when a station comes back.
   */
  public void itemClick(JSONObject takeWay) {
    if (AppUtil.isNull(takeWay)) return;
    if ((selectTakeWay != null) && (takeWay.optInt("type") == selectTakeWay.optInt("type"))) {
      if (1 == takeWay.optInt("type")) {
      }
      else if (2 == takeWay.optInt("type"))
        if (App.getInstance().getBaseData().optBoolean("showStationMap")) {
          Map arg = new HashMap();
          arg.put("datas", selfPickupData.optJSONArray("selfPickupAddress").toString());
          arg.put("selectData", !AppUtil.isNull(selectSelfPickupData) ? selectSelfPickupData.toString() : "");
          open(PickupStationActivity.class, 304, arg);
        }
        else {
          DialogSelfPickup dialogSelfPickup = new DialogSelfPickup(this, selfPickupData.optJSONArray("selfPickupAddress"), selectSelfPickupData, this);
          if (isValidContext(this)) {
            dialogSelfPickup.show();
          }
        }
    }
    else
    {
      int i;
      if (1 == takeWay.optInt("type")) {
        selectSelfPickupData = null;
        for (i = 0; (takeWaysDatas != null) && (i < takeWaysDatas.length()); i++) {
          JSONObject takingDatas = takeWaysDatas.optJSONObject(i);
          // Every way shows its check box once the user has chosen one.
          addKeyValue2JsonObject(takingDatas, "isShowCb", Boolean.valueOf(true));
          if (1 == takeWaysDatas.optJSONObject(i).optInt("type")) {
            selectTakeWay = takeWaysDatas.optJSONObject(i);
            addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(true)); continue;
          }
          addKeyValue2JsonObject(takingDatas, "fromSelfPick", Boolean.valueOf(false));
          addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(false));
        }

        mTakingWaysAdapter.notifyDataSetChanged();
        tryFetchPrice();
      } else if (2 == takeWay.optInt("type"))
        if (App.getInstance().getBaseData().optBoolean("showStationMap")) {
          Map arg = new HashMap();
          arg.put("datas", selfPickupData.optJSONArray("selfPickupAddress").toString());
          arg.put("selectData", !AppUtil.isNull(selectSelfPickupData) ? selectSelfPickupData.toString() : "");
          open(PickupStationActivity.class, 304, arg);
        }
        else {
          DialogSelfPickup dialogSelfPickup = new DialogSelfPickup(this, selfPickupData.optJSONArray("selfPickupAddress"), selectSelfPickupData, this);
          if (isValidContext(this)) {
            dialogSelfPickup.show();
          }
        }
    }
  }

  /**
   * Shows the chosen station's text under key and the handling fee, unless the price response says
   * there is none. It reads totalFeeData, so it must run before that field is cleared.
   */
  private void initSelfPickupLayout(JSONObject mSelectedAddress, String key)
  {
    if (AppUtil.isNull(selfPickupData)) return;
    if (!AppUtil.isNull(selfPickupData.optJSONArray("selfPickupAddress"))) {
      if (mSelectedAddress != null) {
        selfPickAddressTxt.setText(mSelectedAddress.optString(key));
      }
      if (totalFeeData.optBoolean("noHandlingFee"))
        hideView(selfPickFeeTxt, true);
      else {
        showView(selfPickFeeTxt);
        selfPickFeeTxt.setText(selfPickupData.optString("value"));
      }
    } else {
      hideViewId(R.id.self_pick_layout, true);
    }
  }

  /**
   * Hides the taking-way section when no ways exist. On the first layout it picks defaults and
   * then refetches the price.
   */
  private void initSelfPickupLayout_New()
  {
    if ((AppUtil.isNull(selfPickupData)) || (AppUtil.isNull(selfPickupData.optJSONArray("takeWays")))) {
      hideViewId(R.id.take_package_layout, true);
      selectTakeWay = null;
      selectSelfPickupData = null;
    } else {
      showViewById(R.id.take_package_layout);
      addTextViewByIdAndStr(R.id.take_package_title_txt, selfPickupData.optString("label"));
      if (isFirstShowTakeWays) {
        isFirstShowTakeWays = false;
        selectTakeWay = null;
        selectSelfPickupData = null;
        // A default way is selected directly unless it is type 2, which needs a
        // defaultSelfPickupId above 0. For example, a type-2 default with id 7 selects station 7
        // and copies its name and image into the way. If no station has that id, the way is still
        // marked selected but selectTakeWay stays null.
        for (int i = 0; (takeWaysDatas != null) && (i < takeWaysDatas.length()); i++) {
          JSONObject takingDatas = takeWaysDatas.optJSONObject(i);
          boolean isDefaultSelected = takingDatas.optBoolean("isDefaultSelected");
          int type = takingDatas.optInt("type");
          long defaultSelfPickupId = takingDatas.optLong("defaultSelfPickupId");
          JSONArray selfPickupDatas = selfPickupData.optJSONArray("selfPickupAddress");
          if ((isDefaultSelected) && (type != 2) || (
            (isDefaultSelected) && (type == 2) && (defaultSelfPickupId > 0L))) {
            if ((type == 2) && (defaultSelfPickupId > 0L)) {
              for (int j = 0; (selfPickupDatas != null) && (j < selfPickupDatas.length()); j++) {
                JSONObject selectItem = selfPickupDatas.optJSONObject(j);
                if (defaultSelfPickupId == selectItem.optLong("id")) {
                  selectSelfPickupData = selectItem;
                  selectTakeWay = takingDatas;
                  defaultImgPath = takingDatas.optString("imgPath");
                  addKeyValue2JsonObject(takingDatas, "fromSelfPick", Boolean.valueOf(true));
                  addKeyValue2JsonObject(takingDatas, "name", selectItem.optString("name"));
                  addKeyValue2JsonObject(takingDatas, "imgPath", StringUtils.isNotBlank(selectItem.optString("selfPickAddressImgPath")) ? selectItem.optString("selfPickAddressImgPath") : defaultImgPath);
                }
              }
            }
            else selectTakeWay = takingDatas;
            addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(true));
          } else {
            addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(false));
          }
          // The check box is hidden only when the single way offered is type 1.
          if (takeWaysDatas.length() <= 0) continue; if ((takeWaysDatas.length() == 1) && (type == 1))
            addKeyValue2JsonObject(takingDatas, "isShowCb", Boolean.valueOf(false));
          else {
            addKeyValue2JsonObject(takingDatas, "isShowCb", Boolean.valueOf(true));
          }
        }

        mTakingWaysAdapter.fillNewData(takeWaysDatas);
        // isFirstShowTakeWays is now false, so this fetch does not lay out the defaults again.
        tryFetchPrice();
      }
    }
  }

  public void getPayTypesRequest() {
    if (!isNetOk()) return;
    executeWeb(8, null);
  }

  /**
   * Only the first pay type flagged isDefault is used; with none, no price is requested.
   */
  private void tryFindDefaultPayment(JSONArray payTypes) {
    for (int i = 0; i < payTypes.length(); i++) {
      JSONObject item = payTypes.optJSONObject(i);
      if (item.optBoolean("isDefault")) {
        updatePrice(payTypes.optJSONObject(i));
        break;
      }
    }
  }

  /**
   * Keeps an already chosen pay type and otherwise takes the first default, then shows the pay
   * hint or hides it.
   */
  private void initPayInfo(JSONObject payResultData) {
    JSONObject payType;
    for (int i = 0; (!AppUtil.isNull(payTypes)) && (i < payTypes.length()); i++) {
      payType = payTypes.optJSONObject(i);
      if ((this.payType != null) || 
        (!payType.optBoolean("isDefault"))) continue;
      this.payType = payType;
      break;
    }
    initCheckedPayType();
    String payInfo = payResultData.optString("payInfo");
    if (StringUtils.isNotEmpty(payInfo)) {
      addTextViewByIdAndStr(R.id.payInfo_hint_txt, payInfo);
    }
    else
      hideViewId(R.id.payInfo_hint_txt, true);
  }

  private void setPayInfoHint(JSONObject payResultData) {
    String payInfo = payResultData.optString("payInfo");
    if (StringUtils.isNotEmpty(payInfo)) {
      showViewById(R.id.payInfo_hint_txt);
      addTextViewByIdAndStr(R.id.payInfo_hint_txt, payInfo);
    }
    else
      hideViewId(R.id.payInfo_hint_txt, true);
  }

  /**
   * Marks the picker's current choice: the store's saved coupon while a store is open, or the
   * general coupon in general mode. Every entry gets couponType 2 (store) or 1 (general), and the
   * matching id gets isDefault.
   */
  private void showCouponStatus()
  {
    if (store != null) {
      JSONObject selectedCoupon = store2CouponMap.get(Long.valueOf(store.optLong("storeId")));
      mCouponPicker.setTopViewStatus(selectedCoupon);
      mCouponPicker.initCheckBox();
      if (!AppUtil.isNull(selectedCoupon))
        for (int i = 0; i < mStoreCouponData.length(); i++) {
          AppUtil.addKeyValue2JsonObject(mStoreCouponData.optJSONObject(i), "couponType", Integer.valueOf(2));
          if (selectedCoupon.optLong("id") != mStoreCouponData.optJSONObject(i).optLong("id")) continue;
          AppUtil.addKeyValue2JsonObject(mStoreCouponData.optJSONObject(i), "isDefault", Boolean.valueOf(true));
          mCouponPicker.refreshAdapter();
        }
    }
    else if (generalCouponTag == 1001) {
      mCouponPicker.setTopViewStatus(generalCoupon);
      mCouponPicker.initCheckBox();
      if (!AppUtil.isNull(generalCoupon))
        for (int i = 0; i < mGeneralCouponData.length(); i++) {
          AppUtil.addKeyValue2JsonObject(mGeneralCouponData.optJSONObject(i), "couponType", Integer.valueOf(1));
          if (generalCoupon.optLong("id") != mGeneralCouponData.optJSONObject(i).optLong("id")) continue;
          AppUtil.addKeyValue2JsonObject(mGeneralCouponData.optJSONObject(i), "isDefault", Boolean.valueOf(true));
          mCouponPicker.refreshAdapter();
        }
    }
  }

  /**
   * Collects each store's coupon flagged isDefault; if a store flags several, the last one wins.
   */
  private void iniStore2CouponMap()
  {
    store2CouponMap.clear();
    for (int i = 0; (mStoreGroups != null) && (i < mStoreGroups.length()); i++) {
      JSONObject store = mStoreGroups.optJSONObject(i);
      JSONArray couponData = store.optJSONArray("storeCoupons");
      for (int j = 0; (couponData != null) && (j < couponData.length()); j++) {
        JSONObject couponItem = couponData.optJSONObject(j);
        if (!couponItem.optBoolean("isDefault")) continue;
        store2CouponMap.put(Long.valueOf(store.optLong("storeId")), couponItem);
      }
    }
  }

  /**
   * Keys each store's orderItems by storeId, replacing the previous cart's entries.
   */
  private void array2Map(JSONArray array) {
    if (AppUtil.isNull(array)) return;
    mGoodsChildren.clear();
    for (int i = 0; i < array.length(); i++) {
      JSONObject arrayJO = (JSONObject)array.opt(i);
      mGoodsChildren.put(Long.valueOf(arrayJO.optLong("storeId")), arrayJO.optJSONArray("orderItems"));
    }
  }

  /**
   * The creation payload is passed as text to the order list.
   */
  private void goAfterSuccessSubmit() {
    HashMap arg = new HashMap();
    arg.put("data", submitResultPayload + "");
    arg.put("isBack2MyKiKUU", Boolean.valueOf(true));
    open(MyOrderLT.class, arg);
    setResult(200);
    killActivity();
    finish();
  }

  /**
   * Only orders started from the product page close that page, and only if it is still open.
   */
  private void killActivity() {
    if ((createOrderFrom == 1) && (tTaskManager.containsName("ProductDTNew")))
      tTaskManager.removeActivity("ProductDTNew");
  }

  /**
   * Picks the first address that is both default (1) and usable; if none qualifies, address keeps
   * its current value. The store coupon ids are rebuilt from the saved coupon objects before the
   * address UI, station and price refreshes run.
   */
  private void tryUseDefaultAddress()
  {
    for (int i = 0; (addressDatas != null) && (i < addressDatas.length()); i++) {
      JSONObject item = addressDatas.optJSONObject(i);
      if ((item.optLong("isDefault") == 1L) && (item.optBoolean("addressCanUse"))) {
        address = item;
        break;
      }
    }

    if (store2CouponMap.size() > 0) {
      couponMap.clear();
      for (Map.Entry item : store2CouponMap.entrySet()) {
        couponMap.put((Long)item.getKey(), item.getValue() == null ? null : Long.valueOf(((JSONObject)item.getValue()).optLong("id")));
      }
    }
    initCoupon();
    updateGeneralCouponUI();

    tryUseDefaultAddressFlag = true;
    updateAddressUI();
    tryFetchSelfupStation();
    updateTotalPriceUI();
  }

  /**
   * Takes the first general coupon flagged isDefault; with none, generalCoupon is left unchanged.
   */
  private void initCoupon() {
    if (AppUtil.isNull(mGeneralCouponData)) return;
    for (int i = 0; i < mGeneralCouponData.length(); i++) {
      JSONObject item = mGeneralCouponData.optJSONObject(i);
      if (!item.optBoolean("isDefault"))
        continue;
      generalCoupon = item;
      return;
    }
  }

  /**
   * Without an address, the empty-address row replaces the details and fee rows. With one, its
   * contact, city line, phone, text and fee tip are shown, plus the confirm guide until it has
   * been clicked.
   */
  private void updateAddressUI()
  {
    if (AppUtil.isNull(address)) {
      showViewById(R.id.no_address_layout);
      addressDetailsLayout.setVisibility(View.GONE);
      hideViewId(R.id.address_layout, true);
      hideViewId(R.id.address_fee_layout, true);
      if (isShowNativeUserGuide(getUserGuideData())) {
        showViewById(R.id.guide_view_layout1);
        displayGifWithGlide(this, tagAddressImg, getUserGuideData().optString("checkOutAddAddressImgUrl"));
      } else {
        hideViewId(R.id.guide_view_layout1, true);
      }
    }
    else {
      hideViewId(R.id.no_address_layout, true);
      showViewById(R.id.address_layout);
      addressDetailsLayout.setVisibility(View.VISIBLE);
      contactTxt.setText(String.format("%s %s", address.optString("contactFirstName"), address.optString("contactLastName")));
      getAddressCity(address);
      mobileTxt.setText(address.optString("telephone"));
      addressInfoTxt.setText(address.optString("addressInfo"));
      String addressFeeTxt = address.optString("shipFeeTip");
      if (StringUtils.isNotEmpty(addressFeeTxt)) {
        showViewById(R.id.address_fee_layout);
        addTextViewByIdAndStr(R.id.address_fee_hint_txt, addressFeeTxt);
      } else {
        hideViewId(R.id.address_fee_layout, true);
      }
      if ((isShowNativeUserGuide(getUserGuideData())) && 
        (!getSp("checkoutConfirmOrderGuideClicked", false))) {
        showViewById(R.id.guide_view_layout2);
        displayGifWithGlide(this, tagImg, getUserGuideData().optString("confirmOrderImgUrl"));
      } else {
        hideViewId(R.id.guide_view_layout2, true);
      }
    }
  }

  /**
   * Only results with code 200 and data are handled. Request 304 returns a station, 301 and 303
   * return an address or an updated list, and 302 returns a general coupon.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == 200) {
      if (data == null) return;
      JSONObject pickDatas = AppUtil.toJsonObject(data.getStringExtra("data"));
      JSONArray addressDatas = AppUtil.toJsonArray(data.getStringExtra("addressDatas"));
      int i;
      if (requestCode == 304) {
        selectSelfPickupData = pickDatas;
        for (i = 0; (takeWaysDatas != null) && (i < takeWaysDatas.length()); i++) {
          JSONObject takingDatas = takeWaysDatas.optJSONObject(i);
          addKeyValue2JsonObject(takingDatas, "isShowCb", Boolean.valueOf(true));
          if (2 == takeWaysDatas.optJSONObject(i).optInt("type")) {
            selectTakeWay = takeWaysDatas.optJSONObject(i);
            addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(true));
            addKeyValue2JsonObject(takingDatas, "fromSelfPick", Boolean.valueOf(true));
            addKeyValue2JsonObject(takingDatas, "name", pickDatas.optString("name"));
            addKeyValue2JsonObject(takingDatas, "imgPath", StringUtils.isNotBlank(pickDatas.optString("selfPickAddressImgPath")) ? pickDatas.optString("selfPickAddressImgPath") : defaultImgPath); continue;
          }
          addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(false));
        }

        mTakingWaysAdapter.notifyDataSetChanged();
        updateTotalPriceUI2();
        return;
      } else if ((requestCode == 301) || (requestCode == 303)) {
        // A new address can change the taking ways, so their defaults are picked again on the next
        // render.
        isFirstShowTakeWays = true;
        if (AppUtil.isNull(pickDatas)) {
          this.addressDatas = addressDatas;
          // Keeps the current address if its id is still in the returned list. If the list ends
          // without a match, the default is tried, e.g. 3 addresses with no match call
          // tryUseDefaultAddress at index 2. An empty list clears the address.
          for (i = 0; (addressDatas != null) && (i < addressDatas.length()); i++) {
            JSONObject address = addressDatas.optJSONObject(i);

            if ((!AppUtil.isNull(this.address)) && (this.address.optLong("id") == address.optLong("id")))
              break;
            if (i != addressDatas.length() - 1)
              continue;
            tryUseDefaultAddress();
          }
          if (AppUtil.isNull(this.addressDatas)) {
            this.address = null;
            updateAddressUI();
          }
        } else {
          this.address = pickDatas;
          updateAddressUI();
          hideViewId(R.id.guide_view_layout1, true);
          if ((isShowNativeUserGuide(getUserGuideData())) && (!getSp("checkoutConfirmOrderGuideClicked", false))) {
            showViewById(R.id.guide_view_layout2);
            displayGifWithGlide(this, tagImg, getUserGuideData().optString("confirmOrderImgUrl"));
          } else {
            hideViewId(R.id.guide_view_layout2, true);
          }
        }
      } else if (requestCode == 302) {
        generalCoupon = pickDatas;
        updateGeneralCouponUI();
      }
      // Except for the station path, which returns early, every handled result refreshes the
      // taking ways and the total.
      tryFetchSelfupStation();
      updateTotalPriceUI();
    }
  }

  /**
   * Joins the non-blank city, district and area with spaces, e.g. "City District Area". A blank
   * city with a district gives a leading space.
   */
  private void getAddressCity(JSONObject addressItem)
  {
    addressCityTxt.setText("");
    String city = addressItem.optString("cityShow");
    if (StringUtils.isNotBlank(city)) addressCityTxt.setText(city);
    String district = addressItem.optString("district");
    if (StringUtils.isNotBlank(district)) addressCityTxt.setText(String.format("%s %s", addressCityTxt.getText().toString(), district));
    String area = addressItem.optString("area");
    if (StringUtils.isNotBlank(area))
      addressCityTxt.setText(String.format("%s %s", addressCityTxt.getText().toString(), area));
  }

  /**
   * Leaving needs a second tap on the dialog's negative button; the positive one only closes the
   * dialog.
   */
  @Override
  public void goBack()
  {
    if (isValidContext(this)) {
      SensorsUtil.track("CheckoutButtonClick", "CheckoutButtonClick_Name", "Return");

      AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.opportunity_leave_txt)).setNegativeButton(getString(R.string.leave_uppercase_txt), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          CartCheckOutT.super.goBack();
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }
      }).setPositiveButton(getString(R.string.Reconsider_uppercase_txt), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }
      }).create();
      dialog.show();
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_22));
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_52));
    }
  }

  /**
   * Edits a product's remark in a dialog and keys the saved text by its SKU id. The keyboard is
   * shown 200 ms after the dialog opens.
   */
  public void getText(EditText et, final JSONObject product) {
    final EnterMessageAlert mEnterMessageAlert = new EnterMessageAlert(this, new EnterMessageAlert.UpdateContentListener() {
      public void showContent(String content) {
        messageMap.put("" + product.optLong("productSkuId"), content);
        addKeyValue2JsonObject(product, "storeRemarkContent", content);
        mShopCartAdapter.notifyDataSetChanged();
      }
    }
    , et.getText().toString(), product.optString("popupTips"));
    if (isValidContext(this)) {
      mEnterMessageAlert.show();
      mRootView.postDelayed(new Runnable()
      {
        public void run() {
          mEnterMessageAlert.showKeyboard();
        }
      }
      , 200L);
    }
  }

  /**
   * Payment dialog result: shows the name and refreshes the total with the new pay type.
   */
  public void selectPayment(JSONObject payType)
  {
    this.payType = payType;
    initCheckedPayType();
    updateTotalPriceUI();
  }

  /**
   * Shows "name(desc)" when a description exists, otherwise just the name.
   */
  private void initCheckedPayType() {
    if (payType == null) return;

    if (StringUtils.isNotEmpty(payType.optString("desc")))
      selectedPayTxt.setText(String.format("%s(%s)", payType.optString("name"), payType.optString("desc")));
    else
      selectedPayTxt.setText(String.format("%s", payType.optString("name")));
  }

  public String getScreenUrl()
  {
    return "";
  }

  /**
   * Screen name used by the auto-tracker for this page's views.
   */
  public JSONObject getTrackProperties()
    throws JSONException
  {
    JSONObject properties = new JSONObject();

    properties.put("$screen_name", "CartCheckOut");
    return properties;
  }

  /**
   * Station dialog result: selects the type-2 way and copies the station's name and image into it,
   * falling back to defaultImgPath, then refreshes through task 10.
   */
  public void showSelfPickDetails(JSONObject pickDatas)
  {
    int i;
    selectSelfPickupData = pickDatas;
    for (i = 0; (takeWaysDatas != null) && (i < takeWaysDatas.length()); i++) {
      JSONObject takingDatas = takeWaysDatas.optJSONObject(i);
      addKeyValue2JsonObject(takingDatas, "isShowCb", Boolean.valueOf(true));
      if (2 == takeWaysDatas.optJSONObject(i).optInt("type")) {
        selectTakeWay = takeWaysDatas.optJSONObject(i);
        addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(true));
        addKeyValue2JsonObject(takingDatas, "fromSelfPick", Boolean.valueOf(true));
        addKeyValue2JsonObject(takingDatas, "name", pickDatas.optString("name"));
        addKeyValue2JsonObject(takingDatas, "imgPath", StringUtils.isNotBlank(pickDatas.optString("selfPickAddressImgPath")) ? pickDatas.optString("selfPickAddressImgPath") : defaultImgPath); continue;
      }
      addKeyValue2JsonObject(takingDatas, "selected", Boolean.valueOf(false));
    }

    mTakingWaysAdapter.notifyDataSetChanged();
    updateTotalPriceUI2();
  }

  /**
   * Closing the station dialog without a choice turns the switch off and drops any station.
   */
  public void onlyDismissCallback(JSONObject item) {
    mSwitchBtn.setChecked(false);
    selectSelfPickupData = null;
    updateTotalPriceUI();
  }
}
