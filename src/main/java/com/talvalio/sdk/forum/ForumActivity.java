/*
 * Opens a web page in a WebView from an address and visitor details passed as intent extras. It
 * adds the visitor id, the visitor name and a Base64 copy of an extra JSON string as query
 * parameters.
 */
package com.talvalio.sdk.forum;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvalio.sdk.R;

public class ForumActivity extends Activity {
    private WebView webView;
    private String extraJson;
    private String uid;
    private String roleName;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talvalio_forum);
        webView = findViewById(R.id.forum_view);

        url = getIntent().getStringExtra("url");
        uid = getIntent().getStringExtra("uid");
        roleName = getIntent().getStringExtra("role_name");
        extraJson = getIntent().getStringExtra("jsonStr");

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The url extra must already carry a query string, because parameters are appended with
        // '&'.
        String fullUrl = url + "&visitor_id=" + Uri.encode(uid) + "&visitor_name=" + Uri.encode(roleName);
        // Base64 output can contain '+', '/' and '=', so the result is percent-encoded too. For
        // example, "{}" becomes e30= and then e30%3D. A missing jsonStr extra makes this line
        // throw.
        String extraBase64 = Base64.encodeToString(extraJson.getBytes(), Base64.NO_WRAP);

        webView.loadUrl(fullUrl + "&extra=" + Uri.encode(extraBase64));
    }
}
