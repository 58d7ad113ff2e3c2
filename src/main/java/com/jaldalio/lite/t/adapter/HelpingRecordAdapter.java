/*
 * Lists help records as rows with an avatar, a name, a subtitle and a coin count, from a JSONArray
 * set through refreshDatas. The subtitle comes from helpTips in the JSONObject given to the
 * constructor, so every row shows the same text. The host Activity must be a BaseT. Until
 * refreshDatas is called the array is null and the list shows no rows.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpingRecordAdapter extends RecyclerView.Adapter<HelpingRecordAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private int screenWidth;
    private JSONArray datas;
    private BaseT baseT;
    private JSONObject data;
    private ShopItemClickListener mClickListener;

    public HelpingRecordAdapter(Activity context, JSONObject data){
        this.mInflater = LayoutInflater.from(context);
        this.baseT = (BaseT) context;
        this.data = data;
        this.screenWidth = DeviceInfo.getScreenWidth(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = mInflater.inflate(R.layout.item_helping_record, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        // Example: if common_10 resolves to 30px, halving it gives 15px margins above and below
        // each row.
        int con = (int) baseT.getResources().getDimension(R.dimen.common_10);
        final JSONObject object = getDatas().optJSONObject(i);
        // New params on every bind set full width and a fixed 52dp height, replacing the layout
        // file's params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(baseT, 52.0f));
        con /= 2;
        layoutParams.setMargins(0, con, 0, con);
        holder.itemLayout.setLayoutParams(layoutParams);
        //用户头像
        Glide.with(baseT)
                .load(object.optString("headImg"))
                .placeholder(R.drawable.product_detail_default_bg2)
                .into(holder.avatarImg);
        //姓名
        holder.userNameTxt.setText(object.optString("name"));
        //SubTitle
        holder.subTitleTxt.setText(data.optString("helpTips"));
        //获得的金币数量
        holder.goldCountTxt.setText(object.optString("coinsShow"));
    }

    @Override
    public int getItemCount() {
        return !AppUtil.isNull(datas)?datas.length():0;
    }

    /**
     * Null-safe view of datas; while datas is null getItemCount is 0, so binding is not reached.
     */
    private JSONArray getDatas() {
        return datas == null ? new JSONArray() : datas;
    }

    /**
     * Replaces the array and redraws all rows; null empties the list.
     */
    public void refreshDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setShopItemClickListener(ShopItemClickListener listener) {
        this.mClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View convertView;
        LinearLayout itemLayout;
        ImageView avatarImg;
        TextView userNameTxt, subTitleTxt, goldCountTxt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            convertView = itemView;
            itemLayout = convertView.findViewById(R.id.ll_main_content);
            avatarImg = convertView.findViewById(R.id.avatar_img);
            userNameTxt = convertView.findViewById(R.id.user_name_txt);
            subTitleTxt = convertView.findViewById(R.id.sub_title_txt);
            goldCountTxt = convertView.findViewById(R.id.gold_count_txt);
        }
    }
}
