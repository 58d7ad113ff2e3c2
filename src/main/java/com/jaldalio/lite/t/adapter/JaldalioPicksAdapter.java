/*
 * Fills list rows with tappable banner images built from JSONObjects. Each object carries a type,
 * an optional width and height, and a bannerList of entries with a src. A row of type 20 shows
 * three images, and any other type shows two and hides the third. getView reuses the row view, and
 * fillConvertView resets the images and click listeners on every call, so a recycled row never
 * keeps another row's content. Clicks go back to AdsT.jaldalioPicksOnItemClick with the banner,
 * the row position and the image index.
 */
package com.jaldalio.lite.t.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.AdsT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JaldalioPicksAdapter extends JsonArrayAdapter {

	private int screenWidth;
	private AdsT baseT;

	public JaldalioPicksAdapter(AdsT baseT){
		super(baseT);
		this.baseT = baseT;
		// Read once, and every image size below is worked out from it.
		this.screenWidth = DeviceInfo.getScreenWidth(baseT);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled row is given; otherwise the old row is refilled in place.
		if (convertView == null) {
			convertView = LayoutInflater.from(baseT).inflate(R.layout.home_jaldalio_picks_cell_one_plus_two, null);

		}

		fillConvertView(convertView, (JSONObject) getItem(position), position);

		return convertView;
	}

	public void fillConvertView(View rootContentView, final JSONObject container, final int position) {

		ImageView btnImg1 = (ImageView) ViewHolder.get(rootContentView, R.id.btn_img1);
		ImageView btnImg2 = (ImageView) ViewHolder.get(rootContentView, R.id.btn_img2);

		ImageView btnImg3 = (ImageView) ViewHolder.get(rootContentView, R.id.btn_img3);

		// optInt returns 0 for a missing key, which selects the default-ratio sizing below.
		int width =  container.optInt("width");
		int height = container.optInt("height");

		final JSONArray bannerList = container.optJSONArray("bannerList");

		if(container.optInt("type") == 20){

			// Height of the first image, which is half the screen wide. Without a size, the
			// 152/360 design ratio is used: on a 1080px screen, 1080 * 152 / 360 = 456px.
			// With a size, half-width is scaled by height/width: 1080 / (720 * 2f) * 300 gives
			// 225px.
			btnImg1.setLayoutParams(width == 0||height == 0?
					new LinearLayout.LayoutParams(this.screenWidth/2, (int)(this.screenWidth * 152 / 360f + 0.5f))
					: new LinearLayout.LayoutParams(this.screenWidth/2,(int)(this.screenWidth/(width * 2f)*height + 0.5f)));

			baseT.showView(btnImg3);

			// Images load only when all three entries exist. With fewer, all three are cleared so
			// a recycled row shows no old pictures.
			if(bannerList.length() >= 3){
				for(int j=0;j<3;j++) {
					final JSONObject object = bannerList.optJSONObject(j);
					if(j == 0){
						baseT.displayGifWithPlaceholderGlide(baseT, btnImg1, object.optString("src"), R.drawable.product_detail_default_bg2);
					}else if(j==1){
						baseT.displayGifWithPlaceholderGlide(baseT, btnImg2, object.optString("src"), R.drawable.product_detail_default_bg2);
					}else{
						baseT.displayGifWithPlaceholderGlide(baseT, btnImg3, object.optString("src"), R.drawable.product_detail_default_bg2);
					}
				}
			}else{
				btnImg1.setImageDrawable(null);
				btnImg2.setImageDrawable(null);
				btnImg3.setImageDrawable(null);
			}
		}else {

			// Same sizing with a 76/360 default ratio, for example 1080 * 76 / 360 = 228px on a 1080px
			// screen.
			btnImg1.setLayoutParams(width == 0||height == 0?
					new LinearLayout.LayoutParams(this.screenWidth/2, (int)(this.screenWidth * 76 / 360f + 0.5f))
					: new LinearLayout.LayoutParams(this.screenWidth/2,(int)(this.screenWidth/(width * 2f)*height + 0.5f)));

			// Hidden in the two-image layout, but it can still get a click listener below if
			// bannerList has three entries.
			baseT.hideView(btnImg3,true);

			// The same rule applies with two entries: fewer than two clears both images.
			if(bannerList.length() >= 2){
				for(int j=0;j<2;j++) {
					final JSONObject object = bannerList.optJSONObject(j);
					if(j == 0){
						baseT.displayGifWithPlaceholderGlide(baseT, btnImg1, object.optString("src"), R.drawable.product_detail_default_bg2);
					}else{
						baseT.displayGifWithPlaceholderGlide(baseT, btnImg2, object.optString("src"), R.drawable.product_detail_default_bg2);
					}
				}
			}else{
				btnImg1.setImageDrawable(null);
				btnImg2.setImageDrawable(null);
			}
		}

        //事件处理
		if(bannerList.length() >= 2){
			btnImg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					baseT.jaldalioPicksOnItemClick(bannerList.optJSONObject(0), position,0);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});


			btnImg2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					baseT.jaldalioPicksOnItemClick(bannerList.optJSONObject(1), position,1);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			if(bannerList.length() >= 3){
				btnImg3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baseT.jaldalioPicksOnItemClick(bannerList.optJSONObject(2), position,2);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}else{
				btnImg3.setOnClickListener(null);
			}
		}else{
			btnImg1.setOnClickListener(null);
			btnImg2.setOnClickListener(null);
			btnImg3.setOnClickListener(null);
		}
	}
}
