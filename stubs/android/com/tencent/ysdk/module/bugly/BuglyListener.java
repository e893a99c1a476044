package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: asks the game for extra data to attach to a crash report.
 */
public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
