package com.talvalio.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.callback.OrderReturnCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.crash.CrashHandler;
import com.talvalio.sdk.init.InitManager;
import com.talvalio.sdk.net.BaseRequest;
import com.talvalio.sdk.net.HttpManager;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.Signer;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.pay.PayManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.utils.CharUtils;
import com.talvalio.sdk.ysdk.YsdkPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's door to the SDK: start sets the SDK going, and every result reaches the game's
 * ResultListener (codes 1 success, 2 failure, 3 login picker closed, 5 no pay result, 7 logged out).
 */
public final class ChannelSdkManager {
    private static ChannelSdkManager instance;
    private static PluginProtocol plugin;
    private Context topContext;
    private UserInfo userInfo;
    private ResultListener listener;

    /**
     * What the game hears: login results, pay results, and the rest (logout, pay timeout).
     */
    public interface ResultListener {
        void onLogin(int code, String msg, JSONObject data);

        void onPay(int code, String msg, JSONObject data);

        void onResult(int code, String msg, JSONObject data);
    }

    /**
     * The platform's user, known after the platform login.
     */
    public static final class UserInfo {
        private final String uid;
        private final String token;

        UserInfo(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }

    public static synchronized ChannelSdkManager getInstance() {
        if (instance == null) {
            instance = new ChannelSdkManager();
        }
        return instance;
    }

    public static PluginProtocol getPlugin() {
        return plugin;
    }

    /**
     * The SDK's start, called by the game with its main activity: creates the plug-in and sets it
     * going, sends the activation request and installs the crash handler.
     */
    public void start(Activity activity, ResultListener listener) {
        this.topContext = activity;
        this.listener = listener;
        plugin = new YsdkPlugin();
        plugin.splashAction(activity);
        plugin.initActivity(activity);
        InitManager.init(activity);
        CrashHandler.install(activity);
    }

    public Context getTopContext() {
        return topContext;
    }

    /**
     * Null until the platform login succeeds, and again after a logout.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void onResult(int code, String msg, JSONObject data) {
        if (code == 7) {
            userInfo = null;
        }
        listener.onResult(code, msg, data);
    }

    /**
     * A channel login (code 1) goes on to the platform login, whose reply gives the user; other
     * codes reach the game as they are.
     */
    public void onChannelLogined(int code, String msg, JSONObject data) {
        if (code != 1) {
            listener.onLogin(code, msg, data);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game_appid", Configurationer.getInstance().getGame_appid());
        params.put("sdk_version", ChannelSdk.getInstance().getSdkVersion());
        params.put("channel_id", Configurationer.getInstance().getChannel_id());
        params.put("sdk_channel", Configurationer.getInstance().getSdkchannel());
        params.put("package_id", Configurationer.getInstance().getPackage_id());
        params.put("data", String.valueOf(plugin.getLoginData()));
        params.putAll(plugin.getLoginExt());
        post(ApiUrls.userLoginUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                try {
                    JSONObject reply = new JSONObject((String) response);
                    if (reply.optInt("code", -1) != 0) {
                        listener.onLogin(2, reply.optString("msg"), null);
                        return;
                    }
                    JSONObject user = reply.getJSONObject("data");
                    userInfo = new UserInfo(user.getString("uid"), user.getString("token"));
                    listener.onLogin(1, reply.optString("msg"), user);
                } catch (JSONException e) {
                    listener.onLogin(2, "login data format error", null);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                listener.onLogin(2, errorMsg, null);
            }
        });
    }

    /**
     * Every pay result ends the payment in progress.
     */
    public void onChannelPay(int code, String msg, JSONObject data) {
        PayManager.getInstance().paying = false;
        listener.onPay(code, msg, data);
    }

    /**
     * Reports a paid order to its return url; the reply's code 0 means the platform took it.
     */
    public void onChannelPayReturn(String url, Map<String, Object> params, final OrderReturnCallBack callBack) {
        post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                try {
                    JSONObject reply = new JSONObject((String) response);
                    int code = reply.getInt("code");
                    if (code == 0) {
                        callBack.onSuccess(code, reply.optString("msg"), reply.optString("data"));
                    } else {
                        callBack.onFail(code, reply.optString("msg"));
                    }
                } catch (JSONException e) {
                    callBack.onFail(9012, "order return format error");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                callBack.onFail(code, errorMsg);
            }
        });
    }

    private void post(String url, Map<String, Object> params, ResponseCallback callback) {
        HttpRequest<Object> request = new HttpRequest<Object>();
        request.sign = Signer.sign(CharUtils.getSortString(params), "YOUR_SIGN_KEY");
        request.method = "POST";
        request.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        request.url = url;
        request.timeout = 10 * 1000;
        request.headers = ClientInfoWrapper.getHeader(topContext);
        HttpManager.getInstance().send(new BaseRequest(), request, callback);
    }
}
