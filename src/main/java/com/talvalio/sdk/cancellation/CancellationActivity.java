/*
 * Shows the account cancellation web page in a WebView. CancellationManager starts this activity
 * with role extras, and onCreate builds a query string from those extras plus the game id and
 * channel from Configurationer, then loads the page. The page talks back through
 * CancellationBridge. The activity adds itself to CancellationManager.activities on create and
 * removes itself on destroy, so that list holds the cancellation screens still alive when the page
 * reports a successful logout.
 */
package com.talvalio.sdk.cancellation;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvalio.sdk.R;
import com.talvalio.sdk.config.Configurationer;

public class CancellationActivity extends Activity {
    private WebView webView;
    private String uid;
    private String roleName;
    private String level;
    private String serverId;
    private String serverName;

    /**
     * The base address ends in '?', so onCreate appends the first parameter with no separator.
     */
    private String url = "https://static.platform.example/cancellation/index.html?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talvalio_forum);
        webView = findViewById(R.id.forum_view);

        // Registering here lets CancellationBridge.logoutSuccess finish this screen; onDestroy
        // undoes it.
        CancellationManager.activities.add(this);
        uid = getIntent().getStringExtra("uid");
        roleName = getIntent().getStringExtra("role_name");
        level = getIntent().getStringExtra("level");
        serverId = getIntent().getStringExtra("server_id");
        serverName = getIntent().getStringExtra("server_name");

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // The page reaches the bridge as the JavaScript object logoutWebview. It is added before
        // loadUrl so the first page load already sees it.
        webView.addJavascriptInterface(new CancellationBridge(this), "logoutWebview");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        String gameId = Configurationer.getInstance().getGame_appid();
        String channel = Configurationer.getInstance().getSdkchannel();

        // Only role_name and server_name are percent-encoded; the other values go in raw, and a
        // missing extra is concatenated as the text null.
        String fullUrl = url + "uid=" + uid + "&role_name=" + Uri.encode(roleName) + "&level=" + level
                + "&server_id=" + serverId + "&server_name=" + Uri.encode(serverName)
                + "&game_id=" + gameId + "&channel=" + channel;

        webView.loadUrl(fullUrl);
    }

    @Override
    protected void onDestroy() {
        CancellationManager.activities.remove(this);
        super.onDestroy();
    }
}
