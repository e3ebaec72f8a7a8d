/*
 * Provides string checks and splitting; emptiness here means null or length zero, so
 * whitespace-only strings count as non-empty.
 */
package com.branovik.base.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    /**
     * 逗号分隔的字符串转数组
     */
    public static String[] getStringAryByStr(String str) {
        // String.split drops trailing empty parts and does not trim, e.g. "a, b," gives ["a", "
        // b"].
        return isEmpty(str) ? new String[0] : str.split(",");
    }

    public static String substringBeforeLast(String str, String separator) {
        return StringUtils.substringBeforeLast(str, separator);
    }
}
