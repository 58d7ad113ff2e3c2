/*
 * Shows a swipeable, zoomable full-screen gallery of the comma-separated image URLs passed in the
 * "data" intent extra, opening on "selectedIndex". The page-change listener keeps currentIndex in
 * step with the visible page and refreshes the "n/total" counter. The download button reads
 * currentIndex, asks for storage permissions, then fetches that URL as a bitmap and saves it to
 * the album. With no URLs and "userAvatar" set, a single placeholder entry shows a bundled default
 * avatar. Tapping the photo or pressing back closes the screen, and the description button closes
 * it with result 200.
 */
package com.jaldalio.lite.t.sub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.android.widgets.HackyViewPager;
import com.blankj.utilcode.util.ImageUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.Call;

import org.apache.commons.lang.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoZoomPagerT extends BaseT implements View.OnClickListener {
    private HackyViewPager pager;
    /**
     * Index of the visible page; written in onCreate and onPageSelected, and read by the counter
     * text and the download handler.
     */
    private int currentIndex;
    /**
     * Stays null when the "data" extra is blank and avatar mode is off; the adapter then reports
     * zero pages and the counter is not set.
     */
    private String[] datas;
    private MyPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacky_view_pager);

        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.download_layout).setOnClickListener(this);
        this.findViewById(R.id.view_desc_layout).setOnClickListener(this);

        String ds = getIntent().getStringExtra("data");
        // Commons-lang split treats adjacent separators as one, so "a,,b" gives two entries, not
        // three.
        if (StringUtils.isNotBlank(ds)) {
            this.datas = StringUtils.split(ds, ",");
        }
        // Avatar mode with no URLs gets one single-space entry, giving the pager one page that
        // instantiateItem recognises as the default-avatar placeholder.
        if (this.datas == null && getIntentBoolean("userAvatar")) {
            this.datas = new String[]{" "};
            this.hideViewId(R.id.btn_download, false);
        }

        pager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
        pager.setOnPageChangeListener(pageChangeListener);
        adapter = new MyPageAdapter(INSTANCE);
        pager.setAdapter(adapter);

        int selectedIndex = getIntentInt("selectedIndex");
        // Assigned directly because selecting the page the pager already shows, such as index 0,
        // does not fire onPageSelected.
        currentIndex = selectedIndex;
        pager.setCurrentItem(selectedIndex);
        initTextFont(R.id.photo_page_txt);
        initPageTxt();

        // The description button is visible only when the caller asks for it.
        if (getIntentBoolean("isShowViewDesc")) {
            showViewById(R.id.view_desc_layout);
        } else {
            hideViewId(R.id.view_desc_layout, true);
        }
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();

        } else if (id == R.id.download_layout) {
            // The download runs only inside onNext with granted true; a denial or an error from
            // the permission request does nothing.
            rxPermissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        public void onSubscribe(Disposable d) {
                        }

                        public void onComplete() {
                        }

                        public void onError(Throwable e) {
                        }

                        public void onNext(Boolean granted) {
                            if (granted) {
                                // Both guards return before the dialog opens, so a missing list or
                                // an index past the end never leaves a progress dialog showing.
                                if (datas == null) return;
                                if (currentIndex >= datas.length) return;
                                // The progress dialog is opened and closed under the same context
                                // check, so a finished activity is not touched by the callbacks.
                                if (isValidContext(PhotoZoomPagerT.this)) showDialog();
                                String url = datas[currentIndex];
                                OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {

                                    public void onError(Call call, Exception e, int id) {
                                        if (isValidContext(PhotoZoomPagerT.this))
                                            closeDialog();
                                        toast(id2String(R.string.product_detail_failure));
                                    }

                                    public void onResponse(Bitmap bitmap, int id) {
                                        if (isValidContext(PhotoZoomPagerT.this))
                                            closeDialog();
                                        // Saved as PNG whatever the source image format was.
                                        ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG);
                                        toast(id2String(R.string.product_detail_image_saved));
                                    }
                                });
                            }
                        }
                    });

        } else if (id == R.id.view_desc_layout) {
            // Result code 200 tells the launching activity the description was requested.
            setResult(200);
            finish();
        }
        // Runs after every branch, including the back button that has already called finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int i, float v, int i1) {
        }

        public void onPageSelected(int i) {
            currentIndex = i;
            initPageTxt();
        }

        public void onPageScrollStateChanged(int i) {
        }
    };

    private void initPageTxt() {
        if (datas != null) {
            // The counter is 1-based: index 2 of five URLs shows "3/5".
            this.addTextViewByIdAndStr(R.id.photo_page_txt, String.format("%d/%d", currentIndex + 1, datas.length));
        }
    }

    /**
     * Builds each page on demand from datas; returning POSITION_NONE from getItemPosition makes a
     * data-set change rebuild every page rather than reuse existing ones.
     */
    private class MyPageAdapter extends PagerAdapter implements View.OnClickListener {
        private LayoutInflater mInflater;
        private Context cx;
        private int screenWidth;

        public MyPageAdapter(Context context) {
            this.cx = context;
            mInflater = LayoutInflater.from(cx);
            screenWidth = DeviceInfo.getScreenWidth(INSTANCE);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent; the view is attached to the pager below, at child index 0.
            View photoView = mInflater.inflate(R.layout.imageview_scale_cell, null);
            GifImageView gifImageView = ViewHolder.get(photoView, R.id.gif_imageview);
            PhotoView imageView = ViewHolder.get(photoView, R.id.imageview);
            ProgressBar bar = ViewHolder.get(photoView, R.id.progress_bar);
            bar.setVisibility(View.GONE);
            String url = datas[position];
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // In avatar mode a blank or single-space URL shows the default avatar scaled to 90% of
            // screen width with its aspect kept: on a 1080-pixel screen a 400x400 bitmap gets
            // scale 2.43 and a 972x972 layout.
            if ((StringUtils.isBlank(url) || " ".equals(url)) && getIntentBoolean("userAvatar")) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
                float p = DeviceInfo.getScreenWidth((Activity) cx) * 0.9f;
                float imageScale = p / b.getWidth();
                imageView.setImageBitmap(b);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (p), (int) (b.getHeight() * imageScale));
                layoutParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(layoutParams);
            } else {
                // GIF URLs go to the GifImageView and others to the PhotoView, with only the
                // chosen view visible.
                if (isGif(url)) {
                    gifImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    displayGifWithGlide(PhotoZoomPagerT.this, gifImageView, url);
                } else {
                    gifImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    displayGifWithGlide(PhotoZoomPagerT.this, imageView, url);
                }
            }

            // Both tap listeners are attached to the PhotoView and close the screen with no
            // transition animation.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                public void onPhotoTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                public void onViewTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            ((ViewPager) container).addView(photoView, 0);
            return photoView;
        }

        public int getCount() {
            // Zero pages when no URL list was given.
            return datas == null ? 0 : datas.length;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, so identity is the match test.
            return view == object;
        }

        public void finishUpdate(View arg0) {
        }

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Back finishes directly and consumes the event so the superclass does not handle it again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads a GIF from a local path and sets the view's minimum size to screen width, scaling
     * height to match: a 200x100 GIF on a 1080-pixel screen gives scale 5.4 and a minimum height
     * of 540. Load failures are only printed.
     */
    public void displayLocaGif(GifImageView imageView, String path) {
        int screenWidth = DeviceInfo.getScreenWidth(INSTANCE);
        try {
            GifDrawable drawable = new GifDrawable(path);
            imageView.setImageDrawable(drawable);
            float imageWidth = drawable.getMinimumWidth() * 1.0f;
            int imageHeight = drawable.getMinimumHeight();
            float imageScale = screenWidth / imageWidth;
            imageHeight = (int) (imageHeight * imageScale);
            imageView.setMinimumWidth(screenWidth);
            imageView.setMinimumHeight(imageHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }
}
