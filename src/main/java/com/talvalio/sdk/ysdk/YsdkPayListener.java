package com.talvalio.sdk.ysdk;

import android.content.Context;
import android.widget.Toast;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

/**
 * Hears the YSDK recharge of one order: a paid order is recorded and reported to its return url
 * and the game hears code 1; anything else is code 2 with its reason, shown to the player too.
 */
public class YsdkPayListener implements PayListener {
    private Context context;
    private String orderNumber;

    public YsdkPayListener(Context context, String orderNumber) {
        this.context = context;
        this.orderNumber = orderNumber;
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        if (ret.flag == 0 && ret.paid) {
            YsdkPlugin.sendPayResultBroadcast(orderNumber, ret.flag, 0);
            ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
        } else {
            Toast.makeText(context, ret.msg, Toast.LENGTH_SHORT).show();
            ChannelSdkManager.getInstance().onChannelPay(2, ret.msg, null);
        }
    }
}
