/*
 * Runs each BaseRequest on a cached thread pool, then posts back to the main looper to deliver the
 * outcome, so callbacks may touch the UI. The BaseRequest's code and response fields are written
 * on the worker thread and read on the main thread only after that post.
 */
package com.talvalio.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and answers on the main looper: a 2xx status is onSuccess
 * with the body, anything else onFailure.
 */
public final class HttpManager {
    private static HttpManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void send(final BaseRequest baseRequest, final HttpRequest request, final NetCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                baseRequest.execute(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 to 299 count as success; every other status, and -1 when no
                        // answer came, goes to onFailure with the response text.
                        if (baseRequest.code >= 200 && baseRequest.code < 300) {
                            callback.onSuccess(request.url, baseRequest.response);
                        } else {
                            callback.onFailure(baseRequest.code, baseRequest.response);
                        }
                    }
                });
            }
        });
    }
}
