/*
 * Shows a list of image URLs as ViewPager pages. The first page can become a video player, and an
 * extra hint page can be added at the end. getCount adds one page when a hint view has been set
 * and there is at least one URL, and instantiateItem returns that hint view for the last position
 * instead of inflating a cell. Each image page loads its URL through the host activity's
 * getImageUrl and Glide. Tapping a page opens PhotoZoomPagerT with the full list of large-image
 * URLs and the tapped index.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.android.util.BasePagerAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.view.SampleCoverVideo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class ImagePagerAdapter extends BasePagerAdapter {

	private GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();

	private List<String> datas;
	private List<String> imgBigDatas;
	private BaseT baseT;

	/**
	 * When true, position 0 is played as a video from the URL at that position, and every other
	 * position shows an image.
	 */
	private boolean isVideoInFirst;

	/**
	 * The context must be a BaseT, because it is cast here and then used for showing and hiding
	 * views, building URLs and opening screens.
	 */
	public ImagePagerAdapter(Context context, List<String> datas,List<String> imgBigDatas,boolean isVideoInFirst) {
		super(context);
		this.baseT = (BaseT) context;
		this.datas = datas;
		this.imgBigDatas = imgBigDatas;
		this.isVideoInFirst = isVideoInFirst;
	}

	private View mHintView;

	/**
	 * Setting a view adds a trailing page, and notifyDataSetChanged makes the pager pick up the
	 * new count.
	 */
	public void setupHintView(View v) {
		mHintView = v;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With a hint view, getCount is size + 1, so for 3 URLs positions 0 to 2 are images and
		// position 3 is the hint.
		if (getCount() >= 2 && position == getCount() - 1 && mHintView != null){
			((ViewPager) container).addView(mHintView);
			return mHintView;
		}

        View v = mInflater.inflate(R.layout.product_imageview_cell,null);

        GifImageView imageView = (GifImageView)ViewHolder.get(v,R.id.imageview);
		ProgressBar progressBar = (ProgressBar)ViewHolder.get(v,R.id.progress_bar);

		SampleCoverVideo videoView = (SampleCoverVideo) ViewHolder.get(v,R.id.player_view);
		if(videoView!=null) {//直接处理全屏按钮
			if (videoView.getBackButton() != null) videoView.getBackButton().setVisibility(View.GONE);

			if (videoView.getFullscreenButton() != null) videoView.getFullscreenButton().setVisibility(View.GONE);

			if(videoView.getStartButton()!=null) videoView.getStartButton().setVisibility(View.GONE);

			videoView.setBottomShowProgressBarDrawable(null, null);
		}

		progressBar.setVisibility(View.GONE);

		final String imageUrl0 = datas.get(position);

		if(isVideoInFirst){//判断是否第一个为视频

			if(position==0){ //隐藏图片，显示视频

				baseT.hideView(imageView,true);
				if(videoView!=null) {

					baseT.showView(videoView);

					videoView.loadCoverImage(imageUrl0, 0);
					videoView.setUp(imageUrl0, true, "");
				}

			}else{ //显示图片

				if(videoView!=null) {
					baseT.hideView(videoView,true);
				}
				baseT.showView(imageView);
			}
		} else{ //显示图片

			if(videoView!=null) {
				baseT.hideView(videoView,true);
			}
			baseT.showView(imageView);
		}

		// The suffix is passed only when the host is ProductDTNew, and the same suffix is sent to
		// the zoom screen below. Glide loads into imageView even on the video page, where that
		// view is hidden.
		String imgUrl = baseT.getImageUrl(imageUrl0,baseT instanceof ProductDTNew?"_320_234":"");

		Glide.with(baseT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).into(imageView);

		v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the large-image URLs with commas and then drops the last comma, so [a,
                    // b] becomes "a,b". Position is captured so the zoom screen opens on the
                    // tapped page.
                    StringBuffer buffer = new StringBuffer();
                    for(String o : imgBigDatas) {
                        buffer.append(o).append(",");
                    }
                    Map map = new HashMap();
                    map.put("data",StringUtils.removeEnd(buffer.toString(), ","));
                    map.put("selectedIndex",position);
                    if(baseT instanceof ProductDTNew) {
                        map.put("suffix", "_320_234");
                    }
                    map.put("isShowViewDesc",true);
                    baseT.openWithNoAnim(PhotoZoomPagerT.class, 800, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        ((ViewPager) container).addView(v);


        return v;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, and the hint page is never added to an empty list.
		int count = datas == null ? 0 : datas.size();
		return (mHintView != null && count > 0) ? count + 1 : count;
	}

}
