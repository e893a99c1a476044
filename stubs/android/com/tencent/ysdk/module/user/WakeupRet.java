package com.tencent.ysdk.module.user;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: a wakeup notice; 3301 asks for a logout, 3302 and 3303 keep the login.
 */
public class WakeupRet {
    public int flag;
}
