/*
 * Shows a flat JSON array of products in a RecyclerView, one cell per element. Each cell has an
 * image, a discount tag, a conditional text tag, a price and a sold-out mark. refreshDatas swaps
 * in a new array and redraws. Clicks forward the product JSON to the listener set through
 * setShopItemClickListener.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class RecommendProductAdapter extends RecyclerView.Adapter<RecommendProductAdapter.ViewHolder> {

    private BaseT parentT;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty array, so the list shows nothing before refreshDatas.
     */
    private JSONArray allData = new JSONArray();
    private int padding, screenWidth, imgW, imgH;
    private ShopItemClickListener mClickListener;

    public RecommendProductAdapter(Activity activity) {
        parentT = ((BaseT) activity);
        mInflater = LayoutInflater.from(activity);

        padding = (int) activity.getResources().getDimension(R.dimen.common_6);
        screenWidth = DeviceInfo.getScreenWidth(activity);
        // Example: screenWidth 1080 and padding 18 give imgW (1080 − 54) / 3 = 342, and imgH
        // equals it.
        imgW = (screenWidth - 3 * padding) / 3;
        imgH = (int) (imgW * 1.0F);
    }

    public void setShopItemClickListener(ShopItemClickListener cli) {
        mClickListener = cli;
    }

    /**
     * Holds the given array itself and rebinds all rows; a null array yields zero items through
     * getItemCount.
     */
    public void refreshDatas(JSONArray data) {
        allData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.rv_common_recommend_cell, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendProductAdapter.ViewHolder holder, int position) {
        // With the numbers above, the image view is (1080 − 36) / 3 = 348 px square, placed inside
        // an imgW × imgH container of 342 px.
        int itemImageWidth = (screenWidth - 2 * padding) / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemImageWidth, itemImageWidth);
        holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
        holder.mImageView.setLayoutParams(params);
        JSONObject item = allData.optJSONObject(position);

        // Uses productImg0 when it is not blank, else productImg; unlike RecentlyViewedAdapter,
        // this loads the URL without rewriting it.
        String imgUrl = item.optString(StringUtils.isNotBlank(item.optString("productImg0")) ?
                "productImg0" : "productImg");
        holder.mLoadingBar.setVisibility(View.GONE);
        Glide.with(parentT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).into(holder.mImageView);
        //加载 tag
        Glide.with(parentT).load(item.optString("imgTip")).into(holder.tagImg);
        holder.tagImg.setVisibility(View.GONE);
        if (StringUtils.isBlank(item.optString("discountShow"))) {
            parentT.hideView(holder.tagTxt, true);
        } else {
            parentT.showView(holder.tagTxt);
            holder.tagTxt.getPaint().setFakeBoldText(true);
            holder.tagTxt.setText(item.optString("discountShow"));
        }
        JSONObject newFBK = item.optJSONObject("newFBKProductTextVO");
        // The checks run left to right, so newFbkTextShow is read only after newFBK passed the
        // AppUtil.isNull check. The tag shows only when fbkValue is 1 and the text is not blank.
        if (item.optInt("fbkValue") == 1 && !AppUtil.isNull(newFBK) && StringUtils.isNotBlank(newFBK.optString("newFbkTextShow"))) {
            parentT.showView(holder.tagFbkTxt);
            holder.tagFbkTxt.setText(newFBK.optString("newFbkTextShow"));
        } else {
            parentT.hideView(holder.tagFbkTxt, true);
        }
        holder.newPriceTxt.setText(item.optString("firstPriceShow"));
        // status 99 marks a sold-out product
        holder.soldOutImg.setVisibility(99L == item.optLong("status") ? View.VISIBLE : View.GONE);
        holder.soldOutImg.setImageResource(parentT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));

        // Set again on every bind, so a recycled cell reports its current product; only the
        // product JSON is passed, with no positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onShopItemClick(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    @Override
    public int getItemCount() {
        // When AppUtil.isNull reports the array as null, the count is 0.
        return !AppUtil.isNull(allData) ? allData.length() : 0;
    }

    /**
     * Finds each view once when the holder is created, so binding only sets values. Its own
     * itemView field hides the inherited one and holds the same view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView newPriceTxt, tagTxt, tagFbkTxt;
        GifImageView mImageView;

        ProgressBar mLoadingBar;
        FrameLayout leftLayout, imageLayout;
        View itemView;
        ImageView tagImg, soldOutImg;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            leftLayout = itemView.findViewById(R.id.shop_left_layout);
            imageLayout = itemView.findViewById(R.id.shop_left_image_layout);
            mLoadingBar = itemView.findViewById(R.id.shop_left_progress_bar);
            mImageView = itemView.findViewById(R.id.shop_left_img);
            tagImg = itemView.findViewById(R.id.shop_left_tag_img);
            tagTxt = itemView.findViewById(R.id.shop_left_tag_txt);
            tagFbkTxt=itemView.findViewById(R.id.shop_left_fbk_tag_txt);
            soldOutImg = itemView.findViewById(R.id.shop_left_sold_out_img);

            newPriceTxt = itemView.findViewById(R.id.shop_left_new_price_txt);
        }
    }

}
