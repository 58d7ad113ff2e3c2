/*
 * A popup that lists phone numbers, marks the currently selected one, and reports the number the
 * user taps. The constructor inflates the layout, builds the list and its adapter through
 * initDateView, then sizes the window from the screen width. Rows are bound by the outer
 * fillConvertView. It compares each entry with selectPhoneNumber to pick the text colour and the
 * check icon, and attaches a click listener that reports the number and closes the popup. Rows
 * appear once a caller passes an array to refreshData.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;

public class AddressSelectPhoneNumberPop extends PopupWindow {

    private View view;
    private PhoneNumberSelectListener selectListener;
    private ListView categoryLv_;
    private String selectPhoneNumber;
    BaseT context;
    private MobileNumberAdapter mAdapter;

    public interface PhoneNumberSelectListener {
        public void selectPhoneNumber(String phoneNumber);
    }

    public AddressSelectPhoneNumberPop(BaseT context, String selectPhoneNumber,
                                       final PhoneNumberSelectListener plistener,
                                       JSONArray datas) {
        super(context);
        this.context = context;
        this.selectListener = plistener;
        this.datas = datas;
        this.selectPhoneNumber = selectPhoneNumber;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.address_select_phone_number_pop, null);
        // mAdapter is created here, so refreshData and refreshAdapter depend on this call having
        // run in the constructor.
        initDateView(context);

        setContentView(view);
        // Both sizes are fractions of the screen width. On a 1080-pixel-wide screen the popup is
        // 540 by 360.
        setWidth(DeviceInfo.getScreenWidth(context)/2);
        setHeight(DeviceInfo.getScreenWidth(context)/3);
        // From API 21 the popup uses the rounded shaded drawable; on older versions it uses the
        // drop-down shadow drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_big_shade_gray_style));
        }else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.drop_down_shadow));
        }
        // Touches outside the window are delivered to the popup, so tapping elsewhere can close
        // it.
        setOutsideTouchable(true);
    }

    private JSONArray datas;

    /**
     * The new array goes to the adapter through fillNewData; the list refreshes from the adapter,
     * not from the datas field.
     */
    public void refreshData(JSONArray result) {
        mAdapter.fillNewData(result);
    }

    protected void initDateView(Activity activity) {
        categoryLv_ = (ListView) view.findViewById(R.id.category_list);
        // Clearing the divider and setting its height to zero removes row separators entirely.
        categoryLv_.setDivider(null);
        categoryLv_.setDividerHeight(0);
        mAdapter = new MobileNumberAdapter(activity);
        categoryLv_.setAdapter(mAdapter);
    }

    /**
     * getView casts every item to String, so the array must hold plain strings; any other entry
     * throws ClassCastException.
     */
    private class MobileNumberAdapter extends JsonArrayAdapter {
        public MobileNumberAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row offered by the ListView is reused, and a new one is inflated only when none is
            // available.
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.select_mobile_number_cell, null);
            }
            String each = (String) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    public void fillConvertView(View convertView, String each) {
        TextView nameTxt = (TextView) ViewHolder.get(convertView, R.id.mobile_number_txt);
        ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
        nameTxt.setText(each);
        // equals is called on the entry, so a null selectPhoneNumber just leaves every row
        // unselected, while a null entry would throw.
        if (each.equals(selectPhoneNumber)) {
            nameTxt.setTextColor(ContextCompat.getColor(context, R.color.color_22));
            selectedImg.setVisibility(View.VISIBLE);
        } else {
            nameTxt.setTextColor(ContextCompat.getColor(context, R.color.color_77));
            selectedImg.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so a recycled row reports its current number,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener the tap only reports the click to analytics, and the popup
                // stays open.
                if (selectListener != null) {
                    selectListener.selectPhoneNumber(each);
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * This rebinds the visible rows from the adapter's current items without changing them.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

}
