/*
 * Turns a YSDK anti-addiction result into a modal dialog that the player must answer.
 */
package com.talvalio.sdk.ysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public final class YSDKDemoApi {

    private YSDKDemoApi() {
    }

    /**
     * Shows an anti-addiction instruction to the player. A logout instruction logs out when the
     * player confirms it.
     */
    public static void executeInstruction(final AntiAddictRet ret, Context context) {
        // Only a type equal to TYPE_LOGOUT gets the logout button and action; every other type
        // gets a plain acknowledgement button.
        final boolean logout = AntiAddictRet.TYPE_LOGOUT.equals(ret.type);
        // setCancelable(false) means back or a tap outside cannot dismiss the dialog, so the
        // player has to press its button.
        new AlertDialog.Builder(context)
                .setTitle(ret.title)
                .setMessage(ret.content)
                .setCancelable(false)
                .setPositiveButton(logout ? "退出登录" : "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (logout) {
                            // Reaches the plug-in created by ChannelSdkManager.start, so start
                            // must have run before this dialog appears.
                            ChannelSdkManager.getPlugin().logout();
                        }
                    }
                })
                .show();
    }
}
