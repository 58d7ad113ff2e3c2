/*
 * Shows a RecyclerView list of packages, each card showing status, address, express number and up
 * to four product thumbnails. Data arrives as a JSONArray through refreshDatas, which redraws the
 * whole list. Tapping a card opens the detail screen for that package, passing the expressNo.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.logistics.PackageTrackDetailT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.MyViewHolder> {

    private LayoutInflater mLayoutInflater;

    /**
     * Stays null until refreshDatas is called; getItemCount treats null as an empty list.
     */
    private JSONArray trackDatas;

    private BaseT parentT;

    /**
     * Holds the card's views, found once when the holder is created, so binding does not search
     * the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView orderStatusTxt;
        TextView adddressNameTxt;
        TextView expressNoTxt;
        LinearLayout imgLayout;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        ImageView iv4;
        LinearLayout moreLayout;

        public MyViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.track_item_layout);
            orderStatusTxt = (TextView) view.findViewById(R.id.order_status_txt);
            adddressNameTxt = (TextView) view.findViewById(R.id.adddress_name_txt);
            expressNoTxt = (TextView) view.findViewById(R.id.express_no_txt);
            imgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
            iv1 = (ImageView) view.findViewById(R.id.iv1);
            iv2 = (ImageView) view.findViewById(R.id.iv2);
            iv3 = (ImageView) view.findViewById(R.id.iv3);
            iv4 = (ImageView) view.findViewById(R.id.iv4);
            moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
        }
    }

    public TrackListAdapter(Context context) {
        parentT = (BaseT) context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the array as given and rebinds every row; passing null empties the list.
     */
    public void refreshDatas(JSONArray trackDatas) {
        this.trackDatas = trackDatas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = mLayoutInflater.inflate(R.layout.item_package_track, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The first card gets a full top margin and later cards half of it, so the gap above the
        // first card matches the side margins.
        int margin = (int) parentT.getResources().getDimension(R.dimen.common_8);
        //Setting view margins
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        if (position == 0) {
            layoutParams.setMargins(margin, margin, margin, 0);
        } else {
            layoutParams.setMargins(margin, margin / 2, margin, 0);
        }
        holder.itemLayout.setLayoutParams(layoutParams);

        // optJSONObject returns null for a non-object entry, and the optString calls below would
        // then throw.
        final JSONObject item = trackDatas.optJSONObject(position);
        // Order status
        holder.orderStatusTxt.setText(item.optString("logisticStatusShow"));
        // Logistics destination
        holder.adddressNameTxt.setText(item.optString("address"));
        // Tracking number
        holder.expressNoTxt.setText(String.format("Express No.%s", item.optString("expressNo")));
        // Product image
        JSONArray productImageUrlList = item.optJSONArray("productImageUrlList");
        int count = productImageUrlList == null ? 0 : productImageUrlList.length();
        // At most 4 images; the "more" layout shows when there are more
        if (count > 4) {
            parentT.showView(holder.moreLayout);
        } else {
            parentT.hideView(holder.moreLayout,true);
        }
        // Loads at most four images into fixed slots; e.g. 6 URLs fill iv1–iv4 and show "more",
        // while 2 URLs fill iv1 and iv2 and the next loop clears iv3 and iv4.
        for (int i = 0; i < (count >4 ? 4 : count); i++){
            if (i == 0){
                Glide.with(parentT).load(productImageUrlList.optString(i)).into(holder.iv1);
            }else if (i == 1){
                Glide.with(parentT).load(productImageUrlList.optString(i)).into(holder.iv2);
            }else if (i == 2){
                Glide.with(parentT).load(productImageUrlList.optString(i)).into(holder.iv3);
            }else {
                Glide.with(parentT).load(productImageUrlList.optString(i)).into(holder.iv4);
            }
        }
        // Image views left unused by this package are cleared.
        ImageView[] imageViews = {holder.iv1, holder.iv2, holder.iv3, holder.iv4};
        for (int i = (count > 4 ? 4 : count); i < 4; i++) {
            Glide.with(parentT).clear(imageViews[i]);
        }

        // The listener captures this row's item, so it is set again on each bind for recycled
        // holders.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentT.open(PackageTrackDetailT.class, "expressNo", item.optString("expressNo"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackDatas == null ? 0 : trackDatas.length();
    }

}
