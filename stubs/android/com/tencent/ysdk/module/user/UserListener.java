package com.tencent.ysdk.module.user;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: the user callbacks that YSDKApi.setUserListener takes.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
