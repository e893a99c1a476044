package com.talvalio.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * What the reports say of the device.
 */
public final class DeviceInfo {
    private static DeviceInfo instance;
    private final String deviceModel;

    private DeviceInfo() {
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The device model comes from Build, so the context is not kept.
     */
    public static synchronized DeviceInfo instance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
