/*
 * Tests HttpPoster.post against a local AuthServer. The callback must run on the main looper, a
 * non-200 answer must arrive as null, and two posts in flight must each reach their own callback.
 * Each test starts a fresh server on a free port and stops it afterwards.
 */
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
    /**
     * There is one slot per post. answered is kept apart from result because null is itself a
     * valid result.
     */
    private final String[] result = new String[2];
    private final boolean[] answered = new boolean[2];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new AuthServer(0, "demo-key:demo-secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts to the stand-in; the answer lands in result[slot]. */
    private void post(String path, int slot) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Id 9 was never issued, so the userSecret handler answers {"resCode":"4"} before it
        // decrypts anything.
        params.put("userSecretId", "9");
        HttpPoster.post(RuntimeEnvironment.getApplication(), "http://localhost:" + server.port() + path, params, new HttpCallback() {
            @Override
            public void onResult(String text) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result[slot] = text;
                answered[slot] = true;
            }
        });
    }

    @Test
    public void postDeliversResponseTextOnMainThread() throws Exception {
        post("/sdk/userSecret", 0);
        MainLooper.idleUntil(() -> answered[0]);
        assertEquals("{\"resCode\":\"4\"}", result[0]);
    }

    @Test
    public void postDeliversNullForStatusOtherThan200() throws Exception {
        // No context is registered for this path, so the server answers 404 and the callback must
        // receive null.
        post("/sdk/none", 0);
        MainLooper.idleUntil(() -> answered[0]);
        assertNull(result[0]);
    }

    @Test
    public void overlappingPostsEachAnswerTheirOwnCallback() throws Exception {
        post("/sdk/userSecret", 0);
        post("/sdk/none", 1);
        MainLooper.idleUntil(() -> answered[0] && answered[1]);
        assertEquals("{\"resCode\":\"4\"}", result[0]);
        assertNull(result[1]);
    }
}
