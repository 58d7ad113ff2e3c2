package com.jaldalio.lite.t.m0;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CirclePageIndicator;
import com.android.widgets.CustomListView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.FeedBackAdapter2;
import com.jaldalio.lite.t.adapter.FeedBackAdapter3;
import com.jaldalio.lite.t.adapter.ImagePagerAdapter;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener,
        EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker,
        TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener,
        AbsListView.OnScrollListener, RecycleViewScrollListener {
    LinearLayout centerFeedbackLayout;
    private JSONObject data;
    private TextView dayTxt;
    private long endTime;
    private ImageView favBtn;
    private LinearLayout feedbackAttrLayout;
    private LinearLayout feedbackLayout;
    private BaseRatingBar feedbackRb;
    private TextView feedbackReviewCountTxt;
    private TextView feedbackViewAllTxt;
    private JSONArray freeShipTipList;
    private String freeShipTitle;
    private boolean hasAdded2Cart;
    private TextView hourTxt;
    private boolean isCollected;
    private boolean isDetailOpened;
    TextView mAdd2CartBtn;
    private FeedBackAdapter2 mFeedBackAdapter;
    private FeedBackAdapter3 mFeedBackAdapter3;
    private View mHeaderView;
    private CirclePageIndicator mImagePageIndicator;
    private ViewPager mImagePager;
    private TimerTask mTimeTask;
    private Timer mTimeTimer;
    private ImageView mViewPagerHintImg;
    private TextView mViewPagerHintTxt;
    private View mViewPagerHintView;
    private TextView minuteTxt;
    private boolean needIdleOpen;
    private JSONObject product;
    private TextView productCommentsTxt;
    private ImageView productDefaultImg;
    private JSONObject productRatingData;
    private TextView ratingCountTxt;
    private JSONArray ratingDatas;
    private CustomListView ratingLv;
    private TextView secondTxt;
    ImageView smallProductDefaultImg;
    ImageView smallProductImg;
    private JSONObject storeProfileData;
    private View view;
    private int headType = 1;

    /**
     * Cancels both the task and the timer and clears the fields, so ticks stop and a second call
     * does nothing.
     */
    public void release() {
        if (this.mTimeTask != null) {
            this.mTimeTask.cancel();
            this.mTimeTask = null;
        }
        if (this.mTimeTimer != null) {
            this.mTimeTimer.cancel();
            this.mTimeTimer = null;
        }
    }

    /**
     * Called once per timer tick. It counts endTime down by one second in milliseconds and splits
     * the rest into days, hours, minutes and seconds. For example, 90061000 ms is 90061 s, which
     * gives 1 day, 1 h, 1 min and 1 s.
     */
    public void fillDateTime() {
        this.endTime -= 1000;
        // Once time runs out the display freezes at all zeros. endTime keeps falling below zero on
        // later ticks, but nothing more is shown.
        if (this.endTime <= 0) {
            updateTime(0, 0, 0, 0);
            return;
        }
        long time = this.endTime / 1000;
        int day = (int) time / 86400;
        // Days are capped at 99, so the day label never needs more than two digits. Hours, minutes
        // and seconds each come from the remainder of the next larger unit.
        updateTime(day > 99 ? 99 : day, ((int) (time % 86400)) / 3600, ((int) (time % 3600)) / 60, ((int) time) % 60);
    }

    /**
     * Zero days hides the day label, so only hh:mm:ss shows. Exactly one day uses the singular
     * string, any other count the plural.
     */
    private void updateTime(int day, int hour, int min, int sec) {
        if (day <= 0) {
            hideView(this.dayTxt, true);
        } else {
            showView(this.dayTxt);
            if (day == 1) {
                this.dayTxt.setText(String.format("%s %s", new Object[]{day + "", id2String(R.string.product_detail_day)}));
            } else {
                this.dayTxt.setText(String.format("%s %s", new Object[]{day + "", id2String(R.string.product_detail_days)}));
            }
        }
        // Each field is zero-padded to two digits, so 7 shows as "07" and 12 stays "12".
        this.hourTxt.setText(hour > 9 ? String.format("%d", new Object[]{Integer.valueOf(hour)}) : String.format("0%d", new Object[]{Integer.valueOf(hour)}));
        TextView textView = this.minuteTxt;
        String str = "0%d";
        Object[] objArr = new Object[1];
        objArr[0] = Integer.valueOf(min);
        textView.setText(min > 9 ? String.format("%d", new Object[]{Integer.valueOf(min)}) : String.format(str, objArr));
        TextView textView2 = this.secondTxt;
        String str2 = "0%d";
        Object[] objArr2 = new Object[1];
        objArr2[0] = Integer.valueOf(sec);
        textView2.setText(sec > 9 ? String.format("%d", new Object[]{Integer.valueOf(sec)}) : String.format(str2, objArr2));
    }

    private void initFreeShipLayout() {
        // A missing store profile leaves both the free-shipping list and its title null.
        this.freeShipTipList = this.storeProfileData == null ? null : this.storeProfileData.optJSONArray("storePromotionList");
        this.freeShipTitle = this.storeProfileData != null ? this.storeProfileData.optString("storePromotionTitle") : null;
    }

    private void initProductImgs() {
        List smallImgDatas = new ArrayList();
        final List<String> imageBigDatas = new ArrayList();
        String[] smallImgs = new String[]{"productImg0", "productImg1", "productImg2", "productImg3", "productImg4"};
        String[] bigImgs = new String[]{"productBigImg0", "productBigImg1", "productBigImg2", "productBigImg3", "productBigImg4"};
        // Empty or blank image slots are skipped, so each list holds only the URLs that are
        // present, in slot order.
        for (int i = 0; i < smallImgs.length; i++) {
            String smallUrl = this.product.optString(smallImgs[i]);
            if (StringUtils.isNotBlank(smallUrl)) {
                smallImgDatas.add(smallUrl);
            }
        }
        for (int i2 = 0; i2 < bigImgs.length; i2++) {
            String bigUrl = this.product.optString(bigImgs[i2]);
            if (StringUtils.isNotBlank(bigUrl)) {
                imageBigDatas.add(bigUrl);
            }
        }
        // The placeholder images show only when the product has no small image at all. Otherwise
        // the first small image becomes the round thumbnail.
        if (smallImgDatas.size() > 0) {
            hideView(this.productDefaultImg, true);
            hideView(this.smallProductDefaultImg, true);
            ((RequestBuilder) Glide.with(this).load(getImageUrl((String) smallImgDatas.get(0), "_320_234")).transform(new CropCircleTransformation())).into(this.smallProductImg);
            this.smallProductImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Navigate_Picture");
                    // At click time all big image URLs are joined with commas, with no trailing
                    // comma, and the zoom pager opens at the first image.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String imgBigUrl : imageBigDatas) {
                        stringBuffer.append(imgBigUrl).append(",");
                    }
                    Map<String, Object> map = new HashMap();
                    map.put("data", StringUtils.removeEnd(stringBuffer.toString(), ","));
                    map.put("selectedIndex", Integer.valueOf(0));
                    map.put("suffix", "_320_234");
                    map.put("isShowViewDesc", Boolean.valueOf(true));
                    ProductDTNew.this.openWithNoAnim(PhotoZoomPagerT.class, 800, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            showView(this.productDefaultImg);
            showView(this.smallProductDefaultImg);
        }
        int screenWidth = ScreenUtils.getScreenWidth();
        // The pager is made square, one screen width on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        this.mImagePager.setLayoutParams(params);
        ImagePagerAdapter adapter;
        if (StringUtils.isBlank(this.product.optString("productVideo"))) {
            adapter = new ImagePagerAdapter(this, smallImgDatas, imageBigDatas, false);
        } else {
            // A video goes first in the pager. An empty entry is added at the front of the
            // big-image list so both lists keep the same length and index.
            smallImgDatas.add(0, this.product.optString("productVideo"));
            imageBigDatas.add(0, "");
            adapter = new ImagePagerAdapter(this, smallImgDatas, imageBigDatas, true);
        }
        adapter.setupHintView(this.mViewPagerHintView);
        this.mImagePager.setAdapter(adapter);
        this.mImagePageIndicator.setViewPager(this.mImagePager);
        this.mImagePageIndicator.setHintMode(true);
        // 8 is GONE and 0 is VISIBLE. The indicator is hidden when the pager has at most one page.
        this.mImagePageIndicator.setVisibility(adapter.getCount() <= 1 ? 8 : 0);
        final int MAX_WIDTH = getDimen(R.dimen.product_detail_desc_hint_width);
        final int d = MAX_WIDTH + getDimen(R.dimen.common_10);
        // Pulling past the last page far enough switches to the product details
        this.mImagePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = adapter.getCount();
                // If a fling or settle still lands on the trailing page, bounce back to the last
                // real page. With fewer than two pages there is nothing to bounce to.
                if (count >= 2 && position == count - 1) {
                    ProductDTNew.this.mImagePager.setCurrentItem(count - 2, true);
                }
            }

            @Override
            public void onPageScrolled(int position, float percent, int pixel) {
                int reset = adapter.getCount() - 2;
                ALog.i("偏移量是:" + position + "======" + percent + "-----" + d + "-------" + (((float) pixel) * 90.0f) / ((float) d));
                // Only a drag that starts on the last real page drives the pull hint. Drags
                // between earlier pages leave needIdleOpen and the hint untouched.
                if (position == reset) {
                    // The pull counts as armed once the drag offset reaches the hint width. While
                    // armed, the hint reads "release" and its arrow sits at 0 degrees instead of
                    // 90.
                    ProductDTNew.this.needIdleOpen = pixel >= MAX_WIDTH;
                    ProductDTNew.this.updateImgViewPagerHintText(ProductDTNew.this.needIdleOpen);
                    ProductDTNew.this.mViewPagerHintImg.setRotation(ProductDTNew.this.needIdleOpen ? 0.0f : 90.0f);
                    // Past 30% of a page, snap back to the last real page right away and open the
                    // details, without waiting for the finger to lift.
                    if (percent > 0.3d) {
                        ProductDTNew.this.mImagePager.setCurrentItem(reset, true);
                        headType = 3;
                        ProductDTNew.this.updateContentUI();
                        ProductDTNew.this.switchUI();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 2 is the settling state after release. The details open here only if the
                // pull was armed, and both flags are then cleared so the next drag starts fresh.
                if (state == 2) {
                    if (!ProductDTNew.this.isDetailOpened && ProductDTNew.this.needIdleOpen) {
                        ProductDTNew.this.updateContentUI();
                    }
                    ProductDTNew.this.needIdleOpen = false;
                    ProductDTNew.this.isDetailOpened = false;
                }
            }
        });
    }

    private void updateImgViewPagerHintText(boolean gotoDesc) {
        this.mViewPagerHintTxt.setText(gotoDesc ? gl("Release to \nDetails", "Vue réelle\nen détail") : gl("Swipe to \nDetails", "Faites glisser\npour afficher\nles détails"));
    }

    /**
     * Every review section is hidden first and shown again only for what the data supports.
     * Missing data or rating data leaves the whole block hidden.
     */
    private void initDetailReviews() {
        hideView(this.centerFeedbackLayout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.feedback_layout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.product_reviews_layout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_txt, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.review_top_line, true);
        if (!AppUtil.isNull(this.data) && !AppUtil.isNull(this.productRatingData)) {
            showView(this.centerFeedbackLayout);
            showViewWithHeaderById(this.mHeaderView, R.id.feedback_layout);
            // jumpType 2 selects the recommend-style layout with per-attribute bars. Any other
            // value shows the comment count and the average score.
            if (this.productRatingData.optInt("jumpType") == 2) {
                addTextViewWithStringId(this.mHeaderView, R.id.product_comments_txt, R.string.product_detail_feedback);
                hideViewWithHeaderById(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt, true);
                // Unit 2 is scaled pixels (sp).
                this.productCommentsTxt.setTextSize(2, 22.0f);
                this.feedbackLayout.setBackgroundColor(getResources().getColor(R.color.color_f5));
                showViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_layout);
                hideViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout, true);
                if (StringUtils.isNotBlank(this.productRatingData.optString("reviewNumShow"))) {
                    showViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_sub_layout);
                    showView(this.feedbackReviewCountTxt);
                    this.feedbackReviewCountTxt.setText(this.productRatingData.optString("reviewNumShow"));
                } else {
                    hideViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_sub_layout, true);
                }
                if (AppUtil.isNull(this.productRatingData.optJSONArray("attrStatistics"))) {
                    hideView(this.feedbackAttrLayout, true);
                } else {
                    showView(this.feedbackAttrLayout);
                    JSONArray attrStatistics = this.productRatingData.optJSONArray("attrStatistics");
                    // Rows are cleared before refilling so repeated calls don't stack duplicate
                    // rows.
                    this.feedbackAttrLayout.removeAllViews();
                    for (int i = 0; i < attrStatistics.length(); i++) {
                        JSONObject itemData = attrStatistics.optJSONObject(i);
                        View ratingItemView = inflateView(R.layout.m0_product_detail_feedback_detail_rate_cell);
                        ProgressBar progBar = (ProgressBar) ViewHolder.get(ratingItemView, R.id.progressBar);
                        TextView rateTxt = (TextView) ViewHolder.get(ratingItemView, R.id.rate_txt);
                        TextView feedbackAttrTxt = (TextView) ViewHolder.get(ratingItemView, R.id.feedback_attr_txt);
                        progBar.setProgress(itemData.optInt("attrRatio"));
                        rateTxt.setText(itemData.optString("attrRatioStr"));
                        feedbackAttrTxt.setText(itemData.optString("desc"));
                        this.feedbackAttrLayout.addView(ratingItemView);
                    }
                }
            } else {
                // The "view all" row and the counted title appear only when there is at least one
                // comment.
                if (this.productRatingData.optLong("commentCount") > 0) {
                    showViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_layout);
                    addTextViewByIdAndStr(this.mHeaderView, R.id.product_comments_txt, String.format("%s (%s)", new Object[]{id2String(R.string.product_detail_feedback), this.productRatingData.optLong("commentCount") + ""}));
                    showViewWithHeaderById(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt);
                    addTextViewWithStringId(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt, R.string.product_detail_view_all);
                    this.productCommentsTxt.setTextSize(2, 18.0f);
                    this.feedbackLayout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    hideViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_layout, true);
                }
                hideViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_layout, true);
                // A missing productScore comes back as NaN from optDouble, so both zero and NaN
                // hide the rating row.
                if (this.data.optDouble("productScore") == 0.0d || "NaN".equals(this.data.optDouble("productScore") + "")) {
                    hideViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout, true);
                } else {
                    showViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout);
                    this.feedbackRb.setRating((float) this.data.optDouble("productScore"));
                    this.ratingCountTxt.setText(this.data.optDouble("productScore") + "");
                }
            }
            updateFeedbackLayout();
        }
    }

    /**
     * Shows at most the first three ratings inline. The adapter type follows the same jumpType as
     * the header layout above.
     */
    private void updateFeedbackLayout() {
        if (!AppUtil.isNull(this.ratingDatas)) {
            JSONArray tempList = new JSONArray();
            for (int i = 0; this.ratingDatas != null && i < (this.ratingDatas.length() < 3 ? this.ratingDatas.length() : 3); i++) {
                tempList.put(this.ratingDatas.optJSONObject(i));
            }
            this.ratingLv.setDivider(null);
            this.ratingLv.setDividerHeight(0);
            if (this.productRatingData.optInt("jumpType") == 2) {
                this.mFeedBackAdapter3 = new FeedBackAdapter3(this, 1);
                this.ratingLv.setAdapter(this.mFeedBackAdapter3);
                this.mFeedBackAdapter3.fillNewData(tempList);
                this.feedbackViewAllTxt.setTextColor(getResources().getColor(R.color.color_af));
                this.feedbackViewAllTxt.setBackgroundColor(getResources().getColor(R.color.color_f5));
            } else {
                this.mFeedBackAdapter = new FeedBackAdapter2(this, 1);
                this.ratingLv.setAdapter(this.mFeedBackAdapter);
                this.mFeedBackAdapter.fillNewData(tempList);
                addTextViewWithStringId(this.feedbackViewAllTxt, R.string.product_detail_view_all);
                this.feedbackViewAllTxt.setTextColor(getResources().getColor(R.color.color_blue_49));
                this.feedbackViewAllTxt.setBackgroundColor(getResources().getColor(R.color.white));
            }
            showViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_txt);
        }
    }

    @Override
    public void goBack() {
        // Opened from the splash screen, back goes to the main screen. Otherwise result 202 is set
        // only when the collected state differs from the state the product was loaded with, so the
        // caller can refresh.
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else if (this.data != null && this.data.optBoolean("isCollected") != this.isCollected) {
            setResult(202);
            super.goBack();
        } else {
            super.goBack();
        }
    }

    /**
     * This expects data to hold a collectionButton object. buttonImg2 is shown when collected,
     * buttonImg1 when not.
     */
    private void updateAdd2wishListUI() {
        if (this.isCollected) {
            displayGifWithGlide(this, this.favBtn, this.data.optJSONObject("collectionButton").optString("buttonImg2"));
            return;
        }
        displayGifWithGlide(this, this.favBtn, this.data.optJSONObject("collectionButton").optString("buttonImg1"));
    }

    private void updateHasAdded2CartUI() {
        // After the first add, the button switches to the shorter "add" label.
        this.mAdd2CartBtn.setText(this.hasAdded2Cart ? getResources().getString(R.string.product_detail_add) : getResources().getString(R.string.product_detail_add_to_cart));
    }

    private void initHeadListener() {
        addClickListener(this.mHeaderView, new int[]{R.id.product_comments_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.product_sub_title_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.store_follow_btn});
        addClickListener(this.mHeaderView, new int[]{R.id.view_store_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.whatsapp_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.im_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.product_select_sku_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.select_color_size_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.select_color_size_layout_new});
        addClickListener(this.mHeaderView, new int[]{R.id.product_service_tip_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.service_tip_main_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.product_fav_btn});
        addClickListener(this.mHeaderView, new int[]{R.id.store_title_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.shipping_main_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.free_shipping_main_new});
        addClickListener(this.mHeaderView, new int[]{R.id.shipping_fee_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.see_more_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.see_more_txt1});
        addClickListener(this.mHeaderView, new int[]{R.id.product_customer_question_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.feedback_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.feedback_view_all_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.product_features_details_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.product_desc_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.product_desc_all_txt});
        addClickListener(this.mHeaderView, new int[]{R.id.count_down_fl});
        addClickListener(this.mHeaderView, new int[]{R.id.buyer_protection_more_sup_img});
        addClickListener(this.mHeaderView, new int[]{R.id.buyer_protection_main_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.buyer_protection_tip_layout});
        addClickListener(this.mHeaderView, new int[]{R.id.ll_more_discount});
        addClickListener(this.mHeaderView, new int[]{R.id.fbk_layout});
    }
}
