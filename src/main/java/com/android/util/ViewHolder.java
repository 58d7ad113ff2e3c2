package com.android.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view by id and caches it in a SparseArray kept as the parent view's tag, so a
 * recycled list row looks each child up only once.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object tag = view.getTag();
        if (tag != null && !(tag instanceof SparseArray)) {
            // The view's tag is used for something else: look up without caching.
            return (T) view.findViewById(id);
        }
        SparseArray<View> viewHolder = (SparseArray<View>) tag;
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
