package com.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token encryption: AES-128 in CBC mode with PKCS5 padding, the key and the IV each 16
 * characters, the result in Base64 on one line.
 */
public class QEncodeUtil {

    /**
     * Encrypts content (the session token) with key (secret key + server timestamp, 16 chars) and
     * iv (16 chars). Returns "" when encryption fails, e.g. for a key that is not 16 bytes.
     */
    public static String encrypt(String key, String content, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            ALog.e(e);
            return "";
        }
    }
}
