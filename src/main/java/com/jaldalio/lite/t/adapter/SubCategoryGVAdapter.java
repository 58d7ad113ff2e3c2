/*
 * Renders each JSON sub-category of one parent category as a square image cell with its name
 * underneath, for use in a grid. The constructor fixes the cell size once from the screen width;
 * getView reuses or inflates a cell, and fillConvertView binds the text, image and click handling.
 * A click reports the item, its position and the parent position given at construction to the
 * listener set through setOnItemClickListener, then forwards the view to analytics tracking.
 */
package com.jaldalio.lite.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SubCategoryGVAdapter extends JsonArrayAdapter {

    /**
     * Optional; while it is null, clicks still reach analytics but nothing else.
     */
    private ItemClickListener onClickListener;

    public void setOnItemClickListener(ItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface ItemClickListener {
        /**
         * subPos is the row within this adapter; parentPos is the value passed to the constructor.
         */
        void onItemClick(JSONObject detail,int subPos,int parentPos);
    }

    private BaseT baseT;
    private int padding;
    private int screenWidth;
    private int imgW, imgH;
    /**
     * Lets a listener shared by several grids tell which parent category a click came from.
     */
    private int parentCategoryPos;

    public SubCategoryGVAdapter(BaseT baseT,int parentCategoryPos) {
        super(baseT);
        this.baseT = baseT;
        padding = (int) baseT.getResources().getDimension(R.dimen.common_2);
        screenWidth = DeviceInfo.getScreenWidth(baseT);
        // Takes 23/36 of the screen width, minus one padding, and splits it over three columns;
        // e.g. 1080 px wide with a padding of 4 gives (690 - 4) / 3 = 228 px. Integer division
        // rounds down at each step.
        imgW = (screenWidth * 23 / 36 - padding) / 3;
        // Cells are square.
        imgH = imgW;
        this.parentCategoryPos = parentCategoryPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so fillConvertView sets the layout params it needs
            // explicitly.
            convertView = mInflater.inflate(R.layout.product_detail_shop_cell, null);
        }
        JSONObject each = (JSONObject) getItem(position);
        fillConvertView(convertView, each, position);

        return convertView;
    }

    public void fillConvertView(View convertView, final JSONObject each, final int position) {
        TextView priceTxt = ViewHolder.get(convertView, R.id.shop_new_price_txt);
        GifImageView shopImg = ViewHolder.get(convertView, R.id.shop_img);
        ProgressBar shopProgressBar = ViewHolder.get(convertView, R.id.shop_progress_bar);
        FrameLayout shopImgLayout = ViewHolder.get(convertView, R.id.shop_image_layout);


        baseT.initViewFont(priceTxt);
        // Clears the view's padding so the name sits flush under the image.
        priceTxt.setPadding(0, 0, 0, 0);
        priceTxt.setText(each.optString("categoryName"));

        // The image gets FrameLayout params because it sits in the frame, and the frame gets
        // LinearLayout params for its own parent; both use the same square size.
        shopImg.setLayoutParams(new FrameLayout.LayoutParams(imgW, imgH));
        shopImgLayout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));

        String imgName = each.optString("image");
        // A missing "image" key yields an empty name, which is passed on unchanged together with
        // the size suffix.
        String productImgLink = baseT.getImageUrl(imgName, "_152_111");
        // The progress bar is hidden before loading; the Glide placeholder covers the cell while
        // the image loads.
        baseT.hideView(shopProgressBar, true);

        Glide.with(baseT).load(productImgLink)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.product_detail_default_bg2)

                .into(shopImg);

        // A new listener is set on every bind, so a reused cell reports the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClick(each,position,parentCategoryPos);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


}
