/*
 * Checks the app shell under Robolectric: the launcher's consent dialogs, their agreement links,
 * and the splash's permission request. Agreeing stores "1" under ProtectionAgreement in the "conf"
 * preferences and, after a 100 ms main-looper delay, opens MainActivity; with the flag stored,
 * later launches skip the dialog. Declining shows a tip dialog whose ok goes back to the first
 * dialog and whose cancel finishes the launcher without storing anything. Each link opens
 * ChannelActivity, and the url its web view loads is compared with the expected page.
 */
package com.jw.sdk.kuangbao_all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.juhe.mobile.sqhj.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Link titles in the order their spans appear in the dialog text; openLinks pairs title i with
     * span i.
     */
    private static final List<String> TITLES = Arrays.asList("《游戏用户协议》", "《隐私保护政策》", "《儿童隐私保护指南》", "《渠道SDK隐私协议》");
    /**
     * The page expected for each title, in the same order as TITLES; both dialogs must produce
     * exactly this list.
     */
    private static final List<String> URLS = Arrays.asList(
            "http://docs.example/register.html?channel=0&game=2", "http://docs.example/Privacy.html?channel=0&game=2",
            "http://docs.example/children.html?channel=0&game=2", "http://docs.example/privacy_SDK.html");

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Reads the consent flag straight from shared preferences; null means it was never stored.
     */
    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("conf", Context.MODE_PRIVATE)
                .getString("ProtectionAgreement", null);
    }

    @Test
    public void agreeingStoresTheFlagAndOpensTheGame() {
        Activity first = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.protection_view_text), text(dialog, R.id.fx_tv_new_rule));
        click(dialog, R.id.fx_btn_realname_ok);
        assertEquals("1", stored());
        ShadowActivity shadow = shadowOf(first);
        // The game is not started at click time but only after the main looper advances 100 ms, so
        // this read is null and the next one finds MainActivity.
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The next launch goes straight on.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity second = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        // An unchanged dialog count shows the second launch skipped the consent dialog because the
        // flag was already stored.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningShowsTheSecondDialogWhoseOkReturnsAndCancelLeaves() {
        Activity first = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        // In the first dialog fx_btn_realname_next declines; here it opens the tip dialog checked
        // below.
        click(ShadowDialog.getLatestDialog(), R.id.fx_btn_realname_next);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(tip, R.id.fx_id_real_tip));
        assertEquals("我再想想", text(tip, R.id.fx_btn_realname_ok));
        assertEquals("取消授权", text(tip, R.id.fx_btn_realname_next));
        assertEquals(first.getString(R.string.agreeTip_title), text(tip, R.id.fx_tv_new_rule));

        // The tip's ok button shows the first dialog again with the same rule text, and the
        // launcher keeps running.
        click(tip, R.id.fx_btn_realname_ok);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.protection_view_text), text(again, R.id.fx_tv_new_rule));
        assertFalse(first.isFinishing());

        // Declining again brings the tip back, and the tip's cancel finishes the launcher while
        // the flag stays unset.
        click(again, R.id.fx_btn_realname_next);
        click(ShadowDialog.getLatestDialog(), R.id.fx_btn_realname_next);
        assertTrue(first.isFinishing());
        assertNull(stored());
    }

    @Test
    public void eachLinkInEitherDialogOpensItsPage() {
        Activity first = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        // The same four links must appear both in the first dialog and in the tip dialog reached
        // by declining.
        assertEquals(URLS, openLinks(first, ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog(), R.id.fx_btn_realname_next);
        assertEquals(URLS, openLinks(first, ShadowDialog.getLatestDialog()));
    }

    /** Clicks each link of the dialog's text, checks it covers its title, and loads the page. */
    private static List<String> openLinks(Activity activity, Dialog dialog) {
        TextView view = dialog.findViewById(R.id.fx_tv_new_rule);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < spans.length; i++) {
            // The text each span covers must be exactly its title, so a shifted span range fails
            // here.
            assertEquals(TITLES.get(i), text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            // Clicking a span starts ChannelActivity from the given activity; that intent is then
            // built into a real activity so its web view's loaded url can be read.
            spans[i].onClick(view);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.forum_view);
            loaded.add(shadowOf(web).getLastLoadedUrl());
        }
        return loaded;
    }

    @Test
    public void splashAsksForPermissionsThenOpensTheGame() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Request code 0 is the code that onRequestPermissionsResult receives below.
        assertEquals(0, request.requestCode);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent, and nothing else starts before the answer arrives.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        int denied = PackageManager.PERMISSION_DENIED;
        // Even with all three permissions denied, the splash starts exactly one activity,
        // TestActivity, and finishes.
        splash.onRequestPermissionsResult(0, asked, new int[]{denied, denied, denied});
        assertEquals(TestActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Granting only WRITE_EXTERNAL_STORAGE is enough for the splash to skip the request; it
        // then shows its toast and starts TestActivity at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals("请授予游戏需要的权限以保证正常使用", ShadowToast.getTextOfLatestToast());
        assertEquals(TestActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }
}
