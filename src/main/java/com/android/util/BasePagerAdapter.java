/*
 * Base pager adapter that keeps a context and a layout inflater for subclasses. Each page object
 * is the page view itself, matched by identity and removed from the container when it is
 * destroyed.
 */
package com.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BasePagerAdapter extends PagerAdapter {
	protected LayoutInflater mInflater;
	protected Context context;
	
	public BasePagerAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reports no pages, so subclasses must override it.
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// PagerAdapter's default throws unless this method is overridden. The returned object must
		// be the view added to the container, or isViewFromObject will not match it.
		return super.instantiateItem(view, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
