/*
 * Start-up screen: once BaseActivity makes it current, it asks Language to answer from cache and
 * then the server, then starts push registration.
 */
package com.meldafen.app;

import android.os.Bundle;

import com.meldafen.app.helpers.BaseActivity;
import com.meldafen.app.helpers.Function;
import com.meldafen.app.helpers.Language;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Language.load(true);
        Function.pushRegister();
    }
}
