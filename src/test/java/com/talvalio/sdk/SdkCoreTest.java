/*
 * Exercises the SDK core against the PlatformServer from SdkTestBase: start-up with an activation
 * retry, role upload with one resend, crash reports, parameter signing and HTTP failure codes.
 * failNext makes the next requests to a path fail, and delayed retries run only when the test
 * advances the main looper's clock. The timed tests first wait until the retry task is posted and
 * only then idle the looper for the delay, so the clock never passes before the retry exists.
 */
package com.talvalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.talvalio.sdk.crash.CrashHandler;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.BaseRequest;
import com.talvalio.sdk.net.HttpManager;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.NetCallback;
import com.talvalio.sdk.net.Signer;
import com.talvalio.sdk.role.RoleUpdateCallback;
import com.talvalio.sdk.role.RoleUploader;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.utils.CharUtils;
import com.talvalio.sdk.ysdk.YsdkPlugin;
import com.talvalio.server.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class SdkCoreTest extends SdkTestBase {

    @Test
    public void startSetsThePlugInGoingAndSendsTheActivationWithOneRetry() {
        // The first activation fails, so start must schedule its retry.
        server.failNext(PlatformServer.ACTIVATION, 1);
        startSdk();
        assertTrue(ChannelSdkManager.getPlugin() instanceof YsdkPlugin);
        assertTrue(YsdkPlugin.isInit);
        assertSame(game, YsdkPlugin.mainContext);
        assertTrue(YSDKApi.initialised);
        assertNotNull(YSDKApi.userListener);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        waitFor(() -> server.received(PlatformServer.ACTIVATION).size() == 1);
        // Waits until a task sits at least 5000 ms ahead, meaning the failure callback has posted
        // the retry; idling earlier would let the clock pass with nothing to run.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> server.received(PlatformServer.ACTIVATION).size() == 2);
        PlatformServer.Received activation = server.received(PlatformServer.ACTIVATION).get(1);
        assertEquals("GET", activation.method);
        assertEquals("2", activation.params.get("game_appid"));
        assertEquals("ysdk", activation.params.get("sdk_channel"));
        // Signer.sign returns its input plus "&sign=" and a digest, so signing everything before
        // the last "&sign=" must reproduce the raw query exactly.
        int at = activation.raw.lastIndexOf("&sign=");
        assertEquals(Signer.sign(activation.raw.substring(0, at), "YOUR_SIGN_KEY"), activation.raw);
        assertTrue(activation.clientInfo.contains("com.jw.sdk.kuangbao_all"));
    }

    @Test
    public void roleUploadSendsSignedParamsAndResendsOnceAfterTwoMinutes() {
        startSdk();
        // Two failures: the first upload and its resend.
        server.failNext(PlatformServer.ROLE_INFO, 2);
        Map<String, Object> role = role("start");
        RoleUploader uploader = new RoleUploader();
        uploader.setUrl(ApiUrls.roleInfoUrl);
        uploader.request(role, new RoleUpdateCallback(null));
        waitFor(() -> server.received(PlatformServer.ROLE_INFO).size() == 1);
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 120000);
        // At 119 s the resend is still pending; the one extra second reaches the 120000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(1, server.received(PlatformServer.ROLE_INFO).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> server.received(PlatformServer.ROLE_INFO).size() == 2);
        PlatformServer.Received resent = server.received(PlatformServer.ROLE_INFO).get(1);
        assertEquals("hero", resent.params.get("role_name"));
        assertEquals("12", resent.params.get("level"));
        assertNotNull(resent.params.get("sign"));
        // The resend failed too, and no third try follows.
        long answered = System.currentTimeMillis() + 500;
        // Half a second of real time lets the failed resend's answer arrive from the network
        // thread before the clock jumps five minutes, so a missing third request means none was
        // scheduled.
        waitFor(() -> System.currentTimeMillis() > answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, server.received(PlatformServer.ROLE_INFO).size());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        startAndLogin();
        final List<Throwable> handedOn = new ArrayList<>();
        // Set before CrashHandler.install so the crash handler captures it as the previous
        // handler; handedOn proves the exception is passed on after the report.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashHandler.install(game);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join waits for the default handler, which runs on the dying thread, to finish.
        crashing.join();
        waitFor(() -> server.received(PlatformServer.HTTP_CODE).size() == 1);
        assertEquals("boom", handedOn.get(0).getMessage());
        PlatformServer.Received report = server.received(PlatformServer.HTTP_CODE).get(0);
        assertEquals("POST", report.method);
        // The report body is JSON whose __logs__ array holds the entry checked here.
        JSONObject log = new JSONObject(report.raw).getJSONArray("__logs__").getJSONObject(0);
        assertEquals(ChannelSdkManager.getInstance().getUserInfo().getUid(), log.getString("user_id"));
        assertEquals("2", log.getString("game_appid"));
        assertEquals("0", log.getString("channel_id"));
        assertEquals("25", log.getString("package_id"));
        assertTrue(log.getString("ua").length() > 0);
        assertTrue(log.getString("exceptionInfo").contains("IllegalStateException: boom"));
    }

    @Test
    public void paramsAreSortedEncodedAndSigned() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x y");
        params.put("c", "中");
        String sorted = CharUtils.getSortString(params);
        // Worked example: keys sort as a, b, c; "x y" encodes to "x+y", 2 to "2", and "中" to its
        // UTF-8 bytes %E4%B8%AD.
        assertEquals("a=x+y&b=2&c=%E4%B8%AD", sorted);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sorted + "key").getBytes(StandardCharsets.UTF_8));
        // The MD5 covers the sorted string with the key appended directly, no separator, printed
        // as 32 lowercase hex digits with leading zeros kept by %032x.
        assertEquals(sorted + "&sign=" + String.format("%032x", new BigInteger(1, md5)), Signer.sign(sorted, "key"));
    }

    @Test
    public void errorStatusAndUnreachableServerReachOnFailure() {
        final List<String> failures = new ArrayList<>();
        NetCallback callback = new NetCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                failures.add("success");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                failures.add(code + ":" + errorMsg);
            }
        };
        server.failNext(PlatformServer.ACTIVATION, 1);
        HttpRequest<Object> request = new HttpRequest<>();
        request.url = ApiUrls.activationUrl;
        request.method = "GET";
        request.timeout = 2000;
        HttpManager.getInstance().send(new BaseRequest(), request, callback);
        waitFor(() -> failures.size() == 1);
        // A failed status reaches onFailure as the HTTP code and the server's message.
        assertEquals("500:server error", failures.get(0));

        // The same request object is reused; nothing on loopback port 1 accepts the connection.
        request.url = "http://127.0.0.1:1/closed";
        HttpManager.getInstance().send(new BaseRequest(), request, callback);
        waitFor(() -> failures.size() == 2);
        // With no status to report, code -1 comes with the exception text; the message argument
        // shows the actual failure if this does not match.
        assertTrue(failures.get(1), failures.get(1).startsWith("-1:java.net.ConnectException"));
    }
}
