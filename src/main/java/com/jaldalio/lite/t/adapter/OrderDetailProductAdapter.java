/*
 * Shows a list of products as two-column tiles in a RecyclerView, each tile built from one
 * JSONObject in a JSONArray given through refreshDatas. The constructor works out the screen width
 * once, and onBindViewHolder reuses it to size every tile and tag icon. Because RecyclerView
 * reuses views, onBindViewHolder sets both the shown and the hidden state of every optional part.
 * Price text, visibility changes and image loading go through the hosting BaseT activity and
 * Glide. The only touch handling is a click on the whole tile, which is passed to the
 * ShopItemClickListener if one has been set.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.DataStatusChangedListener;
import com.jaldalio.lite.core.GoSearchSimilarListener;
import com.jaldalio.lite.core.GoSearchWishListListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * RecyclerView adapter whose rows are the entries of datas; it creates every tile from the
 * item_shop_stagger layout, with a single view type.
 */
public class OrderDetailProductAdapter extends RecyclerView.Adapter<OrderDetailProductAdapter.ViewHolder> {

    /**
     * The hosting activity cast to BaseT; used as the Glide context and for the show, hide and
     * price helpers it provides.
     */
    private BaseT baseT;
    /**
     * Current product list; may be null, in which case the adapter reports no items.
     */
    private JSONArray datas;

    private LayoutInflater mInflater;
    private ShopItemClickListener mClickListener;
    private GoSearchSimilarListener mGoSearchSimilarListener;
    private GoSearchWishListListener mGoSearchWishListListener;
    private DataStatusChangedListener mDataStatusChangedListener;

    /**
     * Read from R.dimen.common_6 in the constructor; onBindViewHolder declares its own local
     * padding that hides this field.
     */
    private int padding;
    private int imgW, imgH;
    /**
     * Screen width in pixels, read once at construction; it sets tile width and tag icon size, so
     * a later rotation does not change it.
     */
    private int screenWidth;

