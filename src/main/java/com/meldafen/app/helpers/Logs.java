/*
 * Thin static wrappers around android.util.Log that pass the tag and message through unchanged.
 * error(Exception) logs under the fixed tag "Exception" and includes the stack trace.
 */
package com.meldafen.app.helpers;

import android.util.Log;

public class Logs {
    public static void info(String TAG, String message) {
        Log.i(TAG, message);
    }

    public static void error(String TAG, String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String TAG, String message) {
        Log.v(TAG, message);
    }

    public static void d(String TAG, String message) {
        Log.d(TAG, message);
    }

    public static void w(String TAG, String message) {
        Log.w(TAG, message);
    }

    public static void error(Exception e) {
        Log.e("Exception", e.toString(), e);
    }
}
