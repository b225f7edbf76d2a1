package com.meldafen.app.helpers;

public class Logs {
    public static void info(String TAG, String message) {
    }

    public static void error(String TAG, String message) {
    }

    public static void verbose(String TAG, String message) {
    }

    public static void d(String TAG, String message) {
    }

    public static void w(String TAG, String message) {
    }

    public static void error(Exception e) {
    }
}
