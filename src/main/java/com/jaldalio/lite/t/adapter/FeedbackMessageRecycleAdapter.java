/*
 * RecyclerView adapter for reply rows: each JSON object supplies the replier's round avatar, grade
 * icon, nickname and time, plus the reply text preceded by the nickname it answers. The followed
 * nickname is drawn smaller and grey against a larger body. Views are looked up once per holder
 * and reused across binds. Taps forward the replier's id and nickname to the optional
 * MessageClickListener, and data arrives only through refreshDatas.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.GlideCircleTransform;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackMessageRecycleAdapter extends RecyclerView.Adapter<FeedbackMessageRecycleAdapter.ViewHolder>{
    private BaseT baseT;
    /**
     * Null until refreshDatas is called; getItemCount and getDatas both guard that state.
     */
    private JSONArray datas;
    private LayoutInflater mInflater;
    /**
     * May be null; a tap then only logs the click for tracking.
     */
    private MessageClickListener mListener;

    public FeedbackMessageRecycleAdapter(Context context, MessageClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.feedback_message_cell, parent, false);

        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final JSONObject each = getDatas().optJSONObject(position);

        baseT.initViewFont(holder.userNameTxt);
        baseT.initViewFont(holder.contentTxt);
        baseT.initViewFont(holder.timeTxt);

        Glide.with(baseT).load(each.optString("replyAccountHeadPhoto")).transform(new GlideCircleTransform()).placeholder(R.drawable.default_avatar).into(holder.mUserAvatarImg);
        Glide.with(baseT).load(each.optString("replyAccountGradeIcon")).into(holder.flagVipImg);
        holder.userNameTxt.setText(each.optString("replyAccountNickShow"));
        holder.timeTxt.setText(each.optString("gmtCreateRating"));
        String followNick = each.optString("followAccountNickShow");
        // The nickname and reply are joined by one space, so with followNick "Bo" and reply "ok"
        // the text is "Bo ok".
        String newString = String.format("%s %s", followNick, each.optString("replyContent"));
        SpannableString spannableString = new SpannableString(newString);

        // Grey 14dp covers only the nickname (0–2 in the example). The 16dp span starts at its end
        // and so includes the separating space (2–5).
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), 0, followNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, followNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), followNick.length(), newString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.contentTxt.setText(spannableString);

        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Hands over replyAccountId and replyAccountNickShow, the same nickname shown
                    // in the row.
                    mListener.onclickMeaage(each.optString("replyAccountId"), each.optString("replyAccountNickShow"));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(!AppUtil.isNull(datas)) {
            count = datas.length();
        }
        return count;
    }

    /**
     * Substitutes an empty array for null, so callers need no null check of their own.
     */
    private JSONArray getDatas(){
        if(datas==null) {
            return new JSONArray();
        }
        return datas;
    }

    /**
     * Replaces the data by reference and rebinds every row.
     */
    public void refreshDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's views by id once when created, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mUserAvatarImg;
        TextView userNameTxt;
        ImageView flagVipImg;
        TextView timeTxt;
        TextView contentTxt;
        private View convertView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            convertView = itemView;
            mUserAvatarImg = convertView.findViewById(R.id.user_avatar);
            userNameTxt = convertView.findViewById(R.id.comment_user_name_txt);
            flagVipImg = convertView.findViewById(R.id.flag_vip_img);
            timeTxt = convertView.findViewById(R.id.comment_time_txt);
            contentTxt = convertView.findViewById(R.id.comment_content_txt);
        }
    }

    /**
     * Same shape as the listener in FeedBackMessageAdapter but a separate type, so a host must
     * implement each one it uses.
     */
    public interface MessageClickListener {
        void onclickMeaage(String id, String name);
    }
}
