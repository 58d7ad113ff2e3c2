package com.jaldalio.lite.zbar;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Stands in for the camera QR scanner opened by the Me tab's scan buttons: no camera is built
 * here, so the screen shows its head bar and a notice. A scanned text handed in as the
 * "scanResult" extra (as a host scanner would) is opened: a jaldalio://mzone or kikuuapp://msite
 * link through the deep-link routing, a d.shop.example app link through its long address, another
 * web address in the web view. Any other text is shown in place of the notice.
 */
public class CaptureActivity extends BaseT {
    TextView hintTxt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.scan_qr_code_txt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        hintTxt = (TextView) findViewById(R.id.capture_hint_txt);
        initNaviHeadView();
        hintTxt.setText(id2String(R.string.no_camera_available_txt));
        if (StringUtils.isNotBlank(getIntentString("scanResult"))) {
            handleScanResult(getIntentString("scanResult"));
        }
    }

    public void handleScanResult(String text) {
        String result = StringUtils.trimToEmpty(text);
        Uri uri = Uri.parse(result);
        if ("jaldalio".equals(uri.getScheme()) && "mzone".equals(uri.getHost())
                || "kikuuapp".equals(uri.getScheme()) && "msite".equals(uri.getHost())) {
            // The home screen opens the link's page; this screen closes.
            openTargetwithDeeplink(uri);
        } else if (result.startsWith("https://d.shop.example") || result.startsWith("http://d.shop.example")) {
            // The long address arrives later and is opened by the screen then on top.
            App.INSTANCE.tryFetchDeeplinkLongUrl(result);
            finish();
        } else if (result.startsWith("http")) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", result);
            openWebView(params);
            finish();
        } else {
            hintTxt.setText(result);
        }
    }
}
