/*
 * The game activity that SplashActivity starts. It adds no behavior, and its onCreate override
 * only forwards to the parent.
 */
package com.jw.sdk.kuangbao_all;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.juhe.mobile.sqhj.MainActivity;

public class TestActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
