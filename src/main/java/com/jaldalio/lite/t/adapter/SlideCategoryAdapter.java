package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two-level category list. Groups are the top-level entries, and their children are looked up in a
 * map keyed by each group's "categoryId". Only one child across all groups is marked "isChoosed"
 * after a row click.
 */
public class SlideCategoryAdapter extends BaseExpandableListAdapter {
	private BaseT baseT;
	private JSONArray mStoreGroups;
	/**
	 * Keys must match the long "categoryId" of a group in mStoreGroups. A group whose id has no
	 * entry shows no children.
	 */
	private Map<Long,JSONArray> mGoodsChildren;
	private SelectCategoryInterface mSelectCategoryInterface;

	public SlideCategoryAdapter(Activity act) {
		super();
		this.baseT = (BaseT) act;
	}
	public void setSelectCategoryInterface(SelectCategoryInterface selectCategoryInterface){
		this.mSelectCategoryInterface = selectCategoryInterface;
	}
	
	/**
	 * Gets the number of groups.
	 * 
	 * @return the number of groups
	 */
	public int getGroupCount() {
		return mStoreGroups==null? 0:mStoreGroups.length();
	}

	/**
	 * Gets the number of children in a specified group.
	 * 
	 * @param groupPosition
	 *            the position of the group for which the children count should
	 *            be returned
	 * @return the children count in the specified group
	 */
	public int getChildrenCount(int groupPosition) {
		if(mStoreGroups==null || mGoodsChildren==null){
			return 0;
		}
		// optLong yields 0 when "categoryId" is absent, so such a group reads the map entry under
		// key 0.
		Long parentId = mStoreGroups.optJSONObject(groupPosition).optLong("categoryId");
		return mGoodsChildren.get(parentId)==null? 0:mGoodsChildren.get(parentId).length();
	}

	/**
	 * Gets the data associated with the given group.
	 * 
	 * @param groupPosition
	 *            the position of the group
	 * @return the data child for the specified group
	 */
	public Object getGroup(int groupPosition) {
		return mStoreGroups==null? null: mStoreGroups.optJSONObject(groupPosition);
	}

