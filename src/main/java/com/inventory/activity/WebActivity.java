/*
 * Minimal in-app browser: a title bar with a back button over a WebView that loads the given
 * address with JavaScript turned on.
 */
package com.inventory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradelix.inventory.R;

/**
 * Shows the page in extra "URL" under the title in extra "TITLE".
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web);
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar closes the whole screen, not one step of the page history.
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
