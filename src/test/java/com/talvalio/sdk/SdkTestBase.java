/*
 * Shared base for the SDK tests: before each test it reuses one static server, points the API URLs
 * at it, clears its records, resets the YSDKApi login and recharge state and two static flags, and
 * builds a new game activity. Tests then call startSdk or startAndLogin and read results, which
 * the recorder fills.
 */
package com.talvalio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.juhe.mobile.sqhj.MainActivity;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.ysdk.YsdkPlugin;
import com.talvalio.sdk.ysdk.ui.TalvalioBaseDialog;
import com.talvalio.server.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the SDK as a game does: the platform stand-in on 127.0.0.1, the game's activity, the SDK's
 * start with a listener that records each result as "kind:code:msg".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Created once while the class stays loaded, then only cleared between tests.
     */
    protected static PlatformServer server;
    /**
     * Entries look like "login:1:login success"; the synchronized wrapper lets callbacks and the
     * test thread use the list at the same time.
     */
    protected final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    protected Activity game;

    protected final ChannelSdkManager.ResultListener recorder = new ChannelSdkManager.ResultListener() {
        @Override
        public void onLogin(int code, String msg, JSONObject data) {
            results.add("login:" + code + ":" + msg);
        }

        @Override
        public void onPay(int code, String msg, JSONObject data) {
            results.add("pay:" + code + ":" + msg);
        }

        @Override
        public void onResult(int code, String msg, JSONObject data) {
            results.add("result:" + code + ":" + msg);
        }
    };

    @Before
    public void setUpServer() throws Exception {
        if (server == null) {
            server = new PlatformServer();
        }
        // Runs before every test because tests reassign URLs, as PayTest does with createOrderUrl.
        server.pointApiUrls();
        server.clear();
        // A kept login record would let login skip the picker, so each test starts logged out.
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        // The picker's guard and the receiver's flag are kept per process; each test is a new process here.
        reset(TalvalioBaseDialog.class, "isShowing", false);
        reset(YsdkPlugin.class, "isRegistered", false);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The target is null because the fields are static; setAccessible allows private ones.
        f.set(null, value);
    }

    protected static Map<String, Object> role(String type) {
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "hero");
        role.put("level", "12");
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        role.put("type", type);
        return role;
    }

    protected void startSdk() {
        ChannelSdkManager.getInstance().start(game, recorder);
    }

    /** Starts the SDK and logs in through the picker's QQ button. */
    protected void startAndLogin() {
        startSdk();
        ChannelSdkManager.getPlugin().login(game);
        click(ShadowDialog.getLatestDialog(), com.talvalio.sdk.ysdk.R.id.qq_button);
        waitFor(() -> results.contains("login:1:login success"));
        // Cleared so tests see only the results that follow the login.
        results.clear();
    }

    protected static void click(Dialog dialog, int id) {
        // performClick runs the click listener at once on this thread.
        dialog.findViewById(id).performClick();
    }

    /** Runs the main looper until done holds, as the network answers on it. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due and does not move the clock, so delayed retries
            // still need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets network threads make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
