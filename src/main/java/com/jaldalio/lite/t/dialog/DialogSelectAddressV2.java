/*
 * Shows a scaled-in dialog for picking one address area from a JSONArray of key/value objects,
 * titled according to pickFlag. An entry with key "-1" is withheld from the list and instead
 * enables an edit button, which dismisses and hands pickFlag and the current content to
 * listener.showInputDialog. The remaining entries show radio buttons: a row is checked when its
 * key matches selectData, or, with no selectData, when its value equals content. Tapping an
 * unchecked row stores it as selectData, reports it through listener.selectAddress and dismisses,
 * while tapping the checked row only dismisses.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelectAddressV2 extends Dialog {
    private BaseT baseT;
    private ListView addressLv;
    private JSONArray datas, filterDatas;
    private JSONObject selectData, customData;
    private SelectAddressListener listener;
    private int pickFlag;
    private View contentView;
    private TextView editTxt, titleTxt;
    /**
     * Free text entered earlier. It is cleared to "" when it equals an existing entry's value, so
     * that entry is then matched by key instead.
     */
    private String content;
    private AddressAdapter mAdapter;

    public DialogSelectAddressV2(BaseT baseT, SelectAddressListener listener, String content, JSONArray datas, JSONObject country, int pickFlag) {
        super(baseT, R.style.dialog);
        this.baseT = baseT;
        this.listener = listener;
        this.content = content;
        this.datas = datas;
        this.selectData = country;
        this.pickFlag = pickFlag;

        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.dimAmount = 0f;
        getWindow().setAttributes(lay);
        getWindow().setWindowAnimations(R.style.AnimScale);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_select_address);
        addressLv = (ListView) findViewById(R.id.address_list);
        editTxt = (TextView) findViewById(R.id.edit_txt);
        titleTxt = (TextView) findViewById(R.id.select_title_txt);

        addressLv.setDivider(null);
        addressLv.setDividerHeight(0);

        editTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(baseT).icon(EcIconics.kuu_md_add).sizeDp(20).color(baseT.getResources().getColor(R.color.orange)), null);
        editTxt.setCompoundDrawablePadding(30);
        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSelectAddressV2.this.dismiss();
                listener.showInputDialog(pickFlag, content);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Flag 10 titles the dialog for a city and 11 for a district, and any other value falls
        // back to area.
        if (10 == pickFlag) {
            titleTxt.setText(baseT.id2String(R.string.address_detail_select_your_city));
        } else if (11 == pickFlag) {
            titleTxt.setText(baseT.id2String(R.string.address_detail_select_your_district));
        } else {
            titleTxt.setText(baseT.id2String(R.string.address_detail_select_your_area));
        }

        filterDatas = new JSONArray();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            // Any "-1" entry is kept out of the list, and when there are several, the last one
            // decides whether the edit button shows.
            if ("-1".equals(datas.optJSONObject(i).optString("key"))) {
                customData = datas.optJSONObject(i);
            } else {
                filterDatas.put(datas.optJSONObject(i));
            }
        }

        if (customData == null) {
            baseT.hideView(editTxt, true);
        } else {
            baseT.showView(editTxt);
            // With no typed content, the button reads "add a new". Otherwise it shows the content
            // until a matching list value is found.
            if (StringUtils.isEmpty(content)) {
                editTxt.setText(baseT.id2String(R.string.address_detail_add_a_new));
            } else {
                editTxt.setText(content);
                // If the content matches an entry's value, the button reverts and content is
                // emptied. If the loop reaches the last entry without a match, selectData is
                // dropped. For example, content "Lane 9" with values "North","South" clears
                // selectData at i=1, so no radio is checked and the button reads "Lane 9". An
                // empty filterDatas skips the loop and keeps selectData.
                for (int i = 0; filterDatas != null && i < filterDatas.length(); i++) {
                    JSONObject each = filterDatas.optJSONObject(i);
                    if (each != null && content.equals(each.optString("value"))) {
                        editTxt.setText(baseT.id2String(R.string.address_detail_add_a_new));
                        content = "";
                        break;
                    } else if (filterDatas != null && i == filterDatas.length() - 1) {
                        selectData = null;
                    }
                }
            }
        }
        // Filled only after filterDatas and selectData are settled, since each row's checked state
        // reads them.
        mAdapter = new AddressAdapter(baseT);
        mAdapter.fillNewData(filterDatas);
        addressLv.setAdapter(mAdapter);
    }

    private class AddressAdapter extends JsonArrayAdapter {
        public AddressAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_address, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }


    /**
     * Binds one row. Because the selection state is recomputed here, recycled rows never keep a
     * stale radio state.
     */
    public void fillConvertView(View convertView, final JSONObject each) {
        TextView addressTxt = (TextView) ViewHolder.get(convertView, R.id.address_txt);
        RadioButton radioButton = (RadioButton) ViewHolder.get(convertView, R.id.rb);
        addressTxt.setText(each.optString("value"));

        boolean isSelected = false;
        if (selectData != null && each != null && each.optString("key").equals(selectData.optString("key"))) {
            isSelected = true;
        } else if (selectData == null && each != null && each.optString("value").equals(content)) {
            isSelected = true;
        }
        radioButton.setChecked(isSelected);

        // Captured as a final copy for the click listener; the listener uses this row's state at
        // bind time.
        boolean finalIsSelected = isSelected;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly chosen row becomes selectData, and the list is refreshed before the
                // listener is told. Re-tapping the checked row skips the callback.
                if (!finalIsSelected) {
                    selectData = each;
                    mAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.selectAddress(selectData, pickFlag);
                    }
                }
                DialogSelectAddressV2.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface SelectAddressListener {
        public void showInputDialog(int pickFlag, String content);

        public void selectAddress(JSONObject area, int pickFlag);
    }
}
