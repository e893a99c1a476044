package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: told when the real-name window closes.
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
