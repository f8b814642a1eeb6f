/*
 * Runs AuthService under Robolectric against a local AuthServer whose URL is set through
 * ApiEndpoints' system property. Each test starts the service with an Intent, then pumps the main
 * looper until the token in the SDK's preferences equals one the server issued. It then drives the
 * service with the SDK's own broadcasts or with connectivity broadcasts. Whether the service sent
 * a request is read from the log, because posted() looks for messages starting with "post-->".
 * That is why tests clear ShadowLog just before the step they check.
 */
package cn.torsalio.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.torsalio.sdk.MainLooper;
import cn.torsalio.sdk.core.ApiEndpoints;
import cn.torsalio.sdk.core.AppPrefs;
import cn.torsalio.sdk.util.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubs.AuthServer;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AuthServer server;
    private ServiceController<AuthService> controller;

    @Before
    public void startServer() throws Exception {
        server = newServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property sends later tests back to the default base URL.
        System.clearProperty(ApiEndpoints.BASE_URL_PROPERTY);
    }

    private AuthServer newServer() throws Exception {
        // demo-key is listed second, so the server gives it appId 2.
        AuthServer authServer = new AuthServer(0, "other-key:other-secret", "demo-key:demo-secret");
        // This is set after the server has picked its port. ApiEndpoints reads it on every call,
        // so a replacement server takes effect at once.
        System.setProperty(ApiEndpoints.BASE_URL_PROPERTY, "http://localhost:" + authServer.port());
        return authServer;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppPrefs.PREFS_NAME, 0);
    }

    private String token() {
        return prefs().getString(AppPrefs.KEY_TOKEN, null);
    }

    private AuthService start(String appSecret) {
        Intent intent = new Intent(app, AuthService.class);
        // A null secret leaves out both extras, so the service starts with no credentials at all.
        if (appSecret != null) {
            intent.putExtra("app_key", "demo-key").putExtra("app_secret", appSecret);
        }
        controller = Robolectric.buildService(AuthService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** Waits until the stored token is the n-th one that the stand-in issued. */
    private void awaitToken(int n) throws InterruptedException {
        // issuedTokens() returns a synchronized copy, because the server's thread adds tokens
        // while the test reads. Matching the n-th entry shows that the service decrypted and
        // stored that exact token.
        MainLooper.idleUntil(() -> server.issuedTokens().size() >= n && server.issuedTokens().get(n - 1).equals(token()));
    }

    /** Sends the SDK's own broadcast, as a host app does, and delivers it. */
    private void sendAction(String action) {
        broadcast(new Intent(Tag.RECEIVER).putExtra("action", action).setPackage(app.getPackageName()));
    }

    private void sendNetwork(NetworkInfo.State state, boolean available) {
        // An old-style connectivity broadcast carrying a WIFI NetworkInfo with the given state and
        // availability.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, available, state)));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to registered receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean posted() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("post-->"));
    }

    private boolean authErrorLogged() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Auth error"));
    }

    @Test
    public void startStoresTokenAndAppIdThatServerIssued() throws Exception {
        start("demo-secret");
        awaitToken(1);
        // The secret id is "1" because it is the server's first issued id. The appId is "2"
        // because demo-key is second in the server's list.
        assertEquals("2", prefs().getString(AppPrefs.KEY_APPLICATION_ID, null));
        assertEquals("1", prefs().getString(AppPrefs.KEY_SECRET_ID, null));
    }

    @Test
    public void tokenIsRefreshedBeforeExpiry() throws Exception {
        start("demo-secret");
        awaitToken(1);
        // The clock advances 7170 s, so the test passes only if the refresh for the 7200 s token
        // falls due at least 30 s before expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200 - 30));
        awaitToken(2);
    }

    @Test
    public void staleSecretIdFromEitherUrlAuthenticatesAgain() throws Exception {
        // commit() writes synchronously, so the service starts with id 77, which the server never
        // issued. The userSecret URL answers resCode 4, and the test expects the service to fetch
        // a new id, numbered 1.
        prefs().edit().putString(AppPrefs.KEY_SECRET_ID, "77").commit();
        start("demo-secret");
        awaitToken(1);
        assertEquals("1", prefs().getString(AppPrefs.KEY_SECRET_ID, null));

        // A new server knows no id, so the auth URL answers "4".
        server.stop();
        server = newServer();
        sendAction("reAuth");
        awaitToken(1);
    }

    @Test
    public void rejectedCredentialsAreLoggedAndNothingStored() throws Exception {
        // The secret does not match demo-key's, so the server answers resCode 1.
        start("wrong-secret");
        MainLooper.idleUntil(this::authErrorLogged);
        assertEquals(null, token());
        // The default is "", so the assertion holds whether the key is absent or empty.
        assertEquals("", prefs().getString(AppPrefs.KEY_SECRET_ID, ""));
    }

    @Test
    public void reAuthBroadcastFetchesNewToken() throws Exception {
        start("demo-secret");
        awaitToken(1);
        sendAction("reAuth");
        awaitToken(2);
    }

    @Test
    public void reAuthIsIgnoredBeforeAnyAppKey() throws Exception {
        start(null);
        // With no app key the service logs the auth error. Waiting for that log makes the reAuth
        // below the only later event.
        MainLooper.idleUntil(this::authErrorLogged);
        ShadowLog.clear();
        sendAction("reAuth");
        assertFalse(posted());
    }

    @Test
    public void networkComingUpReAuthsAndGoingDownIsOnlyLogged() throws Exception {
        start("demo-secret");
        awaitToken(1);
        ShadowLog.clear();
        sendNetwork(NetworkInfo.State.DISCONNECTED, false);
        // Going down only logs its message, and no request follows.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("WIFI网络断开")));
        assertFalse(posted());

        sendNetwork(NetworkInfo.State.CONNECTED, true);
        // The network coming back up must bring a second token.
        awaitToken(2);
    }

    @Test
    public void stopBroadcastStopsServiceAndDestroyUnregistersReceiver() throws Exception {
        AuthService service = start("demo-secret");
        awaitToken(1);
        sendAction("stop");
        // isStoppedBySelf holds only if the service called stopSelf in answer to the stop action.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // destroy must unregister the receiver, so the reAuth below reaches nothing and nothing is
        // posted.
        controller.destroy();
        ShadowLog.clear();
        sendAction("reAuth");
        assertFalse(posted());
        // The refresh scheduled for the token must not run on the destroyed service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200));
        // 7200 s covers the token's whole lifetime, so any refresh that was scheduled would have
        // come due by now.
        assertFalse(posted());
    }
}
