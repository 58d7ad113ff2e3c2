/*
 * Binds a JSON array of store listings into a RecyclerView driven by a StaggeredGridLayoutManager,
 * using a one-per-row layout or a two-column card layout depending on the manager's span count.
 * Each element is either a custom ad (flag "custom") drawn as a single sized image, or a product
 * whose video or image, prices, tags, rating, icons and name are shown or hidden field by field.
 * getItemViewType reads the span count on every call, onCreateViewHolder inflates the matching
 * layout, and ViewHolder looks up only that layout's views, so bind steps check the type before
 * touching views that exist in just one layout. Item taps open ProductDTNew or hand an ad to the
 * hosting BaseT, while wishlist taps go to AddToWishCallbak. refreshWishListState writes the
 * collected flag back into the item and rebinds the list.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.view.SampleCoverVideo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The adapter keeps no per-position state of its own. Everything shown comes from the JSONObject
 * at that position plus the current span count, which is why every bind must set or clear each
 * view it uses.
 */
public class FloorProductAdapter extends RecyclerView.Adapter<FloorProductAdapter.ViewHolder> {

    /**
     * View type for a span count of 1, which inflates the row layout rv_linear_layout_cell.
     */
    private static final int TYPE_ITEM_ONE = 1;
    /**
     * View type for a span count of 2, which inflates the card layout item_shop_stagger. Bind
     * branches compare against this value with ==.
     */
    private static final int TYPE_ITEM_TWO = 2;
    /**
     * Hosting screen, used for visibility helpers, image loading context, navigation and login
     * state.
     */
    private BaseT parentT;
    /**
     * Starts as an empty array so getItemCount is 0 before the first refreshDatas.
     */
    private JSONArray commonDatas = new JSONArray();
    private LayoutInflater mInflater;
    /**
     * Kept only so getItemViewType can read the span count from its layout manager.
     */
    private RecyclerView recyclerView;
    private AddToWishCallbak mAddToWishCallbak;

    /**
     * The Activity must be a BaseT, because the cast here throws otherwise. The RecyclerView must
     * end up with a StaggeredGridLayoutManager before any item is bound.
     */
    public FloorProductAdapter(Activity parentT, RecyclerView recyclerView, AddToWishCallbak mAddToWishCallbak) {
        this.parentT = (BaseT) parentT;
        this.mInflater = LayoutInflater.from(parentT);
        this.recyclerView = recyclerView;
        this.mAddToWishCallbak = mAddToWishCallbak;
    }

    /**
     * Returns the live backing array, not a copy, so changes made through it show on the next
     * bind.
     */
    public JSONArray getCommonDatas() {
        return commonDatas;
    }

