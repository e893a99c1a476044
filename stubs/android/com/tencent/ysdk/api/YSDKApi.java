package com.tencent.ysdk.api;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Tencent's YSDK sign-in and billing service, which no registry here serves. It is
 * not the service: it keeps one login record in memory and tells the user listener of each login,
 * answers every recharge unpaid unless a test's own call to setRechargePaid(true) says otherwise,
 * and keeps the last recharge and role report so that a test or run can show them. The listeners
 * it is given stay readable, as the service would call them.
 */
public final class YSDKApi {
    public static final int FLAG_NOT_LOGGED_IN = 3100;

    public static String mainActivity;
    public static boolean initialised;
    public static BuglyListener buglyListener;
    public static UserListener userListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;
    public static boolean antiAddictLogEnable;
    /** zoneId, saveValue, ext and logo of the last recharge. */
    public static Map<String, Object> lastRecharge;
    /** The arguments of the last reportGameRoleInfo. */
    public static Map<String, Object> lastRoleInfo;
    private static UserLoginRet loginRecord;
    private static boolean rechargePaid;

    private YSDKApi() {
    }

    public static void setMainActivity(String activityName) {
        mainActivity = activityName;
    }

    public static void init(boolean isMainProcess) {
        initialised = isMainProcess;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnable = enable;
    }

    /**
     * Keeps a new login record for the platform (QQ is 1, WX 2; only WX has a refresh token) and
     * tells the user listener with flag 0.
     */
    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.loginType = 1;
        ret.platform = platform == ePlatform.QQ ? 1 : 2;
        ret.open_id = platform.name().toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
        ret.pf = "desktop_m_" + platform.name().toLowerCase();
        ret.pf_key = "pfkey_" + ret.open_id;
        ret.accessToken = "access_" + UUID.randomUUID();
        ret.payToken = "pay_" + UUID.randomUUID();
        if (platform == ePlatform.WX) {
            ret.refreshToken = "refresh_" + UUID.randomUUID();
        }
        loginRecord = ret;
        UserLoginRet notice = new UserLoginRet();
        getLoginRecord(notice);
        userListener.OnLoginNotify(notice);
    }

    /**
     * Fills ret with the kept login record, or sets FLAG_NOT_LOGGED_IN when there is none.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        if (loginRecord == null) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            return ret.flag;
        }
        ret.flag = loginRecord.flag;
        ret.loginType = loginRecord.loginType;
        ret.platform = loginRecord.platform;
        ret.open_id = loginRecord.open_id;
        ret.pf = loginRecord.pf;
        ret.pf_key = loginRecord.pf_key;
        ret.accessToken = loginRecord.accessToken;
        ret.payToken = loginRecord.payToken;
        ret.refreshToken = loginRecord.refreshToken;
        return ret.flag;
    }

    public static void logout() {
        loginRecord = null;
    }

    /** Only a test's own call sets the stand-in to answer paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        lastRecharge = new LinkedHashMap<>();
        lastRecharge.put("zoneId", zoneId);
        lastRecharge.put("saveValue", saveValue);
        lastRecharge.put("ext", ysdkExt);
        lastRecharge.put("logo", appResData);
        PayRet ret = new PayRet();
        ret.paid = rechargePaid && loginRecord != null;
        ret.flag = ret.paid ? 0 : -1;
        ret.msg = ret.paid ? "paid" : "not paid";
        listener.OnPayNotify(ret);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCreateTime, long level, long totalCash,
                                          HashMap<String, String> params) {
        lastRoleInfo = new LinkedHashMap<>();
        lastRoleInfo.put("zoneId", zoneId);
        lastRoleInfo.put("zoneName", zoneName);
        lastRoleInfo.put("roleId", roleId);
        lastRoleInfo.put("roleName", roleName);
        lastRoleInfo.put("roleCreateTime", roleCreateTime);
        lastRoleInfo.put("level", level);
        lastRoleInfo.put("totalCash", totalCash);
        lastRoleInfo.put("params", params);
    }
}
