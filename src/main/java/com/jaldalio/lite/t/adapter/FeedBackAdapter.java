/*
 * Fills rows of a list adapter, reusing convertView, with feedback JSON objects: avatar, grade
 * icon, star rating, text, an image grid, a seller reply in an expandable text view and a reply
 * count. A tap opens FeedBackDT when the item has an id. The adapter listens to each reply view's
 * expand and shrink events and stores the state by row position, so a reused row restores the
 * state of the position it now shows. The activity passed in must be a BaseT.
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

public class FeedBackAdapter extends JsonArrayAdapter implements ExpandableTextView.OnExpandListener  {
    private BaseT baseT;
    /**
     * Starts at -1. A value of 1 makes a tap also send the ProductDetailsButtonClick analytics
     * event.
     */
    private int fromType = -1;
    /**
     * Starts at 0 and is set from the first visible reply view after its layout. Until then,
     * updateForRecyclerView receives 0 as the width.
     */
    private int etvWidth;
    /**
     * Maps a row position, stored as the reply view's tag, to its last expand state. Keys are
     * positions, not item ids.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();
    public FeedBackAdapter(Activity activity, int fromType) {
        super(activity);
        this.baseT = (BaseT) activity;
        this.fromType = fromType;
    }

    @Override
    public void onExpand(ExpandableTextView view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Integer) {
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }

    @Override
    public void onShrink(ExpandableTextView view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Integer) {
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated only when no reused view is passed in, so fillConvertView must
        // reset every view it touches.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feedback_cell, null);
        }
        // The cast requires every item to be a JSONObject.
        fillConvertView(convertView, (JSONObject) getItem(position),position);
        return convertView;
    }

    public void fillConvertView(View view,final JSONObject each,final int position){
        ImageView user_avatar_img = (ImageView) ViewHolder.get(view, R.id.user_avatar);
        TextView user_name_txt = (TextView) ViewHolder.get(view, R.id.comment_user_name_txt);
        ImageView flag_vip_img = (ImageView) ViewHolder.get(view, R.id.flag_vip_img);
        BaseRatingBar srb_rating = (BaseRatingBar)ViewHolder.get(view, R.id.srb);

        TextView product_sku_txt = (TextView) ViewHolder.get(view, R.id.product_sku_txt);
        TextView comment_time_txt = (TextView) ViewHolder.get(view, R.id.comment_time_txt);
        TextView comment_content_txt = (TextView) ViewHolder.get(view, R.id.comment_content_txt);
        final CustomNullGridView gv_img_list = (CustomNullGridView)ViewHolder.get(view,R.id.feedback_img_list);
        ExpandableTextView tv_sellerReplyShow = (ExpandableTextView) ViewHolder.get(view, R.id.tv_sellerReplyShow);
        LinearLayout ll_feedback_message = (LinearLayout) ViewHolder.get(view, R.id.ll_feedback_message);
        final TextView tv_feedback_message_number = (TextView) ViewHolder.get(view, R.id.tv_feedback_message_number);

        baseT.initViewFont(user_name_txt);
        baseT.initViewFont(product_sku_txt);
        baseT.initViewFont(comment_content_txt);
        baseT.initViewFont(comment_time_txt);
        baseT.initViewFont(tv_sellerReplyShow);
        baseT.initViewFont(tv_feedback_message_number);
        Glide.with(baseT).load(each.optString("accountHeadPhoto")).transform(new GlideCircleTransform()).placeholder(R.drawable.default_avatar).into(user_avatar_img);
        Glide.with(baseT).load(each.optString("accountGradeIcon")).into(flag_vip_img);
        user_name_txt.setText(each.optString("accountUserNick"));
        product_sku_txt.setText(each.optString("skuDesc"));
        comment_content_txt.setText(each.optString("ratingContent"));
        comment_time_txt.setText(each.optString("gmtCreateRating"));
        //星级
        srb_rating.setRating((int)each.optLong("productScore"));
        JSONArray imgList = each.optJSONArray("imgList");
        // The grid is shown only when imgList exists and is non-empty. Each bind creates a new
        // FeedBackImgAdapter for it.
        if (imgList != null && imgList.length() != 0){
            gv_img_list.setVisibility(View.VISIBLE);
            gv_img_list.setOnTouchInvalidPositionListener(new CustomNullGridView.OnTouchInvalidPositionListener() {

                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });
                FeedBackImgAdapter adapter = new FeedBackImgAdapter(baseT,each.optJSONArray("imgList"));
                gv_img_list.setAdapter(adapter);
                adapter.fillNewData(each.optJSONArray("imgList"));
        }else{
            gv_img_list.setVisibility(View.GONE);
        }
        String sellerReplyShow = each.optString("sellerReplyShow");
        String sellerReplyHead = each.optString("sellerReplyHead");
        // The head and reply are joined, and bold covers indices 0 up to the head length. For
        // example, an 8-character head followed by "Thanks" makes characters 0 to 7 bold. With the
        // head key missing, optString gives an empty string and the span is empty.
        // SPAN_EXCLUSIVE_INCLUSIVE also extends bold to text inserted at the span end.
        String anounCementTxt = sellerReplyHead+sellerReplyShow;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(anounCementTxt);
        builder.setSpan(new StyleSpan(Typeface.BOLD),0,sellerReplyHead.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Visibility depends only on the reply text, so a head with an empty reply is still
        // hidden.
        if(TextUtils.isEmpty(sellerReplyShow)) {
            baseT.hideView(tv_sellerReplyShow,true);
        }else{
            baseT.showView(tv_sellerReplyShow);
            // post runs after the view has been laid out, so getWidth returns a real width. Rows
            // bound before that run still use 0.
            if(etvWidth == 0) {
                tv_sellerReplyShow.post(new Runnable() {
                    @Override
                    public void run() {
                        etvWidth = tv_sellerReplyShow.getWidth();
                    }
                });
            }
            //记录位置，复用后恢复展开状态
            tv_sellerReplyShow.setTag(position);
            // This adapter is the listener, so expand and shrink events reach onExpand and
            // onShrink, which update mPositionsAndStates.
            tv_sellerReplyShow.setExpandListener(this);
            // Falls back to state 0 when no state has been recorded for this position.
            Integer sellerReplyUp = 0;
            if (mPositionsAndStates.get(position) != null){
                sellerReplyUp = mPositionsAndStates.get(position);
            }

            // The stored state and the cached width are passed together so a reused view shows
            // this row's reply in its remembered state.
            tv_sellerReplyShow.updateForRecyclerView(builder, etvWidth, sellerReplyUp);
        }
        // A missing replyCount shows as "0".
        tv_feedback_message_number.setText(String.valueOf(each.optLong("replyCount")));

        // The listener is replaced on each bind so it captures this row's object.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Map<String, Object> params = new HashMap<>();
                params.put("id",each.optString("productId"));
                params.put("ratingId",each.optString("id"));
                params.put("feedbackData",each);
                params.put("fromType",fromType);
                // Nothing opens when id is blank. When fromType is 1 the analytics event is sent
                // first; a JSONException there is only printed, and the screen still opens.
                if (StringUtils.isNotBlank(each.optString("id"))){
                    if (fromType == 1){
                        try {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("ProductDetailsButtonClick_ClickPosition", "FeedbackProductDetails");
                            SensorsDataAPI.sharedInstance(baseT).track("ProductDetailsButtonClick", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    baseT.open(FeedBackDT.class, params);
                }
                // Runs for every tap, even when nothing is opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

}
