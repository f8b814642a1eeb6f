/*
 * Symmetric encryption for the SDK's exchanges: randomKey makes a key, encrypt turns UTF-8 text
 * into Base64 cipher text, and decrypt reverses it. Both build a fresh Cipher through cipher() on
 * every call, so no state is shared between calls.
 */
package cn.torsalio.sdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding keyed by the UTF-8 bytes of a 16-character key; cipher text is Base64.
 */
public class AesCrypto {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 random letters and digits.
     */
    public static String randomKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // There are 62 symbols, each picked by SecureRandom; all of them are ASCII, so the
            // key's UTF-8 form is 16 bytes, an AES-128 key.
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static String encrypt(String key, String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64Facade.encode(encrypted);
    }

    public static String decrypt(String key, String base64) throws Exception {
        // PKCS5 padding fills to whole 16-byte blocks: 5 bytes of text become 16 bytes (24 Base64
        // characters), and exactly 16 bytes become 32.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A key whose UTF-8 form is not 16, 24 or 32 bytes makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
