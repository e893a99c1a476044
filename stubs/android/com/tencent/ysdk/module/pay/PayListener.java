package com.tencent.ysdk.module.pay;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: told the result of YSDKApi.recharge.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
