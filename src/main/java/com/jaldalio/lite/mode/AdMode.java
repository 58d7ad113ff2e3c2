/*
 * Groups the ViewPager, its circle indicator and its adapter for a multi-image ad banner, along
 * with paging fields that the constructor leaves at null or 0.
 */
package com.jaldalio.lite.mode;

import androidx.viewpager.widget.ViewPager;

import com.android.widgets.CirclePageIndicator;
import com.jaldalio.lite.t.adapter.AdPagerAdapter;

/**
 * 多张广告图拼接在一个位置，在这里我们使用到了ViewPager来实现这个功能
 *
 */
public class AdMode {
	
	
	public AdPagerAdapter adAdapter;//广告条数据适配器 
	public CirclePageIndicator indicator;//移动指示点
	public ViewPager viewPager;
    public int currentPage;
    public int count;
    
    
	public AdMode(ViewPager viewPager, CirclePageIndicator indicator) {
		super();
		this.viewPager = viewPager;
		this.indicator = indicator;
	}
	
	



}
