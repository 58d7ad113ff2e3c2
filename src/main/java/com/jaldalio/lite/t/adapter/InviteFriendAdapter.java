/*
 * Shows a JSONArray of invited accounts in a RecyclerView, one cell per object, with its account
 * and gmtCreate values as text. refreshDatas replaces the array and redraws the whole list.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteFriendAdapter.ViewHolder> {


	private LayoutInflater mInflater;
	private BaseT parentT;

	/**
	 * Starts empty, so the list shows nothing before the first refreshDatas call.
	 */
	private JSONArray datas = new JSONArray();


	public InviteFriendAdapter(Activity activity) {
		this.parentT = (BaseT) activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	public void refreshDatas(final JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public InviteFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.invite_friend_cell, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(InviteFriendAdapter.ViewHolder holder, int position) {
		// Values are shown as given, and optString yields an empty string for a missing key.
		JSONObject object = datas.optJSONObject(position);
		holder.accountTxt.setText(object.optString("account"));
		holder.createTimeTxt.setText(object.optString("gmtCreate"));
	}

	@Override
	public int getItemCount() {
	    return !AppUtil.isNull(datas) ? datas.length() : 0;
	}

	/**
	 * Holds the two text views, found once when the cell is inflated.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		TextView accountTxt;
		TextView createTimeTxt;

		public ViewHolder(View view) {
			super(view);
			this.accountTxt = (TextView) view.findViewById(R.id.account_txt);
			this.createTimeTxt = (TextView) view.findViewById(R.id.create_time_txt);

	    }
	}
}
