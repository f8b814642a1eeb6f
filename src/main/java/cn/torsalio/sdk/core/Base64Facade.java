/*
 * Base64 encoding without line breaks, which matches the NO_WRAP decoding in AesCrypto.decrypt.
 */
package cn.torsalio.sdk.core;

import android.util.Base64;

public class Base64Facade {
    /**
     * Base64 with no line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
