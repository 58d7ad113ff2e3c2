/*
 * Binds one product-review JSON object per list row into the feedback_cell layout. Each row gets
 * an avatar and grade icon through Glide, nickname, SKU text, review text, date, star score, an
 * image grid backed by FeedBackImgAdapter, an expandable seller reply and a reply count. getView
 * inflates or reuses a row and hands it to fillConvertView, which also sets a row click that opens
 * either a web page or the FeedBackDT screen. This adapter listens to every reply view, so expand
 * and shrink events return to a position-keyed map that later binds read to restore each reply's
 * state.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomNullGridView;
import com.android.widgets.ExpandableTextView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.FeedBackDT;
import com.jaldalio.lite.t.view.GlideCircleTransform;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackAdapter2 extends JsonArrayAdapter implements ExpandableTextView.OnExpandListener {

    private BaseT baseT;
    private int fromType;

    public FeedBackAdapter2(Activity activity, int fromType) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.fromType = fromType;
    }

    /**
     * Last reported expand state of the seller reply for each list position. onExpand and onShrink
     * write it and fillConvertView reads it; a position with no entry binds as state 0.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();

    /**
     * Stores the new state under the row position held in the view's tag, so it survives row
     * recycling. Views without an Integer tag are ignored; onShrink below does the same for
     * collapse.
     */
    @Override
    public void onExpand(ExpandableTextView view) {
        Object object = view.getTag();
        if (object != null && object instanceof Integer)
            mPositionsAndStates.put((Integer) object, view.getExpandState());
    }

    @Override
    public void onShrink(ExpandableTextView view) {
        Object object = view.getTag();
        if (object != null && object instanceof Integer)
            mPositionsAndStates.put((Integer) object, view.getExpandState());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every text, visibility and listener on it is rebound
        // in fillConvertView.
        if (convertView == null) convertView = mInflater.inflate(R.layout.feedback_cell, null);
        JSONObject product = (JSONObject) getItem(position);
        fillConvertView(convertView, product, position);
        return convertView;
    }

    /**
     * Width of the reply view in pixels, shared by all rows. It stays 0 until the first posted
     * measurement runs.
     */
    private int etvWidth = 0;

    public void fillConvertView(final View convertView, final JSONObject data, final int position) {
        ImageView user_avatar = (ImageView) ViewHolder.get(convertView, R.id.user_avatar);
        TextView comment_user_name_txt = (TextView) ViewHolder.get(convertView, R.id.comment_user_name_txt);
        ImageView flag_vip_img = (ImageView) ViewHolder.get(convertView, R.id.flag_vip_img);
        BaseRatingBar srb = (BaseRatingBar) ViewHolder.get(convertView, R.id.srb);
        TextView product_sku_txt = (TextView) ViewHolder.get(convertView, R.id.product_sku_txt);
        TextView comment_time_txt = (TextView) ViewHolder.get(convertView, R.id.comment_time_txt);
        TextView comment_content_txt = (TextView) ViewHolder.get(convertView, R.id.comment_content_txt);
        CustomNullGridView feedback_img_list = (CustomNullGridView) ViewHolder.get(convertView, R.id.feedback_img_list);
        final ExpandableTextView sellerReplyShowTv = (ExpandableTextView) ViewHolder.get(convertView, R.id.tv_sellerReplyShow);
        LinearLayout ll_feedback_message = (LinearLayout) ViewHolder.get(convertView, R.id.ll_feedback_message);
        TextView tvNumber = (TextView) ViewHolder.get(convertView, R.id.tv_feedback_message_number);

        baseT.initViewFont(comment_user_name_txt);
        baseT.initViewFont(product_sku_txt);
        baseT.initViewFont(comment_content_txt);
        baseT.initViewFont(comment_time_txt);
        baseT.initViewFont(sellerReplyShowTv);
        baseT.initViewFont(tvNumber);

        Glide.with(baseT).load(data.optString("accountHeadPhoto")).transform(new GlideCircleTransform()).placeholder(R.drawable.default_avatar).into(user_avatar);
        Glide.with(baseT).load(data.optString("accountGradeIcon")).into(flag_vip_img);
        comment_user_name_txt.setText(data.optString("accountUserNick"));
        product_sku_txt.setText(data.optString("skuDesc"));
        comment_content_txt.setText(data.optString("ratingContent"));
        comment_time_txt.setText(data.optString("gmtCreateRating"));
        // optLong gives 0 when productScore is missing, so such a review binds a rating of 0. The
        // value is narrowed to int for setRating.
        long productScore = data.optLong("productScore");
        srb.setRating((int) productScore);
        JSONArray imgs = data.optJSONArray("imgList");
        // The grid is hidden when imgList is absent or empty. Otherwise a new FeedBackImgAdapter
        // is built on every bind, so no image data carries over between recycled rows.
        if (imgs == null || imgs.length() == 0) {
            feedback_img_list.setVisibility(View.GONE);
        } else {
            feedback_img_list.setVisibility(View.VISIBLE);

            // Touches on empty grid space return false, leaving them unconsumed.
            feedback_img_list.setOnTouchInvalidPositionListener(new CustomNullGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;//不消费
                }
            });

            // The same imgList is both the adapter's click-time list and its displayed data, so a
            // tapped cell's position indexes straight into the list sent to the photo viewer.
            FeedBackImgAdapter feedbackImgAdapter = new FeedBackImgAdapter(baseT, data.optJSONArray("imgList"));
            feedback_img_list.setAdapter(feedbackImgAdapter);
            feedbackImgAdapter.fillNewData(data.optJSONArray("imgList"));
        }

        String show = data.optString("sellerReplyShow");
        String addSellerReplyStr = data.optString("sellerReplyHead");
        String content = addSellerReplyStr + show;
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(content);
        // Only the sellerReplyHead prefix is bold. With a head of 6 characters and a body of 20,
        // characters 0 to 5 are bold and 6 to 25 plain; an empty head gives a zero-length span.
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, addSellerReplyStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The reply is shown only when sellerReplyShow has text, so a head with no body hides the
        // whole reply.
        if (!TextUtils.isEmpty(show)) {
            baseT.showView(sellerReplyShowTv);
            // The width is read in a post so that it is taken after layout. The first row bound
            // still passes 0 to updateForRecyclerView; later binds use the measured width.
            if (etvWidth == 0) {
                sellerReplyShowTv.post(new Runnable() {
                    @Override
                    public void run() {
                        etvWidth = sellerReplyShowTv.getWidth();
                    }
                });
            }
            // The position tag and this adapter as listener let onExpand and onShrink file the
            // state under the right key.
            sellerReplyShowTv.setTag(position);
            sellerReplyShowTv.setExpandListener(this);
            //设置状态
            Integer expandState = mPositionsAndStates.get(position);
            // Restores the saved state for this position, or 0 when none has been recorded.
            sellerReplyShowTv.updateForRecyclerView(style, etvWidth, expandState == null ? 0 : expandState.intValue());
        } else {
            baseT.hideView(sellerReplyShowTv, true);
        }
        tvNumber.setText(String.valueOf(data.optLong("replyCount")));


        // A new listener replaces the one from the row's previous data on each bind, so the
        // closure always sees this row's JSON.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", data.optString("productId"));
                map.put("ratingId", data.optString("id"));
                map.put("feedbackData", data);
                map.put("fromType", fromType);
                // Nothing opens when the review id is blank, but the auto-track call below still
                // runs on every click.
                if (StringUtils.isNotBlank(data.optString("id"))) {
                    // A JSONException while building the event properties is printed, and
                    // navigation still proceeds.
                    if (fromType == 1) {//商品详情
                        try {
                            JSONObject prop = new JSONObject();
                            prop.put("ProductDetailsButtonClick_ClickPosition", "FeedbackProductDetails");
                            SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A jumpType of 2 opens jumpUrl in a web view, and the map built above goes
                    // unused. Any other value, including a missing jumpType read as 0, opens
                    // FeedBackDT with the product id, rating id, whole review and fromType.
                    if (data.optInt("jumpType") == 2) {//跳转web
                        Map<String, Object> mapWeb = new HashMap<>();
                        mapWeb.put("url", data.optString("jumpUrl"));
                        baseT.openWebView(mapWeb);
                    } else {
                        baseT.open(FeedBackDT.class, map);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
