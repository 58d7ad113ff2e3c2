/*
 * Builds banner pages, one per JSON store object, each showing a title, a subtitle, a background
 * and up to three product images. The pages are sized from the screen width at bind time, not from
 * the layout file. Images are loaded through the BaseT passed to the two-argument constructor.
 */
package com.jaldalio.lite.t.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banner library calls onCreateHolder to inflate a page and onBindView to fill it with one
 * element of the list given to the constructor.
 */
public class StarShopAdapter extends BannerAdapter<JSONObject, StarShopAdapter.SelfPickTipsHolder> {
    private BaseT baseT;
    public StarShopAdapter(List<JSONObject> datas) {
        super(datas);
    }
    public StarShopAdapter(List<JSONObject> datas,BaseT baseT) {
        super(datas);
        this.baseT = baseT;
    }
    @Override
    public SelfPickTipsHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new SelfPickTipsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_star_shop_cell_item, parent, false));
    }
    /**
     * Caches every child view of one page once, so a rebind does no view lookups.
     */
    class SelfPickTipsHolder extends RecyclerView.ViewHolder {
        ImageView star_shop_bg;
        TextView store_title_tv;
        TextView store_sub_title_tv;
        ImageView star_shop_left_img;
        ImageView star_shop_left_tag_img;
        ImageView star_shop_middle_img;
        ImageView star_shop_middle_tag_img;
        ImageView star_shop_right_img;
        ImageView star_shop_right_tag_img;
        LinearLayout ll_banner;
        FrameLayout fl_shop1;
        FrameLayout fl_shop2;
        FrameLayout fl_shop3;
        View itemView;
        SelfPickTipsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.star_shop_bg = itemView.findViewById(R.id.star_shop_bg);
            this.store_title_tv = itemView.findViewById(R.id.store_title_tv);
            this.store_sub_title_tv = itemView.findViewById(R.id.store_sub_title_tv);
            this.star_shop_left_img = itemView.findViewById(R.id.star_shop_left_img);
            this.star_shop_left_tag_img = itemView.findViewById(R.id.star_shop_left_tag_img);
            this.star_shop_middle_img = itemView.findViewById(R.id.star_shop_middle_img);
            this.star_shop_middle_tag_img = itemView.findViewById(R.id.star_shop_middle_tag_img);
            this.star_shop_right_img = itemView.findViewById(R.id.star_shop_right_img);
            this.star_shop_right_tag_img = itemView.findViewById(R.id.star_shop_right_tag_img);
            this.ll_banner = itemView.findViewById(R.id.ll_banner);
            this.fl_shop1 = itemView.findViewById(R.id.fl_shop1);
            this.fl_shop2 = itemView.findViewById(R.id.fl_shop2);
            this.fl_shop3 = itemView.findViewById(R.id.fl_shop3);
        }
    }
    @Override
    public void onBindView(SelfPickTipsHolder holder, JSONObject data, int position, int size) {
        // A missing holder or store object leaves the page as it was.
        if(holder==null || data==null) return;
        holder.store_title_tv.setText(data.optString("storeTitle"));
        holder.store_sub_title_tv.setText(data.optString("storeSubTitle"));
        // The banner is two thirds of the screen width with a 3:2 aspect ratio. Multiplying before
        // dividing keeps integer precision: a 1080-pixel screen gives 1080*120/180 = 720 wide and
        // 720*80/120 = 480 high.
        int banner_width = ScreenUtils.getScreenWidth()*120/180;
        int banner_height = banner_width*80/120;
        // Both the background and the row of shops get the same size, so they overlap exactly.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(banner_width,banner_height);
        holder.star_shop_bg.setLayoutParams(layoutParams);
        holder.ll_banner.setLayoutParams(layoutParams);

        // The side icons are a quarter of the banner width and the middle one is 36/120 of it. For
        // a 720-pixel banner, that is 180 for each side icon, 216 for the middle and 36 for each
        // margin.
        int shop1_icon_width = banner_width / 4;
        int shop2_icon_width = banner_width * 36 / 120;
        int shop_icon_padding = banner_width / 20;
        LinearLayout.LayoutParams layoutParams_big = new LinearLayout.LayoutParams(shop1_icon_width, shop1_icon_width);
        // Margins are set only on the outer two icons, which puts the gaps on their outer and
        // inner sides around the larger middle icon.
        layoutParams_big.leftMargin=shop_icon_padding;
        layoutParams_big.rightMargin=shop_icon_padding;
        LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(shop2_icon_width, shop2_icon_width);
        LinearLayout.LayoutParams layoutParams_small = new LinearLayout.LayoutParams(shop1_icon_width, shop1_icon_width);
        layoutParams_small.leftMargin=shop_icon_padding;
        layoutParams_small.rightMargin=shop_icon_padding;
        holder.fl_shop1.setLayoutParams(layoutParams_big);
        holder.fl_shop2.setLayoutParams(layoutParams_middle);
        holder.fl_shop3.setLayoutParams(layoutParams_small);

        baseT.displayGifWithGlide(baseT,holder.star_shop_bg,data.optString("background"));
        JSONArray product = data.optJSONArray("productImgList");
        // A missing image list is treated as empty, so no product image is loaded.
        if(product==null) product = new JSONArray();
        // Pages are reused, so the old images are cleared first. Without this, a store with fewer
        // products would still show the images of an earlier store.
        holder.star_shop_left_img.setImageDrawable(null);
        holder.star_shop_middle_img.setImageDrawable(null);
        holder.star_shop_right_img.setImageDrawable(null);
        // Images fill left to right, and any entries past the third are ignored.
        if(product.length()==1){
            baseT.displayGifWithGlide(baseT,holder.star_shop_left_img,product.optString(0));
        }else if(product.length()==2){
            baseT.displayGifWithGlide(baseT,holder.star_shop_left_img,product.optString(0));
            baseT.displayGifWithGlide(baseT,holder.star_shop_middle_img,product.optString(1));
        }else if(product.length()>=3){
            baseT.displayGifWithGlide(baseT,holder.star_shop_left_img,product.optString(0));
            baseT.displayGifWithGlide(baseT,holder.star_shop_middle_img,product.optString(1));
            baseT.displayGifWithGlide(baseT,holder.star_shop_right_img,product.optString(2));
        }
    }
}
