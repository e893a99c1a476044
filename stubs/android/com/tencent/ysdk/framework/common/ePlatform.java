package com.tencent.ysdk.framework.common;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: the two platforms the login picker offers.
 */
public enum ePlatform {
    QQ, WX
}
