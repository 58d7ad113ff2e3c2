/*
 * A bottom-anchored dialog lets the user share a link through Facebook, WhatsApp or Instagram, or
 * copy it to the clipboard. onCreate binds the views, fills the header from the app's "sharePage"
 * base data, and builds endTargetUrl once from targetUrl, the user's invite code and the device
 * id. Each click sets channel, rebuilds message from flag and channel with a campaign tag on the
 * link, runs the matching share path, then dismisses the dialog. The host must be a BaseT, and it
 * can read the Facebook callback manager, the last channel and whether an external share was
 * started.
 */
package com.jaldalio.lite.t.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.util.ShareBitmapUtils;
import com.jaldalio.lite.t.util.uri.UriUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShareCommonDialog extends Dialog implements View.OnClickListener {

    private String TAG = "ShareCommonDialog: ";

    private BaseT baseT;

    private ShareFaceBookListener listener;

    /**
     * Selects the message template in initContent. Values 400, 500 and 600 also make the Instagram
     * path capture view as a WebView. A value outside the switch leaves message as it was before,
     * which is null if nothing set it.
     */
    private int flag;

    private String targetUrl;

    /**
     * Set by initUrl in onCreate on every branch, so it is never null afterwards. initContent and
     * shareFaceBook call contains on it, so they must not run before onCreate.
     */
    private String endTargetUrl;

    /**
     * Rebuilt by initContent on each share click and sent as the WhatsApp text or the copied text.
     * The Facebook path does not use it.
     */
    private String message;

    /**
     * Only the Instagram path reads this view, and it is drawn into the shared bitmap.
     */
    private View view;

    /**
     * Set true once WhatsApp starts or an Instagram attempt gets past image creation. It is never
     * reset here; the host clears it through setClickShareImg.
     */
    private boolean isClickShareImg;

    /**
     * 1为FB 2为Instagram 3为Whatsapp
     */
    private int channel;

    /**
     * Created anew on each Facebook click and null until then. The registered callback only fires
     * when the host passes its activity results to this manager.
     */
    private CallbackManager callbackManager;

    private JSONObject shareObj;

    private String shareContent;

    /**
     * The cast means any Context that is not a BaseT throws ClassCastException. A dimAmount of 0
     * with FLAG_DIM_BEHIND keeps the content behind undimmed while the window slides up from the
     * bottom.
     */
    public ShareCommonDialog(Context context, ShareFaceBookListener listener, int flag, String targetUrl, View view, JSONObject shareObj) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.listener = listener;
        this.flag = flag;
        this.targetUrl = targetUrl;
        this.view = view;
        this.shareObj = shareObj;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Used for flag 600, which prefixes shareContent to the link. shareObj stays null here, so
     * flags 300 and 400 would show an empty product name.
     */
    public ShareCommonDialog(Context context, ShareFaceBookListener listener, int flag, String shareContent,String targetUrl, View view) {
        super(context, R.style.dialog);
        this.baseT = (BaseT) context;
        this.listener = listener;
        this.flag = flag;
        this.shareContent = shareContent;
        this.targetUrl = targetUrl;
        this.view = view;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Delegates to the first constructor with a null shareObj.
     */
    public ShareCommonDialog(Context context, ShareFaceBookListener listener, int flag, String targetUrl, View view) {
        this(context, listener, flag, targetUrl, view,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        tvShareTitle = (TextView) findViewById(R.id.tv_share_title);
        tvShareMsg = (TextView) findViewById(R.id.tv_share_msg);
        ivShareIcon = (ImageView) findViewById(R.id.iv_share_icon);
        findViewById(R.id.ll_share_facebook).setOnClickListener(this);
        findViewById(R.id.ll_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.ll_share_instagram).setOnClickListener(this);
        findViewById(R.id.ll_share_copy).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // initUrl must finish before any share click. Clicks can only arrive after onCreate
        // returns, so endTargetUrl is always ready when they do.
        initView();
        initUrl();
    }

    LinearLayout rootView;
    TextView tvShareTitle;
    TextView tvShareMsg;
    ImageView ivShareIcon;

    /**
     * Forces the root to the full screen width. If the base data has no "sharePage" object, the
     * layout keeps its default title, icon and tip.
     */
    private void initView() {
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        JSONObject sharePage = App.getInstance().getBaseData().optJSONObject("sharePage");
        if (!AppUtil.isNull(sharePage)) {
            tvShareTitle.setText(sharePage.optString("title"));
            Glide.with(baseT).load(sharePage.optString("icon")).into(ivShareIcon);
            tvShareMsg.setText(sharePage.optString("shareTip"));
        }
    }

    /**
     * A non-blank target gets a separator and tracking parameters. For example, the target
     * "page?id=5" with invite code "AB12" becomes "page?id=5&pagefrom=h5&code=AB12&deviceId=" plus
     * the device id; a target with no '?' gets '?' instead of '&'. A blank or null target gives an
     * empty string.
     */
    private void initUrl() {
        String userCode = App.getUserInfo().optString("inviteCode");
        // This one fixed download page is used exactly as given, with no parameters added.
        if ("http://m.shophub.example/static/pages/download.html".equals(targetUrl)) {
            endTargetUrl = targetUrl;
        } else if (StringUtils.isNotBlank(targetUrl)) {
            String token = "";
            if (targetUrl.contains("?")) {
                token = "&";
            } else {
                token = "?";
            }
            String param = "";
            // The code parameter is left out when the target already carries "code=" or the user
            // has no invite code. This avoids a duplicate or an empty code value.
            if (targetUrl.contains("code=") || StringUtils.isEmpty(userCode)) {
                param = String.format("pagefrom=%s&deviceId=%s", "h5", DeviceInfo.getDeviceId(App.getInstance()));
            } else {
                param = String.format("pagefrom=%s&code=%s&deviceId=%s", "h5", userCode, DeviceInfo.getDeviceId(App.getInstance()));
            }

            endTargetUrl = String.format("%s%s%s", targetUrl, token, param);
        } else {
            endTargetUrl = "";
        }
    }

    /**
     * The text depends on flag and channel. Channel 2 (Instagram) and any other channel fall into
     * the final else branches, so they get the Instagram campaign tag and the long default text.
     */
    private void initContent() {
        switch (flag) {
            case 100:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = "Like to share\nHi, friend, so many people love and praise the goods, why not open and see it?";
                    // The utm_campaign is joined with "&" here; when endTargetUrl has no query,
                    // the "&" is turned into "?" after the switch.
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = "Like to share\nHi, friend, so many people love and praise the goods, why not open and see it?";
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 200:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 300:
                message = "Online shopping of all categories at ShopHub!\n";
                if (channel == 1) {
                    // The product name comes from shareObj and is empty when shareObj is null, so
                    // the line break still follows.
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 400:
                message = "Online shopping of all categories at ShopHub!\n";
                if (channel == 1) {
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = "Online shopping of all categories at ShopHub!\n" + (shareObj != null ? shareObj.optString("productName") : "") + "\n";
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 500:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 600:
                // Only this flag adds no campaign tag. The rewrite after the switch then finds
                // nothing to change here.
                message = shareContent + endTargetUrl;
                break;
            case 700:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = "Big surprise for you\nSuper attractive, big discount activities are shared with you. I guess there are a lot of products you like.";
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = "Big surprise for you\nSuper attractive, big discount activities are shared with you. I guess there are a lot of products you like.";
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 800:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            case 900:
                message = "Online shopping of all categories at ShopHub!All new app users can get $10 couponsGet the App Now!The BEST APP to buy and enjoy fashion. Get it on Google Play or the APP Store.\n";
                if (channel == 1) {
                    message = message + endTargetUrl + "&utm_campaign=Facebook";
                } else if (channel == 3) {
                    message = message + endTargetUrl + "&utm_campaign=WhatsApp";
                } else {
                    message = message + endTargetUrl + "&utm_campaign=Instagram";
                }
                break;
            default:
                break;
        }
        // The match is on the exact link-plus-tag text, so a shareContent that happens to contain
        // the same text is changed as well. With an empty endTargetUrl, contains is false, and
        // "&utm_campaign=" becomes "?utm_campaign=".
        if (message != null && !endTargetUrl.contains("?")) {
            message = message.replace(endTargetUrl + "&utm_campaign=", endTargetUrl + "?utm_campaign=");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_facebook:
                //Facebook分享
                ALog.d(TAG + "ll_share_facebook");
                // channel has to be set before initContent, because initContent picks its text and
                // tag from it.
                channel = 1;
                initContent();
                shareFaceBook();
                break;
            case R.id.ll_share_instagram:
                //Instagram分享
                ALog.d(TAG + "ll_share_instagram");
                channel = 2;
                initContent();
                shareInstagram();
                break;
            case R.id.ll_share_whatsapp:
                //WhatsApp分享
                ALog.d(TAG + "ll_share_whatsapp");
                channel = 3;
                initContent();
                shareWhatsApp();
                break;
            case R.id.ll_share_copy:
                //复制链接
                ALog.d(TAG + "ll_share_copy");
                // Copying reuses channel 1, so the clipboard gets the Facebook text and the
                // Facebook campaign tag, and getShareType then reports 1.
                channel = 1;
                initContent();
                baseT.putTextIntoClip(message);
                baseT.toast(baseT.id2String(R.string.im_copied_clipboard));
                break;
            default:
                break;
        }
        // Every click ends here, the close icon included, so the dialog is gone before any share
        // screen or toast shows.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Registers the success, cancel and error callbacks on a fresh CallbackManager, then shows the
     * SDK share dialog with the link. The listener is told only on success.
     */
    private void shareFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(baseT);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ALog.d(TAG + "facebookSuccesss:" + result.getPostId() + "---" + result.toString());
                if (listener != null) {
                    listener.onFacebookShareSuccess();
                }
            }

            @Override
            public void onCancel() {
                ALog.d(TAG + "facebookCancle");
                // Cancel and error show the failure toast only to logged-in users. Otherwise they
                // are just logged.
                if (baseT.isLogin()) {
                    baseT.toast(baseT.id2String(R.string.about_us_share_failed));
                }
            }

            @Override
            public void onError(FacebookException error) {
                ALog.d(TAG + "facebookError:" + error.getLocalizedMessage());
                if (baseT.isLogin()) {
                    baseT.toast(baseT.id2String(R.string.about_us_share_failed));
                }
            }
        });

        // Shares only the link, not message, and no link when the target is blank. If the Facebook
        // share dialog cannot be shown, nothing happens and nothing is reported.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(StringUtils.isBlank(endTargetUrl) ? null : Uri.parse(endTargetUrl + (endTargetUrl.contains("?") ? "&" : "?") + "utm_campaign=Facebook"))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    /**
     * Sends message as plain text straight to the WhatsApp package. If the app is missing, a toast
     * is shown. If startActivity throws, the error is only logged and isClickShareImg stays false.
     */
    private void shareWhatsApp() {
        if (AppUtil.isApplicationAvilible(baseT, "com.whatsapp")) {

            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                baseT.startActivity(sendIntent);
                isClickShareImg=true;
            } catch (Exception e) {
                ALog.i(TAG + "whatsAppShareError:" + e);
            }
        } else {
            baseT.toast(baseT.id2String(R.string.about_us_whatsapp_not_found));
        }
    }

    /**
     * Shares an image of view with a watermark, not text. The image is saved as a JPEG, and its
     * URI is passed to the Instagram package.
     */
    private void shareInstagram() {
        // The permission result is only logged. The flow goes on whether or not it is granted.
        if (ActivityCompat.checkSelfPermission(baseT, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ALog.d(TAG + "无权限");
        } else {
            ALog.d(TAG + "有权限");
        }
        if (AppUtil.isApplicationAvilible(baseT, "com.instagram.android")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setPackage("com.instagram.android");
                sendIntent.setType("image/*");
                // When storage is not mounted, no activity is started, yet isClickShareImg is
                // still set true below.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Bitmap imageBitmap;
                    // For these flags view must be a WebView. Otherwise the cast throws, and the
                    // catch below logs it and shows a failure toast.
                    if (flag == 400 || flag == 500 || flag == 600) {
                        imageBitmap = ShareBitmapUtils.loadBitmapFromWebView(baseT, (WebView) view);
                    } else {
                        imageBitmap = ShareBitmapUtils.loadBitmapFromView(view);
                    }

                    Bitmap watermark = BitmapFactory.decodeResource(baseT.getResources(), R.drawable.icon_water);
                    imageBitmap = ShareBitmapUtils.createWaterMaskImage(baseT, imageBitmap, watermark);
                    // A null image ends the share silently. No toast is shown, and isClickShareImg
                    // stays false.
                    if (imageBitmap == null) {
                        return;
                    }
                    File saveFile;
                    String path;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //外部存储可用
                        path = baseT.getExternalFilesDir("ShareImg").getAbsolutePath();
                    } else {
                        //内部存储可用,内部存储/files/目录
                        path = baseT.getFilesDir() + File.separator + "ShareImg";
                    }
                    File saveFileDir = new File(path);
                    if (!saveFileDir.exists()) {
                        saveFileDir.mkdirs();
                    }
                    // The file name is the current time in milliseconds, so each share writes a
                    // new file, and earlier files are kept.
                    saveFile = new File(saveFileDir, System.currentTimeMillis() + ".jpg");
                    Uri uri = Uri.fromFile(ShareBitmapUtils.saveBitmapForSdCard(saveFile, imageBitmap));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? UriUtils.convertFileUriToFileProviderUri(baseT, uri) : uri);
                    baseT.startActivity(sendIntent);
                }
                isClickShareImg=true;
            } catch (Exception e) {
                ALog.i(TAG + "InstagramShareError:" + e);
                baseT.toast(baseT.id2String(R.string.about_us_share_failed));
            }
        } else {
            baseT.toast(baseT.id2String(R.string.about_us_instagram_not_found));
        }
    }

    /**
     * Returns null until the first Facebook click.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public boolean isClickShareImg() {
        return isClickShareImg;
    }

    public void setClickShareImg(boolean clickShareImg) {
        isClickShareImg = clickShareImg;
    }

    /**
     * Returns the channel of the last click, or 0 before any click. A copy click reports 1.
     */
    public int getShareType(){
        return channel;
    }

    public interface ShareFaceBookListener {
        void onFacebookShareSuccess();
    }
}
