/*
 * Lists order cards in a RecyclerView, one item_im_order row per entry in a JSONArray. Each row
 * shows the order number, status, amount paid, creation time and buyer account name, plus one
 * sub-row per product built by the shared ImOrderItemView. Tapping send hands the whole order
 * object to the SendClickListener given at construction. The two copy buttons put the order number
 * or the account name on the clipboard and show a toast.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.blankj.utilcode.util.ClipboardUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.ImOrderItemView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImOrdersAdapter extends RecyclerView.Adapter<ImOrdersAdapter.MyViewHolder> {

    private BaseT baseT;
    private LayoutInflater mLayoutInflater;
    private JSONArray messageDatas;
    /**
     * May be null, in which case send taps only record the analytics event.
     */
    private SendClickListener defaultClickListener;
    private ImOrderItemView mImOrderItemView;

    public ImOrdersAdapter(Context context, SendClickListener defaultClickListener) {
        // The context must be a BaseT, or this cast fails.
        baseT = (BaseT) context;
        mLayoutInflater = LayoutInflater.from(context);
        this.defaultClickListener = defaultClickListener;
        mImOrderItemView = new ImOrderItemView((BaseT) context);
    }

    /**
     * The array is kept by reference, and all rows redraw.
     */
    public void refreshDatas(JSONArray messageDatas) {
        this.messageDatas = messageDatas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_im_order, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Binding is skipped when AppUtil.isNull flags the array.
        if(AppUtil.isNull(messageDatas)){
            return;
        }
        // The three listeners below capture this row's order and are replaced on every bind, so a
        // recycled row always acts on its current order.
        final JSONObject message = messageDatas.optJSONObject(position);

        // This list shows no timestamps, so the layout's time view is hidden.
        holder.timeTxt.setVisibility(View.GONE);
        holder.orderNoTxt.setText(String.format("Order NO.:%s",message.optString("storeOrderNo")));
        holder.orderStatusTxt.setText(message.optString("statusShow"));
        holder.totalCountTxt.setText(String.format("Amount paid:%s",message.optString("realPayAmountShow")));
        holder.createTimeTxt.setText(message.optString("createOrderTimeShow"));
        holder.buyerIdTxt.setText(message.optString("accountName"));

        JSONArray productArray = message.optJSONArray("productOrderList");
        // Clearing first keeps a recycled row from holding the previous order's product sub-rows.
        holder.sellerProductLayout.removeAllViews();
        for (int i = 0; productArray != null && i < productArray.length(); i++) {
            JSONObject productObj = productArray.optJSONObject(i);

            // A null root means addView supplies the container's default layout params.
            View itemView = mLayoutInflater.inflate(R.layout.item_im_sub_order, null);
            mImOrderItemView.setupView(itemView, productObj);
            holder.sellerProductLayout.addView(itemView);
        }

        holder.sendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultClickListener!=null){
                    defaultClickListener.onClickSend(message);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.copyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyText(message.optString("storeOrderNo"));
                baseT.toast(baseT.id2String(R.string.im_copied_clipboard));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.copyBuyerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyText(message.optString("accountName"));
                baseT.toast(baseT.id2String(R.string.im_copied_clipboard));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return messageDatas == null ? 0 : messageDatas.length();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeTxt;
        TextView orderNoTxt;
        TextView copyTxt;
        TextView orderStatusTxt;
        LinearLayout sellerProductLayout;
        TextView buyerIdTxt;
        TextView copyBuyerTxt;
        TextView createTimeTxt;
        TextView totalCountTxt;
        TextView sendTxt;

        public MyViewHolder(View itemView) {
            super(itemView);

            timeTxt = itemView.findViewById(R.id.time_txt);
            orderNoTxt = itemView.findViewById(R.id.order_no_txt);
            copyTxt = itemView.findViewById(R.id.copy_txt);
            sendTxt = itemView.findViewById(R.id.send_txt);
            orderStatusTxt = itemView.findViewById(R.id.order_status_txt);
            sellerProductLayout = itemView.findViewById(R.id.seller_product_layout);
            totalCountTxt = itemView.findViewById(R.id.total_count_txt);
            buyerIdTxt = itemView.findViewById(R.id.buyer_id_txt);
            copyBuyerTxt = itemView.findViewById(R.id.copy_buyer_txt);
            createTimeTxt = itemView.findViewById(R.id.create_time_txt);
        }
    }

    /**
     * Callback for the send button; it receives the order JSON object exactly as bound to the row.
     */
    public interface SendClickListener {
        void onClickSend(JSONObject obj);
    }
}
