/*
 * Renders one card per payment group. Each group's storeOrderVOList entries are inflated as seller
 * rows and filled by one shared OrderSellerItemView. The adapter registers itself as that view's
 * OperateOrderInterface and forwards track, refresh, delete and cancel for the store order to
 * OnOperateNewOrderListener. The pay button is driven by the group's canPayByPayNo flag and passes
 * the whole group object. Every forward checks for a null listener, so without one, taps only
 * reach analytics tracking.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.OrderSellerItemView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersNewAdapter extends RecyclerView.Adapter<OrdersNewAdapter.ViewHolder> implements OrderSellerItemView.OperateOrderInterface {

    private LayoutInflater mInflater;
    private OnOperateNewOrderListener mOperateNewOrderInterface;
    private BaseT baseT;
    private int btnWidth, btnHeight, margin;
    private JSONArray datas;
    /**
     * A single helper instance serves every seller row of every card. setupView is handed each
     * row's own view, so the helper itself holds no per-row views.
     */
    private OrderSellerItemView mOrderSellerItemView;

    public void setOnOperateNewOrderListener(OnOperateNewOrderListener mOperateNewOrderInterface) {
        this.mOperateNewOrderInterface = mOperateNewOrderInterface;
    }

    public OrdersNewAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;
        // The cast to BaseT throws ClassCastException when the Activity is not a BaseT.
        mOrderSellerItemView = new OrderSellerItemView(baseT);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_order_new, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final JSONObject each = getDatas().optJSONObject(position);
        JSONArray storeOrderVOList = each.optJSONArray("storeOrderVOList");
        // Every card uses half the common_8 margin on top. A local here hides the margin field for
        // the rest of the bind.
        int margin=(int)baseT.getResources().getDimension(R.dimen.common_8);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        layoutParams.setMargins(margin, margin/2, margin, 0);
        holder.itemLayout.setLayoutParams(layoutParams);

        // Rows left over from a recycled holder are removed before this group's store orders are
        // added.
        holder.sellerProductLayout.removeAllViews();
        // A missing or null storeOrderVOList leaves the seller container empty, without throwing.
        for(int m=0;storeOrderVOList!=null&&m<storeOrderVOList.length();m++){
            JSONObject storeOrder = storeOrderVOList.optJSONObject(m);
            // The row is inflated with no parent, so its root layout attributes are not applied.
            // addView gives it the LinearLayout's default params.
            View view = mInflater.inflate(R.layout.item_seller_my_order, null);
            mOrderSellerItemView.setupView(view, storeOrder);
            // The adapter re-registers itself for each row, so seller-row actions come back
            // through the do* methods below.
            mOrderSellerItemView.setOperateOrderInterface(this);
            holder.sellerProductLayout.addView(view);
        }

        // GONE removes the pay button from the layout when the group cannot be paid by pay number.
        holder.payBtn.setVisibility(each.optBoolean("canPayByPayNo") ? View.VISIBLE : View.GONE);
        holder.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOperateNewOrderInterface!=null){
                    mOperateNewOrderInterface.onPayOrder(each);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return AppUtil.isNull(datas) ? 0 : datas.length();
    }

    private JSONArray getDatas(){
        return datas==null ? new JSONArray() : datas;
    }

    public void refreshDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * The forwarded callbacks receive the single store order from the seller row, unlike
     * onPayOrder, which receives the whole group.
     */
    @Override
    public void doTrack(JSONObject storeOrder) {
        if(mOperateNewOrderInterface!=null){
            mOperateNewOrderInterface.onTrackOrder(storeOrder);
        }
    }

    @Override
    public void doRefresh(JSONObject storeOrder) {
        if(mOperateNewOrderInterface!=null){
            mOperateNewOrderInterface.onRefreshOrder(storeOrder);
        }
    }

    @Override
    public void doDelete(JSONObject storeOrder) {
        if(mOperateNewOrderInterface!=null){
            mOperateNewOrderInterface.onDeleteOrder(storeOrder);
        }
    }

    @Override
    public void doCancel(JSONObject storeOrder) {
        if(mOperateNewOrderInterface!=null){
            mOperateNewOrderInterface.onCancelOrder(storeOrder);
        }
    }

    /**
     * The listener gets the payment group for pay and the individual store order for the other
     * four actions.
     */
    public interface OnOperateNewOrderListener {
        void onPayOrder(JSONObject order);
        void onCancelOrder(JSONObject order);
        void onTrackOrder(JSONObject order);
        void onRefreshOrder(JSONObject order);
        void onDeleteOrder(JSONObject order);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        LinearLayout itemLayout;
        LinearLayout sellerProductLayout;
        View lineView;
        TextView payBtn;

        public ViewHolder(View view) {
            super(view);
            this.convertView = view;
            sellerProductLayout = view.findViewById(R.id.seller_product_layout);
            lineView = view.findViewById(R.id.line_view);
            payBtn = view.findViewById(R.id.pay_btn);
            itemLayout=(LinearLayout)view.findViewById(R.id.order_detail_item_layout);
        }
    }
}
