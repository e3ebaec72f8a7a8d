/*
 * Provides the shared date-time pattern plus null-safe formatting, strict parsing and day
 * arithmetic for LocalDateTime.
 */
package com.branovik.base.util.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * LocalDateTime 的格式化、解析与推算
 */
public class TimeUtil {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getDateString(LocalDateTime time, String pattern) {
        return time == null ? null : time.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String getDateTimeString(LocalDateTime time, String pattern) {
        return getDateString(time, pattern);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"
     */
    public static LocalDateTime getDateTimeByTimeString(String time) {
        // Input must match the pattern exactly; "2024-01-31" without a time throws
        // DateTimeParseException.
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(DATE_TIME_PATTERN));
    }

    public static LocalDateTime getNextDays(LocalDateTime time, int days) {
        // Negative days move backward, and month ends roll over correctly, e.g. 2024-02-28 plus 1
        // gives 2024-02-29.
        return time.plusDays(days);
    }
}
