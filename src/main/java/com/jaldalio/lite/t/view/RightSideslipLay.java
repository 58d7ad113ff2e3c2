/*
 * Builds a right-hand filter panel for search results: a list of attribute rows whose header holds
 * price fields, a category picker, switch options and transport options. The constructor copies
 * the cached category groups, inflates the layout and fills the adapter with the given rows.
 * Setting up the header starts a request for the attributes of the current category. A successful
 * response replaces the attribute, switch and transport arrays and rebuilds the switch and
 * transport rows. Choices are kept as "isSelect" flags written into the shared JSON objects, and
 * the reset and OK buttons pass the collected values to the CloseMenuCallBack.
 */
package com.jaldalio.lite.t.view;

import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.RightSlideslipLayAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the TaskDelegate that SimpleOperation calls back with doTask and taskDone, and as the
 * adapter's listener for taps on attribute rows.
 */
public class RightSideslipLay extends RelativeLayout implements TaskDelegate,
        RightSlideslipLayAdapter.OnAttriItemClickListener {

    private BaseT baseT;

    private ListView selectList;

    private CloseMenuCallBack menuCallBack;

    private RelativeLayout mRelateLay;

    private TextView priceRangeTxt;
    private TextView selectCategoryTxt;
    private TextView selectCategoryBottomTxt;
    private EditText leftPriceEt;
    private EditText rightPriceEt;

    private Button resetBrand;
    private Button okBrand;
    private ImageView backBrand;


    private RightSlideslipLayAdapter slidLayFrameAdapter;


    private PopupWindow mMenuAttriPop;
    public RightSidesAttriChildLay mDownAttriMenu;
    /**
     * Attribute rows shown by the adapter. They are replaced by the constructor argument, by
     * refreshDatasStatus and by each successful response, and goBack2 indexes them by list
     * position.
     */
    private JSONArray mDatas;

    /**
     * Switch options from the last successful response. They stay null until then, which makes
     * initFooterView return early.
     */
    private JSONArray mSwitchDatas;

    private JSONArray mTransDatas;

    /**
     * Copy of the cached category groups, each read for its categoryId and its subCategorys.
     */
    private JSONArray mStoreGroups;

    /**
     * Maps a group's categoryId to a copy of its child categories. A later group with the same id
     * replaces the earlier mapping.
     */
    private Map<Long, JSONArray> mGoodsChildren = new LinkedHashMap<>();

    /**
     * Chosen category, or null for all categories. doTask sends its categoryId.
     */
    private JSONObject selectCategry;

    protected boolean shrink = true;

    /**
     * Category popup. It is set back to null when dismissed, so getPopupWindow opens or closes it
     * on alternate taps.
     */
    private PopupWindow mMenuPop;
    public RightSideslipChildLay mDownMenu;

    private View mHeaderView;
    private View mFooterView;

    /**
     * Both fields must be set before inflateView runs, because inflateView gives mDatas to the
     * adapter and initHeaderView reads selectCategry for the header text and the first request.
     */
    public RightSideslipLay(BaseT baseT, JSONArray datas, JSONObject selectCategry) {
        super(baseT);
        this.baseT = baseT;
        this.mDatas = datas;
        this.selectCategry = selectCategry;
        initFilterCategory();
        inflateView();
    }

    /**
     * Refills the adapter from new rows without starting a request.
     */
    public void refreshDatasStatus(JSONArray datas) {
        this.mDatas = datas;
        slidLayFrameAdapter.fillNewData2(datas, shrink);
    }

    private void initFilterCategory() {
        // Reads the JSON string stored under "searchFilterCategory", with an empty default. The
        // copy loop stops at once if the parsed array is null.
        JSONArray storeGroups = AppUtil.toJsonArray(baseT.getSp("searchFilterCategory", ""));
        mStoreGroups = new JSONArray();
        for (int i = 0; storeGroups != null && i < storeGroups.length(); i++) {
            mStoreGroups.put(storeGroups.optJSONObject(i));
        }
        // For each group, copies its subCategorys into a new array keyed by the group's
        // categoryId. A group without subCategorys gets an empty array, so initPopuptWindow finds
        // an array for it.
        for (int m = 0; m < mStoreGroups.length(); m++) {
            JSONObject item = mStoreGroups.optJSONObject(m);
            JSONArray children = new JSONArray();
            JSONArray itemArray = item.optJSONArray("subCategorys");
            for (int n = 0; itemArray != null && n < itemArray.length(); n++) {
                children.put(itemArray.optJSONObject(n));
            }
            mGoodsChildren.put(item.optLong("categoryId"), children);
        }
    }


    private void inflateView() {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(getContext(), R.layout.include_right_sideslip_layout, this);

        selectList = (ListView) findViewById(R.id.selsect_frame_list);
        backBrand = (ImageView) findViewById(R.id.select_brand_back_im);
        LinearLayout resetLay = (LinearLayout) findViewById(R.id.reset_layout);
        mRelateLay = (RelativeLayout) findViewById(R.id.select_frame_lay);
        okBrand = (Button) findViewById(R.id.fram_ok_but);

        baseT.initViewFont(resetBrand);
        baseT.initViewFont(okBrand);
        okBrand.getPaint().setFakeBoldText(true);

        // All four views share one listener that switches on the view id. Only the reset and OK
        // ids have cases, so taps on the back image and the frame layout are only tracked.
        resetLay.setOnClickListener(mOnClickListener);
        okBrand.setOnClickListener(mOnClickListener);
        backBrand.setOnClickListener(mOnClickListener);
        mRelateLay.setOnClickListener(mOnClickListener);

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        baseT.initViewFont(titleTxt);
        titleTxt.getPaint().setFakeBoldText(true);

        // Header and footer are added before setAdapter, the order ListView requires on older
        // platform versions.
        mHeaderView = baseT.inflateView(R.layout.right_slide_lv_header);
        mFooterView = baseT.inflateView(R.layout.right_slide_lv_footer);
        selectList.addHeaderView(mHeaderView);
        selectList.addFooterView(mFooterView);
        // Besides finding the header views, this starts the first attribute request.
        initHeaderView();
        slidLayFrameAdapter = new RightSlideslipLayAdapter(baseT);
        selectList.setAdapter(slidLayFrameAdapter);
        slidLayFrameAdapter.setOnAttriItemClickListener(this);
        slidLayFrameAdapter.fillNewData2(mDatas, shrink);
    }


    /**
     * Joins the ids of entries flagged isSelect into a comma list and strips the trailing comma.
     * For example, ids 3, 5 and 9 with 3 and 9 selected give "3,9". A null or empty array gives
     * "".
     */
    private String Id2String(JSONArray array) {
        String id = "";
        if (array == null || array.length() == 0) return id;
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optBoolean("isSelect")) {
                id += array.optJSONObject(i).optLong("id") + ",";
            }
        }
        if (id.endsWith(",")) {
            id = id.substring(0, id.length() - 1);
        }
        return id;
    }

    /**
     * Joins the value of every entry, selected or not, with temp between them. For example, "Red"
     * and "Blue" with "$$$" give "Red$$$Blue". The trailing separator is removed by cutting off
     * temp's length.
     */
    private String obj2String(JSONArray array, String temp) {
        String values = "";
        if (array == null || array.length() == 0) return values;
        for (int i = 0; i < array.length(); i++) {
                values = values + array.optJSONObject(i).optString("value") + temp;
        }

        if (values.endsWith(temp)) {
            values = values.substring(0, values.length() - temp.length());
        }
        return values;
    }

    /**
     * Same as obj2String, but it keeps only entries whose isSelect is true. It is used on the
     * transport options with a comma.
     */
    private String obj2String2(JSONArray array, String temp) {
        String values = "";
        if (array == null || array.length() == 0) return values;
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i).optBoolean("isSelect")) {
                values = values + array.optJSONObject(i).optString("value") + temp;
            }
        }

        if (values.endsWith(temp)) {
            values = values.substring(0, values.length() - temp.length());
        }
        return values;
    }


    /**
     * Despite its name, this rebuilds the header's filter_layout. It runs only once switch data
     * exists.
     */
    private void initFooterView() {
        if (mSwitchDatas == null) return;
        slidLayFrameAdapter.fillNewData(mDatas);
        LinearLayout fillLay = (LinearLayout) mHeaderView.findViewById(R.id.filter_layout);
        // The container is cleared first so that repeated responses replace the rows instead of
        // stacking them.
        fillLay.removeAllViews();
        for (int i = 0; mSwitchDatas != null && i < mSwitchDatas.length(); i++) {
            JSONObject each = mSwitchDatas.optJSONObject(i);
            LinearLayout itemLay = (LinearLayout) baseT.inflateView(R.layout.search_result_filter_item);

            ImageView filterImg = (ImageView) itemLay.findViewById(R.id.filter_img);
            TextView filterTxt = (TextView) itemLay.findViewById(R.id.filter_name_txt);
            SwitchCompat checkBtn = (SwitchCompat) itemLay.findViewById(R.id.switch_btn);
            filterTxt.setText(each.optString("value"));
            if (StringUtils.isNotBlank(each.optString("img"))) {
                baseT.showView(filterImg);
                Glide.with(baseT).load(each.optString("img")).into(filterImg);
            } else {
                baseT.hideView(filterImg, true);
            }
            // Tapping the row flips the switch and writes the new state into the same JSONObject
            // held in mSwitchDatas, which Id2String reads when OK is pressed.
            itemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBtn.setChecked(!checkBtn.isChecked());
                    baseT.addKeyValue2JsonObject(each, "isSelect", checkBtn.isChecked());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            fillLay.addView(itemLay);
        }
        //add trans ui
        LinearLayout itemLay = (LinearLayout) baseT.inflateView(R.layout.search_result_filter_item);
        // A final row reuses the same item layout, with its top part hidden and its bottom part
        // shown, to hold the transport checkboxes. It is added even when mTransDatas is null or
        // empty.
        LinearLayout top_rl = (LinearLayout) itemLay.findViewById(R.id.top_layout);
        LinearLayout bottom_rl = (LinearLayout) itemLay.findViewById(R.id.bottom_layout);
        LinearLayout ll = (LinearLayout) itemLay.findViewById(R.id.ll_trans);
        baseT.showView(bottom_rl);
        baseT.hideView(top_rl, true);

        ll.removeAllViews();
        for (int i = 0; mTransDatas != null && i < mTransDatas.length(); i++) {
            JSONObject trans = mTransDatas.optJSONObject(i);
            // One checkbox is created per transport entry, labelled with its name, at 14sp.
            CheckBox mCheckBox = new CheckBox(baseT);
            mCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mCheckBox.setText(trans.optString("name"));
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked state goes into the transport JSONObject as isSelect, which
                    // obj2String2 collects on OK.
                    baseT.addKeyValue2JsonObject(trans, "isSelect", mCheckBox.isChecked());
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            ll.addView(mCheckBox);
        }
        fillLay.addView(itemLay);
    }

    private void initHeaderView() {
        priceRangeTxt = (TextView) mHeaderView.findViewById(R.id.shop_filter_title_txt);
        selectCategoryTxt = (TextView) mHeaderView.findViewById(R.id.targe_txt);
        selectCategoryBottomTxt = (TextView) mHeaderView.findViewById(R.id.select_category_bottom_txt);
        leftPriceEt = (EditText) mHeaderView.findViewById(R.id.shop_filter_price_start_et);
        rightPriceEt = (EditText) mHeaderView.findViewById(R.id.shop_filter_price_end_et);

        baseT.initTextFont(mHeaderView, R.id.title_txt);
        baseT.initViewFont(priceRangeTxt);
        baseT.initViewFont(selectCategoryTxt);
        baseT.initViewFont(leftPriceEt);
        baseT.initViewFont(rightPriceEt);

        // With a chosen category, its name goes in the lower text and the upper text is cleared.
        // Otherwise only the localized "all" text is shown.
        if (!AppUtil.isNull(selectCategry)) {
            selectCategoryTxt.setText("");
            baseT.showView(selectCategoryBottomTxt);
            selectCategoryBottomTxt.setText(selectCategry.optString("categoryName"));
        } else {
            baseT.hideView(selectCategoryBottomTxt, true);
            selectCategoryTxt.setText(baseT.id2String(R.string.search_all));
        }
        // Requests the attributes for the current category, or for "-1" when none is chosen.
        executeWeb(0, null);

        mHeaderView.findViewById(R.id.list_cell_main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the category popup, or closes it when it is already showing. The
                // callback is then set on mDownMenu, which after a close still refers to the
                // previous child view.
                RightSideslipLay.this.getPopupWindow(mStoreGroups, mGoodsChildren, selectCategry);
                mDownMenu.setOnMeanCallBack(meanCallBack);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }


    /**
     * setupCloseMean receives the price texts, the category, the comma-joined ids of the selected
     * switches as type, and the comma-joined values of the selected transports. resetFilter
     * receives the cleared prices and a null category.
     */
    public static interface CloseMenuCallBack {
        void setupCloseMean(String mLeftPrice,
                            String mRightPrice,
                            JSONObject category,
                            String type,
                            String trans);

        void resetFilter(String leftPrice, String rightPrice, JSONObject category);
    }

    private RightSideslipChildLay.onMeanCallBack meanCallBack = new RightSideslipChildLay.onMeanCallBack() {

        @Override
        public void isDisMess(boolean isDismess, JSONObject category, JSONObject categoryParent) {
            // The chosen category, or null, becomes the filter used by the next request.
            selectCategry = category;
            if (category != null) {
                baseT.showView(selectCategoryBottomTxt);
                // A child named "all", in any case, shows its parent's name instead. If there is
                // no parent, the text is empty.
                if ("all".equalsIgnoreCase(category.optString("categoryName"))) {
                    selectCategoryBottomTxt.setText(AppUtil.isNull(categoryParent) ? "" : categoryParent.optString("categoryName"));
                } else {
                    selectCategoryBottomTxt.setText(category.optString("categoryName"));
                }
                selectCategoryTxt.setText("");
            } else {
                selectCategoryTxt.setText(baseT.id2String(R.string.search_all));
                baseT.hideView(selectCategoryBottomTxt, true);
            }
            // Refetches the attributes for the new category, then closes the popup.
            executeWeb(0, null);
            dismissMenuPop();
        }

        @Override
        public void goBack() {
            dismissMenuPop();
        }
    };

    private RightSidesAttriChildLay.OnMeanCallBack2 mOnMeanCallBack2 = new RightSidesAttriChildLay.OnMeanCallBack2() {
        @Override
        public void goBack2(JSONArray attriValues, int position) {
            // Closing the popup first lets the next row tap open a new one.
            if (mMenuAttriPop != null) {
                mMenuAttriPop.dismiss();
                mMenuAttriPop = null;
            }
            // The values are stored in the app-wide filter map under the row's id, joined with
            // "$$$", for example "Red$$$Blue". An empty result removes the row's entry. Every
            // entry of attriValues is joined, not only flagged ones.
            if (StringUtils.isNotEmpty(obj2String(attriValues, "$$$"))) {
                App.getInstance().getFilterAttriDatas().put(mDatas.optJSONObject(position).optString("id"), obj2String(attriValues, "$$$"));
            } else {
                App.getInstance().getFilterAttriDatas().remove(mDatas.optJSONObject(position).optString("id"));
            }
            // The same values joined with a single backslash become the row's selectAttriDesc.
            // notifyDataSetChanged then redraws the rows.
            baseT.addKeyValue2JsonObject(mDatas.optJSONObject(position), "selectAttriDesc", obj2String(attriValues, "\\"));
            slidLayFrameAdapter.notifyDataSetChanged();
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clears the prices and the category before the request, so that doTask sends
                // "-1". The callback then gets empty price texts and a null category.
                case R.id.reset_layout:
                    leftPriceEt.setText("");
                    rightPriceEt.setText("");
                    selectCategry = null;
                    selectCategoryTxt.setText(baseT.id2String(R.string.search_all));
                    baseT.hideView(selectCategoryBottomTxt, true);
                    executeWeb(0, null);
                    if (menuCallBack != null) {
                        menuCallBack.resetFilter(
                                baseT.etTxt(leftPriceEt),
                                baseT.etTxt(rightPriceEt), selectCategry);
                    }
                    break;
                // Only builds the result strings and hands them to the callback. The panel's own
                // state stays as it is.
                case R.id.fram_ok_but:
                    if (menuCallBack != null) {
                        menuCallBack.setupCloseMean(
                                baseT.etTxt(leftPriceEt),
                                baseT.etTxt(rightPriceEt),
                                selectCategry,
                                Id2String(mSwitchDatas),
                                obj2String2(mTransDatas, ","));
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Setting the field to null makes the next getPopupWindow call build a new popup.
     */
    private void dismissMenuPop() {
        if (mMenuPop != null) {
            mMenuPop.dismiss();
            mMenuPop = null;
        }
    }

    private void getPopupWindow(JSONArray groups, Map<Long, JSONArray> goods, JSONObject selectCategry) {
        if (null != mMenuPop) {
            dismissMenuPop();
        } else {
            initPopuptWindow(groups, goods, selectCategry);
        }
    }

    @Override
    public void attriItemClick(JSONObject item, int position) {
        if (null != mMenuAttriPop) {
            mMenuAttriPop.dismiss();
            mMenuAttriPop = null;
        } else {
            mDownAttriMenu = new RightSidesAttriChildLay(baseT, item, position);
            if (null == mMenuAttriPop) {
                mMenuAttriPop = new PopupWindow(mDownAttriMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            mMenuAttriPop.setBackgroundDrawable(new BitmapDrawable());
            mMenuAttriPop.setAnimationStyle(R.style.popupWindowAnimRight);
            mMenuAttriPop.setFocusable(true);
            // Shows the popup at the top, 100 pixels in from the left edge and lowered by the
            // status bar height.
            mMenuAttriPop.showAtLocation(this, Gravity.TOP, 100, DeviceInfo.getStatusBarHeight(baseT));
            // Clearing the field on any dismissal, including a tap outside, keeps the open and
            // close toggle in step.
            mMenuAttriPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMenuAttriPop = null;
                }
            });
        }
        // Runs in both branches, so after a close it sets the callback again on the previous child
        // view.
        mDownAttriMenu.setOnMeanCallBack2(mOnMeanCallBack2);
    }

    protected void initPopuptWindow(JSONArray groups, Map<Long, JSONArray> goods, JSONObject selCategry) {
        // Resets isChoosed on every child category and sets it to true only where the categoryId
        // matches the chosen one; with no chosen category, all are false. It expects every group
        // to have an entry in goods, as initFilterCategory builds.
        if (selCategry == null) {
            for (int m = 0; m < groups.length(); m++) {
                JSONArray children = goods.get(groups.optJSONObject(m).optLong("categoryId"));
                for (int n = 0; n < children.length(); n++) {
                    baseT.addKeyValue2JsonObject(children.optJSONObject(n), "isChoosed", false);
                }
            }
        } else {
            for (int m = 0; m < groups.length(); m++) {
                JSONArray children = goods.get(groups.optJSONObject(m).optLong("categoryId"));
                for (int n = 0; n < children.length(); n++) {
                    if (children.optJSONObject(n).optLong("categoryId") == selCategry.optLong("categoryId")) {
                        baseT.addKeyValue2JsonObject(children.optJSONObject(n), "isChoosed", true);
                    } else {
                        baseT.addKeyValue2JsonObject(children.optJSONObject(n), "isChoosed", false);
                    }
                }
            }
        }
        mDownMenu = new RightSideslipChildLay(baseT, groups, goods, selCategry);
        if (null == mMenuPop) {
            mMenuPop = new PopupWindow(mDownMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        mMenuPop.setBackgroundDrawable(new BitmapDrawable());
        mMenuPop.setAnimationStyle(R.style.popupWindowAnimRight);
        mMenuPop.setFocusable(true);
        // Uses the same placement as the attribute popup: top gravity, 100 pixels from the left,
        // below the status bar.
        mMenuPop.showAtLocation(this, Gravity.TOP, 100, DeviceInfo.getStatusBarHeight(baseT));
        mMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissMenuPop();
            }
        });
    }

    /**
     * Without a network connection, it only shows a toast and no request runs. Otherwise this
     * object is passed as the TaskDelegate, and the params are passed through.
     */
    public void executeWeb(int requestCode, String dialogMessage, Object... params) {
        if (baseT.isNetOk()) {
            SimpleOperation.execute(this, baseT, requestCode, dialogMessage, params);
        } else {
            baseT.toast(BaseT.NET_WORK_UNABLE);
        }
    }

    @Override
    public HttpResult doTask(int requestCode, Object... params) throws Exception {
        // requestCode and params are ignored. The only input is the chosen category's id, for
        // example "42", or "-1" when none is chosen.
        String s = !AppUtil.isNull(selectCategry) ? selectCategry.optString("categoryId") : "-1";
        return HttpService.queryCateAttribute(s);
    }

    @Override
    public void taskDone(int requestCode, HttpResult resultData) {
        // On success, the three arrays are replaced from the response's keys; a missing key gives
        // null. The adapter and the switch and transport rows are then rebuilt.
        if (resultData != null && resultData.isSuccess()) {
            JSONArray att = resultData.rawJson.optJSONArray("searchValues");
            JSONArray swt = resultData.rawJson.optJSONArray("switchValues");
            JSONArray trans = resultData.rawJson.optJSONArray("transportationTypeSelect");
            mDatas = att;
            mSwitchDatas = swt;
            mTransDatas = trans;
            slidLayFrameAdapter.fillNewData2(att, shrink);
            initFooterView();
        }
        // Every result, including a failed or null one, is also passed to the host activity's
        // taskDone.
        baseT.taskDone(requestCode, resultData);
    }

    /**
     * Without a callback, the reset and OK buttons only update the panel itself.
     */
    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }
}
