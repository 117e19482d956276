// Stand-in for the push SDK's AES helper (cn.jpush.android.util.AesUtils): AES/CBC, the key also the IV.
package cn.jpush.android.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

    private AesUtils() {
    }

    /** Decrypts Base64 text with the 16-character key; throws on a wrong key or bad input. */
    public static String decrypt(String base64, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
