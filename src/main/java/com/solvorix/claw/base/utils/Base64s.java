package com.solvorix.claw.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text as UTF-8 bytes into single-line Base64; NO_WRAP omits line breaks.
 */
public class Base64s {

    public static String base64_encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
