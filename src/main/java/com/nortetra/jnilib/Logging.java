package com.nortetra.jnilib;

import android.util.Log;

/**
 * A tagged logger writing to android.util.Log. Nothing is written until setEnabled(true), which
 * JniAdExt.init calls once the engine is initialized.
 */
public class Logging {
    private static volatile boolean enabled = false;

    private final String tag;

    public Logging(String tag) {
        this.tag = tag;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public void d(String msg) {
        debug(msg);
    }

    public void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public void error(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public void error(String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }

    public void e(String msg, Throwable t) {
        error(msg, t);
    }

    public void logException(String msg, Throwable t) {
        error(msg, t);
    }

    /** Logs a state that should never occur, with the stack trace of the caller. */
    public void explode(String msg) {
        explode(msg, new Throwable(msg));
    }

    public void explode(String msg, Throwable t) {
        error(msg, t);
    }
}
