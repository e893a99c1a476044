package com.tencent.ysdk.module.pay;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: a recharge result. flag 0 is an answered call; paid says whether the player paid.
 */
public class PayRet {
    public int flag;
    public boolean paid;
    public String msg;
}
