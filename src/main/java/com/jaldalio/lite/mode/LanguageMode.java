/*
 * Pairs a language's display name with its type code and a selection flag that starts false.
 */
package com.jaldalio.lite.mode;

public class LanguageMode {

	public String languageType;

	public String languageName;
	public boolean selected;

	public LanguageMode(String languageName, String languageType) {
		super();
		this.languageName = languageName;
		this.languageType = languageType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
