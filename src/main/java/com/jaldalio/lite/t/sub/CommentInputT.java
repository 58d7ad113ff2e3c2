/*
 * Collects a text comment on an order, or feedback when the type extra is 2. There is a three-icon
 * rating row with a sliding marker. onCreate reads the order JSON and type from the intent. After
 * layout it positions the marker under the first icon. Each icon tap sets level and animates the
 * marker from its current offset to that icon. Submit requires text and starts the request. On
 * success taskDone returns result code 200 with extras that depend on the type.
 */
package com.jaldalio.lite.t.sub;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInputT extends BaseT implements ScreenAutoTracker,View.OnClickListener {
	ImageView commentProductImg;
	EditText contentEt;
	CheckBox checkBox;
	TextView mTextView,mTune;
	/**
	 * Rating code: 10 for good (the default), 20 for so-so, 30 for bad.
	 */
	private int level=10;
	/**
	 * Current horizontal offset of the marker; each animation starts from it, so it must be
	 * updated after every move.
	 */
	private int circleTransX;
	private JSONObject data;
	private int type;
	private int mTvWidth;
	private int mIvWidth;
	ImageView mIvGood;
	ImageView mIvSoso;
	ImageView mIvBad;
	LinearLayout ll_level;
	private int mLlWidth;
	/**
	 * Left margin of the middle icon, used as the gap between icons when computing marker
	 * positions.
	 */
	private int margin;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		String title = "";
		// Only type 2 gets a title and hint here; other types keep an empty title and the layout's
		// own hint.
		if (2 == type) {
			title = gl("Feedback", "Commentaire");
			contentEt.setHint(gl("Please input comment", "S'il vous plaît entrée commentaire"));
		}
		addTextViewByIdAndStr(R.id.navi_title_txt, title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		commentProductImg = (ImageView) findViewById(R.id.comment_product_img);
		contentEt = (EditText) findViewById(R.id.input_content_et);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		mTextView = findViewById(R.id.tv);
		mTune = findViewById(R.id.tv_tune);
		mIvGood = findViewById(R.id.comment_good_img);
		mIvSoso = findViewById(R.id.comment_soso_img);
		mIvBad = findViewById(R.id.comment_bad_img);
		ll_level = findViewById(R.id.ll_level);

		findViewById(R.id.btn_submit).setOnClickListener(this);
		mIvGood.setOnClickListener(this);
		mIvSoso.setOnClickListener(this);
		mIvBad.setOnClickListener(this);

		type = getIntentInt("type");
		data = AppUtil.toJsonObject(getIntentString("order"));

		initNaviHeadView();
		initViewFont(contentEt);
		initTextFont(R.id.btn_submit);
		initTextFont(R.id.comment_title_txt);
		initTextFont(R.id.comment_anony_txt);

		Glide.with(this).load(data.optString("productPhoto")).into(commentProductImg);
		// Widths are only known after layout, so the marker is placed in a posted runnable. That
		// runnable runs after onCreate returns, so margin is already set. Example: row 600, icons
		// 100, margin 50 gives space = (600-300-100)/2 = 100. With a marker 60 wide, its left
		// margin is 20+100 = 120, which centers it under the first icon.
		mTextView.post(new Runnable() {
			@Override
			public void run() {
				mTvWidth = mTextView.getWidth();
				mIvWidth = mIvGood.getWidth();
				mLlWidth = ll_level.getWidth();
				int space =(mLlWidth-mIvWidth*3-margin*2)/2;
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
					lp.setMargins(Math.abs(mIvWidth-mTvWidth)/2+space, 10, 0, 0);
					mTextView.setLayoutParams(lp);
					FrameLayout.LayoutParams mTuneLp = (FrameLayout.LayoutParams) mTune.getLayoutParams();
					// The tune view uses the same offset, less one pixel, on both sides.
					mTuneLp.setMargins(Math.abs(mIvWidth-mTvWidth)/2+space-1,10,Math.abs(mIvWidth-mTvWidth)/2+space-1,0);
				    mTune.setLayoutParams(mTuneLp);
			}
		});
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mIvSoso.getLayoutParams(); //取控件mIvSoso当前的布局参数
		margin=linearParams.leftMargin;// 取控件margin值
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btn_submit:
				// An empty comment shows the box's hint as the prompt and sends nothing.
				if (etIsNull(contentEt)) {
					toast(contentEt.getHint().toString());
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				hideKb();
				doTask();
				break;
			case R.id.comment_good_img:
				level=10;
				// Good moves the marker back to offset 0; the scaleY keyframes hold 0.6 and end at
				// full height over 300 ms.
				ObjectAnimator onetrans = ObjectAnimator.ofFloat(mTextView, "translationX",circleTransX, 0f);
				ObjectAnimator value3 = ObjectAnimator.ofFloat(mTextView, "scaleY", 0.6f, 0.6f, 0.6f, 1.0f);
				AnimatorSet oneset = new AnimatorSet();
				oneset.play(onetrans).with(value3);
				oneset.setDuration(300);
				oneset.start();
				circleTransX = 0;
				break;
			case R.id.comment_soso_img:
				level=20;
				// So-so moves the marker one icon width plus one gap right, e.g. 100+50 = 150.
				ObjectAnimator twotrans = ObjectAnimator.ofFloat(mTextView, "translationX",circleTransX, mIvWidth+margin);
				ObjectAnimator value4 = ObjectAnimator.ofFloat(mTextView, "scaleY", 0.6f, 0.6f, 0.6f, 1.0f);
				AnimatorSet twoset = new AnimatorSet();
				twoset.play(twotrans).with(value4);
				twoset.setDuration(300);
				twoset.start();
				circleTransX = mIvWidth+margin;
				break;
			case R.id.comment_bad_img:
				level=30;
				// Bad moves it two steps, e.g. (100+50)*2 = 300.
				ObjectAnimator threetrans = ObjectAnimator.ofFloat(mTextView, "translationX",circleTransX, (mIvWidth+margin)*2);
				ObjectAnimator value5 = ObjectAnimator.ofFloat(mTextView, "scaleY", 0.6f, 0.6f, 0.6f, 1.0f);
				AnimatorSet threeset = new AnimatorSet();
				threeset.play(threetrans).with(value5);
				threeset.setDuration(300);
				threeset.start();
				circleTransX = (mIvWidth+margin)*2;
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}


	@Override
	public HttpResult doTask(int what, Object... params) throws Exception {
		return super.doTask(what, params);
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		// A null result means no response; the error is shown and BaseT's taskDone is skipped.
		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			toast(gl("Success", "Succès"));
			Intent intent = new Intent();
			// Types 1 and 3 return the order id as shareId and the new commentCount; type 2
			// returns canComment false; any other type returns an empty intent.
			switch (type) {
				case 1:
				case 3:
					intent.putExtra("shareId", data.optLong("id"));
					intent.putExtra("commentCount", result.commentCount);
					break;
				case 2:
					intent.putExtra("canComment", false);
					break;
			}
			// Result code 200 is what the caller receives on success.
			setResult(200, intent);
			goBack();
		} else toast(result.returnMsg);
		super.taskDone(what, result);
	}

	@Override
	public String getScreenUrl() {
		return "";
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject properties = new JSONObject();
		// Screen name reported to the analytics SDK for this page.
		properties.put("$screen_name","CommentInput");
		return properties;
	}
}
