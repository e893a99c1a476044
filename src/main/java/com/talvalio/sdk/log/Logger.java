package com.talvalio.sdk.log;

import android.util.Log;

/**
 * Two log channels: dev() for the SDK's developers, debug() for the game's.
 */
public final class Logger {
    private static final Logger DEV = new Logger("TalvalioDev");
    private static final Logger DEBUG = new Logger("TalvalioDebug");
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger dev() {
        return DEV;
    }

    public static Logger debug() {
        return DEBUG;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
