/*
 * Describes one menu entry: an icon resource, a title, the Activity class it opens, an event id
 * and an optional type.
 */
package com.jaldalio.lite.mode;

import android.app.Activity;

public class LayoutMode {
	public String type;
	public int icon;
	public String title;
	public Class<? extends Activity> activityClass;
	public String eventId;

	public LayoutMode(int icon, String title, Class<? extends Activity> activityClass, String type, String eventId) {
		// Delegates the shared fields and then sets type, which the four-argument form leaves
		// null.
		this(icon, title, activityClass, eventId);
		this.type = type;
	}

	public LayoutMode(int icon, String title, Class<? extends Activity> activityClass, String eventId) {
		super();
		this.icon = icon;
		this.title = title;
		this.activityClass = activityClass;
		this.eventId = eventId;
	}

}
