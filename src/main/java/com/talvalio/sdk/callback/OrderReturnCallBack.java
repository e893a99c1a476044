package com.talvalio.sdk.callback;

/**
 * The outcome of reporting a paid order to its return url.
 */
public interface OrderReturnCallBack {
    void onSuccess(int code, String msg, String data);

    void onFail(int code, String msg);
}