    /**
     * The Activity must also be a BaseT, or the cast below throws ClassCastException when the
     * adapter is built.
     */
    public OrderDetailProductAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;
        this.padding = (int) context.getResources().getDimension(R.dimen.common_6);
        screenWidth = DeviceInfo.getScreenWidth(context);
        imgW = (screenWidth - padding * 2) / 2;
        imgH = (int) (imgW * 1.0f);
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so refreshDatas(null) empties the list.
        return AppUtil.isNull(datas) ? 0 : datas.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view to the parent
        // itself.
        View view = mInflater.inflate(R.layout.item_shop_stagger, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * Swaps in the new array by reference and redraws every row, so later edits to the same array
     * show only after another notify call.
     */
    public void refreshDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A reused holder may hold any earlier tile's state, so the fixed parts are reset first:
        // the tile is shown, the product name and search-more text are hidden.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.descTxt.setVisibility(View.GONE);
        holder.searchMoreTxt.setVisibility(View.GONE);
        int margins = DensityUtil.dip2px(baseT, 3);
        // Two tiles and four margins fill the screen width; for example, with a 1080 px screen and
        // margins of 9 px, (1080 - 36) / 2 = 522 px per tile.
        int itemWidth = (screenWidth - margins * 4) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        params.setMargins(margins, margins * 2, margins, 0);
        params.width = itemWidth;
        holder.itemLayout.setLayoutParams(params);
        // The image area is made square, itemWidth by itemWidth, so the tiles line up across the
        // two columns.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        params1.width = itemWidth;
        params1.height = itemWidth;
        holder.imageLayout.setLayoutParams(params1);
        // Each entry must be a JSONObject; a missing or non-object entry gives null here, and the
        // next line then fails.
        final JSONObject each = getDatas().optJSONObject(position);
        // Uses productImg0 when it has non-blank text, and productImg otherwise.
        String url = each.optString(StringUtils.isNotBlank(each.optString("productImg0")) ? "productImg0" : "productImg");
        RequestBuilder<Drawable> request = Glide.with(baseT).load(url).placeholder(R.drawable.product_detail_default_bg2).dontAnimate();
        request.into(holder.mImageView);
        String tagUrl = each.optString("imgTip");
        Glide.with(baseT).load(tagUrl).into(holder.tagImg);
        holder.tagImg.setVisibility(View.GONE);
        // The discount tag is shown in fake bold only when discountShow is non-blank.
        if (StringUtils.isBlank(each.optString("discountShow"))) {
            baseT.hideView(holder.tagTxt, true);
        } else {
            baseT.showView(holder.tagTxt);
            holder.tagTxt.getPaint().setFakeBoldText(true);
            holder.tagTxt.setText(each.optString("discountShow"));
        }

        // The FBK tag needs both fbkValue equal to 1 and a non-blank fbkTextShow; if either is
        // missing it is hidden.
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            baseT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(each.optString("fbkTextShow"));
        } else {
            baseT.hideView(holder.tagFbkTxt, true);
        }
        JSONObject newFbkProductTextVO = each.optJSONObject("newFBKProductTextVO");
        if (AppUtil.isNull(newFbkProductTextVO)) {
            baseT.hideView(holder.fbkLayout, true);
        } else {
            // The text is measured before visibility is decided, so fbkWidth counts both texts
            // plus 10-unit padding on each side, e.g. 120 + 2 * 30 + 80 = 260 px.
            int padding = DensityUtil.dip2px(baseT, 10f);
            int width = (int) holder.fbkLeftTxt.getPaint().measureText(newFbkProductTextVO.optString("newFbkTextShow"));
            int width1 = (int) holder.fbkRightTxt.getPaint().measureText(newFbkProductTextVO.optString("fbkLocationTextShowForTile"));
            int fbkWidth = width + padding * 2 + width1;
            baseT.showView(holder.fbkLayout);
            if (StringUtils.isNotBlank(newFbkProductTextVO.optString("newFbkTextShow"))) {
                baseT.showView(holder.fbkLeftTxt);
                holder.fbkLeftTxt.setText(newFbkProductTextVO.optString("newFbkTextShow"));
            } else {
                baseT.hideView(holder.fbkLeftTxt, true);
            }
            // The layout params are replaced, with a raw 15 px top margin and the measured width,
            // only when the location text is present; otherwise the FBK layout keeps whatever
            // params it already had.
            if (StringUtils.isNotBlank(newFbkProductTextVO.optString("fbkLocationTextShowForTile"))) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fbkWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 15, 0, 0);
                holder.fbkLayout.setLayoutParams(layoutParams);
                baseT.showView(holder.fbkRightTxt);
                holder.fbkRightTxt.setText(newFbkProductTextVO.optString("fbkLocationTextShowForTile"));
            } else {
                baseT.hideView(holder.fbkRightTxt, true);
            }
        }
        holder.descTxt.setText(each.optString("productName"));
        String unit = baseT.getBaseDataValue("priceUnit", each.optLong("priceUnit"));
        // Setting the flags replaces all paint flags with strike-through and anti-alias together,
        // so the old price is drawn crossed out.
        holder.rawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // No highestReversePrice clears the text instead of hiding the view, so the row keeps its
        // height.
        if (StringUtils.isBlank(each.optString("highestReversePrice"))) {
            holder.rawPriceTxt.setText("");
        } else {
            holder.rawPriceTxt.setText(String.format("%s %s", baseT.showMoney(each.optDouble("highestReversePrice")), unit));
        }
        baseT.updateContent(holder.newPriceTxt, each.optString("firstPriceShow"));
        baseT.updateContent(holder.first_trans_Txt, each.optString("firstPriceTransportationTypeShow"));
        baseT.updateContent(holder.product_second_price_txt, each.optString("secondPriceShow"));
        baseT.updateContent(holder.second_trans_Txt, each.optString("secondPriceTransportationTypeShow"));
        //初始化prime价格
        String reversePrice = each.optString("reversePriceShow");
        String primeIcon = each.optString("primeIcon");
        holder.rawPrimePrice.setText(reversePrice);
        holder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Four cases: nothing given hides the prime layout; icon only shows the layout and loads
        // the icon; price only shows the layout and hides the icon; both show the layout and load
        // the icon.
        if (StringUtils.isBlank(reversePrice) && StringUtils.isBlank(primeIcon)) {
            baseT.hideView(holder.primeLayout, true);
        } else if (StringUtils.isBlank(reversePrice) && StringUtils.isNotBlank(primeIcon)) {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeIcon).into(holder.primeImg);
        } else if (StringUtils.isNotBlank(reversePrice) && StringUtils.isBlank(primeIcon)) {
            baseT.showView(holder.primeLayout);
            baseT.hideView(holder.primeImg, true);
        } else {
            baseT.showView(holder.primeLayout);
            baseT.showView(holder.primeImg);
            Glide.with(baseT).load(primeIcon).into(holder.primeImg);
        }
        // A status of exactly 99 shows the sold-out overlay; any other value, or a missing one,
        // hides it.
        holder.soldOutImg.setVisibility(99L == each.optLong("status") ? View.VISIBLE : View.GONE);
        // The drawable comes from BaseT.gl, which picks between the two sold-out images.
        holder.soldOutImg.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));
        if (StringUtils.isNotBlank(each.optString("doubleRowActivityPrompt"))) {
            baseT.showView(holder.fromWhereImg);
            Glide.with(baseT).load(each.optString("doubleRowActivityPrompt")).into(holder.fromWhereImg);
        } else {
            baseT.hideView(holder.fromWhereImg, true);
        }
        if (StringUtils.isNotBlank(each.optString("disseminatePriceShow"))) {
            baseT.showView(holder.disseminatePriceTxt);
            holder.disseminatePriceTxt.setText(each.optString("disseminatePriceShow"));
        } else {
            baseT.hideView(holder.disseminatePriceTxt, true);
        }
        String soldCount = each.optString("soldCountShow");
        if (StringUtils.isNotBlank(soldCount)) {
            baseT.showView(holder.orderCountTxt);
            holder.orderCountTxt.setText(soldCount);
        } else {
            baseT.hideView(holder.orderCountTxt, true);
        }
        // A new listener is set on each bind and captures this row's each, so a click on a reused
        // view reports the product it shows now.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the click is still passed on to the
                // Sensors Data tracker.
                if (mClickListener != null)
                    mClickListener.onShopItemClick(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        String freeShipping = each.optString("commodityTips");
        if (StringUtils.isNotBlank(freeShipping)) {
            baseT.showView(holder.freeShippingTxt);
            holder.freeShippingTxt.setText(freeShipping);
        } else {
            baseT.hideView(holder.freeShippingTxt, true);
        }
        // optDouble gives NaN for a missing or non-numeric productScore, and NaN fails == 0, so
        // the string form is checked for "NaN" to hide the rating then too.
        double score = each.optDouble("productScore");
        if (score == 0 || "NaN".equals(score + "")) {
            baseT.hideView(holder.ratingLayout, true);
        } else {
            baseT.showView(holder.ratingLayout);
            // For a score of 4.5 the rating bar gets 4.5f and the label shows "4.5".
            holder.rb.setRating((float) each.optDouble("productScore"));
            holder.ratingTxt.setText(score + "");
        }
        // The divider and bottom promotion text start hidden on every bind; fromTxt is shown again
        // below only when promotionBottomTip is non-blank.
        holder.lineView.setVisibility(View.GONE);
        holder.fromTxt.setVisibility(View.GONE);
        String promotionTopTip = each.optString("promotionTopTip");
        // A blank promotionTopTip clears discountTxt rather than hiding it.
        if (StringUtils.isNotBlank(promotionTopTip))
            holder.discountTxt.setText(String.format("%s", promotionTopTip));
        else
            holder.discountTxt.setText("");
        String promotionBottomTip = each.optString("promotionBottomTip");
        if (StringUtils.isNotBlank(promotionBottomTip)) {
            holder.fromTxt.setVisibility(View.VISIBLE);
            holder.fromTxt.setText(promotionBottomTip);
        }
        JSONArray tagImages = each.optJSONArray("imgTips");
        // More than one tag image goes to the second icon row; otherwise the first row is used,
        // and in each case the other row is hidden.
        if (AppUtil.isNull(tagImages)) {
            baseT.hideView(holder.iconLayout1, true);
            baseT.hideView(holder.iconLayout2, true);
        } else if (tagImages.length() > 1) {
            baseT.showView(holder.iconLayout2);
            baseT.hideView(holder.iconLayout1, true);
            setTagIcons(each, holder.iconLayout2);
        } else {
            baseT.showView(holder.iconLayout1);
            baseT.hideView(holder.iconLayout2, true);
            setTagIcons(each, holder.iconLayout1);
        }
    }

    /**
     * Caches the child views of one tile, so the findViewById lookups run once per created view
     * and not on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        FrameLayout itemLayout;
        FrameLayout imageLayout;
        GifImageView mImageView;
        View lineView;
        ImageView tagImg;
        TextView tagTxt;
        TextView discountTxt;
        TextView fromTxt;
        ImageView soldOutImg;
        ImageView fromWhereImg;
        TextView disseminatePriceTxt;
        BaseRatingBar rb;
        TextView ratingTxt;
        TextView orderCountTxt;
        TextView tagFbkTxt;
        ImageView discountImg;
        LinearLayout ratingLayout;
        TextView rawPriceTxt;
        TextView descTxt;
        TextView newPriceTxt;
        TextView freeShippingTxt;
        LinearLayout iconLayout1;
        LinearLayout iconLayout2;
        LinearLayout searchWishSimilarLayout;
        LinearLayout searchWishListLayout;
        ImageView searchWishImg;
        TextView searchWishTv;
        LinearLayout searchSimilarLayout;
        TextView searchMoreTxt;
        LinearLayout fbkLayout;
        TextView fbkLeftTxt;
        TextView fbkRightTxt;
        /**
         * The transport labels and second price for the two price lines, filled through
         * BaseT.updateContent.
         */
        TextView first_trans_Txt,product_second_price_txt,second_trans_Txt;
        ImageView primeImg;
        TextView rawPrimePrice;
        LinearLayout primeLayout;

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
            soldOutImg = itemView.findViewById(R.id.shop_left_sold_out_img);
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
            first_trans_Txt = itemView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = itemView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = itemView.findViewById(R.id.second_trans_Txt);
            primeImg = itemView.findViewById(R.id.prime_img);
            rawPrimePrice = itemView.findViewById(R.id.product_raw_price_txt);
            primeLayout = itemView.findViewById(R.id.prime_layout);
        }
    }

    /**
     * Rebuilds a row of tag icons from the imgTips URLs of one product, one ImageView per entry,
     * each loaded by Glide.
     */
    private void setTagIcons(final JSONObject jsonObject, LinearLayout linearLayout) {
        final JSONArray tagImages = jsonObject.optJSONArray("imgTips");
        // Removing the old children is needed because the holder is reused; without it, icons from
        // earlier tiles would pile up.
        linearLayout.removeAllViews();
        // A null imgTips array adds nothing and leaves the row empty.
        for (int i = 0; tagImages != null && i < tagImages.length(); i++) {
            // Each entry is cast to String, so a number or JSON null in imgTips throws
            // ClassCastException.
            String url = (String) tagImages.opt(i);
            ImageView imageView = new ImageView(baseT);
            // Icons are square, one twentieth of the screen width; a 1080 px screen gives 54 by 54
            // px, with a 5 px gap on the right.
            int iconHeight = screenWidth / 20;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconHeight, iconHeight);
            layoutParams.setMargins(0, 0, 5, 0);
            imageView.setLayoutParams(layoutParams);
            Glide.with(baseT).load(url).into(imageView);
            linearLayout.addView(imageView);
        }
    }

    /**
     * Never returns null: a null datas becomes a new empty array, so optJSONObject can always be
     * called on the result.
     */
    private JSONArray getDatas() {
        return null == datas ? new JSONArray() : datas;
    }

    /**
     * Set to null to stop forwarding tile clicks.
     */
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
}
