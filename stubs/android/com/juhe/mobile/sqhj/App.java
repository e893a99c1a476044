package com.juhe.mobile.sqhj;

import android.app.Application;

/**
 * Stand-in for the game's Application class, which is not part of this project: a plain
 * Application that MyApplication extends.
 */
public class App extends Application {
}
