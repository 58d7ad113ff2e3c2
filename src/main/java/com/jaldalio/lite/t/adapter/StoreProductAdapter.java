/*
 * Renders product cards in a RecyclerView grid from a JSONArray of product objects. Each card
 * carries an image, prices, discount and Prime marks, FBK tags, a rating, a sold count, tag icons
 * and a wishlist button. Callers push data through a refreshDatas overload, which swaps the array
 * (and optionally the store context or search keyword) and redraws every row. onBindViewHolder
 * sizes each card from the screen width, fills or hides every sub-view from that row's fields, and
 * installs a click handler chosen by the constructor's type. Wishlist taps go to the callback, and
 * the host reports the result through refreshWishListState.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StoreProductAdapter extends RecyclerView.Adapter<StoreProductAdapter.ViewHolder> {

    /**
     * Receives the row's own JSONObject on a wishlist tap, so the host can hand that same object
     * back to refreshWishListState.
     */
    private Add2WishlistCallback mAdd2WishlistCallback;

    /**
     * 首页
     */
    private static final int TYPE_ITEM_HOME = 1;
    /**
     * 其他
     */
    private static final int TYPE_ITEM_OTHER = 2;
    /**
     * Category
     */
    private static final int TYPE_ITEM_CATEGORY = 3;
    /**
     * 搜索
     */
    private static final int TYPE_ITEM_SEARCH = 4;

    /**
     * Search keyword, read only by the TYPE_ITEM_SEARCH click handler and set only by the String
     * overload of refreshDatas; while it is null, string concatenation in that handler appends the
     * text null after Search_Store_.
     */
    private String keyword;
    /**
     * Fixed at construction and used to choose the click handler in onBindViewHolder: 1 and 4 get
     * their own handlers, and every other value, 3 included, takes the default store branch.
     */
    private int type;
    /**
     * Starts as an empty array so getItemCount is 0 before the first refresh; refreshDatas stores
     * the caller's array reference, so later edits by the caller show up on the next bind.
     */
    private JSONArray commonDatas = new JSONArray();
    private BaseT parentT;
    /**
     * Store context, read only by the default click handler for goStoreTag and browseStoreFrom;
     * only the JSONObject overload of refreshDatas replaces it, so the other overloads keep the
     * previous value.
     */
    private JSONObject allData = new JSONObject();

    /**
     * Implemented by the host to act on a wishlist tap; the icon does not change until
     * refreshWishListState is called.
     */
    public interface Add2WishlistCallback {
        void add2Wishlist(JSONObject product2Wishlist);
    }

    private LayoutInflater mInflater;

    /**
     * The activity must be a BaseT, because it is cast here and then used for view helpers, login
     * state, navigation and Glide; any other activity throws ClassCastException.
     */
    public StoreProductAdapter(Activity context, int type, Add2WishlistCallback callback) {
        this.type = type;
        this.parentT = (BaseT) context;
        mInflater = LayoutInflater.from(context);
        mAdd2WishlistCallback = callback;
    }

    /**
     * Replaces only the rows, so allData and keyword keep their earlier values;
     * notifyDataSetChanged rebinds every visible card.
     */
    public void refreshDatas(JSONArray commonDatas) {
        this.commonDatas = commonDatas;
        notifyDataSetChanged();
    }

    /**
     * Store screens use this overload: allData supplies goStoreTag for the default click handler's
     * orderFrom.
     */
    public void refreshDatas(JSONArray commonDatas, JSONObject allData) {
        this.commonDatas = commonDatas;
        this.allData = allData;
        notifyDataSetChanged();
    }

    /**
     * Search screens use this overload: keyword feeds the orderFrom and fromKeyWord parameters of
     * the search click handler.
     */
    public void refreshDatas(JSONArray commonDatas, String keyword) {
        this.commonDatas = commonDatas;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Returns the held array itself, so edits by the caller affect what the next bind shows.
     */
    public JSONArray getCommonDatas() {
        return commonDatas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted, since getItemViewType is not
        // overridden.
        View itemView = mInflater.inflate(R.layout.item_shop_stagger, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Two cards share the screen width, with four gaps because each card has a left and a
        // right margin. If dip2px returns 9 px on a 1080 px screen, imageWH is (1080 - 36) / 2 =
        // 522, and two cards of 522 + 18 fill the width.
        final int screenW = DeviceInfo.getScreenWidth(parentT);
        int spaceDimen = DensityUtil.dip2px(parentT, 3);
        final int imageWH = (screenW - spaceDimen * 4) / 2;
        // The cast requires the card's parent in item_shop_stagger to be a LinearLayout. The top
        // margin is twice the side margin and the bottom margin is 0, so the next card's top
        // margin is what separates the rows.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        itemLayoutParams.setMargins(spaceDimen, spaceDimen * 2, spaceDimen, 0);
        itemLayoutParams.width = imageWH;
        holder.itemLayout.setLayoutParams(itemLayoutParams);
        // Makes the image area square at the card width.
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        imageLayoutParams.width = imageWH;
        imageLayoutParams.height = imageWH;
        holder.imageLayout.setLayoutParams(imageLayoutParams);

        // Elements must be JSON objects: a non-object entry gives null here, and the calls below
        // then throw NullPointerException. Missing string fields read as empty strings through
        // optString.
        final JSONObject each = commonDatas.optJSONObject(position);
        Glide.with(parentT).load(each.optString("productImg0")).dontAnimate().into(holder.productImg);

        String firstPriceShow = each.optString("firstPriceShow");
        parentT.updateContent(holder.productPrice, firstPriceShow);

        parentT.updateContent(holder.first_trans_Txt, each.optString("firstPriceTransportationTypeShow"));
        parentT.updateContent(holder.product_second_price_txt, each.optString("secondPriceShow"));
        parentT.updateContent(holder.second_trans_Txt, each.optString("secondPriceTransportationTypeShow"));

        String freeShippingTxt = each.optString("commodityTips");
        String orderCountTxt = each.optString("soldCountShow");
        // optDouble yields NaN when productScore is missing or not numeric, and the rating check
        // below depends on that.
        double ratingTxt = each.optDouble("productScore");

        String rawPrice = each.optString("reversePriceShow");//中划线或折扣价
        String primeImg = each.optString("primeIcon");//Prime图标地址，为空表示无此图标

        // The strike-through text is set even when it is blank. setFlags replaces the paint's
        // flags outright, so anti-aliasing is named again alongside the strike.
        holder.rawPrimePrice.setText(rawPrice);
        holder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Every branch sets visibility explicitly, because a recycled holder keeps the previous
        // row's state. primeLayout hides only when both values are blank; the icon is shown and
        // loaded whenever primeImg is non-blank, and hidden when only the struck price exists.
        if (StringUtils.isBlank(rawPrice) && StringUtils.isBlank(primeImg)) {//暂无中划线（折扣价）、也暂无Prime图标
            parentT.hideView(holder.primeLayout, true);
        } else if (StringUtils.isBlank(rawPrice) && StringUtils.isNotBlank(primeImg)) {//无折扣价 但有Prime图标
            parentT.showView(holder.primeLayout);//显示prime的父布局
            parentT.showView(holder.primeImg);
            Glide.with(parentT).load(primeImg).into(holder.primeImg);//填充prime图标
        } else if (StringUtils.isNotBlank(rawPrice) && StringUtils.isBlank(primeImg)) {//有折扣价 无Prime图标
            parentT.showView(holder.primeLayout);//显示prime的父布局
            parentT.hideView(holder.primeImg, true);//隐藏prime图标
        } else {//有折扣价，也有prime
            parentT.showView(holder.primeLayout);//显示prime的父布局
            parentT.showView(holder.primeImg);
            Glide.with(parentT).load(primeImg).into(holder.primeImg);//填充prime图标
        }


        // The shipping tip, discount tag and sold count share one pattern: shown with their text
        // when the field is non-blank, hidden otherwise.
        if (StringUtils.isNotBlank(freeShippingTxt)) {
            parentT.showView(holder.freeShippingTxt);
            holder.freeShippingTxt.setText(freeShippingTxt);
        } else {
            parentT.hideView(holder.freeShippingTxt, true);
        }

        if (StringUtils.isBlank(each.optString("discountShow"))) {
            parentT.hideView(holder.tagTxt, true);
        } else {
            parentT.showView(holder.tagTxt);
            holder.tagTxt.getPaint().setFakeBoldText(true);
            holder.tagTxt.setText(each.optString("discountShow"));
        }


        int fbkValue = each.optInt("fbkValue");
        String fbkTextShow = each.optString("fbkTextShow");
        JSONObject newFBKProductTextVO = each.optJSONObject("newFBKProductTextVO");
        // optInt returns 0 when fbkValue is missing, so this tag shows only for an explicit 1
        // together with non-blank text.
        if (fbkValue == 1 && StringUtils.isNotBlank(fbkTextShow)) {
            parentT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(fbkTextShow);
        } else {
            parentT.hideView(holder.tagFbkTxt, true);
        }

        // The FBK strip shows whenever the row carries newFBKProductTextVO, and each side inside
        // it hides when its own text is blank.
        if (AppUtil.isNull(newFBKProductTextVO)) {
            parentT.hideView(holder.fbkLayout, true);
        } else {
            // Width comes from the JSON strings, measured with each TextView's own paint before
            // setText, plus a 10dp margin on each side. Texts of 60 and 90 px with a 30 px margin
            // give 60 + 90 + 60 = 210 px.
            int margin = DensityUtil.dip2px(parentT, 10);
            int width1 = (int) (holder.fbkLeftTxt.getPaint().measureText(newFBKProductTextVO.optString("newFbkTextShow")));
            int width2 = (int) (holder.fbkRightTxt.getPaint().measureText(newFBKProductTextVO.optString("fbkLocationTextShowForTile")));
            int totalWidth = width1 + width2 + margin * 2;
            parentT.showView(holder.fbkLayout);
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("newFbkTextShow"))) {
                parentT.showView(holder.fbkLeftTxt);
                holder.fbkLeftTxt.setText(newFBKProductTextVO.optString("newFbkTextShow"));
            } else {
                parentT.hideView(holder.fbkLeftTxt, true);
            }

            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("fbkLocationTextShowForTile"))) {
                // The measured width is applied only when the right text exists; otherwise
                // fbkLayout keeps its current params. The top margin of 15 is in raw pixels, not
                // passed through dip2px, and these params need a LinearLayout parent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 15, 0, 0);
                holder.fbkLayout.setLayoutParams(params);
                parentT.showView(holder.fbkRightTxt);
                holder.fbkRightTxt.setText(newFBKProductTextVO.optString("fbkLocationTextShowForTile"));
            } else {
                parentT.hideView(holder.fbkRightTxt, true);
            }
        }


        if (StringUtils.isNotBlank(orderCountTxt)) {
            parentT.showView(holder.orderCountTxt);
            holder.orderCountTxt.setText(orderCountTxt);
        } else {
            parentT.hideView(holder.orderCountTxt, true);
        }

        // NaN is not equal to 0, so the string test is what hides a missing score; NaN is how Java
        // prints that value. A score of 4.5 sets the bar to 4.5 and the text to 4.5.
        if (ratingTxt != 0 && !"NaN".equals(ratingTxt + "")) {
            parentT.showView(holder.ratingLayout);
            holder.rb.setRating((float) each.optDouble("productScore"));
            holder.ratingTxt.setText(each.optDouble("productScore") + "");
        } else {
            parentT.hideView(holder.ratingLayout, true);
        }

        //wishlist
        if (parentT.isLogin()) {
            boolean isCollect = each.optBoolean("isCollect");
            if (isCollect) {
                holder.wishlistImg.setImageResource(R.drawable.search_stagger_wishlist_collected);
            } else {
                holder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
            }
        } else {
            holder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
        }


        // More than one icon goes to iconLayout2, and one or fewer goes to iconLayout1. The other
        // layout is hidden so that a recycled card never shows both.
        JSONArray imgTips = each.optJSONArray("imgTips");
        if (AppUtil.isNull(imgTips)) {
            parentT.hideView(holder.iconLayout1, true);
            parentT.hideView(holder.iconLayout2, true);
        } else {
            if (imgTips.length() > 1) {
                parentT.showView(holder.iconLayout2);
                parentT.hideView(holder.iconLayout1, true);
                setTagIcons(imgTips, holder.iconLayout2);
            } else {
                parentT.showView(holder.iconLayout1);
                parentT.hideView(holder.iconLayout2, true);
                setTagIcons(imgTips, holder.iconLayout1);

            }
        }


        // The listener is reinstalled on every bind so that a recycled card opens the product it
        // now shows. Each handler sends orderFrom, source and selectedProductId to
        // goProductDetailTest, then reports the click to Sensors Data.
        switch (type) {
            case TYPE_ITEM_HOME:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> params = new HashMap<>();
                        params.put("orderFrom", "Recommend_Store");
                        params.put("source", "Store");
                        // The id is read from commonDatas at tap time, using the position captured
                        // at bind; optLong gives 0 when id is missing.
                        params.put("selectedProductId", commonDatas.optJSONObject(position).optLong("id") + "");
                        parentT.goProductDetailTest(params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);

                    }
                });
                break;
            case TYPE_ITEM_SEARCH:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("orderFrom", "Search");
                        params.put("source", "Search");
                        params.put("selectedProductId", commonDatas.optJSONObject(position).optLong("id") + "");
                        // This put replaces the Search value set above, so a keyword of shoes
                        // yields an orderFrom of Search_Store_shoes.
                        params.put("orderFrom", "Search_Store_" + keyword);
                        if (StringUtils.isNotBlank(keyword)) {
                            params.put("fromKeyWord", keyword);
                        }
                        parentT.goProductDetailTest(params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            // Covers TYPE_ITEM_OTHER, TYPE_ITEM_CATEGORY and any other type value.
            default:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String orderFrom = "";
                        // optInt gives 0 when goStoreTag is absent, and 0 or any value outside 1
                        // to 12 leaves orderFrom empty.
                        switch (allData.optInt("goStoreTag")) {
                            case 1:
                                orderFrom = "Store_FromProductDT";
                                break;
                            case 2:
                                orderFrom = "Store_FromStoreFollowed";
                                break;
                            case 3:
                                String browseStoreFrom = allData.optString("browseStoreFrom");
                                // A browseStoreFrom of Home gives Store_Home; an empty value gives
                                // Store_ followed by a space.
                                orderFrom = String.format("Store_%s", StringUtils.isNotEmpty(browseStoreFrom) ? allData.optString("browseStoreFrom") : " ");
                                break;
                            case 4:
                                orderFrom = "Store_FromCart";
                                break;
                            case 5:
                                orderFrom = "Store_FromCoupon";
                                break;
                            case 6:
                                orderFrom = "Store_FromOrderDT";
                                break;
                            case 7:
                                orderFrom = "Store_FromCheckout";
                                break;
                            case 8:
                                orderFrom = "Store_Search";
                                break;
                            case 9:
                                orderFrom = "Store_ScanCode";
                                break;
                            case 10:
                                orderFrom = "Store_StoreCollections";
                                break;
                            case 11:
                            case 12:
                                orderFrom = "Home_StarShop";
                                break;

                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("orderFrom", orderFrom == null ? "" : orderFrom);
                        params.put("source", "Store");
                        params.put("selectedProductId", commonDatas.optJSONObject(position).optLong("id") + "");
                        parentT.goProductDetailTest(params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        }


        // The layout is shared with other lists, so this adapter always shows the wishlist button
        // and hides the search-more and from labels.
        holder.wishlistLayout.setVisibility(View.VISIBLE);
        holder.searchMoreTxt.setVisibility(View.GONE);
        holder.fromTxt.setVisibility(View.GONE);

        holder.wishlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound row object itself, so the host can return it to
                // refreshWishListState to flip that row's icon.
                mAdd2WishlistCallback.add2Wishlist(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when commonDatas is null, which refreshDatas does not prevent.
        return !AppUtil.isNull(commonDatas) ? commonDatas.length() : 0;
    }

    /**
     * Finds every sub-view once per inflated card so that binding does not repeat the lookups;
     * itemView holds the same view as the inherited field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        FrameLayout itemLayout, imageLayout;
        GifImageView productImg;
        TextView productPrice, tagTxt, tagFbkTxt, ratingTxt, orderCountTxt, freeShippingTxt, rawPrimePrice, searchMoreTxt, fromTxt, fbkLeftTxt, fbkRightTxt;
        BaseRatingBar rb;
        LinearLayout ratingLayout, iconLayout1, iconLayout2, primeLayout, wishlistLayout, fbkLayout;
        ImageView primeImg, wishlistImg;

        TextView first_trans_Txt, product_second_price_txt, second_trans_Txt;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemLayout = itemView.findViewById(R.id.shop_left_layout);
            imageLayout = itemView.findViewById(R.id.shop_left_image_layout);
            productImg = itemView.findViewById(R.id.shop_left_img);
            productPrice = itemView.findViewById(R.id.shop_left_new_price_txt);
            tagTxt = itemView.findViewById(R.id.shop_left_tag_txt);
            tagFbkTxt = itemView.findViewById(R.id.shop_fbk_tag_txt);
            rb = itemView.findViewById(R.id.shop_left_rb_average);
            ratingTxt = itemView.findViewById(R.id.shop_left_rating_txt);
            orderCountTxt = itemView.findViewById(R.id.shop_left_order_count_txt);
            ratingLayout = itemView.findViewById(R.id.rating_left_layout);
            iconLayout1 = itemView.findViewById(R.id.icons_left_layout1);
            iconLayout2 = itemView.findViewById(R.id.icons_left_layout2);
            freeShippingTxt = itemView.findViewById(R.id.shop_left_free_shipping_txt);
            primeImg = itemView.findViewById(R.id.prime_img);

            rawPrimePrice = itemView.findViewById(R.id.product_raw_price_txt);

            primeLayout = itemView.findViewById(R.id.prime_layout);

            wishlistLayout = itemView.findViewById(R.id.iv_wishlist_layout);
            wishlistImg = itemView.findViewById(R.id.iv_product_wishlist);
            searchMoreTxt = itemView.findViewById(R.id.tv_search_more);
            fromTxt = itemView.findViewById(R.id.shop_left_from_txt);
            fbkLayout = itemView.findViewById(R.id.fbk_layout);
            fbkRightTxt = itemView.findViewById(R.id.fbk_right_txt);
            fbkLeftTxt = itemView.findViewById(R.id.fbk_left_txt);

            first_trans_Txt = itemView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = itemView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = itemView.findViewById(R.id.second_trans_Txt);
        }

    }

    /**
     * Clears the icons first, since the layout may still hold the previous row's icons. Each entry
     * must be a JSON string URL or the cast throws. Each icon is a square of screen width / 20 (54
     * px on a 1080 px screen) with a 5 px right margin.
     */
    private void setTagIcons(JSONArray icons, LinearLayout iconLayout) {
        iconLayout.removeAllViews();
        for (int i = 0; icons != null && i < icons.length(); i++) {
            String url = (String) icons.opt(i);
            ImageView tagIcon = new ImageView(parentT);
            int wh = DeviceInfo.getScreenWidth(parentT) / (10 + 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
            params.setMargins(0, 0, 5, 0);
            tagIcon.setLayoutParams(params);
            Glide.with(parentT).load(url).into(tagIcon);
            iconLayout.addView(tagIcon);
        }
    }

    /**
     * Asks BaseT to put isCollect = isAdd on the given product, then redraws every row. The icon
     * changes only if that object is the one held in commonDatas, which is what the wishlist
     * callback supplies.
     */
    public void refreshWishListState(JSONObject product2Wishlist, boolean isAdd) {
        parentT.addKeyValue2JsonObject(product2Wishlist, "isCollect", isAdd);
        notifyDataSetChanged();
    }
}
