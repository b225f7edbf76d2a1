/*
 * Static UI and device helpers that all work through BaseActivity.getCurrentActivity(). They read
 * the screen size and ANDROID_ID, hide the soft keyboard, show one-button alert dialogs and
 * register for push. The showAlert overloads all funnel into one method that posts the dialog to
 * the UI thread. That method calls the onComplete listener either when the button is pressed or on
 * a failure path. checkMessage shows a server-supplied "message" field through that alert.
 * pushRegister checks checkPlayServices first and then sends the token to the server.
 */
package com.meldafen.app.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meldafen.app.push.RegisterApp;

import org.json.JSONObject;

public class Function {

    /**
     * Returns "widthxheight" in pixels, for example "1080x1920", or null when no context is given.
     */
    public static String screenResolution(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    public static void closeKeyboard() {
        if (BaseActivity.getCurrentActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) BaseActivity.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                View view = BaseActivity.getCurrentActivity().getCurrentFocus();
                // hideSoftInputFromWindow needs a view. When nothing has focus, a fresh unattached
                // View is used, and its window token is null.
                if (view == null) {
                    view = new View(BaseActivity.getCurrentActivity());
                }
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Needs a current activity and a non-null ANDROID_ID, because the length is read without a
     * null check.
     */
    public static String getGuid() {
        String uuid;
        uuid = Settings.Secure.getString(BaseActivity.getCurrentActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean first_byte = false;
        // Left-pads the ID with zeros to 32 characters. An ID that is already 32 characters or
        // longer is left untouched.
        for (int i = uuid.length(); i < 32; i++) {
            if ("android".equals("apk") && !first_byte) {
                uuid = "1" + uuid;
                first_byte = true;
            } else {
                uuid = "0" + uuid;
            }
        }
        // Groups the hex as 8-4-4-4-rest. For example, a 16-character ID gets 16 zeros prepended,
        // which gives 00000000-0000-0000-xxxx-xxxxxxxxxxxx. If the text is not all hex, nothing
        // matches and the string is returned unchanged.
        return uuid.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5");
    }

    public static boolean checkMessage(JSONObject json) {
        return checkMessage(json, null);
    }

    /**
     * Returns true once the message has been handed to the alert, which then calls the listener.
     * Otherwise it calls the listener at once and returns false. This includes the case where
     * reading "message" throws.
     */
    public static boolean checkMessage(JSONObject json, final onComplete listener) {
        if (json != null && json.has("message")) {
            try {
                final String message = json.getString("message");
                BaseActivity.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showAlert(message, Language.get("done"), listener);
                    }
                });
                return true;
            } catch (Exception e) {
                Logs.error(e);
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
        return false;
    }

    public static boolean showAlert(String message) {
        return showAlert(message, Language.get("done"), null);
    }

    public static boolean showAlert(String message, String button) {
        return showAlert(message, button, null);
    }

    public static boolean showAlert(String message, final onComplete listener) {
        return showAlert(message, Language.get("done"), listener);
    }

    /**
     * A true result only means the dialog was posted to the UI thread. If building or showing it
     * fails inside run, the listener is still called. With no current activity, the listener runs
     * at once and the result is false.
     */
    public static boolean showAlert(final String message, final String button, final onComplete listener) {
        boolean result = false;
        if (BaseActivity.getCurrentActivity() != null) {
            try {
                BaseActivity.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getCurrentActivity());
                            builder.setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                }
                            });
                            builder.create();
                            builder.show();
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }
                });
                result = true;
            } catch (Exception e) {
                Logs.error(e);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } else {
            if (listener != null) {
                listener.onComplete();
            }
            result = false;
        }
        return result;
    }

    /**
     * A null token sends nothing, and every exception is swallowed. The token is posted
     * URL-encoded through Network.encodeString, with no response handler.
     */
    public static void pushRegister() {
        try {
            if (checkPlayServices()) {
                new RegisterApp(new RegisterApp.onComplete() {
                    public void onComplete(String token) {
                        if (token != null) {
                            Network.loadJson("mobile/device/token", new StringBuilder("token=").append(Network.encodeString(token)), null);
                        }
                    }
                }).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only for SUCCESS. For an error the user can resolve, it also shows the Play
     * services error dialog on the current activity, using request code 9000.
     */
    public static boolean checkPlayServices() {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseActivity.getCurrentActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(BaseActivity.getCurrentActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Called with no arguments when an alert flow ends, whether by a button press or by a failure.
     */
    public interface onComplete {
        void onComplete();
    }
}
