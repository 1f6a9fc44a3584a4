package com.zalvitro.audioedit.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-byte UTF-8 key; the cipher text travels as standard Base64
 * (no line breaks).
 */
public class AES {

    /** Returns null if the text cannot be encrypted (e.g. a key that is not 16 bytes). */
    public static String encrypt(String content, String key) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Throws on text that is not Base64 of a cipher text made with this key. */
    public static String decrypt(String content, String key) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content.trim(), Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
