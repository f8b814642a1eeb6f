/*
 * Encrypts bytes with a Base64 X.509 RSA public key such as Tag.PUBLIC_KEY, decoding the key and
 * building the Cipher afresh on every call.
 */
package cn.torsalio.sdk.core;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    /**
     * Named in full: Android's bare "RSA" pads differently from the server.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * @param publicKey Base64 X.509 RSA public key
     */
    public static byte[] encryptWithPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 accepts at most the modulus length minus 11 bytes; longer data makes doFinal
        // throw.
        return cipher.doFinal(data);
    }
}
