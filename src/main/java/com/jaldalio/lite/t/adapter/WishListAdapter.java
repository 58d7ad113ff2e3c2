/*
 * Feeds a two-level wish list to an ExpandableListView. Groups come from a JSONArray, and each
 * group's children are found in a map keyed by that group's "groupId". getGroupView and
 * getChildView inflate a row or reuse one, then hand it to fillGroupView or fillChildView, which
 * bind JSON fields to views and route taps to listener interfaces the host sets. Selection and
 * edit flags are written into the JSON objects themselves, so adapter and host share that data,
 * and fillNewData and setUpEditAll redraw through notifyDataSetChanged. The context must be an
 * SNSShareT activity, because both constructors cast to it.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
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
import com.android.util.DensityUtil;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WishListAdapter extends BaseExpandableListAdapter {

    /**
     * One JSON object per header row, read for "groupId", "groupName" and display flags; while
     * null the list shows no groups.
     */
    private JSONArray mStoreGroups;
    /**
     * Product arrays keyed by the long "groupId" of their group; a group with no entry here shows
     * no children.
     */
    private Map<Long, JSONArray> mGoodsChildren;
    /**
     * The host activity, used for inflating, showing and hiding views, fonts, resources and
     * opening web views.
     */
    private SNSShareT mContext;

    /**
     * Callbacks set through the setters below. The popup-menu actions skip a callback that is
     * null, but the check box, add-to-cart and row taps call theirs directly, so the host must set
     * those before rows can be tapped.
     */
    private ModifyCountInterface mModifyCountInterface;
    private ShareInterface mShareInterface;
    private CheckInterface mCheckInterface;
    private SelectCouponInterface mSelectCouponInterface;
    private GoStoreInterface mGoStoreInterface;
    private FindSimilarInterface mFindSimilarInterface;
    private Add2CartInterface mAdd2CartInterface;
    private GoProductDTInterface mGoProductDTInterface;
    private TapStoreDialogInterface mTapStoreDialogInterface;

    /**
     * The cast throws ClassCastException if the activity is not an SNSShareT.
     */
    public WishListAdapter(JSONArray groups, Map<Long,JSONArray> children,Activity context) {
        this.mStoreGroups = groups;
        this.mGoodsChildren = children;
        mContext = (SNSShareT) context;
    }
    /**
     * Data stays null, so every count is zero until fillNewData supplies groups and children.
     */
    public WishListAdapter(Activity context) {
        mContext = (SNSShareT) context;
    }

    /**
     * doDeleteChild is called from the row popup menu with that row's group and child positions.
     */
    public interface ModifyCountInterface {
        void doIncrease(int groupPosition, int childPosition,
                        long itemId, View showCountView, boolean isChecked);
        void doDeleteChild(int groupPosition, int childPosition);
        void doEditCount(int groupPosition, int childPosition, long itemId,
                         long skuId, String userCount);
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.mModifyCountInterface = modifyCountInterface;
    }

    /**
     * Receives the product's JSON object when Share is picked in the row menu.
     */
    public interface ShareInterface {
        void onShareClick(JSONObject shareObj);
    }

    public void setShareInterface(ShareInterface shareInterface) {
        this.mShareInterface = shareInterface;
    }

    /**
     * Called after the adapter has already stored the new state under "isChoosed" in the matching
     * JSON object.
     */
    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);
        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.mCheckInterface = checkInterface;
    }

    public interface SelectCouponInterface {
        void doSelectCoupon(JSONObject group, int groupPosition);
    }

    public void setSelectCouponInterface(SelectCouponInterface selectCouponInterface) {
        this.mSelectCouponInterface = selectCouponInterface;
    }

    /**
     * Receives the product JSON when the row menu's view-store item is picked.
     */
    public interface GoStoreInterface {
        void goStore(JSONObject item);
    }

    public void setGoStoreInterface(GoStoreInterface goStoreInterface) {
        this.mGoStoreInterface = goStoreInterface;
    }

    /**
     * Receives the product JSON when the row menu's find-similar item is picked.
     */
    public interface FindSimilarInterface {
        void findSimilar(JSONObject item);
    }

    public void setFindSimilarInterface(FindSimilarInterface findSimilarInterface) {
        this.mFindSimilarInterface = findSimilarInterface;
    }

    /**
     * Receives the product JSON when the add-to-cart text is tapped.
     */
    public interface Add2CartInterface {
        void add2Cart(JSONObject item);
    }

    public void setAdd2CartInterface(Add2CartInterface add2CartInterface) {
        this.mAdd2CartInterface = add2CartInterface;
    }

    /**
     * Receives the product JSON when a row whose productState is not 2 is tapped.
     */
    public interface GoProductDTInterface {
        void goProductDT(JSONObject item);
    }

    public void setGoProductDTInterface(GoProductDTInterface goProductDTInterface) {
        this.mGoProductDTInterface = goProductDTInterface;
    }

    public interface TapStoreDialogInterface {
         void tapDialog(JSONArray storeGroups);
    }

    public void setTapStoreDialogInterface(TapStoreDialogInterface tapStoreDialogInterface) {
        this.mTapStoreDialogInterface = tapStoreDialogInterface;
    }

    @Override
    public int getGroupCount() {
        return mStoreGroups == null ? 0 : mStoreGroups.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // optLong gives 0 when "groupId" is absent. For example, a group {"groupId":7} with the
        // map {7:[a,b]} gives 2, and a group whose id has no map entry gives 0.
        return (mStoreGroups == null || mGoodsChildren == null) ? 0 :
                mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("groupId")) == null ? 0 : mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("groupId")).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mStoreGroups == null ? null : mStoreGroups.optJSONObject(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same groupId lookup as getChildrenCount, then takes the product at
        // childPosition in that array.
        return (mStoreGroups == null || mGoodsChildren == null) ? null : mGoodsChildren.get(mStoreGroups.optJSONObject(groupPosition).optLong("groupId")).optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false the list does not rely on them across
        // data changes.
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
        // A recycled row is reused as it is; a new one is inflated with no parent, so the root's
        // layout params are not resolved against the list.
        if (null == convertView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wishlist_group, null);
        }
        JSONObject store = (JSONObject) getGroup(groupPosition);
        fillGroupView(groupPosition,convertView,store);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wishlist_product, null);
        }
        // The group is passed along with the product so the child binder can see both.
        JSONObject store = (JSONObject) getGroup(groupPosition);
        JSONObject product = (JSONObject) getChild(groupPosition, childPosition);
        fillChildView(groupPosition,childPosition,convertView,product,store);
        return convertView;
    }

    /**
     * Keeps the given array and map themselves, not copies, so later edits to them by the host
     * show on the next redraw.
     */
    public void fillNewData(JSONArray groups, Map<Long,JSONArray> children){
        mStoreGroups = groups;
        mGoodsChildren = children;
        notifyDataSetChanged();
    }

    public void fillGroupView(final int groupPosition, final View contentView, final JSONObject store) {
        LinearLayout groupLayout = (LinearLayout) ViewHolder.get(contentView, R.id.group_layout);
        LinearLayout mightLikeLayout = (LinearLayout) ViewHolder.get(contentView, R.id.might_like_layout);
        CheckBox determine = (CheckBox) ViewHolder.get(contentView, R.id.determine_chekbox);
        TextView fromTimeTxt = (TextView) ViewHolder.get(contentView, R.id.from_time_txt);

        // The group check box appears only while the group's "isEditAll" flag is true.
        if (store.optBoolean("isEditAll")) {
            mContext.showView(determine);
        } else {
            mContext.hideView(determine,true);
        }
        groupLayout.setVisibility(store.optBoolean("showGroupLayout") ? View.VISIBLE : View.GONE);
        mightLikeLayout.setVisibility(store.optBoolean("showMightLikeLayout") ? View.VISIBLE : View.GONE);

        // The listener is set again on every bind because rows are recycled; it captures this
        // bind's store and position.
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is stored in the JSON before the host is told, so the next rebind
                // restores it through the setChecked below.
                mContext.addKeyValue2JsonObject(store, "isChoosed", ((CheckBox) v).isChecked());
                mCheckInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // setChecked does not fire an OnClickListener, so restoring the state here does not call
        // the host again.
        determine.setChecked(store.optBoolean("isChoosed"));
        mContext.initViewFont(fromTimeTxt);
        fromTimeTxt.setText(store.optString("groupName"));
    }

    public void fillChildView(final int groupPosition, final int childPosition, final View contentView, final JSONObject product, final JSONObject store) {
        CheckBox determine = (CheckBox) ViewHolder.get(contentView, R.id.check_box);
        GifImageView productImg = (GifImageView) ViewHolder.get(contentView, R.id.product_img);
        View soldOutBgView = ViewHolder.get(contentView, R.id.sold_out_bg);
        TextView productSoldOutTxt = (TextView) ViewHolder.get(contentView, R.id.invalid_txt);
        TextView productNameTxt = (TextView) ViewHolder.get(contentView, R.id.product_name_txt);
        TextView priceTxt = (TextView) ViewHolder.get(contentView, R.id.product_price_txt);
        ImageView remindImg = (ImageView) ViewHolder.get(contentView, R.id.item_edit_img);
        TextView goodPriceOriTxt = (TextView) ViewHolder.get(contentView, R.id.info_txt);

        TextView inviteTxt = (TextView) ViewHolder.get(contentView, R.id.refer_txt);
        TextView mAddToCartTxt = (TextView) ViewHolder.get(contentView, R.id.add_to_cart_txt);
        TextView mShopFbkTagTxt = (TextView) ViewHolder.get(contentView, R.id.shop_fbk_tag_txt);
        // The tag is shown only when "fbkValue" is 1 and "fbkTextShow" is not blank; otherwise it
        // is hidden.
        if (product.optInt("fbkValue") == 1 && StringUtils.isNotBlank(product.optString("fbkTextShow"))) {
            mContext.showView(mShopFbkTagTxt);
            mShopFbkTagTxt.setText(product.optString("fbkTextShow"));
        } else {
            mContext.hideView(mShopFbkTagTxt,true);
        }


        LinearLayout mFbkLayout = (LinearLayout) ViewHolder.get(contentView, R.id.fbk_layout);
        // On the first bind of this recycled view, the layout params from the XML are saved under
        // the layout's own id, so the branch that drops the custom width can restore them.
        if (mFbkLayout.getTag(R.id.fbk_layout) == null) {
            mFbkLayout.setTag(R.id.fbk_layout, mFbkLayout.getLayoutParams());
        }
        TextView mFbkLeftTxt = (TextView) ViewHolder.get(contentView, R.id.fbk_left_txt);
        TextView mFbkRightTxt = (TextView) ViewHolder.get(contentView, R.id.fbk_right_txt);
        JSONObject fbkProductVO =  product.optJSONObject("newFBKProductTextVO");
        if (AppUtil.isNull(fbkProductVO)){
            mContext.hideView(mFbkLayout,true);
        } else {
            // The width is the measured pixel width of both strings plus 10dp on each side. For
            // example, 80px and 120px of text at a density of 3 (10dp = 30px) give 80 + 120 + 60 =
            // 260px.
            int margins = DensityUtil.dip2px(mContext, 10);
            int fbkLayWidth = (int) (mFbkLeftTxt.getPaint().measureText(fbkProductVO.optString("newFbkTextShow")))
                    + (int) (mFbkRightTxt.getPaint().measureText(fbkProductVO.optString("fbkLocationTextShowForList")) + (margins * 2));
            mContext.showView(mFbkLayout);
            if (StringUtils.isNotBlank(fbkProductVO.optString("newFbkTextShow"))) {
                mContext.showView(mFbkLeftTxt);
                mFbkLeftTxt.setText(fbkProductVO.optString("newFbkTextShow"));
            } else {
                mContext.hideView(mFbkLeftTxt,true);
            }
            if (StringUtils.isNotBlank(fbkProductVO.optString("fbkLocationTextShowForList"))) {
                LinearLayout.LayoutParams param;
                param = new LinearLayout.LayoutParams(fbkLayWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // This top margin of 15 is in raw pixels, not dp.
                param.setMargins(0, 15, 0, 0);
                mFbkLayout.setLayoutParams(param);
                mContext.showView(mFbkRightTxt);
                mFbkRightTxt.setText(fbkProductVO.optString("fbkLocationTextShowForList"));
            } else {
                // Restores the saved XML params, so a row recycled from a product with location
                // text does not keep that fixed width.
                mFbkLayout.setLayoutParams((ViewGroup.LayoutParams) mFbkLayout.getTag(R.id.fbk_layout));
                mContext.hideView(mFbkRightTxt,true);
            }
        }




        priceTxt.getPaint().setFakeBoldText(true);

        // productState 2: product no longer available
        if (product.optInt("productState") == 2) {
            // Both branches set the colour and visibility, so a row recycled from a sold-out
            // product does not keep grey text or the overlay.
            mContext.showView(soldOutBgView);
            mContext.showView(productSoldOutTxt);
            productNameTxt.setTextColor(mContext.getResources().getColor(R.color.color_gray_99));
            priceTxt.setTextColor(mContext.getResources().getColor(R.color.color_gray_99));
        } else {
            productNameTxt.setTextColor(mContext.getResources().getColor(R.color.color_33));
            priceTxt.setTextColor(mContext.getResources().getColor(R.color.color_33));
            mContext.hideView(soldOutBgView,true);
            mContext.hideView(productSoldOutTxt,true);
        }
        // Edit mode swaps the selection check box in for the menu icon; outside edit mode only the
        // icon shows.
        if (product.optBoolean("isEditAll")) {
            mContext.showView(determine);
            mContext.hideView(remindImg,true);
        } else {
            mContext.hideView(determine,true);
            mContext.showView(remindImg);
        }
        // A "wishButton" of 0 hides add-to-cart; any other value, including a missing key (which
        // reads as 0 and so hides it), decides visibility the same way.
        if (product.optInt("wishButton") == 0) {
            mContext.hideView(mAddToCartTxt,true);
        } else {
            mContext.showView(mAddToCartTxt);
        }

        // Opens a web view only when the product has a "shareDiscountTips" object, passing its
        // title and url plus the product's JSON text under "shareProduct"; the tap is tracked in
        // either case.
        inviteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject shareDiscountTips = product.optJSONObject("shareDiscountTips");
                if (!AppUtil.isNull(shareDiscountTips)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", shareDiscountTips.optString("title"));
                    map.put("url", shareDiscountTips.optString("url"));
                    map.put("url", shareDiscountTips.optString("url"));
                    map.put("shareProduct", product != null ? product.toString() : "");
                    mContext.openWebView(map);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mAddToCartTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdd2CartInterface.add2Cart(product);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The state is restored before the listener is attached, and setChecked does not trigger
        // that listener.
        determine.setChecked(product.optBoolean("isChoosed"));
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the toggled state in the product JSON first, then tells the host with the
                // row's positions.
                mContext.addKeyValue2JsonObject(product, "isChoosed", ((CheckBox) v).isChecked());
                determine.setChecked(((CheckBox) v).isChecked());
                mCheckInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        remindImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the menu icon and filled from menu_wishlist; each
                // action runs only if its listener is set.
                PopupMenu popup = new PopupMenu(mContext, remindImg);
                popup.getMenuInflater().inflate(R.menu.menu_wishlist,
                        popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                if (mModifyCountInterface != null) {
                                    mModifyCountInterface.doDeleteChild(groupPosition,
                                            childPosition);
                                }
                                break;
                            case R.id.menu_share:
                                if (mShareInterface != null && !AppUtil.isNull(product)) {
                                    mShareInterface.onShareClick(product);
                                }
                                break;
                            case R.id.menu_similar:
                                if (mFindSimilarInterface != null) {
                                    mFindSimilarInterface.findSimilar(product);
                                }
                                break;
                            case R.id.menu_view_store:
                                if (mGoStoreInterface != null) {
                                    mGoStoreInterface.goStore(product);
                                }
                                break;

                            default:
                                break;
                        }
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        // Returns true for every item, ids outside the switch included, so the
                        // click is treated as handled.
                        return true;
                    }
                });
                popup.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mContext.initViewFont(productNameTxt);
        mContext.initViewFont(goodPriceOriTxt);
        productNameTxt.setText(product.optString("productName"));
        // If "isShowWithUnit" is true the price shows "priceUnionShow", otherwise
        // "lowestPriceShow".
        priceTxt.setText(product
                .optString(product.optBoolean("isShowWithUnit") ? "priceUnionShow" : "lowestPriceShow"));
        if (StringUtils.isNotBlank(product.optString("discountPriceShow"))) {
            mContext.showView(goodPriceOriTxt);
            goodPriceOriTxt.setText(product.optString("discountPriceShow"));
        } else {
            mContext.hideView(goodPriceOriTxt,false);
        }
        // Loads the image URL from "productImg0", showing the placeholder drawable until it
        // arrives.
        Glide.with(mContext)
                .load(product.optString("productImg0"))
                .placeholder(R.drawable.product_detail_default_bg2)
                .into(productImg);
        // A tap on a product with productState 2 is only tracked; any other product opens its
        // detail through the host.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.optInt("productState") == 2) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mGoProductDTInterface.goProductDT(product);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; row taps go through the click listener set in
        // fillChildView instead.
        return false;
    }

    // 设置全部商品编辑状态
    public void setUpEditAll(boolean isEditAll) {
        // Writes the flag into every group and every child, so both binders pick it up on redraw;
        // each group's groupId is expected to have an array in the map here.
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {//重组一级内容
            AppUtil.addKeyValue2JsonObject(mStoreGroups.optJSONObject(i), "isEditAll", isEditAll);
            JSONArray children = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("groupId"));
            for (int j = 0; j < children.length(); j++) {//重组二级内容
                AppUtil.addKeyValue2JsonObject(children.optJSONObject(j), "isEditAll", isEditAll);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sums the children of all groups, one step per item. For example, groups 7 and 9 holding 2
     * and 3 products give 5; zero groups or null data give 0.
     */
    public int getTotalCount() {
        int count = 0;
        for (int i = 0; mStoreGroups != null && i < mStoreGroups.length(); i++) {
            // The long is boxed to Long so the lookup matches keys through Long equality.
            Long groupId = mStoreGroups.optJSONObject(i).optLong("groupId");
            JSONArray goods = mGoodsChildren.get(groupId);
            for (int j = 0; j < goods.length(); j++) {
                count++;
            }
        }
        return count;
    }
}
