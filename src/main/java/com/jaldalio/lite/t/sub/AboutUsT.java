/*
 * Screen showing the app's version with three actions: sharing a link through the Facebook share
 * dialog, sharing a watermarked snapshot of the page to Instagram, and opening the app's own store
 * page. Clicks go through onClick, which calls SNSShareT's handler first and reports each click to
 * analytics afterwards. The Facebook flow depends on onActivityResult forwarding results to the
 * CallbackManager created for the latest share. That manager drives the success, error and cancel
 * toasts.
 */
package com.jaldalio.lite.t.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.util.ShareBitmapUtils;
import com.jaldalio.lite.t.util.uri.UriUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutUsT extends SNSShareT implements ScreenAutoTracker, View.OnClickListener {

    private static final String TAG = "AboutUsT";

    /**
     * Root layout captured in onCreate; it is the view snapshotted for the Instagram share.
     */
    private LinearLayout view;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.about_us_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us1);
        findViewById(R.id.about_instagram_share_btn).setOnClickListener(this);
        findViewById(R.id.about_facebook_share_btn).setOnClickListener(this);
        findViewById(R.id.about_rate_layout).setOnClickListener(this);
        view= (LinearLayout) findViewById(R.id.root_view);
        initNaviHeadView();
        // The version text is the localized label followed by AppUtil's version string, joined by
        // a space.
        addTextViewByIdAndStr(R.id.about_version_txt, String.format("%s %s", id2String(R.string.about_us_version), AppUtil.getAppVersion()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_facebook_share_btn:
                shareFaceBook();
                break;
            case R.id.about_instagram_share_btn:
                shareInstagram(view);
                break;
            case R.id.about_rate_layout:
                // Opens the details of this app's own package, targeting the Play Store package.
                launchAppDetail(getPackageName(), "com.android.vending");
                break;
            default:
                break;
        }
        // Tracked after handling, for every clicked view, including unmatched ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Fixed screen name that identifies this page in the tracking properties.
        properties.put("$screen_name", "AboutJaldaLio");
        return properties;
    }

    /**
     * Created anew on each Facebook share and null until the first one, which is why
     * onActivityResult checks it.
     */
    CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook SDK deliver the share outcome to the callback
        // registered in shareFaceBook.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareFaceBook() {
        String shareUrl;
        JSONObject jsonObject = App.INSTANCE.getBaseData();
        // The shared link is the targetUrl field of the app's base data; optString yields empty
        // text when the key is missing.
        shareUrl = jsonObject.optString("targetUrl");
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ALog.d(TAG + "facebookSuccesss:" + result.getPostId() + "---" + result.toString());
                toast(id2String(R.string.about_us_share_success));
            }

            @Override
            public void onError(FacebookException e) {
                ALog.d(TAG + "facebookError:" + e.getLocalizedMessage());
                toast(id2String(R.string.about_us_share_failed));
            }

            @Override
            public void onCancel() {
                // Cancelling is reported to the user the same way as an error.
                ALog.d(TAG + "facebookCancle");
                toast(id2String(R.string.about_us_share_failed));
            }
        });
        // The dialog opens only if it can show link content; otherwise the method ends with the
        // callback registered but nothing shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();
            shareDialog.show(shareLinkContent);
        }

    }

    private void shareInstagram(View v) {
        String packageName = "com.instagram.android";
        // Without Instagram installed, only a not-found toast is shown.
        if (AppUtil.isApplicationAvilible(this, packageName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(packageName);
                intent.setType("image/*");
                // With external storage unmounted, nothing is shared and no message is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Bitmap bitmap = ShareBitmapUtils.loadBitmapFromView(v);
                    Bitmap icon1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_water);
                    // The page snapshot is overlaid with the icon_water drawable; a null result
                    // ends the share silently.
                    bitmap = ShareBitmapUtils.createWaterMaskImage(this, bitmap, icon1);
                    if (bitmap == null) {
                        return;
                    }
                    String savePath;
                    //判断sd卡是否挂载
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        savePath = this.getExternalFilesDir("ShareImg").getAbsolutePath();
                    } else {
                        savePath = this.getFilesDir() + File.separator + "ShareImg";
                    }
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Files are named by the current time in milliseconds, so each share writes a
                    // new JPEG.
                    String shareFilePath = file + "/" + System.currentTimeMillis() + ".jpg";
                    File file1 = new File(shareFilePath);
                    Uri uri = Uri.fromFile(ShareBitmapUtils.saveBitmapForSdCard(file1, bitmap));
                    Uri mUri;
                    // 适配7.0的文件读取
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mUri = UriUtils.convertFileUriToFileProviderUri(this, uri);
                    } else {
                        mUri = uri;
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, mUri);
                    startActivity(intent);
                }
            } catch (Exception e) {
                ALog.i(TAG + "InstagramShareError:" + e);
            }
        } else {
            toast(id2String(R.string.about_us_instagram_not_found));
        }
    }

}
