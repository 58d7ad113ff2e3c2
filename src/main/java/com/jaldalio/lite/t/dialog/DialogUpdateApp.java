/*
 * Shows an app-update prompt built from a JSON object. Its versionTitle becomes the heading,
 * appSize labels the update button, and each entry of the updateItems array becomes one list row
 * through the inner adapter, which calls back into fillConvertView. The update button opens the
 * store page for this app's own package and closes the dialog. The close button reports a cancel
 * to the listener. The host must be a BaseT, which supplies fonts and the store launch.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogUpdateApp extends Dialog implements View.OnClickListener {
	private JSONObject updateInfo;
	private ListView detailLv;
	private UpdateAdapter mAdapter;
	private JSONArray detailsDatas;
	private Context context;
	private BaseT baseT;
	private UpdateAppListener listener;

	public DialogUpdateApp(BaseT context, JSONObject updateInfo, UpdateAppListener listener) {
		super(context, R.style.dialog);
		this.context = context;
		this.baseT = context;
		this.updateInfo = updateInfo;
		// Read once here. optJSONArray gives null when updateItems is missing or is not an array,
		// and that value is what onCreate hands to the adapter.
		detailsDatas = updateInfo.optJSONArray("updateItems");
		this.listener = listener;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A dim amount of 0 combined with FLAG_DIM_BEHIND leaves the background undimmed.
		params.dimAmount = 0f;
		getWindow().setAttributes(params);
		getWindow().setWindowAnimations(R.style.AnimScale);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_app_update);
		TextView appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(updateInfo.optString("versionTitle"));
		baseT.initViewFont(appTitle);
		appTitle.getPaint().setFakeBoldText(true);
		detailLv = (ListView) findViewById(R.id.app_detail);
		detailLv.setDivider(null);
		detailLv.setDividerHeight(0);
		mAdapter = new UpdateAdapter(baseT);
		mAdapter.fillNewData(detailsDatas);
		detailLv.setAdapter(mAdapter);
		Button appUpdate = (Button) findViewById(R.id.app_update_btn);
		appUpdate.setText(updateInfo.optString("appSize"));
		baseT.initViewFont(appUpdate);
		ImageView close = (ImageView) findViewById(R.id.close_btn);
		baseT.initViewFont(appUpdate);
		appUpdate.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.app_update_btn) {
			// Passes the app's own package name together with the Play Store package name.
			baseT.launchAppDetail(baseT.getPackageName(), "com.android.vending");
			dismiss();
		} else if (view.getId() == R.id.close_btn) {
			// The close branch dismisses only when a listener was supplied, so without one the
			// close button leaves the dialog showing.
			if (listener != null) {
				listener.updateCancle();
				dismiss();
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * Binds one row by putting the item string into the detail TextView, which is found through
	 * ViewHolder.get on the recycled row view.
	 */
	public void fillConvertView(View convertView, String dataStr) {
		TextView detailTxt = (TextView) ViewHolder.get(convertView, R.id.detail);
		baseT.initViewFont(detailTxt);
		detailTxt.setText(dataStr);
	}

	public interface UpdateAppListener {
		void update();

		void updateCancle();
	}

	private class UpdateAdapter extends JsonArrayAdapter {

		public UpdateAdapter(Activity context) {
			super(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_update_app, null);
			// The cast requires every element of updateItems to be a String; any other JSON type
			// throws ClassCastException here.
			String data = (String) getItem(position);
			fillConvertView(convertView, data);
			return convertView;
		}
	}
}
