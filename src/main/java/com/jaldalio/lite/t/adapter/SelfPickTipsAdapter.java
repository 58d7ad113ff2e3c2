/*
 * Feeds a list of JSON tip objects to a banner carousel, one card per object. Each card shows the
 * "title", "subTitle" and "contentInfo" strings, plus a "click to view" strip that appears only
 * when "jumpCopy" has non-blank text.
 */
package com.jaldalio.lite.t.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalio.lite.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SelfPickTipsAdapter extends BannerAdapter<JSONObject, SelfPickTipsAdapter.SelfPickTipsHolder> {

    public SelfPickTipsAdapter(List<JSONObject> datas) {
        super(datas);
    }

    @Override
    public SelfPickTipsHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the card the parent's layout
        // params without adding it yet, which RecyclerView requires.
        return new SelfPickTipsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.self_pick_tips_list_cell, parent, false));
    }

    @Override
    public void onBindView(SelfPickTipsHolder holder, JSONObject data, int position, int size) {
        // A null holder or item leaves the card as it was.
        if (holder == null || data == null) return;
        holder.titleInfoTxt.setText(data.optString("title"));
        holder.subTitleInfoTxt.setText(data.optString("subTitle"));
        holder.contentTxt.setText(data.optString("contentInfo"));
        // Both branches set visibility because cards are reused; without the GONE branch, a card
        // recycled from a tip with "jumpCopy" would keep showing the strip. A string of only
        // spaces counts as blank.
        if (StringUtils.isNotBlank(data.optString("jumpCopy"))) {
            holder.clickToViewLayout.setVisibility(View.VISIBLE);
            holder.clickToViewTxt.setText(data.optString("jumpCopy"));
        } else {
            holder.clickToViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card's five child views once, when the holder is built, so binding reuses them
     * without repeated findViewById calls.
     */
    class SelfPickTipsHolder extends RecyclerView.ViewHolder {
        LinearLayout clickToViewLayout;
        View itemView;
        TextView titleInfoTxt;
        TextView subTitleInfoTxt;
        TextView contentTxt;
        TextView clickToViewTxt;
        SelfPickTipsHolder(View v) {
            super(v);
            itemView = v;
            titleInfoTxt = v.findViewById(R.id.title_info_txt);
            subTitleInfoTxt = v.findViewById(R.id.sub_title_info_txt);
            contentTxt = v.findViewById(R.id.content_txt);
            clickToViewTxt = v.findViewById(R.id.click_to_view_txt);
            clickToViewLayout = v.findViewById(R.id.click_to_view_layout);
        }
    }
}
