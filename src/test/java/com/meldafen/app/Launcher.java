/*
 * Runs a full app start against an API server that must already be listening. start waits for the
 * endpoint's port to accept connections, prepares the phone, launches LoadingActivity and drains
 * AsyncTask's serial queue twice. It then prints the current activity and the loaded language.
 * preparePhone is also called by AppTest before every test, so each simulated device gets a fresh
 * random ANDROID_ID and an installed Play services package.
 */
package com.meldafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.meldafen.app.helpers.BaseActivity;
import com.meldafen.app.helpers.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the start (see README): Robolectric stands in for the phone. It is run by the
 * README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Gives the device what a phone has and Robolectric lacks: an ANDROID_ID and Play services. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @Test
    public void start() throws Exception {
        // The endpoint must name its port explicitly, because URL.getPort gives -1 when it has
        // none.
        URL api = new URL(Settings.api_endpoint);
        // Tries to connect up to 101 times, 100 ms apart, which is about ten seconds in all; the
        // last failure is rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(api.getHost(), api.getPort())) {
                break;
            } catch (Exception e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        preparePhone();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Start-up requests run one after another on AsyncTask's serial executor, and the token
        // request is queued by the registration task: twice round the queue waits for both.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // A timeout here is not reported, and the print below runs either way.
            done.await(30, TimeUnit.SECONDS);
        }
        // This is LoadingActivity when the start went through, since BaseActivity records it on
        // create.
        System.out.println("Launcher: started " + BaseActivity.getCurrentActivity().getClass().getName()
                + ", language " + Language.name + ", \"done\" = " + Language.get("done"));
    }
}
