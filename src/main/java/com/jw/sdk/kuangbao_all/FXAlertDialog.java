/*
 * Modal two-button dialog that shows styled, clickable text and reports which button was pressed
 * to an FXCallback. The constructor sets the content view before initView, so findViewById has
 * views to find. It then fills the views and wires the buttons. The listener given to setListener
 * receives true from the ok button and false from the other, and the dialog then dismisses itself.
 */
package com.jw.sdk.kuangbao_all;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FXAlertDialog extends Dialog {
    private Context context;
    private SpannableString contentText;
    /**
     * When false, initData replaces the title and both button labels with its own text; when true,
     * the layout's text is kept.
     */
    private boolean isAgree;
    private Button btn_ok, btn_cancel;
    private TextView tv_content, tv_title;
    private FXCallback fxCallback;

    public FXAlertDialog(Context context, SpannableString contentText, boolean isAgree) {
        super(context, R.style.Theme_CustomDialog);
        //dialog展示弹框，按钮不可取消
        setCancelable(false);
        setContentView(R.layout.fx_dialog_content);
        this.context = context;
        this.contentText = contentText;
        this.isAgree = isAgree;
        initView();
        initData();
        initEvent();
    }


    public void setListener(FXCallback l) {
        this.fxCallback = l;
    }

    private void initView() {
        btn_ok = findViewById(R.id.fx_btn_realname_ok);
        btn_cancel = findViewById(R.id.fx_btn_realname_next);
        tv_content = findViewById(R.id.fx_tv_new_rule);
        tv_title = findViewById(R.id.fx_id_real_tip);
    }

    private void initData() {
        if (!isAgree) {
            tv_title.setText("温馨提示");
            btn_cancel.setText("取消授权");
            btn_ok.setText("我再想想");
        }
        tv_content.setText(contentText);
        //启动LinkMovementMethod 使得点击链接有用
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        //点击同意
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is delivered before dismiss, so the callback can already open the
                // next dialog while this one closes.
                fxCallback.onResult(true);
                dismiss();
            }
        });
        //点击不同意
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fxCallback.onResult(false);
                dismiss();
            }
        });
    }
}
