package com.obbedor.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a lecture's web page: a hosted video link comes as "mLectureUrl", a quiz page as
 * "webUrl".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        WebView webView = new WebView(this);
        // The players and quiz pages run on JavaScript; links open inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("mLectureUrl");
        if (url == null) {
            url = getIntent().getStringExtra("webUrl");
        }
        webView.loadUrl(url);
    }
}
