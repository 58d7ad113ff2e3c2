/*
 * Work and completion callbacks for SimpleOperation, both given the same flag.
 */
package com.android.util;

import com.android.http.HttpResult;

public interface TaskDelegate {
	
	HttpResult doTask(int flag, Object... params) throws Exception;
	void taskDone(int flag, HttpResult httpResult);

}
