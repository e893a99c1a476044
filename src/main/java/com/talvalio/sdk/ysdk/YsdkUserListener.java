/*
 * Receives YSDK login, wakeup, anti-addiction and register-window callbacks and turns them into
 * ChannelSdkManager results. On a successful login it copies tokens and pf data from YSDK's stored
 * login record into YsdkData, and records the login type in a static field that YsdkPlugin reads
 * when it builds login and pay data. Success is reported with state 1. A failure is shown as a
 * long toast and reported with state 2; some failure and wakeup flags also log out and report code
 * 7.
 */
package com.talvalio.sdk.ysdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YsdkUserListener implements UserListener, AntiAddictListener, AntiRegisterWindowCloseListener {
    private Context context;
    /**
     * Static, so every instance and YsdkPlugin see the type from the latest successful platform 1
     * or 2 login; it is null until set.
     */
    private static String login_type;
    /**
     * Set to true on a login success that is not a token refresh; this class never resets it.
     */
    public static boolean islogin;
    public static String LOGIN_TYPE_QQ = "qq";
    public static String LOGIN_TYPE_WX = "wx";
    public static String LOGIN_TYPE_PHONE = "phone";

    public YsdkUserListener(Context context) {
        this.context = context;
    }

    public static String getLogin_type() {
        return login_type;
    }

    public static void setLogin_type(String login_type) {
        YsdkUserListener.login_type = login_type;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        String tips;
        // Starts at 2 (failure), and only the success branch changes it to 1, so every other flag
        // is reported as a failure.
        int loginState = 2;

        switch (ret.flag) {
            case 0:     // 登录成功
                if (ret.getLoginType() == 2) { //表明是token刷新流程, 不需要处理
                    Log.d("OnLoginNotify", "token刷新正常不需要处理" + ret.getLoginType());
                    return;
                }
                islogin = true;
                Log.d("YSDKOnLoginNotify", islogin + "");
                // Tokens come from a fresh read of the stored login record, not from ret; pf and
                // pf_key are stored for every platform.
                UserLoginRet userLoginRet = new UserLoginRet();
                YSDKApi.getLoginRecord(userLoginRet);
                YsdkData.getInstance().pf(userLoginRet.pf).pfkey(userLoginRet.pf_key);
                // Platform 1 stores "qq" with the access token, pay token and openid; platform 2
                // stores "wx" plus the refresh token. Any other platform leaves the login type and
                // tokens as they were but is still reported as success.
                switch (userLoginRet.platform) {
                    case 1:
                        setLogin_type(LOGIN_TYPE_QQ);
                        YsdkData.getInstance().accessToken(userLoginRet.getAccessToken()).payToken(userLoginRet.getPayToken()).openid(userLoginRet.open_id);
                        Log.d("YsdkPluginaopenidQQ", userLoginRet.open_id);
                        break;
                    case 2:
                        setLogin_type(LOGIN_TYPE_WX);
                        YsdkData.getInstance().accessToken(userLoginRet.getAccessToken()).payToken(userLoginRet.getPayToken()).openid(userLoginRet.open_id).setRefreshToken(userLoginRet.getRefreshToken());
                        break;
                }
                tips = "登录成功";
                loginState = 1;
                break;
            case 1001:  // 用户取消了QQ授权
            case 2002:
                tips = "用户取消授权，请重试";
                break;
            case 1002:  // 手Q返回错误
                tips = "QQ登录失败，请重试";
                break;
            case 1003:  // 手Q登录异常
                tips = "QQ登录异常，请重试";
                break;
            case 1004:  // 手Q未安装
                tips = "手机未安装手Q，请安装后重试";
                break;
            case 1005:  // 手Q版本太低
                tips = "手机手Q版本太低，请升级后重试";
                break;
            case 2000:  // 微信未安装
                tips = "手机未安装微信，请安装后重试";
                break;
            case 2001:  // 微信版本太低
                tips = "手机微信版本太低，请升级后重试";
                break;
            case 2004:  // 微信登录失败
                tips = "微信登录失败，请重试";
                break;
            case 2003:  // 用户拒绝微信授权
                tips = "用户拒绝了授权，请重试";
                break;
            case 3100:  // 未登录、或者之前的登录过期
                tips = "您尚未登录或者之前的登录已过期，请重试";
                break;
            case 3101:
                // Flags 3101 and 3105 report code 7 and log out of YSDK before the failure is
                // reported, whereas 3100 and 3103 keep the session.
                ChannelSdkManager.getInstance().onResult(7, null, null);
                YSDKApi.logout();
                tips = "您的账号没有进行实名认证，请实名认证后重试";
                break;
            case 3103://需要完成实名认证后才可以登录
                Log.d("YsdkPlugin","Login_NeedRegisterRealName");
                tips = "您的账号没有进行实名认证，请完成实名认证后重试";
                break;
            case 3105:
                ChannelSdkManager.getInstance().onResult(7, null, null);
                YSDKApi.logout();
                tips = "您已退出登陆";
                break;
            default:
                tips = "登录失败，授权未成功";
                break;
        }
        // Example: flag 1004 leaves loginState at 2, shows the not-installed toast, then calls
        // onChannelLogined(2, tips, null); a token refresh returns early and never reaches this
        // point.
        if (loginState != 1) {
            Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
        }
        ChannelSdkManager.getInstance().onChannelLogined(loginState, tips, null);
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {

        // Flags 3302 and 3303 are ignored, and 3301 logs out and reports code 7; any other flag
        // logs out without telling ChannelSdkManager.
        if (3302 == ret.flag || ret.flag == 3303) {
            return;
        }

        if(ret.flag == 3301){
            YSDKApi.logout();
            ChannelSdkManager.getInstance().onResult(7, null, null);
            return;
        }
        YSDKApi.logout();
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {

    }

    /**
     * In both anti-addiction callbacks only ret.ret 0 is passed to YSDKDemoApi.executeInstruction
     * with this listener's context; other values are dropped.
     */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            Log.d("YSDKkkkkk", "登录限制的防沉迷回调");
            YSDKDemoApi.executeInstruction(ret, context);
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            Log.d("YSDK", "时长限制的防沉迷回调");
            YSDKDemoApi.executeInstruction(ret, context);
        }
    }

    /**
     * Only a toast is shown; no login state is changed or reported.
     */
    @Override
    public void onWindowClose() {
        Log.d("YSDKonWindowClose", "onWindowClose");
        Toast.makeText(context, "请重新登录游戏", Toast.LENGTH_LONG).show();
    }
}
