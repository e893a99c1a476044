/*
 * Uploads role data with one delayed retry. request stores the params and the caller's callback,
 * builds two ResponseCallbacks and sends with retryCallback. If that first GET fails, a
 * main-looper Handler resends the same params after two minutes using uploadCallback. The caller
 * therefore sees a failure only after both attempts fail, and a success from either attempt. send
 * builds and signs each request for both paths.
 */
package com.talvalio.sdk.role;

import android.os.Handler;
import android.os.Looper;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.BaseRequest;
import com.talvalio.sdk.net.HttpManager;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.Signer;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.request.UrlRequester;
import com.talvalio.sdk.request.UrlRequester.RequestCallback;
import com.talvalio.sdk.utils.CharUtils;

import java.util.Map;

public final class RoleUploader implements UrlRequester<String> {
    private String url;
    ResponseCallback uploadCallback;
    Map<String, Object> roleParams;
    /**
     * Used only for the first attempt; its failure branch is what schedules the resend.
     */
    private ResponseCallback retryCallback;
    private RequestCallback<String> callback;

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void request(final Map roleParams, final RequestCallback callback) {
        // These fields are overwritten on every call. A delayed resend keeps this call's params and
        // callback, so a newer request in between changes neither.
        this.roleParams = roleParams;
        this.callback = callback;
        final ResponseCallback uploadCallback = new ResponseCallback() {

            @Override
            public void onSuccess(final String url, final Object response) {
                callback.onSuccess("upload role success");
            }

            @Override
            public void onFailure(final int errorCode, final String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }
        };
        this.uploadCallback = uploadCallback;
        retryCallback = new ResponseCallback() {
            @Override
            public final void onSuccess(final String url, final Object response) {
                callback.onSuccess("upload role success");
            }

            @Override
            public final void onFailure(final int errorCode, final String errMsg) {
                // 120000 ms is two minutes; posting to the main looper runs the resend there
                // regardless of the calling thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The resend uses uploadCallback, whose failure goes straight to the
                        // caller, so there is no third attempt.
                        send(roleParams, uploadCallback);
                    }
                }, 120000);
            }
        };
        send(this.roleParams, retryCallback);
    }

    final void send(final Map params, final ResponseCallback callback) {
        HttpRequest<Object> request = new HttpRequest<Object>();
        request.headers = ClientInfoWrapper.getHeader(ChannelSdkManager.getInstance().getTopContext());
        request.sign = Signer.sign(CharUtils.getSortString(params), "YOUR_SIGN_KEY");
        // Computes the same signature a second time only to write it to the dev log.
        Logger.dev().i(Signer.sign(CharUtils.getSortString(params), "YOUR_SIGN_KEY"));
        request.method = "GET";
        request.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        request.url = url;
        request.timeout = 10 * 1000;
        HttpManager.getInstance().send(new BaseRequest(), request, callback);
    }


}
