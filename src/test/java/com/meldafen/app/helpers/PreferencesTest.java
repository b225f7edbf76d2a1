/*
 * Checks that Preferences reads back a saved string, int and boolean, and that unsaved keys read
 * as null, 0 and false.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void savedValuesReadBackAndMissingOnesDefault() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // Robolectric gives each test a fresh application, so these keys start unsaved.
        assertNull(Preferences.getString("s"));
        assertEquals(0, Preferences.getInt("i"));
        assertFalse(Preferences.getBoolean("b"));
        Preferences.saveString("s", "text");
        Preferences.saveInt("i", 7);
        Preferences.saveBoolean("b", true);
        assertEquals("text", Preferences.getString("s"));
        assertEquals(7, Preferences.getInt("i"));
        assertTrue(Preferences.getBoolean("b"));
    }
}
