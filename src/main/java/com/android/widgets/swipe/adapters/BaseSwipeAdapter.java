package com.android.widgets.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.widgets.swipe.SwipeLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list adapter whose rows hold a SwipeLayout. Subclasses build a row in generateView, where
 * handlers may keep the position, and bind it in fillValues. A row is reused only for the
 * position it was built for, so those handlers never act on another item.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Map<View, Integer> mGeneratedFor = new WeakHashMap<>();

    /**
     * The id of the SwipeLayout inside the row.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Integer builtFor = v == null ? null : mGeneratedFor.get(v);
        if (builtFor == null || builtFor != position) {
            v = generateView(position, parent);
            mGeneratedFor.put(v, position);
        } else {
            SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout != null) swipeLayout.close();
        }
        fillValues(position, v);
        return v;
    }
}
