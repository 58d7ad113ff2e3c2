/*
 * Shows a flat item list as rows with a fixed number of columns, inside a ListView-style adapter.
 * getCount reports rows, and getView builds or refills a horizontal LinearLayout holding up to
 * numColumns item views from the subclass's getItemView. Subclasses supply getItemCount and
 * getItemView and only ever deal with item indexes.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 
 * 把ListView作为一个GridView的放置，实现逻辑是将一项放入一行。
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {
	/**
	 * Defaults to one column. getCount, getView and both row helpers divide by it or step by it.
	 */
	private int numColumns = 1;

	private Context context;

	public ListAsGridBaseAdapter(Context context){
		this.context = context;
	}
	
	public int getNumColumns() {
		return this.numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still counts: 7 items over 3 columns gives ceil(2.33) =
		// 3 rows.
		return (int) Math.ceil(getItemCount() * 1f / getNumColumns());
	}

	// CHECKSTYLE IGNORE 3 LINES
	/**
	 * 得到Item的总数量
	 *
	 * @return Item的总数量
	 */
	public abstract int getItemCount();

	// CHECKSTYLE IGNORE 7 LINES
	/**
	 * 得到一个View对象
	 *
	 * @param position
	 *            : 第几个Item
	 * @param convertView
	 *            : View对象
	 * @param parent
	 *            : 父View对象
	 * @return 一个View对象
	 */
	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("msg", "getView();");

		// Each cell gets an equal share of the parent's width, or 0 when there is no parent.
		int itemViewWidth = 0;
		if(parent != null) {
			itemViewWidth = parent.getWidth() / numColumns;
		}

		LinearLayout itemRowView = null;
		// Items left for this row: with 7 items and 3 columns, row 2 holds min(3, 7 - 6) = 1.
		int rowItemCount = Math.min(numColumns, getItemCount() - position * numColumns);
		// A recycled row is reused only if it has the same number of cells. Otherwise a new row is
		// built, for example when a 3-cell row is offered for a 1-cell last row.
		if (convertView == null || ((LinearLayout) convertView).getChildCount() != rowItemCount) {
			itemRowView = createItemRowView(position, itemViewWidth, parent);
		} else {
			itemRowView = (LinearLayout) convertView;
			updateItemRowView(position, parent, itemRowView);
		}

		return itemRowView;
	}

	private void updateItemRowView(int position, ViewGroup parent,
			LinearLayout itemRowView) {
		for (int i = 0; i < numColumns; i++) {
			int index = position * numColumns + i;
			if (index >= getItemCount()) {
				break;
			}
			// The returned view is ignored here, so getItemView must update the given child in
			// place whenever it is non-null.
			getItemView(index, itemRowView.getChildAt(i), parent);
		}
	}

	LinearLayout createItemRowView(int position, int itemViewWidth, ViewGroup parent) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < numColumns; i++) {
			int index = position * numColumns + i;
			if (index >= getItemCount()) {
				break;
			}

			//使用内部getItemView方法，子类无需关心position和convertView的关系
			View convertView = getItemView(index, null, parent);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Every cell gets the same computed width and wraps its content in height.
			layoutParams.width = itemViewWidth;
			convertView.setLayoutParams(layoutParams);

			linearLayout.addView(convertView);
		}
		return linearLayout;
	}
}
