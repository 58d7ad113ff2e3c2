/*
 * Collects birthday, gender, job and income for a profile form. Birthday and gender may be
 * prefilled from the JSON. Birthday, job and income are picked in BirthdayDialog, SelectJobDialog
 * and SelectIncomeDialog, which report back through the listener interfaces this class implements.
 * After each change by the user, the submit button switches between a filled and a faded
 * background depending on whether all four values are set. Pressing it with any value missing
 * shows a bilingual toast; otherwise the values go to ProfileConfirmListener.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProfileDialog extends Dialog implements View.OnClickListener, BirthdayDialog.BirthdayListener, SelectJobDialog.JobListener, SelectIncomeDialog.IncomeListener {

	private BaseT baseT;
	private JSONObject data;
	private TextView birthdayTv;
	private TextView jobTv;
	private TextView incomeTv;
	private BirthdayDialog birthdayDialog;
	/**
	 * -1 means not chosen, 0 male, 1 female.
	 */
	private int gender = -1;
	private CheckBox maleCb;
	private CheckBox femaleCb;
	private Button downBtn;
	/**
	 * Raw birthday value passed on confirm, as received from the server or from BirthdayDialog.
	 */
	private String birthdayString;
	/**
	 * Picker position with one-based month and day, defaulting to 2000-01-01. It is updated from
	 * selectBirthday so the picker reopens at the last chosen date.
	 */
	private int currentYear = 2000;
	private int currentMonth = 1;
	private int currentDay = 1;
	private SelectJobDialog selectJobDialog;
	private SelectIncomeDialog selectIncomeDialog;
	/**
	 * Display text of the chosen job, used only to test whether a job was picked. jobKey is the
	 * value submitted.
	 */
	private String selectJobKey;
	private int jobKey;
	private String selectIncomeKey;
	private int incomeKey;
	private ProfileConfirmListener listener;
	/**
	 * Month names indexed from 0 for January, chosen by getMonthText according to baseT.isEn().
	 */
	private String monthEn[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	private String monthFr[] = new String[]{"janv.", "févr.", "mars", "avr.", "mai", "juin", "juill.", "août", "sept.", "oct.", "nov.", "déc."};

	public ProfileDialog(Context context, JSONObject data, ProfileConfirmListener listener) {
		super(context, R.style.dialog);
		baseT = (BaseT) context;
		this.data = data;
		this.listener = listener;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_profile);
		initView();
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_male).setOnClickListener(this);
		findViewById(R.id.ll_female).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.ll_job).setOnClickListener(this);
		findViewById(R.id.ll_income).setOnClickListener(this);
		findViewById(R.id.btn_down).setOnClickListener(this);
	}

	private void initView() {
		View rootView = findViewById(R.id.root_view);
		int rootViewWidth = DeviceInfo.getScreenWidth(baseT) - DensityUtil.dip2px(baseT, 16) * 2;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);
		TextView tvTitle = findViewById(R.id.tv_profile_title);
		tvTitle.setText(data.optString("windowTitle"));
		birthdayTv = findViewById(R.id.tv_birthday);
		jobTv = findViewById(R.id.tv_job);
		incomeTv = findViewById(R.id.tv_income);
		baseT.initViewFont(tvTitle);
		baseT.initViewFont(birthdayTv);
		baseT.initViewFont(jobTv);
		baseT.initViewFont(incomeTv);
		maleCb = findViewById(R.id.cb_male);
		femaleCb = findViewById(R.id.cb_female);
		downBtn = findViewById(R.id.btn_down);
		baseT.initViewFont(downBtn);
		// A prefilled birthday is kept raw for submission but shown in day/month-name/year form.
		String birthday = data.optString("birthday");
		if (!StringUtils.isBlank(birthday)) {
			birthdayString = birthday;
			birthdayTv.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
			birthdayTv.setText(getRealBirthday(birthday));
		}
		// The string check separates an absent sex from 0. Any value other than 0 selects female,
		// and a non-numeric value reads as 0 through optInt.
		if (StringUtils.isNotBlank(data.optString("sex"))) {
			gender = data.optInt("sex");
			if (gender == 0) {
				maleCb.setChecked(true);
				femaleCb.setChecked(false);
			} else {
				maleCb.setChecked(false);
				femaleCb.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_birthday) {
			// The picker opens only when the server sent no birthday, so a prefilled birthday
			// cannot be changed here.
			if (StringUtils.isBlank(data.optString("birthday"))) {
				if (birthdayDialog == null) {
					birthdayDialog = new BirthdayDialog(baseT, this);
				}
				birthdayDialog.show();
				// Called after show with zero-based month and day, so the default 2000/1/1 is
				// passed as 2000, 0, 0.
				birthdayDialog.refreshCurrentData(currentYear, currentMonth - 1, currentDay - 1);
			}
		} else if (v.getId() == R.id.ll_male) {
			maleCb.setChecked(true);
			femaleCb.setChecked(false);
			gender = 0;
			// The button turns filled only when birthday, job and income are also set.
			if (!StringUtils.isBlank(birthdayString) && !StringUtils.isBlank(selectJobKey) && !StringUtils.isBlank(selectIncomeKey) && gender != -1) {
				downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange));
			} else {
				downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange_white));
			}
		} else if (v.getId() == R.id.ll_female) {
			maleCb.setChecked(false);
			femaleCb.setChecked(true);
			gender = 1;
			if (!StringUtils.isBlank(birthdayString) && !StringUtils.isBlank(selectJobKey) && !StringUtils.isBlank(selectIncomeKey) && gender != -1) {
				downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange));
			} else {
				downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange_white));
			}
		} else if (v.getId() == R.id.iv_close) {
			dismiss();
		} else if (v.getId() == R.id.ll_job) {
			if (selectJobDialog == null) {
				// The picker is built on the first tap and reused, so it keeps its state between
				// opens. The data must contain a jobOption object at that moment.
				selectJobDialog = new SelectJobDialog(baseT, data.optJSONObject("jobOption").optString("title"), data.optJSONObject("jobOption").optJSONArray("options"), this);
			}
			selectJobDialog.show();
		} else if (v.getId() == R.id.ll_income) {
			if (selectIncomeDialog == null) {
				// Same lazy creation as the job picker, reading the incomesOption object.
				selectIncomeDialog = new SelectIncomeDialog(baseT, data.optJSONObject("incomesOption").optString("title"), data.optJSONObject("incomesOption").optJSONArray("options"), this);
			}
			selectIncomeDialog.show();
		} else if (v.getId() == R.id.btn_down) {
			// If any of the four values is missing, it toasts, records the click and returns
			// early, so the shared tracking call below does not record it a second time.
			if (StringUtils.isBlank(birthdayString) || gender == -1 || StringUtils.isBlank(selectJobKey) || StringUtils.isBlank(selectIncomeKey)) {
				baseT.toast(baseT.gl("Please summit after completing all information", "Soumettez après avoir complété toutes les informations s'il vous plaît."));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (listener != null) {
				// The dialog does not dismiss itself after confirming; the listener decides what
				// follows.
				listener.onProfileConfirm(birthdayString, gender, jobKey, incomeKey);
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void selectBirthday(String birthdayString, String birthday, int currentYear, int currentMonth, int currentDay) {
		// birthdayString is the value to submit, and birthday is the text to display.
		this.birthdayString = birthdayString;
		birthdayTv.setText(birthday);
		birthdayTv.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
		this.currentYear = currentYear;
		this.currentMonth = currentMonth;
		this.currentDay = currentDay;
		if (!StringUtils.isBlank(this.birthdayString) && !StringUtils.isBlank(selectJobKey) && !StringUtils.isBlank(selectIncomeKey) && gender != -1) {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange));
		} else {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange_white));
		}
	}

	@Override
	public void onSelectJob(int key, String content) {
		// The integer key is submitted; the content is displayed and serves as the chosen-job
		// test.
		jobKey = key;
		selectJobKey = content;
		jobTv.setText(content);
		jobTv.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
		if (!StringUtils.isBlank(birthdayString) && !StringUtils.isBlank(selectJobKey) && !StringUtils.isBlank(selectIncomeKey) && gender != -1) {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange));
		} else {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange_white));
		}
	}

	@Override
	public void onSelectIncome(int key, String content) {
		incomeKey = key;
		selectIncomeKey = content;
		incomeTv.setText(content);
		incomeTv.setTextColor(ContextCompat.getColor(baseT, R.color.color_77));
		if (!StringUtils.isBlank(birthdayString) && !StringUtils.isBlank(selectJobKey) && !StringUtils.isBlank(selectIncomeKey) && gender != -1) {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange));
		} else {
			downBtn.setBackground(ContextCompat.getDrawable(baseT, R.drawable.round_profile_orange_white));
		}
	}

	public interface ProfileConfirmListener {
		/**
		 * job and income carry the integer keys from the pickers, not their display text.
		 */
		void onProfileConfirm(String birthday, int gender, int job, int income);
	}

	/**
	 * Turns a "year-month-day" date (e.g. 1997-10-11) into "day/month name/year".
	 */
	private String getRealBirthday(String birthday) {
		// Expects at least three dash-separated parts, and fewer throws
		// ArrayIndexOutOfBoundsException. For example, "1997-10-11" becomes "11/Oct/1997" in
		// English and "11/oct./1997" in French.
		String[] split = birthday.split("-");
		return String.format("%s/%s/%s", split[2], getMonthText(split[1]), split[0]);
	}

	private String getMonthText(String month) {
		// Only zero-padded "01" to "12" match; any other month string returns "", giving for
		// example "11//1997".
		String[] months = baseT.isEn() ? monthEn : monthFr;
		String monthText = "";
		switch (month) {
			case "01":
				monthText = months[0];
				break;
			case "02":
				monthText = months[1];
				break;
			case "03":
				monthText = months[2];
				break;
			case "04":
				monthText = months[3];
				break;
			case "05":
				monthText = months[4];
				break;
			case "06":
				monthText = months[5];
				break;
			case "07":
				monthText = months[6];
				break;
			case "08":
				monthText = months[7];
				break;
			case "09":
				monthText = months[8];
				break;
			case "10":
				monthText = months[9];
				break;
			case "11":
				monthText = months[10];
				break;
			case "12":
				monthText = months[11];
				break;
		}
		return monthText;
	}
}
