/*
 * Lists products from a JSONArray in a RecyclerView, reusing the item_im_product card layout. Each
 * row shows the product image and name, hides the time view, and relabels the card's button with
 * the send_txt string. Tapping that button passes the row's product JSON to the SendClickListener.
 * refreshDatas replaces the backing array and redraws every row.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImProductAdapter extends RecyclerView.Adapter<ImProductAdapter.MyViewHolder> {

    private BaseT baseT;
    private LayoutInflater mLayoutInflater;
    private JSONArray productDatas;
    /**
     * May be null, in which case taps only record the analytics event.
     */
    private SendClickListener defaultClickListener;


    public ImProductAdapter(Context context, SendClickListener defaultClickListener) {
        // The context must be a BaseT, or this cast fails.
        baseT = (BaseT) context;
        mLayoutInflater = LayoutInflater.from(context);
        this.defaultClickListener = defaultClickListener;
    }

    public void refreshDatas(JSONArray messageDatas) {
        this.productDatas = messageDatas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_im_product, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // No null check is needed here: getItemCount returns 0 while productDatas is null, so
        // RecyclerView binds nothing.
        final JSONObject message = productDatas.optJSONObject(position);
        holder.timeTxt.setVisibility(View.GONE);
        Glide.with(baseT).load(message.optString("productImageUrl")).into(holder.productImg);
        holder.productNameTxt.setText(message.optString("productName"));
        // The button keeps its view id but is relabeled, and its listener forwards the product to
        // the callback.
        holder.viewProductTxt.setText(baseT.id2String(R.string.send_txt));
        holder.viewProductTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultClickListener!=null){
                    defaultClickListener.onClickSend(message);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return productDatas == null ? 0 : productDatas.length();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeTxt;
        ImageView productImg;
        TextView productNameTxt;
        TextView viewProductTxt;

        public MyViewHolder(View itemView) {
            super(itemView);

            timeTxt = itemView.findViewById(R.id.time_txt);
            productImg = itemView.findViewById(R.id.product_img);
            productNameTxt = itemView.findViewById(R.id.product_name_txt);
            viewProductTxt = itemView.findViewById(R.id.view_product_txt);
        }
    }

    /**
     * This is a separate type from ImOrdersAdapter.SendClickListener despite the same shape; it
     * receives the product JSON of the tapped row.
     */
    public interface SendClickListener {
        void onClickSend(JSONObject obj);
    }
}
