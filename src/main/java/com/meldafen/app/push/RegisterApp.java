/*
 * Registers the device for push messages in the background, using Settings.push_account as the
 * sender id. The registration id, or null on skip or failure, goes to the listener on the worker
 * thread. The listener is cleared after use, so each instance reports at most once.
 */
package com.meldafen.app.push;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldafen.app.Settings;
import com.meldafen.app.helpers.BaseActivity;

public class RegisterApp extends AsyncTask<Void, Void, String> {

    public interface onComplete {
        public void onComplete(String result);
    }

    public onComplete listener = null;

    /**
     * Shared by every instance once created, and built from the current activity's application
     * context.
     */
    public static GoogleCloudMessaging gcm;
    /**
     * When true, doInBackground skips registration and reports null.
     */
    public static boolean registered = false;

    public RegisterApp(onComplete listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // A null or empty sender id also skips registration and reports null.
        if (Settings.push_account!=null && !Settings.push_account.equals("") && !registered) {
            try {
                if (gcm == null)
                    gcm = GoogleCloudMessaging.getInstance(BaseActivity.getCurrentActivity().getApplicationContext());
                // A blocking network call, which is why it runs in doInBackground.
                String regid = gcm.register(Settings.push_account);
                if (listener != null) {
                    listener.onComplete(regid);
                    // Cleared so that no later path on this instance reports a second time.
                    listener = null;
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onComplete(null);
                    listener = null;
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onComplete(null);
                listener = null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
