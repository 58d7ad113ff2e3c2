/*
 * Renders a chat conversation in a RecyclerView, choosing one of four row layouts for each message
 * from its "type" string: plain text, image, product card or order card. refreshDatas swaps in the
 * message list and redraws it, and setHeaderImg supplies the store avatar for messages shown on
 * the left, while the user's own avatar comes from App.getUserInfo. getItemViewType picks the
 * layout, onCreateViewHolder inflates it, and onBindViewHolder fills one shared MyViewHolder.
 * Image, product and order rows each parse a JSON payload out of the message's messageText.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.CircleImageView;
import com.blankj.utilcode.util.CollectionUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.ImPhotoZoomT;
import com.jaldalio.lite.t.view.ImOrderItemView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImMessageAdapter extends RecyclerView.Adapter<ImMessageAdapter.MyViewHolder> {

    private BaseT baseT;
    private LayoutInflater mLayoutInflater;
    private List<JSONObject> messageDatas;
    /**
     * Holds the store avatar under storeHeadImage; it is read only for left-side text and image
     * rows.
     */
    private JSONObject headerImgDatas;
    /**
     * One helper is shared by all order rows and fills each inflated product sub-row in turn.
     */
    private ImOrderItemView mImOrderItemView;

    public ImMessageAdapter(Context context) {
        // The context must be a BaseT, which supplies view helpers, navigation, clipboard and
        // toasts; any other Context fails this cast.
        baseT = (BaseT) context;
        mLayoutInflater = LayoutInflater.from(context);
        mImOrderItemView = new ImOrderItemView((BaseT) context);
    }

    /**
     * The list is held by reference, and every row is redrawn on each call.
     */
    public void refreshDatas(List<JSONObject> messageDatas) {
        this.messageDatas = messageDatas;
        notifyDataSetChanged();
    }

    public void setHeaderImg(JSONObject headerImgDatas) {
        // A null argument becomes an empty object, so later optString calls on it always have an
        // object to read.
        if(headerImgDatas==null)
            this.headerImgDatas = new JSONObject();
        else
            this.headerImgDatas = headerImgDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 to 3, so one of these cases always sets the layout.
        int layoutId = -1;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_im_message;
                break;
            case 1:
                layoutId = R.layout.item_im_img;
                break;
            case 2:
                layoutId = R.layout.item_im_product;
                break;
            case 3:
                layoutId = R.layout.item_im_order;
                break;
        }
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Nothing is bound while the list is null or empty.
        if(CollectionUtils.isEmpty(messageDatas)){
            return;
        }
        JSONObject message = messageDatas.get(position);

        // timeTxt and sendFailImg are used for every type, so each of the four layouts must
        // contain time_txt and iv_send_fail.
        baseT.showView(holder.timeTxt);
        holder.timeTxt.setText(message.optString("sendTimeShow"));
        holder.sendFailImg.setVisibility(message.optBoolean("isSendFail") ? View.VISIBLE : View.GONE);

        if (getItemViewType(position) == 0) {

            holder.contentTxt.setText(message.optString("messageText"));
            holder.contentTxt.setTextColor(message.optBoolean("isShowOnTheLeft") ?
                    AppUtil.getColorStateList(R.color.color_33) :
                    AppUtil.getColorStateList(R.color.white));
            holder.timeTxt.setTextColor(message.optBoolean("isShowOnTheLeft") ?
                    AppUtil.getColorStateList( R.color.color_b3) :
                    AppUtil.getColorStateList(R.color.color_99ff));
            // The isShowOnTheLeft flag flips the whole row: left-side messages keep LTR, and the
            // others get RTL so the avatar and bubble swap sides. The inner bubble is forced back
            // to LTR so its own contents are never mirrored.
            holder.imMessageLayout.setLayoutDirection(message.optBoolean("isShowOnTheLeft") ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
            holder.messageContentLayout.setBackgroundResource(message.optBoolean("isShowOnTheLeft") ? R.drawable.round_white_3 : R.drawable.round_orange_3);
            holder.messageContentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            // Left-side messages show the store's avatar and the rest show the signed-in user's
            // headPhoto, with default_avatar as the placeholder.
            if (message.optBoolean("isShowOnTheLeft")) {
                Glide.with(baseT).load(headerImgDatas.optString("storeHeadImage")).placeholder(R.drawable.default_avatar).into(holder.userHeaderImg);
            } else {
                Glide.with(baseT).load(App.getUserInfo().optString("headPhoto")).placeholder(R.drawable.default_avatar).into(holder.userHeaderImg);
            }

        } else if (getItemViewType(position) == 1) {

            holder.imImgLayout.setLayoutDirection(message.optBoolean("isShowOnTheLeft") ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
            holder.imgContentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.imgContentLayout.setBackgroundResource(message.optBoolean("isShowOnTheLeft") ? R.drawable.round_white_3 : R.drawable.round_orange_3);
            holder.timeTxt.setTextColor(message.optBoolean("isShowOnTheLeft") ?
                    AppUtil.getColorStateList( R.color.color_b3) :
                    AppUtil.getColorStateList(R.color.color_99ff));

            // Every backslash is stripped from messageText before it is parsed as JSON, which also
            // drops any backslash that belongs inside a value; the payload carries largerImageUrl
            // and smallImageUrl.
            JSONObject obj = AppUtil.toJsonObject(StringUtils.remove(message.optString("messageText"), "\\"));

            Uri uri = Uri.parse(obj.optString("largerImageUrl"));
            // Size comes from the width and height query parameters on largerImageUrl, and both
            // must parse as floats. Without them the view gets back the layout params it was
            // inflated with.
            if (StringUtils.isNotBlank(uri.getQueryParameter("width"))
                    && StringUtils.isNotBlank(uri.getQueryParameter("height"))) {
                float width = Float.parseFloat(uri.getQueryParameter("width"));
                float height = Float.parseFloat(uri.getQueryParameter("height"));

                // The shorter side is pinned to a third of the screen width, and the longer side
                // keeps the aspect ratio. For example, on a 1080 px wide screen maxWidth is 360,
                // so a 400 x 800 image gets 360 x 720, an 800 x 400 image gets 720 x 360, and a
                // square image gets 360 x 360.
                int maxWidth = DeviceInfo.getScreenWidth(baseT) / 3;
                LinearLayout.LayoutParams imgParams;
                if (width <= height) {
                    imgParams = new LinearLayout.LayoutParams(maxWidth, (int) (maxWidth * height / width));
                } else {
                    imgParams = new LinearLayout.LayoutParams((int) (maxWidth * width / height), maxWidth);
                }

                holder.contentImg.setLayoutParams(imgParams);
            } else {
                holder.contentImg.setLayoutParams(holder.contentImgParams);
            }

            // The thumbnail loads from smallImageUrl, while the sizing above and the zoom view use
            // largerImageUrl.
            Glide.with(baseT).load(obj.optString("smallImageUrl")).into(holder.contentImg);

            if (message.optBoolean("isShowOnTheLeft")) {
                Glide.with(baseT).load(headerImgDatas.optString("storeHeadImage")).placeholder(R.drawable.default_avatar).into(holder.userHeaderImg);
            } else {
                Glide.with(baseT).load(App.getUserInfo().optString("headPhoto")).placeholder(R.drawable.default_avatar).into(holder.userHeaderImg);
            }
            // A new listener is set on every bind and captures this row's obj, so a recycled
            // holder never opens the previous message's image.
            holder.imgContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseT.open(ImPhotoZoomT.class, "url", obj.optString("largerImageUrl"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (getItemViewType(position) == 2) {

            // Backslashes are stripped the same way as for image rows; this payload gives
            // productImageUrl, productName and productId.
            JSONObject obj = AppUtil.toJsonObject(message.optString("messageText").replace("\\", ""));
            Glide.with(baseT).load(obj.optString("productImageUrl")).into(holder.productImg);
            holder.productNameTxt.setText(obj.optString("productName"));
            holder.viewProductTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id goes to goProductDetailTest under the key selectedProductId.
                    Map<String, Object> params = new HashMap<>();
                    params.put("selectedProductId", obj.optString("productId"));
                    baseT.goProductDetailTest(params);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (getItemViewType(position) == 3) {

            // Order cards in the chat hide the send_info_layout part of item_im_order.
            holder.sendInfoLayout.setVisibility(View.GONE);

            JSONObject obj = AppUtil.toJsonObject(message.optString("messageText").replace("\\", ""));
            holder.copyTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseT.putTextIntoClip(obj.optString("storeOrderNo"));
                    baseT.toast(baseT.id2String(R.string.im_copied_clipboard));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Both labels are fixed English format strings, not string resources.
            holder.orderNoTxt.setText(String.format("Order NO:%s",obj.optString("storeOrderNo")));
            holder.orderStatusTxt.setText(obj.optString("statusShow"));
            holder.totalCountTxt.setText(String.format("Amount paid:%s",obj.optString("realPayAmountShow")));

            // productOrderList may be absent, in which case the null test in the loop condition
            // adds no sub-rows.
            JSONArray productArray = obj.optJSONArray("productOrderList");
            // A recycled holder still carries the previous order's product sub-rows, so they are
            // removed first; without this they would pile up.
            holder.sellerProductLayout.removeAllViews();
            for (int i = 0; productArray != null && i < productArray.length(); i++) {
                JSONObject productObj = productArray.optJSONObject(i);

                // With a null root the XML root's layout_ attributes are ignored, and addView
                // supplies the container's default params.
                View itemView = mLayoutInflater.inflate(R.layout.item_im_sub_order, null);
                mImOrderItemView.setupView(itemView, productObj);
                holder.sellerProductLayout.addView(itemView);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        int itemType = -1;
        // The type string maps through an intermediate code and back: image gives 1, product gives
        // 2, order gives 3, and message, a missing type or any other string gives 0 (text row).
        // For example, "order" sets itemType to 2, which returns 3 and inflates item_im_order.
        switch (messageDatas.get(position).optString("type")) {
            case "product":
                itemType = 1;
                break;
            case "image":
                itemType = 0;
                break;
            case "order":
                itemType = 2;
                break;
            case "message":
                itemType = 3;
                break;
        }

        switch(itemType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return messageDatas == null ? 0 : messageDatas.size();
    }


    /**
     * One holder class serves all four layouts: findViewById leaves a field null when its id is
     * absent from the inflated layout, and apart from timeTxt and sendFailImg only the fields of
     * the row's own type are used.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userHeaderImg;
        TextView timeTxt;
        LinearLayout imMessageLayout;
        TextView contentTxt;
        LinearLayout messageContentLayout;
        ImageView sendFailImg;
        LinearLayout imImgLayout;
        ImageView contentImg;
        ViewGroup.LayoutParams contentImgParams;
        LinearLayout imgContentLayout;
        ImageView productImg;
        TextView productNameTxt;
        TextView viewProductTxt;
        TextView orderNoTxt;
        TextView copyTxt;
        TextView orderStatusTxt;
        LinearLayout sellerProductLayout;
        TextView totalCountTxt;
        LinearLayout sendInfoLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            userHeaderImg = itemView.findViewById(R.id.user_header_img);
            timeTxt = itemView.findViewById(R.id.time_txt);
            contentTxt = itemView.findViewById(R.id.content_txt);
            sendFailImg = itemView.findViewById(R.id.iv_send_fail);
            messageContentLayout = itemView.findViewById(R.id.message_content_layout);
            imMessageLayout = itemView.findViewById(R.id.im_message_layout);
            contentImg = itemView.findViewById(R.id.content_img);
            // Captured right after inflation, before any bind resizes the image, so recycled image
            // rows can be put back to the layout's own size; it stays null for layouts without
            // content_img.
            contentImgParams = contentImg != null ? contentImg.getLayoutParams() : null;
            imImgLayout = itemView.findViewById(R.id.im_img_layout);
            imgContentLayout = itemView.findViewById(R.id.img_content_layout);
            productImg = itemView.findViewById(R.id.product_img);
            productNameTxt = itemView.findViewById(R.id.product_name_txt);
            viewProductTxt = itemView.findViewById(R.id.view_product_txt);
            orderNoTxt = itemView.findViewById(R.id.order_no_txt);
            copyTxt = itemView.findViewById(R.id.copy_txt);
            orderStatusTxt = itemView.findViewById(R.id.order_status_txt);
            sellerProductLayout = itemView.findViewById(R.id.seller_product_layout);
            totalCountTxt = itemView.findViewById(R.id.total_count_txt);
            sendInfoLayout = itemView.findViewById(R.id.send_info_layout);
        }
    }
}
