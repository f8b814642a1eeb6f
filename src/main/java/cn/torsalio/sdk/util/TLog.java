/*
 * Info and error logging for the SDK under one shared tag.
 */
package cn.torsalio.sdk.util;

import android.util.Log;

public class TLog {
    private static final String TAG = "TorsalioSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
