/*
 * Supplies ViewPager pages that each show one banner image from a JSON array, sized to the screen
 * width and loaded through Glide. A click on a page tags that item with an "orderFrom" value
 * chosen by the constructor's label, may send a tracking event, then passes the item to the host's
 * adTapHandler. The host AdsT also provides the screen width, the image URLs and the stored
 * preferences.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.android.util.BasePagerAdapter;
import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.AdsT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AdPagerAdapter extends BasePagerAdapter {

    private JSONArray datas;
    private AdsT adsPage;

    private String lable;
    /**
     * The context is cast to AdsT, so any other context throws ClassCastException here.
     */
    public AdPagerAdapter(Context context,JSONArray datas,String lable){
        super(context);
        adsPage=(AdsT)context;
        this.datas=datas;
        this.lable=lable;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is attached to the pager at the end of this method.
        View view = mInflater.inflate( R.layout.imageview_cell, null );
        GifImageView imageView = (GifImageView) ViewHolder.get( view, R.id.imageview );
        final ProgressBar pro = (ProgressBar) ViewHolder.get( view, R.id.progress_bar );
        final JSONObject data = datas.optJSONObject( position );

        pro.setVisibility( View.GONE );

        int screenWidth= DeviceInfo.getScreenWidth(adsPage);
        // The height is 101/180 of the width, computed in floating point. A width of 1080 gives
        // 606, and 1000 gives about 561.1. Adding 0.5f
        // rounds on the int cast.
        float imageHeight= (screenWidth*101.0f/180)+0.5f;
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int)imageHeight);
        imageView.setLayoutParams(layoutParams);

        String imgUrl=adsPage.getImageUrl(data.optString("src"),null);

        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
        // revisiting a page need not download it again.
        Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("HomeT_BannerPage".equals(lable)){
                    int pageIndex=0;
                    // Finds the first entry whose id matches the clicked item's id, both read with
                    // optLong and compared as strings; pageIndex stays 0 if none matches.
                    for (int i = 0; datas!=null&&i < datas.length(); i++) {
                        JSONObject j=datas.optJSONObject(i);
                        if(StringUtils.equals(""+data.optLong("id"),""+j.optLong("id"))){
                            pageIndex=i;
                            break;
                        }
                    }
                    // The tag index is 1-based: a click on the third entry writes
                    // "Home_Banner_banner3", and the event below uses "part10_3".
                    adsPage.addKeyValue2JsonObject(data,"orderFrom","Home_Banner_banner"+(pageIndex+1));

                    try {
                        JSONObject clickPart=new JSONObject();
                        clickPart.put("clickPosition","part10_"+(pageIndex+1));
                        clickPart.put("clickPositionName",data.optString("title"));
                        clickPart.put("clickPositionID",""+data.optLong("id"));
                        SensorsDataAPI.sharedInstance(adsPage).track("HomeClick",clickPart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("StoreDetails_BannerPage".equals(lable)){
                    // Copies the orderFrom stored in preferences, or an empty string if none is
                    // saved.
                    adsPage.addKeyValue2JsonObject(data,"orderFrom",adsPage.getSp("orderFrom",""));
                }

                // Runs for every label, after any orderFrom tag has been written into the same
                // object.
                adsPage.adTapHandler(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ( (ViewPager) container ).addView( view,0 );
        return view;
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages.
        return datas==null?0:datas.length();
    }

}
