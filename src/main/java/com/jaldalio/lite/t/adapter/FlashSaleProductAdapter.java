/*
 * Binds a JSONArray of flash-sale product objects into RecyclerView cells, each showing either a
 * video cover or an image, plus a name, two prices with transport labels, a struck-through
 * reference price, tag badges and an action button. The host Activity must be a BaseT: it is cast
 * once in the constructor and then used for Glide loads, string lookup, show/hide helpers, login
 * checks and navigation. refreshDatas swaps the whole array and redraws every row. The
 * constructor's current value decides, for every row, between buy-now/sold-out text and a remind
 * toggle whose clicks go to RemindClickListener.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.SampleCoverVideo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class FlashSaleProductAdapter extends RecyclerView.Adapter<FlashSaleProductAdapter.ViewHolder> {

    /**
     * Starts as an empty array so counting and binding work before the first refreshDatas; later
     * it is replaced by reference.
     */
    private JSONArray commonDatas = new JSONArray();
    private BaseT parentT;
    private LayoutInflater mInflater;
    /**
     * Fixed for the adapter's lifetime: 0 selects the buy-now/sold-out button for every row, and
     * any other value selects the remind toggle.
     */
    private int currentPosition;
    private RemindClickListener listener;

    public FlashSaleProductAdapter(Activity context, int current, RemindClickListener listener) {
        // Throws ClassCastException unless the passed Activity is a BaseT.
        this.parentT = (BaseT) context;
        this.mInflater = LayoutInflater.from(context);
        this.currentPosition = current;
        this.listener = listener;
    }

    /**
     * Returns the live array, so edits made through it appear only after a notify call.
     */
    public JSONArray getCommonDatas() {
        return commonDatas;
    }

    /**
     * Replaces the array by reference and redraws all rows; a null argument makes getItemCount
     * return 0.
     */
    public void refreshDatas(JSONArray commonDatas) {
        this.commonDatas = commonDatas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = mInflater.inflate(R.layout.rv_flash_sale_layout_cell, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.productPrice.getPaint().setFakeBoldText(true);
        // Every field below is read with opt getters, which give an empty string, false or 0 for a
        // missing key.
        final JSONObject each = commonDatas.optJSONObject(position);
        // A non-blank productVideoShow swaps the image for the video player, with its back,
        // fullscreen and start buttons and bottom progress bar hidden so only the video surface
        // shows.
        if (StringUtils.isNotBlank(each.optString("productVideoShow"))) {
            viewHolder.productImg.setVisibility(View.GONE);
            viewHolder.mStandardGSYVideoPlayer.setVisibility(View.VISIBLE);
            viewHolder.mStandardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
            viewHolder.mStandardGSYVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
            viewHolder.mStandardGSYVideoPlayer.getStartButton().setVisibility(View.GONE);
            viewHolder.mStandardGSYVideoPlayer.setBottomShowProgressBarDrawable(null, null);
            // The same URL feeds both the cover frame and the playback source.
            viewHolder.mStandardGSYVideoPlayer.loadCoverImage(each.optString("productVideoShow"), 0);
            viewHolder.mStandardGSYVideoPlayer.setUp(each.optString("productVideoShow"), true, "");
        } else {
            viewHolder.productImg.setVisibility(View.VISIBLE);
            viewHolder.mStandardGSYVideoPlayer.setVisibility(View.GONE);
            // Prefers productImg0 and falls back to productImg when it is blank; for example
            // {productImg0:"", productImg:"a.jpg"} loads a.jpg.
            String imgUrl = !StringUtils.isNotBlank(each.optString("productImg0")) ? each.optString("productImg") : each.optString("productImg0");
            Glide.with(parentT)
                    .load(imgUrl)
                    .placeholder(R.drawable.product_detail_default_bg2)
                    .dontAnimate()
                    .into(viewHolder.productImg);
        }
        viewHolder.productNameTxt.setText(each.optString("productName"));
        parentT.updateContent(viewHolder.productPrice, each.optString("firstPriceShow"));
        parentT.updateContent(viewHolder.first_trans_Txt, each.optString("firstPriceTransportationTypeShow"));
        parentT.updateContent(viewHolder.product_second_price_txt, each.optString("secondPriceShow"));
        parentT.updateContent(viewHolder.second_trans_Txt, each.optString("secondPriceTransportationTypeShow"));
        String reversePriceShow = each.optString("reversePriceShow");
        viewHolder.rawPrimePrice.setText(reversePriceShow);
        // setFlags replaces all paint flags, so strike-through and anti-aliasing must be set
        // together here.
        viewHolder.rawPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        // A blank reference price hides the view instead of leaving an empty struck-through line.
        if (StringUtils.isBlank(reversePriceShow)) {
            parentT.hideView(viewHolder.rawPrimePrice, true);
        } else {
            parentT.showView(viewHolder.rawPrimePrice);
        }
        String primeIcon = each.optString("primeIcon");
        Glide.with(parentT)
                .load(primeIcon)
                .into(viewHolder.primeImg);

        // Missing keys read as false, so a row without soldOut shows the buy-now state.
        final boolean soldOut = each.optBoolean("soldOut");
        final boolean markRemind = each.optBoolean("markRemind");
        // The sold-progress block is hidden for every row; soldTxt and soldPb are looked up but
        // not filled in this adapter.
        viewHolder.soldLayout.setVisibility(View.GONE);
        // With current 0 the button shows sold-out or buy-now text on one of two red backgrounds,
        // and no click listener is attached in this branch.
        if (currentPosition == 0) {
            viewHolder.remindImg.setVisibility(View.GONE);
            viewHolder.remindTxt.setTextColor(ContextCompat.getColor(parentT, R.color.white));
            viewHolder.remindTxt.setText(soldOut ? parentT.id2String(R.string.flash_sale_sold_out) : parentT.id2String(R.string.flash_sale_buy_now));
            viewHolder.remindLayout.setBackgroundResource(soldOut ? R.drawable.round_red_f5 : R.drawable.round_red_51);
        } else {
            // markRemind chooses between two matching sets of text color, icon and background for
            // the remind button.
            viewHolder.remindTxt.setTextColor(ContextCompat.getColor(parentT, markRemind ? R.color.color_af : R.color.color_green_25));
            viewHolder.remindTxt.setText(parentT.id2String(R.string.flash_sale_remind_me));
            viewHolder.remindImg.setVisibility(View.VISIBLE);
            viewHolder.remindImg.setImageResource(markRemind ? R.drawable.icon_reminder : R.drawable.icon_unreminder);
            viewHolder.remindLayout.setBackgroundResource(markRemind ? R.drawable.round_gray_af : R.drawable.round_green_25);
            viewHolder.remindLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is forwarded only when a listener exists and the host's
                    // login/registration check passes; markRemind, position and the row object are
                    // the values captured at bind time, not re-read on click.
                    if (listener != null) {
                        if (parentT.checkLoginAndRegState()) {
                            listener.onClickRemind(markRemind, position, each);
                        }
                    }
                    // Reports every click to the analytics auto-tracker, whether or not it was
                    // forwarded.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        // A non-blank discountShow shows the shop tag in bold; a blank one hides it.
        if (StringUtils.isBlank(each.optString("discountShow")))
            parentT.hideView(viewHolder.shopTagTxt, true);
        else {
            parentT.showView(viewHolder.shopTagTxt);
            viewHolder.shopTagTxt.getPaint().setFakeBoldText(true);
            viewHolder.shopTagTxt.setText(each.optString("discountShow"));
        }
        // The FBK tag needs fbkValue exactly 1 and non-blank fbkTextShow; if either fails, the tag
        // is hidden.
        if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
            parentT.showView(viewHolder.tagFbkTxt);
            viewHolder.tagFbkTxt.setText(each.optString("fbkTextShow"));
        } else
            parentT.hideView(viewHolder.tagFbkTxt, true);

        // A missing newFBKProductTextVO object hides the whole FBK layout.
        JSONObject newFBKProductTextVO = each.optJSONObject("newFBKProductTextVO");
        if (AppUtil.isNull(newFBKProductTextVO))
            parentT.hideView(viewHolder.fbkLayout, true);
        else {
            int dim = DensityUtil.dip2px(parentT, 10f);
            // Width is 10dp of padding before each text plus both measured text widths; for
            // example at density 3, 30 + 60 + 30 + 90 gives 210px.
            int wid = dim + (int) viewHolder.fbkLeftTxt.getPaint().measureText(newFBKProductTextVO.optString("newFbkTextShow")) + dim + (int) viewHolder.fbkRightTxt.getPaint().measureText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            parentT.showView(viewHolder.fbkLayout);
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("newFbkTextShow"))) {
                parentT.showView(viewHolder.fbkLeftTxt);
                viewHolder.fbkLeftTxt.setText(newFBKProductTextVO.optString("newFbkTextShow"));
            } else
                parentT.hideView(viewHolder.fbkLeftTxt, true);
            if (StringUtils.isNotBlank(newFBKProductTextVO.optString("fbkLocationTextShowForList"))) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.MATCH_PARENT);
                // The top margin of 15 is in raw pixels, not converted from dp.
                layoutParams.setMargins(0, 15, 0, 0);
                viewHolder.fbkLayout.setLayoutParams(layoutParams);
                parentT.showView(viewHolder.fbkRightTxt);
                viewHolder.fbkRightTxt.setText(newFBKProductTextVO.optString("fbkLocationTextShowForList"));
            } else {
                // Restores the params captured in the ViewHolder constructor so a recycled cell
                // that earlier got a fixed width returns to its layout-file size.
                viewHolder.fbkLayout.setLayoutParams(viewHolder.fbkDefaultParams);
                parentT.hideView(viewHolder.fbkRightTxt, true);
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderFrom = parentT.getIntentString("orderFrom");
                Map<String, Object> map = new HashMap<>();
                // The intent extra may be absent, so null is sent as an empty string.
                map.put("orderFrom", orderFrom == null ? "" : orderFrom);
                map.put("source", "Store");
                // Uses id and falls back to productId when id is empty.
                map.put("selectedProductId", StringUtils.isEmpty(each.optString("id")) ? each.optString("productId") : each.optString("id"));
                parentT.goProductDetailTest(map);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return !AppUtil.isNull(commonDatas) ? commonDatas.length() : 0;
    }

    /**
     * Callback for remind taps; isRemind is the markRemind value the row was bound with.
     */
    public interface RemindClickListener {
        void onClickRemind(boolean isRemind, int position, JSONObject data);
    }


    /**
     * Looks up every cell view once per inflated cell so binding does no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        View mainView;
        GifImageView productImg;
        TextView productNameTxt, productPrice, rawPrimePrice;
        TextView shopTagTxt, tagFbkTxt, fbkLeftTxt, fbkRightTxt, soldTxt;
        TextView remindTxt, first_trans_Txt, second_trans_Txt, product_second_price_txt;
        LinearLayout fbkLayout, remindLayout, soldLayout;
        ViewGroup.LayoutParams fbkDefaultParams;
        ImageView primeImg, remindImg;
        MaterialProgressBar soldPb;
        SampleCoverVideo mStandardGSYVideoPlayer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            mainView = itemView.findViewById(R.id.product_main_layout);
            productImg = itemView.findViewById(R.id.product_img);
            productNameTxt = itemView.findViewById(R.id.product_name_txt);
            productPrice = itemView.findViewById(R.id.product_price_txt);
            primeImg = itemView.findViewById(R.id.prime_img);
            rawPrimePrice = itemView.findViewById(R.id.product_raw_price_txt);
            soldLayout = itemView.findViewById(R.id.ll_sold);
            soldTxt = itemView.findViewById(R.id.tv_sold_txt);
            soldPb = itemView.findViewById(R.id.pb_sold_count);
            remindLayout = itemView.findViewById(R.id.ll_remind);
            remindImg = itemView.findViewById(R.id.iv_remind);
            remindTxt = itemView.findViewById(R.id.tv_remind);
            shopTagTxt = itemView.findViewById(R.id.shop_tag_txt);
            tagFbkTxt = itemView.findViewById(R.id.shop_fbk_tag_txt);
            fbkLayout = itemView.findViewById(R.id.fbk_layout);
            // Taken before any bind changes the params, so it keeps the layout file's values for
            // later restores.
            fbkDefaultParams = fbkLayout.getLayoutParams();
            fbkLeftTxt = itemView.findViewById(R.id.fbk_left_txt);
            fbkRightTxt = itemView.findViewById(R.id.fbk_right_txt);
            mStandardGSYVideoPlayer = (SampleCoverVideo) itemView.findViewById(R.id.player_view);
            first_trans_Txt = (TextView) itemView.findViewById(R.id.first_trans_Txt);
            product_second_price_txt = (TextView) itemView.findViewById(R.id.product_second_price_txt);
            second_trans_Txt = (TextView) itemView.findViewById(R.id.second_trans_Txt);
        }
    }
}
