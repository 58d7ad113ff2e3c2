/*
 * Binds one row of a three-column product grid from a shared JSONArray. setupDatas stores the
 * array, and each setupShopCellView call maps a row position to three consecutive items, filling
 * each cell through fillShopCellView. Alongside image, discount tag, price and sold-out badge,
 * each cell can show an fbk text tag. Sizes come from the screen width and a common_6 padding,
 * computed once in the constructor. Clicks hand the bound item to the ShopItemClickListener last
 * set, then go to Sensors Data auto-tracking.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ShopTripleView {
    /**
     * Takes the item's JSONObject plus any number of extra arguments.
     */
    public interface ShopItemLongClickListener {
        void onShopItemLongClick(JSONObject jsonObject, Object... obs);
    }

    private BaseT baseT;
    private int screenWidth;
    private int padding;
    private int imgW;
    private int imgH;
    private JSONArray datas;

    /**
     * The activity must be a BaseT, or the cast throws. With a 1080 px screen and 18 px padding,
     * imgW = (1080 - 54) / 3 = 342, and imgH equals it since the factor is 1.0.
     */
    public ShopTripleView(Activity activity) {
        baseT = (BaseT) activity;
        final Resources mRes = activity.getResources();
        padding = (int) mRes.getDimension(R.dimen.common_6);

        screenWidth = DeviceInfo.getScreenWidth(activity);
        imgW = (screenWidth - padding * 3) / 3;
        imgH = (int) (imgW * (1.0f));
    }

    public void setSearchSimilarStatus(boolean statu) {
        openSearchSimilarStatus = statu;
    }

    /**
     * Keeps the reference as given; null is allowed and reads as empty.
     */
    public void setupDatas(JSONArray datas) {
        this.datas = datas;
    }

    /**
     * An unset array reads as empty, so every cell hides rather than throwing.
     */
    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * Row position p fills items 3p, 3p+1 and 3p+2; for p = 1 these are 3, 4 and 5. Each child is
     * found by id under the row view through ViewHolder.get.
     */
    public void setupShopCellView(View view, int position, boolean merge) {

        final FrameLayout left = (FrameLayout) ViewHolder.get(view, R.id.shop_left_layout);// 左
        final FrameLayout leftImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_left_image_layout);
        final ProgressBar leftPb = (ProgressBar) ViewHolder.get(view, R.id.shop_left_progress_bar);
        final GifImageView leftImg = (GifImageView) ViewHolder.get(view, R.id.shop_left_img);// 图标
        final ImageView leftTagImg = (ImageView) ViewHolder.get(view, R.id.shop_left_tag_img);// 标签
        final TextView leftTagTxt = (TextView) ViewHolder.get(view, R.id.shop_left_tag_txt);// 文本
        final TextView fbkLeftTagTxt = (TextView) ViewHolder.get(view, R.id.shop_left_fbk_tag_txt);
        final ImageView leftSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_left_sold_out_img);// 字样
        final TextView leftNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_left_new_price_txt);// 金额
        fillShopCellView(position * 3, left, leftImgLayout, leftPb, leftImg, leftTagImg, leftTagTxt, fbkLeftTagTxt, leftSoldOutImg, leftNewPriceTxt);

        final FrameLayout middle = (FrameLayout) ViewHolder.get(view, R.id.shop_middle_layout);// 中
        final FrameLayout middleImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_middle_image_layout);
        final ProgressBar middlePb = (ProgressBar) ViewHolder.get(view, R.id.shop_middle_progress_bar);
        final GifImageView middleImg = (GifImageView) ViewHolder.get(view, R.id.shop_middle_img);// 图标
        final ImageView middleTagImg = (ImageView) ViewHolder.get(view, R.id.shop_middle_tag_img);// 标签
        final TextView middleTagTxt = (TextView) ViewHolder.get(view, R.id.shop_middle_tag_txt);// 文本
        final TextView fbkMiddleTagTxt = (TextView) ViewHolder.get(view, R.id.shop_middle_fbk_tag_txt);
        final ImageView middleSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_middle_sold_out_img);// 字样
        final TextView middleNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_middle_new_price_txt);// 金额
        fillShopCellView(position * 3 + 1, middle, middleImgLayout, middlePb, middleImg, middleTagImg, middleTagTxt, fbkMiddleTagTxt, middleSoldOutImg, middleNewPriceTxt);

        final FrameLayout right = (FrameLayout) ViewHolder.get(view, R.id.shop_right_layout);// 右
        final FrameLayout rightImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_right_image_layout);
        final ProgressBar rightPb = (ProgressBar) ViewHolder.get(view, R.id.shop_right_progress_bar);
        final GifImageView rightImg = (GifImageView) ViewHolder.get(view, R.id.shop_right_img);// 图标
        final ImageView rightTagImg = (ImageView) ViewHolder.get(view, R.id.shop_right_tag_img);// 标签
        final TextView rightTagTxt = (TextView) ViewHolder.get(view, R.id.shop_right_tag_txt);// 文本
        final TextView fbkRightTagTxt = (TextView) ViewHolder.get(view, R.id.shop_right_fbk_tag_txt);
        final ImageView rightSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_right_sold_out_img);// 字样
        final TextView rightNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_right_new_price_txt);// 金额
        fillShopCellView(position * 3 + 2, right, rightImgLayout, rightPb, rightImg, rightTagImg, rightTagTxt, fbkRightTagTxt, rightSoldOutImg, rightNewPriceTxt);

        // Top and side padding are set on every bind. Bottom padding is added only when merge is
        // true; with merge false the next row's top padding is the only gap between rows.
        view.setPadding(padding, padding, padding, merge ? padding : 0);
    }

    /**
     * The cell is made visible first because a rebound view may still be hidden from an earlier
     * bind. An index at or beyond the array length hides it: with 4 items, row 1 shows index 3 and
     * hides 4 and 5.
     */
    private void fillShopCellView(final int index, FrameLayout cell, FrameLayout cellImgLayout, ProgressBar cellPb, GifImageView cellImg, ImageView cellTagImg, TextView cellTagTxt, TextView fbkTagTxt, ImageView cellSoldOutImg, TextView cellNewPriceTxt) {
        cell.setVisibility(View.VISIBLE);
        if (getDatas().length() <= index) {
            cell.setVisibility(View.GONE);
            return;
        }

        // The image size uses two paddings: for 1080 px and 18 px, w = (1080 - 36) / 3 = 348, set
        // inside a 342 px container.
        int w = (screenWidth - padding * 2) / 3;
        cellImg.setLayoutParams(new FrameLayout.LayoutParams(w, w));
        cellImgLayout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));

        final JSONObject item = getDatas().optJSONObject(index);

        // ---图标
        final String imgKey = StringUtils.isNotBlank(item.optString("productImg0")) ? "productImg0" : "productImg";
        // The key above picks productImg0 when it is non-blank, else productImg. That value and
        // the _152_111 suffix go to baseT.getImageUrl.
        final String imgUrl = baseT.getImageUrl(item.optString(imgKey), "_152_111");
        // The progress bar is hidden up front, and Glide shows the placeholder drawable until the
        // image loads.
        cellPb.setVisibility(View.GONE);
        Glide.with(baseT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).into(cellImg);
        // ---标签
        Glide.with(baseT).load(item.optString("imgTip")).into(cellTagImg);
        cellTagImg.setVisibility(View.GONE);
        // A blank or missing discountShow hides the text tag; otherwise it shows that text in fake
        // bold.
        if (StringUtils.isBlank(item.optString("discountShow"))) {
            baseT.hideView(cellTagTxt, true);
        } else {
            baseT.showView(cellTagTxt);
            cellTagTxt.getPaint().setFakeBoldText(true);
            cellTagTxt.setText(item.optString("discountShow"));
        }
        // The fbk tag needs fbkValue equal to 1 and non-blank fbkTextShow. A missing or
        // non-numeric fbkValue reads as 0, so the tag is hidden.
        if (item.optInt("fbkValue") == 1 && StringUtils.isNotBlank(item.optString("fbkTextShow"))) {
            baseT.showView(fbkTagTxt);
            fbkTagTxt.setText(item.optString("fbkTextShow"));
        } else {
            baseT.hideView(fbkTagTxt, true);
        }

        // ---金额
        cellNewPriceTxt.setText(item.optString("priceUnionShow"));
        // status 99 shows the sold-out badge
        cellSoldOutImg.setVisibility(99 == item.optLong("status") ? View.VISIBLE : View.GONE);
        cellSoldOutImg.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));

        // The listener is read when the click happens, so one set after binding still receives the
        // item captured at bind time.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onShopItemClick(item);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    private boolean openSearchSimilarStatus;

    /**
     * May be null, in which case clicks are only tracked.
     */
    private ShopItemClickListener mClickListener;

    public void setShopItemClickListener(ShopItemClickListener l) {
        mClickListener = l;
    }

}
