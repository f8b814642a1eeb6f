/*
 * Drives AuthService end to end under Robolectric. It starts the service with credentials from
 * system properties, idles the main looper until a token is stored, and prints the stored values.
 * Then it sends the stop broadcast and checks that the service stopped itself.
 */
package cn.torsalio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.torsalio.sdk.core.AppPrefs;
import cn.torsalio.sdk.service.AuthService;
import cn.torsalio.sdk.util.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: a host app that runs AuthService against a running server (see the README). Its name
 * keeps it out of the normal test run; -Dtest=ExampleHost -Dapp_key=... -Dapp_secret=... runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AuthService.class);
        // Missing properties give null extras. The server is the one named by
        // torsalio.sdk.baseUrl, or localhost:8080 when that property is unset.
        intent.putExtra("app_key", System.getProperty("app_key"));
        intent.putExtra("app_secret", System.getProperty("app_secret"));
        AuthService service = Robolectric.buildService(AuthService.class, intent).create().startCommand(0, 1).get();

        SharedPreferences prefs = app.getSharedPreferences(AppPrefs.PREFS_NAME, 0);
        // Waits for the key to be present, whatever its value, for at most ten seconds.
        MainLooper.idleUntil(() -> prefs.contains(AppPrefs.KEY_TOKEN));
        System.out.println("access token: " + prefs.getString(AppPrefs.KEY_TOKEN, null));
        System.out.println("app id: " + prefs.getString(AppPrefs.KEY_APPLICATION_ID, null));

        app.sendBroadcast(new Intent(Tag.RECEIVER).putExtra("action", "stop").setPackage(app.getPackageName()));
        // Delivers the stop broadcast; without this idle, the receiver would not have run before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        System.out.println("service stopped");
    }
}
