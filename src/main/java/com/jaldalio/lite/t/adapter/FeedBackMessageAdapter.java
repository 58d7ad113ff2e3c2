/*
 * Fills comment rows from JSON objects: a round avatar with a default placeholder, a grade icon,
 * the nickname, the time and the comment text. When the comment replies to someone, the text
 * starts with "@name ", and that prefix is drawn smaller and grey against a larger body. A tap
 * hands the commenter's id and nickname to the optional MessageClickListener.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.GlideCircleTransform;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FeedBackMessageAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    /**
     * May be null; a click then only records the tracking event.
     */
    private MessageClickListener mListener;

    public FeedBackMessageAdapter(Activity activity, MessageClickListener listener) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feedback_message_cell, null);
        }
        fillConvertView(convertView, (JSONObject) getItem(position), position);
        return convertView;
    }


    public void fillConvertView(View convertView, final JSONObject each, int position) {

        ImageView avatarImg = ViewHolder.get(convertView, R.id.user_avatar);
        TextView usernameTxt = ViewHolder.get(convertView, R.id.comment_user_name_txt);
        ImageView flagVipImg = ViewHolder.get(convertView, R.id.flag_vip_img);
        TextView timeTxt = ViewHolder.get(convertView, R.id.comment_time_txt);
        TextView contentTxt = ViewHolder.get(convertView, R.id.comment_content_txt);
        // BaseT applies its font to the three text views on every bind, including recycled ones.
        baseT.initViewFont(usernameTxt);
        baseT.initViewFont(contentTxt);
        baseT.initViewFont(timeTxt);

        Glide.with(baseT).load(each.optString("accountHeadPhoto")).transform(new GlideCircleTransform()).placeholder(R.drawable.default_avatar).into(avatarImg);
        Glide.with(baseT).load(each.optString("accountGradeIcon")).into(flagVipImg);
        usernameTxt.setText(each.optString("accountUserNick"));
        timeTxt.setText(each.optString("gmtCreateRating"));
        String messageUserName = each.optString("messageUserName");
        String prefix;
        // A blank name (empty or whitespace) leaves the prefix empty, so the content stands alone.
        if (!StringUtils.isBlank(messageUserName)) {
            prefix = String.format("@%s ", messageUserName);
        } else {
            prefix = "";
        }
        String newString = String.format("%s%s", prefix, each.optString("content"));
        SpannableString spannableString = new SpannableString(newString);

        // The prefix spans run from 0 to prefix.length() and the body span runs from there to the
        // end. With messageUserName "Ann" and content "hi", "@Ann hi" gets grey 14dp over 0–5 and
        // 16dp over 5–7. The true flag makes the sizes dip rather than pixels.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), prefix.length(), newString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTxt.setText(spannableString);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes accountUserNickId and accountUserNick; missing keys arrive as empty
                    // strings from optString.
                    mListener.onclickMeaage(each.optString("accountUserNickId"), each.optString("accountUserNick"));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Callback for a tapped comment; it receives the commenter's id and display name.
     */
    public interface MessageClickListener {
        void onclickMeaage(String id, String name);
    }

}
