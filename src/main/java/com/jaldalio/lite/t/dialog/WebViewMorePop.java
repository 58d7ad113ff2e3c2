/*
 * Shows a small dropdown menu of up to five navigation rows and reports the tapped row to the
 * caller as a number from 1 to 5. The constructor inflates the layout, sizes the window, then
 * hides rows according to type. Every row uses this popup as its click handler, which maps the row
 * id to a target, calls the listener, dismisses the popup and records the click for analytics.
 */
package com.jaldalio.lite.t.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class WebViewMorePop extends PopupWindow implements View.OnClickListener {
    private View view;
    BaseT context;
    private GoWhereListener mGoWhereListener;
    private int type;
    public interface GoWhereListener{
        /**
         * @param targetId  1：Home 2.Cart 3.Share 4.Myshoplist 5.My Jaldalio
         */
        void goWhere(int targetId);
    }

    public WebViewMorePop(BaseT context, int type, GoWhereListener goWhereListener) {
        super(context);
        this.context = context;
        this.type = type;
        mGoWhereListener = goWhereListener;
        int w = DeviceInfo.getScreenWidth(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.webview_more_pop_view, null);
        setContentView(view);
        // Width is an integer fraction of the screen width, for example 1080 * 2 / 5 = 432 pixels;
        // multiplying before dividing keeps the result from truncating early.
        setWidth(w * 2 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Color 0 is fully transparent, so the window has a background drawable while the inflated
        // layout supplies all of the visible look.
        setBackgroundDrawable(new ColorDrawable(0));
        // This must run after the inflate above, because it looks the rows up in view.
        initViewType(type);
    }

    private void initViewType(int type) {
        TextView home = view.findViewById(R.id.tv_pop_home);
        TextView cart = view.findViewById(R.id.tv_pop_cart);
        TextView share = view.findViewById(R.id.tv_pop_share);
        TextView myShop = view.findViewById(R.id.tv_pop_wishlist);
        TextView myJaldalio = view.findViewById(R.id.tv_pop_my_jaldalio);
        // All rows share this popup's onClick, which tells them apart by view id.
        home.setOnClickListener(this);
        cart.setOnClickListener(this);
        share.setOnClickListener(this);
        myShop.setOnClickListener(this);
        myJaldalio.setOnClickListener(this);
        // Types 0, 1 and any unknown value show all five rows. Type 2 drops Share, and type 3
        // keeps only Home and My Jaldalio. GONE rows take no space, so the popup shrinks to fit.
        switch (type) {
            case 0:
            default:
                home.setVisibility(View.VISIBLE);
                cart.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                myShop.setVisibility(View.VISIBLE);
                myJaldalio.setVisibility(View.VISIBLE);
                break;

            case 1:
                home.setVisibility(View.VISIBLE);
                cart.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                myShop.setVisibility(View.VISIBLE);
                myJaldalio.setVisibility(View.VISIBLE);
                break;
            case 2:
                home.setVisibility(View.VISIBLE);
                cart.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                myShop.setVisibility(View.VISIBLE);
                myJaldalio.setVisibility(View.VISIBLE);
                break;
            case 3:
                home.setVisibility(View.VISIBLE);
                cart.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                myShop.setVisibility(View.GONE);
                myJaldalio.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids map to the numbers documented on GoWhereListener: Home 1, Cart 2, Share 3, the
        // wishlist row 4 and the last row 5. A click on any other view passes no target, but it
        // still dismisses the popup.
        switch (v.getId()) {
            case R.id.tv_pop_home:
                if (mGoWhereListener != null) {
                    mGoWhereListener.goWhere(1);
                }
                break;
            case R.id.tv_pop_cart:
                if (mGoWhereListener != null) {
                    mGoWhereListener.goWhere(2);
                }
                break;
            case R.id.tv_pop_share:
                if (mGoWhereListener != null) {
                    mGoWhereListener.goWhere(3);
                }
                break;
            case R.id.tv_pop_wishlist:
                if (mGoWhereListener != null) {
                    mGoWhereListener.goWhere(4);
                }
                break;
            case R.id.tv_pop_my_jaldalio:
                if (mGoWhereListener != null) {
                    mGoWhereListener.goWhere(5);
                }
                break;
            default:
                break;
        }
        // Dismissal comes after the listener returns, so the callback runs while the popup is
        // still showing. It also happens when no listener was given.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
