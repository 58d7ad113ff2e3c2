/*
 * Renders saved addresses from a JSON array as RecyclerView cards and routes taps either to an
 * edit page or to a listener the caller supplies. The context must be a BaseT, which provides
 * fonts, colors, show/hide helpers, stored preferences and page navigation. Views are recycled, so
 * each bind sets both the on and the off state of every conditional element: the default mark, the
 * self-pick text, the warnings and the selection highlight. In pick mode, the entry whose id
 * matches pickData is highlighted. Data arrives only through refreshDatas, and the list is empty
 * until then.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m3.AddressDT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {
    /**
     * Host page cast from the constructor's context; a context that isn't a BaseT throws
     * ClassCastException.
     */
    private BaseT baseT;
    private LayoutInflater mLayoutInflater;
    private JSONArray addressDatas;
    /**
     * Receives item taps and default-area taps. It may be null, and then those taps are only
     * tracked.
     */
    private AddressListClickListener defaultClickListener;
    /**
     * When true, onBindViewHolder highlights the entry matching pickData.
     */
    private boolean pickMode;
    private JSONObject pickData;

    public interface AddressListClickListener{
        void onClickItemView(JSONObject data);
        void onClickDefaultView(JSONObject data);
    }

    public AddressListAdapter(Context context, boolean pickMode, JSONObject pickData, AddressListClickListener defaultClickListener){
        baseT = (BaseT) context;
        mLayoutInflater = LayoutInflater.from(context);
        this.pickMode = pickMode;
        this.pickData = pickData;
        this.defaultClickListener = defaultClickListener;
    }

    /**
     * Replaces the whole array and redraws every row. Passing null empties the list, because
     * getItemCount then returns 0.
     */
    public void refreshDatas(JSONArray addressDatas){
        this.addressDatas = addressDatas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.rv_adapter_address_list_cell, parent, false);
        return new AddressListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        baseT.initViewFont(holder.userNameTxt);
        baseT.initViewFont(holder.addressTxt);
        baseT.initViewFont(holder.cityTxt);
        baseT.initViewFont(holder.userMobileTxt);
        baseT.initViewFont(holder.defaultTxt);
        baseT.initViewFont(holder.addressWarnTxt);

        // The first card also gets a top margin, while later cards get only left, right and bottom
        // margins. This keeps the gap between cards one margin wide, not two.
        int leftRightMargin = ((int)baseT.getResources().getDimension(R.dimen.common_16));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.addressLayout.getLayoutParams();
        if (position == 0){
            layoutParams.setMargins(leftRightMargin, leftRightMargin, leftRightMargin, leftRightMargin);
        }else {
            layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, leftRightMargin);
        }
        holder.addressLayout.setLayoutParams(layoutParams);

        TextPaint paint1 = holder.userNameTxt.getPaint();
        paint1.setFakeBoldText(true);
        TextPaint paint2 = holder.addressWarnTxt.getPaint();
        paint2.setFakeBoldText(true);
        TextPaint paint3 = holder.selfpickAddressInvalidTxt.getPaint();
        paint3.setFakeBoldText(true);

        // Reached only with a non-null array, since getItemCount otherwise returns 0. The entry is
        // final so the listeners below act on the entry bound at this position.
        final JSONObject each = addressDatas.optJSONObject(position);

        // isDefault is read as a number, and only 1 marks the default address; a missing or other
        // value shows the unchosen style.
        if (each.optLong("isDefault") == 1){
            holder.defaultTxt.setTextColor(ContextCompat.getColor(baseT, R.color.orange));
            holder.defultImg.setImageResource(R.drawable.choosed);
        }else {
            holder.defaultTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_gray_99));
            holder.defultImg.setImageResource(R.drawable.unchoose);
        }

        if (StringUtils.isNotBlank(each.optString("selfPickNameShow"))){
            baseT.showView(holder.selfPickTxt);
            holder.selfPickTxt.setText(each.optString("selfPickNameShow"));
        }else {
            baseT.hideView(holder.selfPickTxt, true);
        }

        // A usable address shows normal colors and may still show the self-pick invalid note. An
        // unusable one hides that note, shows addressTipShow in the warning area instead and turns
        // all text to content_text.
        if (each.optBoolean("addressCanUse")){
            baseT.hideView(holder.addressWarnLayout, true);
            holder.userNameTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_33));
            holder.addressTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
            holder.cityTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
            holder.userMobileTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
            holder.selfPickTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_22));

            if (each.optBoolean("selfPickInvalid")){
                baseT.showView(holder.selfpickAddressInvalidTxt);
                holder.selfpickAddressInvalidTxt.setText(each.optString("addressTipShow"));
                // Overrides the color_22 set above, so an invalid self-pick name is dimmed even on
                // a usable address.
                holder.selfPickTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
            }else {
                baseT.hideView(holder.selfpickAddressInvalidTxt, true);
            }
        }else {
            baseT.showView(holder.addressWarnLayout);
            baseT.hideView(holder.selfpickAddressInvalidTxt, true);
            holder.addressWarnTxt.setText(each.optString("addressTipShow"));
            holder.userNameTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
            holder.addressTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
            holder.cityTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
            holder.userMobileTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
            holder.selfPickTxt.setTextColor(ContextCompat.getColor(baseT, R.color.content_text));
        }

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit target comes from the SP_ADDRESS_PAGE_URL preference, parsed as JSON.
                // With isH5 true, a web page opens only if url is non-blank; otherwise nothing
                // opens, though the click is still tracked. Both routes use request code 300, so
                // the host sees the results of either under that code.
                JSONObject toAddressPage = AppUtil.toJsonObject(baseT.getSp("SP_ADDRESS_PAGE_URL",""));
                if (toAddressPage.optBoolean("isH5")){
                    if (StringUtils.isNotBlank(toAddressPage.optString("url"))){
                        Map<String, Object> args = new HashMap<>();
                        args.put("url", toAddressPage.optString("url"));
                        args.put("addressId", each.optString("id"));
                        baseT.open(WebViewActivity.class, 300, args);
                    }
                }else {
                    Map<String, Object> args = new HashMap<>();
                    // The native editor receives the whole entry, plus a flag asking it not to
                    // show the self-pick station dialog.
                    args.put("data", each);
                    args.put("isNotShowSelfPickStationDialog", true);
                    baseT.open(AddressDT.class, 300, args);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaultClickListener != null){
                    defaultClickListener.onClickItemView(each);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.defaultAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaultClickListener != null){
                    defaultClickListener.onClickDefaultView(each);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.userNameTxt.setText(String.format("%s %s", each.optString("contactFirstName"), each.optString("contactLastName")));
        holder.addressTxt.setText(each.optString("addressInfo"));
        // Cleared first so a recycled view keeps no earlier city text. City, district and area are
        // then joined with single spaces and blank parts are skipped: "A", "B", "" gives "A B".
        // When the city is blank and the district is "B", the text starts with a space: " B".
        holder.cityTxt.setText("");
        String city = each.optString("cityShow");
        if (StringUtils.isNotBlank(city)){
            holder.cityTxt.setText(city);
        }
        String district = each.optString("district");
        if (StringUtils.isNotBlank(district)){
            holder.cityTxt.setText(String.format("%s %s", holder.cityTxt.getText().toString(), district));
        }
        String area = each.optString("area");
        if(StringUtils.isNotBlank(area)){
            holder.cityTxt.setText(String.format("%s %s", holder.cityTxt.getText().toString(), area));
        }

        holder.userMobileTxt.setText(each.optString("telephone"));

        // The background and the selected mark are reset before the pick-mode check, so a recycled
        // row does not keep a highlight from another entry.
        holder.addressMainLayout.setBackgroundResource(0);
        baseT.hideView(holder.addressSelectedImg, true);
        if (pickMode){
            // Both ids are read with optLong and compared as longs.
            if (pickData != null && pickData.optLong("id") == each.optLong("id")){
                holder.addressMainLayout.setBackgroundResource(R.drawable.round_corner_shade_blue_border_bg_style);
                baseT.showView(holder.addressSelectedImg);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null array, before refreshDatas or after passing null to it, gives an empty list.
        return addressDatas == null ? 0 : addressDatas.length();
    }

    /**
     * Looks up each child view once when the row is created, so each bind only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout addressLayout;
        TextView userNameTxt;
        TextView addressTxt;
        TextView cityTxt;
        TextView userMobileTxt;
        TextView selfPickTxt;
        TextView addressWarnTxt;
        LinearLayout addressWarnLayout;
        TextView selfpickAddressInvalidTxt;
        TextView defaultTxt;
        LinearLayout editLayout;
        ImageView defultImg;
        LinearLayout addressMainLayout;
        LinearLayout defaultAddressLayout;
        ImageView addressSelectedImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            addressLayout = (LinearLayout) itemView.findViewById(R.id.ll_address_layout);
            userNameTxt = (TextView) itemView.findViewById(R.id.address_contact_name_txt);
            addressTxt = (TextView) itemView.findViewById(R.id.address_info_txt);
            cityTxt = (TextView) itemView.findViewById(R.id.address_city_txt);
            userMobileTxt = (TextView) itemView.findViewById(R.id.address_contact_mobile_txt);
            selfPickTxt = (TextView) itemView.findViewById(R.id.self_pick_txt);
            addressWarnTxt = (TextView) itemView.findViewById(R.id.address_warn_txt);
            addressWarnLayout = (LinearLayout) itemView.findViewById(R.id.address_warn_layout);
            selfpickAddressInvalidTxt = (TextView) itemView.findViewById(R.id.selfpick_address_invalid_txt);
            defaultTxt = (TextView) itemView.findViewById(R.id.default_txt);
            editLayout = (LinearLayout) itemView.findViewById(R.id.edit_layout);
            defultImg = (ImageView) itemView.findViewById(R.id.default_img);
            addressMainLayout = (LinearLayout) itemView.findViewById(R.id.address_main_layout);
            defaultAddressLayout = (LinearLayout) itemView.findViewById(R.id.default_address_layout);
            addressSelectedImg = (ImageView) itemView.findViewById(R.id.address_selected_img);
        }
    }
}
