/*
 * Tests push registration and incoming pushes. pushRegister posts a token made of the sender id, a
 * colon and 32 hex digits. Without Play services or a sender id, nothing is posted. receive sends
 * a GCM broadcast through GcmBroadcastReceiver, runs GcmIntentService by hand and returns the one
 * notification posted under the expected id.
 */
package com.meldafen.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldafen.app.AppTest;
import com.meldafen.app.LoadingActivity;
import com.meldafen.app.Settings;
import com.meldafen.app.helpers.Function;
import com.meldafen.vpnapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void pushRegisterPostsTheRegistrationId() throws Exception {
        startActivity();
        answer("mobile/device/token", 200, "{\"result\":\"ok\"}");
        Function.pushRegister();
        String[] request = nextRequest();
        assertEquals("mobile/device/token", request[0]);
        // The token's form: the sender id, an encoded colon, then 32 lowercase hex digits.
        assertTrue(request[1], request[1].matches(".*&token=" + Settings.push_account + "%3A[0-9a-f]{32}"));
    }

    @Test
    public void noPlayServicesOrNoAccountPostsNothing() throws Exception {
        startActivity();
        // Removing the package installed by preparePhone makes checkPlayServices fail and show a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        assertFalse(Function.checkPlayServices());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Function.pushRegister();

        String account = Settings.push_account;
        // A blank sender id makes RegisterApp hand null. The field is static, so it is restored in
        // finally for later tests.
        Settings.push_account = "";
        try {
            new RegisterApp(this::handed).execute();
            assertNull(nextResult());
        } finally {
            Settings.push_account = account;
        }
        // Neither the registration without Play services nor the one without a sender id reached
        // the server.
        assertTrue(requests.isEmpty());
    }

    private Notification receive(Intent push, int id) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, GcmIntentService.class), started.getComponent());
        // startWakefulService holds a wake lock from delivery until the service has handled the
        // intent.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services, so the service is created and handed the
        // intent by hand.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getNotification(id);
        assertNotNull(notification);
        // Cancelled so the next receive again finds exactly one notification.
        nm.cancelAll();
        return notification;
    }

    @Test
    public void pushBroadcastPostsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The "id" extra "5" becomes notification id 5.
        Notification n = receive(new Intent().putExtra("id", "5").putExtra("title", "News").putExtra("message", "Hello"), 5);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_vpn_outline, n.getSmallIcon().getResId());
        assertNotNull(n.sound);
        assertNotNull(n.vibrate);
        // Tapping the notification opens LoadingActivity.
        assertEquals(new ComponentName(app, LoadingActivity.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void pushDefaultsAndSilentAlert() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-numeric id ("x") falls back to id 1, and an empty title falls back to the app's
        // name.
        Notification n = receive(new Intent().putExtra("id", "x").putExtra("title", "").putExtra("message", "Hi").putExtra("alert", "false"), 1);
        assertEquals(app.getString(R.string.app), n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.sound);
        // "alert" set to "false" leaves the notification without sound or vibration.
        assertNull(n.vibrate);
    }
}
