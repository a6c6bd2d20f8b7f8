/*
 * Encrypts UTF-8 text to hex and decrypts trimmed hex back to UTF-8 text with a Cipher built per
 * call from the hex key; cipher errors such as a wrong key length or bad padding go to the caller.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import functions.BasicFunctions;

/**
 * AES under the session key (hex, 16, 24 or 32 bytes) with PKCS5 padding; the cipher text
 * travels as hex.
 */
public class AES {

    public static String encrypt(String text, String key) throws Exception {
        return BasicFunctions.byteToHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(hexToBytes(text.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hexToBytes(key), "AES"));
        return cipher;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte, e.g. FF parses to 255 and casts to -1; an odd
        // trailing digit is dropped.
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
