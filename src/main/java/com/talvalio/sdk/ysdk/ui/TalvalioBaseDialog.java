/*
 * Login chooser dialog with QQ, WX and close buttons. The static isShowing flag is set by show and
 * cleared by close and by the dialog's cancel and dismiss listeners, so repeated show calls do not
 * stack. Each button press runs its action and then closes the dialog. The first two start YSDK
 * login on that platform, and the close button reports code 3 to ChannelSdkManager.
 */
package com.talvalio.sdk.ysdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.ysdk.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * One dialog at a time. newInstance builds it anew when called with another context, so the dialog
 * is bound to the screen that shows it.
 */
public class TalvalioBaseDialog implements View.OnClickListener {
    private static TalvalioBaseDialog talvalioBaseDialog;
    private Dialog dialog;
    private LinearLayout layout;
    /**
     * Static, so it is shared by every instance; an instance built for a new context still sees
     * the old dialog's state until that dialog is cancelled or dismissed.
     */
    private static boolean isShowing = false;
    private Context context;
    private int qq_button = R.id.qq_button;
    private int wx_button = R.id.wx_button;

    public static TalvalioBaseDialog newInstance(Context context) {
        // Contexts are compared by reference, so a different Activity always gets a fresh
        // instance.
        if (talvalioBaseDialog == null || talvalioBaseDialog.context != context) {
            talvalioBaseDialog = new TalvalioBaseDialog(context);
        }
        return talvalioBaseDialog;
    }

    public TalvalioBaseDialog(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (LinearLayout) inflater.inflate(R.layout.talvalio_base_dialog, null);

        View button = layout.findViewById(qq_button);
        button.setOnClickListener(this);
        button = layout.findViewById(wx_button);
        button.setOnClickListener(this);
        button = layout.findViewById(R.id.close_button);
        button.setOnClickListener(this);
        dialog = new Dialog(context, R.style.talvalioDialogTheme);
        dialog.setContentView(layout);

        // Touches outside do not close it, but the back key still cancels. That clears isShowing
        // through the listener below without calling onChannelLogined.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isShowing = false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isShowing = false;
            }
        });
    }

    /**
     * The guard reads the static flag, so show on any instance returns early while another dialog
     * is on screen.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;
        dialog.show();
    }

    public void close() {
        isShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void onClick(View view) {

        // Ids are compared one by one against the fields; a view matching none still reaches
        // close.
        int view_id = view.getId();

        if (view_id == qq_button) {
            YSDKApi.login(ePlatform.QQ);
        }
        if (view_id == wx_button) {
            YSDKApi.login(ePlatform.WX);
        }
        if (view_id == R.id.close_button) {
            ChannelSdkManager.getInstance().onChannelLogined(3, "Dialog for chosing is close by user", null);
        }

        // Runs on every click, whichever button was pressed and whatever the login outcome.
        close();
    }
}
