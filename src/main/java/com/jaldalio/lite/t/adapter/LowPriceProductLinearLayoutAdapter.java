/*
 * Binds a JSON array of products to a RecyclerView of single-row product cards and reports a
 * tapped card to a shop-item listener. Each bind picks the product image and shows or hides the
 * discount, fbk, promotion and rating views depending on which fields are non-blank, then rebuilds
 * the row of small tag icons. An optional prompt icon loads asynchronously and is drawn in front
 * of the product name through an image span. The view tag guards this load so a late result
 * doesn't land on a recycled card. The hosting activity must be a BaseT, which supplies the show
 * and hide helpers and the Glide context.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LowPriceProductLinearLayoutAdapter extends RecyclerView.Adapter<LowPriceProductLinearLayoutAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private JSONArray datas;
    private ShopItemClickListener mClickListener;
    private BaseT baseT;
    private int screenWidth;

    /**
     * The cast fails at construction if the activity is not a BaseT. Screen width is read once
     * here and later sizes every tag icon.
     */
    public LowPriceProductLinearLayoutAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        baseT = (BaseT) activity;
        this.screenWidth = DeviceInfo.getScreenWidth(activity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        ImageView productImg;
        TextView shopTagTxt;
        TextView tagFbkTxt;
        TextView productNameTxt;
        TextView productPriceTxt;
        TextView freeShippingTxt;
        LinearLayout tagsLayout;
        ImageView shopDiscountImg;
        BaseRatingBar rb;
        TextView shopRatingTxt;
        TextView shopOrderCountTxt;

        TextView searchMoreTxt;

        TextView addBtn;

        public ViewHolder(View convertView) {
            super(convertView);
            this.convertView = convertView;
            productImg = convertView.findViewById(R.id.iv_product);
            shopTagTxt = convertView.findViewById(R.id.shop_tag_txt);
            tagFbkTxt = convertView.findViewById(R.id.shop_fbk_tag_txt);
            productNameTxt = convertView.findViewById(R.id.product_name_txt);
            productPriceTxt = convertView.findViewById(R.id.product_price_txt);
            freeShippingTxt = convertView.findViewById(R.id.shop_free_shipping_txt);
            tagsLayout = convertView.findViewById(R.id.tags_layout);
            shopDiscountImg = convertView.findViewById(R.id.shop_discount_img);
            rb = convertView.findViewById(R.id.shop_rb_average);
            shopRatingTxt = convertView.findViewById(R.id.shop_rating_txt);
            shopOrderCountTxt = convertView.findViewById(R.id.shop_order_count_txt);
            searchMoreTxt = convertView.findViewById(R.id.tv_search_more);

            addBtn = convertView.findViewById(R.id.add_btn);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_shop_linearlayout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int itemIndex) {
        // These settings are reapplied on each bind because holders are recycled; the search-more
        // link stays hidden and the add button stays shown for every item in this list.
        holder.productPriceTxt.getPaint().setFakeBoldText(true);
        holder.searchMoreTxt.setVisibility(View.GONE);
        holder.addBtn.setVisibility(View.VISIBLE);

        JSONObject each = this.getDatas().optJSONObject(itemIndex);
        // 没有 productImg0 时使用 productImg
        String productImgUrl = "";
        // Falls back to productImg when productImg0 is blank, so a product that has only
        // productImg set still gets a picture.
        if (!StringUtils.isNotBlank(each.optString("productImg0"))) {
            productImgUrl = each.optString("productImg");
        } else {
            productImgUrl = each.optString("productImg0");
        }
        Glide.with(baseT).load(productImgUrl).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(holder.productImg);

        //折扣标签
        if (StringUtils.isBlank(each.optString("discountShow"))) {
            baseT.hideView(holder.shopTagTxt, true);
        } else {
            baseT.showView(holder.shopTagTxt);
            holder.shopTagTxt.getPaint().setFakeBoldText(true);
            holder.shopTagTxt.setText(each.optString("discountShow"));
        }

        // The fbk label needs both fbkValue equal to 1 and a non-blank text; if either is missing
        // the label is hidden.
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            baseT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(each.optString("fbkTextShow"));
        } else {
            baseT.hideView(holder.tagFbkTxt, true);
        }

        //在品名前面显示小图标，没有小图标就不显示
        if (StringUtils.isNotBlank(each.optString("singleRowActivityPrompt"))) {
            // The leading non-breaking space is a placeholder that the loaded icon replaces
            // through an ImageSpan over index 0 to 1, which leaves a space between the icon and
            // the name.
            SpannableString msp = new SpannableString("\u00A0 " + each.optString("productName"));
            // The plain name is shown at once, and the spannable is stored as the tag to mark
            // which bind owns the pending icon load.
            holder.productNameTxt.setText(each.optString("productName"));
            holder.productNameTxt.setTag(msp);
            Glide.with(baseT).load(each.optString("singleRowActivityPrompt")).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // On screens below xxhdpi density the icon is drawn at two thirds of its
                    // intrinsic size, so a 60 by 30 drawable becomes 40 by 20; denser screens use
                    // the full size.
                    if (DensityUtil.getDeviceDensity(baseT) < DisplayMetrics.DENSITY_XXHIGH) {
                        resource.setBounds(0, 0, resource.getIntrinsicWidth() * 2 / 3, resource.getIntrinsicHeight() * 2 / 3);
                    } else {
                        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    }
                    ImageSpan span = new ImageSpan(resource);
                    msp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // If the holder was rebound in the meantime, its tag is another spannable or
                    // null, and applying this result would put the icon on a different product.
                    if (holder.productNameTxt.getTag() != msp) {
                        return;
                    }
                    holder.productNameTxt.setText(msp);
                }
            });
        } else {
            // Clearing the tag means any icon load still pending from an earlier bind of this
            // recycled holder is ignored when it completes.
            holder.productNameTxt.setTag(null);
            holder.productNameTxt.setText(each.optString("productName"));
        }
        //促销信息
        if (StringUtils.isNotBlank(each.optString("commodityTips"))) {
            baseT.showView(holder.freeShippingTxt);
            holder.freeShippingTxt.setText(each.optString("commodityTips"));
        } else {
            baseT.hideView(holder.freeShippingTxt, true);
        }
        //商品单价
        holder.productPriceTxt.setText(each.optString("priceUnionShow"));
        // optDouble yields NaN for a missing or non-numeric score, and NaN turns into the string
        // NaN, so both a zero score and an absent one hide the stars and the rating text.
        if (each.optDouble("productScore") == 0 || "NaN".equals("" + each.optDouble("productScore"))) {
            baseT.hideView(holder.rb, true);
            baseT.hideView(holder.shopRatingTxt, true);
        } else {
            baseT.showView(holder.rb);
            baseT.showView(holder.shopRatingTxt);
            holder.rb.setRating((float) each.optDouble("productScore"));
            holder.shopRatingTxt.setText(each.optDouble("productScore") + "");
        }

        holder.shopOrderCountTxt.setText(each.optString("soldCountShow"));

        JSONArray tags = each.optJSONArray("imgTips");
        // Old icons are removed first, because a recycled holder would otherwise keep the previous
        // product's tags.
        holder.tagsLayout.removeAllViews();
        for (int tags_i = 0; tags != null && tags_i < tags.length(); tags_i++) {
            String imgUrl = (String) tags.opt(tags_i);
            ImageView img = new ImageView(baseT);
            // Each icon is a square one twentieth of the screen width, for example 54 by 54 pixels
            // on a 1080-pixel-wide screen, with a 5-pixel gap on its right.
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(screenWidth / 20, screenWidth / 20);
            imgLp.setMargins(0, 0, 5, 0);
            img.setLayoutParams(imgLp);
            Glide.with(baseT).load(imgUrl).into(img);
            holder.tagsLayout.addView(img);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // taps; tracking runs whether or not a listener exists.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onShopItemClick(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
    }

    @Override
    public int getItemCount() {
        return AppUtil.isNull(datas) ? 0 : datas.length();
    }

    /**
     * Substitutes an empty array for null so the bind code can call optJSONObject without a null
     * check.
     */
    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * Keeps the array by reference and rebinds every visible card.
     */
    public void refreshDatas(JSONArray datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public void setShopItemClickListener(ShopItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }
}
