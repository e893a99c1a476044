/*
 * Exposes two calls to the cancellation page's JavaScript: webFinish closes only the hosting
 * activity, while logoutSuccess finishes each activity in CancellationManager.activities and then
 * ends the process with System.exit.
 */
package com.talvalio.sdk.cancellation;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public final class CancellationBridge {
    private Activity activity;

    /**
     * Instantiates a new js bridge.
     *
     * @param activity the activity
     */
    public CancellationBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void webFinish() {
        activity.finish();
    }

    @JavascriptInterface
    public final void logoutSuccess() {
        for (Activity activity : CancellationManager.activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        System.exit(0);
    }
}
