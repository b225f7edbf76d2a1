/*
 * Tests Function's dialog helpers and device facts on a real Robolectric activity. The cached
 * German keys make Language.get("done") give "Fertig". showAlert and checkMessage are expected to
 * run their listener on the button click when a dialog is shown. When they cannot show a dialog,
 * they run it at once and return false.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    /**
     * Kept so a test can destroy the activity and leave no current activity.
     */
    private ActivityController<BaseActivity> controller;
    /**
     * Listener calls in order, so each test checks both whether and when a listener ran.
     */
    private final List<String> ran = new ArrayList<>();

    /** Robolectric's input method never says it is active; a phone's does while its keyboard shows. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return isSoftInputVisible();
        }
    }

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Preferences.saveString("languageKeys", "{\"iso\":\"de\",\"direction\":\"ltr\",\"name\":\"Deutsch\",\"languages\":[],\"keys\":{\"done\":\"Fertig\"}}");
        // Reads only the preferences, so no server is needed for this setup.
        Language.loadOnlyCache();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the main looper is
        // idled to run the listener before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert(String message) {
        // The latest dialog is checked by its message, so an assertion cannot pass on a different,
        // older dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void showAlertButtonRunsListener() {
        assertTrue(Function.showAlert("Saved", "OK", () -> ran.add("ok")));
        AlertDialog dialog = latestAlert("Saved");
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Showing the dialog must not run the listener; only the click at 376 does.
        assertTrue(ran.isEmpty());
        click(dialog);
        assertEquals(List.of("ok"), ran);

        assertTrue(Function.showAlert("Plain"));
        // With no button text given, the button shows the cached translation of "done".
        assertEquals("Fertig", latestAlert("Plain").getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        controller.destroy();
        // With the activity destroyed there is no current activity, so no dialog can be shown; the
        // listener runs immediately and showAlert returns false.
        assertFalse(Function.showAlert("Gone", () -> ran.add("at once")));
        assertEquals(List.of("ok", "at once"), ran);
    }

    @Test
    public void checkMessageShowsServerMessageElseRunsListener() throws Exception {
        assertTrue(Function.checkMessage(new JSONObject("{\"message\":\"Server says hi\"}"), () -> ran.add("clicked")));
        click(latestAlert("Server says hi"));
        assertEquals(List.of("clicked"), ran);

        // JSON without "message" shows nothing; checkMessage returns false and runs the listener
        // right away.
        assertFalse(Function.checkMessage(new JSONObject("{\"result\":\"ok\"}"), () -> ran.add("none")));
        assertEquals(List.of("clicked", "none"), ran);
    }

    /**
     * At mdpi one dp is one pixel, so the screen is 360 by 640 pixels, width first. The keyboard
     * shadow applies only to this test.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", shadows = ActiveInputMethodManager.class)
    public void deviceFacts() {
        BaseActivity activity = controller.get();
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        // The 16-digit ANDROID_ID fills the last two GUID groups, split 4 and 12 ("1a2b",
        // "3c4d5e6f7a8b"), after all-zero groups.
        assertEquals("00000000-0000-0000-1a2b-3c4d5e6f7a8b", Function.getGuid());
        assertEquals("360x640", Function.screenResolution(activity));
        // A null context gives null instead of a resolution.
        assertNull(Function.screenResolution(null));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A keyboard is shown for a fresh EditText, so closeKeyboard has something to hide.
        imm.showSoftInput(new EditText(activity), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Function.closeKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
