/*
 * Contract with one no-argument callback; implementers receive no data about the input.
 */
package com.jaldalio.lite.t.view;

public interface OnPasswordInputFinish {
	
	void inputFinish();
	
}
