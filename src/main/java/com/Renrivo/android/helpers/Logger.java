package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * Log output under the tag "Slitte"; enter() logs the calling method.
 */
public class Logger {

    private static final String TAG = "Slitte";

    public static void enter() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 3) {
            StackTraceElement caller = trace[3];
            Log.v(TAG, "enter " + caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public static void enter(String _method) {
        Log.v(TAG, "enter " + _method);
    }

    public static void d(String _msg) {
        Log.d(TAG, String.valueOf(_msg));
    }

    public static void i(String _msg) {
        Log.i(TAG, String.valueOf(_msg));
    }

    public static void i(String _tag, String _msg) {
        Log.i(_tag, String.valueOf(_msg));
    }

    public static void e(String _msg) {
        Log.e(TAG, String.valueOf(_msg));
    }

    public static void e(Throwable _ex) {
        Log.e(TAG, String.valueOf(_ex.getMessage()), _ex);
    }
}
