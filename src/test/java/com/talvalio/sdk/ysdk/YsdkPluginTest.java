/*
 * Tests the plugin's login and account flows: the picker dialog with qq, wx and close buttons, a
 * kept login record, login failures, logout, account switch, wakeup and anti-addiction notices,
 * and role reports to YSDKApi. Notices are driven by calling the listeners YSDKApi holds after
 * start directly, and outcomes are read from results, the plugin's state and the dialog and toast
 * shadows.
 */
package com.talvalio.sdk.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import com.juhe.mobile.sqhj.MainActivity;
import com.talvalio.sdk.SdkTestBase;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.server.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YsdkPluginTest extends SdkTestBase {

    /**
     * Returns the picker after checking that login showed exactly one new dialog.
     */
    private Dialog pickerAfterLogin() {
        int shown = ShadowDialog.getShownDialogs().size();
        ChannelSdkManager.getPlugin().login(game);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickerLogsInWithQqOrWeChatThenThePlatform() throws Exception {
        startSdk();
        PluginProtocol plugin = ChannelSdkManager.getPlugin();
        click(pickerAfterLogin(), R.id.qq_button);
        assertEquals("qq", YsdkUserListener.getLogin_type());
        JSONObject login = plugin.getLoginData();
        assertEquals("qq", login.getString("login_type"));
        assertNotNull(login.getString("accesstoken"));
        waitFor(() -> results.contains("login:1:login success"));
        assertTrue(plugin.isLogined());
        // The SDK user id is the login openid prefixed with "u_".
        assertEquals("u_" + login.getString("openid"), ChannelSdkManager.getInstance().getUserInfo().getUid());
        PlatformServer.Received sent = server.received(PlatformServer.LOGIN).get(0);
        // The login request carries the login JSON unchanged as data.
        assertEquals(login.toString(), sent.params.get("data"));
        assertEquals("1.0.0", sent.params.get("channel_sdk_version"));
        assertNotNull(ChannelSdkManager.getInstance().getUserInfo().getToken());

        // logout adds "result:7:null", so after the wx login the list reads login, result 7,
        // login.
        plugin.logout();
        click(pickerAfterLogin(), R.id.wx_button);
        assertEquals("wx", YsdkUserListener.getLogin_type());
        JSONObject pay = plugin.getPayData();
        assertEquals("wx", pay.getString("type"));
        assertEquals(YsdkData.getInstance().getRefreshToken(), pay.getString("refreshToken"));
        assertTrue(pay.getString("refreshToken").startsWith("refresh_"));
        waitFor(() -> results.size() == 3 && results.get(2).equals("login:1:login success"));
    }

    @Test
    public void keptLoginRecordLogsInWithoutThePicker() {
        startAndLogin();
        int shown = ShadowDialog.getShownDialogs().size();
        ChannelSdkManager.getPlugin().login(game);
        // No new dialog: the kept record is used instead of the picker.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The login result comes 1500 ms later on the main looper: nothing at 1499 ms, success one
        // millisecond after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor(() -> results.contains("login:1:login success"));
    }

    @Test
    public void closingThePickerReportsThree() {
        startSdk();
        click(pickerAfterLogin(), R.id.close_button);
        // Code 3 with this message, and the picker is dismissed.
        assertEquals("login:3:Dialog for chosing is close by user", results.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.finish();
        ChannelSdkManager.getPlugin().login(next);
        // game is finished, so the next picker must be built on next; the dialog's context wraps
        // that activity.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void failedLoginShowsItsTipAndReportsTwoButATokenRefreshReportsNothing() {
        startSdk();
        UserLoginRet refresh = new UserLoginRet();
        // loginType 2 is a token refresh and reports nothing to the game.
        refresh.loginType = 2;
        YSDKApi.userListener.OnLoginNotify(refresh);
        assertTrue(results.isEmpty());

        UserLoginRet failed = new UserLoginRet();
        failed.flag = 1004;
        YSDKApi.userListener.OnLoginNotify(failed);
        // The failure's tip is shown as a toast and also passed as the code 2 message.
        assertEquals("手机未安装手Q，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("login:2:手机未安装手Q，请安装后重试", results.get(0));
        assertFalse(ChannelSdkManager.getPlugin().isLogined());
    }

    @Test
    public void logoutAndAccountSwitchReportSevenAndDropTheUser() {
        startAndLogin();
        ChannelSdkManager.getPlugin().logout();
        assertEquals("result:7:null", results.get(0));
        assertNull(ChannelSdkManager.getInstance().getUserInfo());
        // The login record is cleared too, so a later login shows the picker again.
        assertEquals(YSDKApi.FLAG_NOT_LOGGED_IN, YSDKApi.getLoginRecord(new UserLoginRet()));

        // startAndLogin clears results, so index 0 below is the switch's own result.
        startAndLogin();
        int shown = ShadowDialog.getShownDialogs().size();
        ChannelSdkManager.getPlugin().accountSwitch(game);
        assertEquals("result:7:null", results.get(0));
        assertFalse(ChannelSdkManager.getPlugin().isLogined());
        // The switch logs out and shows a new picker at once.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wakeupThreeThreeZeroOneLogsOutAndThreeThreeZeroTwoKeepsTheLogin() {
        startAndLogin();
        WakeupRet keep = new WakeupRet();
        keep.flag = 3302;
        YSDKApi.userListener.OnWakeupNotify(keep);
        assertTrue(ChannelSdkManager.getPlugin().isLogined());
        assertTrue(results.isEmpty());

        WakeupRet other = new WakeupRet();
        other.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(other);
        assertEquals("result:7:null", results.get(0));
        assertFalse(ChannelSdkManager.getPlugin().isLogined());
    }

    @Test
    public void antiAddictionInstructionIsShownAndALogoutInstructionLogsOut() {
        startAndLogin();
        AntiAddictRet ignored = new AntiAddictRet();
        ignored.ret = 1;
        // A login-limit notice with ret 1 shows no alert.
        YSDKApi.antiAddictListener.onLoginLimitNotify(ignored);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AntiAddictRet ret = new AntiAddictRet();
        ret.type = AntiAddictRet.TYPE_LOGOUT;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(dialog).getTitle().toString());
        assertEquals("今日游戏时间已用完", shadowOf(dialog).getMessage().toString());
        // Still logged in while the alert is up; logging out waits for the positive button.
        assertTrue(ChannelSdkManager.getPlugin().isLogined());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs anything the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result:7:null", results.get(0));
        assertFalse(ChannelSdkManager.getPlugin().isLogined());

        // After that logout, a window-close notice shows this toast.
        YSDKApi.windowCloseListener.onWindowClose();
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleIsReportedToYsdkForCreateUpgradeAndStartOnly() {
        startSdk();
        Map<String, Object> role = role("levelup");
        // Cleared first so a null afterwards proves levelup sent nothing.
        YSDKApi.lastRoleInfo = null;
        ChannelSdkManager.getPlugin().uploadRole(role);
        assertNull(YSDKApi.lastRoleInfo);
        for (String type : new String[]{"create", "upgrade", "start"}) {
            role.put("type", type);
            ChannelSdkManager.getPlugin().uploadRole(role);
            // level "12" arrives as 12L and server_id as zoneId; clearing after each type proves
            // create, upgrade and start each report on their own.
            assertEquals(12L, YSDKApi.lastRoleInfo.get("level"));
            assertEquals("hero", YSDKApi.lastRoleInfo.get("roleName"));
            assertEquals("s1", YSDKApi.lastRoleInfo.get("zoneId"));
            YSDKApi.lastRoleInfo = null;
        }
    }
}
