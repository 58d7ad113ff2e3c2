/*
 * Runs a TaskDelegate's doTask on the AsyncTask thread pool and passes its HttpResult to taskDone
 * on the main thread. The caller's flag goes to both calls, so one delegate can tell several
 * requests apart. A non-null progress text turns on a DialogProgress, which is shown before the
 * work starts and dismissed when it finishes or is cancelled.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.http.HttpResult;
import com.android.widgets.DialogProgress;

public class SimpleOperation extends AsyncTask<Object, Void, HttpResult> {

	public final static String DEFAULT_PROGRESS_TEXT = "获取数据中 ...";
	public  String progressText = "获取数据中 ...";

	private DialogProgress progressDialog;
	private final Context activity;
	private final TaskDelegate delegate;

	private final boolean showProgress;
	private final int flag;
	
	/**
	 * A null progressText means no dialog is shown; any other value, even an empty one, shows a
	 * dialog with that text.
	 */
	public SimpleOperation(TaskDelegate delegate, Context activity, int flag, String progressText) {
		this.delegate = delegate;
		this.activity = activity;
		this.flag = flag;
		if (progressText == null) {
			showProgress = false;
		} else {
			showProgress = true;
			this.progressText = progressText;
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showProgress) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public static void execute(TaskDelegate delegate, Context activity, int flag, String progressText, Object... params) {
		SimpleOperation simpleOperation = new SimpleOperation(delegate, activity, flag, progressText);
		simpleOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			// The dialog needs a live Activity; with a plain Context or a destroyed Activity it is
			// skipped, and progressDialog stays null for the later dismiss checks.
			if (activity instanceof Activity && !((Activity) activity).isDestroyed()) {
				progressDialog = new DialogProgress(activity, progressText);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	@Override
	protected HttpResult doInBackground(Object... params) {
		try {
			// An exception from doTask turns into a null result, so taskDone must accept null.
			return delegate.doTask(flag, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		// If the Activity was destroyed while the task ran, taskDone is not called at all.
		if (activity instanceof Activity && ((Activity) activity).isDestroyed()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		delegate.taskDone(flag, result);
	}

}