    /**
     * Replaces the array reference without copying and redraws every item. Passing null is
     * tolerated by getItemCount, which then returns 0.
     */
    public void refreshDatas(JSONArray datas) {
        this.commonDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * All positions share one view type equal to the manager's current span count. A span count of
     * 2 yields TYPE_ITEM_TWO, and switching the manager's span count changes which layout later
     * holders inflate. A non-staggered manager makes the cast throw.
     */
    @Override
    public int getItemViewType(int position) {
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        return manager.getSpanCount();
    }

    /**
     * Any type other than TYPE_ITEM_ONE inflates the card layout. The type is handed to ViewHolder
     * so it looks up ids from the matching layout only.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM_ONE) {
            view = mInflater.inflate(R.layout.rv_linear_layout_cell, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_shop_stagger, parent, false);
        }
        viewHolder = new ViewHolder(view, viewType);
        return viewHolder;
    }

    /**
     * Holders are recycled between ads and products and between positions. For that reason each
     * branch below explicitly shows one variant and hides the other, and each optional field is
     * either set or hidden. Every element must be a JSONObject, because a missing one makes item
     * null and the first optBoolean call throws.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final JSONObject item = commonDatas.optJSONObject(position);
        int with = DeviceInfo.getScreenWidth(parentT);
        int margin = DensityUtil.dip2px(parentT, 3);
        // Two card columns with four gaps of margin across the screen. For example, a 1080 px
        // screen with a margin of 9 px gives (1080 - 36) / 2 = 522 px per card.
        int itemWidth = (with - margin * 4) / 2;

        if (item.optBoolean("custom")) { //动态广告
            final JSONObject customVO = item.optJSONObject("customVO");
            if (customVO != null) {

                // A card ad replaces the whole product card with one image in a 2:3 portrait
                // shape. With itemWidth 522 the height is 522 / 2 * 3 = 261 * 3 = 783, since the
                // integer division runs first.
                if (getItemViewType(position) == TYPE_ITEM_TWO) {
                    parentT.hideView(viewHolder.itemLayout, true);
                    parentT.showView(viewHolder.singleSmallImg);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.singleSmallImg.getLayoutParams();
                    layoutParams.setMargins(margin, margin * 2, margin, 0);
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemWidth / 2 * 3;
                    viewHolder.singleSmallImg.setLayoutParams(layoutParams);

                    //设置图片
                    Glide.with(parentT).load(customVO.optString("smallImageUrl")).placeholder(R.drawable.product_detail_default_bg2).into(viewHolder.singleSmallImg);
                } else {
                    // A row ad spans the full screen width at one third of that as its height, for
                    // example 1080 x 360.
                    parentT.hideView(viewHolder.mainFlLayout, true);
                    parentT.showView(viewHolder.singleBigImg);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.singleBigImg.getLayoutParams();
                    layoutParams.width = with;
                    layoutParams.height = with / 3;
                    viewHolder.singleBigImg.setLayoutParams(layoutParams);

                    //设置图片
                    Glide.with(parentT).load(customVO.optString("bigImageUrl")).placeholder(R.drawable.product_detail_default_bg2).into(viewHolder.singleBigImg);
                }
            }
            // This listener is set even when customVO was absent. In that case the views keep
            // whatever visibility the recycled holder had, and a tap passes null to adTapHandler.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentT.adTapHandler(customVO);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else  {//普通商品

            // Undoes a possible earlier ad bind on this holder by showing the product view again
            // and hiding the ad image.
            if (getItemViewType(position) == TYPE_ITEM_TWO) {
                parentT.showView(viewHolder.itemLayout);
                parentT.hideView(viewHolder.singleSmallImg, true);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
                params.setMargins(margin, margin * 2, margin, 0);
                params.width = itemWidth;
                viewHolder.itemLayout.setLayoutParams(params);

                // Makes the card's image area a square of itemWidth, for example 522 x 522.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                viewHolder.imageLayout.setLayoutParams(layoutParams);
            } else {
                parentT.showView(viewHolder.mainFlLayout);
                parentT.hideView(viewHolder.singleBigImg, true);
            }

            String videoUrl = item.optString("productVideoShow");
            // A non-blank video URL swaps the still image for the player. The back, fullscreen and
            // start buttons are hidden, and the same URL is passed to loadCoverImage and setUp.
            if (StringUtils.isNotBlank(videoUrl)) {
                viewHolder.productImg.setVisibility(View.GONE);
                viewHolder.mStandardGSYVideoPlayer.setVisibility(View.VISIBLE);
                viewHolder.mStandardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                viewHolder.mStandardGSYVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
                viewHolder.mStandardGSYVideoPlayer.getStartButton().setVisibility(View.GONE);
                viewHolder.mStandardGSYVideoPlayer.setBottomShowProgressBarDrawable(null, null);
                viewHolder.mStandardGSYVideoPlayer.loadCoverImage(item.optString("productVideoShow"), 0);

                viewHolder.mStandardGSYVideoPlayer.setUp(item.optString("productVideoShow"), true, "");
            } else {
                viewHolder.productImg.setVisibility(View.VISIBLE);
                viewHolder.mStandardGSYVideoPlayer.setVisibility(View.GONE);
                //设置图片
                String productImgUrl = "";
                // Prefers productImg0 and falls back to productImg. If both are empty, Glide gets
                // an empty string and the placeholder stays.
                if (StringUtils.isNotBlank(item.optString("productImg0"))) {
                    productImgUrl = item.optString("productImg0");
                } else
                    productImgUrl = item.optString("productImg");
                Glide.with(parentT).load(productImgUrl).placeholder(R.drawable.product_detail_default_bg2).dontAnimate().into(viewHolder.productImg);
            }

            parentT.updateContent(viewHolder.productPrice, item.optString("firstPriceShow"));
            parentT.updateContent(viewHolder.first_trans_Txt, item.optString("firstPriceTransportationTypeShow"));
            parentT.updateContent(viewHolder.product_second_price_txt, item.optString("secondPriceShow"));
            parentT.updateContent(viewHolder.second_trans_Txt, item.optString("secondPriceTransportationTypeShow"));
            String commodityTips = item.optString("commodityTips");
            String soldCountShow = item.optString("soldCountShow");
            // optDouble returns NaN when the key is missing or not numeric, and the rating checks
            // below rely on that.
            double score = item.optDouble("productScore");
            String rawPrice = item.optString("reversePriceShow");
            String primrIcon = item.optString("primeIcon");

            viewHolder.rawPrimePrice.setText(rawPrice);
            // setFlags replaces the whole flag set with strike-through plus anti-aliasing. Because
            // it runs on every bind, a recycled holder always keeps the strike-through.
            viewHolder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            if (getItemViewType(position) == TYPE_ITEM_TWO) {  //gridlayout
                // In the card layout the prime row is hidden only when both the struck price and
                // the icon are blank. Otherwise the row is shown, and the icon is shown and loaded
                // exactly when primeIcon is non-blank. The struck price text is set above in every
                // case.
                if (StringUtils.isBlank(rawPrice) && StringUtils.isBlank(primrIcon)) {
                    parentT.hideView(viewHolder.primeLayout, true);
                } else if (StringUtils.isBlank(rawPrice) && StringUtils.isNotBlank(primrIcon)) {
                    parentT.showView(viewHolder.primeLayout);
                    parentT.showView(viewHolder.primeImg);
                    Glide.with(parentT).load(primrIcon).into(viewHolder.primeImg);
                } else if (StringUtils.isNotBlank(rawPrice) && StringUtils.isBlank(primrIcon)) {
                    parentT.showView(viewHolder.primeLayout);
                    parentT.hideView(viewHolder.primeImg, true);
                } else {
                    parentT.showView(viewHolder.primeLayout);
                    parentT.showView(viewHolder.primeImg);
                    Glide.with(parentT).load(primrIcon).into(viewHolder.primeImg);
                }
            } else {   //linearlayout
                // The row layout has no primeLayout, so the struck price and the icon are toggled
                // one by one.
                if (StringUtils.isBlank(rawPrice)) {
                    parentT.hideView(viewHolder.rawPrimePrice, true);
                } else {
                    parentT.showView(viewHolder.rawPrimePrice);
                }

                if (StringUtils.isBlank(primrIcon)) {
                    parentT.hideView(viewHolder.primeImg, true);
                } else {
                    parentT.showView(viewHolder.primeImg);
                    Glide.with(parentT).load(primrIcon).into(viewHolder.primeImg);
                }
            }

            if (StringUtils.isNotBlank(commodityTips)) {
                parentT.showView(viewHolder.freeShippingTxt);
                viewHolder.freeShippingTxt.setText(commodityTips);
            } else {
                parentT.hideView(viewHolder.freeShippingTxt, true);
            }

            if (StringUtils.isBlank(item.optString("discountShow"))) {
                parentT.hideView(viewHolder.tagTxt, true);
            } else {
                parentT.showView(viewHolder.tagTxt);
                // Fake bold is applied on the paint, so the discount text is drawn bold without
                // changing the typeface.
                viewHolder.tagTxt.getPaint().setFakeBoldText(true);
                viewHolder.tagTxt.setText(item.optString("discountShow"));
            }

            //fbk标签是否开启以及是否展示
            if(item.optInt("fbkValue") == 1 && StringUtils.isNotBlank(item.optString("fbkTextShow"))){
                parentT.showView(viewHolder.tagFbkTxt);
                viewHolder.tagFbkTxt.setText(item.optString("fbkTextShow"));
            } else{
                parentT.hideView(viewHolder.tagFbkTxt, true);
            }

            final JSONObject exclusive = item.optJSONObject("newFBKProductTextVO");
            // Hidden when AppUtil.isNull reports the object absent. Otherwise the layout width is
            // computed from the text that will be drawn.
            if (AppUtil.isNull(exclusive)) {
                parentT.hideView(viewHolder.fbkLayout, true);
            } else {
                //fbkLocationTextShowForTile 卡片fbk提示   fbkLocationTextShowForList 列表fbk提示
                int padding = DensityUtil.dip2px(parentT , 10);
                // Widths are measured before the blank checks, so a blank text measures 0. For
                // example, a 60 px left text, a 120 px right text and a padding of 30 px give 120
                // + 60 + 60 = 240 px.
                int widthLeft = (int) viewHolder.fbkLeftTxt.getPaint().measureText(exclusive.optString("newFbkTextShow"));

                int widthTile = (int) viewHolder.fbkRightTxt.getPaint().measureText(exclusive.optString("fbkLocationTextShowForTile"))  + padding * 2 + widthLeft;
                int widthList = (int) viewHolder.fbkRightTxt.getPaint().measureText(exclusive.optString("fbkLocationTextShowForList")) + padding * 2  + widthLeft;

                parentT.showView(viewHolder.fbkLayout);
                if (StringUtils.isNotBlank(exclusive.optString("newFbkTextShow"))) {
                    parentT.showView(viewHolder.fbkLeftTxt);
                    viewHolder.fbkLeftTxt.setText(exclusive.optString("newFbkTextShow"));
                } else {
                    parentT.hideView(viewHolder.fbkLeftTxt, true);
                }

                if (getItemViewType(position) == TYPE_ITEM_TWO) {
                    // New LayoutParams replace the existing ones entirely, so the card variant has
                    // no margin and takes the width computed from the tile text.
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(widthTile, ViewGroup.LayoutParams.MATCH_PARENT);
                    viewHolder.fbkLayout.setLayoutParams(parms);

                    if (StringUtils.isNotBlank(exclusive.optString("fbkLocationTextShowForTile"))) {
                        parentT.showView(viewHolder.fbkRightTxt);
                        viewHolder.fbkRightTxt.setText( exclusive.optString("fbkLocationTextShowForTile"));
                    } else {
                        parentT.hideView(viewHolder.fbkRightTxt, true);
                    }
                } else {
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(widthList, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The row variant uses the width computed from the list text and adds a 15
                    // raw-pixel top margin, given in pixels and not converted from dp.
                    parms.setMargins(0, 15, 0, 0);
                    viewHolder.fbkLayout.setLayoutParams(parms);

                    if (StringUtils.isNotBlank(exclusive.optString("fbkLocationTextShowForList"))) {
                        parentT.showView(viewHolder.fbkRightTxt);
                        viewHolder.fbkRightTxt.setText( exclusive.optString("fbkLocationTextShowForList"));
                    } else {
                        parentT.hideView(viewHolder.fbkRightTxt, true);
                    }
                }

            } 

            if (StringUtils.isNotBlank(soldCountShow)) {
                parentT.showView(viewHolder.orderCountTxt);
                viewHolder.orderCountTxt.setText(soldCountShow);
            } else {
                parentT.hideView(viewHolder.orderCountTxt, true);
            }

            if (getItemViewType(position) == TYPE_ITEM_ONE) {
                // A score of 0 or a missing score, which shows up as the string "NaN", hides the
                // rating. Any other value sets the bar and shows the raw double as text, for
                // example "4.5".
                if (score == 0 || ("" + score).equals("NaN")) {
                    // The row layout passes false as the second hideView argument, while the card
                    // layout below passes true.
                    parentT.hideView(viewHolder.ratingLayout, false);
                } else {
                    parentT.showView(viewHolder.ratingLayout);
                    viewHolder.rb.setRating((float) item.optDouble("productScore"));
                    viewHolder.ratingTxt.setText("" + item.optDouble("productScore"));
                }
            } else {    //StaggeredGridLayoutManager
                if (score == 0 || ("" + score).equals("NaN")) {
                    parentT.hideView(viewHolder.ratingLayout, true);
                } else {
                    parentT.showView(viewHolder.ratingLayout);
                    viewHolder.rb.setRating((float) item.optDouble("productScore"));
                    viewHolder.ratingTxt.setText("" + item.optDouble("productScore"));
                }
            }
            // The wishlist button appears on every product. searchMoreTxt and fromTxt are only
            // looked up in the card layout, so they are only touched when the type is
            // TYPE_ITEM_TWO.
            viewHolder.wishlistLayout.setVisibility(View.VISIBLE);
            if(getItemViewType(position) == TYPE_ITEM_TWO){
                viewHolder.searchMoreTxt.setVisibility(View.GONE);
                viewHolder.fromTxt.setVisibility(View.GONE);
            }
            //设置心愿单图片
            if (parentT.isLogin()) {
                if(item.optBoolean("isCollect")){
                    viewHolder.wishlistImg.setImageResource(R.drawable.search_stagger_wishlist_collected);
                }else{
                    viewHolder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
                }
            }else{
                viewHolder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
            }
            JSONArray imgs = item.optJSONArray("imgTips");

            if (getItemViewType(position) == TYPE_ITEM_TWO) {
                if (AppUtil.isNull(imgs)) {
                    parentT.hideView(viewHolder.iconLayout1, true);
                    parentT.hideView(viewHolder.iconLayout2, true);
                } else {
                    // In the card layout, two or more tag icons go into iconLayout2 and a single
                    // icon goes into iconLayout1. Only one of the two is visible at a time.
                    if (imgs.length() > 1) {  //左右排列一行2个展示
                        parentT.showView(viewHolder.iconLayout2);
                        parentT.hideView(viewHolder.iconLayout1, true);
                        setTagIcons(imgs, viewHolder.iconLayout2);
                    } else {    //只一个
                        parentT.showView(viewHolder.iconLayout1);
                        parentT.hideView(viewHolder.iconLayout2, true);
                        setTagIcons(imgs, viewHolder.iconLayout1);
                    }
                }
            } else {
                // The row layout has a single icon container for any number of tags.
                if (AppUtil.isNull(imgs)) {
                    parentT.hideView(viewHolder.iconLayout, true);
                } else {
                    parentT.showView(viewHolder.iconLayout);
                    setTagIcons(imgs, viewHolder.iconLayout);
                }
            }

            if (getItemViewType(position) == TYPE_ITEM_ONE) {

                if (StringUtils.isNotBlank(item.optString("singleRowActivityPrompt"))) {
                    // A non-breaking space plus a space is placed before the name, and the image
                    // span later replaces the first character. The spannable is also stored as the
                    // tag so the async image callback can tell whether this holder has been
                    // rebound since.
                    final SpannableString msp = new SpannableString("\u00A0 " + item.optString("productName"));
                    viewHolder.productNameTxt.setTag(msp);
                    viewHolder.productNameTxt.setText(msp);
                    Glide.with(parentT).load(item.optString("singleRowActivityPrompt")).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // If the holder was rebound meanwhile, its tag is a different
                            // spannable or null. The late image is then dropped instead of being
                            // drawn into another product's name.
                            if (viewHolder.productNameTxt.getTag() != msp) {
                                return;
                            }
                            // Both density branches size the drawable to two thirds of its
                            // intrinsic size. For example, a 90 x 45 image is drawn at 60 x 30.
                            if (DensityUtil.getDeviceDensity(parentT) < DisplayMetrics.DENSITY_XXHIGH) {
                                resource.setBounds(0, 0, resource.getIntrinsicWidth() * 2 / 3, resource.getIntrinsicHeight() * 2 / 3);
                            } else {
                                resource.setBounds(0, 0, resource.getIntrinsicWidth() * 2 / 3, resource.getIntrinsicHeight() * 2 / 3);
                            }
                            // Span range 0 to 1 covers only the leading non-breaking space, so the
                            // image sits before the name text.
                            msp.setSpan(new ImageSpan(resource), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The name text is set again once the prompt image has loaded.
                            viewHolder.productNameTxt.setText(msp);
                        }
                    });
                } else {
                    // Clearing the tag makes any pending prompt-image callback from an earlier
                    // bind fail its tag check.
                    viewHolder.productNameTxt.setTag(null);
                    viewHolder.productNameTxt.setText(item.optString("productName"));
                }
            } else {
                // The card layout shows the prompt as a separate image view instead of inline in
                // the name, and it also has the extra disseminate price line.
                if (StringUtils.isNotBlank(item.optString("doubleRowActivityPrompt"))) {
                    parentT.showView(viewHolder.fromWhereImg);
                    Glide.with(parentT).load(item.optString("doubleRowActivityPrompt")).into(viewHolder.fromWhereImg);
                } else {
                    parentT.hideView(viewHolder.fromWhereImg, true);
                }

                if (StringUtils.isNotBlank(item.optString("disseminatePriceShow"))) {
                    parentT.showView(viewHolder.disseminatePriceTxt);
                    viewHolder.disseminatePriceTxt.setText(item.optString("disseminatePriceShow"));
                } else {
                    parentT.hideView(viewHolder.disseminatePriceTxt, true);
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds navigation extras. orderFrom is copied from this screen's intent, or
                    // an empty string when absent, and source is fixed to "Store".
                    String orderFromValue = parentT.getIntentString("orderFrom");
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("orderFrom", orderFromValue == null ? "" : orderFromValue);
                    extras.put("source", "Store");
                    // Uses id and falls back to productId only when id is empty.
                    extras.put("selectedProductId", StringUtils.isEmpty(item.optString("id")) ? item.optString("productId") : item.optString("id"));
                    parentT.open(ProductDTNew.class, extras);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder.wishlistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the same JSONObject held in commonDatas, so the callback can later
                    // hand it back to refreshWishListState.
                    mAddToWishCallbak.add2Wish(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Writes isCollect into the given item through parentT.addKeyValue2JsonObject and then rebinds
     * every item. The wishlist icon therefore follows the new flag only when the item is logged-in
     * content, as checked in onBindViewHolder.
     */
    public void refreshWishListState(JSONObject item, boolean isCollect){
        parentT.addKeyValue2JsonObject(item, "isCollect", isCollect);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when AppUtil.isNull reports the array absent, for example after
        // refreshDatas(null).
        return !AppUtil.isNull(commonDatas) ? commonDatas.length() : 0;
    }

    public interface AddToWishCallbak {
        void add2Wish(JSONObject item);
    }

    /**
     * Only the fields belonging to the inflated layout are assigned, and the rest stay null. For
     * example, iconLayout and mainFlLayout exist only for TYPE_ITEM_ONE, while itemLayout,
     * primeLayout, fromWhereImg and singleSmallImg exist only for the card layout. Any new use
     * must sit behind the same view-type check.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        /**
         * Looked up for the row layout but not used in binding.
         */
        View mainView;       //大布局
        GifImageView productImg, singleBigImg;
        TextView productNameTxt;
        TextView productPrice, first_trans_Txt, product_second_price_txt, second_trans_Txt;
        TextView rawPrimePrice, disseminatePriceTxt, tagTxt, tagFbkTxt;
        BaseRatingBar rb;
        TextView ratingTxt;
        TextView orderCountTxt;
        LinearLayout ratingLayout, iconLayout, wishlistLayout, iconLayout1, iconLayout2;
        LinearLayout primeLayout;
        ImageView fromWhereImg, primeImg;    //来自哪里
        TextView freeShippingTxt;
        LinearLayout fbkLayout;
        TextView fbkLeftTxt, fbkRightTxt;
        ImageView wishlistImg;
        /**
         * Present in both layouts under the same id, so the video path in onBindViewHolder needs
         * no type check.
         */
        SampleCoverVideo mStandardGSYVideoPlayer;
        FrameLayout mainFlLayout,itemLayout, imageLayout;
        TextView searchMoreTxt, fromTxt;
        GifImageView singleSmallImg;

        public ViewHolder(View view, int viewType) {
            super(view);
            itemView = view;

            if (viewType == TYPE_ITEM_ONE) {
                mainView = view.findViewById(R.id.product_main_layout);
                productImg = (GifImageView) view.findViewById(R.id.product_img);
                productNameTxt = (TextView) view.findViewById(R.id.product_name_txt);
                productPrice = (TextView) view.findViewById(R.id.product_price_txt);
                first_trans_Txt = view.findViewById(R.id.first_trans_Txt);
                product_second_price_txt = view.findViewById(R.id.product_second_price_txt);
                second_trans_Txt = view.findViewById(R.id.second_trans_Txt);
                tagTxt = (TextView) view.findViewById(R.id.shop_tag_txt);
                tagFbkTxt = (TextView) view.findViewById(R.id.shop_fbk_tag_txt);
                rb = (BaseRatingBar) view.findViewById(R.id.shop_rb_average);
                ratingTxt = (TextView) view.findViewById(R.id.shop_rating_txt);
                orderCountTxt = (TextView) view.findViewById(R.id.shop_order_count_txt);
                ratingLayout = (LinearLayout) view.findViewById(R.id.rating_left_layout);
                iconLayout = view.findViewById(R.id.tags_layout);
                freeShippingTxt = (TextView) view.findViewById(R.id.shop_free_shipping_txt);
                primeImg = view.findViewById(R.id.prime_img);
                rawPrimePrice = view.findViewById(R.id.product_raw_price_txt);
                wishlistLayout = view.findViewById(R.id.iv_wishlist_layout);
                wishlistImg = view.findViewById(R.id.iv_product_wishlist);
                fbkLayout = view.findViewById(R.id.fbk_layout);
                fbkLeftTxt = view.findViewById(R.id.fbk_left_txt);
                fbkRightTxt = view.findViewById(R.id.fbk_right_txt);
                mStandardGSYVideoPlayer = view.findViewById(R.id.player_view);
                mainFlLayout = view.findViewById(R.id.main_fl_layout);
                singleBigImg = view.findViewById(R.id.single_big_img);
            } else {
                itemLayout = view.findViewById(R.id.shop_left_layout);
                imageLayout = view.findViewById(R.id.shop_left_image_layout);
                productImg = (GifImageView) view.findViewById(R.id.shop_left_img);
                productPrice = (TextView) view.findViewById(R.id.shop_left_new_price_txt);
                first_trans_Txt = view.findViewById(R.id.first_trans_Txt);
                product_second_price_txt = view.findViewById(R.id.product_second_price_txt);
                second_trans_Txt = view.findViewById(R.id.second_trans_Txt);
                tagTxt = (TextView) view.findViewById(R.id.shop_left_tag_txt);
                tagFbkTxt = (TextView) view.findViewById(R.id.shop_fbk_tag_txt);
                rb = (BaseRatingBar) view.findViewById(R.id.shop_left_rb_average);
                ratingTxt = (TextView) view.findViewById(R.id.shop_left_rating_txt);
                orderCountTxt = (TextView) view.findViewById(R.id.shop_left_order_count_txt);
                ratingLayout = (LinearLayout) view.findViewById(R.id.rating_left_layout);
                iconLayout1 = (LinearLayout) view.findViewById(R.id.icons_left_layout1);
                iconLayout2 = (LinearLayout) view.findViewById(R.id.icons_left_layout2);
                freeShippingTxt = (TextView) view.findViewById(R.id.shop_left_free_shipping_txt);
                fromWhereImg = (ImageView) view.findViewById(R.id.shop_left_from_img);
                disseminatePriceTxt = view.findViewById(R.id.shop_disseminate_price_txt);
                primeImg = view.findViewById(R.id.prime_img);
                rawPrimePrice = view.findViewById(R.id.product_raw_price_txt);
                primeLayout = view.findViewById(R.id.prime_layout);
                wishlistLayout = view.findViewById(R.id.iv_wishlist_layout);
                searchMoreTxt = view.findViewById(R.id.tv_search_more);
                wishlistImg = view.findViewById(R.id.iv_product_wishlist);
                fromTxt = view.findViewById(R.id.shop_left_from_txt);
                fbkLayout = view.findViewById(R.id.fbk_layout);
                fbkLeftTxt = view.findViewById(R.id.fbk_left_txt);
                fbkRightTxt = view.findViewById(R.id.fbk_right_txt);
                mStandardGSYVideoPlayer = view.findViewById(R.id.player_view);
                singleSmallImg = view.findViewById(R.id.single_small_img);
            }
        }
    }

    /**
     * Rebuilds the container from scratch so recycled holders never keep icons from a previous
     * item. A null array just leaves it empty.
     */
    private void setTagIcons(JSONArray imgs, LinearLayout layout) {
        layout.removeAllViews();
        for (int i=0; (imgs != null && i<imgs.length());i++) {
            // Each element must be a string URL, because the cast throws for any other non-null
            // element.
            String tagUrl = (String) imgs.opt(i);
            ImageView iv = new ImageView(parentT);
            // Icons are squares of one twentieth of the screen width, for example 1080 / 20 = 54
            // px, each with a 5 px right gap.
            int width = DeviceInfo.getScreenWidth(parentT) / 20;
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, width);
            parms.setMargins(0, 0, 5, 0);
            iv.setLayoutParams(parms);
            Glide.with(parentT).load(tagUrl).into(iv);
            layout.addView(iv);
        }
    }
}
