/*
 * Builds the home screen's floors: for each floor object, a banner image plus a horizontal strip
 * of category cells ending in a "see more" footer. Every banner, category and footer click first
 * sends a "HomeClick" analytics event whose clickPosition reads "part41_<floor>_<cell>". It then
 * opens either HomeActivityFloorT or a web view, chosen by the floor's jumpType. fillConvertView
 * must run once per bind, because it gives the strip a fresh FloorItemAdapter holding that floor's
 * data and index.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.view.WrapContentLinearLayoutManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>功能描述：首页下方图片展示</b> <br>
 */
public class HomeFloorAdapter extends JsonArrayAdapter {
    private BaseT baseT;
    private int screenWidth;


    public HomeFloorAdapter(BaseT baseT) {
        super(baseT);
        this.baseT = baseT;
        // Cached once; both the banner size and its height ratio depend on it.
        this.screenWidth = DeviceInfo.getScreenWidth(baseT);

    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            // A recycled view is reused as is, and fillConvertView resets every part of it,
            // including the strip's adapter.
            view = LayoutInflater.from(baseT).inflate(R.layout.home_floor_item_cell, null);
        }
        final JSONObject each = (JSONObject) getItem(i);

        fillConvertView(view, each, i);
        return view;
    }


    /**
     * Rebound on every fillConvertView call, so it only holds the adapter of the floor bound most
     * recently.
     */
    private FloorItemAdapter mFloorItemAdapter;

    public void fillConvertView(View convertView, final JSONObject each, final int i) {

        RecyclerView homeFloorViewpager = (RecyclerView) com.android.util.ViewHolder.get(convertView, R.id.home_floor_viewpager);
        ImageView floorImg = (ImageView) com.android.util.ViewHolder.get(convertView, R.id.floor_img);

        // Banner height is 13/36 of the screen width, for example 1080 * 13 / 36 = 390 pixels.
        int headLayoutHeight = (int) (screenWidth * (float) 13 / 36f);
        floorImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, headLayoutHeight));
        Glide.with(baseT).load(each.optString("img")).into(floorImg);
        floorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> properties2 = new HashMap<>();
                // The banner is cell 0 of its floor, and floors count from 1, so floor index 0
                // reports "part41_1_0".
                properties2.put("clickPosition", "part41_" + (i + 1) + "_0");
                properties2.put("clickPositionName", each.optString("name"));
                properties2.put("clickPositionID", each.optString("cardId"));
                SensorsUtil.track("HomeClick", properties2);

                // optInt yields 0 when jumpType is missing or not a number, so such floors open
                // the native floor page instead of a web view.
                int jumpType = each.optInt("jumpType");
                if (jumpType == 0) {
                    Map maps = new HashMap();
                    maps.put("title", each.optString("name"));
                    maps.put("img", each.optString("img"));
                    maps.put("floorCardId", each.optString("cardId"));
                    // Position 0 marks an entry from the banner or footer; category cells send
                    // their 1-based index instead.
                    maps.put("position", 0);
                    maps.put("type", 1);
                    maps.put("orderFrom", "Home_Floor_floor" + (i + 1));
                    baseT.open(HomeActivityFloorT.class, maps);
                } else {

                    Map maps = new HashMap();
                    maps.put("title", each.optString("name"));
                    maps.put("url", each.optString("urlTarget"));
                    maps.put("orderFrom", "Home_Floor_floor" + (i + 1));
                    // Any nonzero jumpType opens the floor's "urlTarget" in a web view.
                    baseT.openWebView(maps);

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        WrapContentLinearLayoutManager mLinearLayoutManage =
                new WrapContentLinearLayoutManager(baseT);
        mLinearLayoutManage.setOrientation(RecyclerView.HORIZONTAL);
        homeFloorViewpager.setLayoutManager(mLinearLayoutManage);
        // A new adapter per bind keeps one floor's categories and index from leaking into a
        // recycled strip.
        mFloorItemAdapter = new FloorItemAdapter(baseT);
        homeFloorViewpager.setAdapter(mFloorItemAdapter);
        // categorys may be absent; getItemCount then counts no category cells.
        JSONArray categorys = each.optJSONArray("categorys");
        // The three setters below do not notify the adapter; setFooterView, called last, triggers
        // notifyDataSetChanged, which refreshes the strip with all of them in place.
        mFloorItemAdapter.setDatas(categorys);
        mFloorItemAdapter.setFooterData(each);
        mFloorItemAdapter.setFloor(i);

        // Inflated against the strip with attach false, so it takes RecyclerView layout params
        // without being added twice.
        View flashfooter = LayoutInflater.from(baseT).inflate(R.layout.home_flash_recycle_footer, homeFloorViewpager, false);
        baseT.addTextViewByIdAndStr(flashfooter, R.id.seeMoreTxt, baseT.id2String(R.string.all_txt));
        mFloorItemAdapter.setFooterView(flashfooter);


    }

    /**
     * Lays out one floor's categories in index order, then the footer view when one is set. No
     * header view is ever assigned, so adapter positions match category indices directly.
     */
    private class FloorItemAdapter extends RecyclerView.Adapter<FloorItemAdapter.ViewHolder> {
        /**
         * HeadView和FootView的布局类型
         **/
        public static final int TYPE_HEADER = 30;
        public static final int TYPE_FOOTER = 31;
        public static final int TYPE_NORMAL = 32;

        /**
         * The floor's "categorys" array; it may be null, in which case the strip shows only the
         * footer.
         */
        private JSONArray datas;
        /**
         * Zero-based floor index, shown 1-based in analytics and orderFrom values.
         */
        private int floor;

        private LayoutInflater mInflater;

        /**
         * HeadView和FootView
         **/
        private View mHeaderView;
        private View mFooterView;
        /**
         * The whole floor object, not just footer data; category clicks also read their jumpType,
         * name, image and cardId from it.
         */
        private JSONObject footerData;

        public FloorItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public View getFooterView() {
            return mFooterView;
        }

        public void setFooterView(View footerView) {
            this.mFooterView = footerView;
            notifyDataSetChanged();
        }

        public void setFloor(int floor) {
            this.floor = floor;
        }

        public void setDatas(JSONArray datas) {
            this.datas = datas;
        }

        public void setFooterData(JSONObject footerData) {
            this.footerData = footerData;
        }

        /**
         * Holders for the header or footer view skip the lookups and keep null fields, which is
         * why onBindViewHolder touches them only for TYPE_NORMAL.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView productImg;
            TextView productPrice;
            View itemView;
            TextView productPriceType;


            ViewHolder(View view) {
                super(view);
                this.itemView = view;
                if (itemView == mHeaderView) {
                    return;
                }
                if (itemView == mFooterView) {
                    return;
                }
                productImg = (ImageView) view.findViewById(R.id.sdv_product);
                productPrice = (TextView) view.findViewById(R.id.tv_money);
                productPriceType = (TextView) view.findViewById(R.id.tv_price_type);
            }
        }

        //在这里面加载ViewHolder的布局
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and footer each reuse the single view instance given to the adapter
            // rather than inflating a new one.
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                return new ViewHolder(mHeaderView);
            }
            if (mFooterView != null && viewType == TYPE_FOOTER) {
                return new ViewHolder(mFooterView);
            }


            View layout = mInflater.inflate(R.layout.item_home_floor_category, parent, false);
            ViewHolder holder = new ViewHolder(layout);
            return holder;
        }

        //对RecyclerView的子项数据
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // With no header, a normal position is also the category index: with 3 categories,
            // positions 0 to 2 are categories and 3 is the footer.
            int viewType = getItemViewType(position);
            if (viewType == TYPE_NORMAL) {
                // Returning early leaves a recycled cell showing whatever image and text it had
                // before.
                if (AppUtil.isNull(datas)) {
                    return;
                }
                if (AppUtil.isNull(datas.optJSONObject(position))) {
                    return;
                }

                Glide.with(baseT).load(datas.optJSONObject(position).optString("typeImg"))
                        .placeholder(R.drawable.flash_sale_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.productImg);

                holder.productPrice.setText(datas.optJSONObject(position).optString("typeName"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> properties2 = new HashMap<>();
                        // Category cells count from 1 in the event, so floor 1 and position 2
                        // report "part41_2_3".
                        properties2.put("clickPosition", "part41_" + (floor + 1) + "_" + (position + 1));
                        properties2.put("clickPositionName", datas.optJSONObject(position).optString("typeName"));
                        properties2.put("clickPositionID", datas.optJSONObject(position).optString("id"));
                        SensorsUtil.track("HomeClick", properties2);

                        // The floor's jumpType decides the destination for every category; on the
                        // native path only the position, 1-based, tells categories apart.
                        int jumpType = footerData.optInt("jumpType");
                        if (jumpType == 0) {
                            Map maps = new HashMap();
                            maps.put("title", footerData.optString("name"));
                            maps.put("img", footerData.optString("img"));
                            maps.put("floorCardId", footerData.optString("cardId"));
                            maps.put("position", position+1);
                            maps.put("type", 1);

                            maps.put("orderFrom", "Home_Floor_floor" + (floor + 1));
                            baseT.open(HomeActivityFloorT.class, maps);

                        } else {

                            Map maps = new HashMap();
                            maps.put("title", footerData.optString("name"));
                            // The web path uses the category's own "targetUrl", while the banner
                            // and footer use the floor's "urlTarget".
                            maps.put("url", datas.optJSONObject(position).optString("targetUrl"));

                            maps.put("orderFrom", "Home_Floor_floor" + (floor + 1));
                            baseT.openWebView(maps);

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            } else if (viewType == TYPE_FOOTER) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without floor data, a footer click does nothing except the trailing
                        // click tracking.
                        if (null != footerData) {

                            HashMap<String, String> properties2 = new HashMap<>();
                            // The footer's position equals the category count, so with 3
                            // categories it reports cell "_4".
                            properties2.put("clickPosition", "part41_" + (floor + 1) + "_" + (position + 1));
                            properties2.put("clickPositionName", footerData.optString("name"));
                            properties2.put("clickPositionID", footerData.optString("cardId"));
                            SensorsUtil.track("HomeClick", properties2);

                            int jumpType = footerData.optInt("jumpType");
                            if (jumpType == 0) {
                                Map maps = new HashMap();
                                maps.put("title", footerData.optString("name"));
                                maps.put("img", footerData.optString("img"));
                                maps.put("floorCardId", footerData.optString("cardId"));
                                maps.put("position", 0);
                                maps.put("type", 1);

                                maps.put("orderFrom", "Home_Floor_floor" + (floor + 1));
                                baseT.open(HomeActivityFloorT.class, maps);

                            } else {


                                Map maps = new HashMap();
                                maps.put("title", footerData.optString("name"));
                                maps.put("url", footerData.optString("urlTarget"));

                                maps.put("orderFrom", "Home_Floor_floor" + (floor + 1));
                                baseT.openWebView(maps);

                            }

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }
        }

        //返回View的子项数量
        @Override
        public int getItemCount() {
            // Counts the categories plus one for each extra view set, e.g. 3 categories and a
            // footer give 4.
            int size = datas == null ? 0 : datas.length();
            if (mHeaderView == null && mFooterView == null) {
                return size;
            } else if (mHeaderView == null && mFooterView != null) {
                return size + 1;
            } else if (mHeaderView != null && mFooterView == null) {
                return size + 1;
            } else {
                return size + 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mHeaderView == null && mFooterView == null) {
                return TYPE_NORMAL;
            }
            //主要是判断下标是否为最后一个，加载加载底部的fooView
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }
    }
}
