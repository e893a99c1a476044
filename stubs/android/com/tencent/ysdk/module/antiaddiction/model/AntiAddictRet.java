package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: an anti-addiction instruction. ret 0 means it is to be carried out; its type says whether
 * it only tells the player or logs the player out (TYPE_LOGOUT).
 */
public class AntiAddictRet {
    public static final String TYPE_LOGOUT = "logout";

    public int ret;
    public String type;
    public String title;
    public String content;
}
