package com.talvalio.sdk.net;

/**
 * The answer to HttpManager.send, given on the main thread.
 */
public interface NetCallback {
    /**
     * A 2xx answer; response is its body as a String.
     */
    void onSuccess(String url, Object response);

    /**
     * Any other status with its code and body, or -1 and the error when no answer came.
     */
    void onFailure(int code, String errorMsg);
}
