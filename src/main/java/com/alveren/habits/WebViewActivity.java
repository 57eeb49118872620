package com.alveren.habits;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given in the "url" extra, e.g. the password-reset page. Links open in the
 * same view, and Back goes back through the page history before closing.
 */
public class WebViewActivity extends HabitsParentActivity {

    private WebView wvWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        wvWebView = (WebView) findViewById(R.id.wvWebView);
        wvWebView.getSettings().setJavaScriptEnabled(true);
        wvWebView.setWebViewClient(new WebViewClient());
        wvWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (wvWebView.canGoBack()) {
            wvWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
