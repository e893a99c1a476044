/*
 * Sends a channel activation request with one retry: init() creates or reuses the singleton, whose
 * constructor snapshots configuration values into params, then sendInitRequest signs them and
 * sends a GET to the activation URL. createCallback picks the callback by attempt number, so a
 * first failure posts a message that the handler turns into one resend after five seconds, and a
 * second failure is dropped. Success clears the context and the static instance, so a later init()
 * starts over.
 */
package com.talvalio.sdk.init;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.net.BaseRequest;
import com.talvalio.sdk.net.HttpManager;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.NetCallback;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.Signer;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道初始化
 */
public final class InitManager {
    private Map<String, Object> params;
    private String gameAppid = null;
    private String sdkVersion = null;
    private String channelId = null;
    private String sdkChannel = null;
    private String packageId = null;
    Context context;
    static InitManager instance;

    private InitManager(Context c) {
        this.context = c;
        this.params = new HashMap<String, Object>();
        gameAppid = Configurationer.getInstance().getGame_appid();
        sdkVersion = ChannelSdk.getInstance().getSdkVersion();
        channelId = Configurationer.getInstance().getChannel_id();
        sdkChannel = Configurationer.getInstance().getSdkchannel();
        packageId = Configurationer.getInstance().getPackage_id();
        params.put("APIVersion", "0.6.0");
        params.put("game_appid", gameAppid);
        params.put("sdk_version", sdkVersion);
        params.put("channel_id", channelId);
        params.put("sdk_channel", sdkChannel);
        params.put("package_id", packageId);
        params.put("device", "android");
        // Taken once at construction, so the retry carries the original time.
        params.put("time", String.valueOf(System.currentTimeMillis()));
    }


    /**
     * Each call sends a new request, even if an earlier one is still pending.
     */
    public synchronized static void init(Context context) {
        ClientInfoWrapper.init(context);
        if (instance == null) {
            instance = new InitManager(context);
        }
        instance.sendInitRequest(0);
    }

    final void sendInitRequest(final int retry) {
        HttpRequest<Object> request = new HttpRequest<Object>();
        String sign = Signer.sign(CharUtils.getSortString(params), "YOUR_SIGN_KEY");
        request.sign = sign;
        request.method = "GET";
        request.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        request.url = ApiUrls.activationUrl;
        request.timeout = 10 * 1000;
        request.headers = ClientInfoWrapper.getHeader(context);
        HttpManager.getInstance().send(new BaseRequest(), request,
                createCallback(retry));
    }

    private NetCallback createCallback(final int retry) {
        // Attempt 0 gets a callback that schedules a resend; any other value, such as the 1 passed
        // from the handler, gets a no-op retry, which caps attempts at two.
        switch (retry) {
            case 0:
                return new InitCallback() {
                    @Override
                    final void retry() {
                        handler.sendEmptyMessageDelayed(1, 5 * 1000);
                    }
                };
            default:
                return new InitCallback() {
                    @Override
                    final void retry() {

                    }
                };
        }

    }

    abstract class InitCallback extends ResponseCallback {
        abstract void retry();

        @Override
        public final void onSuccess(final String url, final Object response) {
            // Dropping both lets a later init() build a new manager with fresh configuration and
            // timestamp.
            if (context != null) {
                context = null;
            }
            if (instance != null) {
                instance = null;
            }
        }

        @Override
        public final void onFailure(int errorCode, final String errMsg) {
            retry();
        }
    }

    /**
     * Created during construction, this Handler binds to the looper of the thread calling init(),
     * which must have one.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // The handler acts only on what 1, which triggers the second attempt.
            if (msg.what == 1) {
                sendInitRequest(1);

            }
        }
    };

}
