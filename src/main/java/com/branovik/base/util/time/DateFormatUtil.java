/*
 * Formats LocalDateTime values with a given pattern and normalizes mixed date inputs to
 * TimeUtil.DATE_TIME_PATTERN.
 */
package com.branovik.base.util.time;

import cn.hutool.core.date.DateUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtil {

    public static String format(LocalDateTime time, String pattern) {
        // A null time throws NullPointerException here, unlike formaDateTime.
        return time.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 日期时间（LocalDateTime、Date 或可解析的字符串，如 "2024-01-31"、"2024-01-31 08:05:00"）
     * 格式化为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formaDateTime(Object time) {
        if (time == null) {
            return null;
        }
        if (time instanceof LocalDateTime) {
            return TimeUtil.getDateString((LocalDateTime) time, TimeUtil.DATE_TIME_PATTERN);
        }
        // Anything other than a Date is parsed by hutool from its toString; "2024-01-31" becomes
        // "2024-01-31 00:00:00", and an unparseable string throws.
        Date date = time instanceof Date ? (Date) time : DateUtil.parse(time.toString());
        return DateUtil.format(date, TimeUtil.DATE_TIME_PATTERN);
    }
}
