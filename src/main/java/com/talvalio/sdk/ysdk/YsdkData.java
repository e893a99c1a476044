/*
 * Holds the current YSDK login tokens in one process-wide instance. Every setter except
 * setRefreshToken returns this, so a login handler can chain them in one expression, while the
 * refresh token is set on its own. Nothing here clears the values; they stay until overwritten.
 */
package com.talvalio.sdk.ysdk;

/**
 * The YSDK login's tokens, stored by YsdkUserListener and read by YsdkPlugin.
 */
public final class YsdkData {
    /**
     * Created on the first getInstance call; each token stays null until it is set.
     */
    private static YsdkData instance;
    private String pf;
    private String pfkey;
    private String accessToken;
    private String payToken;
    private String openid;
    private String refreshToken;

    public static synchronized YsdkData getInstance() {
        if (instance == null) {
            instance = new YsdkData();
        }
        return instance;
    }

    public YsdkData pf(String pf) {
        this.pf = pf;
        return this;
    }

    public YsdkData pfkey(String pfkey) {
        this.pfkey = pfkey;
        return this;
    }

    public YsdkData accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public YsdkData payToken(String payToken) {
        this.payToken = payToken;
        return this;
    }

    public YsdkData openid(String openid) {
        this.openid = openid;
        return this;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPf() {
        return pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
