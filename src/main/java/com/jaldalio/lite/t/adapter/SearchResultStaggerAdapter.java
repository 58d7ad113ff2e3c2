/*
 * Binds a JSON array of search results to a two-column RecyclerView grid. Each row is either a
 * hot-keyword card (showType "HOT_KEY") or a product tile. Both use the same inflated layout, and
 * binding shows one part and hides the other. Product tiles may carry an "isShowMask" overlay with
 * wish-list and similar-item actions; a long press or the "more" button turns the overlay on for
 * one item and off for all others. refreshWishListState sets "isCollect", then clears the mask 500
 * ms later through the Handler. The adapter changes the caller's JSONObjects in place, so the
 * caller sees the new flags too.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.jaldalio.lite.core.ClickCategoryNameFromSearchListener;
import com.jaldalio.lite.core.DataStatusChangedListener;
import com.jaldalio.lite.core.GoSearchSimilarListener;
import com.jaldalio.lite.core.GoSearchWishListListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SearchResultStaggerAdapter extends RecyclerView.Adapter<SearchResultStaggerAdapter.ViewHolder> {

    /**
     * Built from the activity passed to the constructor; it inflates item_shop_stagger for every
     * holder.
     */
    private LayoutInflater mInflater;
    private int padding;
    /**
     * The item last passed to refreshWishListState. The delayed Handler message clears
     * "isShowMask" on this object, so a second call within 500 ms changes which object the pending
     * message clears.
     */
    private JSONObject wishListData;
    /**
     * The adapter keeps the caller's array itself, not a copy. Mask clicks write "isShowMask" into
     * its objects directly.
     */
    private JSONArray datas;
    private ShopItemClickListener mClickListener;
    private GoSearchSimilarListener mGoSearchSimilarListener;
    private GoSearchWishListListener mGoSearchWishListListener;
    /**
     * The hosting activity, cast in the constructor. It supplies view show/hide helpers,
     * dimensions, strings and JSON mutation helpers, and is the Glide context.
     */
    private BaseT baseT;
    private DataStatusChangedListener mDataStatusChangedListener;
    private int screenWidth, imgW, imgH;
    /**
     * When true, product tiles skip the shipping, rating, promotion, icon and mask sections. Only
     * refreshDatas sets it, and the one-argument overload resets it to false.
     */
    private boolean isMayLike;
    /**
     * Read only during binding, so a change shows after the next notify or rebind. When false, no
     * mask, long-press or action listeners are attached.
     */
    private boolean openSearchSimilarStatus;
    private ClickCategoryNameFromSearchListener mClickCategoryNameFromSearchListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter. Any message, whatever its what, clears the mask on wishListData and rebinds
     * every row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baseT.addKeyValue2JsonObject(wishListData, "isShowMask", false);
            notifyDataSetChanged();
        }
    };

    /**
     * The context must be a BaseT activity, or the cast throws ClassCastException. imgW is half
     * the screen width minus the padding on both sides. For example, a 1080 px screen with 18 px
     * padding gives (1080 - 36) / 2 = 522, and imgH equals imgW, which makes a square.
     */
    public SearchResultStaggerAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;
        this.padding = (int) context.getResources().getDimension(R.dimen.common_6);
        this.screenWidth = DeviceInfo.getScreenWidth(context);
        this.imgW = (this.screenWidth - padding * 2) / 2;
        this.imgH = (int) (imgW * 1f);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses the same layout, whatever its viewType; binding decides whether the
        // product part or the hot-key part is visible.
        return new ViewHolder(mInflater.inflate(R.layout.item_shop_stagger, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Holders are recycled, so every visibility and listener that a branch may change has to
        // be set again on each bind.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.descTxt.setVisibility(View.GONE);
        final int margin = DensityUtil.dip2px(baseT, 3f);
        // Four 3 dp margins come out of the screen width, one on each side of both columns. For
        // example, if 3 dp is 9 px on a 1080 px screen, itemWidth = (1080 - 36) / 2 = 522 px.
        final int itemWidth = (screenWidth - margin * 4) / 2;
        // getDatas returns an empty array when datas is null, so the call itself is not on null.
        final JSONObject each = getDatas().optJSONObject(position);
        // Hot-key card: it shows the recommend layout sized like a product column and fills it
        // with one clickable TextView per keyword. It then returns before any product binding.
        if ("HOT_KEY".equals(each.optString("showType"))) {
            baseT.showView(holder.recommendLayout);
            baseT.hideView(holder.itemLayout, true);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.recommendLayout.getLayoutParams();
            linearParams.setMargins(margin, margin * 2, margin, 0);
            linearParams.width = itemWidth;
            holder.recommendLayout.setLayoutParams(linearParams);
            JSONObject object = each.optJSONObject("showVO");
            if (!AppUtil.isNull(object)) {

                holder.tv_search.setText(object.optString("title"));
                Glide.with(baseT).load(object.optString("imgUrl")).into(holder.iv_search);
                // Clear the keyword views left from a previous bind of this recycled holder, so
                // keywords don't pile up.
                holder.hot_key_layout.removeAllViews();
                JSONArray jsonArray = object.optJSONArray("searchKeyList");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    // Each keyword and its index are captured as finals, so every TextView reports
                    // its own keyword and its position in searchKeyList, not the row position.
                    final String keyword = jsonArray.optString(i);
                    final int positionTag = i;
                    TextView tv_key = new TextView(baseT);
                    LinearLayout.LayoutParams liParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    liParas.setMargins(0, baseT.getDimen(R.dimen.common_12), 0, 0);
                    tv_key.setLayoutParams(liParas);
                    tv_key.setGravity(Gravity.CENTER);
                    tv_key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    tv_key.setBackgroundResource(R.drawable.round_corner_sale_btn_bg);
                    tv_key.setText(keyword);
                    tv_key.setPadding(0, baseT.getDimen(R.dimen.common_8), 0, baseT.getDimen(R.dimen.common_8));
                    tv_key.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mClickCategoryNameFromSearchListener != null) {
                                mClickCategoryNameFromSearchListener.clickCategoryNameFromSearch(keyword, positionTag);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    holder.hot_key_layout.addView(tv_key);
                }
            }

            // Remove product click and long-click handlers that a recycled holder may still carry,
            // so tapping the hot-key card doesn't open an old product.
            holder.convertView.setOnClickListener(null);
            holder.convertView.setOnLongClickListener(null);
            return;
        }
        // Product tile: the outer layout gets the column width, and the image frame is made square
        // at that same width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        params.setMargins(margin, margin * 2, margin, 0);
        params.width = itemWidth;
        holder.itemLayout.setLayoutParams(params);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        imageParams.width = itemWidth;
        imageParams.height = itemWidth;
        holder.imageLayout.setLayoutParams(imageParams);
        baseT.showView(holder.itemLayout);
        baseT.hideView(holder.recommendLayout, true);
        //Prime
        String rawPrimePriceStr = each.optString("reversePriceShow");
        String primeImgUrl = each.optString("primeIcon");

        holder.rawPrimePrice.setText(rawPrimePriceStr);
        // setFlags replaces all paint flags, so anti-aliasing is set again next to the
        // strike-through.
        holder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Four cases over the struck price and the prime icon. With neither, the prime row is
        // hidden. With only the icon, the row and icon show. With only the price, the row shows
        // without the icon. With both, both show.
        if (StringUtils.isBlank(rawPrimePriceStr) && StringUtils.isBlank(primeImgUrl)) {
            baseT.hideView(holder.primeLayout, true);
        } else if (StringUtils.isBlank(rawPrimePriceStr) && StringUtils.isNotBlank(primeImgUrl)) {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeImgUrl).into(holder.primeImg);
        } else if (StringUtils.isNotBlank(rawPrimePriceStr) && StringUtils.isBlank(primeImgUrl)) {
            baseT.showView(holder.primeLayout);
            baseT.hideView(holder.primeImg, true);
        } else {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeImgUrl).into(holder.primeImg);
        }

        //价格
        baseT.updateContent(holder.newPriceTxt, each.optString("firstPriceShow"));
        baseT.updateContent(holder.first_trans_Txt, each.optString("firstPriceTransportationTypeShow"));
        baseT.updateContent(holder.product_second_price_txt, each.optString("secondPriceShow"));
        baseT.updateContent(holder.second_trans_Txt, each.optString("secondPriceTransportationTypeShow"));
        // Prefers productImg0 and falls back to productImg when productImg0 is blank.
        String imgUrl = StringUtils.isNotBlank(each.optString("productImg0")) ? each.optString("productImg0") : each.optString("productImg");
        Glide.with(baseT).load(imgUrl)
                .placeholder(R.drawable.product_detail_default_bg2).dontAnimate()
                .into(holder.mImageView);
        //图片左上角
        String imgTip = each.optString("imgTip");
        Glide.with(baseT).load(imgTip).into(holder.tagImg);
        holder.tagImg.setVisibility(View.GONE);

        //newFBK专区
        JSONObject newFBK = each.optJSONObject("newFBKProductTextVO");
        // Without newFBKProductTextVO the badge is hidden; otherwise each text view shows only
        // when its string is non-blank.
        if (AppUtil.isNull(newFBK)) {
            baseT.hideView(holder.fbkLayout, true);
        } else {
            int padding = DensityUtil.dip2px(baseT, 10);
            // Badge width is the measured width of both strings plus 10 dp on each side. For
            // example, 60 px + 90 px of text with a 30 px inset gives 60 + 90 + 60 = 210 px. This
            // local padding hides the field of the same name.
            int width = (int) holder.fbkLeftTxt.getPaint().measureText(newFBK.optString("newFbkTextShow")) + (int) holder.fbkRightTxt.getPaint().measureText(newFBK.optString("fbkLocationTextShowForTile")) + (padding * 2);
            baseT.showView(holder.fbkLayout);
            if (StringUtils.isNotBlank(newFBK.optString("newFbkTextShow"))) {
                baseT.showView(holder.fbkLeftTxt);
                holder.fbkLeftTxt.setText(newFBK.optString("newFbkTextShow"));
            } else {
                baseT.hideView(holder.fbkLeftTxt, true);
            }
            if (StringUtils.isNotBlank(newFBK.optString("fbkLocationTextShowForTile"))) {
                // The measured width is applied only when the location text is present; otherwise
                // the layout keeps its inflated params. The 15 top margin is raw pixels, not dp.
                LinearLayout.LayoutParams linearFbkParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                linearFbkParams.setMargins(0, 15, 0, 0);
                holder.fbkLayout.setLayoutParams(linearFbkParams);
                baseT.showView(holder.fbkRightTxt);
                holder.fbkRightTxt.setText(newFBK.optString("fbkLocationTextShowForTile"));
            } else {
                baseT.hideView(holder.fbkRightTxt, true);
            }
        }

        //Discount Label

        if (StringUtils.isBlank(each.optString("discountShow"))) {
            baseT.hideView(holder.tagTxt, true);
        } else {
            baseT.showView(holder.tagTxt);
            // Fake bold makes the paint draw the discount text bold without a bold typeface.
            holder.tagTxt.getPaint().setFakeBoldText(true);
            holder.tagTxt.setText(each.optString("discountShow"));
        }

        //FBK
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            baseT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(each.optString("fbkTextShow"));
        } else {
            baseT.hideView(holder.tagFbkTxt, true);
        }

        holder.descTxt.setText(each.optString("productName"));
        String unit = baseT.getBaseDataValue("priceUnit", each.optLong("priceUnit"));
        holder.rawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A blank highestReversePrice clears the text and leaves the view as it is; otherwise the
        // text is the formatted money, a space, and the unit looked up from priceUnit.
        if (StringUtils.isBlank(each.optString("highestReversePrice"))) {
            holder.rawPriceTxt.setText("");
        } else {
            holder.rawPriceTxt.setText(String.format("%s %s",
                    baseT.showMoney(each.optDouble("highestReversePrice")),
                    unit));
        }
        // status 99: sold out
        holder.soldOutImg.setVisibility(99L == each
                .optLong("status") ? View.VISIBLE
                : View.GONE);
        holder.soldOutImg
                .setImageResource(baseT
                        .gl(R.drawable.sold_out, R.drawable.sold_out_fr));
        if (StringUtils.isNotBlank(each.optString("doubleRowActivityPrompt"))) {
            baseT.showView(holder.fromWhereImg);
            Glide.with(baseT).load(each.optString("doubleRowActivityPrompt"))
                    .into(holder.fromWhereImg);
        } else {
            baseT.hideView(holder.fromWhereImg, true);
        }

        //分销多少赚
        if (StringUtils.isNotBlank(each.optString("disseminatePriceShow"))) {
            baseT.showView(holder.disseminatePriceTxt);
            holder.disseminatePriceTxt.setText(each.optString("disseminatePriceShow"));
        } else {
            baseT.hideView(holder.disseminatePriceTxt, true);
        }

        //产品累计销量
        String orderCount = each.optString("soldCountShow");
        if (StringUtils.isNotBlank(orderCount)) {
            baseT.showView(holder.orderCountTxt);
            holder.orderCountTxt.setText(orderCount);
        } else {
            baseT.hideView(holder.orderCountTxt, true);
        }
        // A new listener is set on every bind and captures this row's JSONObject, so a recycled
        // holder opens the item it now shows.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onShopItemClick(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // "May like" rows stop here. They hide everything below, including the "more" button and
        // mask, and attach no long-press or mask handlers in this bind.
        if (isMayLike) { // 猜你喜欢
            baseT.hideView(holder.freeShippingTxt, true);
            baseT.hideView(holder.ratingLayout, true);
            holder.lineView.setVisibility(View.GONE);
            holder.fromTxt.setVisibility(View.GONE);
            baseT.hideView(holder.iconLayout1, true);
            baseT.hideView(holder.iconLayout2, true);
            baseT.hideView(holder.searchMoreTxt, true);
            baseT.hideView(holder.searchWishSimilarLayout, true);
            return;
        }

        //Free Shipping
        String commodityTips = each.optString("commodityTips");
        if (StringUtils.isNotBlank(commodityTips)) {
            baseT.showView(holder.freeShippingTxt);
            holder.freeShippingTxt.setText(commodityTips);
        } else {
            baseT.hideView(holder.freeShippingTxt, true);
        }
        //评论
        double productScore = each.optDouble("productScore");
        if (productScore != 0 && !"NaN".equals(productScore + "")) {
            baseT.showView(holder.ratingLayout);
            holder.rb.setRating((float) each.optDouble("productScore"));
            holder.ratingTxt.setText(productScore + "");
        } else {
            baseT.hideView(holder.ratingLayout, true);
        }

        // fromTxt is reset to GONE first, so it is visible only when this item has a bottom tip,
        // even on a recycled holder.
        holder.lineView.setVisibility(View.GONE);
        holder.fromTxt.setVisibility(View.GONE);
        String promotionTopTip = each.optString("promotionTopTip");
        if (StringUtils.isNotBlank(promotionTopTip)) {
            // Formatting with "%s" gives the tip text unchanged.
            holder.discountTxt.setText(String.format("%s", promotionTopTip));
        } else {
            holder.discountTxt.setText("");
        }
        String promotionBottomTip = each.optString("promotionBottomTip");
        if (StringUtils.isNotBlank(promotionBottomTip)) {
            holder.fromTxt.setVisibility(View.VISIBLE);
            holder.fromTxt.setText(promotionBottomTip);
        }
        //顶部的标签列表
        JSONArray imgTips = each.optJSONArray("imgTips");
        // A null array hides both icon rows. More than one tip uses iconLayout2. Zero or one tip
        // uses iconLayout1, so an empty array shows iconLayout1 with no icons.
        if (AppUtil.isNull(imgTips)) {
            baseT.hideView(holder.iconLayout1, true);
            baseT.hideView(holder.iconLayout2, true);
        } else if (imgTips.length() > 1) {
            baseT.showView(holder.iconLayout2);
            baseT.hideView(holder.iconLayout1, true);
            setTagIcons(each, holder.iconLayout2);
        } else {
            baseT.showView(holder.iconLayout1);
            baseT.hideView(holder.iconLayout2, true);
            setTagIcons(each, holder.iconLayout1);
        }

        if (openSearchSimilarStatus) {
            // The overlay follows the item's own "isShowMask" flag, so the mask state lives in the
            // data and survives recycling and rebinding.
            if (each.optBoolean("isShowMask")) {
                baseT.showView(holder.searchWishSimilarLayout);
            } else {
                baseT.hideView(holder.searchWishSimilarLayout, true);
            }

            // "isCollect" picks the collected or the plain wish-list icon and its label;
            // refreshWishListState is what flips this flag.
            if (each.optBoolean("isCollect")) {
                holder.searchWishImg.setImageResource(R.drawable.search_stagger_wishlist_collected);
                holder.searchWishTv.setText(baseT.id2String(R.string.search_added_to_wish_list));
            } else {
                holder.searchWishImg.setImageResource(R.drawable.search_stagger_wishlist);
                holder.searchWishTv.setText(baseT.id2String(R.string.search_wish_txt));
            }

            // Long press logs a Sensors event and clears "isShowMask" on every item, so at most
            // one mask is open. It then sets the flag on this item and passes it with its
            // bind-time position to the listener. Returning true consumes the press, so the item
            // click does not also fire.
            holder.convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //神策
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("SearchResultsPageButtonClick_ButtonType", "长按");
                        jsonObject.put("SearchResultsPageButtonClick_ProductNo", each.optString("productNo"));
                        jsonObject.put("SearchResultsPageButtonClick_ProductId", each.optString("id"));
                        SensorsDataAPI.sharedInstance(baseT).track("SearchResultsPageButtonClick", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The datas null check lets a long press still mark this item even when no
                    // array is held.
                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        baseT.addKeyValue2JsonObject(datas.optJSONObject(i), "isShowMask", false);
                    }
                    baseT.addKeyValue2JsonObject(each, "isShowMask", true);
                    if (mDataStatusChangedListener != null) {
                        mDataStatusChangedListener.dataChanged(each, position);
                    }
                    return true;
                }
            });

            // The "more" button follows the same steps as the long press: track, close every mask,
            // open this one and notify the listener. It also reports the click to auto-tracking.
            holder.searchMoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //神策
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("SearchResultsPageButtonClick_ButtonType", "更多");
                        jsonObject.put("SearchResultsPageButtonClick_ProductNo", each.optString("productNo"));
                        jsonObject.put("SearchResultsPageButtonClick_ProductId", each.optString("id"));
                        SensorsDataAPI.sharedInstance(baseT).track("SearchResultsPageButtonClick", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        baseT.addKeyValue2JsonObject(datas.optJSONObject(i), "isShowMask", false);
                    }
                    baseT.addKeyValue2JsonObject(each, "isShowMask", true);
                    if (mDataStatusChangedListener != null) {
                        mDataStatusChangedListener.dataChanged(each, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Tapping the mask itself closes it. Only this item's flag changes, then every row
            // rebinds.
            holder.searchWishSimilarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseT.addKeyValue2JsonObject(each, "isShowMask", false);
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Logs the wish-list action and hands the item to the listener. The mask and the
            // collected icon change only when refreshWishListState is called later.
            holder.searchWishListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //神策
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("SearchResultsMoreButtonClick_ButtonName", "Add to Wish List");
                        jsonObject.put("SearchResultsMoreButtonClick_ProductNo", each.optString("productNo"));
                        jsonObject.put("SearchResultsMoreButtonClick_ProductId", each.optString("id"));
                        SensorsDataAPI.sharedInstance(baseT).track("SearchResultsMoreButtonClick", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mGoSearchWishListListener != null) {
                        mGoSearchWishListListener.goSearchWishList(each);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Closes the mask and rebinds before calling the listener, so the grid is already
            // unmasked when the similar-items search starts.
            holder.searchSimilarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("SearchResultsMoreButtonClick_ButtonName", "Similar Items");
                        jsonObject.put("SearchResultsMoreButtonClick_ProductNo", each.optString("productNo"));
                        jsonObject.put("SearchResultsMoreButtonClick_ProductId", each.optString("id"));
                        SensorsDataAPI.sharedInstance(baseT).track("SearchResultsMoreButtonClick", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    baseT.addKeyValue2JsonObject(each, "isShowMask", false);
                    notifyDataSetChanged();
                    if (mGoSearchSimilarListener != null) {
                        mGoSearchSimilarListener.goSearchSimilar(each);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // When AppUtil.isNull reports datas as null, the grid is empty.
        return !AppUtil.isNull(datas) ? datas.length() : 0;
    }

    /**
     * Sets "isCollect" on the given object and rebinds at once, so the open mask shows the new
     * wish-list label. After 500 ms the Handler clears that object's mask and rebinds again. Each
     * call queues another message.
     */
    public void refreshWishListState(JSONObject wishListData, boolean status) {
        this.wishListData = wishListData;
        baseT.addKeyValue2JsonObject(wishListData, "isCollect", status);
        notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Resets isMayLike to false, so a later normal refresh brings back the full product tile.
     */
    public void refreshDatas(JSONArray datas) {
        refreshDatas(datas, false);
    }

    /**
     * Replaces the held array and rebinds all rows.
     */
    public void refreshDatas(JSONArray datas, boolean isMayLike) {
        this.isMayLike = isMayLike;
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icon row from "imgTips": it removes the old views, then adds one square
     * ImageView per URL. Each icon is screenWidth / 20 wide, for example 54 px on a 1080 px
     * screen, with a raw 5 px right gap. The (String) cast throws ClassCastException for any
     * element that is not a string.
     */
    private void setTagIcons(JSONObject obj, LinearLayout iconLayout) {
        JSONArray imgTips = obj.optJSONArray("imgTips");
        iconLayout.removeAllViews();
        for (int i = 0; imgTips != null && i < imgTips.length(); i++) {
            String tips = (String) imgTips.opt(i);
            ImageView imgTip = new ImageView(baseT);
            int width = screenWidth / 20;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width);
            linearParams.setMargins(0, 0, 5, 0);
            imgTip.setLayoutParams(linearParams);
            Glide.with(baseT).load(tips).into(imgTip);
            iconLayout.addView(imgTip);
        }
    }

    /**
     * Gives onBindViewHolder an empty array in place of a null field, so optJSONObject is not
     * called on null.
     */
    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * Looks up every view of the shared product and hot-key layout once, so each bind only sets
     * values and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        FrameLayout itemLayout, imageLayout;
        GifImageView mImageView;
        TextView tagTxt, tagFbkTxt, discountTxt, fromTxt, disseminatePriceTxt, ratingTxt, orderCountTxt, rawPriceTxt, descTxt,
                newPriceTxt, freeShippingTxt, searchMoreTxt, fbkLeftTxt, fbkRightTxt, rawPrimePrice,first_trans_Txt,product_second_price_txt,second_trans_Txt;
        ImageView tagImg, soldOutImg, fromWhereImg, discountImg, searchWishImg, primeImg;
        BaseRatingBar rb;
        View lineView;
        LinearLayout ratingLayout, iconLayout1, iconLayout2, searchWishSimilarLayout, searchWishListLayout, searchSimilarLayout, fbkLayout, primeLayout, recommendLayout, hot_key_layout;
        TextView searchWishTv, tv_search;
        ImageView iv_search;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            itemLayout = itemView.findViewById(R.id.shop_left_layout);
            imageLayout = itemView.findViewById(R.id.shop_left_image_layout);
            mImageView = itemView.findViewById(R.id.shop_left_img);
            lineView = itemView.findViewById(R.id.left_line_view);
            tagImg = itemView.findViewById(R.id.shop_left_tag_img);
            tagTxt = itemView.findViewById(R.id.shop_left_tag_txt);
            tagFbkTxt = itemView.findViewById(R.id.shop_fbk_tag_txt);
            discountTxt = itemView.findViewById(R.id.shop_left_discount_txt);
            fromTxt = itemView.findViewById(R.id.shop_left_from_txt);
            soldOutImg = itemView
                    .findViewById(R.id.shop_left_sold_out_img);
            fromWhereImg = itemView.findViewById(R.id.shop_left_from_img);
            disseminatePriceTxt = itemView.findViewById(R.id.shop_disseminate_price_txt);
            rb = itemView.findViewById(R.id.shop_left_rb_average);
            ratingTxt = itemView.findViewById(R.id.shop_left_rating_txt);
            orderCountTxt = itemView.findViewById(R.id.shop_left_order_count_txt);
            discountImg = itemView.findViewById(R.id.shop_left_discount_img);
            ratingLayout = itemView.findViewById(R.id.rating_left_layout);
            rawPriceTxt = itemView.findViewById(R.id.shop_left_raw_price_txt);
            descTxt = itemView.findViewById(R.id.shop_left_desc_txt);
            newPriceTxt = itemView.findViewById(R.id.shop_left_new_price_txt);
            freeShippingTxt = itemView.findViewById(R.id.shop_left_free_shipping_txt);
            iconLayout1 = itemView.findViewById(R.id.icons_left_layout1);
            iconLayout2 = itemView.findViewById(R.id.icons_left_layout2);
            searchWishSimilarLayout = itemView.findViewById(R.id.ll_search_wish_similar);
            searchWishListLayout = itemView.findViewById(R.id.ll_search_wishlist);
            searchWishImg = itemView.findViewById(R.id.iv_search_wishlist);
            searchWishTv = itemView.findViewById(R.id.tv_search_wishlist);
            searchSimilarLayout = itemView.findViewById(R.id.ll_search_similar);
            searchMoreTxt = itemView.findViewById(R.id.tv_search_more);
            fbkLayout = itemView.findViewById(R.id.fbk_layout);
            fbkLeftTxt = itemView.findViewById(R.id.fbk_left_txt);
            fbkRightTxt = itemView.findViewById(R.id.fbk_right_txt);
            primeImg = itemView.findViewById(R.id.prime_img);
            rawPrimePrice = itemView.findViewById(R.id.product_raw_price_txt);
            primeLayout = itemView.findViewById(R.id.prime_layout);
            first_trans_Txt = itemView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = itemView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = itemView.findViewById(R.id.second_trans_Txt);
            recommendLayout = itemView.findViewById(R.id.recommend_layout);
            iv_search = itemView.findViewById(R.id.iv_search);
            tv_search = itemView.findViewById(R.id.tv_search);
            hot_key_layout = itemView.findViewById(R.id.hot_key_layout);
        }
    }


    /**
     * Each stored listener may stay null; every place that uses one checks for null first.
     */
    public void setShopItemClickListener(ShopItemClickListener shopItemClickListener) {
        this.mClickListener = shopItemClickListener;
    }

    public void setGoSearchSimilarListener(GoSearchSimilarListener goSearchSimilarListener) {
        this.mGoSearchSimilarListener = goSearchSimilarListener;
    }

    /**
     * Used by the wish-list button inside the mask; the listener gets the item's JSONObject.
     */
    public void setmGoSearchWishListListener(GoSearchWishListListener goSearchWishListListener) {
        this.mGoSearchWishListListener = goSearchWishListListener;
    }

    /**
     * The long press and the "more" button report the chosen item and its position to this
     * listener after updating the mask flags.
     */
    public void setDataStatusChangedListener(DataStatusChangedListener dataStatusChangedListener) {
        this.mDataStatusChangedListener = dataStatusChangedListener;
    }

    /**
     * Takes effect on the next bind, since openSearchSimilarStatus is only read in
     * onBindViewHolder.
     */
    public void setSearchSimilarStatus(boolean status) {
        this.openSearchSimilarStatus = status;
    }

    /**
     * Receives the keyword text and its index within searchKeyList when a hot-key TextView is
     * tapped.
     */
    public void setClickCategoryNameFromSearchListener(ClickCategoryNameFromSearchListener mClickCategoryNameFromSearchListener) {
        this.mClickCategoryNameFromSearchListener = mClickCategoryNameFromSearchListener;
    }
}
