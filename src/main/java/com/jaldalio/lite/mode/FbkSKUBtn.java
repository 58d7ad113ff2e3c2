/*
 * Ties a JSON option to its button text view, its container view and its position.
 */
package com.jaldalio.lite.mode;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class FbkSKUBtn {
	public int index;
	public JSONObject obj;
	public TextView btn;
	public View mainLayout;
	
	
	public FbkSKUBtn(int index, View mainLayout, TextView btn, JSONObject obj) {
		super();
		this.index = index;
		this.btn = btn;
		this.mainLayout = mainLayout;
		this.obj = obj;
	}

	/**
	 * The views are left out of the text, and with no equals override two instances are equal only
	 * when they are the same object.
	 */
	@Override
	public String toString() {
		return "FbkSKUBtn [index=" + index + ", obj=" + obj + "]";
	}


	
}
