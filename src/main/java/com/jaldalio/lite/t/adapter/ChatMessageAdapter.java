package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.android.widgets.swipe.SwipeLayout;
import com.android.widgets.swipe.adapters.BaseSwipeAdapter;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Swipe list of chat conversations, backed by a JSONArray that callers may read or replace.
 */
public class ChatMessageAdapter extends BaseSwipeAdapter {
    private BaseT baseT;
    public JSONArray datas;
    private LayoutInflater mInflater;
    private MsgListener msgListener;

    public ChatMessageAdapter(Activity activity) {
        this.baseT = (BaseT) activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        View v = mInflater.inflate(R.layout.item_chat_message, viewGroup, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close();
                JSONObject item = (JSONObject) getItem(position);
                if (msgListener != null) {
                    msgListener.deleteMsg(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        View view;
        view = convertView == null ? mInflater.inflate(R.layout.item_chat_message, null) : convertView;
        fillConvertView(view, (JSONObject) getItem(position), position);
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty list.
        return datas == null ? 0 : datas.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an out-of-range index or a non-object entry.
        return datas == null ? null : datas.optJSONObject(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.msg_list_swipe;
    }

    /**
     * The given array itself is kept, not a copy, so later changes by the caller show up here.
     */
    public void fillDatas(JSONArray dataList) {
        this.datas = dataList;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it on first use. A null dataList adds nothing but
     * still refreshes.
     */
    public void addDatas(JSONArray dataList) {
        if (datas == null) {
            datas = new JSONArray();
        }
        for (int i = 0; dataList != null && i < dataList.length(); i++) {
            datas.put(dataList.optJSONObject(i));
        }
        this.notifyDataSetChanged();
    }

    public void setMsgListener(MsgListener msgListener) {
        this.msgListener = msgListener;
    }

    public void fillConvertView(View convertView, JSONObject data, int position) {
        // views
        ImageView userImg = ViewHolder.get(convertView, R.id.user_img);
        TextView userNameTxt = ViewHolder.get(convertView, R.id.user_name_txt);
        TextView contentTxt = ViewHolder.get(convertView, R.id.content_txt);
        TextView timeTxt = ViewHolder.get(convertView, R.id.time_txt);
        TextView countTxt = ViewHolder.get(convertView, R.id.count_txt);
        // data
        Glide.with(baseT).load(data.optString("storeHeadImage")).into(userImg);
        userNameTxt.setText(data.optString("storeName"));
        contentTxt.setText(data.optString("lastChatMessage"));
        timeTxt.setText(data.optString("lastChatTimeShow"));
        // The badge is hidden only for the exact string "0". A missing count reads as "" and shows
        // an empty badge.
        if ("0".equals(data.optString("unreadCount"))) {
            baseT.hideView(countTxt, true);
        } else {
            baseT.showView(countTxt);
            countTxt.setText(data.optString("unreadCount"));
        }
    }

    // interface
    public interface MsgListener {
        void deleteMsg(JSONObject data);
    }
}
