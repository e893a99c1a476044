/*
 * Gates the game's start on storage and phone-state permissions. onCreate checks write-storage
 * access and either asks for the permission set or launches TestActivity at once. The result
 * callback walks each returned permission and launches the game when write-storage or phone-state
 * was refused, or whenever read-storage appears. startAction is the single exit: it starts
 * TestActivity and finishes this activity, and its isFinishing guard makes repeat calls from one
 * callback harmless.
 */
package com.jw.sdk.kuangbao_all;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;

public class SplashActivity extends Activity {
    public static String FILE_CONF_NAME = "conf";
    public static String GAME_SIGN = "ProtectionAgreement";
    private static SplashActivity splashActivity;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a static reference to the current instance, overwritten on each creation.
        splashActivity = this;
        // Must name the class startAction launches, since the SDK is told which activity is the
        // game's main one.
        YSDKApi.setMainActivity("com.jw.sdk.kuangbao_all.TestActivity");
        // Only write-storage is checked here. If it is missing, the game waits for the result
        // callback instead of starting.
        if (lacksWritePermission()){
            requestPermissions();
        }else {
            Toast.makeText(getApplicationContext(),"请授予游戏需要的权限以保证正常使用",Toast.LENGTH_SHORT).show();
            startAction();
        }

    }


    // 需要申请的权限
    private String[] getPermissionStrs() {
        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
    }

    private void requestPermissions() {
        try {
            String[] permissions = getPermissionStrs();

            boolean flag = false;
            for (String per : permissions) {
                if (ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                // Asks for the whole set, not only the missing ones, with request code 0, which
                // the callback ignores.
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean lacksWritePermission(){
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null) {
            return;
        }

        try {
            // If the prompt is interrupted, the arrays can be empty, so this loop runs zero times
            // and nothing launches.
            for (int i = 0; i < permissions.length; i++) {
                String per = permissions[i];

                // grantResults is indexed in step with permissions. For example, if write and
                // phone are both granted, neither inner branch fires, and only the read-storage
                // entry reaches the else branch and starts the game.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                    if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        startAction();
                        Toast.makeText(getApplicationContext(),"请授予游戏需要的权限以保证正常使用",Toast.LENGTH_SHORT).show();
                    }
                } else if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                    if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        startAction();
                        Toast.makeText(getApplicationContext(),"请授予游戏需要的权限以保证正常使用",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    startAction();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startAction(){
        // One result can reach several branches; only the first starts the game.
        if (isFinishing()) {
            return;
        }
        Intent launcherIntent = new Intent(this, TestActivity.class);
        startActivity(launcherIntent);
        finish();
    }
}
