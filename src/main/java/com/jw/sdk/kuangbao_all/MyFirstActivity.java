/*
 * Launcher activity that registers the YSDK main activity name, drops launches that are not the
 * task root, and runs the agreement check from FirstActivityBase. Once the user has agreed, it
 * opens MainActivity after a 100 ms delay and finishes, so it does not stay on the back stack.
 */
package com.jw.sdk.kuangbao_all;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.juhe.mobile.sqhj.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import java.util.List;

public class MyFirstActivity extends FirstActivityBase {

	private List<String> permissionList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置主Activity的名字，有ysdk拉起
        YSDKApi.setMainActivity("com.juhe.mobile.sqhj.MainActivity");

        // 防止重复启动
        if (!isTaskRoot()) {
            finish();
            return;
        }
        checkEnterGame();
    }

    @Override
    public void jumpMain() {
        // The Handler binds to the calling thread's looper; jumpMain is reached from onCreate or a
        // dialog click, both on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(MyFirstActivity.this, MainActivity.class);
                MyFirstActivity.this.startActivity(intent);
                MyFirstActivity.this.finish();
            }
        }, 100);
    }
}
