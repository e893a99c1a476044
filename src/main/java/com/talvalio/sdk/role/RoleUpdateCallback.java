/*
 * Request callback for role updates that only logs the outcome: the error code and message on
 * failure, and a fixed line on success.
 */
package com.talvalio.sdk.role;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.request.UrlRequester.RequestCallback;

public final class RoleUpdateCallback implements RequestCallback {

    final RoleManager roleManager;

    public RoleUpdateCallback(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    @Override
    public final void onFailure(int errorCode, String errMsg) {
        Logger.debug().i("role update failed code:" + errorCode + "msg" + errMsg);
    }

    @Override
    public final void onSuccess(Object o) {
        Logger.debug().i("role update success");
    }
}
