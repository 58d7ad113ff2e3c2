/*
 * Holds list-page state (items, a more-data flag, page number, scroll position) and converts the
 * first two to and from a cache JSON object.
 */
package com.jaldalio.lite.mode;

import com.android.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataMode {
	
	public boolean haveMore;
	public int page = 1;
	public int scrollPositions;
	public JSONArray datas;
	
	
	public DataMode() {
		super();
	}

	public DataMode(boolean haveMore, JSONArray datas) {
		super();
		this.haveMore = haveMore;
		this.datas = datas;
	}

	public DataMode(String data){
		JSONObject jobj = AppUtil.toJsonObject(data);
		this.haveMore = jobj.optBoolean("haveMore");
		this.datas = AppUtil.toJsonArray(jobj.optString("datas"));
	}
	
	/**
	 * Passing this output through toString into DataMode(String) restores haveMore and datas. page
	 * and scrollPositions are not stored, so they come back as 1 and 0.
	 */
	public JSONObject parseCacheJsonObj(){
		JSONObject jobj = new JSONObject();
		AppUtil.addKeyValue2JsonObject(jobj, "haveMore", this.haveMore);
		AppUtil.addKeyValue2JsonObject(jobj, "datas", this.datas != null ? this.datas.toString() : "");
		return jobj;
	}
	
}
