/*
 * Binds product-review JSON objects into the feedback_cell2 row layout. Row margins depend on
 * position, and a recommendation badge is optional. Each rating option gets its own label/value
 * line, and the image grid is capped at three thumbnails with a "+N" count on the third. The
 * seller reply head goes in its own title view above an expandable body. getView reuses or
 * inflates a row and delegates to fillConvertView; expand and shrink events return to this adapter
 * and are kept per position, so recycled rows restore each reply's state.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackAdapter3 extends JsonArrayAdapter implements ExpandableTextView.OnExpandListener {

    private BaseT baseT;
    private int fromType;

    public FeedBackAdapter3(Activity activity, int fromType) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.fromType = fromType;
    }

    /**
     * Last reported reply expand state per list position, written by onExpand and onShrink.
     * Positions without an entry bind as 0.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();

    /**
     * The tag holds the row position set in fillConvertView; views without an Integer tag are
     * skipped. onShrink does the same on collapse.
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
        // Reused rows keep old content, so fillConvertView must set both the shown and hidden case
        // of every part.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.feedback_cell2, null);
        JSONObject product = (JSONObject) getItem(position);
        fillConvertView(convertView, product, position);
        return convertView;
    }

    /**
     * Reply view width, measured once after layout and shared by all rows; 0 until then.
     */
    private int etvWidth = 0;

    public void fillConvertView(final View convertView, final JSONObject data, final int position) {

        LinearLayout rating_main_layout = (LinearLayout) ViewHolder.get(convertView, R.id.rating_main_layout);
        ImageView user_avatar = (ImageView) ViewHolder.get(convertView, R.id.user_avatar);
        TextView comment_user_name_txt = (TextView) ViewHolder.get(convertView, R.id.comment_user_name_txt);
        ImageView flag_vip_img = (ImageView) ViewHolder.get(convertView, R.id.flag_vip_img);
        ImageView recommend_img = (ImageView) ViewHolder.get(convertView, R.id.recommend_img);
        TextView recommend_txt = (TextView) ViewHolder.get(convertView, R.id.recommend_txt);
        TextView product_sku_txt = (TextView) ViewHolder.get(convertView, R.id.product_sku_txt);
        TextView comment_time_txt = (TextView) ViewHolder.get(convertView, R.id.comment_time_txt);
        TextView comment_content_txt = (TextView) ViewHolder.get(convertView, R.id.comment_content_txt);
        CustomNullGridView feedback_img_list = (CustomNullGridView) ViewHolder.get(convertView, R.id.feedback_img_list);
        final ExpandableTextView sellerReplyShowTv = (ExpandableTextView) ViewHolder.get(convertView, R.id.tv_sellerReplyShow);
        TextView tv_sellerReply_title = (TextView) ViewHolder.get(convertView, R.id.tv_sellerReply_title);
        LinearLayout rating_info_layout = (LinearLayout) ViewHolder.get(convertView, R.id.rating_info_layout);
        LinearLayout user_recommend_layout = (LinearLayout) ViewHolder.get(convertView, R.id.user_recommend_layout);
        TextView tvNumber = (TextView) ViewHolder.get(convertView, R.id.tv_feedback_message_number);

        // Side margins are full. The first row gets a full top margin, and every row gets half
        // margins between rows, so each gap totals one marginV. For a marginV of 16 px, row 0 sits
        // 16 px from the top and adjacent rows are 8 + 8 = 16 px apart.
        int marginV = ((int) baseT.getResources().getDimension(R.dimen.common_8));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rating_main_layout.getLayoutParams();
        if (position == 0) {
            lp.setMargins(marginV, marginV, marginV, marginV / 2);
        } else {
            lp.setMargins(marginV, marginV / 2, marginV, marginV / 2);
        }
        // The params are set on every bind because a recycled row may come from position 0 and
        // still carry its larger top margin.
        rating_main_layout.setLayoutParams(lp);

        Glide.with(baseT).load(data.optString("accountHeadPhoto")).transform(new GlideCircleTransform()).placeholder(R.drawable.default_avatar).into(user_avatar);
        Glide.with(baseT).load(data.optString("accountGradeIcon")).into(flag_vip_img);
        comment_user_name_txt.setText(data.optString("accountUserNick"));
        product_sku_txt.setText(data.optString("skuDesc"));

        // isNotBlank treats whitespace-only text as empty and hides the review text view.
        if (StringUtils.isNotBlank(data.optString("ratingContent"))) {
            baseT.showView(comment_content_txt);
            comment_content_txt.setText(data.optString("ratingContent"));
        } else {
            baseT.hideView(comment_content_txt, true);
        }

        comment_time_txt.setText(data.optString("gmtCreateRating"));

        // optBoolean is false when recommend is missing, which hides the badge row.
        if (data.optBoolean("recommend")) {
            baseT.showView(user_recommend_layout);
            baseT.displayGifWithGlide(baseT, recommend_img, data.optString("recommendImgShow"));
            recommend_txt.setText(data.optString("recommendTextShow"));
        } else {
            baseT.hideView(user_recommend_layout, true);
        }

        JSONArray ratingOptionsShow = data.optJSONArray("ratingOptionsShow");
        if (!AppUtil.isNull(ratingOptionsShow)) {
            baseT.showView(rating_info_layout);
            // Old option lines are removed first because the container survives recycling. Without
            // this, each bind would append another set.
            rating_info_layout.removeAllViews();
            for (int i = 0; ratingOptionsShow != null && i < ratingOptionsShow.length(); i++) {
                JSONObject temp = ratingOptionsShow.optJSONObject(i);
                // One rating_info_item_cell is inflated per option and filled from its label and
                // value keys.
                LinearLayout temp_layout = (LinearLayout) baseT.inflateView(R.layout.rating_info_item_cell);
                TextView rating_title_txt = (TextView) ViewHolder.get(temp_layout, R.id.rating_title_txt);
                TextView rating_info_txt = (TextView) ViewHolder.get(temp_layout, R.id.rating_info_txt);
                rating_title_txt.setText(temp.optString("label"));
                rating_info_txt.setText(temp.optString("value"));

                rating_info_layout.addView(temp_layout);
            }
        } else {
            baseT.hideView(rating_info_layout, true);
        }

        JSONArray imgs = data.optJSONArray("imgList");

        if (AppUtil.isNull(imgs)) {
            feedback_img_list.setVisibility(View.GONE);
        } else {
            feedback_img_list.setVisibility(View.VISIBLE);
            feedback_img_list.setOnTouchInvalidPositionListener(new CustomNullGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;//不消费
                }
            });
            // The adapter is given the full array, which its click handler sends to the photo
            // viewer, while its shown data may be cut to three entries. A tapped index still
            // matches the full list because the first three entries are the same. Building a new
            // adapter per bind also leaves moreCount at 0 for rows with three or fewer images.
            FeedBackImgAdapter3 feedbackImgAdapter = new FeedBackImgAdapter3(baseT, imgs);
            feedback_img_list.setAdapter(feedbackImgAdapter);

            // Three or fewer images are shown as they are. For 7 images, the grid gets entries 0
            // to 2 and moreCount becomes 4, so the third cell shows "+4".
            if (imgs.length() <= 3) {
                feedbackImgAdapter.fillNewData(imgs);
            } else {
                JSONArray arrays = new JSONArray();
                for (int j = 0; j < 3; j++)
                    arrays.put(imgs.optString(j));

                // setMoreCount is called before fillNewData so the count is in place when cells
                // are bound.
                feedbackImgAdapter.setMoreCount(imgs.length() - 3);
                feedbackImgAdapter.fillNewData(arrays);
            }
        }

        String show = data.optString("sellerReplyShow");
        String addSellerReplyStr = data.optString("sellerReplyHead");
        SpannableStringBuilder style = new SpannableStringBuilder();
        // The body holds only sellerReplyShow, unstyled; the head goes to tv_sellerReply_title.
        style.append(show);
        tv_sellerReply_title.setText(addSellerReplyStr);

        // Body and title are shown or hidden together, decided only by whether the body has text.
        if (!TextUtils.isEmpty(show)) {
            baseT.showView(sellerReplyShowTv);
            baseT.showView(tv_sellerReply_title);
            // Measured after layout via post, so the first row bound passes a width of 0.
            if (etvWidth == 0) {
                sellerReplyShowTv.post(new Runnable() {
                    @Override
                    public void run() {
                        etvWidth = sellerReplyShowTv.getWidth();
                    }
                });
            }
            // The position tag plus this adapter as listener let onExpand and onShrink store state
            // under the right key.
            sellerReplyShowTv.setTag(position);
            sellerReplyShowTv.setExpandListener(this);
            //设置状态
            Integer expandState = mPositionsAndStates.get(position);
            // Restores this position's saved state, or 0 when none exists.
            sellerReplyShowTv.updateForRecyclerView(style, etvWidth, expandState == null ? 0 : expandState.intValue());
        } else {
            baseT.hideView(sellerReplyShowTv, true);
            baseT.hideView(tv_sellerReply_title, true);
        }

        tvNumber.setText(String.valueOf(data.optLong("replyCount")));

        // Replaced on every bind so the closure refers to this row's data.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", data.optString("productId"));
                map.put("ratingId", data.optString("id"));
                map.put("feedbackData", data);
                map.put("fromType", fromType);
                // A blank review id opens nothing, but the auto-track call below still runs.
                if (StringUtils.isNotBlank(data.optString("id"))) {
                    // A JSONException while building the event is printed, and navigation
                    // continues.
                    if (fromType == 1) {//商品详情
                        try {
                            JSONObject prop = new JSONObject();
                            prop.put("ProductDetailsButtonClick_ClickPosition", "FeedbackProductDetails");
                            SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // jumpType 2 opens jumpUrl in a web view. Any other value, including a missing
                    // one read as 0, opens FeedBackDT with the map above.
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
