/*
 * Binds a JSON array of search results to RecyclerView rows. Every row is inflated from one layout
 * that holds both a product card and a keyword-recommendation block. onBindViewHolder shows one
 * block and hides the other, based on the row's showType. When search-similar mode is on, a long
 * press or the more button sets an isShowMask flag on one row object and clears it on all others;
 * the wish-list and similar actions then pass that row object to the host's listeners. UI state
 * lives in the row JSON objects themselves, so refreshWishListState and the click handlers change
 * the data first and then redraw. The host activity must be a BaseT, which supplies the show/hide,
 * JSON and string helpers used throughout.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.widgets.CustomGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ClickCategoryNameFromSearchListener;
import com.jaldalio.lite.core.DataStatusChangedListener;
import com.jaldalio.lite.core.GoSearchSimilarListener;
import com.jaldalio.lite.core.GoSearchWishListListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultLinearLayoutAdapter extends RecyclerView.Adapter<SearchResultLinearLayoutAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The result rows, one JSONObject per position. Null counts as zero items. The array is
     * replaced only by refreshDatas, but its objects gain isShowMask and isCollect keys in place.
     */
    private JSONArray datas;
    /**
     * Screen width in pixels, read once in the constructor and used to size the imgTips icons.
     */
    private int screenWidth;
    /**
     * The constructor's activity cast to BaseT; every helper call in the bind code goes through
     * it.
     */
    private BaseT baseT;
    private ShopItemClickListener mClickListener;

    private GoSearchSimilarListener mGoSearchSimilarListener;

    private GoSearchWishListListener mGoSearchWishListListener;

    private DataStatusChangedListener mDataStatusChangedListener;

    /**
     * False until setSearchSimilarStatus is called. While false, the bind skips the whole mask,
     * wish-list and similar section, including its listeners.
     */
    private boolean openSearchSimilarStatus;

    /**
     * Receives taps on keywords inside HOT_KEY rows.
     */
    private ClickCategoryNameFromSearchListener mClickCategoryNameFromSearchListener;


    /**
     * The activity must extend BaseT, or the cast below throws ClassCastException.
     */
    public SearchResultLinearLayoutAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);
        baseT = ((BaseT) context);
        screenWidth = DeviceInfo.getScreenWidth(context);


    }

    /**
     * The row object last passed to refreshWishListState, read later by the handler. If two
     * refreshes come within 500 ms, both delayed messages act on the second object.
     */
    private JSONObject wishListData;

    // Hides the mask of the item whose wish list state was just refreshed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baseT.addKeyValue2JsonObject(wishListData, "isShowMask", false);
            notifyDataSetChanged();


        }
    };

    /**
     * Writes isCollect onto the given row object and redraws, so the wish icon and text switch at
     * once while the mask stays up. It then posts a message 500 ms later that clears isShowMask on
     * the same object. For the change to show, data should be an object held in datas.
     */
    public void refreshWishListState(JSONObject data, boolean isCollected) {
        wishListData = data;
        baseT.addKeyValue2JsonObject(wishListData, "isCollect", isCollected);
        notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.item_shop_linearlayout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Set on each bind, as holders are recycled across rows.
        holder.productPriceTxt.getPaint().setFakeBoldText(true);

        // The add button is hidden on every row of this list, whatever the row type.
        holder.addBtn.setVisibility(View.GONE);

        // position is always below getItemCount, which is 0 while datas is null.
        final JSONObject obj = getDatas().optJSONObject(position);

        // Keyword-recommendation rows use the recommendLayout block. Any other showType, including
        // a missing one, is drawn as a product card.
        if ("HOT_KEY".equals(obj.optString("showType"))) {
            baseT.showView(holder.recommendLayout);
            baseT.hideView(holder.itemLayout, true);
            JSONObject showObj = obj.optJSONObject("showVO");
            if (!AppUtil.isNull(showObj)) {
                holder.tv_search.setText(showObj.optString("title"));
                Glide.with(baseT).load(showObj.optString("imgUrl")).into(holder.iv_search);
                JSONArray searchKeyList = showObj.optJSONArray("searchKeyList");
                // A new grid adapter is built on each bind. A tap forwards the keyword and its
                // index inside the grid, not the row's adapter position.
                SearchCategoryItemsAdapter mSearchCategoryItemsAdapter = new SearchCategoryItemsAdapter(baseT, new SearchCategoryItemsAdapter.OnClickSearchCategoryItemListener() {
                    @Override
                    public void searchCategory(String word, int position) {
                        if (mClickCategoryNameFromSearchListener != null) {
                            mClickCategoryNameFromSearchListener.clickCategoryNameFromSearch(word,position);
                        }
                    }
                });
                holder.gv_list.setAdapter(mSearchCategoryItemsAdapter);
                mSearchCategoryItemsAdapter.fillNewData(searchKeyList);
            }
            // Drops any product click listener a recycled holder may carry, so tapping a keyword
            // row does not open a product.
            holder.convertView.setOnClickListener(null);

        } else {
            baseT.showView(holder.itemLayout);
            baseT.hideView(holder.recommendLayout, true);

            // Prefers productImg0 and falls back to productImg only when productImg0 is blank.
            // dontAnimate stops a fade when a recycled row swaps images.
            if (!StringUtils.isNotBlank(obj.optString("productImg0"))) {
                String imgURL = obj.optString("productImg");
                Glide.with(baseT).load(imgURL).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(holder.productImg);
            } else {
                String imgURL = obj.optString("productImg0");
                Glide.with(baseT).load(imgURL).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(holder.productImg);
            }

            if (StringUtils.isBlank(obj.optString("discountShow"))) {
                baseT.hideView(holder.shopTagTxt, true);
            } else {
                baseT.showView(holder.shopTagTxt);
                holder.shopTagTxt.getPaint().setFakeBoldText(true);
                holder.shopTagTxt.setText(obj.optString("discountShow"));
            }

            // optInt gives 0 for a missing key, so the tag shows only when fbkValue is exactly 1
            // and its text is non-blank.
            if (obj.optInt("fbkValue") == 1 && StringUtils.isNotBlank(obj.optString("fbkTextShow"))) {
                baseT.showView(holder.tagFbkTxt);
                holder.tagFbkTxt.setText(obj.optString("fbkTextShow"));
            } else {
                baseT.hideView(holder.tagFbkTxt, true);
            }

            JSONObject fbkProductInfoJson = obj.optJSONObject("newFBKProductTextVO");
            if (AppUtil.isNull(fbkProductInfoJson)) {
                baseT.hideView(holder.fbkLayout, true);
            } else {
                // The width is both texts' measured pixel widths plus 10 dp of padding on each
                // side. For example, at density 2, with a left text of 60 px and a right text of
                // 80 px, the width is 60 + 40 + 80 = 180 px. A blank text measures 0.
                int fbk_padding = DensityUtil.dip2px(baseT, 10);
                int fbk_show_width = (int) holder.fbkLeftTxt.getPaint().measureText(fbkProductInfoJson.optString("newFbkTextShow")) + fbk_padding * 2 + (int) holder.fbkRightTxt.getPaint().measureText(fbkProductInfoJson.optString("fbkLocationTextShowForList"));
                baseT.showView(holder.fbkLayout);
                if (StringUtils.isNotBlank(fbkProductInfoJson.optString("newFbkTextShow"))) {
                    baseT.showView(holder.fbkLeftTxt);
                    holder.fbkLeftTxt.setText(fbkProductInfoJson.optString("newFbkTextShow"));
                } else {
                    baseT.hideView(holder.fbkLeftTxt, true);
                }
                if (StringUtils.isNotBlank(fbkProductInfoJson.optString("fbkLocationTextShowForList"))) {
                    // A fixed width is applied only when the right-hand text is present. Otherwise
                    // the layout gets back its inflated params. The top margin of 15 is in pixels,
                    // not dp.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fbk_show_width, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 15, 0, 0);
                    holder.fbkLayout.setLayoutParams(lp);
                    baseT.showView(holder.fbkRightTxt);
                    holder.fbkRightTxt.setText(fbkProductInfoJson.optString("fbkLocationTextShowForList"));
                } else {
                    // fbkDefaultParams is captured when the holder is created. Restoring it undoes
                    // a fixed width left by an earlier bind of this holder.
                    holder.fbkLayout.setLayoutParams(holder.fbkDefaultParams);
                    baseT.hideView(holder.fbkRightTxt, true);
                }

            }

            if (StringUtils.isNotBlank(obj.optString("singleRowActivityPrompt"))) {
                // The leading non-breaking space at index 0 is the one character the ImageSpan
                // covers. The ordinary space after it separates the icon from the name.
                final SpannableString msp = new SpannableString("\u00a0 " + obj.optString("productName"));
                // The plain name shows at once. The load callback swaps in the iconed text once
                // the icon drawable is ready, unless the row has been rebound since.
                holder.productNameTxt.setText(obj.optString("productName"));
                // The tag is an identity token: the load callback checks that this same
                // SpannableString is still attached before applying it.
                holder.productNameTxt.setTag(msp);
                Glide.with(baseT).load(obj.optString("singleRowActivityPrompt")).into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        // Below DENSITY_XXHIGH the icon is drawn at two thirds of its intrinsic
                        // size, using integer division. For example, a 90×30 drawable becomes
                        // 60×20.
                        if (DensityUtil.getDeviceDensity(baseT) < DisplayMetrics.DENSITY_XXHIGH) {

                            resource.setBounds(0, 0, resource.getIntrinsicWidth() * 2 / 3, resource.getIntrinsicHeight() * 2 / 3);
                        } else {
                            resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                        msp.setSpan(new ImageSpan(resource), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (holder.productNameTxt.getTag() == msp) {
                            holder.productNameTxt.setText(msp);
                        }
                    }
                });


            } else {
                // Clearing the tag makes any icon load still pending from an earlier bind fail its
                // identity check, so it cannot overwrite this name.
                holder.productNameTxt.setTag(null);
                holder.productNameTxt.setText(obj.optString("productName"));
            }

            if (StringUtils.isNotBlank(obj.optString("commodityTips"))) {
                baseT.showView(holder.freeShippingTxt);
                holder.freeShippingTxt.setText(obj.optString("commodityTips"));
            } else {
                baseT.hideView(holder.freeShippingTxt, true);
            }

            baseT.updateContent(holder.productPriceTxt, obj.optString("firstPriceShow"));
            baseT.updateContent(holder.first_trans_Txt, obj.optString("firstPriceTransportationTypeShow"));
            baseT.updateContent(holder.product_second_price_txt, obj.optString("secondPriceShow"));
            baseT.updateContent(holder.second_trans_Txt, obj.optString("secondPriceTransportationTypeShow"));

            baseT.updateContent(holder.rawPrimePrice, obj.optString("reversePriceShow"));
            // setFlags replaces all paint flags, leaving only strike-through and anti-aliasing on
            // the original price.
            holder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (StringUtils.isNotBlank(obj.optString("primeIcon"))) {
                baseT.showView(holder.shopDiscountImg);
                Glide.with(baseT).load(obj.optString("primeIcon")).into(holder.shopDiscountImg);
            } else {
                baseT.hideView(holder.shopDiscountImg, true);
            }

            // optDouble returns NaN for a missing or non-numeric score, and NaN != 0.0 is true, so
            // the string test is what excludes NaN. A missing score hides the stars; 4.5 shows
            // them with the text "4.5".
            if (obj.optDouble("productScore") != 0.0 && !"NaN".equals(obj.optDouble("productScore") + "")) {
                baseT.showView(holder.rb);
                baseT.showView(holder.shopRatingTxt);
                holder.rb.setRating((float) obj.optDouble("productScore"));
                // The text comes from double-to-string, so a score of 4 shows as "4.0".
                holder.shopRatingTxt.setText(obj.optDouble("productScore") + "");
            } else {
                baseT.hideView(holder.rb, true);
                baseT.hideView(holder.shopRatingTxt, true);
            }
            holder.shopOrderCountTxt.setText(obj.optString("soldCountShow"));

            JSONArray imgTipsArr = obj.optJSONArray("imgTips");
            // Cleared first so a recycled holder does not keep icons from its previous row.
            holder.tagsLayout.removeAllViews();
            for (int tsize = 0; imgTipsArr != null && tsize < imgTipsArr.length(); tsize++) {
                // A non-string entry makes this cast throw ClassCastException.
                String imgStr = (String) imgTipsArr.opt(tsize);
                ImageView img = new ImageView(baseT);
                // The icons are square at one twentieth of the screen width, with a 5 px right
                // margin. For example, a 1080 px screen gives 54 px icons.
                int width_height = screenWidth / 20;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_height, width_height);
                layoutParams.setMargins(0, 0, 5, 0);
                img.setLayoutParams(layoutParams);
                Glide.with(baseT).load(imgStr).into(img);
                holder.tagsLayout.addView(img);
            }
            // The listener captures this bind's obj. The row is reported first, then the
            // auto-track helper records the click.
            holder.convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onShopItemClick(obj);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


            if (openSearchSimilarStatus) {
                // optBoolean returns false for an absent key, so rows not yet flagged show no
                // mask.
                if (obj.optBoolean("isShowMask")) {
                    baseT.showView(holder.searchWishSimilarLayout);
                } else {
                    baseT.hideView(holder.searchWishSimilarLayout, true);
                }
                //处理wish list状态
                if (obj.optBoolean("isCollect")) {
                    holder.searchWishImg.setImageResource(R.drawable.search_ll_wishlist_collected);
                    holder.searchWishTv.setText(baseT.id2String(R.string.search_added_to_wish_list));
                } else {
                    holder.searchWishImg.setImageResource(R.drawable.search_ll_wishlist);
                    holder.searchWishTv.setText(baseT.id2String(R.string.search_wish_txt));
                }


                // Records the press, clears isShowMask on every row so only one mask exists, flags
                // this row, and hands obj and its bind-time position to the data-status listener.
                // This handler does not redraw; showing the mask is left to the listener.
                // Returning true consumes the long press, so no click follows it.
                holder.convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsPageButtonClick_ButtonType", "长按");
                        h_map.put("SearchResultsPageButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsPageButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsPageButtonClick", h_map);
                        for (int i = 0; datas != null && i < datas.length(); i++) {
                            JSONObject k = datas.optJSONObject(i);
                            baseT.addKeyValue2JsonObject(k, "isShowMask", false);
                        }
                        baseT.addKeyValue2JsonObject(obj, "isShowMask", true);
                        if (mDataStatusChangedListener != null) {
                            mDataStatusChangedListener.dataChanged(obj, position);
                        }
                        return true;
                    }
                });

                // Does the same as the long press and also reports the view click to auto-track.
                holder.searchMoreTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsPageButtonClick_ButtonType", "更多");
                        h_map.put("SearchResultsPageButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsPageButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsPageButtonClick", h_map);
                        for (int i = 0; datas != null && i < datas.length(); i++) {
                            JSONObject k = datas.optJSONObject(i);
                            baseT.addKeyValue2JsonObject(k, "isShowMask", false);
                        }
                        baseT.addKeyValue2JsonObject(obj, "isShowMask", true);
                        if (mDataStatusChangedListener != null) {
                            mDataStatusChangedListener.dataChanged(obj, position);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // A tap on the overlay clears only this row's flag and redraws, which hides the
                // mask.
                holder.searchWishSimilarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseT.addKeyValue2JsonObject(obj, "isShowMask", false);
                        notifyDataSetChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });

                // The wish-list image and text run identical handlers. The mask stays up here; it
                // is cleared later by refreshWishListState's delayed message.
                holder.searchWishImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsMoreButtonClick_ButtonName", "Add to Wish List");
                        h_map.put("SearchResultsMoreButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsMoreButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsMoreButtonClick", h_map);
                        if (mGoSearchWishListListener != null) {
                            mGoSearchWishListListener.goSearchWishList(obj);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });

                // Same behavior as the wish-list image above.
                holder.searchWishTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsMoreButtonClick_ButtonName", "Add to Wish List");
                        h_map.put("SearchResultsMoreButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsMoreButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsMoreButtonClick", h_map);
                        if (mGoSearchWishListListener != null) {
                            mGoSearchWishListListener.goSearchWishList(obj);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });


                // Clears this row's mask and redraws before passing obj to the similar-items
                // listener. Both similar-items views share this sequence.
                holder.searchSimilarImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsMoreButtonClick_ButtonName", "Similar Items");
                        h_map.put("SearchResultsMoreButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsMoreButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsMoreButtonClick", h_map);
                        baseT.addKeyValue2JsonObject(obj, "isShowMask", false);
                        notifyDataSetChanged();
                        if (mGoSearchSimilarListener != null) {
                            mGoSearchSimilarListener.goSearchSimilar(obj);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });

                // Same behavior as the similar-items image above.
                holder.searchSimilarTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> h_map = new HashMap<String, Object>();
                        h_map.put("SearchResultsMoreButtonClick_ButtonName", "Similar Items");
                        h_map.put("SearchResultsMoreButtonClick_ProductNo", obj.optString("productNo"));
                        h_map.put("SearchResultsMoreButtonClick_ProductId", obj.optString("id"));
                        SensorsUtil.track("SearchResultsMoreButtonClick", h_map);
                        baseT.addKeyValue2JsonObject(obj, "isShowMask", false);
                        notifyDataSetChanged();
                        if (mGoSearchSimilarListener != null) {
                            mGoSearchSimilarListener.goSearchSimilar(obj);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });


            }


        }
    }

    @Override
    public int getItemCount() {
        // A null datas array gives zero rows.
        return !AppUtil.isNull(datas) ? datas.length() : 0;
    }

    /**
     * Returns an empty array in place of null, so callers can index into it without a null check.
     */
    private JSONArray getDatas() {
        if (datas == null) {
            return new JSONArray();
        }
        return datas;
    }

    /**
     * Stores the given array reference and redraws every row. Mask and collect flags written later
     * go into the caller's objects.
     */
    public void refreshDatas(JSONArray datas) {

        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setShopItemClickListener(ShopItemClickListener listener) {
        this.mClickListener = listener;
    }


    public void setGoSearchSimilarListener(GoSearchSimilarListener mGoSearchSimilarListener) {
        this.mGoSearchSimilarListener = mGoSearchSimilarListener;
    }


    public void setmGoSearchWishListListener(GoSearchWishListListener mGoSearchWishListListener) {
        this.mGoSearchWishListListener = mGoSearchWishListListener;
    }


    public void setDataStatusChangedListener(DataStatusChangedListener mDataStatusChangedListener) {
        this.mDataStatusChangedListener = mDataStatusChangedListener;
    }

    /**
     * Does not redraw; the new mode applies from the next bind.
     */
    public void setSearchSimilarStatus(boolean openSearchSimilarStatus) {
        this.openSearchSimilarStatus = openSearchSimilarStatus;
    }


    public void setClickCategoryNameFromSearchListener(ClickCategoryNameFromSearchListener mClickCategoryNameFromSearchListener) {
        this.mClickCategoryNameFromSearchListener = mClickCategoryNameFromSearchListener;
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        FrameLayout itemLayout;
        ImageView productImg;
        TextView shopTagTxt;
        TextView tagFbkTxt;
        TextView productNameTxt;
        TextView productPriceTxt;
        TextView first_trans_Txt;
        TextView product_second_price_txt;
        TextView second_trans_Txt;
        TextView rawPrimePrice;
        TextView freeShippingTxt;
        LinearLayout tagsLayout;
        ImageView shopDiscountImg;
        BaseRatingBar rb;
        TextView shopRatingTxt;
        TextView shopOrderCountTxt;

        LinearLayout searchWishSimilarLayout;
        ImageView searchWishImg;
        TextView searchWishTv;
        ImageView searchSimilarImg;
        TextView searchSimilarTv;
        TextView searchMoreTxt;
        TextView addBtn;
        LinearLayout fbkLayout;
        ViewGroup.LayoutParams fbkDefaultParams;
        TextView fbkLeftTxt;
        TextView fbkRightTxt;
        LinearLayout recommendLayout;
        ImageView iv_search;
        TextView tv_search;
        CustomGridView gv_list;

        public ViewHolder(View itemView) {
            super(itemView);
            this.convertView = itemView;
            this.itemLayout = ((FrameLayout) itemView.findViewById(R.id.shop_left_layout));
            this.productImg = ((ImageView) itemView.findViewById(R.id.iv_product));
            this.shopTagTxt = ((TextView) itemView.findViewById(R.id.shop_tag_txt));
            this.tagFbkTxt = ((TextView) itemView.findViewById(R.id.shop_fbk_tag_txt));
            this.productNameTxt = ((TextView) itemView.findViewById(R.id.product_name_txt));
            this.productPriceTxt = ((TextView) itemView.findViewById(R.id.product_price_txt));
            this.first_trans_Txt = ((TextView) itemView.findViewById(R.id.first_trans_Txt));
            this.product_second_price_txt = ((TextView) itemView.findViewById(R.id.product_second_price_txt));
            this.second_trans_Txt = ((TextView) itemView.findViewById(R.id.second_trans_Txt));
            this.rawPrimePrice = ((TextView) itemView.findViewById(R.id.product_raw_price_txt));
            this.freeShippingTxt = ((TextView) itemView.findViewById(R.id.shop_free_shipping_txt));
            this.tagsLayout = ((LinearLayout) itemView.findViewById(R.id.tags_layout));
            this.shopDiscountImg = ((ImageView) itemView.findViewById(R.id.shop_discount_img));
            this.rb = ((BaseRatingBar) itemView.findViewById(R.id.shop_rb_average));
            this.shopRatingTxt = ((TextView) itemView.findViewById(R.id.shop_rating_txt));
            this.shopOrderCountTxt = ((TextView) itemView.findViewById(R.id.shop_order_count_txt));

            this.searchWishSimilarLayout = ((LinearLayout) itemView.findViewById(R.id.ll_search_wish_similar));
            this.searchWishImg = ((ImageView) itemView.findViewById(R.id.iv_search_wishlist));
            this.searchWishTv = ((TextView) itemView.findViewById(R.id.tv_search_wishlist));
            this.searchSimilarImg = ((ImageView) itemView.findViewById(R.id.iv_search_similar));
            this.searchSimilarTv = ((TextView) itemView.findViewById(R.id.tv_search_similar));
            this.searchMoreTxt = ((TextView) itemView.findViewById(R.id.tv_search_more));

            this.addBtn = ((TextView) itemView.findViewById(R.id.add_btn));

            this.fbkLayout = ((LinearLayout) itemView.findViewById(R.id.fbk_layout));
            // Read at creation, before any bind has replaced the params, so it holds the params
            // inflated from the layout.
            this.fbkDefaultParams = this.fbkLayout.getLayoutParams();

            this.fbkLeftTxt = ((TextView) itemView.findViewById(R.id.fbk_left_txt));
            this.fbkRightTxt = ((TextView) itemView.findViewById(R.id.fbk_right_txt));

            this.recommendLayout = ((LinearLayout) itemView.findViewById(R.id.recommend_layout));
            this.iv_search = ((ImageView) itemView.findViewById(R.id.iv_search));
            this.tv_search = ((TextView) itemView.findViewById(R.id.tv_search));
            this.gv_list = ((CustomGridView) itemView.findViewById(R.id.gv_list));


        }
    }

}
