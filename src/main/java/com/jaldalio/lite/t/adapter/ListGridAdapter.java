/*
 * Shows a list of strings as a grid through ListAsGridBaseAdapter, one cell per string with a
 * fixed icon and the string as its name. getItemView inflates the cell once and keeps its views in
 * a ViewHolder stored as the view's tag. On every call it then sets margins by column and attaches
 * a tap handler. Tapping a cell shows a centered toast with its index.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.ToastUtil;
import com.android.widgets.SquareLayout;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class ListGridAdapter extends ListAsGridBaseAdapter {

    private Context mContext;
    private List<String> datas;

    public ListGridAdapter(Context context,List<String> datas) {
        super(context);
        this.mContext = context;
        this.datas = datas;
    }
    
    @Override
    public int getItemCount() {
        // The item count comes straight from the list, and the base class turns it into a row
        // count.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the index as the id.
        return i;
    }

    /**
     * Stored as the cell's tag, so a recycled cell reuses the views it already looked up.
     */
    private class ViewHolder {
        public View convertView;

        public SquareLayout squareLayout;
        public ImageView imgAvatar;
        public TextView tvName;

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        Log.i("msg", "getItemView();");

        String entity = datas.get(position);

        ViewHolder viewHolder = null;

        // The base class passes null when building a new row and an existing child when refilling
        // one. It only uses the return value in the first case, so both paths must fill the same
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_adapter_cell, null);
            viewHolder = new ViewHolder();

            viewHolder.convertView = convertView;
            viewHolder.squareLayout = (SquareLayout) convertView.findViewById(R.id.sql);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int margin = this.mContext.getResources().getDimensionPixelSize(R.dimen.common_4);
        int padding = this.mContext.getResources().getDimensionPixelSize(R.dimen.common_16);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.squareLayout.getLayoutParams();

        // position % 3 picks the column in a three-column layout. The left column gets the
        // common_16 outer margin on its left and the right column on its right, while inner edges
        // get common_4. So for indexes 0, 1 and 2, item 1 has common_4 on both sides.
        if(position % 3 == 0) {
            params.setMargins(padding, 0, margin, 0);
        }else if(position % 3 == 1) {
            params.setMargins(margin, 0, margin, 0);
        }else if(position % 3 == 2) {
            params.setMargins(margin, 0, padding, 0);
        }
        viewHolder.squareLayout.setLayoutParams(params);

        viewHolder.imgAvatar.setImageResource(R.drawable.sign_facebook_icon);
        viewHolder.tvName.setText(entity);

        // The listener is replaced on each bind, so it reports the position the cell shows now.
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.centerToast(mContext, "" + position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }
}
