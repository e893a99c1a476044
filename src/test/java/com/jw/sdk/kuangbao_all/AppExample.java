/*
 * Walks the whole app under Robolectric as one scripted session: the launcher's consent dialog,
 * the game activity, SDK start, QQ login, a payment, role upload, the forum and cancellation
 * pages, and logout. After each step, show prints the SDK results gathered by the base class and
 * empties the list, so each printout holds only that step's results. Steps that go over the
 * network use waitFor until the local platform server or the result list has something.
 */
package com.jw.sdk.kuangbao_all;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.juhe.mobile.sqhj.MainActivity;
import com.talvalio.sdk.SdkTestBase;
import com.talvalio.sdk.cancellation.CancellationActivity;
import com.talvalio.sdk.cancellation.CancellationManager;
import com.talvalio.sdk.forum.ChatConfig;
import com.talvalio.sdk.forum.ForumActivity;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.pay.PayManager;
import com.talvalio.server.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays Android and the game. Run with mvn -B test -Dtest=AppExample.
 * It prints what the app and the SDK hand back; it asserts nothing.
 */
public class AppExample extends SdkTestBase {

    private void show(String step) {
        System.out.println("== " + step);
        // Printing and clearing happen under one lock on results, so code that also locks results
        // cannot add an entry between them.
        synchronized (results) {
            for (String result : results) {
                System.out.println("   SDK result " + result);
            }
            results.clear();
        }
    }

    @Test
    public void run() throws Exception {
        Activity launcher = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("== launcher shows: " + ((TextView) consent.findViewById(R.id.fx_id_real_tip)).getText());
        System.out.println("   " + ((TextView) consent.findViewById(R.id.fx_tv_new_rule)).getText());
        click(consent, R.id.fx_btn_realname_ok);
        // Agreeing schedules the game's start, so the main looper is advanced 100 ms before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        System.out.println("== agreed; game opened: " + opened.getComponent().getClassName());
        // The game activity is built from the very intent the launcher started, so it gets the
        // same component and extras.
        game = Robolectric.buildActivity(MainActivity.class, opened).setup().get();

        System.out.println("== platform stand-in at " + server.baseUrl());
        startSdk();
        // SDK start sends activation asynchronously through HttpManager, so this waits until the
        // server has logged the request.
        waitFor(() -> !server.received(PlatformServer.ACTIVATION).isEmpty());
        System.out.println("== SDK started; activation sent: " + server.received(PlatformServer.ACTIVATION).get(0).raw);

        ChannelSdkManager.getPlugin().login(game);
        // login shows a picker dialog; clicking its QQ button continues the login, and the
        // platform login's result is then awaited.
        click(ShadowDialog.getLatestDialog(), com.talvalio.sdk.ysdk.R.id.qq_button);
        waitFor(() -> !results.isEmpty());
        show("login through the picker (QQ): uid " + ChannelSdkManager.getInstance().getUserInfo().getUid());

        Map<String, Object> order = new HashMap<>();
        order.put("product_name", "60元宝");
        order.put("amount", "6");
        PayManager.getInstance().pay2(order);
        waitFor(() -> !results.isEmpty());
        // Prints the payment's result together with the keys that the YSDK recharge call received.
        show("pay 6 (the YSDK stand-in answers unpaid): recharge got " + YSDKApi.lastRecharge.keySet());

        Map<String, Object> role = role("create");
        ChannelSdkManager.getPlugin().uploadRole(role);
        show("role reported to YSDK: " + YSDKApi.lastRoleInfo);

        Intent chat = new Intent().putExtra("url", ChatConfig.getInstance().url).putExtra("uid", "u1")
                .putExtra("role_name", "hero").putExtra("jsonStr", "{\"role_id\":\"r1\"}");
        Activity forum = Robolectric.buildActivity(ForumActivity.class, chat).setup().get();
        show("forum loads " + shadowOf((WebView) forum.findViewById(R.id.forum_view)).getLastLoadedUrl());

        // The cancellation page needs the logged-in uid, so the role map is reused with uid added.
        role.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
        CancellationManager.openCancellation(game, new JSONObject(role));
        // openCancellation only starts an activity; it is built here from that intent so the url
        // its web view loads can be read.
        Activity page = Robolectric.buildActivity(CancellationActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        show("cancellation loads " + shadowOf((WebView) page.findViewById(R.id.forum_view)).getLastLoadedUrl());

        ChannelSdkManager.getPlugin().logout();
        // ChannelSdkManager sets the user to null when result code 7 arrives, so this prints what
        // logout left behind.
        show("logout: user " + ChannelSdkManager.getInstance().getUserInfo());
    }
}
