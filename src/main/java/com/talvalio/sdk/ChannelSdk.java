/*
 * Reports the SDK version and debug flag by reading the shared Configurationer settings on each
 * call, so they always match talvalio_sdk.json.
 */
package com.talvalio.sdk;

import com.talvalio.sdk.config.Configurationer;

/**
 * The SDK's own version and debug mode, from the settings.
 */
public final class ChannelSdk {
    private static ChannelSdk instance;

    /**
     * Created lazily on first call; synchronized, so concurrent first callers share one instance.
     */
    public static synchronized ChannelSdk getInstance() {
        if (instance == null) {
            instance = new ChannelSdk();
        }
        return instance;
    }

    public String getSdkVersion() {
        return Configurationer.getInstance().getSdkVersion();
    }

    public boolean isDebug() {
        return Configurationer.getInstance().isDebug();
    }
}
