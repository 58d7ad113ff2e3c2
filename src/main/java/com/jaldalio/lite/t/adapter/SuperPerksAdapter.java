/*
 * RecyclerView adapter that shows perk products from a JSONArray as cards with an image, a name, a
 * button label and an optional tag. Data arrives only through refreshDatas, which swaps the array
 * and redraws every row; getItemCount and onBindViewHolder both treat a null array as empty. A tap
 * passes the bound JSON object to the ShopItemClickListener when one is set, then forwards the
 * view to analytics tracking.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SuperPerksAdapter extends RecyclerView.Adapter<SuperPerksAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private BaseT baseT;
    /**
     * Null until refreshDatas is called; the adapter then reports zero items.
     */
    private JSONArray datas;

    /**
     * The activity must be a BaseT, or the cast throws ClassCastException.
     */
    public SuperPerksAdapter(Activity activity) {
        super();

        this.mInflater = LayoutInflater.from(activity);
        this.baseT = (BaseT) activity;
        this.screenWidth = DeviceInfo.getScreenWidth(activity);
    }

    /**
     * Looks up the child views once per inflated row so each bind can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        // 根据具体的Item的视图定义
        View convertView;
        LinearLayout itemLayout;
        ImageView productImg;
        TextView productNameTxt;
        TextView tagTxt;
        TextView takeFreeTxt;

        public ViewHolder(View v) {
            super(v);
            convertView = v;
            itemLayout = (LinearLayout) v.findViewById(R.id.ll_main_content);
            productImg = (ImageView) v.findViewById(R.id.product_img);
            productNameTxt = (TextView) v.findViewById(R.id.product_name_txt);
            tagTxt = (TextView) v.findViewById(R.id.tag_txt);
            takeFreeTxt = (TextView) v.findViewById(R.id.take_free_txt);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the root's XML layout attributes
        // while leaving attachment to the RecyclerView.
        View itemView = mInflater.inflate(R.layout.item_earn_coins_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperPerksAdapter.ViewHolder holder, int position) {

        // Reads through getDatas so that a null array behaves as an empty one.
        final JSONObject each = getDatas().optJSONObject(position);
        // Margins are reapplied on every bind: common_30 on the left and right, half of it on top,
        // none at the bottom; e.g. 30 px gives 30, 15, 30, 0.
        int leftRightMargin = (int) baseT.getResources().getDimension(R.dimen.common_30);
        //setMargins (int left,int top,int right,int bottom)：
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        // The cast requires ll_main_content to sit inside a LinearLayout in the item layout.
        layoutParams.setMargins(leftRightMargin, leftRightMargin / 2, leftRightMargin, 0);
        holder.itemLayout.setLayoutParams(layoutParams);

        //图片加载
        String imgName = !StringUtils.isNotBlank(each.optString("productImg0")) ? "productImg" : "productImg0";
        // imgName is "productImg0" unless that value is blank (missing, empty or whitespace), in
        // which case "productImg" is read instead.
        String productImgLink = each.optString(imgName);
        Glide.with(baseT).load(productImgLink)
                .placeholder(R.drawable.product_detail_default_bg2)
                .into(holder.productImg);

        holder.productNameTxt.setText(each.optString("productName"));
        holder.takeFreeTxt.setText(each.optString("productButton"));

        //tag
        boolean isShowTag;
        // The tag shows only when "productIcon" holds non-blank text, and that text becomes the
        // tag's label.
        if (StringUtils.isNotBlank(each.optString("productIcon"))) {
            isShowTag = true;
        } else {
            isShowTag = false;
        }
        if (isShowTag) {
            baseT.showView(holder.tagTxt);
            holder.tagTxt.setText(each.optString("productIcon"));
        } else {
            // Hidden otherwise, so a reused row does not keep the previous item's tag.
            baseT.hideView(holder.tagTxt, true);
        }

        // Rebuilt on each bind so the listener captures the item currently shown.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onShopItemClick(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero whenever AppUtil.isNull reports the array as null.
        return !AppUtil.isNull(datas) ? datas.length() : 0;
    }

    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * Stores the caller's array reference, so later edits to that array appear at the next bind;
     * notifyDataSetChanged redraws every row.
     */
    public void refreshDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    private ShopItemClickListener mClickListener;

    public void setShopItemClickListener(ShopItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }


}
