package com.jw.sdk.kuangbao_all;

/**
 * The choice made in an FXAlertDialog: true for its ok button, false for its cancel button.
 */
public interface FXCallback {
    void onResult(boolean ok);
}
