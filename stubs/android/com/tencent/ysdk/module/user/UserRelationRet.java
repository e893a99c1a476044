package com.tencent.ysdk.module.user;

/**
 * Stand-in for part of Tencent's YSDK sign-in and billing service, which no registry here serves: the relation answer, of which the plug-in reads nothing.
 */
public class UserRelationRet {
}
