/*
 * Full-screen zoomable viewer for one image: the "url" intent extra is shown in a PhotoView
 * through displayGifWithGlide, under a transparent status bar.
 */
package com.jaldalio.lite.t.sub;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import uk.co.senab.photoview.PhotoView;

/**
 * @describe 图片播放
 */
public class ImPhotoZoomT extends BaseT {
    PhotoView mImageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_photo_zoom);

        mImageView = findViewById(R.id.imageview);

        String url = getIntentString("url");

        displayGifWithGlide(this, mImageView, url);

    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and consumes the key, with no confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
