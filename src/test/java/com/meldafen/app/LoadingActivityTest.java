/*
 * Checks the start-up screen end to end against AppTest's server. The test expects LoadingActivity
 * to become the current activity, the language request to come before the token request, and the
 * served German keys to be applied.
 */
package com.meldafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meldafen.app.helpers.BaseActivity;
import com.meldafen.app.helpers.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTest {

    @Test
    public void startLoadsLanguageAndRegistersForPush() throws Exception {
        answer("mobile/device/language", 200, "{\"result\":\"ok\",\"data\":{\"iso\":\"de\",\"direction\":\"ltr\","
                + "\"name\":\"Deutsch\",\"languages\":[],\"keys\":{\"done\":\"Fertig\"}}}");
        answer("mobile/device/token", 200, "{\"result\":\"ok\"}");

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertSame(activity, BaseActivity.getCurrentActivity());

        // Requests are read in arrival order, so this checks that language loading is sent first.
        assertEquals("mobile/device/language", nextRequest()[0]);
        String[] token = nextRequest();
        assertEquals("mobile/device/token", token[0]);
        // The form body is URL-encoded, so the colon after the sender id appears as %3A.
        assertTrue(token[1], token[1].contains("&token=" + Settings.push_account + "%3A"));
        assertEquals("Fertig", Language.get("done"));
    }
}
