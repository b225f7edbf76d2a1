/*
 * Sends requests to a backend and hands the results to callbacks. loadJson checks connectivity,
 * then, in an AsyncTask, joins the device form body from getPostParams with the caller's data,
 * POSTs it to Settings.api_endpoint plus a path, and parses the reply as a JSONObject. loadPlain
 * GETs a full URL and returns the raw text. Device fields are cached in static Settings fields the
 * first time they are found and reused after that. Failures are reported to the listener as null,
 * and apart from the offline case the listener runs on the background thread, not on the caller's
 * thread.
 */
package com.meldafen.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.meldafen.app.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Network {


    /**
     * Callback for loadJson: gets the parsed object, or null when the request or the parse failed.
     */
    public interface onComplete {
        public void onComplete(JSONObject result);
    }

    /**
     * Callback for loadPlain: gets the response text, or null on failure.
     */
    public interface onPlainComplete {
        public void onComplete(String result);
    }

    /**
     * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c"; any exception gives an empty
     * string rather than propagating.
     */
    public static String encodeString(String text) {
        String result = "";
        try {
            result = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds the shared form-encoded body sent with every loadJson call, e.g.
     * "packet=com.meldafen.vpnapp&device=android&version=1&uuid=...&language=en". The fixed fields
     * come first and each optional one brings its own leading "&", so the string never starts or
     * ends with "&".
     */
    private static StringBuilder getPostParams() {
        // Each device field is filled only while it is still null, so the first successful lookup
        // is cached in Settings and shared by all later requests.
        if (Settings.language == null)
            Settings.language = Locale.getDefault().getLanguage();
        if (Settings.country == null)
            Settings.country = Locale.getDefault().getCountry();
        if (Settings.level == null)
            Settings.level = "" + Build.VERSION.SDK_INT;
        // Resolution needs a live activity for its context; with none, it stays null and is tried
        // again on the next request.
        if (Settings.resolution == null && BaseActivity.getCurrentActivity() != null)
            Settings.resolution = Function.screenResolution(BaseActivity.getCurrentActivity().getApplicationContext());
        if (Settings.timezone == null)
            Settings.timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (Settings.uuid == null)
            Settings.uuid = Function.getGuid();
        // device id
        if (Settings.did == null)
            Settings.did = Preferences.getString("did");
        // The three fixed fields end up with no trailing "&" after "version=1", so each optional
        // field below can supply its own "&" separator.
        StringBuilder data = new StringBuilder();
        data.append("packet=").append(encodeString("com.meldafen.vpnapp")).append("&");
        data.append("device=").append(encodeString("android")).append("&");
        data.append("version=").append(encodeString("1"));
        if (Settings.uuid != null)
            data.append("&uuid=").append(encodeString(Settings.uuid));
        if (Settings.did != null)
            data.append("&did=").append(encodeString(Settings.did));
        if (Settings.language != null)
            data.append("&language=").append(encodeString(Settings.language));
        if (Settings.country != null)
            data.append("&country=").append(encodeString(Settings.country));
        if (Settings.timezone != null)
            data.append("&timezone=").append(encodeString(Settings.timezone));
        if (Settings.level != null)
            data.append("&level=").append(encodeString(Settings.level));
        if (Settings.resolution != null)
            data.append("&resolution=").append(encodeString(Settings.resolution));
        return data;
    }

    /**
     * Requires a listener in the offline branch, where it is called at once on the caller's
     * thread; a status of -1 (no current activity) is not 0, so the request still goes ahead.
     */
    public static void loadJson(final String url, final StringBuilder postdata, final onComplete listener) {
        // check connection
        if (getConnectivityStatus() == 0)
            listener.onComplete(null);
        else {
            // A local class, so doInBackground can read the final url, postdata and listener
            // parameters directly.
            class AsyncRequest extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    BufferedReader br;
                    HttpURLConnection conn;
                    StringBuilder result = new StringBuilder();
                    try {
                        // Built on the worker thread, so any lazy Settings lookups also happen off
                        // the caller's thread.
                        StringBuilder post = getPostParams();
                        // postdata is appended raw, so callers must pass pairs that are already
                        // encoded, such as "id=" plus encodeString(value); "a=1" yields
                        // "...&level=30&a=1".
                        if (postdata != null)
                            post.append("&").append(postdata);
                        // Logs the body in URL query form for reading only; the body is still sent
                        // as a POST.
                        Logs.info("POST_REQUEST", Settings.api_endpoint + url + "?" + post);
                        byte[] postDataBytes = post.toString().getBytes("UTF-8");
                        // url is a path relative to Settings.api_endpoint, not a full address.
                        URL uri = new URL(Settings.api_endpoint + url);
                        // Only the exact scheme "http" uses the plain branch; every other scheme
                        // is cast to HttpsURLConnection, and a connection of another type fails
                        // there and ends in the catch with a null result.
                        if (uri.getProtocol().equals("http")) {
                            conn = (HttpURLConnection) uri.openConnection();
                            conn.setRequestMethod("POST");
                            // The length is the UTF-8 byte count of the body, which is the count
                            // the server must read.
                            conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                            conn.setDoOutput(true);
                            conn.getOutputStream().write(postDataBytes);
                            // Any status other than 200, such as 201 or 404, counts as a failure
                            // and reports null.
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                Logs.error("POST_RESPONSE", "Response: " + conn.getResponseCode());
                                if (listener != null)
                                    listener.onComplete(null);
                                conn.disconnect();
                                return null;
                            }
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // string; JSON parsing does not depend on those breaks.
                            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String output;
                            while ((output = br.readLine()) != null) {
                                result.append(output);
                            }
                            conn.disconnect();
                        } else {
                            HttpsURLConnection conns;
                            conns = (HttpsURLConnection) uri.openConnection();
                            conns.setRequestMethod("POST");
                            conns.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                            conns.setDoOutput(true);
                            conns.getOutputStream().write(postDataBytes);
                            if (conns.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                Logs.error("POST_RESPONSE", "Response: " + conns.getResponseCode());
                                if (listener != null)
                                    listener.onComplete(null);
                                conns.disconnect();
                                return null;
                            }
                            br = new BufferedReader(new InputStreamReader(conns.getInputStream()));
                            String output;
                            while ((output = br.readLine()) != null) {
                                result.append(output);
                            }
                            conns.disconnect();
                        }
                    } catch (Exception e) {
                        Logs.error(e);
                        if (listener != null)
                            listener.onComplete(null);
                        return null;
                    }
                    Logs.info("POST_RESPONSE", result.toString());
                    try {
                        // The reply must be a single JSON object; a top-level array such as
                        // "[1,2]" or an empty body throws and is reported as null.
                        JSONObject json = new JSONObject(result.toString());
                        if (listener != null)
                            listener.onComplete(json);
                    } catch (Exception e) {
                        Logs.error(e);
                        if (listener != null)
                            listener.onComplete(null);
                    }
                    // The result is always delivered through the listener, so the task's own
                    // return value is null.
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                }
            }
            AsyncRequest request = new AsyncRequest();
            request.execute();
        }
    }

    /**
     * GETs a full URL (not joined to api_endpoint) with no device parameters, because
     * HttpURLConnection defaults to GET.
     */
    public static void loadPlain(final String url, final onPlainComplete listener) {
        // check connection
        if (getConnectivityStatus() == 0)
            listener.onComplete(null);
        else {
            class AsyncRequest extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    BufferedReader br;
                    HttpURLConnection conn;
                    StringBuilder result = new StringBuilder();
                    String output;
                    try {
                        // Unlike loadJson, the url here is used as given.
                        URL uri = new URL(url);
                        if (uri.getProtocol().equals("http")) {
                            conn = (HttpURLConnection) uri.openConnection();
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                Logs.error("GET_RESPONSE", "Response: " + conn.getResponseCode());
                                if (listener != null)
                                    listener.onComplete(null);
                                conn.disconnect();
                                return null;
                            }
                            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            // Line breaks are dropped, so "a\nb" reaches the listener as "ab".
                            while ((output = br.readLine()) != null) {
                                result.append(output);
                            }
                            conn.disconnect();
                        } else {
                            HttpsURLConnection conns;
                            conns = (HttpsURLConnection) uri.openConnection();
                            if (conns.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                Logs.error("GET_RESPONSE", "Response: " + conns.getResponseCode());
                                if (listener != null)
                                    listener.onComplete(null);
                                conns.disconnect();
                                return null;
                            }
                            br = new BufferedReader(new InputStreamReader(conns.getInputStream()));
                            while ((output = br.readLine()) != null) {
                                result.append(output);
                            }
                            conns.disconnect();
                        }
                    } catch (Exception e) {
                        Logs.error(e);
                        if (listener != null)
                            listener.onComplete(null);
                        return null;
                    }
                    Logs.info("GET_RESPONSE", result.toString());
                    // An empty 200 body is delivered as "", which is distinct from the null used
                    // for failures.
                    listener.onComplete(result.toString());
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                }
            }
            AsyncRequest request = new AsyncRequest();
            request.execute();
        }
    }

    // -1: no current activity, 0: no network, 1: wifi, 2: mobile, 3: other (vpn, ethernet, ...)
    public static int getConnectivityStatus() {
        // Uses the current activity as the context for ConnectivityManager, so with no activity
        // the status is -1 before any network check.
        int status;
        if (BaseActivity.getCurrentActivity() == null)
            status = -1;
        else {
            ConnectivityManager cm = (ConnectivityManager) BaseActivity.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Starts at 0 so that having no active network, where getActiveNetworkInfo gives null,
            // reads as offline.
            status = 0;
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    status = 1;
                else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    status = 2;
                else
                    status = 3;
            }
        }
        return status;
    }

}
