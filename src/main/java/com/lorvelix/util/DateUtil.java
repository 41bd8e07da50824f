package com.lorvelix.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Whole years from a birthday "yyyy-MM-dd" (or a bare "yyyy", taken as January 1st) up to
     * today; 0 for an empty or unreadable birthday or one in the future.
     */
    public static int getAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        Date date = parse(birthday.trim(), "yyyy-MM-dd");
        if (date == null && birthday.trim().matches("\\d{4}")) {
            date = parse(birthday.trim(), "yyyy");
        }
        if (date == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Hour 0..23 of the time in the default time zone.
     */
    public static int getHourOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Milliseconds of the text in the given pattern, or 0 when it does not parse.
     */
    public static long parseTimeMillis(String text, String pattern) {
        Date date = TextUtils.isEmpty(text) ? null : parse(text, pattern);
        return date == null ? 0 : date.getTime();
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
