/*
 * Runs one payment at a time: pay2 rejects calls while paying is set, arms a 15-second timeout,
 * merges order fields from PayParams and the plugin into the caller's map, and has a PayRequester
 * create the order. The returned data object goes to startChannelPay, which hands it to the
 * channel plugin. Request failures and malformed order data clear the flag and report code 2
 * through onChannelPay, and a timeout with the flag still set reports code 5 through onResult.
 */
package com.talvalio.sdk.pay;

import android.os.Handler;
import android.widget.Toast;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.request.UrlRequester;
import com.talvalio.sdk.request.UrlRequester.RequestCallback;
import com.talvalio.sdk.url.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayManager {
    private UrlRequester<JSONObject> mProvider;
    private RequestCallback<JSONObject> callback;
    private static PayManager instance;
    /**
     * In this class only the timeout, a request failure or a JSONException in startChannelPay
     * clears it; a successful order leaves it set.
     */
    public boolean paying;
    private Handler handler;
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Reports only if nothing cleared the flag first, then clears it so the next pay2 call
            // is accepted.
            if (paying) {
                ChannelSdkManager.getInstance().onResult(
                        5, "no pay result from sdk",
                        null);
            }
            paying = false;
        }
    };

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private Map<String, Object> payParams;

    public synchronized void pay2(final Map<String, Object> params) {
        // A repeat call only shows a toast, and any failure to show it is caught.
        if (paying) {
            Logger.debug().i("is in paying");

            try {
                Toast.makeText(ChannelSdkManager.getInstance().getTopContext(), "正在支付中请稍后", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        paying = true;
        payParams = params;
        // new Handler() binds to the calling thread's looper; removing the old task leaves a
        // single pending timeout.
        if (handler == null) {
            handler = new Handler();
        } else {
            try {
                handler.removeCallbacks(timeoutTask);
            } catch (Exception e) {

            }
        }
        handler.postDelayed(timeoutTask, 15 * 1000);
        mProvider = new PayRequester();
        mProvider.setUrl(ApiUrls.createOrderUrl);
        // Created once and reused for every later payment.
        if (callback == null) {
            callback = new RequestCallback<JSONObject>() {
                @Override
                public final void onSuccess(final JSONObject response) {
                    startChannelPay(response);
                }

                @Override
                public final void onFailure(int errorCode, final String errMsg) {
                    paying = false;
                    ChannelSdkManager.getInstance().onChannelPay(
                            2, errMsg, null);
                }
            };
        }
        PayParams payParam = new PayParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("game_appid", payParam.gameAppid);
        map.put("sdk_version", payParam.sdkVersion);
        map.put("channel_id", payParam.channelId);
        map.put("sdk_channel", payParam.sdkChannel);
        map.put("package_id", payParam.packageId);
        map.put("isdebug", payParam.debugMode);
        map.put("data", payParam.payData);
        map.put("uid", payParam.uid);
        map.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
        Map<String, Object> m = ChannelSdkManager.getPlugin().getPayExt();
        if (m != null && m.size() > 0) {
            map.putAll(m);
        }
        // Writes into the caller's map; values built here replace caller values under the same
        // keys.
        params.putAll(map);
        mProvider.request(params, callback);
    }


    final synchronized void startChannelPay(JSONObject payData) {
        try {
            ChannelSdkManager.getPlugin().pay(payData);
        } catch (JSONException e) {
            paying = false;
            ChannelSdkManager.getInstance().onChannelPay(
                    2, "Order info error", null);
        }
    }

}
