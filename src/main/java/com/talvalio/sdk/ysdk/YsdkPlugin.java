/*
 * Adapts YSDK to the PluginProtocol interface that ChannelSdkManager drives: it initialises YSDK
 * and its listeners, starts a login or auto-login, forwards recharge requests, reports role data
 * and returns token data gathered at login. Control enters through splashAction and then
 * initActivity. Any payment or pay-result broadcast must come after initActivity, because
 * sendPayResultBroadcast builds on the static mainContext that initActivity sets. A pay call hands
 * YsdkPayListener the order number and keeps returnUrl statically so that later pay-result
 * broadcasts can attach it. Login state lives in YsdkData and YsdkUserListener, and getLoginData
 * and getPayData read it back.
 */
package com.talvalio.sdk.ysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.ysdk.database.PayDataManager;
import com.talvalio.sdk.ysdk.service.PayIntentService;
import com.talvalio.sdk.ysdk.ui.TalvalioBaseDialog;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdkPlugin implements PluginProtocol {

    /**
     * Set by initActivity; sendPayResultBroadcast and registerResultReceiver both use it, so
     * neither works before that call.
     */
    public static Context mainContext;
    /**
     * Set by splashAction; initActivity dereferences it, so splashAction has to run first.
     */
    public static Context firstContext;
    public static boolean isSameContext = false;
    public static boolean isInit = false;
    private static boolean isFirstLogin = true;
    private static boolean isRegistered = false;
    /**
     * Static copy of the returnUrl from the latest pay call; each pay call overwrites it, and
     * sendPayResultBroadcast attaches whichever value is current.
     */
    public static String returnUrl;
    private String gameRoleId;
    private String gameRoleName;
    private String gameRoleGrade;
    private String roleServiceID;
    private String roleServiceName;
    private String level;

    private boolean isStart = false;
    private StartServiceReceiver mStartServiceReceiver;


    @Override
    public void onExit(ExitListener listener) {

    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPayResult() {
        return null;
    }


    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void splashAction(Context context) {
        firstContext = context;
    }

    @Override
    public void logout() {
        // Logs out of YSDK, then reports code 7 to ChannelSdkManager, the same code
        // YsdkUserListener sends when it forces a logout.
        Log.d("YSDKonWindowClose", "logout");
        YSDKApi.logout();
        ChannelSdkManager.getInstance().onResult(7, null, null);
    }

    @Override
    public void initActivity(Context context) {
        mainContext = context;
        // mainContext must be assigned before this call, because registerResultReceiver uses it for
        // the package name and the registration.
        registerResultReceiver();
        // These calls only dereference the two contexts, so a NullPointerException here means a
        // context was left null, for example when splashAction never ran.
        firstContext.toString();
        context.toString();

        // Listeners are attached right after init; the user, anti-addiction and register-window
        // callbacks each get a separate YsdkUserListener bound to this context, and these share
        // only that class's static fields.
        YSDKApi.init(true);
        YSDKApi.setBuglyListener(new BuglyListener() {
            // Extra crash data is the current time as a yyyy-MM-dd HH:mm:ss timestamp inside a
            // fixed message, encoded with the platform default charset.
            @Override
            public byte[] OnCrashExtDataNotify()
            {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String message = "new Upload extra crashing message for bugly on " + dateFormat.format(date);
                return message.getBytes();
            }

            @Override
            public String OnCrashExtMessageNotify()
            {
                return null;
            }

        });
        YSDKApi.setUserListener(new YsdkUserListener(context));
        YSDKApi.setAntiAddictListener(new YsdkUserListener(context));
        YSDKApi.setAntiRegisterWindowCloseListener(new YsdkUserListener(context));
        YSDKApi.setAntiAddictLogEnable(false);

        // The pay store gets the application context rather than the activity passed in.
        PayDataManager.getInstance().init(context.getApplicationContext());
        // isStart belongs to this instance, so only the first initActivity on this object starts
        // PayIntentService with type 1. isRegistered is static and guards the receiver across
        // instances.
        if (!isStart) {
            sendPayResultBroadcast(null, 1, 1);
            isStart = true;
        }

        // isInit is set only after every step above has run, so an exception earlier leaves it
        // false.
        isInit = true;

    }

    @Override
    public void login(final Context context) {

        // When YSDK still holds a login record, no UI is shown: success (state 1) is reported
        // after 1500 ms through a Handler bound to the calling thread's Looper, so login must be
        // called on a thread that has one.
        if (isAutoLogin()) {
            com.tencent.mm.opensdk.utils.Log.d("autoLoginisautoLogin", "autoLogin");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                }
            }, 1500);

        } else {
            TalvalioBaseDialog talvalioBaseDialog = TalvalioBaseDialog.newInstance(context);
            talvalioBaseDialog.show();
        }

    }

    /**
     * A flag of 0 in the stored login record counts as a usable session; any other flag means no
     * auto-login and prints a message to stdout.
     */
    private boolean isAutoLogin() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return true;
        } else {
            System.out.println("登录用户不存在");
            return false;
        }
    }

    @Override
    public boolean isLogined() {

        // Answers from ChannelSdkManager's user info, not from YSDK, so a YSDK session on its own
        // does not count as logged in.
        return ChannelSdkManager.getInstance().getUserInfo() != null;
    }

    @Override
    public void ownLogined(JSONObject data) {

    }

    @Override
    public void loginDataCallback(JSONObject data) {

    }

    @Override
    public void accountSwitch(Context context) {
        Log.d("YSDKonWindowClose", "accountSwitch");
        Log.d("YSDKonWindowClose", Thread.currentThread().toString());
        Log.d("YSDKonWindowClose", context.getMainLooper().toString());
        // Logging out first also reports code 7 before the dialog for the next account appears.
        logout();
        TalvalioBaseDialog talvalioBaseDialog = TalvalioBaseDialog.newInstance(context);
        talvalioBaseDialog.show();

    }

    @Override
    public void pay(JSONObject payInfo) throws JSONException {

        // get throws JSONException for a missing key, so a payInfo lacking orderNumber, ysdk_ext,
        // zoneId or saveValue aborts before recharge, after returnUrl has already been
        // overwritten.
        returnUrl = payInfo.get("returnUrl").toString();
        String orderNumber = payInfo.get("orderNumber").toString();
        String ysdk_ext = payInfo.get("ysdk_ext").toString();

        InputStream inputStream = null;
        try {
            // The logo is the sample_yuanbao.png asset from the top context, decoded to a Bitmap
            // and re-encoded as PNG at quality 100 to get the byte array passed to recharge.
            inputStream = ChannelSdkManager.getInstance().getTopContext().getAssets().open("sample_yuanbao.png"); //根據圖片的文件名打開資源圖片
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream); //生成位圖
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] logoBytes = baos.toByteArray();

        // zoneId and saveValue are passed as strings and the third argument is fixed at false;
        // YsdkPayListener receives the top context and this order's number.
        YSDKApi.recharge(payInfo.get("zoneId").toString(),
                payInfo.get("saveValue").toString(),
                false,
                logoBytes,
                ysdk_ext,
                new YsdkPayListener(ChannelSdkManager.getInstance().getTopContext(), orderNumber));

    }

    @Override
    public void uploadRole(Map<String, Object> roleInfo) {


        // Each value is read with toString, so a missing key throws NullPointerException; the
        // level entry feeds both gameRoleGrade and level.
        gameRoleId = roleInfo.get("role_id").toString();
        gameRoleName = roleInfo.get("role_name").toString();
        gameRoleGrade = roleInfo.get("level").toString();
        roleServiceID = roleInfo.get("server_id").toString();
        roleServiceName = roleInfo.get("server_name").toString();
        String step = roleInfo.get("type").toString();
        level = roleInfo.get("level").toString();
        Log.e("uploadRole", "gameRoleId" + gameRoleId);
        Log.e("uploadRole", "gameRoleName" + gameRoleName);
        Log.e("uploadRole", "gameRoleGrade" + gameRoleGrade);
        Log.e("uploadRole", "roleServiceID" + roleServiceID);
        Log.e("uploadRole", "roleServiceName" + roleServiceName);

        // create, upgrade and start all send the same report: the current time in milliseconds,
        // the level parsed as a long (a non-numeric level throws NumberFormatException), and -1
        // and null as the last two arguments; any other type is only logged.
        if (step.equals("create")) {
            YSDKApi.reportGameRoleInfo(roleServiceID,
                    roleServiceName,
                    gameRoleId,
                    gameRoleName,
                    System.currentTimeMillis(),
                    Long.parseLong(level),
                    -1,
                    null);
        }

        if (step.equals("upgrade")) {
            YSDKApi.reportGameRoleInfo(roleServiceID,
                    roleServiceName,
                    gameRoleId,
                    gameRoleName,
                    System.currentTimeMillis(),
                    Long.parseLong(level),
                    -1,
                    null);
        }

        if (step.equals("start")) {
            YSDKApi.reportGameRoleInfo(roleServiceID,
                    roleServiceName,
                    gameRoleId,
                    gameRoleName,
                    System.currentTimeMillis(),
                    Long.parseLong(level),
                    -1,
                    null);
        }


    }

    @Override
    public void onDestroy(Context context) {
        // Only the receiver is removed here; YSDK itself is not torn down.
        unregisterResultReceiver();
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // Both ext maps carry only channel_sdk_version from the channel config; if reading it
        // throws JSONException, the map comes back empty rather than null.
        HashMap<String, Object> loginExt = new HashMap<>();

        try {
            loginExt.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginExt;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> payExt = new HashMap<>();

        try {
            payExt.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payExt;
    }

    @Override
    public JSONObject getLoginData() {

        // Returns null, not a partial object, if any put throws.
        JSONObject callInfo = new JSONObject();
        try {
            callInfo.put("openid", YsdkData.getInstance().getOpenid());
            callInfo.put("accesstoken", YsdkData.getInstance().getAccessToken());
            callInfo.put("login_type", YsdkUserListener.getLogin_type());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return callInfo;
    }

    @Override
    public JSONObject getPayData() {
        JSONObject callInfo = new JSONObject();
        try {
            callInfo.put("openid", YsdkData.getInstance().getOpenid());
            callInfo.put("pay_token", YsdkData.getInstance().getPayToken());
            callInfo.put("access_token", YsdkData.getInstance().getAccessToken());
            callInfo.put("type", YsdkUserListener.getLogin_type());
            callInfo.put("pf", YsdkData.getInstance().getPf());
            callInfo.put("pfkey", YsdkData.getInstance().getPfkey());
            // refreshToken is added only for "wx" logins, matching YsdkUserListener, which stores
            // a refresh token only for platform 2.
            if (YsdkUserListener.getLogin_type().equals("wx")) {
                callInfo.put("refreshToken", YsdkData.getInstance().getRefreshToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return callInfo;
    }


    /**
     * broadcastType 0 handles a single order: the intent carries the order number, result code and
     * returnUrl, and PayIntentService.sendRequest and PayDataManager.addInfo are called with state
     * 0. Any other type only puts type 1 into the intent, so orderNum and resultCode are ignored,
     * as in the (null, 1, 1) call from initActivity.
     */
    public static void sendPayResultBroadcast(String orderNum, int resultCode, int broadcastType) {
        Intent intent = new Intent(mainContext, PayIntentService.class);
        if (broadcastType == 0) {
            intent.putExtra("type", 0);
            intent.putExtra("ordernum", orderNum);
            intent.putExtra("result", resultCode);
            intent.putExtra("clinetid", returnUrl);
            PayIntentService.sendRequest(orderNum, 0, returnUrl);
            PayDataManager.getInstance().addInfo(orderNum, 0, returnUrl);
        } else {
            intent.putExtra("type", 1);
        }
        mainContext.startService(intent);
    }

    /**
     * isRegistered is static, so at most one receiver is registered per process, even across
     * activities, until onDestroy unregisters it.
     */
    private void registerResultReceiver() {
        if (isRegistered) return;
        isRegistered = true;
        // The action is the package name plus YSDKPAY, the same string StartServiceReceiver checks
        // again on receipt.
        String broadCastStr = mainContext.getPackageName() + "YSDKPAY";
        IntentFilter intentFilter = new IntentFilter(
                broadCastStr);
        mStartServiceReceiver = new StartServiceReceiver();
        mainContext.registerReceiver(mStartServiceReceiver, intentFilter);
    }

    private void unregisterResultReceiver() {
        try {
            // If this instance registered nothing, unregisterReceiver throws; the exception is
            // swallowed and isRegistered keeps its value.
            mainContext.unregisterReceiver(mStartServiceReceiver);
            isRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initYsdk(Context context) {
    }


    /**
     * Each broadcast whose action matches starts PayIntentService again with type 1.
     */
    public static class StartServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramIntent) {
            String broadCastStr = context.getPackageName() + "YSDKPAY";
            if (paramIntent.getAction().equals(broadCastStr)) {
                sendPayResultBroadcast(null, 0, 1);

            }
        }
    }


}
