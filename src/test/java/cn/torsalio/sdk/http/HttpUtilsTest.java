/*
 * Checks HttpUtils.buildQuery for an ordered map, a null-valued entry, a null map and an empty
 * map.
 */
package cn.torsalio.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUtilsTest {

    @Test
    public void buildQueryJoinsPairsAndDropsNullValuedEntries() {
        // LinkedHashMap keeps insertion order, so the expected string is fixed.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("gone", null);
        params.put("b", "2");

        assertEquals("?a=1&b=2", HttpUtils.buildQuery(params));
        // buildQuery removes null-valued entries from the caller's own map, not only from its
        // output.
        assertFalse(params.containsKey("gone"));
    }

    @Test
    public void buildQueryIsEmptyForNullOrEmptyMap() {
        assertEquals("", HttpUtils.buildQuery(null));
        assertEquals("", HttpUtils.buildQuery(new HashMap<String, String>()));
    }
}