	/**
	 * Gets the data associated with the given child within the given group.
	 * 
	 * @param groupPosition
	 *            the position of the group that the child resides in
	 * 
	 * @param childPosition
	 *            the position of the child with respect to other children in
	 *            the group
	 * 
	 * @return the data of the child
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if(mStoreGroups==null || mGoodsChildren==null){
			return null;
		}
		Long parentId = mStoreGroups.optJSONObject(groupPosition).optLong("categoryId");
		return mGoodsChildren.get(parentId).optJSONObject(childPosition);
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 * 
	 * @return whether or not the same ID always refers to the same object
	 * 
	 * @see {@link android.widget.Adapter#hasStableIds()}
	 */
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the data changes and are not reported
		// as stable.
		return false;
	}

	/**
	 * Gets a View that displays the given group. This View is only for the
	 * group--the Views for the group's children will be fetched using
	 * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
	 * 
	 * @param groupPosition
	 *            the position of the group for which the View is returned
	 * 
	 * @param isExpanded
	 *            whether the group is expanded or collapsed
	 * 
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view.
	 * 
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * 
	 * @return the View corresponding to the group at the specified position
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inf = LayoutInflater.from(baseT);
			convertView = inf.inflate(
					R.layout.item_right_sideslip_category_group, null);
		}

		JSONObject mparent = (JSONObject) getGroup(groupPosition);
		// The arrow and the text are set on every call because a recycled view may still show
		// another group's state.
		fillGroupView(groupPosition, convertView, mparent, isExpanded);

		return convertView;
	}

	/**
	 * Gets a View that displays the data for the given child within the given
	 * group.
	 * 
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * 
	 * @param childPosition
	 *            the position of the child (for which the View is returned)
	 *            within the group
	 * 
	 * @param isLastChild
	 *            whether or not the child is the last child within its group
	 * 
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view.
	 * 
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * 
	 * @return the View corresponding to the child at the specified position
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inf = LayoutInflater.from(baseT);
			convertView = inf.inflate(
					R.layout.item_right_slideslip_category_child, null);
		}
		JSONObject parent_object = (JSONObject) getGroup(groupPosition);
		fillChildView(groupPosition, childPosition, convertView, (JSONObject) getChild(groupPosition,
				childPosition),parent_object);
		return convertView;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 * 
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * 
	 * @param childPosition
	 *            the position of the child within the group
	 * 
	 * @return whether the child is selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable through the list itself; selection runs through the row
		// click listener set in fillChildView.
		return false;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	/**
	 * Both collections are replaced together, and the list is redrawn.
	 */
	public void fillNewData(JSONArray stores,Map<Long,JSONArray> goods) {
		this.mStoreGroups = stores;
		this.mGoodsChildren = goods;
		notifyDataSetChanged();
	}
	
	public void fillGroupView(final int group_pos,final View groupview,JSONObject parent,boolean isExpanded) {
		TextView categoryTxt = (TextView) ViewHolder.get(groupview, R.id.category_group_txt);
		ImageView naviImg = (ImageView) ViewHolder.get(groupview,R.id.navi_img);
		
		// Arrow up means the group is expanded, arrow down means it is collapsed.
		if(isExpanded){
			naviImg.setImageResource(R.drawable.arrow_up_prodcatelist);
		}else{
			naviImg.setImageResource(R.drawable.arrow_down_prodcatelist);
		}
		baseT.initViewFont(categoryTxt);
		categoryTxt.setText(parent.optString("categoryName"));
    }
	
	public void fillChildView(final int group_position,int childPosition,final View rootview,final JSONObject product,final JSONObject store) {
		TextView categoryChildTxt = (TextView) ViewHolder.get(rootview, R.id.category_child_txt);
		final CheckBox cb = (CheckBox) ViewHolder.get(rootview,R.id.check_box);
		baseT.initViewFont(categoryChildTxt);
		categoryChildTxt.setText(product.optString("categoryName"));
		// The checkbox mirrors the stored flag on every bind, so a recycled row never keeps an
		// earlier check state.
		cb.setChecked(product.optBoolean("isChoosed"));
		// The checkbox does not take clicks itself. The whole row handles the tap, so the flag and
		// the box cannot drift apart.
		cb.setClickable(false);
		rootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters here: every flag is cleared first, then this one is set, which
				// leaves exactly one chosen child.
				initCheckBox();
				baseT.addKeyValue2JsonObject(product, "isChoosed", true);
				cb.setChecked(((CheckBox) v.findViewById(R.id.check_box)).isChecked());
				// The listener is told about the chosen child together with its parent group.
				mSelectCategoryInterface.doSelectCategory(product,store);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
    }

	/**
	 * 初始化CheckBox
	 */
	public void initCheckBox(){
		JSONArray products = null;
		for(int i=0;i<mStoreGroups.length();i++){
			// Children are found by the same "categoryId" key used by getChildrenCount.
			products= mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("categoryId"));
			for(int j=0;j<products.length();j++){
				baseT.addKeyValue2JsonObject(products.optJSONObject(j), "isChoosed", false);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Total number of children across all groups. Returns 0 when no groups are set.
	 */
	public int getTotalCount(){
		int childCount = 0;
		if(mStoreGroups!=null){
			for(int i=0;i<mStoreGroups.length();i++){
				long storeId = mStoreGroups.optJSONObject(i).optLong("categoryId");
				JSONArray products= mGoodsChildren.get(storeId);
				childCount+=products.length();
			}
		}
		return childCount;
	}
	public interface SelectCategoryInterface{
		public void doSelectCategory(JSONObject product,JSONObject store);
	}
}
