/*
 * Process-wide static settings that any code may read or overwrite. AppTest points api_endpoint at
 * its own server before every test, and PushTest briefly blanks push_account. The device facts
 * below start as null and are filled in at run time.
 */
package com.meldafen.app;

public class Settings {
    // the app's API server; loadJson appends paths such as "mobile/device/language"
    public static String api_endpoint = "http://localhost:8080/";
    // Play billing's public key: none is made here
    public static String android_base64 = "";
    // GCM sender id
    public static String push_account = "000000000000";

    // device facts, filled at run time
    public static String language = null;
    public static String country = null;
    public static String level = null;
    public static String resolution = null;
    public static String timezone = null;
    public static String uuid = null;
    public static String did = null;
}
