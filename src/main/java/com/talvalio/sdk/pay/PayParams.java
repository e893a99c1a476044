/*
 * Snapshots the fields an order request needs at construction: configuration ids, SDK version, the
 * user's token and uid, the plugin's pay data as a JSON string, and a debug flag.
 */
package com.talvalio.sdk.pay;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;

import org.json.JSONObject;

public final class PayParams {
    String gameAppid = null;
    String sdkVersion = null;
    String channelId = null;
    String sdkChannel = null;
    String packageId = null;
    String payData = null;
    /**
     * Set to 1 when ChannelSdk reports debug mode, otherwise 0.
     */
    Integer debugMode = 0;
    String uid = "";
    private String token = "null";

    public PayParams() {
        gameAppid = Configurationer.getInstance().getGame_appid();
        sdkVersion = ChannelSdk.getInstance().getSdkVersion();
        channelId = Configurationer.getInstance().getChannel_id();
        sdkChannel = Configurationer.getInstance().getSdkchannel();
        packageId = Configurationer.getInstance().getPackage_id();
        token = ChannelSdkManager.getInstance().getUserInfo().getToken();
        uid = ChannelSdkManager.getInstance().getUserInfo().getUid();
        JSONObject pay = ChannelSdkManager.getPlugin().getPayData();
        // Left null when the plugin supplies no pay data.
        if (pay != null) {
            payData = pay.toString();
        }
        if (ChannelSdk.getInstance().isDebug()) {
            debugMode = 1;
        }
    }
}
