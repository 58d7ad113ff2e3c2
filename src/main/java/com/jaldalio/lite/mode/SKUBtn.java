/*
 * Pairs a JSON option with its button and position, and compares instances only by the option's
 * valueId and skuAttributeId.
 */
package com.jaldalio.lite.mode;

import android.widget.TextView;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SKUBtn {
	public int index;
	public JSONObject obj;
	public TextView btn;

	public SKUBtn(int index, TextView btn, JSONObject obj) {
		super();
		this.index = index;
		this.btn = btn;
		this.obj = obj;
	}

	@Override
	public String toString() {
		return "SKUBtn [index=" + index + ", obj=" + obj + "]";
	}


	@Override
	public boolean equals(Object object) {
		if(object == null)
			return false;

		// index and btn are ignored here, so buttons at positions 1 and 4 whose objects both hold
		// valueId "7" and skuAttributeId "2" are equal. Missing keys read as empty strings, and
		// both obj fields must be non-null.
		if(object instanceof SKUBtn) {
			final SKUBtn other = (SKUBtn)object;
			if(StringUtils.equals(other.obj.optString("valueId"), this.obj.optString("valueId"))
					&& StringUtils.equals(other.obj.optString("skuAttributeId"), this.obj.optString("skuAttributeId"))) {
				return true;
			} else
				return false;
		}
		return false;
	}


	@Override
	public int hashCode() {
		// Hashes the same two strings that equals compares, which keeps equal buttons on equal
		// hash codes.
		return Objects.hash(obj.optString("valueId"), obj.optString("skuAttributeId"));
	}
}
