/*
 * Reads both extras from the starting intent once, in onCreate; the toolbar's navigation button
 * only finishes the screen, and a later intent is not reloaded here.
 */
package com.zalnetia.milktea.ui.activity.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.v2.R;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        setupToolbar(getIntent().getStringExtra("title")).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // No WebSettings are changed, so JavaScript keeps the WebView default of disabled.
        WebView webView = findViewById(R.id.web_view);
        // links open in this view instead of a browser
        webView.setWebViewClient(new WebViewClient());
        // The "url" extra is passed to loadUrl as it is, without any check.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
