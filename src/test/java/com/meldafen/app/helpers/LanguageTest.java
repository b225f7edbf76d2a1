/*
 * Covers Language's three loading paths using AppTest's server. load(true) hands the listener the
 * cached keys and then the served ones. load(false) goes only to the server and reports false on a
 * bad status or a non-ok result. loadOnlyCache reads preferences alone.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldafen.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {
    /**
     * The cached and served sets differ in language, direction and the value of "done", so every
     * result shows which source it came from.
     */
    private static final String CACHED = "{\"iso\":\"en\",\"direction\":\"ltr\",\"name\":\"English\",\"languages\":[],\"keys\":{\"done\":\"Done\"}}";
    private static final String SERVED = "{\"iso\":\"ar\",\"direction\":\"rtl\",\"name\":\"Arabic\",\"languages\":[\"en\",\"ar\"],\"keys\":{\"done\":\"tamam\"}}";

    private void cacheAndServe() {
        startActivity();
        Preferences.saveString("languageKeys", CACHED);
        answer("mobile/device/language", 200, "{\"result\":\"ok\",\"data\":" + SERVED + "}");
    }

    @Test
    public void loadAnswersFromCacheThenServerAndCachesIt() throws Exception {
        cacheAndServe();
        // The listener reads Language.get when it is called, so each result shows the keys active
        // at that moment.
        Language.load(true, success -> handed(success + " " + Language.get("done")));

        assertEquals("true Done", nextResult());
        // Cache first, then server: "Done" comes before "tamam".
        assertEquals("true tamam", nextResult());
        assertEquals("rtl", Language.direction);
        // The cache is expected to hold the served data object, serialised as JSONObject does it.
        assertEquals(new JSONObject(SERVED).toString(), Preferences.getString("languageKeys"));
        assertEquals("mobile/device/language", nextRequest()[0]);
    }

    @Test
    public void loadWithoutCacheGoesToServerAlone() throws Exception {
        cacheAndServe();
        Language.load(false, success -> handed(success + " " + Language.get("done")));
        assertEquals("true tamam", nextResult());

        answer("mobile/device/language", 500, "");
        Language.load(false, this::handed);
        // A 500 status hands false.
        assertEquals(false, nextResult());

        answer("mobile/device/language", 200, "{\"result\":\"error\"}");
        Language.load(false, this::handed);
        // A 200 answer whose result is not "ok" also hands false.
        assertEquals(false, nextResult());
        // Each load called its listener exactly once, so no result is left over.
        assertTrue(results.isEmpty());
    }

    @Test
    public void loadOnlyCacheAndGet() throws Exception {
        startActivity();
        Preferences.saveString("languageKeys", SERVED);
        Language.loadOnlyCache();
        assertEquals("Arabic", Language.name);
        assertEquals("tamam", Language.get("done"));
        // A key with no translation gives the key itself.
        assertEquals("missing.key", Language.get("missing.key"));
        // loadOnlyCache sends no request.
        assertTrue(requests.isEmpty());
    }
}
