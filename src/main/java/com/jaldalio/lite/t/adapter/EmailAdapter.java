/*
 * Shows a list of EmailBean addresses as RecyclerView items and reports the tapped address through
 * EmailListener. Each item gets margins based on its position so the spacing between neighbours
 * matches the outer edges. The list is held by reference, so the caller must send change
 * notifications after changing it.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.DensityUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.mode.EmailBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder> {
    private int mPrePosition;
    private Context mContext;
    private List<EmailBean> datas;
    private EmailListener listener;

    public EmailAdapter(Context context, List<EmailBean> datas,EmailListener listener) {
        this.datas = datas;
        this.mContext = context;
        this.listener = listener;
    }


    @Override
    public EmailViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        // Inflated against the parent without attaching, so the XML layout params of the row root
        // are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_email, parent, false);
        EmailViewHolder holder = new EmailViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EmailViewHolder holder, final int position) {
        // xy4 and xy8 are the pixel sizes DensityUtil returns for 4 and 8, and they are used as
        // margins below.
        int xy4 = DensityUtil.dip2px(mContext, 4.0F);
        int xy8 = DensityUtil.dip2px(mContext, 8.0F);
        LinearLayout.LayoutParams payLp = (LinearLayout.LayoutParams) holder.itemLl.getLayoutParams();
        // Margins are in the order left, top, right, bottom. The first item gets left 8 and right
        // 4, the last gets left 4 and right 8, and middle items get 4 on both sides. Neighbours
        // are therefore 4+4=8 apart, the same as the outer edges. A single item takes the position
        // 0 branch, so its right margin is 4.
        if (position == 0){
            payLp.setMargins(xy8,xy8,xy4,xy8);
        }else if (position == datas.size()-1){
            payLp.setMargins(xy4,xy8,xy8,xy8);
        }else {
            payLp.setMargins(xy4,xy8,xy4,xy8);
        }
        holder.itemLl.setLayoutParams(payLp);
        // Final so the click listener can capture this row's bean.
        final EmailBean emailBean = datas.get(position);
        holder.nameTv.setText(emailBean.getEmail());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a tap is only recorded by the click tracker.
                if (listener != null){
                    listener.onSelectEmail(emailBean.getEmail());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class EmailViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        /**
         * This field hides ViewHolder's own itemView field; both are set to the same view.
         */
        View itemView;
        LinearLayout itemLl;
        public EmailViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameTv = (TextView) itemView.findViewById(R.id.tv_name_item);
            itemLl = (LinearLayout) this.itemView.findViewById(R.id.ll_item);
        }
    }
    /**
     * Called with the address text of the tapped item.
     */
    public interface EmailListener{
        public void onSelectEmail(String emailName);
    }
}
