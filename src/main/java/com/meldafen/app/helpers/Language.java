/*
 * Holds the current UI language as static state: ISO code, text direction, name, the list of
 * available languages and a key-to-text map. get resolves keys through that map. The data comes
 * from the server endpoint "mobile/device/language" and is cached in Preferences under
 * "languageKeys". load(true) applies the cache first and then always refreshes from the network. A
 * listener can therefore be called twice: once for the cache and once for the network.
 */
package com.meldafen.app.helpers;

import org.json.JSONArray;
import org.json.JSONObject;

public class Language {
    public static String iso = null;
    public static String direction = null;
    public static String name = null;
    public static JSONArray languages = null;
    private static JSONObject keys = null;

    /**
     * Falls back to the key itself when nothing is loaded or the key is missing. For example,
     * get("done") returns "done" before any load.
     */
    public static String get(String key) {
        if ((keys != null) && (keys.has(key))) {
            try {
                key = keys.getString(key);
            } catch (Exception e) {
                Logs.error(e);
            }

        }
        return key;
    }

    public static void load(boolean fromCache) {
        load(fromCache, null);
    }

    /**
     * Applies only the cached copy, with no network call and no listener. Fields are set in order,
     * so a malformed cache can leave the earlier ones updated.
     */
    public static void loadOnlyCache() {
        String json_data = Preferences.getString("languageKeys");
        if (json_data != null) {
            try {
                JSONObject data = new JSONObject(json_data);
                iso = data.getString("iso");
                direction = data.getString("direction");
                name = data.getString("name");
                languages = data.getJSONArray("languages");
                keys = data.getJSONObject("keys");
            } catch (Exception e) {
                Logs.error(e);
            }
        }
    }

    /**
     * A successful cache read calls listener with true before the network request is even sent.
     */
    public static void load(boolean fromCache, final onComplete listener) {
        if (fromCache) {
            String json_data = Preferences.getString("languageKeys");
            if (json_data != null) {
                try {
                    JSONObject data = new JSONObject(json_data);
                    iso = data.getString("iso");
                    direction = data.getString("direction");
                    name = data.getString("name");
                    languages = data.getJSONArray("languages");
                    keys = data.getJSONObject("keys");
                    if (listener != null) {
                        listener.onComplete(true);
                    }
                } catch (Exception e) {
                    Logs.error(e);
                }
            }
        }
        // The network refresh runs whether or not the cache was applied.
        load(listener);
    }

    private static void load(final onComplete listener) {
        Network.loadJson("mobile/device/language", null, new Network.onComplete() {
            public void onComplete(JSONObject json) {
                if (json != null) {
                    try {
                        // A null response, a result other than "ok" or a parse error all end in
                        // onComplete(false). Fields assigned before the error keep their new
                        // values.
                        if (json.getString("result").equals("ok")) {
                            JSONObject data = json.getJSONObject("data");
                            iso = data.getString("iso");
                            direction = data.getString("direction");
                            name = data.getString("name");
                            languages = data.getJSONArray("languages");
                            keys = data.getJSONObject("keys");
                            // Saved only after every field has parsed. The cache holds the inner
                            // data object, which has the top-level keys the cache readers expect.
                            Preferences.saveString("languageKeys", data.toString());

                            if (listener != null) {
                                listener.onComplete(true);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Logs.error(e);
                    }
                }
                if (listener != null) {
                    listener.onComplete(false);
                }
            }
        });
    }

    public interface onComplete {
        void onComplete(boolean success);
    }
}
