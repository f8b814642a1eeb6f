/*
 * Builds the form maps for SDK requests: the encrypted data and the user secret id, optionally
 * tagged with the source "android".
 */
package cn.torsalio.sdk.core;

import java.util.HashMap;

/**
 * Form fields of the SDK's requests.
 */
public class RequestParams {
    private static final String SOURCE = "android";

    public static HashMap<String, String> baseParams(String data, String userSecretId) {
        // Each call makes a new map, so callers may add to it; a HashMap keeps no field order.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        params.put("userSecretId", userSecretId);
        return params;
    }

    public static HashMap<String, String> paramsWithSource(String data, String userSecretId) {
        HashMap<String, String> params = baseParams(data, userSecretId);
        params.put("source", SOURCE);
        return params;
    }
}
