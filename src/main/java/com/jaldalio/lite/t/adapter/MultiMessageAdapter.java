/*
 * Backs a swipeable message list with a JSONArray of message objects, where each row is built by
 * generateView and then bound by fillValues. generateView inflates the row and wires its swipe
 * menu so that a tap closes the swipe and hands that row's JSON to MsgListener.deleteMsg.
 * fillValues uses flag to pick a layout: 6 shows main_layout1 with follower and store headers, 7
 * shows only proms_layout, and any other value shows main_layout. fillDatas replaces the data and
 * addDatas appends to it, and both refresh the list. setAdapterFlag only stores the new flag, so
 * it affects rows bound after the change.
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
import com.jaldalio.lite.t.m0.StoreDT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMessageAdapter extends BaseSwipeAdapter {

    /**
     * Can be null until data arrives. getCount and getItem treat null as an empty list.
     */
    public JSONArray datas;
    private BaseT baseT;
    private LayoutInflater mInflater;
    private MsgListener msgListener;
    /**
     * Chooses which of the three row layouts fillValues shows.
     */
    private int flag;
    /**
     * The image is screen width minus two common_5 margins wide and 27.5% of the screen width
     * tall. For example, a 1080 px screen with a 15 px margin gives 1050 x 297. fillValues applies
     * this size only in its default branch.
     */
    private LinearLayout.LayoutParams contentImgParas;

    /**
     * The activity must be a BaseT, or the cast throws ClassCastException.
     */
    public MultiMessageAdapter(Activity activity, int flag) {
        baseT = (BaseT) activity;
        mInflater = LayoutInflater.from(activity);
        this.flag = flag;
        int width = DeviceInfo.getScreenWidth(activity);
        int dimen = (int) activity.getResources().getDimension(R.dimen.common_5);
        contentImgParas = new LinearLayout.LayoutParams(width - dimen * 2, (int) (width * 0.275f));
    }

    public void setAdapterFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Keeps the caller's array object itself, so a later addDatas appends into that same array.
     */
    public void fillDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * A null argument adds nothing but still refreshes the list. If no data was set yet, a fresh
     * array is created first.
     */
    public void addDatas(JSONArray datas) {
        if (this.datas == null)
            this.datas = new JSONArray();

        for (int i = 0; datas != null && i < datas.length(); i++) {
            this.datas.put(datas.optJSONObject(i));
        }
        notifyDataSetChanged();
    }

    public JSONArray getDatas() {
        return this.datas;
    }

    @Override
    public int getCount() {
        return this.datas == null ? 0 : this.datas.length();
    }

    @Override
    public Object getItem(int i) {
        // optJSONObject returns null for an index out of range or for an entry that is not an
        // object.
        return datas == null ? null : datas.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Every row uses the same swipe layout id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.msg_list_swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.adapter_image_msg_cell2, parent, false);
        final SwipeLayout swipeLayout = view.findViewById(this.getSwipeLayoutResourceId(position));
        view.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe is closed before the listener runs, so the row is not left open after
                // a delete.
                swipeLayout.close();
                JSONObject jsonObject = (JSONObject) MultiMessageAdapter.this.getItem(position);
                if (msgListener != null) {
                    msgListener.deleteMsg(jsonObject);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // The row's message object, read through getItem.
        JSONObject each = (JSONObject) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_image_msg_cell2, null);
        }
        // Flag 6 shows the follower-style layout and hides the other two.
        if (6 == flag) {
            baseT.hideView(ViewHolder.get(convertView, R.id.proms_layout), true);
            baseT.hideView(ViewHolder.get(convertView, R.id.main_layout), true);
            baseT.showView(ViewHolder.get(convertView, R.id.main_layout1));
            ImageView userAvatar = ViewHolder.get(convertView, R.id.user_avatar);
            TextView userName = ViewHolder.get(convertView, R.id.comment_user_name_txt);
            ImageView vipFlag = ViewHolder.get(convertView, R.id.flag_vip_img);

            TextView readStateText = ViewHolder.get(convertView, R.id.msg_read_state_txt);
            TextView titleText = ViewHolder.get(convertView, R.id.msg_title_txt);
            TextView contentText = ViewHolder.get(convertView, R.id.msg_content_txt);
            TextView timeText = ViewHolder.get(convertView, R.id.msg_time_txt);
            ImageView contentImg = ViewHolder.get(convertView, R.id.msg_content_img);

            ImageView storeHead = (ImageView) ViewHolder.get(convertView, R.id.store_header_img);
            TextView storeName = (TextView) ViewHolder.get(convertView, R.id.store_name_txt);
            ImageView storeFlag = (ImageView) ViewHolder.get(convertView, R.id.store_grade_img);
            LinearLayout storeLayout = (LinearLayout) ViewHolder.get(convertView, R.id.store_layout);
            // The follower header is hidden only when all three follower fields are blank. If any
            // one is present, all three are bound, and blank values are passed to Glide as empty
            // strings.
            if (StringUtils.isBlank(each.optString("followAccountHeadPhoto")) && StringUtils.isBlank(each.optString("followAccountNick")) && StringUtils.isBlank(each.optString("followAccountGradeIcon"))) {
                baseT.hideView(ViewHolder.get(convertView, R.id.user_header_layout), true);
            } else {
                baseT.showView(ViewHolder.get(convertView, R.id.user_header_layout));
                Glide.with(baseT).load(each.optString("followAccountHeadPhoto")).into(userAvatar);
                userName.setText(each.optString("followAccountNick"));
                Glide.with(baseT).load(each.optString("followAccountGradeIcon")).into(vipFlag);
            }
            // The same all-blank rule applies to the store header.
            if (StringUtils.isBlank(each.optString("followStoreHeadPhoto")) && StringUtils.isBlank(each.optString("followStoreName")) && StringUtils.isBlank(each.optString("followStoreGradeIcon"))) {
                baseT.hideView(ViewHolder.get(convertView, R.id.store_layout), true);
            } else {
                baseT.showView(ViewHolder.get(convertView, R.id.store_layout));
                Glide.with(baseT).load(each.optString("followStoreHeadPhoto")).into(storeHead);
                storeName.setText(each.optString("followStoreName"));
                Glide.with(baseT).load(each.optString("followStoreGradeIcon")).into(storeFlag);
            }

            // The store click handler is set even when store_layout was just hidden. sellerId is
            // sent as a string, so a missing followStoreId gives "0" through optLong.
            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("sellerId", each.optLong("followStoreId") + "");
                    params.put("goStoreTag", 12);
                    params.put("browseStoreFrom", "Messages");
                    baseT.open(StoreDT.class, params);
                    // A JSONException here is only printed. Navigation to StoreDT has already
                    // happened by then.
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("MessagesPageClick_ButtonName", "storehomepage");
                        SensorsDataAPI.sharedInstance(baseT).track("MessagesPageClick", properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The image is reset to GONE on every bind so a reused row does not keep the previous
            // message's image. It becomes visible again only when msgImage is non-blank.
            contentImg.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(each.optString("msgImage"))) {
                contentImg.setVisibility(View.VISIBLE);
                Glide.with(baseT).load(each.optString("msgImage")).into(contentImg);
            }

            // optInt returns 0 when isRead is missing, so such messages show the unread label.
            if (each.optInt("isRead") == 0) {
                baseT.showView(readStateText);
            } else {
                baseT.hideView(readStateText, true);
            }
            titleText.setText(each.optString("title"));
            timeText.setText(each.optString("gmtCreateShowMan"));
            contentText.setText(each.optString("content"));

        } else if (7 == flag) {
            baseT.showView(ViewHolder.get(convertView, R.id.proms_layout));
            baseT.hideView(ViewHolder.get(convertView, R.id.main_layout1), true);
            baseT.hideView(ViewHolder.get(convertView, R.id.main_layout), true);
        } else {
            baseT.hideView(ViewHolder.get(convertView, R.id.proms_layout), true);
            baseT.hideView(ViewHolder.get(convertView, R.id.main_layout1), true);
            baseT.showView(ViewHolder.get(convertView, R.id.main_layout));

            TextView titleText1 = ViewHolder.get(convertView, R.id.msg_title_txt1);
            TextView readStateText1 = ViewHolder.get(convertView, R.id.msg_read_state_txt1);
            TextView timeText1 = ViewHolder.get(convertView, R.id.msg_time_txt1);
            TextView contentText1 = ViewHolder.get(convertView, R.id.msg_content_txt1);
            ImageView contentImg1 = ViewHolder.get(convertView, R.id.msg_content_img1);

            // Fonts and fake bold are applied again on every bind, because the row view may be
            // reused.
            baseT.initViewFont(titleText1);
            titleText1.getPaint().setFakeBoldText(true);
            baseT.initViewFont(timeText1);
            baseT.initViewFont(contentText1);
            contentImg1.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(each.optString("msgImage"))) {
                contentImg1.setVisibility(View.VISIBLE);
                Glide.with(baseT).load(each.optString("msgImage")).into(contentImg1);
                // The fixed size from contentImgParas is set only when an image is present.
                // Otherwise the view stays GONE.
                contentImg1.setLayoutParams(contentImgParas);
            }
            if (each.optInt("isRead") == 0) {
                baseT.showView(readStateText1);
            } else {
                baseT.hideView(readStateText1, true);
            }
            titleText1.setText(each.optString("title"));
            timeText1.setText(each.optString("gmtCreateShowMan"));
            contentText1.setText(each.optString("content"));
        }
    }

    /**
     * If no listener is set, a menu tap only closes the swipe and records the click.
     */
    public void setMsgListener(MsgListener msgListener) {
        this.msgListener = msgListener;
    }

    public interface MsgListener {
        void deleteMsg(JSONObject jsonObject);
    }

}
