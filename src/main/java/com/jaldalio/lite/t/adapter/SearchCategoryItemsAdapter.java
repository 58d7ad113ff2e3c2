/*
 * Binds a list of plain category strings to text rows and reports a tap on a row's text to a
 * listener, with the category and its position. The backing data must hold strings, since each
 * item is cast to String.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;

public class SearchCategoryItemsAdapter extends JsonArrayAdapter {

    private BaseT baseT;
    private OnClickSearchCategoryItemListener mOnClickSearchCategoryItemListener;
    private JSONArray datas;
    public SearchCategoryItemsAdapter(Activity context, OnClickSearchCategoryItemListener mOnClickSearchCategoryItemListener) {
        super(context);
        this.baseT = (BaseT) context;
        this.mOnClickSearchCategoryItemListener = mOnClickSearchCategoryItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_category, null);
        }
        fillConvertView(convertView, (String) getItem(position), position);
        return convertView;
    }

    public void fillConvertView(View v, final String category, final int position) {
        TextView categoryTxt = (TextView) ViewHolder.get(v, R.id.tv_category);
        categoryTxt.setText(category);
        // The listener is attached to the text view only, so taps elsewhere in the row are not
        // reported; a null listener just skips the callback while tracking still runs.
        categoryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickSearchCategoryItemListener != null) {
                    mOnClickSearchCategoryItemListener.searchCategory(category, position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The caller implements this and passes it to the constructor; it receives the tapped text and
     * its list position.
     */
    public interface OnClickSearchCategoryItemListener {
        void searchCategory(String category, int position);
    }
}
