/*
 * Creates a payment order: request signs the given params, POSTs to the URL set beforehand with
 * setUrl, and converts the reply into the JSON object under "data". That object is stored in
 * payData and passed to the RequestCallback.
 */
package com.talvalio.sdk.pay;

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

import org.json.JSONException;
import org.json.JSONObject;

public final class PayRequester implements UrlRequester<JSONObject> {
    private String url;
    /**
     * Holds the data object from the latest successful response and is overwritten by each
     * request.
     */
    JSONObject payData;

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void request(final Map<String, Object> params, final RequestCallback<JSONObject> callback) {
        HttpRequest<Object> request = new HttpRequest<Object>();
        String sign = Signer.sign(CharUtils.getSortString(params),
                "YOUR_SIGN_KEY");
        request.sign = sign;
        request.method = "POST";
        request.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        request.url = url;
        request.timeout = 10 * 1000;
        // Headers come from the current top context at send time.
        request.headers = ClientInfoWrapper.getHeader(ChannelSdkManager.getInstance().getTopContext());
        HttpManager.getInstance().send(
                new BaseRequest(),
                request,
                new ResponseCallback() {

                    @Override
                    public final void onSuccess(String url, Object response) {
                        // The response is treated as a JSON string; a reply that isn't valid JSON
                        // or lacks a "data" object throws JSONException and is reported as error
                        // 9012.
                        String respJson = (String) response;
                        try {
                            JSONObject jsonObject = new JSONObject(respJson);
                            payData = jsonObject.getJSONObject("data");
                            callback.onSuccess(payData);
                        } catch (JSONException e) {
                            callback.onFailure(9012, "pay data format error");
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public final void onFailure(int errorCode, final String errMsg) {
                        // Network errors pass through with their original code and message.
                        callback.onFailure(errorCode, errMsg);

                    }
                });
    }

}
