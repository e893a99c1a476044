package com.jw.sdk.kuangbao_all;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the agreement page whose address comes in the extra "url".
 */
public class ChannelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talvalio_forum);
        WebView webView = findViewById(R.id.forum_view);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
