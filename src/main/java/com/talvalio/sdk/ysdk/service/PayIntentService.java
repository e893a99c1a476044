/*
 * Background worker that retries one pending payment confirmation per run and schedules the next
 * run. IntentService handles intents one at a time on a worker thread, so the sleeps here delay
 * every queued intent. With type 0 it only waits 13 seconds; otherwise it sends the order with the
 * fewest retries. Either way, if an order is still pending, it then waits two minutes and sends a
 * broadcast named after the package plus "YSDKPAY".
 */
package com.talvalio.sdk.ysdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talvalio.sdk.callback.OrderReturnCallBack;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.ysdk.database.PayDataManager;

import java.util.HashMap;
import java.util.Map;

public class PayIntentService extends IntentService {

    public PayIntentService() {
        super("YsdkCharge");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("PayIntentService", "PayIntentService");
        // A missing extra counts as 1, so only an explicit 0 takes the wait-only path.
        int type = intent.getIntExtra("type", 1);
        if (type == 0) {
            try {
                Thread.sleep(13000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }else{
                // getPriorityOrder fills the shared PayDataManager fields, and the getters below
                // read back that row.
                if(!PayDataManager.getInstance().getPriorityOrder()) return;
                final String orderNum = PayDataManager.getInstance().getOrderNum();
                final String clientID = PayDataManager.getInstance().getClientID();
                sendRequest(orderNum, PayDataManager.getInstance().getTimes(), clientID);
        }
        //重试间隔这里设置2分钟
        if (PayDataManager.getInstance().getPriorityOrder()) {
            try {
                Thread.sleep(2 * 60 * 1000);
                sendBroadcast(new Intent(getPackageName()+"YSDKPAY"));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and synchronized, so calls into onChannelPayReturn are serialized on the class lock.
     * On success the order row is deleted; on failure its count becomes times plus one, and
     * updateInfo deletes the row once that reaches RETRY_TIME.
     */
    public static synchronized void sendRequest(final String orderNum, final int times, String clientID) {

        Map<String, Object> params = new HashMap<>();
        params.put("ordernum", orderNum);
        Log.i("phenix", orderNum + "send" + System.currentTimeMillis()+"tttt "+times);
        ChannelSdkManager.getInstance().onChannelPayReturn(clientID, params,new OrderReturnCallBack() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                PayDataManager.getInstance().deleteByOrderNo(orderNum);
            }

            @Override
            public void onFail(int code, String msg) {
                PayDataManager.getInstance().updateInfo(orderNum, times + 1);
            }
        });
    }
}
