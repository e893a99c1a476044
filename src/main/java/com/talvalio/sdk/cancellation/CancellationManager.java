/*
 * Starts the cancellation screen and keeps the shared static list of activities that
 * CancellationBridge.logoutSuccess finishes. The calling activity is added to that list too, so it
 * is also closed after a successful logout.
 */
package com.talvalio.sdk.cancellation;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CancellationManager {
    public static List<Activity> activities = new LinkedList<>();
    private static CancellationManager instance = null;

    /**
     * 单例
     */
    public synchronized static CancellationManager getInstance() {
        if (null == instance) {
            instance = new CancellationManager();
        }
        return instance;
    }

    /**
     * 打开注销页面
     */
    public static void openCancellation(Activity context, JSONObject jsonObject) {
        activities.add(context);
        Intent intent = new Intent(context, CancellationActivity.class);
        // getString throws when a key is missing, so the extras after that key are skipped, yet
        // the activity still starts with the extras already set.
        try {
            intent.putExtra("uid", jsonObject.getString("uid"));
            intent.putExtra("role_name", jsonObject.getString("role_name"));
            intent.putExtra("server_id", jsonObject.getString("server_id"));
            intent.putExtra("server_name", jsonObject.getString("server_name"));
            intent.putExtra("level", jsonObject.getString("level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }
}
