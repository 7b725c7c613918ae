/*
 * Formats durations as clock text and message dates as list labels, using the default locale for
 * digits and date patterns.
 */
package com.tencent.qcloud.tuicore.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时长与消息时间的显示格式
 */
public class DateTimeUtil {

    /**
     * 秒数显示为 "mm:ss"，满一小时为 "hh:mm:ss"
     */
    public static String formatSecondsTo00(int seconds) {
        // 3725 seconds gives hour 1, minute 2, second 5, so "01:02:05"; 125 seconds gives "02:05".
        // Hours are not capped, so 100 hours prints three digits.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * 会话与消息列表里的时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM/dd"，更早 "yyyy/MM/dd"
     */
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String pattern;
        // Year is checked first, so the day-of-year comparisons below only compare days within one
        // year; a date later in this year than today falls through to "MM/dd".
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy/MM/dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) == 1) {
            return "昨天";
        } else {
            pattern = "MM/dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
