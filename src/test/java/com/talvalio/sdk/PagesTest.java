/*
 * Checks three web pages under Robolectric: the forum's chat URL built from intent extras, the
 * sign helper's HMAC-SHA256 over a sorted map, and the cancellation page loaded from a role JSON
 * and finished through its JavaScript bridge. Each expected value is rebuilt in the test, such as
 * the digest recomputed with javax.crypto, rather than read back from the code under test.
 */
package com.talvalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.juhe.mobile.sqhj.MainActivity;
import com.talvalio.sdk.cancellation.CancellationActivity;
import com.talvalio.sdk.cancellation.CancellationBridge;
import com.talvalio.sdk.cancellation.CancellationManager;
import com.talvalio.sdk.forum.ChatConfig;
import com.talvalio.sdk.forum.ForumActivity;
import com.talvalio.sdk.forum.SignHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Kept in ascending order so the signing string built from this array matches the order of the
     * helper's sorted map.
     */
    private static final String[] FIELDS = {"app_id", "jobs_id", "ouid", "plat_id", "plat_name", "server_id",
            "server_name", "timestamp", "user_id", "user_name"};

    @Test
    public void forumLoadsTheChatWithTheVisitorAndItsExtra() {
        String json = "{\"role_id\":\"r1\",\"tip\":\">>>\"}";
        Intent intent = new Intent().putExtra("url", ChatConfig.getInstance().url).putExtra("uid", "u1")
                .putExtra("role_name", "hero").putExtra("jsonStr", json);
        // setup() runs create, start and resume, so loadUrl has already been called before the
        // checks.
        Activity forum = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        WebView web = forum.findViewById(R.id.forum_view);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // uid becomes visitor_id and role_name becomes visitor_name, joined with "&" onto the
        // configured URL; only the prefix is compared because the Base64 extra is checked on the
        // next line.
        assertTrue(loaded.startsWith(ChatConfig.getInstance().url + "&visitor_id=u1&visitor_name=hero&extra="));
        assertEquals(json, new String(Base64.decode(Uri.parse(loaded).getQueryParameter("extra"), Base64.DEFAULT)));
    }

    @Test
    public void signAddsTheHmacOfTheEncodedFieldsToTheSortedMap() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        StringBuilder expected = new StringBuilder();
        for (String field : FIELDS) {
            // URLEncoder turns this value's space into "+" and each Chinese character into
            // percent-escaped UTF-8 bytes, so the encoding step is exercised; values like
            // "app_id-1" pass through unchanged.
            String value = field.equals("server_name") ? "一区 新服" : field + "-1";
            info.put(field, value);
            expected.append(expected.length() == 0 ? "" : "&").append(field).append('=')
                    .append(URLEncoder.encode(value, "utf-8"));
        }
        // The signature is read back from the singleton's params map below.
        SignHelper.getInstance().sign(info, "secret");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // Two uppercase hex digits per byte, so the 32-byte HMAC-SHA256 gives a 64-character
        // signature.
        for (byte b : mac.doFinal(expected.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), SignHelper.getInstance().params.get("sign"));
        // params is a sorted map, so app_id leads; its size is the ten fields plus the added sign
        // entry.
        assertEquals("app_id", SignHelper.getInstance().params.firstKey());
        assertEquals(11, SignHelper.getInstance().params.size());
    }

    @Test
    public void cancellationPageLoadsTheRoleAndGameAndItsBridgeCloses() throws Exception {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject role = new JSONObject().put("uid", "u1").put("role_name", "hero").put("server_id", "s1")
                .put("server_name", "一区").put("level", "12");
        CancellationManager.openCancellation(game, role);
        // openCancellation only records the Intent on the game's shadow, so the page is then built
        // from that Intent by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CancellationActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.forum_view);
        // level is put into the JSON last but appears third, so the query order comes from the
        // code under test, not the JSON; game_id and channel follow the role fields, and
        // server_name is UTF-8 percent-encoded.
        assertEquals("https://static.platform.example/cancellation/index.html?uid=u1&role_name=hero&level=12"
                + "&server_id=s1&server_name=%E4%B8%80%E5%8C%BA&game_id=2&channel=ysdk", shadowOf(web).getLastLoadedUrl());
        assertTrue(CancellationManager.activities.contains(page));
        ((CancellationBridge) shadowOf(web).getJavascriptInterface("logoutWebview")).webFinish();
        // webFinish, called the way page script would call the object registered as
        // "logoutWebview", finishes the activity.
        assertTrue(page.isFinishing());

        // Without server_id the Intent leaves out server_name as well, even though the role still
        // holds it, while role_name still goes through.
        role.remove("server_id");
        CancellationManager.openCancellation(game, role);
        intent = shadowOf(game).getNextStartedActivity();
        assertEquals("hero", intent.getStringExtra("role_name"));
        assertFalse(intent.hasExtra("server_name"));
    }
}
