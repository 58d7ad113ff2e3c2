/*
 * Shows a full-screen, bottom-animated dialog that lists address entries from a JSONArray of
 * objects with "key" and "value". The entries are grouped by first letter under sticky headers,
 * and a letter side bar jumps between the groups. onCreate splits the input: an entry whose key is
 * "-1" becomes customData and is offered through a separate text button, and every other entry
 * goes into filterDatas, with its value copied into names at the same index. The adapter derives
 * section starts from names once, and the side bar labels come from those same sections. Picking a
 * row or the custom button dismisses the dialog and returns the chosen object with pickFlag
 * through ItemClickListener, while the close icon and blank area only dismiss it.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.SideBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DialogSelectAddressDetail extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private BaseT baseT;
    private JSONArray datas;
    private JSONArray filterDatas;
    private String title;
    private JSONObject selectData;
    private ItemClickListener mItemClickListener;
    private LogisticAdapter mAdapter;
    private StickyListHeadersListView mListView;
    /**
     * Kept index-aligned with filterDatas: the adapter reads display text and headers from names,
     * and keys from filterDatas at the same position.
     */
    private List<String> names = new ArrayList<String>();
    /**
     * The last entry whose key is "-1", or null when there is none, in which case the custom
     * button is hidden.
     */
    private JSONObject customData;

    /**
     * Handed back unchanged with every selection so the caller can tell which pick this dialog
     * served.
     */
    private int pickFlag;

    public DialogSelectAddressDetail(Context context, String title, ItemClickListener itemClickListener, JSONArray datas, JSONObject selectCountryCode, int pickFlag) {
        super(context, R.style.dialog);
        // The context must be a BaseT; any other Context fails this cast with ClassCastException.
        this.baseT = (BaseT) context;
        this.datas = datas;
        this.title = title;
        this.selectData = selectCountryCode;
        this.mItemClickListener = itemClickListener;
        this.pickFlag = pickFlag;

        // The dim flag is set below, but the dim amount is zero, so the window behind is not
        // darkened.
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.dimAmount = 0f;
        getWindow().setAttributes(lay);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_detail);

        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // The usable height excludes the status bar, so the root fills the screen below it.
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        TextView customTitleTxt = (TextView) findViewById(R.id.freeship_title_txt);
        baseT.initViewFont(customTitleTxt);
        customTitleTxt.setText(title);

        ImageView closeImg = (ImageView) findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(this);

        TextView customTxt = (TextView) findViewById(R.id.custom_txt);
        customTxt.setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);

        // Cleared before refilling so that names stays aligned with the filterDatas array built
        // fresh below.
        names.clear();
        filterDatas = new JSONArray();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            // With several "-1" entries, each one overwrites customData, so only the last is kept,
            // and none of them appear in the list.
            if ("-1".equals(datas.optJSONObject(i).optString("key"))) {
                customData = datas.optJSONObject(i);
            } else {
                filterDatas.put(datas.optJSONObject(i));
                names.add(datas.optJSONObject(i).optString("value"));
            }
        }

        if (customData == null) {
            baseT.hideView(customTxt, true);
        } else {
            baseT.showView(customTxt);
        }


        mListView = (StickyListHeadersListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        SideBar sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is looked up among the section labels to find its section
                // index. A letter with no section leaves the list where it is.
                int section = Arrays.asList(mAdapter.getSectionLetterStrings()).indexOf(s);
                // A letter that is not among the section labels gives -1, and the list stays where
                // it is.
                int position = section == -1 ? -1 : mAdapter.getPositionForSection(section);
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        // Built only after names is filled, because the constructor computes the sections from
        // names at that moment and never recomputes them.
        mAdapter = new LogisticAdapter(baseT);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        // The side bar gets the same strings that the letter listener searches, so every letter it
        // shows resolves to a section.
        sideBar.setNaviNames(mAdapter.getSectionLetterStrings());
    }

    @Override
    public void onClick(View v) {
        // The close icon, the blank view and the custom text all arrive here, but only the custom
        // text reports customData. Every click dismisses.
        if (v.getId() == R.id.custom_txt && mItemClickListener != null) {
            mItemClickListener.itemClick(customData, pickFlag);
        }
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogSelectAddressDetail.this.dismiss();
        // The position indexes filterDatas directly, which is valid because filterDatas lines up
        // with names.
        mItemClickListener.itemClick(filterDatas.optJSONObject(position), pickFlag);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }


    /**
     * Serves names as list rows. It implements SectionIndexer over the section starts and
     * StickyListHeadersAdapter over first letters, so the headers and the side bar agree.
     */
    private class LogisticAdapter extends BaseAdapter implements
            StickyListHeadersAdapter, SectionIndexer {

        /**
         * Ascending start positions of each section; when names is non-empty, the first value is
         * 0.
         */
        private int[] mSectionIndices;
        private Character[] mSectionLetters;
        private LayoutInflater mInflater;
        private Activity context;

        public LogisticAdapter(Activity context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * A new section starts when an item's first char is at least 'A' and differs from the
         * first char of the current section. Lower chars such as digits never open one after
         * position 0. For example, names "1st","Alpha","Apple","Beta" give [0,1,3]. Because the
         * comparison is against the current section, unsorted input like A,B,A yields three
         * sections.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            if (names.size() > 0) {
                char lastFirstChar = names.get(0).charAt(0);
                sectionIndices.add(0);
                for (int i = 1; i < names.size(); i++) {
                    if (names.get(i).charAt(0) >= 'A' && names.get(i).charAt(0) != lastFirstChar) {
                        lastFirstChar = names.get(i).charAt(0);
                        sectionIndices.add(i);
                    }
                }
                int[] sections = new int[sectionIndices.size()];
                for (int i = 0; i < sectionIndices.size(); i++) {
                    sections[i] = sectionIndices.get(i);
                }
                return sections;
            }
            return new int[0];
        }

        /**
         * Labels each section by its first item's first char, or '#' when that char is below 'A'.
         * For [0,1,3] above, this gives '#','A','B'.
         */
        private Character[] getSectionLetters() {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; mSectionIndices != null && i < mSectionIndices.length; i++) {
                if (names.get(mSectionIndices[i]).charAt(0) < 'A') {
                    letters[i] = '#';
                } else {
                    letters[i] = names.get(mSectionIndices[i]).charAt(0);
                }
            }
            return letters;
        }

        /**
         * Same labels as strings, used by the side bar and by the letter lookup in onCreate.
         */
        public String[] getSectionLetterStrings() {
            String[] letters = new String[mSectionIndices.length];
            for (int i = 0; mSectionIndices != null && i < mSectionIndices.length; i++) {
                if (names.get(mSectionIndices[i]).charAt(0) < 'A') {
                    letters[i] = "#";
                } else {
                    letters[i] = names.get(mSectionIndices[i]).charAt(0) + "";
                }
            }
            return letters;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.address_detail_item_layout, parent, false);
            }
            TextView customTxt = (TextView) ViewHolder.get(convertView, R.id.text);
            ImageView choosenImg = (ImageView) ViewHolder.get(convertView, R.id.choosen_img);


            baseT.initViewFont(customTxt);
            customTxt.setText(names.get(position));

            // With no current selection, the text color is reset and compound drawables are
            // cleared. Otherwise the row whose key matches selectData turns orange and shows the
            // check image, and every other row hides it. Both branches are needed because rows are
            // recycled.
            if (selectData == null) {
                customTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
                customTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (selectData.optString("key").equals(filterDatas.optJSONObject(position).optString("key"))) {
                customTxt.setTextColor(baseT.getResources().getColor(R.color.orange));
                baseT.showView(choosenImg);
            } else {
                customTxt.setTextColor(baseT.getResources().getColor(R.color.color_33));
                baseT.hideView(choosenImg, true);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        @Override
        public int getPositionForSection(int section) {
            // An empty list maps every section to position 0.
            if (mSectionIndices.length == 0) {
                return 0;
            }

            // Out-of-range sections are clamped to the first or last section rather than failing.
            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }


        /**
         * Finds the first section start beyond the position and returns the section before it.
         * With [0,1,3], position 2 stops at i=2 and gives 1, and position 5 passes every start and
         * gives the last section, 2.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        /**
         * Reuses the row layout, restyled with a background and gray text, and shows the item's
         * first char or '#' for chars below 'A'.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.address_detail_item_layout, parent, false);
            }
            TextView customTxt = (TextView) ViewHolder.get(convertView, R.id.text);
            customTxt.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
            customTxt.setTextColor(context.getResources().getColor(R.color.color_gray_99));
            baseT.initViewFont(customTxt);
            CharSequence headerChar = names.get(position).subSequence(0, 1);
            customTxt.setText(headerChar.charAt(0) < 'A' ? "#" : headerChar);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same id share one sticky header: any first char below 'A' maps to '#',
            // and others map to the char itself.
            return names.get(position).subSequence(0, 1).charAt(0) < 'A' ? '#' : names.get(position).subSequence(0, 1).charAt(0);
        }
    }

    /**
     * Receives the chosen JSON object, either a list entry or customData, together with the
     * dialog's pickFlag.
     */
    public interface ItemClickListener {
        public void itemClick(JSONObject countryCodeBean, int pickFlag);
    }
}
