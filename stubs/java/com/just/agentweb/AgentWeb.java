// Stand-in for AgentWeb (not served): a platform android.webkit.WebView built into a parent view with a
// thin progress indicator and a main-frame error page, through the builder chain the app uses:
// AgentWeb.with(activity|fragment).setAgentWebParent(..).useDefaultIndicator(..).setWebViewClient(..)
// .setWebChromeClient(..).setMainFrameErrorView(..).interceptUnkownUrl().setAgentWebWebSettings(..)
// .createAgentWeb().ready().go(url).
package com.just.agentweb;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Here ready() returns this AgentWeb and go is called on it, whereas the library's ready() returns
 * a PreAgentWeb whose go loads the url.
 */
public class AgentWeb {
    private final Activity activity;
    private final WebView webView;
    private final FrameLayout frame;
    private final ProgressBar indicator;
    private final AgentWebSettingsImpl settings;
    private final boolean interceptUnknownUrl;
    private final int errorLayoutId;
    private final int errorClickId;
    private View errorView;
    private final WebCreator webCreator = new WebCreator();
    private final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    private AgentWeb(AgentBuilder b) {
        activity = b.activity;
        settings = b.settings != null ? b.settings : new AgentWebSettingsImpl();
        interceptUnknownUrl = b.interceptUnknownUrl;
        errorLayoutId = b.errorLayoutId;
        errorClickId = b.errorClickId;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (b.indicatorHeightDp > 0) {
            // A horizontal bar drawn as a clipped colour strip; its level follows the page progress.
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(b.indicatorColor), Gravity.START, ClipDrawable.HORIZONTAL));
            indicator.setMax(100);
            int height = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
        } else {
            indicator = null;
        }
        android.webkit.WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        if (client instanceof WebViewClient) {
            ((WebViewClient) client).agentWeb = this;
        }
        webView.setWebViewClient(client);
        android.webkit.WebChromeClient chromeClient = b.webChromeClient != null ? b.webChromeClient : new WebChromeClient();
        if (chromeClient instanceof WebChromeClient) {
            ((WebChromeClient) chromeClient).agentWeb = this;
        }
        webView.setWebChromeClient(chromeClient);
        if (b.parent != null) {
            b.parent.addView(frame, b.layoutParams != null ? b.layoutParams : new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Applies the web settings; call once before go.
     */
    public AgentWeb ready() {
        settings.toSetting(webView);
        return this;
    }

    public AgentWeb go(String url) {
        hideErrorView();
        webView.loadUrl(url);
        return this;
    }

    /**
     * Goes one page back in the web history; false (nothing done) when there is none.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    /**
     * http(s), file, about, data, javascript and blob urls load in the page; any other scheme is
     * swallowed when interceptUnkownUrl() was set.
     */
    boolean shouldIntercept(String url) {
        if (!interceptUnknownUrl || url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "blob":
                return false;
            default:
                return true;
        }
    }

    void onProgress(int newProgress) {
        if (indicator == null) {
            return;
        }
        indicator.setProgress(newProgress);
        indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * Covers the page with the error layout; a tap on it (or on its view errorClickId) reloads.
     */
    void showErrorView() {
        // With no error layout set, nothing is shown here, whereas the library falls back to its
        // own built-in error page.
        if (errorLayoutId == 0 || errorLayoutId == -1) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
            View clickView = errorClickId != -1 ? errorView.findViewById(errorClickId) : null;
            (clickView != null ? clickView : errorView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    webView.reload();
                }
            });
            frame.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        /**
         * Makes object reachable from the page's JavaScript as window.name.
         */
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private android.webkit.WebViewClient webViewClient;
        private android.webkit.WebChromeClient webChromeClient;
        private int errorLayoutId;
        private int errorClickId = -1;
        private boolean interceptUnknownUrl;
        private AgentWebSettingsImpl settings;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * A progress bar of that colour, heightDp high, along the top while a page loads.
         */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /**
         * Layout shown over the page when the main frame fails to load; clickViewId (-1 = the whole
         * layout) reloads.
         */
        public AgentBuilder setMainFrameErrorView(int layoutId, int clickViewId) {
            this.errorLayoutId = layoutId;
            this.errorClickId = clickViewId;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(AgentWebSettingsImpl settings) {
            this.settings = settings;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
