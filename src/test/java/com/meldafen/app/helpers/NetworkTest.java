/*
 * Tests Network's form POST, plain GET and connectivity helpers against AppTest's server.
 * Robolectric's ConnectivityManager shadow sets the active network.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldafen.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTest {

    /**
     * A negative type means no active network; any other value installs a connected network of
     * that type.
     */
    private static void setNetwork(ConnectivityManager cm, int type) {
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void loadJsonPostsDeviceAndCallerFields() throws Exception {
        startActivity();
        Preferences.saveString("did", "device-7");
        answer("api/test", 200, "{\"answer\":42}");
        // The caller's fields are appended as given after the device fields, so "name=a%26b"
        // arrives unchanged.
        Network.loadJson("api/test", new StringBuilder("name=a%26b"), this::handed);

        JSONObject json = nextResult();
        assertEquals(42, json.getInt("answer"));
        String[] request = nextRequest();
        assertEquals("POST", request[2]);
        // The body is form-encoded device facts in a fixed order, with the uuid, the did read from
        // preferences and a width-by-height resolution. The caller's fields come last.
        assertTrue(request[1], request[1].matches("packet=com\\.meldafen\\.vpnapp&device=android&version=1&uuid=[-0-9a-f]{36}"
                + "&did=device-7&language=\\w+&country=\\w*&timezone=[^&]+&level=35&resolution=\\d+x\\d+&name=a%26b"));
    }

    @Test
    public void loadJsonHandsNullOnFailure() throws Exception {
        startActivity();
        answer("api/error", 500, "{\"answer\":42}");
        Network.loadJson("api/error", null, this::handed);
        // A non-success status hands null even though the body is valid JSON.
        assertNull(nextResult());

        answer("api/array", 200, "[42]");
        Network.loadJson("api/array", null, this::handed);
        // A JSON array body also hands null, since only an object is accepted.
        assertNull(nextResult());

        // no network: the listener gets null at once, and nothing is sent
        setNetwork((ConnectivityManager) BaseActivity.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE), -1);
        requests.clear();
        Network.loadJson("api/array", null, this::handed);
        // Without a network the listener has already run when loadJson returns, and no request
        // reaches the server.
        assertEquals(1, results.size());
        assertNull(nextResult());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void loadPlainGetsBodyText() throws Exception {
        startActivity();
        answer("plain.txt", 200, "hello\nworld");
        Network.loadPlain(serverUrl + "plain.txt", this::handed);
        // loadPlain joins the body's lines without separators: "hello\nworld" becomes
        // "helloworld".
        assertEquals("helloworld", nextResult());
        assertEquals("GET", nextRequest()[2]);

        answer("plain.txt", 403, "no");
        Network.loadPlain(serverUrl + "plain.txt", this::handed);
        // A 403 status hands null.
        assertNull(nextResult());
    }

    @Test
    public void connectivityStatus() {
        BaseActivity activity = startActivity();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(cm, ConnectivityManager.TYPE_WIFI);
        // Status codes: 1 for Wi-Fi, 2 for mobile, 3 for VPN and 0 for no active network.
        assertEquals(1, Network.getConnectivityStatus());
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE);
        assertEquals(2, Network.getConnectivityStatus());
        setNetwork(cm, ConnectivityManager.TYPE_VPN);
        assertEquals(3, Network.getConnectivityStatus());
        setNetwork(cm, -1);
        assertEquals(0, Network.getConnectivityStatus());
        // The new activity becomes current and is then destroyed, which clears the current
        // activity; with none, the status is -1.
        Robolectric.buildActivity(BaseActivity.class).setup().destroy();
        assertEquals(-1, Network.getConnectivityStatus());
    }
}
