/*
 * Installs a process-wide handler for uncaught exceptions that posts the crash stack trace, with
 * user, game and device fields, to the crash log endpoint before handing the crash to the handler
 * that was installed before it. install caches the request header and the previous default
 * handler, and uncaughtException reuses both. The static flags are shared across crashes:
 * reportSent records that a report was delivered so a later crash skips posting, and isCrashing is
 * set while a report is in flight.
 */
package com.talvalio.sdk.crash;

import android.content.Context;

import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.BaseRequest;
import com.talvalio.sdk.net.HttpManager;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.utils.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was the default when install ran; uncaughtException ends by passing the crash
     * to it.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private static String header;
    /**
     * Public so other code can see that a report is being posted. It is cleared when the post
     * fails, or after the success path has handed the crash on.
     */
    public static boolean isCrashing;
    static boolean reportSent;
    private Context mContext;
    private String message = "\u5e94\u7528\u5f00\u5c0f\u5dee\u4e86\uff0c\u7a0d\u540e\u91cd\u542f\uff01";

    public static void install(Context context) {
        try {
            // The header is built once and kept for every report; if building it fails here,
            // uncaughtException tries again.
            if (null == header) {
                header = ClientInfoWrapper.getHeader(context);
            }
        } catch (Exception e) {
        }
        if (instance == null) {
            instance = new CrashHandler();
        }
        instance.mContext = context;
        // The previous default is captured before it is replaced, so the chain to the earlier
        // handler is kept.
        instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable ex) {
        boolean hasThrowable = true;
        if (ex == null) {
            hasThrowable = false;
        } else {
            String stackTrace;
            if (null == header) {
                header = ClientInfoWrapper.getHeader(mContext);
            }
            ex.printStackTrace();
            Logger.dev().i("ex:");
            // The stack trace of the exception and then of each cause in turn is written into one
            // string for the report.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            stackTrace = stringWriter.toString();
            isCrashing = true;
            // Once a report has succeeded, later crashes go straight to the previous handler
            // without posting again.
            if (reportSent) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                DeviceInfo deviceInfo = DeviceInfo.instance(mContext);
                JSONObject topic = new JSONObject();
                try {
                    // The body follows a log-store layout: a topic, a source and a __logs__ array
                    // holding one entry with the crash fields.
                    topic.put("__topic__", "topic");
                    topic.put("__source__", "__source__");
                    JSONArray logs = new JSONArray();
                    JSONObject logEntry = new JSONObject();
                    logEntry.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
                    logEntry.put("game_appid", Configurationer.getInstance().getGame_appid());
                    logEntry.put("channel_id", Configurationer.getInstance().getChannel_id());
                    logEntry.put("package_id", Configurationer.getInstance().getPackage_id());
                    logEntry.put("ua", deviceInfo.getDeviceModel());
                    logEntry.put("exceptionInfo", stackTrace);
                    logs.put(logEntry);
                    topic.put("__logs__", logs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.dev().e("ex:" + stackTrace);
                HttpRequest httpRequest = new HttpRequest();
                httpRequest.url = ApiUrls.httpCodeUrl;
                httpRequest.headers = header;
                httpRequest.body = topic.toString();
                httpRequest.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                // The request timeout is 3000 ms. The two 2000 ms sleeps that follow keep the
                // crashing thread alive for about 4000 ms, which gives the post time to finish
                // before the crash is handed on.
                httpRequest.timeout = 3000;
                httpRequest.method = "POST";

                // Once the report is delivered, hand the crash over to the previous handler
                HttpManager.getInstance().send(new BaseRequest(), httpRequest, new ResponseCallback() {
                    @Override
                    public final void onFailure(int code, String errorMsg) {
                        isCrashing = false;
                    }

                    @Override
                    public final void onSuccess(String response, Object result) {
                        Logger.dev().i("bug report successufl");
                        reportSent = true;
                        defaultHandler.uncaughtException(thread, ex);
                        isCrashing = false;
                    }
                });
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
            }
        }
        // With no throwable there is nothing to report, so the crash goes straight to the previous
        // handler.
        if (!hasThrowable && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            // The second wait is reached after reporting or after the reportSent shortcut, before
            // the final hand-off.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
