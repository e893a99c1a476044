package com.juhe.mobile.sqhj;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the game's main activity, which is not part of this project: a plain screen that
 * says it is the game. MyFirstActivity opens it and TestActivity extends it.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("游戏主界面（替身）");
        setContentView(text);
    }
}
