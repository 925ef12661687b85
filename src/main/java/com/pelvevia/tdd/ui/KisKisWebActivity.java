package com.pelvevia.tdd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;

/**
 * Web page screen. It loads the URL under PAGE_URL_KEY, or else shows the HTML under
 * PAGE_CONTENT_KEY (a promotion message body), with PAGE_TITLE_KEY in the toolbar. Without a title
 * extra the toolbar shows the page's own title.
 */
public class KisKisWebActivity extends BaseActivity {
    public static final String PAGE_URL_KEY = "page_url";
    public static final String PAGE_TITLE_KEY = "page_title";
    public static final String PAGE_CONTENT_KEY = "page_content";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiskis_web);
        final String title = getIntent().getStringExtra(PAGE_TITLE_KEY);
        setToolbarTitle(title == null ? "" : title);

        webView = findViewById(R.id.web_view);
        // The H5 pages opened here are script-driven.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title) && toolbar != null) {
                    toolbar.setTitle(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra(PAGE_URL_KEY);
        String content = getIntent().getStringExtra(PAGE_CONTENT_KEY);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Back steps through the pages opened inside the screen before leaving it.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
