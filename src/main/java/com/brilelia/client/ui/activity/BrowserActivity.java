/*
 * Shows one web page with a title bar. The back button finishes the activity with a slide-out
 * animation, and the WebView is destroyed together with the activity.
 */
package com.brilelia.client.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brilelia.client.R;

/**
 * Shows the page of extra LinkURL under the title BrowserTitle.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        TextView txtTitle = (TextView) findViewById(R.id.browser_title);
        mWebView = (WebView) findViewById(R.id.browser_webview);
        findViewById(R.id.browser_back).setOnClickListener(this);

        txtTitle.setText(getIntent().getStringExtra("BrowserTitle"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in another browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("LinkURL"));
    }

    @Override
    public void onClick(View v) {
        finish();
        // Must follow finish(), so that these animations replace the default exit transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's native resources once the activity is gone. Without this, they
        // stay held after the screen closes.
        mWebView.destroy();
    }
}
