/*
 * Lists what a channel plug-in must provide to ChannelSdkManager: start-up hooks, login, pay, role
 * upload, exit and teardown, plus accessors the manager folds into its requests. In the shown
 * manager, start calls splashAction and then initActivity, and a successful channel login adds
 * getLoginData and getLoginExt to the platform login's parameters.
 */
package com.talvalio.sdk.plugin;

import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What ChannelSdkManager asks of a channel plug-in.
 */
public interface PluginProtocol {
    void onExit(ExitListener listener);

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> getPayResult();

    void initApplication(Context context);

    void splashAction(Context context);

    void logout();

    void initActivity(Context context);

    void login(Context context);

    boolean isLogined();

    void ownLogined(JSONObject data);

    void loginDataCallback(JSONObject data);

    void accountSwitch(Context context);

    void pay(JSONObject payInfo) throws JSONException;

    void uploadRole(Map<String, Object> roleInfo);

    void onDestroy(Context context);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    JSONObject getLoginData();

    JSONObject getPayData();
}
