package com.talvalio.sdk.request;

import java.util.Map;

/**
 * Sends params to the url that was set and tells the callback the outcome.
 */
public interface UrlRequester<T> {
    void setUrl(String url);

    void request(Map<String, Object> params, RequestCallback<T> callback);

    interface RequestCallback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode, String errMsg);
    }
}
