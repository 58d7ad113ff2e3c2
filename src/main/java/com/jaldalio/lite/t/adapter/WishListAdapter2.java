/*
 * Shows a wish list as an expandable list in which each group is a store JSON object and each
 * child is a product JSON object. The children come from a map keyed by the group's "groupId"
 * long. The hosting activity, cast to SNSShareT, inflates rows, shows and hides views, sets fonts
 * and opens web views. Row state such as "isEditAll" and "isChoosed" is written into the same JSON
 * objects the rows are built from, so a recycled row redraws correctly. User actions are forwarded
 * to the listener interfaces that callers register through the setters.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WishListAdapter2 extends BaseExpandableListAdapter {

    /**
     * The host activity cast to SNSShareT. Every constructor performs this cast, so passing any
     * other Activity throws ClassCastException at construction.
     */
    private SNSShareT baseT;

    private ModifyCountInterface mModifyCountInterface;
    private CheckInterface mCheckInterface;
    private SelectCouponInterface mSelectCouponInterface;
    private GoStoreInterface mGoStoreInterface;
    private FindSimilarInterface mFindSimilarInterface;
    private GoProductDTInterface mGoProductDTInterface;
    private TapStoreDialogInterface mTapStoreDialogInterface;
    private ShareInterface mShareInterface;

    /**
     * Group JSON objects, one per store, read by position. It stays null after the one-argument
     * constructor until fillNewData supplies data, and getGroupCount reports 0 meanwhile.
     */
    private JSONArray mStoreGroups;
    /**
     * Product arrays keyed by each group's "groupId". Keys are boxed Long, so a lookup with the
     * boxed result of optLong matches by value.
     */
    private Map<Long, JSONArray> mGoodsChildren;

    public WishListAdapter2(JSONArray storeGroups, Map<Long, JSONArray> goodsChildren, Activity context) {
        this.mStoreGroups = storeGroups;
        this.mGoodsChildren = goodsChildren;
        this.baseT = (SNSShareT) context;
    }

    /**
     * Leaves both data sources null, so the list shows nothing until fillNewData is called.
     */
    public WishListAdapter2(Activity context) {
        this.baseT = (SNSShareT) context;
    }

    /**
     * Count and delete callbacks. Of these, only doDeleteChild is reached from the popup menu
     * built in fillChildView.
     */
    public interface ModifyCountInterface {
        void doIncrease(int groupPosition, int childPosition, long goodsId, final View showCountView, boolean isChecked);

        void doEditCount(int groupPosition, int childPosition, long goodsId, long minCanBuyCount, String rtValue);

        void doDeleteChild(int groupPosition, int childPosition);
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.mModifyCountInterface = modifyCountInterface;
    }

    public interface ShareInterface {
        void onShareClick(JSONObject object);
    }

    public void setShareInterface(ShareInterface shareInterface) {
        this.mShareInterface = shareInterface;
    }

    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);

        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.mCheckInterface = checkInterface;
    }

    public interface SelectCouponInterface {
        void doSelectCoupon(JSONObject groupObj, int layoutId);
    }

    public void setSelectCouponInterface(SelectCouponInterface selectCouponInterface) {
        this.mSelectCouponInterface = selectCouponInterface;
    }

    public interface FindSimilarInterface {
        void findSimilar(JSONObject product);
    }

    public void setFindSimilarInterface(FindSimilarInterface findSimilarInterface) {
        this.mFindSimilarInterface = findSimilarInterface;
    }

    public interface GoStoreInterface {
        void goStore(JSONObject groupObj);
    }

    public void setGoStoreInterface(GoStoreInterface goStoreInterface) {
        this.mGoStoreInterface = goStoreInterface;
    }

    public interface GoProductDTInterface {
        void goProductDT(JSONObject productObj);
    }

    public void setGoProductDTInterface(GoProductDTInterface goProductDTInterface) {
        this.mGoProductDTInterface = goProductDTInterface;
    }

    public interface TapStoreDialogInterface {
        void tapDialog(JSONArray groups);
    }

    public void setTapStoreDialogInterface(TapStoreDialogInterface tapStoreDialogInterface) {
        this.mTapStoreDialogInterface = tapStoreDialogInterface;
    }

    @Override
    public int getGroupCount() {
        // Each element of the JSONArray is one group row.
        return mStoreGroups == null ? 0 : mStoreGroups.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (mStoreGroups != null && mGoodsChildren != null) {
            // optLong yields 0 when "groupId" is absent. For example, the group {"groupId":7} with
            // the map entry 7 → [a,b,c] gives 3 children, and a group with no map entry gives 0.
            Long groupId = mStoreGroups.optJSONObject(groupPosition).optLong("groupId");
            if (mGoodsChildren.get(groupId) != null) {
                count = mGoodsChildren.get(groupId).length();
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mStoreGroups == null ? null : mStoreGroups.optJSONObject(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mStoreGroups != null && mGoodsChildren != null) {
            Long groupId = mStoreGroups.optJSONObject(groupPosition).optLong("groupId");
            // Unlike getChildrenCount, this expects the group's id to have an entry in the map.
            return mGoodsChildren.get(groupId).optJSONObject(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false. The list therefore cannot track a
        // row's identity across data changes and rebinds by position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates only when none exists. It
        // inflates with a null parent, so the layout's root layout params are not applied against
        // the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(baseT).inflate(R.layout.item_wishlist_group, null);
        }
        JSONObject groupObj = (JSONObject) getGroup(groupPosition);
        // All binding happens in fillGroupView, which rebinds every listener because the view may
        // be a recycled row from another group.
        fillGroupView(groupPosition, convertView, groupObj);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(baseT).inflate(R.layout.item_wishlist_product2, null);
        }
        JSONObject groupObj = (JSONObject) getGroup(groupPosition);
        JSONObject goodObj = (JSONObject) getChild(groupPosition, childPosition);
        fillChildView(groupPosition, childPosition, convertView, goodObj, groupObj);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list. Taps are handled instead by the click
        // listener that fillChildView sets on the whole row.
        return false;
    }

    /**
     * Swaps in the caller's array and map by reference and then asks the list to redraw. Later
     * changes the caller makes to those objects show up on the next redraw.
     */
    public void fillNewData(final JSONArray newGroups, Map<Long, JSONArray> newGoods) {
        this.mStoreGroups = newGroups;
        this.mGoodsChildren = newGoods;
        notifyDataSetChanged();
    }

    /**
     * Binds one group header. The checkbox, layout visibility and title all come from flags in
     * groupObj rather than from view state.
     */
    public void fillGroupView(final int groupPosition, final View convertView, final JSONObject groupObj) {
        LinearLayout groupLayout = (LinearLayout) ViewHolder.get(convertView, R.id.group_layout);
        LinearLayout mightLikeLayout = (LinearLayout) ViewHolder.get(convertView, R.id.might_like_layout);
        CheckBox groupCheckbox = (CheckBox) ViewHolder.get(convertView, R.id.determine_chekbox);
        TextView checkTxt = (TextView) ViewHolder.get(convertView, R.id.from_time_txt);

        // In edit mode the store checkbox is shown, and otherwise it is hidden through the host's
        // helper.
        if (groupObj.optBoolean("isEditAll")) {
            baseT.showView(groupCheckbox);
        } else {
            baseT.hideView(groupCheckbox, true);
        }

        // Both sections default to hidden when their flags are missing, because optBoolean returns
        // false for an absent key.
        groupLayout.setVisibility(groupObj.optBoolean("showGroupLayout") ? View.VISIBLE : View.GONE);
        mightLikeLayout.setVisibility(!groupObj.optBoolean("showMightLikeLayout") ? View.GONE : View.VISIBLE);

        groupCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the new checked state into groupObj before notifying the listener. A
                // later rebind through setChecked then shows the same state.
                baseT.addKeyValue2JsonObject(groupObj, "isChoosed", ((CheckBox) view).isChecked());
                mCheckInterface.checkGroup(groupPosition, ((CheckBox) view).isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // setChecked does not fire the click listener set above, so restoring the state on a
        // recycled row triggers no callback.
        groupCheckbox.setChecked(groupObj.optBoolean("isChoosed"));
        baseT.initViewFont(checkTxt);
        checkTxt.setText(groupObj.optString("groupName"));
    }

    public void fillChildView(final int groupPosition, final int childPosition, final View convertView, final JSONObject productJSON, JSONObject groupObj) {
        CheckBox checkBox = (CheckBox) ViewHolder.get(convertView, R.id.check_box);
        GifImageView productImg = (GifImageView) ViewHolder.get(convertView, R.id.product_img);
        ImageView soldOutIV = (ImageView) ViewHolder.get(convertView, R.id.sold_out_bg);
        TextView titleTxt = (TextView) ViewHolder.get(convertView, R.id.product_name_txt);
        TextView priceTxt = (TextView) ViewHolder.get(convertView, R.id.product_price_txt);
        ImageView deleteTxt = (ImageView) ViewHolder.get(convertView, R.id.item_edit_img);
        TextView hintTxt = (TextView) ViewHolder.get(convertView, R.id.info_txt);
        TextView referTxt = (TextView) ViewHolder.get(convertView, R.id.refer_txt);
        priceTxt.getPaint().setFakeBoldText(true);
        // Sold-out products get the overlay image and gray title and price. Every other state
        // restores the dark color, which a recycled row may otherwise keep.
        if (productJSON.optInt("productState") == 2) { //已下架
            baseT.showView(soldOutIV);
            titleTxt.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
            priceTxt.setTextColor(baseT.getResources().getColor(R.color.color_gray_99));
        } else {
            titleTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
            priceTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
            baseT.hideView(soldOutIV, true);
        }
        // Edit mode swaps the per-item selection checkbox for the menu image, so exactly one of
        // the two is visible.
        if (productJSON.optBoolean("isEditAll")) {
            baseT.showView(checkBox);
            baseT.hideView(deleteTxt, true);
        } else {
            baseT.hideView(checkBox, true);
            baseT.showView(deleteTxt);
        }

        // The referral text appears only when "shareDiscountTips" is a JSON object, and its
        // "value" is rendered as HTML.
        if (AppUtil.isNull(productJSON.optJSONObject("shareDiscountTips"))) {
            baseT.hideView(referTxt, true);
        } else {
            baseT.showView(referTxt);
            referTxt.setText(Html.fromHtml(productJSON.optJSONObject("shareDiscountTips").optString("value")));
        }

        referTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the tips object at click time instead of capturing it, so the handler
                // sees the product's current data. With no tips object it only records the click
                // and returns.
                JSONObject jsonObject = productJSON.optJSONObject("shareDiscountTips");
                if (AppUtil.isNull(jsonObject)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("title", jsonObject.optString("title"));
                params.put("url", jsonObject.optString("url"));
                params.put("url", jsonObject.optString("url"));
                // The whole product is passed to the web view as a JSON string under
                // "shareProduct".
                params.put("shareProduct", productJSON != null ? productJSON.toString() : "");
                baseT.openWebView(params);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Restores the row's selection from the product JSON before attaching the listener, so
        // recycled rows do not keep another product's check state.
        checkBox.setChecked(productJSON.optBoolean("isChoosed"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the choice in the product JSON first and then notifies the listener with
                // the group and child positions.
                baseT.addKeyValue2JsonObject(productJSON, "isChoosed", ((CheckBox) view).isChecked());
                checkBox.setChecked(((CheckBox) view).isChecked());
                mCheckInterface.checkChild(groupPosition, childPosition, ((CheckBox) view).isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        deleteTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The menu is anchored to the edit image and built fresh on each tap from the
                // wish-list menu resource.
                PopupMenu popupMenu = new PopupMenu(baseT, deleteTxt);
                popupMenu.getMenuInflater().inflate(R.menu.menu_wishlist, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id_item = item.getItemId();
                        // Each menu item forwards to its listener only when that listener has been
                        // registered. An item id not listed here is tracked and consumed without
                        // any action.
                        switch (id_item) {
                            case R.id.menu_delete:
                                if (mModifyCountInterface != null) {
                                    mModifyCountInterface.doDeleteChild(groupPosition, childPosition);
                                }
                                break;
                            case R.id.menu_similar:
                                if (mFindSimilarInterface != null) {
                                    mFindSimilarInterface.findSimilar(productJSON);
                                }
                                break;
                            case R.id.menu_share:
                                if (mShareInterface != null) {
                                    if (!AppUtil.isNull(productJSON)) {
                                        mShareInterface.onShareClick(productJSON);
                                    }
                                }
                                break;
                            case R.id.menu_view_store:
                                if (mGoStoreInterface != null) {
                                    mGoStoreInterface.goStore(productJSON);
                                }
                                break;
                        }
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        // Returning true marks the item click as handled, whichever branch ran.
                        return true;
                    }
                });
                popupMenu.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        baseT.initViewFont(titleTxt);
        baseT.initViewFont(priceTxt);
        baseT.initViewFont(hintTxt);
        titleTxt.setText(productJSON.optString("productName"));
        // "isShowWithUnit" picks which price string to show, "priceUnionShow" when true and
        // "lowestPriceShow" otherwise.
        priceTxt.setText(productJSON.optString(productJSON.optBoolean("isShowWithUnit") ? "priceUnionShow" : "lowestPriceShow"));
        hintTxt.setText(productJSON.optString("discountPriceShow"));

        // Glide shows the placeholder drawable while "productImg0" loads, and it loads into the
        // row's existing image view, so recycled rows are reloaded.
        Glide.with(baseT).load(productJSON.optString("productImg0"))
                .placeholder(R.drawable.product_detail_default_bg2)
                .into(productImg);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a sold-out row only records the click, while any other state opens the
                // product detail through the registered listener.
                if (productJSON.optInt("productState") == 2) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                } else {
                    mGoProductDTInterface.goProductDT(productJSON);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            }
        });
    }

    /**
     * Writes the same "isEditAll" value into every group and into every product of each group,
     * then redraws. fillGroupView and fillChildView read this flag to choose which controls to
     * show. It expects each group's id to have an entry in mGoodsChildren.
     */
    public void setUpEditAll(boolean isEditAll) {
        if (mStoreGroups != null) {
            for (int i = 0; i < mStoreGroups.length(); i++) {
                AppUtil.addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isEditAll", isEditAll);
                JSONArray storeChilds = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("groupId"));
                for (int j = 0; j < storeChilds.length(); j++) {
                    AppUtil.addKeyValue2JsonObject(storeChilds.optJSONObject(j), "isEditAll", isEditAll);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sums the product counts of all groups. For example, groups holding 2 and 3 products give 5,
     * and null groups give 0.
     */
    public int getTotalCount() {
        int count = 0;
        if (mStoreGroups == null) {
            return count;
        }
        for (int i = 0; i < mStoreGroups.length(); i++) {
            Long groupId = mStoreGroups.optJSONObject(i).optLong("groupId");
            // Expects every group's id to have an array in mGoodsChildren, the same precondition
            // as setUpEditAll.
            count += mGoodsChildren.get(groupId).length();
        }
        return count;
    }
}
