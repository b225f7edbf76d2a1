/*
 * Tracks the foreground activity in one static field that helpers read through getCurrentActivity.
 * The field is set on create and on resume. On destroy it is cleared only if it still holds this
 * activity, so destroying an older activity leaves the newer one current.
 */
package com.meldafen.app.helpers;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    private static BaseActivity currentActivity = null;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this)
            currentActivity = null;
        super.onDestroy();
    }
}
