/*
 * Info-level logging of HTTP traffic under a tag of its own, apart from TLog's.
 */
package cn.torsalio.sdk.util;

import android.util.Log;

public class HttpLog {
    private static final String TAG = "TorsalioSDK-Http";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
