/*
 * Shows messages from a JSON array in swipeable rows, where a hidden menu deletes a message
 * through a listener. generateView builds each row and wires its menu. fillValues writes the
 * title, time, content, optional image and unread marker into the row. The swipe adapter base
 * class calls both of these methods. fillDatas replaces the array and addDatas appends to it, and
 * each one ends with a full refresh.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.android.widgets.swipe.SwipeLayout;
import com.android.widgets.swipe.adapters.BaseSwipeAdapter;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends BaseSwipeAdapter {
    /**
     * Holds the current messages; it is null until the first fill, and getCount and getItem treat
     * that as an empty list.
     */
    public JSONArray datas;
    private BaseT baseT;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams contentImgParas;
    private MsgListener msgListener;

    public MessageAdapter(Activity activity) {
        this.baseT = (BaseT) activity;
        this.mInflater = LayoutInflater.from(activity);
        int screenWidth = DeviceInfo.getScreenWidth(activity);
        int margin = (int) activity.getResources().getDimension(R.dimen.common_5);
        // Message images span the screen width minus one margin on each side, and their height is
        // 0.275 of the screen width, so a 1080-pixel screen gives 297 pixels high.
        contentImgParas = new LinearLayout.LayoutParams(screenWidth - margin * 2, (int) (screenWidth * 0.275f));
    }

    public void fillDatas(JSONArray datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public void addDatas(JSONArray datas) {
        // Appending to a null array starts a new one, and a null argument adds nothing but still
        // triggers a refresh.
        if (this.datas == null) {
            this.datas = new JSONArray();
        }
        for (int _i = 0; datas != null && _i < datas.length(); _i++) {
            this.datas.put(datas.optJSONObject(_i));
        }
        this.notifyDataSetChanged();
    }

    public JSONArray getDatas() {
        return this.datas;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        View v = mInflater.inflate(R.layout.adapter_image_msg_cell, viewGroup, false);
        // The swipe layout id comes from getSwipeLayoutResourceId, which returns the same id for
        // every row.
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes before the delete callback so the menu doesn't stay open; the
                // message passed is the one at the position this view was generated for.
                swipeLayout.close();
                JSONObject msg = (JSONObject) getItem(position);
                if (msgListener != null) {
                    msgListener.deleteMsg(msg);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return v;
    }

    public interface MsgListener {
        void deleteMsg(JSONObject msg);
    }

    @Override
    public void fillValues(int position, View v) {
        if (v == null) {
            v = mInflater.inflate(R.layout.adapter_image_msg_cell, null);
        }
        TextView titleTxt = ViewHolder.get(v, R.id.msg_title_txt);
        TextView readStateTxt = ViewHolder.get(v, R.id.msg_read_state_txt);
        TextView timeTxt = ViewHolder.get(v, R.id.msg_time_txt);
        TextView contentTxt = ViewHolder.get(v, R.id.msg_content_txt);
        ImageView contentImg = ViewHolder.get(v, R.id.msg_content_img);
        baseT.initViewFont(titleTxt);
        titleTxt.getPaint().setFakeBoldText(true);
        baseT.initViewFont(timeTxt);
        baseT.initViewFont(contentTxt);
        JSONObject item = (JSONObject) getItem(position);
        // Hidden first so that a reused row whose earlier message had a picture drops it when this
        // message has none.
        contentImg.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(item.optString("msgImage"))) {
            contentImg.setVisibility(View.VISIBLE);
            Glide.with(baseT).load(item.optString("msgImage")).into(contentImg);
            contentImg.setLayoutParams(contentImgParas);
        }
        // A missing isRead reads as 0, so such messages show the unread marker.
        if (item.optInt("isRead") == 0) {
            baseT.showView(readStateTxt);
        } else {
            baseT.hideView(readStateTxt, true);
        }
        titleTxt.setText(item.optString("title"));
        timeTxt.setText(item.optString("gmtCreateShowMan"));
        contentTxt.setText(item.optString("content"));
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.msg_list_swipe;
    }

    public void setMsgListener(MsgListener listener) {
        msgListener = listener;
    }
}
