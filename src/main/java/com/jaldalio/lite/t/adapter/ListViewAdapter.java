/*
 * Supplies image cells for a list view, one per string in the given list. Each row inflates a cell
 * holding a single image. When type is 1 every row shows the same bundled icon; otherwise the
 * row's string is handed to Glide as the image source.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;
    private int type;
    private LayoutInflater mInflater;

    public ListViewAdapter(Context context, List<String> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored as the view's tag, so findViewById runs only when
        // a new cell is inflated.
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_adapter_cell, null);
            viewHolder.img= (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }

        if (type == 1){
            viewHolder.img.setImageResource(R.drawable.sign_facebook_icon);
        }else {
            Glide.with(context).load(datas.get(position)).fitCenter().into(viewHolder.img);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
    }
}
