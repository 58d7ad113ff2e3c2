/*
 * Shows recently viewed products in an expandable list. Each group is an entry of a JSON array,
 * and its "groupName" string is both the header text and the key into a map of product arrays.
 * Each child row holds two products side by side: fillChildView looks up both cells' views and
 * passes product indexes 2r and 2r+1 to fillShopCellView, which hides a cell whose index is past
 * the end. fillShopCellView fills the image, tags, price and tips, and sets a click listener that
 * forwards the product, group and index to the listener given through setShopItemClickListener.
 * Data comes from the two-argument constructor or from fillNewData. Screen width and padding are
 * read once at construction and size the image boxes and tag icons.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class RecentlyViewedAdapter extends BaseExpandableListAdapter {

    /**
     * The activity the adapter draws with: the inflater context, the Glide host, and the source of
     * initViewFont, getImageUrl and the showView/hideView calls used in fillShopCellView.
     */
    private BaseT baseT;
    /**
     * Group entries; each is a JSONObject whose groupName labels the header and keys
     * mGoodsChildren. While this is null every count is 0.
     */
    private JSONArray mStoreGroups;
    /**
     * Products per group, keyed by groupName; each value is a JSONArray of product objects that
     * child rows show two at a time.
     */
    private Map<String, JSONArray> mGoodsChildren;

    /**
     * Pixel size of R.dimen.common_6, used in the cell width formula and as the bottom padding of
     * every child row.
     */
    private int padding;
    /**
     * Example: screenWidth 1080 and padding 18 give imgW (1080 − 36) / 2 = 522, and imgH equals it
     * because the factor is 1.0.
     */
    private int screenWidth, imgW, imgH;
    /**
     * Read at click time, so it may be set before or after rows are bound; while it is null,
     * clicks reach only the analytics tracker.
     */
    private ShopItemClickListener mClickListener;

    /**
     * The activity must be an SNSShareT, or this cast throws ClassCastException. Padding and
     * screenWidth are computed the same way as in the one-argument constructor.
     */
    public RecentlyViewedAdapter(JSONArray storeGroups, Map<String, JSONArray> goodsChildren, Activity baseT) {
        mStoreGroups = storeGroups;
        mGoodsChildren = goodsChildren;
        this.baseT = (SNSShareT) baseT;
        padding = (int) baseT.getResources().getDimension(R.dimen.common_6);
        screenWidth = DeviceInfo.getScreenWidth(baseT);
        imgW = (screenWidth - 2 * padding) / 2;
        imgH = (int) (imgW * 1.0f);
    }

    /**
     * Leaves both data fields null, so getGroupCount and getChildrenCount return 0 until
     * fillNewData supplies data. The activity must be a BaseT or this cast throws
     * ClassCastException.
     */
    public RecentlyViewedAdapter(Activity baseT) {
        this.baseT = (BaseT) baseT;
        padding = (int) baseT.getResources().getDimension(R.dimen.common_6);
        screenWidth = DeviceInfo.getScreenWidth(baseT);
        imgW = (screenWidth - 2 * padding) / 2;
        imgH = (int) (imgW * 1.0f);
    }

    @Override
    public int getGroupCount() {
        return mStoreGroups == null ? 0 : mStoreGroups.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mStoreGroups == null || mGoodsChildren == null) {
            return 0;
        }
        String key = mStoreGroups.optJSONObject(groupPosition).optString("groupName");
        if (mGoodsChildren.get(key) == null) {
            return 0;
        }
        // This counts rows of two products, rounding up. fillShopCellView compares its product
        // index against the product count and hides a cell whose index is at or past it.
        return (mGoodsChildren.get(key).length() + 1) / 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mStoreGroups == null) {
            return null;
        }
        JSONObject item = mStoreGroups.optJSONObject(groupPosition);
        return item;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mStoreGroups == null || mGoodsChildren == null) {
            return null;
        }
        JSONObject group = mStoreGroups.optJSONObject(groupPosition);
        String key = group.optString("groupName");
        // Returns the product at index childPosition of the group's array; fillShopCellView calls
        // this with a product index (2r or 2r+1), not a row index.
        return mGoodsChildren.get(key).optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift when the data changes, matching hasStableIds returning
        // false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates the header only when the list offers no recycled view; a recycled one is
        // refilled in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(baseT).inflate(R.layout.item_wishlist_group, null);
        }
        JSONObject item = (JSONObject) getGroup(groupPosition);
        fillGroupView(groupPosition, convertView, item);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(baseT).inflate(R.layout.m0_recently_view_product_cell, null);
        }
        JSONObject item = (JSONObject) getGroup(groupPosition);
        JSONObject childItem = (JSONObject) getChild(groupPosition, childPosition);
        // fillChildView reads the products itself from the group and row position.
        fillChildView(groupPosition, childPosition, convertView, isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as a whole; each product cell gets its own click listener in
        // fillShopCellView.
        return false;
    }

    /**
     * Stores the given array and map as they are, with no copy, and notifyDataSetChanged makes the
     * list requery counts and rebind visible rows. A null map empties every group's children; a
     * null array empties the list.
     */
    public void fillNewData(JSONArray storeGroups, Map<String, JSONArray> goodsChildren) {
        this.mStoreGroups = storeGroups;
        this.mGoodsChildren = goodsChildren;
        notifyDataSetChanged();
    }

    public void fillGroupView(int groupPosition, View convertView, JSONObject item) {
        // The header text is the group's groupName; item must be non-null.
        TextView timeTxt = ViewHolder.get(convertView, R.id.from_time_txt);
        timeTxt.setText(item.optString("groupName"));
    }

    public void fillChildView(int gPosition, int position, View convertView, boolean isLastChild) {
        // Left cell views; this cell shows product index 2 × position.
        FrameLayout shopLeftLayout = ViewHolder.get(convertView, R.id.shop_left_layout);
        FrameLayout shopLeftImageLayout = ViewHolder.get(convertView, R.id.shop_left_image_layout);
        ProgressBar shopLeftProgress = ViewHolder.get(convertView, R.id.shop_left_progress_bar);
        GifImageView shopLeftImg = ViewHolder.get(convertView, R.id.shop_left_img);
        View shopLeftLineView = ViewHolder.get(convertView, R.id.left_line_view);
        ImageView shopLeftTagImg = ViewHolder.get(convertView, R.id.shop_left_tag_img);
        TextView shopLeftTagTxt = ViewHolder.get(convertView, R.id.shop_left_tag_txt);
        TextView shopLeftDiscountTxt = ViewHolder.get(convertView, R.id.shop_left_discount_txt);
        TextView shopLeftFromTxt = ViewHolder.get(convertView, R.id.shop_left_from_txt);
        ImageView shopLeftSoldOutImg = ViewHolder.get(convertView, R.id.shop_left_sold_out_img);
        ImageView shopLeftFromImg = ViewHolder.get(convertView, R.id.shop_left_from_img);
        TextView shopLeftRawPriceTxt = ViewHolder.get(convertView, R.id.shop_left_raw_price_txt);

        TextView shopLeftDescTxt = ViewHolder.get(convertView, R.id.shop_left_desc_txt);
        TextView shopLeftNewPriceTxt = ViewHolder.get(convertView, R.id.shop_left_new_price_txt);
        TextView shopLeftFreeShippingTxt = ViewHolder.get(convertView, R.id.shop_left_free_shipping_txt);

        LinearLayout iconsLayout1 = ViewHolder.get(convertView, R.id.icons_left_layout1);
        LinearLayout iconsLayout = ViewHolder.get(convertView, R.id.icons_left_layout);
        LinearLayout iconsLayout2 = ViewHolder.get(convertView, R.id.icons_left_layout2);

        //综合评定
        BaseRatingBar shopLeftRatingBar = ViewHolder.get(convertView, R.id.shop_left_rb_average);
        TextView shopLeftRatingTxt = ViewHolder.get(convertView, R.id.shop_left_rating_txt);
        TextView shopLeftOrderCountTxt = ViewHolder.get(convertView, R.id.shop_left_order_count_txt);
        //折扣图标展示
        ImageView shopLeftDiscountImg = ViewHolder.get(convertView, R.id.shop_left_discount_img);
        //显示prime
        LinearLayout shopLeftPrimeLayout = ViewHolder.get(convertView, R.id.left_prime_layout);
        ImageView shopLeftPrimeImg = ViewHolder.get(convertView, R.id.left_prime_img);
        //原价
        TextView shopLeftProductPriceTxt = ViewHolder.get(convertView, R.id.left_product_raw_price_txt);
        LinearLayout shopLeftLayout2 = ViewHolder.get(convertView, R.id.rating_left_layout);
        // Example: with 5 products, row 2 passes index 4 here and 5 on the right; 5 is not below
        // the length 5, so fillShopCellView hides the right cell.
        fillShopCellView(gPosition, position * 2, shopLeftLayout, shopLeftImageLayout,
                shopLeftProgress, shopLeftImg, shopLeftTagImg, shopLeftTagTxt, shopLeftLineView,
                shopLeftDiscountTxt, shopLeftFromTxt, shopLeftSoldOutImg, shopLeftFromImg,
                shopLeftRawPriceTxt, shopLeftDescTxt, shopLeftNewPriceTxt, shopLeftFreeShippingTxt,
                iconsLayout1, iconsLayout, iconsLayout2, shopLeftRatingBar, shopLeftRatingTxt,
                shopLeftOrderCountTxt, shopLeftDiscountImg, shopLeftPrimeLayout, shopLeftPrimeImg, shopLeftProductPriceTxt, shopLeftLayout2);

        // The same views for the right cell, which shows product index 2 × position + 1.
        FrameLayout shopRightLayout = ViewHolder.get(convertView, R.id.shop_right_layout);
        FrameLayout shopRightImageLayout = ViewHolder.get(convertView, R.id.shop_right_image_layout);
        ProgressBar shopRightProgress = ViewHolder.get(convertView, R.id.shop_right_progress_bar);
        GifImageView shopRightImg = ViewHolder.get(convertView, R.id.shop_right_img);
        View shopRightLineView = ViewHolder.get(convertView, R.id.right_line_view);
        ImageView shopRightTagImg = ViewHolder.get(convertView, R.id.shop_right_tag_img);
        TextView shopRightTagTxt = ViewHolder.get(convertView, R.id.shop_right_tag_txt);
        TextView shopRightDiscountTxt = ViewHolder.get(convertView, R.id.shop_right_discount_txt);
        TextView shopRightFromTxt = ViewHolder.get(convertView, R.id.shop_right_from_txt);
        ImageView shopRightSoldOutImg = ViewHolder.get(convertView, R.id.shop_right_sold_out_img);
        ImageView shopRightFromImg = ViewHolder.get(convertView, R.id.shop_right_from_img);
        TextView shopRightRawPriceTxt = ViewHolder.get(convertView, R.id.shop_right_raw_price_txt);

        TextView shopRightDescTxt = ViewHolder.get(convertView, R.id.shop_right_desc_txt);
        TextView shopRightNewPriceTxt = ViewHolder.get(convertView, R.id.shop_right_new_price_txt);
        TextView shopRightFreeShippingTxt = ViewHolder.get(convertView, R.id.shop_right_free_shipping_txt);

        LinearLayout iconsRightLayout1 = ViewHolder.get(convertView, R.id.icons_right_layout1);
        LinearLayout iconsRightLayout = ViewHolder.get(convertView, R.id.icons_right_layout);
        LinearLayout iconsRightLayout2 = ViewHolder.get(convertView, R.id.icons_right_layout2);

        //综合评定
        BaseRatingBar shopRightRatingBar = ViewHolder.get(convertView, R.id.shop_right_rb_average);
        TextView shopRightRatingTxt = ViewHolder.get(convertView, R.id.shop_right_rating_txt);
        TextView shopRightOrderCountTxt = ViewHolder.get(convertView, R.id.shop_right_order_count_txt);
        //折扣图标展示
        ImageView shopRightDiscountImg = ViewHolder.get(convertView, R.id.shop_right_discount_img);
        //显示prime
        LinearLayout shopRightPrimeLayout = ViewHolder.get(convertView, R.id.right_prime_layout);
        ImageView shopRightPrimeImg = ViewHolder.get(convertView, R.id.right_prime_img);
        //原价
        TextView shopRightProductPriceTxt = ViewHolder.get(convertView, R.id.right_product_raw_price_txt);
        LinearLayout shopRightLayout2 = ViewHolder.get(convertView, R.id.rating_right_layout);
        fillShopCellView(gPosition, position * 2 + 1, shopRightLayout, shopRightImageLayout,
                shopRightProgress, shopRightImg, shopRightTagImg, shopRightTagTxt, shopRightLineView,
                shopRightDiscountTxt, shopRightFromTxt, shopRightSoldOutImg, shopRightFromImg,
                shopRightRawPriceTxt, shopRightDescTxt, shopRightNewPriceTxt, shopRightFreeShippingTxt,
                iconsRightLayout1, iconsRightLayout, iconsRightLayout2, shopRightRatingBar,
                shopRightRatingTxt, shopRightOrderCountTxt, shopRightDiscountImg, shopRightPrimeLayout, shopRightPrimeImg, shopRightProductPriceTxt, shopRightLayout2);
        // Bottom padding spaces consecutive rows by the same common_6 gap.
        convertView.setPadding(0, 0, 0, padding);
    }

    private void fillShopCellView(final int gPosition, final int position, FrameLayout mShopLayout,
                                  FrameLayout mImgContainer, ProgressBar loadingBar, GifImageView mImgView,
                                  ImageView mTotalImgView, TextView tagTxt, View lineView, TextView discountTxt, TextView freeShipingTxt,
                                  ImageView soldOutImg, ImageView fromImgView, TextView rawPriceTxt, TextView descTxt, TextView newPriceTxt, TextView freeShippingTxt, LinearLayout iconsLayout1, LinearLayout iconsLayout, LinearLayout iconsLayout2
            , BaseRatingBar rb, TextView ratingTxt, TextView orderCountTxt, ImageView shopDiscountImg, LinearLayout primeLayout, ImageView primeImg, TextView oldPriceTxt, LinearLayout oldRatingLayout) {
        // Made visible first because a recycled row may hold a cell that was hidden for an
        // earlier, shorter group.
        mShopLayout.setVisibility(View.VISIBLE);
        // Hides the cell when position is at or past the group's product count. The group's entry
        // in the map must exist here.
        if (mGoodsChildren.get(mStoreGroups.optJSONObject(gPosition).optString("groupName")).length() <= position) {
            mShopLayout.setVisibility(View.GONE);
            return;
        }
        JSONObject item = (JSONObject) getChild(gPosition, position);

        baseT.initViewFont(rawPriceTxt);
        baseT.initViewFont(descTxt);
        descTxt.setVisibility(View.GONE);//暂时隐藏
        baseT.initViewFont(newPriceTxt);
        newPriceTxt.getPaint().setFakeBoldText(true);
        baseT.initViewFont(discountTxt);
        // freeShipingTxt is the view the caller looks up as the from text; the free-shipping view
        // arrives as freeShippingTxt.
        baseT.initViewFont(freeShipingTxt);
        baseT.initViewFont(ratingTxt);
        baseT.initViewFont(orderCountTxt);
        baseT.initViewFont(freeShippingTxt);

        // Square image box: half the screen width less one padding. With screenWidth 1080 and
        // padding 18, documentW is (1080 − 18) / 2 = 531.
        int documentW = (int) ((screenWidth - padding) * 1.0f / 2);
        mImgContainer.setLayoutParams(new LinearLayout.LayoutParams(documentW, documentW));
        // Prefers productImg0 when it is not blank, else productImg; the chosen value then goes
        // through baseT.getImageUrl before loading.
        String imgUrl = item.optString(StringUtils.isNotBlank(item.optString("productImg0")) ?
                "productImg0" : "productImg");
        imgUrl = baseT.getImageUrl(imgUrl, "_152_111");
        // The progress bar stays hidden; Glide shows the placeholder until the image arrives, and
        // dontAnimate skips the transition.
        loadingBar.setVisibility(View.GONE);
        Glide.with(baseT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(mImgView);
        //加载 tag
        Glide.with(baseT).load(item.optString("imgTip")).into(mTotalImgView);
        // The imgTip image is requested, but the view is set GONE right after, so it is not
        // visible in this cell.
        mTotalImgView.setVisibility(View.GONE);
        // discountShow drives the tag text: when blank the tag is hidden, otherwise it is shown in
        // bold with that text.
        if (StringUtils.isBlank(item.optString("discountShow"))) {
            baseT.hideView(tagTxt, true);
        } else {
            baseT.showView(tagTxt);
            tagTxt.getPaint().setFakeBoldText(true);
            tagTxt.setText(item.optString("discountShow"));
        }

        descTxt.setText(item.optString("productName"));
        newPriceTxt.setText(item.optString("priceUnionShow"));

        // status 99 marks a sold-out product
        soldOutImg.setVisibility(99L == item.optLong("status") ? View.VISIBLE : View.GONE);
        soldOutImg.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));
        //包邮信息

        String freeShipping = item.optString("commodityTips");
        String reviewDataTips = item.optString("soldCountShow");
        if (StringUtils.isNotBlank(freeShipping)) {
            baseT.showView(freeShippingTxt);
            freeShippingTxt.setText(freeShipping);
        } else {
            baseT.hideView(freeShippingTxt, true);
        }
        if (StringUtils.isNotBlank(reviewDataTips)) {
            baseT.showView(orderCountTxt);
            orderCountTxt.setText(reviewDataTips);
        } else {
            baseT.hideView(orderCountTxt, true);
        }
        // Both are reset to GONE on every bind; freeShipingTxt is shown again below only when
        // promotionBottomTip is not blank.
        lineView.setVisibility(View.GONE);
        freeShipingTxt.setVisibility(View.GONE);
        String topTip = item.optString("promotionTopTip");
        if (StringUtils.isNotBlank(topTip)) {
            // Formatting with %s leaves the tip unchanged; a blank tip clears the text so no
            // earlier tip remains.
            discountTxt.setText(String.format("%s", topTip));
        } else {
            discountTxt.setText("");
        }

        String bottomTip = item.optString("promotionBottomTip");
        if (StringUtils.isNotBlank(bottomTip)) {
            freeShipingTxt.setVisibility(View.VISIBLE);
            freeShipingTxt.setText(bottomTip);
        }

        // The imgTips icons go into iconsLayout1.
        setTagIcons(item, iconsLayout1);

        // A new listener is set on each bind, so a recycled cell reports its current product,
        // group and product index. The click is also passed to the Sensors analytics tracker.
        mShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onShopItemClick(item, gPosition, position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * Rebuilds the icon row from the imgTips array; a missing array leaves the row empty.
     */
    private void setTagIcons(JSONObject item, LinearLayout tagLayout) {
        JSONArray jsonArray = item.optJSONArray("imgTips");
        // Clearing first stops a recycled layout from piling up icons from earlier binds.
        tagLayout.removeAllViews();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // Each entry must be a string; any other type makes this cast throw
            // ClassCastException.
            String url = (String) jsonArray.opt(i);
            ImageView imageView = new ImageView(baseT);
            // Square icons one twentieth of the screen width, for example 1080 / 20 = 54 px, each
            // with a 5 px right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 20, screenWidth / 20);
            params.setMargins(0, 0, 5, 0);
            imageView.setLayoutParams(params);
            Glide.with(baseT).load(url).into(imageView);
            tagLayout.addView(imageView);
        }
    }

    public void setShopItemClickListener(ShopItemClickListener onShopItemClick) {
        mClickListener = onShopItemClick;
    }

}
