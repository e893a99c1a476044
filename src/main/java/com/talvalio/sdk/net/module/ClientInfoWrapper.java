/*
 * Builds the Client-Info JSON string once per process and caches it in a static field. getHeader
 * calls init itself, so callers need not call init first.
 */
package com.talvalio.sdk.net.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talvalio.sdk.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client description that every request sends as its Client-Info header: the app's package
 * and version, the device model and the OS.
 */
public final class ClientInfoWrapper {
    private static String header;

    private ClientInfoWrapper() {
    }

    /**
     * The null check runs under the class lock, so concurrent first calls build the header once
     * and later calls return at once.
     */
    public static synchronized void init(Context context) {
        if (header == null) {
            header = build(context);
        }
    }

    public static String getHeader(Context context) {
        init(context);
        return header;
    }

    private static String build(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            try {
                info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                info.put("version", "");
            }
            info.put("model", DeviceInfo.instance(context).getDeviceModel());
            info.put("os", "Android " + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
