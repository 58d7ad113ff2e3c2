/*
 * Shows low-priced products from a JSON array in a RecyclerView, each cell with an image and a
 * price string, and hands a tapped product's JSON object to a listener. refreshDatas replaces the
 * array as a whole and redraws every cell; until it is first called the adapter reports zero
 * items. Each click is also reported to the analytics tracker after the listener runs.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LowPriceProductAdapter extends RecyclerView.Adapter<LowPriceProductAdapter.MyViewHolder> {
    private Context parentT;
    private LayoutInflater mLayoutInflater;
    private JSONArray lowPriceProductDatas;
    private AddLowPriceProductListener mAddLowPriceProductListener;

    public LowPriceProductAdapter(Context parentT, AddLowPriceProductListener mAddLowPriceProductListener) {
        this.parentT = parentT;
        this.mAddLowPriceProductListener = mAddLowPriceProductListener;
        mLayoutInflater = LayoutInflater.from(parentT);
    }

    /**
     * Keeps the array by reference rather than merging it, and notifyDataSetChanged rebinds the
     * visible cells; passing null empties the list because getItemCount counts null as zero.
     */
    public void refreshDatas(JSONArray jsonArray) {
        this.lowPriceProductDatas = jsonArray;
        this.notifyDataSetChanged();
    }

    public interface AddLowPriceProductListener {
        void addLowPriceProduct(JSONObject lowPriceProduct);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_new_product, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // optJSONObject returns null for an entry that is not a JSON object, so every entry needs
        // to be an object; missing productImg0 or firstPriceShow keys come back as empty strings.
        JSONObject each=lowPriceProductDatas.optJSONObject(position);
        Glide.with(parentT).load(each.optString("productImg0")).placeholder(R.drawable.product_detail_default_bg2).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.productImg);
        holder.productPrice.setText(each.optString("firstPriceShow"));

        // Set on every bind so a recycled cell always shows the add button.
        holder.addBtn.setVisibility(View.VISIBLE);
        // The listener captures this row's JSON object, so a tap reports the product bound at that
        // moment; a null listener only skips the callback, and tracking still runs.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddLowPriceProductListener != null) {
                    mAddLowPriceProductListener.addLowPriceProduct(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

    }

    @Override
    public int getItemCount() {
        return lowPriceProductDatas == null ? 0 : lowPriceProductDatas.length();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView productImg;
        TextView productPrice;
        TextView addBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            productImg = itemView.findViewById(R.id.sdv_product);
            productPrice = itemView.findViewById(R.id.tv_money);
            addBtn = itemView.findViewById(R.id.add_btn);
        }
    }
}
