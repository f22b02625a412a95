/*
 * encode turns UTF-8 text into Base64 ciphertext and decode reverses it, with both building their
 * cipher through the shared cipher method.
 */
package com.solvorix.claw.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding，向量取密钥前 8 字节，密文以 Base64 表示
 */
public class Des {

    //原密钥无从得知，此为占位值（至少 8 字节）
    public static final String RENNIYONG_KEY = "renniyong";

    /**
     * The same key and data always give the same output, because the IV is derived from the key.
     */
    public static String encode(String key, String data) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * A wrong key normally surfaces as a padding exception from doFinal; invalid Base64 also
     * throws.
     */
    public static String decode(String key, String data) throws Exception {
        byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(result, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key must be at least 8 UTF-8 bytes. DESKeySpec takes the first 8 as the key, the IV
        // below reads the same 8, and shorter keys throw.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}
