package com.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * A list adapter over a JSONArray. Each item is the array's element as it is (a JSONObject, or a
 * String for string arrays); subclasses inflate rows from mInflater in getView.
 */
public abstract class JsonArrayAdapter extends BaseAdapter {

    protected Activity context;
    protected LayoutInflater mInflater;
    protected JSONArray data;
    protected boolean haveMore;

    public JsonArrayAdapter(Activity context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public JsonArrayAdapter(Activity context, JSONArray data) {
        this(context);
        this.data = data;
    }

    /**
     * Replaces the list with the given array (kept by reference; null empties the list) and
     * redraws it.
     */
    public void fillNewData(JSONArray datas) {
        this.data = datas;
        haveMore = false;
        notifyDataSetChanged();
    }

    public JSONArray getDatas() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
