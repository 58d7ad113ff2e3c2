/*
 * Binds a JSON array of product objects to a two-column RecyclerView grid of cards, each inflated
 * from one item layout and sized from the screen width. The hosting activity is cast to BaseT, and
 * the adapter uses it to show, hide and fill views, format money, and give Glide its context.
 * Callers supply data with refreshDatas and may register a ShopItemClickListener, which receives
 * the whole JSON object of a tapped card. onBindViewHolder resets and then sets each optional
 * badge, price and icon row from that object's keys, because holders are recycled across
 * positions. refreshWishListState marks one object and schedules a second redraw through a
 * Handler.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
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
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDetailMightLikeStaggerAdapter extends RecyclerView.Adapter<ProductDetailMightLikeStaggerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ShopItemClickListener mClickListener;
    /**
     * Context for inflation, Glide loads and dip conversion, and the source of the view helpers
     * used while binding.
     */
    private BaseT baseT;
    /**
     * Product objects in display order; null until refreshDatas is called, a case that
     * getItemCount and getDatas both handle.
     */
    private JSONArray datas;
    private int imgW, imgH;
    private int screenWidth;
    private int padding;

    /**
     * Casts the activity to BaseT, so any other Activity throws ClassCastException here. imgW is
     * half the screen width less two common_6 paddings, and imgH equals it; for example a 1080 px
     * screen with an 18 px padding gives (1080 - 36) / 2 = 522 px square.
     */
    public ProductDetailMightLikeStaggerAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.baseT = (BaseT) activity;
        this.padding = (int) activity.getResources().getDimension(R.dimen.common_6);
        this.screenWidth = DeviceInfo.getScreenWidth(activity);
        this.imgW = (screenWidth - padding * 2) / 2;
        this.imgH = (int) (imgW * 1F);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the view itself while the
        // parent's layout params are still applied.
        View view = mInflater.inflate(R.layout.item_shop_stagger, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reset on every bind because a recycled holder may keep visibility from its previous
        // item; the description and search-more text stay hidden in this grid.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.descTxt.setVisibility(View.GONE);
        holder.searchMoreTxt.setVisibility(View.GONE);

        //left
        int padding = DensityUtil.dip2px(baseT, 3);
        // A local 3 dp padding shadows the field here. Each card is half the screen minus four
        // paddings, and its left and right margins add two more, so two cards fill a row: at
        // density 3 the padding is 9 px, and a 1080 px screen gives (1080 - 36) / 2 = 522 px,
        // which plus 18 px of margin is 540.
        final int itemWidth = (screenWidth - padding * 4) / 2;
        LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        itemLp.setMargins(padding, padding * 2, padding, 0);
        itemLp.width = itemWidth;
        holder.itemLayout.setLayoutParams(itemLp);

        // The image area is made square at the card width, so each picture gets a 1:1 box whatever
        // the source size.
        LinearLayout.LayoutParams vLp = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        vLp.width = itemWidth;
        vLp.height = itemWidth;
        holder.imageLayout.setLayoutParams(vLp);

        // optString returns an empty string for a missing key, so the blank checks below cover
        // both absent and empty values.
        JSONObject each = getDatas().optJSONObject(position);
        // Prefers productImg0 and falls back to productImg when it is blank; the placeholder shows
        // until Glide finishes, and dontAnimate skips the crossfade.
        String imgKey = StringUtils.isNotBlank(each.optString("productImg0")) ? "productImg0" : "productImg";
        String imageUrl = each.optString(imgKey);
        Glide.with(baseT).load(imageUrl).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(holder.mImageView);
        // The tag image is loaded from imgTip but hidden right after, on every bind; the text tag
        // below carries discountShow.
        Glide.with(baseT).load(each.optString("imgTip")).into(holder.tagImg);
        holder.tagImg.setVisibility(View.GONE);
        if (!StringUtils.isBlank(each.optString("discountShow"))) {
            baseT.showView(holder.tagTxt);
            holder.tagTxt.getPaint().setFakeBoldText(true);
            holder.tagTxt.setText(each.optString("discountShow"));
        } else
            baseT.hideView(holder.tagTxt, true);

        //FBK tag
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            // Shown only when fbkValue is 1 and fbkTextShow is non-blank; any other value,
            // including a missing key read as 0, hides it.
            baseT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(each.optString("fbkTextShow"));
        } else
            baseT.hideView(holder.tagFbkTxt, true);

        //get fbkObject
        JSONObject fbkObject = each.optJSONObject("newFBKProductTextVO");

        //fbk layout
        if (AppUtil.isNull(fbkObject)) {
            // When AppUtil.isNull reports no newFBKProductTextVO object, the whole FBK row is
            // hidden and its texts are left as they were.
            baseT.hideView(holder.fbkLayout, true);
        } else {
            int defaultPadding = DensityUtil.dip2px(baseT, 10);
            // The measured width is the painted width of both texts, each with its own TextView's
            // paint, plus 10 dp on each side; for example 120 px and 80 px of text at density 3
            // give 120 + 80 + 60 = 260 px.
            int fbkRightLength = (int) holder.fbkLeftTxt.getPaint().measureText(fbkObject.optString("newFbkTextShow")) + (int) holder.fbkRightTxt.getPaint().measureText(fbkObject.optString("fbkLocationTextShowForTile")) + defaultPadding * 2;
            baseT.showView(holder.fbkLayout);
            if (StringUtils.isNotBlank(fbkObject.optString("newFbkTextShow"))) {
                baseT.showView(holder.fbkLeftTxt);
                holder.fbkLeftTxt.setText(fbkObject.optString("newFbkTextShow"));
            } else
                baseT.hideView(holder.fbkLeftTxt, true);
            if (StringUtils.isNotBlank(fbkObject.optString("fbkLocationTextShowForTile"))) {
                // Only with location text does the row get that measured width, full parent height
                // and a 15 px top margin; fresh params replace whatever an earlier bind set.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fbkRightLength, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 15, 0, 0);
                holder.fbkLayout.setLayoutParams(lp);
                baseT.showView(holder.fbkRightTxt);
                holder.fbkRightTxt.setText(fbkObject.optString("fbkLocationTextShowForTile"));
            } else {
                // Restores the params captured when the holder was built, undoing a measured width
                // left by an earlier item that had location text.
                holder.fbkLayout.setLayoutParams(holder.fbkDefaultLp);
                baseT.hideView(holder.fbkRightTxt, true);
            }
        }


        holder.descTxt.setText(each.optString("productName"));
        // The unit text comes from baseT for the numeric priceUnit id; a missing id reads as 0.
        String priceUnit = baseT.getBaseDataValue("priceUnit", each.optLong("priceUnit"));
        // setFlags replaces all paint flags, so anti-aliasing is set again beside the
        // strike-through.
        holder.rawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A missing highestReversePrice clears the struck price instead of hiding it; otherwise
        // the text is the showMoney amount, a space, then the unit.
        if (StringUtils.isBlank(each.optString("highestReversePrice")))
            holder.rawPriceTxt.setText("");
        else
            holder.rawPriceTxt.setText(String.format("%s %s", baseT.showMoney(each.optDouble("highestReversePrice")), priceUnit));

        // First and second prices are each paired with their transport type text, and
        // updateContent receives the raw string, empty when the key is missing.
        baseT.updateContent(holder.newPriceTxt, each.optString("firstPriceShow"));
        baseT.updateContent(holder.first_trans_Txt, each.optString("firstPriceTransportationTypeShow"));

        baseT.updateContent(holder.product_second_price_txt, each.optString("secondPriceShow"));
        baseT.updateContent(holder.second_trans_Txt, each.optString("secondPriceTransportationTypeShow"));

        final String reversePriceShow = each.optString("reversePriceShow");
        String primeIcon = each.optString("primeIcon");
        // The struck prime price is written before the branches below, so it is set even when
        // primeLayout ends up hidden.
        holder.rawPrimePrice.setText(reversePriceShow);
        holder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Four cases: neither value hides the prime row; only an icon shows the row and icon; only
        // a price shows the row without the icon; both show row and icon, with Glide loading
        // primeIcon.
        if (StringUtils.isBlank(reversePriceShow) && StringUtils.isBlank(primeIcon)) {
            baseT.hideView(holder.primeLayout, true);
        } else if (StringUtils.isBlank(reversePriceShow) && StringUtils.isNotBlank(primeIcon)) {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeIcon).into(holder.primeImg);
        } else if (StringUtils.isNotBlank(reversePriceShow) && StringUtils.isBlank(primeIcon)) {
            baseT.showView(holder.primeLayout);
            baseT.hideView(holder.primeImg, true);
        } else {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeIcon).into(holder.primeImg);
        }

        // A status of exactly 99 shows the sold-out overlay; a missing status reads as 0 and hides
        // it.
        holder.soldOutImg.setVisibility((99L == each.optLong("status")) ? View.VISIBLE : View.GONE);
        holder.soldOutImg.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));

        if (StringUtils.isNotBlank(each.optString("doubleRowActivityPrompt"))) {
            baseT.showView(holder.fromWhereImg);
            Glide.with(baseT).load(each.optString("doubleRowActivityPrompt")).into(holder.fromWhereImg);
        } else
            baseT.hideView(holder.fromWhereImg, true);

        String disseminatePriceShow = each.optString("disseminatePriceShow");
        if (StringUtils.isNotBlank(disseminatePriceShow)) {
            baseT.showView(holder.disseminatePriceTxt);
            holder.disseminatePriceTxt.setText(each.optString("disseminatePriceShow"));
        } else
            baseT.hideView(holder.disseminatePriceTxt, true);

        String soldCountShow = each.optString("soldCountShow");
        if (StringUtils.isNotBlank(soldCountShow)) {
            baseT.showView(holder.orderCountTxt);
            holder.orderCountTxt.setText(soldCountShow);
        } else
            baseT.hideView(holder.orderCountTxt, true);

        // A new listener is set on each bind and captures this position's JSON object, so a tap
        // reports the item now shown; with no click listener the callback is skipped but Sensors
        // click tracking still runs.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) mClickListener.onShopItemClick(each);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
        String commodityTip = each.optString("commodityTips");
        if (StringUtils.isNotBlank(commodityTip)) {
            baseT.showView(holder.freeShippingTxt);
            holder.freeShippingTxt.setText(commodityTip);
        } else
            baseT.hideView(holder.freeShippingTxt, true);

        // optDouble yields NaN for a missing or non-numeric score, and joining it to an empty
        // string gives "NaN", which the check catches; zero also hides the rating. A score of 4.5
        // sets the bar to 4.5 and the text to "4.5", while 4 shows "4.0".
        double productScore = each.optDouble("productScore");
        if (productScore == 0 || "NaN".equals("" + productScore)) {
            baseT.hideView(holder.ratingLayout, true);
        } else {
            baseT.showView(holder.ratingLayout);
            holder.rb.setRating((float) each.optDouble("productScore"));
            holder.ratingTxt.setText("" + productScore);
        }

        // fromTxt is hidden first and shown only when promotionBottomTip is present, so a recycled
        // card never keeps an earlier item's text; discountTxt is cleared rather than hidden.
        holder.lineView.setVisibility(View.GONE);
        holder.fromTxt.setVisibility(View.GONE);
        String promotionTopTip = each.optString("promotionTopTip");
        if (StringUtils.isNotBlank(promotionTopTip))
            holder.discountTxt.setText(String.format("%s", promotionTopTip));
        else
            holder.discountTxt.setText("");
        String promotionBottomTip = each.optString("promotionBottomTip");
        if (StringUtils.isNotBlank(promotionBottomTip)) {
            holder.fromTxt.setVisibility(View.VISIBLE);
            holder.fromTxt.setText(promotionBottomTip);
        }

        //icons
        JSONArray imgTips = each.optJSONArray("imgTips");
        // Two or more tips fill iconLayout2, otherwise iconLayout1; an empty array reaches the
        // second branch and shows iconLayout1 with no icons.
        if (AppUtil.isNull(imgTips)) {
            baseT.hideView(holder.iconLayout1, true);
            baseT.hideView(holder.iconLayout2, true);
        } else {
            if (imgTips.length() > 1) {//2
                baseT.showView(holder.iconLayout2);
                baseT.hideView(holder.iconLayout1, true);
                setTagIcons(each, holder.iconLayout2);
            } else {//1
                baseT.showView(holder.iconLayout1);
                baseT.hideView(holder.iconLayout2, true);
                setTagIcons(each, holder.iconLayout1);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Zero while no array has been supplied, so the list stays empty until the first
        // refreshDatas.
        return AppUtil.isNull(datas) ? 0 : datas.length();
    }

    /**
     * The object last passed to refreshWishListState, read later by the handler; a second call
     * within the delay replaces it, so both pending messages act on the newer object.
     */
    private JSONObject wishListData;

    /**
     * Built with no looper argument, the handler runs on the looper of the thread that creates the
     * adapter, where notifyDataSetChanged is then called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            baseT.addKeyValue2JsonObject(wishListData, "isShowMask", false);
            notifyDataSetChanged();

        }
    };

    /**
     * Writes isCollect into the given object and redraws at once; 500 ms later the handler sets
     * isShowMask to false on the same object and redraws again.
     */
    public void refreshWishListState(JSONObject dataLocal, boolean collect) {
        wishListData = dataLocal;
        baseT.addKeyValue2JsonObject(dataLocal, "isCollect", collect);
        notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 500);

    }

    /**
     * Keeps the given array by reference, replacing the whole list, and redraws every row.
     */
    public void refreshDatas(JSONArray infoJSONArray) {
        this.datas = infoJSONArray;
        notifyDataSetChanged();
    }

    /**
     * Looks up each view of item_shop_stagger once per holder, so binding does no findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView, lineView;
        ImageView soldOutImg, tagImg, discountImg, fromWhereImg, primeImg;
        TextView tagTxt, tagFbkTxt, descTxt, rawPriceTxt, newPriceTxt, ratingTxt, discountTxt, fromTxt, freeShippingTxt, orderCountTxt, disseminatePriceTxt, rawPrimePrice;
        LinearLayout searchWishSimilarLayout, searchWishListLayout, searchSimilarLayout, ratingLayout, iconLayout1, iconLayout2, fbkLayout, primeLayout;
        TextView searchMoreTxt, searchWishTv;
        FrameLayout itemLayout, imageLayout;
        GifImageView mImageView;
        ImageView searchWishImg;
        BaseRatingBar rb;

        //FBK
        TextView fbkLeftTxt;
        TextView fbkRightTxt;
        ViewGroup.LayoutParams fbkDefaultLp;

        //一二單價格
        TextView first_trans_Txt;
        TextView product_second_price_txt;
        TextView second_trans_Txt;

        public ViewHolder(View convertView) {
            super(convertView);
            this.convertView = convertView;
            itemLayout = convertView.findViewById(R.id.shop_left_layout);
            imageLayout = convertView.findViewById(R.id.shop_left_image_layout);
            mImageView = convertView.findViewById(R.id.shop_left_img);
            lineView = convertView.findViewById(R.id.left_line_view);
            tagImg = convertView.findViewById(R.id.shop_left_tag_img);
            tagTxt = convertView.findViewById(R.id.shop_left_tag_txt);
            tagFbkTxt = convertView.findViewById(R.id.shop_fbk_tag_txt);
            discountTxt = convertView.findViewById(R.id.shop_left_discount_txt);
            fromTxt = convertView.findViewById(R.id.shop_left_from_txt);
            soldOutImg = convertView.findViewById(R.id.shop_left_sold_out_img);
            fromWhereImg = convertView.findViewById(R.id.shop_left_from_img);
            disseminatePriceTxt = convertView.findViewById(R.id.shop_disseminate_price_txt);
            rb = convertView.findViewById(R.id.shop_left_rb_average);
            ratingTxt = convertView.findViewById(R.id.shop_left_rating_txt);
            orderCountTxt = convertView.findViewById(R.id.shop_left_order_count_txt);
            discountImg = convertView.findViewById(R.id.shop_left_discount_img);
            ratingLayout = convertView.findViewById(R.id.rating_left_layout);

            rawPriceTxt = convertView.findViewById(R.id.shop_left_raw_price_txt);

            descTxt = convertView.findViewById(R.id.shop_left_desc_txt);
            newPriceTxt = convertView.findViewById(R.id.shop_left_new_price_txt);
            freeShippingTxt = convertView.findViewById(R.id.shop_left_free_shipping_txt);
            iconLayout1 = convertView.findViewById(R.id.icons_left_layout1);
            iconLayout2 = convertView.findViewById(R.id.icons_left_layout2);

            searchWishSimilarLayout = convertView.findViewById(R.id.ll_search_wish_similar);
            searchWishListLayout = convertView.findViewById(R.id.ll_search_wishlist);
            searchWishImg = convertView.findViewById(R.id.iv_search_wishlist);
            searchWishTv = convertView.findViewById(R.id.tv_search_wishlist);
            searchSimilarLayout = convertView.findViewById(R.id.ll_search_similar);
            searchMoreTxt = convertView.findViewById(R.id.tv_search_more);

            //FBK
            fbkLayout = convertView.findViewById(R.id.fbk_layout);
            fbkLeftTxt = convertView.findViewById(R.id.fbk_left_txt);
            fbkRightTxt = convertView.findViewById(R.id.fbk_right_txt);
            // Captured from the inflated layout before any bind replaces it, so bind can restore
            // the FBK row's original params.
            fbkDefaultLp = fbkLayout.getLayoutParams();

            //一二單價格
            first_trans_Txt = convertView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = convertView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = convertView.findViewById(R.id.second_trans_Txt);

            //prime
            primeImg = convertView.findViewById(R.id.prime_img);
            rawPrimePrice = convertView.findViewById(R.id.product_raw_price_txt);
            primeLayout = convertView.findViewById(R.id.prime_layout);
        }
    }

    /**
     * Rebuilds the icon row from the object's imgTips; removeAllViews comes first because a
     * recycled layout still holds the previous item's icons. Each entry is cast to String, and
     * each icon is a square one twentieth of the screen width with a 5 px right gap, for example
     * 54 px on a 1080 px screen.
     */
    private void setTagIcons(JSONObject jsonObj, LinearLayout iconLayout) {
        JSONArray imgTips = jsonObj.optJSONArray("imgTips");
        iconLayout.removeAllViews();
        int i = 0;
        while (imgTips != null && i < imgTips.length()) {
            String imgTip = (String) imgTips.opt(i);
            ImageView img = new ImageView(baseT);
            int h = screenWidth / 20;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(h, h);
            lp.setMargins(0, 0, 5, 0);
            img.setLayoutParams(lp);
            Glide.with(baseT).load(imgTip).into(img);
            iconLayout.addView(img);
            i++;
        }
    }

    /**
     * Never returns null; an empty array stands in when nothing has been supplied.
     */
    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * Optional; while unset, taps reach only the Sensors click tracking.
     */
    public void setShopItemClickListener(ShopItemClickListener ssc) {
        mClickListener = ssc;
    }
}
