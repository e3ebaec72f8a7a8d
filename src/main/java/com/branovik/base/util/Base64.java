/*
 * Converts strings to and from Base64 text over their UTF-8 bytes, e.g. "ab" encodes to "YWI=";
 * malformed input makes decoding throw IllegalArgumentException.
 */
package com.branovik.base.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串的Base64编解码（UTF-8）
 */
public class Base64 {

    public static String getBase64(String str) {
        return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getFromBase64(String str) {
        return new String(java.util.Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
    }
}
