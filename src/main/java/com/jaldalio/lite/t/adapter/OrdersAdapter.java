/*
 * Renders one card per order object in a RecyclerView. Each card shows a store header, a nested
 * list of the order's items, an optional feedback-coupon strip and up to six action buttons built
 * from the order's boolean flags. Data comes in through refreshDatas. Every tap on a button, a
 * nested item or the card body goes to OperateOrderInterface with the whole order JSON. The host
 * Activity must be a BaseT, and setOperateOrderInterface must be called before the user can tap,
 * because the click listeners call it directly.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.CustomListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    /**
     * The inflater and BaseT are both taken from the Activity given to the constructor, so views
     * and resources share that Activity's context.
     */
    private LayoutInflater mInflater;
    private BaseT baseT;
    private int btnWidth, btnHeight, margin;
    private ShopItemClickListener mClickListener;
    private JSONArray datas;
    private OperateOrderInterface mOperateOrderInterface;

    public void setOperateOrderInterface(OperateOrderInterface operateOrderInterface) {
        this.mOperateOrderInterface = operateOrderInterface;
    }

    /**
     * The cast to BaseT throws ClassCastException for any other Activity. margin is a fortieth of
     * the screen width (1080px gives 27px) and is used as the gap between action buttons.
     */
    public OrdersAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;

        Drawable d = context.getResources().getDrawable(R.drawable.buy_btn);
        btnWidth = d.getIntrinsicWidth() + (int)(context.getResources().getDimension(R.dimen.common_5));
        btnHeight = d.getIntrinsicHeight();
        margin = DeviceInfo.getScreenWidth(context) / 40;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_order, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        // Reads the order at this position. getDatas substitutes an empty array when no data was
        // set.
        final JSONObject each = getDatas().optJSONObject(position);
        int itemMargin=(int)baseT.getResources().getDimension(R.dimen.common_8);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        // The first card gets the full top margin and later cards get half, so stacked cards are
        // evenly spaced. If common_8 resolves to 16px, the first card's top margin is 16px and the
        // rest are 8px.
        if(position==0) {
            layoutParams.setMargins(itemMargin, itemMargin, itemMargin, 0);
        }else{
            layoutParams.setMargins(itemMargin, itemMargin/2, itemMargin, 0);
        }
        holder.itemLayout.setLayoutParams(layoutParams);
        holder.storeNameTxt.setText(String.format("%s %s",
                each.optString("shopNamePref"), each.optString("storeName")));
        holder.orderStatusTxt.setText(each.optString("statusShowEn"));

        Glide.with(baseT).load(each.optString("storeHeadPhoto")).placeholder(R.drawable.store_logo)
                .into(holder.storeLogoImg);

        // A fresh nested adapter is made on every bind, so a recycled card never shows the
        // previous order's items.
        final MyOrdersItemsAdapter adapter = new MyOrdersItemsAdapter(baseT);
        holder.ordersLayout.setDivider(null);
        holder.ordersLayout.setDividerHeight(0);
        holder.ordersLayout.setAdapter(adapter);
        // A tap on any nested item sends the whole order, not the tapped item, to doRefresh.
        holder.ordersLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOperateOrderInterface.doRefresh(each);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        adapter.fillData(each.optJSONArray("orderItems"));

        // The coupon strip shows only when AppUtil.isNull rejects feedBackCouponVO. Otherwise it
        // gets that object's icon URL and tip text.
        JSONObject couponVO = each.optJSONObject("feedBackCouponVO");
        if(AppUtil.isNull(couponVO)){
            baseT.hideView(holder.feedbackCouponLayout, true);
        }else {
            baseT.showView(holder.feedbackCouponLayout);
            Glide.with(baseT).load(couponVO.optString("feedBackCouponIcon")).into(holder.feedbackCouponImg);
            holder.feedbackCouponTxt.setText(couponVO.optString("feedBackCouponTips"));
        }

        // Button titles are collected in a fixed order: delete, buy again, cancel, track, rate,
        // pay. The same localized strings are compared again below to pick each button's style and
        // action, so a title is both its label and its identity.
        final JSONArray btnArr = new JSONArray();
        if(each.optBoolean("canDelete")){
            btnArr.put(baseT.id2String(R.string.delete_txt));
        }
        if(each.optBoolean("canBuyAgain")){
            btnArr.put(baseT.id2String(R.string.buy_again_txt));
        }
        if(each.optBoolean("canCancel")){
            btnArr.put(baseT.id2String(R.string.cancel_txt));
        }
        if(each.optBoolean("canTracking")){
            btnArr.put(baseT.id2String(R.string.order_detail_track));
        }
        if(each.optBoolean("canRate")){
            btnArr.put(baseT.id2String(R.string.product_detail_feedback));
        }
        if(each.optBoolean("canPay")){
            btnArr.put(baseT.id2String(R.string.pay_now_txt));
        }else{
            each.optLong("payStatus");
        }

        // The button row and its divider line are shown only when at least one action flag is
        // true.
        if(btnArr.length()>0){
            baseT.showView(holder.btnsLayout);
            baseT.showView(holder.lineView);
        }else{
            baseT.hideView(holder.btnsLayout, true);
            baseT.hideView(holder.lineView, true);
        }

        final ColorStateList csl_orange = AppUtil.getColorStateList(R.color.orange);
        final ColorStateList csl_white = AppUtil.getColorStateList(R.color.white);
        final ColorStateList csl_gray66 = AppUtil.getColorStateList(R.color.color_gray_66);
        // Slot ids run from operate05 down to operate00, so btnArr index 0 fills operate05. With
        // two actions, operate05 and operate04 are filled and the other four slots are hidden.
        int[] arrIds = {
                R.id.order_operate05_btn,
                R.id.order_operate04_btn,
                R.id.order_operate03_btn,
                R.id.order_operate02_btn,
                R.id.order_operate01_btn,
                R.id.order_operate00_btn
        };
        for(int i=0;i<arrIds.length;i++){
            // Each slot is looked up from the card root on every bind, then bold text and the
            // default orange outline are re-applied. A recycled slot may still carry the previous
            // order's styling.
            TextView btn= (TextView) com.android.util.ViewHolder.get(holder.convertView, arrIds[i]);
            btn.getPaint().setFakeBoldText(true);
            btn.setBackgroundResource(R.drawable.round_orange);
            // Unused slots are set INVISIBLE rather than GONE, so they keep their space in the row
            // and the filled slots stay where they are.
            if(i>=btnArr.length()){
                btn.setVisibility(View.INVISIBLE);
                continue;
            }

            btn.setVisibility(View.VISIBLE);
            final String title = btnArr.optString(i);
            btn.setText(title);
            // Width is two common_12 paddings plus the measured title width. With common_12 at
            // 12px and a 60px title, that is 24 + 60 = 84px. Height is always common_28.
            int width=(int)baseT.getResources().getDimension(R.dimen.common_12)*2 +(int)btn.getPaint().measureText(title);
            int height=(int)baseT.getResources().getDimension(R.dimen.common_28);
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(width,height);
            // Only the last slot (operate00) has no left margin, and only the first slot
            // (operate05) gets a right margin. Every other slot is spaced by margin on its left.
            layoutParams2.leftMargin=i==arrIds.length-1 ? 0 : margin;
            layoutParams2.rightMargin =i==0 ? margin:0;
            btn.setLayoutParams(layoutParams2);
            // Enabled state, clickability and the orange text are reset on each bind before the
            // pay and delete overrides below.
            btn.setEnabled(true);btn.setClickable(true);
            btn.setTextColor(csl_orange);

            // Pay gets white text on a filled orange shape. Delete, just below, gets gray text on
            // its own background. Every other action keeps the orange outline.
            if(baseT.id2String(R.string.pay_now_txt).equals(title)) {
                btn.setTextColor(csl_white);
                btn.setBackgroundResource(R.drawable.btn_shape_orange);
            }

            if(baseT.id2String(R.string.delete_txt).equals(title)) {
                btn.setTextColor(csl_gray66);
                btn.setBackgroundResource(R.drawable.round_corner_sale_btn_bg);
            }

            // The action is chosen by comparing the captured title with each string resource. Rate
            // goes to doRefresh, like a card tap. The listener captures this bind's order, so
            // rebinding the slot replaces it.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseT.id2String(R.string.cancel_txt).equals(title)) {
                        mOperateOrderInterface.doCancel(each);
                    }
                    if(baseT.id2String(R.string.product_detail_feedback).equals(title)) {
                        mOperateOrderInterface.doRefresh(each);
                    }
                    if(baseT.id2String(R.string.pay_now_txt).equals(title)) {
                        mOperateOrderInterface.doPay(each);
                    }
                    if(baseT.id2String(R.string.order_detail_track).equals(title)) {
                        mOperateOrderInterface.doTrack(each);
                    }
                    if(baseT.id2String(R.string.buy_again_txt).equals(title)) {
                        mOperateOrderInterface.doBuyAgain(each);
                    }
                    if(baseT.id2String(R.string.delete_txt).equals(title)) {
                        mOperateOrderInterface.doDelete(each);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // A tap on the card body also calls doRefresh with this order.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOperateOrderInterface.doRefresh(each);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The count is zero when AppUtil.isNull(datas) holds, and otherwise the array length.
     */
    @Override
    public int getItemCount() {
        return AppUtil.isNull(datas) ? 0 : datas.length();
    }

    /**
     * Never returns null, so onBindViewHolder can call optJSONObject on it without a null check.
     */
    private JSONArray getDatas(){
        return datas==null ? new JSONArray() : datas;
    }

    /**
     * Stores the given array reference and redraws every card, with no per-item change notices.
     */
    public void refreshDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setShopItemClickListener(ShopItemClickListener clickListener){
        this.mClickListener = clickListener;
    }

    /**
     * Every callback receives the full order object bound to the card.
     */
    public interface OperateOrderInterface {
        void doShare(JSONObject order);
        void doCancel(JSONObject order);
        void doPay(JSONObject order);
        void doBuyAgain(JSONObject order);
        void doTrack(JSONObject order);
        void doRefresh(JSONObject order);
        void doDelete(JSONObject order);
    }

    /**
     * Caches the card's child views once, when the holder is created. convertView is the inflated
     * root, used for the button lookups and for the card-body click.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View convertView;
        ImageView storeLogoImg;
        LinearLayout itemLayout;
        TextView storeNameTxt, orderStatusTxt;
        LinearLayout btnsLayout;
        View lineView;
        CustomListView ordersLayout;
        LinearLayout feedbackCouponLayout;
        ImageView feedbackCouponImg;
        TextView feedbackCouponTxt;

        public ViewHolder(View view) {
            super(view);
            this.convertView = view;

            itemLayout=(LinearLayout)view.findViewById(R.id.order_detail_item_layout);
            storeLogoImg = view.findViewById(R.id.store_logo_img);
            storeNameTxt = view.findViewById(R.id.store_name_txt);
            orderStatusTxt = view.findViewById(R.id.order_status_txt);
            btnsLayout = view.findViewById(R.id.btns_layout);
            lineView = view.findViewById(R.id.line_view);
            ordersLayout = view.findViewById(R.id.orders_layout);
            feedbackCouponLayout = view.findViewById(R.id.feedback_coupon_layout);
            feedbackCouponImg = view.findViewById(R.id.feedback_coupon_img);
            feedbackCouponTxt = view.findViewById(R.id.feedback_coupon_txt);
        }
    }
}
