package com.tencent.ysdk.module.user;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: a login record. flag 0 is a valid login; platform 1 is QQ, 2 is WeChat; login type 2 is a
 * token refresh.
 */
public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public int loginType;
    public String accessToken;
    public String payToken;
    public String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getLoginType() {
        return loginType;
    }
}
