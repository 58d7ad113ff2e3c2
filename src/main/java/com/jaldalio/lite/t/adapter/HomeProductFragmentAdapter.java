/*
 * Binds a JSON array of home-feed entries to a two-column grid of cards that all use one shared
 * layout. For each position, onBindViewHolder picks one of three shapes: a recommend-keyword card
 * filled through the inner HotkeyAdapter, a custom ad image, or a full product card with prices,
 * badges, rating, wishlist heart and a guide overlay. It switches shapes by showing and hiding
 * child groups of the same holder. Taps on keywords, products and the wishlist heart go to the
 * HomeProductInterface given to the constructor, while ad taps go to the host activity.
 * refreshDatas swaps in a whole new array, and refreshWishListState updates one entry; both redraw
 * every row.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.widgets.CustomListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HotKeyClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.SampleCoverVideo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class HomeProductFragmentAdapter extends RecyclerView.Adapter<HomeProductFragmentAdapter.ViewHolder>{

    /**
     * Host activity, cast to BaseT, which supplies context for Glide and screen width, the
     * show/hide helpers, preferences and login state.
     */
    private BaseT parentT;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty array so getItemCount returns 0 before the first refresh. Each refresh
     * stores the caller's array by reference.
     */
    private JSONArray commonDatas = new JSONArray();
    /**
     * May be null; each call site checks it before forwarding a tap.
     */
    private HomeProductInterface mHomeProductInterface;

    /**
     * Replaces the whole data array and redraws every row, with no per-item diff.
     */
    public void refreshDatas(JSONArray commonDatas){
        this.commonDatas = commonDatas;
        notifyDataSetChanged();
    }

    public void refreshDatas(JSONArray commonDatas, JSONObject loopObj){
        this.commonDatas = commonDatas;
        notifyDataSetChanged();
    }

    public void refreshDatas(JSONArray commonDatas, String ggppp){
        this.commonDatas = commonDatas;
        notifyDataSetChanged();
    }

    /**
     * The cast throws ClassCastException unless the activity extends BaseT. The inflater is also
     * used by HotkeyAdapter for its cells.
     */
    public HomeProductFragmentAdapter(Activity activity, int columnNum, HomeProductInterface mHomeProductInterface) {
        this.parentT = (BaseT)activity;
        mInflater = LayoutInflater.from(activity);

        this.mHomeProductInterface = mHomeProductInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType is not overridden, so every row inflates this one layout and
        // onBindViewHolder decides which parts are visible.
        View shopView = mInflater.inflate(R.layout.item_shop_stagger, viewGroup, false);
        return new ViewHolder(shopView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // optJSONObject returns null for an index out of range or a non-object value. In that case
        // the recycled holder keeps whatever it showed before.
        if(AppUtil.isNull(commonDatas) || AppUtil.isNull(commonDatas.optJSONObject(position))){
            return;
        }

        if(viewHolder == null){
            return;
        }
        // Column width is the screen width minus four margins, split over two columns. Example: a
        // 1080px screen at 3x density has 3dp = 9px, so (1080 - 36) / 2 = 522px.
        int widthScreen = DeviceInfo.getScreenWidth(parentT);
        int margins = DensityUtil.dip2px(parentT, 3);
        final int widthItemImage = (widthScreen - margins*4)/2;;

        final JSONObject each = commonDatas.optJSONObject(position);


        // Recommend-keyword card: only recommendLayout2 stays visible, and the product, hot-key
        // and ad views are hidden.
        if("RECOMMEND_KEY".equals(each.optString("showType"))){
            parentT.showView(viewHolder.recommendLayout2);
            parentT.hideView(viewHolder.itemLayout, true);
            parentT.hideView(viewHolder.hot_key_layout, true);
            parentT.hideView(viewHolder.singleSmallImg, true);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.recommendLayout2.getLayoutParams();
            // The top margin is twice the side margin, matching the spacing the product and ad
            // branches use.
            layoutParams.setMargins(margins, margins * 2, margins, 0);
            layoutParams.width = widthItemImage;
            viewHolder.recommendLayout2.setLayoutParams(layoutParams);

            JSONObject showVO = each.optJSONObject("showVO");
            if(!AppUtil.isNull(showVO)){
                viewHolder.tv_search2.setText(showVO.optString("title"));
                Glide.with(parentT).load(showVO.optString("imgUrl")).into(viewHolder.iv_search2);

                JSONArray recommendKeyList = showVO.optJSONArray("recommendKeyList");
                // A fresh HotkeyAdapter is built on every bind. Its listener is read only when a
                // cell is tapped, so setting it after fillNewData still takes effect.
                HotkeyAdapter recommendKeyAdapter = new HotkeyAdapter(parentT);
                viewHolder.hot_key_listview.setAdapter(recommendKeyAdapter);
                recommendKeyAdapter.fillNewData(recommendKeyList);
                recommendKeyAdapter.setHotKeyClickListener(new HotKeyClickListener() {
                    @Override
                    public void onHotKeyClick(JSONObject keyJo, int idx) {
                        if(mHomeProductInterface != null){
                            mHomeProductInterface.onHotKeyClick(keyJo, idx);
                        }
                    }
                });
            }

            // Clears any listener left on this recycled holder by an earlier product or ad bind,
            // so taps on the card body do nothing here.
            viewHolder.itemView.setOnClickListener(null);
        }
        else{
            parentT.showView(viewHolder.itemLayout);
            parentT.hideView(viewHolder.recommendLayout2, true);

            // An entry flagged custom is drawn as a single ad image from customVO instead of a
            // product card.
            if(each.optBoolean("custom")){
            final JSONObject customVO = each.optJSONObject("customVO");
            // All ad binding is skipped unless the inflated root is a LinearLayout.
            if(viewHolder.itemView instanceof LinearLayout){
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) viewHolder.singleSmallImg.getLayoutParams();
                itemParams.setMargins(margins, margins * 2, margins, 0);
                itemParams.width = widthItemImage;
                // Height is one and a half times the width, halved first in integer math: 522 / 2
                // = 261, then 261 * 3 = 783px.
                itemParams.height = widthItemImage / 2 * 3;
                viewHolder.singleSmallImg.setLayoutParams(itemParams);

                // itemLayout, shown just before the custom check, is hidden again so only the ad
                // image remains.
                parentT.hideView(viewHolder.itemLayout, true);
                parentT.showView(viewHolder.singleSmallImg);

                Glide.with(parentT).load(customVO.optString("smallImageUrl")).placeholder(R.drawable.product_detail_default_bg2).into(viewHolder.singleSmallImg);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity handles the ad tap and receives the whole customVO
                        // object.
                        parentT.adTapHandler(customVO);

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }
            }
            else {
                //自定义广告item隐藏
                parentT.hideView(viewHolder.singleSmallImg, true);
                // Shown again because a custom-ad bind on this holder may have hidden it.
                parentT.showView(viewHolder.itemLayout);

                if(viewHolder.itemView instanceof LinearLayout){
                    // The card takes the column width, and the image frame below is made a square
                    // of that same width.
                    LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) viewHolder.itemLayout.getLayoutParams();
                    itemParams.setMargins(margins, margins * 2, margins, 0);
                    itemParams.width = widthItemImage;
                    viewHolder.itemLayout.setLayoutParams(itemParams);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageLayout.getLayoutParams();
                    params.width = widthItemImage;
                    params.height = widthItemImage;
                    viewHolder.imageLayout.setLayoutParams(params);


                    // A non-blank video address switches the image slot to the player. The same
                    // address serves as both the cover image and the playback source, and the
                    // player's back, fullscreen and start buttons are hidden.
                    if (StringUtils.isNotBlank(each.optString("productVideoShow"))) {

                        // Both visibilities are set in each branch because holders move between
                        // video and image entries.
                        viewHolder.productImg.setVisibility(View.GONE);
                        viewHolder.mStandardGSYVideoPlayer.setVisibility(View.VISIBLE);
                        viewHolder.mStandardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                        viewHolder.mStandardGSYVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
                        viewHolder.mStandardGSYVideoPlayer.getStartButton().setVisibility(View.GONE);
                        viewHolder.mStandardGSYVideoPlayer.setBottomShowProgressBarDrawable(null, null);
                        viewHolder.mStandardGSYVideoPlayer.loadCoverImage(each.optString("productVideoShow"), 0);
                        viewHolder.mStandardGSYVideoPlayer.setUp(each.optString("productVideoShow"), true, "");

                    } else {

                        viewHolder.productImg.setVisibility(View.VISIBLE);
                        viewHolder.mStandardGSYVideoPlayer.setVisibility(View.GONE);

                        Glide.with(parentT).load(each.optString("productImg0")).placeholder(R.drawable.product_detail_default_bg2).into( viewHolder.productImg);
                    }
                    String productPrice_new = each.optString("firstPriceShow");
                    String productPriceCurr_new = each.optString("firstPriceTransportationTypeShow");
                    String secondPrice = each.optString("secondPriceShow");
                    String secondPriceCurr = each.optString("secondPriceTransportationTypeShow");
                    String tagTxt = each.optString("commodityTips");
                    String orderTag = each.optString("soldCountShow");
                    // optDouble yields NaN when productScore is missing or not numeric; the rating
                    // check below handles that case.
                    double avgRating = each.optDouble("productScore");

                    String reversePriceShow = each.optString("reversePriceShow");
                    String primeIcon = each.optString("primeIcon");

                    parentT.updateContent(viewHolder.productPrice, productPrice_new);
                    parentT.updateContent(viewHolder.first_trans_Txt,productPriceCurr_new);
                    parentT.updateContent(viewHolder.product_second_price_txt, secondPrice);
                    parentT.updateContent(viewHolder.second_trans_Txt,secondPriceCurr);

                    viewHolder.rawPrimePrice.setText(reversePriceShow);
                    // setFlags replaces all paint flags with strike-through plus anti-alias, so
                    // the old price is always drawn struck out.
                    viewHolder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    // Four cases: no old price and no icon hide the whole row; an icon alone shows
                    // the icon; an old price alone hides the icon; both show both.
                    if(StringUtils.isBlank(reversePriceShow) &&StringUtils.isBlank(primeIcon) ){
                        parentT.hideView(viewHolder.primeLayout, true);
                    }else if(StringUtils.isBlank(reversePriceShow) &&StringUtils.isNotBlank(primeIcon) ){
                        parentT.showView(viewHolder.primeLayout);
                        parentT.showView(viewHolder.primeImg);
                        Glide.with(parentT).load(primeIcon).into(viewHolder.primeImg);
                    }else if(StringUtils.isNotBlank(reversePriceShow) &&StringUtils.isBlank(primeIcon) ){
                        parentT.showView(viewHolder.primeLayout);
                        parentT.hideView(viewHolder.primeImg, true);
                    }else{
                        parentT.showView(viewHolder.primeLayout);
                        parentT.showView(viewHolder.primeImg);
                        Glide.with(parentT).load(primeIcon).into(viewHolder.primeImg);
                    }
                    if(StringUtils.isNotBlank(tagTxt)){
                        parentT.showView(viewHolder.freeShippingTxt);
                        viewHolder.freeShippingTxt.setText(tagTxt);
                    } else{
                        parentT.hideView(viewHolder.freeShippingTxt, true);
                    }

                    if(StringUtils.isNotBlank(orderTag)){
                        parentT.showView(viewHolder.orderCountTxt);
                        viewHolder.orderCountTxt.setText(orderTag);
                    } else{
                        parentT.hideView(viewHolder.orderCountTxt, true);
                    }

                    // NaN passes the != 0 test, so it is caught through its string form, "NaN". A
                    // score of 0 or a missing score hides the rating; 4.5 sets the bar and shows
                    // the text "4.5".
                    if(avgRating != 0 && !"NaN".equals(avgRating + "")){
                        parentT.showView(viewHolder.ratingLayout);
                        viewHolder.rb.setRating((float)each.optDouble("productScore"));
                        viewHolder.ratingTxt.setText(each.optDouble("productScore")+"");
                    } else{
                        parentT.hideView(viewHolder.ratingLayout, true);
                    }

                    JSONArray jsonArray = each.optJSONArray("imgTips");
                    // With no imgTips array both icon rows are hidden. More than one icon uses
                    // iconLayout2, and any other array uses iconLayout1.
                    if(AppUtil.isNull(jsonArray)){
                        parentT.hideView(viewHolder.iconLayout1, true);
                        parentT.hideView(viewHolder.iconLayout2, true);
                    } else if(jsonArray.length()>1){
                        parentT.showView(viewHolder.iconLayout2);
                        parentT.hideView(viewHolder.iconLayout1, true);
                        setTagIcons(each, viewHolder.iconLayout2);
                    }else{
                        parentT.showView(viewHolder.iconLayout1);
                        parentT.hideView(viewHolder.iconLayout2, true);
                        setTagIcons(each, viewHolder.iconLayout1);
                    }
                    if(StringUtils.isBlank(each.optString("discountShow"))){
                        parentT.hideView(viewHolder.tagTxt, true);
                    } else{
                        parentT.showView(viewHolder.tagTxt);
                        // Fake bold is drawn by the paint, so it works whatever typeface the
                        // layout sets.
                        viewHolder.tagTxt.getPaint().setFakeBoldText(true);
                        viewHolder.tagTxt.setText(each.optString("discountShow"));
                    }

                    // The badge needs both fbkValue equal to 1 and non-blank text; either one
                    // alone hides it.
                    if(each.optInt("fbkValue")==1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))){
                        parentT.showView(viewHolder.tagFbkTxt);
                        viewHolder.tagFbkTxt.setText(each.optString("fbkTextShow"));
                    } else{
                        parentT.hideView(viewHolder.tagFbkTxt, true);
                    }

                    final JSONObject fbkpVO = each.optJSONObject("newFBKProductTextVO");
                    if(AppUtil.isNull(fbkpVO)){
                        parentT.hideView(viewHolder.fbkLayout, true);
                    } else{
                        int pdImageWidth = DensityUtil.dip2px(parentT, 10);
                        // The width is both texts' measured pixel widths plus two 10dp allowances,
                        // taken before visibility changes. A blank text measures as 0. Example:
                        // 120px + 80px + 2 * 30px = 260px at 3x density.
                        int fbkLayoutWidth = (int)viewHolder.fbkLeftTxt.getPaint().measureText(fbkpVO.optString("newFbkTextShow"))+ (int)viewHolder.fbkRightTxt.getPaint().measureText(fbkpVO.optString("fbkLocationTextShowForTile"))+pdImageWidth*2;
                        parentT.showView(viewHolder.fbkLayout);
                        if(StringUtils.isNotBlank(fbkpVO.optString("newFbkTextShow"))){
                            parentT.showView(viewHolder.fbkLeftTxt);
                            viewHolder.fbkLeftTxt.setText(fbkpVO.optString("newFbkTextShow"));
                        } else{
                            parentT.hideView(viewHolder.fbkLeftTxt, true);
                        }
                        if(StringUtils.isNotBlank(fbkpVO.optString("fbkLocationTextShowForTile"))){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    fbkLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                            // The 15 here is raw pixels, not dp.
                            layoutParams.setMargins(0, 15, 0, 0);
                            viewHolder.fbkLayout.setLayoutParams(layoutParams);
                            parentT.showView(viewHolder.fbkRightTxt);
                            viewHolder.fbkRightTxt.setText(fbkpVO.optString("fbkLocationTextShowForTile"));
                        } else{
                            // A recycled holder gets the layout's own size back.
                            viewHolder.fbkLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            parentT.hideView(viewHolder.fbkRightTxt, true);
                        }
                    }

                    if(StringUtils.isNotBlank(each.optString("doubleRowActivityPrompt"))){
                        parentT.showView(viewHolder.fromWhereImg);
                        Glide.with(parentT).load(each.optString("doubleRowActivityPrompt")).into(viewHolder.fromWhereImg);
                    } else{
                        parentT.hideView(viewHolder.fromWhereImg, true);
                    }

                    if(StringUtils.isNotBlank(each.optString("disseminatePriceShow"))){
                        parentT.showView(viewHolder.disseminatePriceTxt);
                        viewHolder.disseminatePriceTxt.setText(each.optString("disseminatePriceShow"));
                    } else{
                        parentT.hideView(viewHolder.disseminatePriceTxt, true);
                    }

                    // Logged-out users always see the empty heart, whatever isCollect says.
                    if(parentT.isLogin()){
                        if(each.optBoolean("isCollect")){
                            //已加入心愿单
                            viewHolder.wishlistImg.setImageResource(R.drawable.search_stagger_wishlist_collected);
                        }
                        else{
                            viewHolder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
                        }
                    }
                    else{
                        viewHolder.wishlistImg.setImageResource(R.drawable.pd_btn_wishlist);
                    }

                    // These four views are set to fixed states on every product bind, because the
                    // recycled holder's earlier state is not cleared elsewhere.
                    viewHolder.wishlistLayout.setVisibility(View.VISIBLE);
                    viewHolder.searchMoreTxt.setVisibility(View.GONE);
                    viewHolder.soldOutImg.setVisibility(View.GONE);
                    viewHolder.fromTxt.setVisibility(View.GONE);
                    viewHolder.wishlistLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mHomeProductInterface != null){
                                // The whole entry object is handed over; refreshWishListState
                                // takes a product object and changes its isCollect key.
                                mHomeProductInterface.addProductToWishlist(each);
                            }

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);

                        }
                    });

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Tapping a card that carries a guide sets closeProductGuide to false
                            // and redraws, so the guide overlay check below then hides the guide
                            // on every card.
                            if(StringUtils.isNotBlank(each.optString("newAccountGuideImgUrl")) && StringUtils.isNotBlank(each.optString("newAccountGuideAlertMessage"))){
                                parentT.setSp("closeProductGuide", false);
                                notifyDataSetChanged();
                            }

                            if(mHomeProductInterface != null){
                                // position is the index captured when this holder was bound.
                                mHomeProductInterface.onShopItemClick(each.optString("id"), each, position);
                            }

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);

                        }
                    });

                    // The guide shows only while closeProductGuide is still true (its default) and
                    // the entry carries both a guide image and a message.
                    if(parentT.getSp("closeProductGuide", true) && StringUtils.isNotBlank(each.optString("newAccountGuideImgUrl")) && StringUtils.isNotBlank(each.optString("newAccountGuideAlertMessage"))){
                        parentT.showView(viewHolder.tagLayout);
                        parentT.displayGifWithGlide(parentT, viewHolder.tagImg, each.optString("newAccountGuideImgUrl"));
                        viewHolder.tagClickTxt.setText(each.optString("newAccountGuideAlertMessage"));
                    }
                    else{
                        parentT.hideView(viewHolder.tagLayout, true);
                    }
                }
            }
        }
    }

    /**
     * Clears the layout, then adds one square icon per imgTips entry, with a side of one twentieth
     * of the screen width (1080 / 20 = 54px) and a 5px right gap. Each entry is cast to String, so
     * a non-string entry throws.
     */
    private void setTagIcons(JSONObject jsonObject, LinearLayout layout){
        JSONArray imgTipArray = jsonObject.optJSONArray("imgTips");
        layout.removeAllViews();
        for (int i = 0; imgTipArray!=null && i < imgTipArray.length(); i++) {
            String imgTip = (String) imgTipArray.opt(i);
            ImageView iconImageView = new ImageView(parentT);
            int imgWidth = DeviceInfo.getScreenWidth(parentT)/20;
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(imgWidth,imgWidth);
            params.setMargins(0, 0, 5, 0);
            iconImageView.setLayoutParams(params);
            Glide.with(parentT).load(imgTip).into(iconImageView);
            layout.addView(iconImageView);
        }
    }

    /**
     * Non-static inner list adapter for the keyword cells; it uses the outer inflater and host
     * activity.
     */
    public class HotkeyAdapter extends JsonArrayAdapter{

        private HotKeyClickListener mHotKeyClickListener;

        public void setHotKeyClickListener(HotKeyClickListener mHotKeyClickListener) {
            this.mHotKeyClickListener = mHotKeyClickListener;
        }

        public HotkeyAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list offers one and inflates a cell only when none is
            // given.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.recommend_key_cell, parent, false);
            }

            ImageView product_img = (ImageView)com.android.util.ViewHolder.get(convertView, R.id.product_img);
            TextView title = (TextView)com.android.util.ViewHolder.get(convertView, R.id.title_txt);
            // The item is cast to JSONObject, so a non-object entry throws here.
            final JSONObject each = (JSONObject)getItem(position);

            Glide.with(parentT).load(each.optString("img")).into( product_img);

            title.setText(each.optString("key"));
            // A new listener is set on each getView, capturing this cell's current entry and
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mHotKeyClickListener != null){
                        mHotKeyClickListener.onHotKeyClick(each, position);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });

            return convertView;
        }
    }

    @Override
    public int getItemCount() {
        // A null data array counts as zero rows.
        return AppUtil.isNull(commonDatas)?0:commonDatas.length();
    }

    /**
     * Its itemView field shadows RecyclerView.ViewHolder's public one and holds the same root
     * view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        FrameLayout imageLayout;
        GifImageView productImg;
        SampleCoverVideo mStandardGSYVideoPlayer;
        TextView productPrice;
        TextView tagTxt;
        TextView tagFbkTxt;
        ImageView discountImg;
        BaseRatingBar rb;
        TextView ratingTxt;
        TextView orderCountTxt;
        LinearLayout primeLayout;
        LinearLayout ratingLayout;
        ImageView primeImg;
        LinearLayout iconLayout1;
        LinearLayout iconLayout2;
        TextView freeShippingTxt;
        ImageView fromWhereImg;
        TextView rawPrimePrice;
        TextView disseminatePriceTxt;
        LinearLayout wishlistLayout;
        ImageView wishlistImg;
        ImageView tagImg;
        TextView tagClickTxt;
        FrameLayout tagLayout;
        TextView searchMoreTxt;
        ImageView soldOutImg;
        TextView fromTxt;
        LinearLayout fbkLayout;
        TextView fbkLeftTxt;
        TextView fbkRightTxt;
        FrameLayout itemLayout;
        GifImageView singleSmallImg;

        TextView first_trans_Txt;
        TextView product_second_price_txt;
        TextView second_trans_Txt;

        LinearLayout recommendLayout2;
        ImageView iv_search2;
        TextView tv_search2;
        LinearLayout hot_key_layout;
        CustomListView hot_key_listview;

        /**
         * Lookups run once per inflated view. findViewById returns null for any id the layout
         * lacks.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageLayout = (FrameLayout)itemView.findViewById(R.id.shop_left_image_layout);
            productImg = (GifImageView)itemView.findViewById(R.id.shop_left_img);
            mStandardGSYVideoPlayer = (SampleCoverVideo) itemView.findViewById(R.id.player_view);
            productPrice = (TextView)itemView.findViewById(R.id.shop_left_new_price_txt);
            tagTxt = (TextView)itemView.findViewById(R.id.shop_left_tag_txt);
            tagFbkTxt = (TextView)itemView.findViewById(R.id.shop_fbk_tag_txt);
            discountImg = (ImageView)itemView.findViewById(R.id.shop_left_discount_img);
            rb = (BaseRatingBar)itemView.findViewById(R.id.shop_left_rb_average);
            ratingTxt = (TextView)itemView.findViewById(R.id.shop_left_rating_txt);
            orderCountTxt = (TextView)itemView.findViewById(R.id.shop_left_order_count_txt);
            primeLayout = (LinearLayout) itemView.findViewById(R.id.prime_layout);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.rating_left_layout);
            primeImg = (ImageView) itemView.findViewById(R.id.prime_img);
            iconLayout1 = (LinearLayout) itemView.findViewById(R.id.icons_left_layout1);
            iconLayout2 = (LinearLayout) itemView.findViewById(R.id.icons_left_layout2);
            freeShippingTxt = (TextView)itemView.findViewById(R.id.shop_left_free_shipping_txt);
            fromWhereImg = (ImageView)itemView.findViewById(R.id.shop_left_from_img);
            rawPrimePrice = (TextView)itemView.findViewById(R.id.product_raw_price_txt);
            primeLayout = (LinearLayout) itemView.findViewById(R.id.prime_layout);
            disseminatePriceTxt = (TextView)itemView.findViewById(R.id.shop_disseminate_price_txt);
            wishlistLayout = (LinearLayout)itemView.findViewById(R.id.iv_wishlist_layout);
            wishlistImg = (ImageView)itemView.findViewById(R.id.iv_product_wishlist);
            tagImg = (ImageView)itemView.findViewById(R.id.try_to_click_img);
            tagClickTxt = (TextView)itemView.findViewById(R.id.try_to_click_txt);
            tagLayout = (FrameLayout)itemView.findViewById(R.id.hint_view);
            searchMoreTxt = (TextView)itemView.findViewById(R.id.tv_search_more);
            soldOutImg = (ImageView)itemView.findViewById(R.id.shop_left_sold_out_img);
            fromTxt = (TextView)itemView.findViewById(R.id.shop_left_from_txt);
            fbkLayout = (LinearLayout) itemView.findViewById(R.id.fbk_layout);
            fbkLeftTxt = (TextView)itemView.findViewById(R.id.fbk_left_txt);
            fbkRightTxt = (TextView)itemView.findViewById(R.id.fbk_right_txt);
            itemLayout = (FrameLayout)itemView.findViewById(R.id.shop_left_layout);
            singleSmallImg = (GifImageView)itemView.findViewById(R.id.single_small_img);

            first_trans_Txt = (TextView)itemView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = (TextView)itemView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = (TextView)itemView.findViewById(R.id.second_trans_Txt);

            recommendLayout2 = (LinearLayout)itemView.findViewById(R.id.recommend_layout2);
            iv_search2 = (ImageView)itemView.findViewById(R.id.iv_search2);
            tv_search2 = (TextView)itemView.findViewById(R.id.tv_search2);
            hot_key_layout = (LinearLayout)itemView.findViewById(R.id.hot_key_layout);
            hot_key_listview = (CustomListView)itemView.findViewById(R.id.hot_key_listview);
        }

    }

    /**
     * Passes the product and new flag to the host helper under isCollect, the key the product bind
     * reads for the heart icon, then redraws every row.
     */
    public void refreshWishListState(JSONObject product, boolean newState){
        parentT.addKeyValue2JsonObject(product, "isCollect", newState);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for product taps, wishlist taps and keyword taps; the adapter checks for a null
     * implementation before each call.
     */
    public interface HomeProductInterface{
        void onShopItemClick(String productId, JSONObject productObject, int position);
        void addProductToWishlist(JSONObject productObject);
        void onHotKeyClick(JSONObject keyJo, int position);
    }
}
