/*
 * Tests the payment path: pay2 creates an order on the server, hands it to the YSDKApi recharge,
 * reports the order number to the return URL and tells the game through the recorder. Pending
 * returns live in PayDataManager with a retry count, and PayIntentService resends them when run
 * directly or started by the package's YSDKPAY broadcast. setRechargePaid decides whether the
 * recharge reports the order as paid.
 */
package com.talvalio.sdk.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.juhe.mobile.sqhj.MainActivity;
import com.talvalio.sdk.SdkTestBase;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.ysdk.YsdkPlugin;
import com.talvalio.sdk.ysdk.database.PayDataManager;
import com.talvalio.sdk.ysdk.service.PayIntentService;
import com.talvalio.server.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    private static Map<String, Object> order(String amount) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_name", "60元宝");
        // Leaving amount out yields the "pay data format error" case.
        if (amount != null) {
            params.put("amount", amount);
        }
        return params;
    }

    private static PlatformServer.Received returned(int index) {
        // Blocks until the return endpoint has seen index + 1 requests, then returns that one.
        waitFor(() -> server.received(PlatformServer.ORDER_RETURN).size() > index);
        return server.received(PlatformServer.ORDER_RETURN).get(index);
    }

    @Test
    public void paidOrderRechargesReportsTheOrderAndTellsTheGame() throws Exception {
        startAndLogin();
        YSDKApi.setRechargePaid(true);
        PayManager.getInstance().pay2(order("6"));
        waitFor(() -> results.contains("pay:1:pay success"));
        assertFalse(PayManager.getInstance().paying);
        PlatformServer.Received created = server.received(PlatformServer.CREATE_ORDER).get(0);
        assertEquals("POST", created.method);
        assertEquals(ChannelSdkManager.getInstance().getUserInfo().getToken(), created.params.get("token"));
        assertEquals("2", created.params.get("game_appid"));
        assertEquals("1.0.0", created.params.get("channel_sdk_version"));
        assertEquals("60元宝", created.params.get("product_name"));
        // The type comes from the qq login done in startAndLogin.
        assertEquals("qq", new JSONObject(created.params.get("data")).getString("type"));

        assertEquals("1", YSDKApi.lastRecharge.get("zoneId"));
        // saveValue carries the order amount "6", and ext carries the order number that is
        // reported back below.
        assertEquals("6", YSDKApi.lastRecharge.get("saveValue"));
        String orderNumber = (String) YSDKApi.lastRecharge.get("ext");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        byte[] logo = (byte[]) YSDKApi.lastRecharge.get("logo");
        // The logo bytes must begin with the PNG signature.
        assertArrayEquals(png, new byte[]{logo[0], logo[1], logo[2], logo[3]});

        assertEquals(orderNumber, returned(0).params.get("ordernum"));
        // The pending order is removed once its return succeeds.
        waitFor(() -> PayDataManager.getInstance().isTableNull());
    }

    @Test
    public void unpaidAnswerGivesTwoAndEndsThePayment() {
        startAndLogin();
        PayManager.getInstance().pay2(order("6"));
        waitFor(() -> results.contains("pay:2:not paid"));
        assertFalse(PayManager.getInstance().paying);
        // An unpaid recharge leaves no pending return.
        assertTrue(PayDataManager.getInstance().isTableNull());
    }

    @Test
    public void secondPayWhilePayingOnlyShowsAToastAndFifteenSecondsGiveFive() throws Exception {
        startAndLogin();
        // Backlog 1 and no accept, so the create-order request connects but never gets an answer
        // and the first payment stays open.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ApiUrls.createOrderUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/create_order";
            PayManager.getInstance().pay2(order("6"));
            // The second call finds paying set, so it only shows the toast and adds no result.
            PayManager.getInstance().pay2(order("6"));
            assertEquals("正在支付中请稍后", ShadowToast.getTextOfLatestToast());
            // One millisecond short of 15 s nothing is reported; the next millisecond gives code 5
            // and clears paying.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14999));
            assertTrue(results.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals("result:5:no pay result from sdk", results.get(0));
            assertFalse(PayManager.getInstance().paying);
        }
    }

    @Test
    public void failedOrBadOrderRepliesGiveTwo() throws Exception {
        startAndLogin();
        server.failNext(PlatformServer.CREATE_ORDER, 1);
        PayManager.getInstance().pay2(order("6"));
        waitFor(() -> results.contains("pay:2:server error"));
        PayManager.getInstance().pay2(order(null));
        waitFor(() -> results.contains("pay:2:pay data format error"));
        // Forces the paying state that pay2 would set, then passes JSON with only returnUrl; this
        // is the third result, hence index 2.
        PayManager.getInstance().paying = true;
        PayManager.getInstance().startChannelPay(new JSONObject().put("returnUrl", "http://127.0.0.1/"));
        assertEquals("pay:2:Order info error", results.get(2));
        assertFalse(PayManager.getInstance().paying);
    }

    @Test
    public void failedReturnsCountUpAndTheFifthDropsTheOrder() {
        startSdk();
        YsdkPlugin.returnUrl = server.baseUrl() + PlatformServer.ORDER_RETURN;
        // Return attempts for this order are treated as failed, as the rising count below shows.
        YsdkPlugin.sendPayResultBroadcast("ORD-unknown", 0, 0);
        PayDataManager db = PayDataManager.getInstance();
        // Trace: times 1 to 4 each wait for request times-1, see the stored count reach times, and
        // resend by hand; the fifth request (index 4) then drops the order.
        for (int times = 1; times < 5; times++) {
            returned(times - 1);
            final int expected = times;
            waitFor(() -> db.getPriorityOrder() && db.getTimes() == expected);
            PayIntentService.sendRequest(db.getOrderNum(), db.getTimes(), db.getClientID());
        }
        returned(4);
        waitFor(db::isTableNull);
    }

    @Test
    public void serviceResendsTheLeastRetriedOrderAndTheBroadcastStartsIt() throws Exception {
        startSdk();
        String url = server.baseUrl() + PlatformServer.ORDER_RETURN;
        PayDataManager.getInstance().addInfo("ORD-3", 3, url);
        // Counts 3 and 1; the service should pick ORD-1, the order with fewer retries.
        PayDataManager.getInstance().addInfo("ORD-1", 1, url);
        // Subclass so the test can call onHandleIntent directly with type 1, here or on a worker
        // thread.
        class Resend extends PayIntentService implements Runnable {
            @Override
            public void run() {
                onHandleIntent(new Intent().putExtra("type", 1));
            }
        }
        Thread worker = new Thread(new Resend());
        worker.start();
        assertEquals("ORD-1", returned(0).params.get("ordernum"));
        // The worker is stopped by interrupt once the first return is seen; the test relies on the
        // handler ending on interrupt.
        worker.interrupt();
        worker.join();

        PayDataManager.getInstance().clearTable();
        new Resend().run();
        // With the table empty, a run sends nothing and the count stays at one.
        assertEquals(1, server.received(PlatformServer.ORDER_RETURN).size());

        // Drains the service starts recorded so far, so the next one read is the broadcast's.
        while (shadowOf(game.getApplication()).getNextStartedService() != null) {
            continue;
        }
        // The receiver listens for the package name plus "YSDKPAY" and starts PayIntentService
        // with type 1.
        game.sendBroadcast(new Intent(game.getPackageName() + "YSDKPAY"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(PayIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));

        // A new screen after the first is destroyed gets the receiver again.
        ChannelSdkManager.getPlugin().onDestroy(game);
        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelSdkManager.getPlugin().initActivity(next);
        next.sendBroadcast(new Intent(next.getPackageName() + "YSDKPAY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(next.getApplication()).getNextStartedService());
    }
}
