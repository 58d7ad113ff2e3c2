/*
 * Binds a JSON array of coupon objects into RecyclerView rows and handles taps, which either open
 * a store screen or send an analytics event and show a toast. The context passed in must be a
 * CouponLT, which supplies fonts, string lookup, show and hide helpers, analytics and navigation.
 * refreshDatas swaps in a new array and tab code together and redraws every row. Each bind reads
 * one JSONObject by position, picks the card background and store text from couponType, and picks
 * the action area from isUsed and timeStatus. The click handler reads the stored tab code to
 * choose an analytics title.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.MyViewHolder> {
    /**
     * Indexed by (type/10)-1, so type 10, 20 and 30 give indices 0, 1 and 2. For example, type 20
     * gives index 1; type 25 also gives 2-1=1 because of integer division.
     */
    private final String[] enTitles = new String[]{"Available","Expired","Used"};
    private CouponLT parentT;
    private LayoutInflater mLayoutInflater;
    private JSONArray couponDatas;

    private int type;

    public CouponListAdapter(Context context){
        // The cast throws ClassCastException unless the adapter is built from a CouponLT.
        this.parentT = (CouponLT) context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given array itself, not a copy, along with the tab code. notifyDataSetChanged
     * rebinds every row, so every row uses the new array and code together. A null array gives
     * zero rows through getItemCount.
     */
    public void refreshDatas(JSONArray availableCoupons,int type){
        this.couponDatas = availableCoupons;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the XML layout attributes on the row root are not kept
        // and RecyclerView supplies default layout params for it.
        View view = mLayoutInflater.inflate(R.layout.adapter_my_coupons_cell,null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Fonts are reapplied on every bind because holders are reused across positions.
        parentT.initViewFont(holder.couponFromTxt);
        parentT.initViewFont(holder.couponStoreTxt);
        parentT.initViewFont(holder.couponGetTtxt);
        parentT.initViewFont(holder.couponDeadlineTxt);
        parentT.initViewFont(holder.couponPriceTxt);
        parentT.initViewFont(holder.couponPriceUnit);
        parentT.initViewFont(holder.couponPendingTxt);

        parentT.hideView(holder.placeHolderView,true);
        // getDimension returns a float pixel size, which is truncated to int here.
        final int distance = (int) parentT.getResources().getDimension(R.dimen.common_16);
        LinearLayout.LayoutParams pushListLp = (LinearLayout.LayoutParams) holder.couponFLayout.getLayoutParams();

        // Only the first row gets a top margin; every row gets a bottom margin, so each gap
        // between rows is a single distance. For example, row 0 uses (d,d,d,d) and row 3 uses
        // (d,0,d,d).
        if (position == 0){
            pushListLp.setMargins(distance,distance,distance,distance);
        }else {
            pushListLp.setMargins(distance,0,distance,distance);
        }
        // The params are set again so the changed margins take effect. Both branches set all four
        // margins, so a recycled holder keeps nothing from its previous row.
        holder.couponFLayout.setLayoutParams(pushListLp);

        // Final because the click listener captures it. Every array element must be a JSON object,
        // since each is dereferenced without a null check.
        final JSONObject each = couponDatas.optJSONObject(position);

        holder.checkBox.setVisibility(View.GONE);
        holder.couponGetTtxt.setText(each.optString("obtainFromShow"));
        holder.couponDeadlineTxt.setText(each.optString("couponTime"));
        holder.couponPriceTxt.getPaint().setFakeBoldText(true);
        holder.couponPriceUnit.getPaint().setFakeBoldText(true);

        holder.couponPriceTxt.setText(each.optString("priceUnionShow"));
        holder.couponPriceUnit.setText(each.optString("priceUnionSuffixShow"));
        holder.couponPendingTxt.setText(each.optString("limitValueShow"));
        holder.couponUseItTxt.setText(parentT.id2String(R.string.voucher_use_It));
        Glide.with(parentT).load(each.optString("shopHead")).into(holder.shopAvatar);

        holder.couponStoreTxt.getPaint().setFakeBoldText(true);
        // Only couponType 2 shows the store name from obtainFrom. Any other value, including a
        // missing key (optInt gives 0), gets the all-stores text and the other background.
        if(each.optInt("couponType") == 2){
            holder.couponLayout.setBackgroundResource(R.drawable.coupon_store1);
            holder.couponFromTxt.setText(parentT.id2String(R.string.voucher_use_it_in));
            holder.couponStoreTxt.setText(each.optString("obtainFrom"));
            holder.couponUseItTxt.setTextColor(Color.parseColor("#D5568D"));
        }else {
            holder.couponLayout.setBackgroundResource(R.drawable.coupon_all1);
            holder.couponFromTxt.setText(parentT.id2String(R.string.voucher_use_it_in));
            holder.couponStoreTxt.setText(parentT.id2String(R.string.voucher_all_stores));
            holder.couponUseItTxt.setTextColor(Color.parseColor("#F47629"));
        }
        //已使用
        if (each.optBoolean("isUsed")){
            // isUsed is checked first, so a used coupon takes this branch whatever its timeStatus.
            // timeStatus 30 leads to the same result: overlay shown and use button hidden.
            holder.couponOther.setVisibility(View.VISIBLE);
            parentT.hideView(holder.couponUseItTxt,true);
        }
        else if (each.optInt("timeStatus") == 30){
            holder.couponOther.setVisibility(View.VISIBLE);
            parentT.hideView(holder.couponUseItTxt,true);
        }else{//待使用
            // Pending coupons hide the overlay and replace the use-button text set earlier in the
            // bind. The lock icon is hidden only for timeStatus 10 and shown for any other value
            // that reaches this branch.
            holder.couponOther.setVisibility(View.GONE);
            parentT.showView(holder.couponUseItTxt);
            holder.couponUseItTxt.setText(parentT.id2String(R.string.voucher_use_It_now));
            if (each.optInt("timeStatus") == 10){//无锁
                holder.couponLockedImg.setVisibility(View.GONE);
            }else {//加锁
                holder.couponLockedImg.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is attached on each bind so it captures this row's object. type is read
        // when the tap happens, not when the row is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optLong returns 0 when sellerId is missing or not numeric, so such rows take the
                // else branch, which behaves like couponType 1.
                if (each.optLong("sellerId") != 0){
                    if (each.optInt("couponType") == 2){
                        //do sensor
                        if (type >=10 && type <=30){
                            // The range check keeps the index within 0..2. For example, type 30
                            // gives index 2 and the title "Used".
                            int index = (type/10)-1;
                            parentT.doSensorsTask(enTitles[index],
                                    "StoreCoupon");
                        }
                        // Passed on to the store screen as a decimal string.
                        String sellerId = each.optLong("sellerId")+"";
                        Map<String, Object> params = new HashMap<>();
                        params.put("sellerId", StringUtils.isNotEmpty(sellerId) ? sellerId : "");
                        params.put("goStoreTag", 5);
                        params.put("browseStoreFrom", "StoreCoupon");
                        parentT.open(StoreDT.class, params);
                    }else if (each.optInt("couponType") == 1){
                        //do sensor
                        if (type >=10 && type <=30){
                            int index = (type/10)-1;
                            parentT.doSensorsTask(enTitles[index],
                                    "GloableCoupon");
                            // The toast is inside the range check, so with a tab code outside
                            // 10..30 the tap only records the click.
                            parentT.toast("This coupon is available for all products, you can choose it at checkout.");
                        }
                    }
                }else {
                    //do sensor
                    if (type >=10 && type <=30){
                        int index = (type/10)-1;
                        parentT.doSensorsTask(enTitles[index],
                                "GloableCoupon");
                        parentT.toast("This coupon is available for all products, you can choose it at checkout.");
                    }
                }
                // Runs for every tap, whichever branch was taken.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero rows until refreshDatas gives a non-null array.
        return couponDatas == null ? 0 : couponDatas.length();
    }


    /**
     * Looks up each child view once per inflated row, so later binds reuse these references
     * instead of calling findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        FrameLayout couponFLayout;
        LinearLayout couponLayout;
        LinearLayout couponOther;
        ImageView checkBox;

        TextView couponUseItTxt;
        TextView couponFromTxt;
        TextView couponStoreTxt;
        TextView couponGetTtxt;
        TextView couponDeadlineTxt;
        TextView couponPriceTxt;
        TextView couponPriceUnit;
        TextView couponPendingTxt;

        CircleImageView shopAvatar;
        View placeHolderView;
        ImageView couponLockedImg;


        public MyViewHolder(View view) {
            super(view);
            couponFLayout = (FrameLayout) view.findViewById(R.id.fl_coupon_layout);
            couponOther = (LinearLayout) view.findViewById(R.id.coupon_layout_other);
            checkBox = (ImageView) view.findViewById(R.id.check_box);
            couponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
            couponUseItTxt = (TextView) view.findViewById(R.id.coupon_use_it_txt);
            couponFromTxt = (TextView) view.findViewById(R.id.coupon_store_from);
            couponStoreTxt = (TextView) view.findViewById(R.id.coupon_store_txt);
            couponGetTtxt = (TextView) view.findViewById(R.id.coupon_get_txt);
            couponDeadlineTxt = (TextView) view.findViewById(R.id.coupon_deadline_txt);
            couponPriceTxt = (TextView) view.findViewById(R.id.coupon_price_txt);
            couponPriceUnit = (TextView) view.findViewById(R.id.coupon_price_unit);
            couponPendingTxt = (TextView) view.findViewById(R.id.coupon_spending_txt);

            shopAvatar = (CircleImageView) view.findViewById(R.id.shop_avatar);
            placeHolderView = view.findViewById(R.id.placeholder_view);
            couponLockedImg = (ImageView) view.findViewById(R.id.iv_coupon_locked);
        }
    }
}
