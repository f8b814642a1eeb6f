package cn.torsalio.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import cn.torsalio.sdk.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.AuthServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private AuthServer server;
    private final String[] result = new String[1];
    private boolean answered;

    @Before
    public void startServer() throws Exception {
        server = new AuthServer(0, "demo-key:demo-secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void post(String path) throws InterruptedException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userSecretId", "9");
        HttpPoster.post(RuntimeEnvironment.getApplication(), "http://localhost:" + server.port() + path, params, new HttpCallback() {
            @Override
            public void onResult(String text) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result[0] = text;
                answered = true;
            }
        });
        MainLooper.idleUntil(() -> answered);
    }

    @Test
    public void postDeliversResponseTextOnMainThread() throws Exception {
        post("/sdk/userSecret");
        assertEquals("{\"resCode\":\"4\"}", result[0]);
    }

    @Test
    public void postDeliversNullForStatusOtherThan200() throws Exception {
        post("/sdk/none");
        assertNull(result[0]);
    }
}
