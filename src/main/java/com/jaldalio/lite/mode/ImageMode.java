/*
 * Holds one image, either as a URL or as raw bytes with a bitmap; urlMode is true only for the URL
 * constructor, and neither constructor sets tags.
 */
package com.jaldalio.lite.mode;

import android.graphics.Bitmap;

import org.json.JSONArray;

public class ImageMode {
	public boolean urlMode;
	public String url;
	public Bitmap bitmap;
	public byte[] imageData;
	public JSONArray tags;
	
	
	public ImageMode(byte[] imageData, Bitmap bitmap) {
		super();
		this.imageData = imageData;
		this.bitmap = bitmap;
	}

	public ImageMode(String url) {
		super();
		this.url = url;
		this.urlMode = true;
	}
	
	
}
