/*
 * Converts between date strings, epoch milliseconds and display text for countdowns, relative
 * times and chat timestamps. The shared formats parse and print local time as "yyyy-MM-dd
 * HH:mm:ss". A parse failure becomes 0, which the display methods render as an empty string.
 * formatChatTime decides today, yesterday and this year through Calendar and daysSince, which
 * count local calendar days from midnight.
 */
package com.lorvelix.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorvelix.happy.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * 计算倒计时，单位ms
     *
     * @return 00:00:00
     */
    public static String formatDuration(long duration) {
        String result;
        if (duration < 0) {
            result = "00:00:00";

        } else if (duration / 1000 / 3600 / 24 >= 1) {
            result = String.valueOf((int) (duration / 1000 / 3600 / 24)) + "天";
        } else {
            // Below a day, 3,723,000 ms splits into 1 hour, 2 minutes and 3 seconds and shows
            // "01:02:03".
            long hour = duration / 3600 / 1000;
            long minute = (duration % (3600 * 1000)) / 1000 / 60;
            long second = (duration % (60 * 1000)) / 1000;

            result = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":"
                    + padTwoDigits(second);
        }
        return result;
    }

    /**
     * Pads 0 to 9 with a leading zero. Negative values and values of 10 or more are printed
     * unchanged.
     */
    private static String padTwoDigits(long cur) {
        if (cur >= 0 && cur < 10) {
            return "0" + cur;
        } else {
            return String.valueOf(cur);
        }
    }

    /**
     * 获取相对时间相关描述
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        // timestamp is in seconds and is scaled to milliseconds here.
        return formatRelativeOrDate(context, timestamp * 1000);
    }

    /**
     * An empty or unparsable string parses to 0, which yields an empty result.
     */
    public static String formatRelativeTimeText(Context context, String date) {
        long time = parseDateTime(date);
        return formatRelativeOrDate(context, time);
    }

    /**
     * 获取相对时间显示描述信息
     */
    public static String formatRelativeOrDate(Context context, long timestamp) {
        String relativeString = "";

        // 0 is the failed-parse value, so it renders as nothing.
        if (timestamp == 0) {
            return relativeString;
        }

        // /针对当时时间
        long currentTime = System.currentTimeMillis();

        // Day numbers count whole UTC days since the epoch, so the day buckets follow UTC midnight
        // rather than local midnight.
        long currentDay = currentTime / (24 * 60 * 60 * 1000);
        long otherDay = timestamp / (24 * 60 * 60 * 1000);

        // Buckets by elapsed time: 90 seconds ago gives "1分钟前", and 5 hours gives "5小时前". A future
        // timestamp has a negative difference and shows "刚刚".
        if ((currentTime - timestamp) < 60 * 1 * 1000) {
            relativeString = "刚刚";
        } else if ((currentTime - timestamp) < 60 * 60 * 1000) {
            relativeString = (currentTime - timestamp) / (60 * 1000) + "分钟前";
        } else if ((currentTime - timestamp) < 24 * 60 * 60 * 1000) {
            relativeString = (currentTime - timestamp) / (60 * 60 * 1000) + "小时前";
        } else if ((currentDay - otherDay) < 30) {
            relativeString = "" + (currentDay - otherDay) + "天前";
        } else {
            SimpleDateFormat formatString = new SimpleDateFormat(context.getString(R.string.time_format_simple_year_month_day));
            relativeString = formatString.format(new Date(timestamp));
        }

        return relativeString;
    }

    /**
     * Parses the string and renders it with formatChatTime.
     */
    public static String formatRelativeOrDateText(Context context, String date) {
        long timestamp = parseDateTime(date);
        return formatChatTime(context, timestamp);
    }

    /**
     * 获取时间显示描述信息
     */
    public static String formatChatTime(Context context, long timestamp) {
        String relativeString = "";

        if (timestamp == 0) {
            return relativeString;
        }

        // Pattern kept for dates that are neither yesterday nor in this year.
        String format = context.getString(R.string.msg_time_format_other_12);

        boolean today = isToday(timestamp);
        // A time today always returns from one of the relative branches, since it lies less than
        // 24 hours from now.
        if (today) {
            // /针对当时时间
            long currentTime = System.currentTimeMillis();

            long currentDay = currentTime / (24 * 60 * 60 * 1000);
            long otherDay = timestamp / (24 * 60 * 60 * 1000);

            if ((currentTime - timestamp) < 60 * 1 * 1000) {
                relativeString = "刚刚";
                return relativeString;
            } else if ((currentTime - timestamp) < 60 * 60 * 1000) {
                relativeString = (currentTime - timestamp) / (60 * 1000)
                        + "分钟前";
                return relativeString;
            } else if ((currentTime - timestamp) < 24 * 60 * 60 * 1000) {
                relativeString = (currentTime - timestamp) / (60 * 60 * 1000)
                        + "小时前";
                return relativeString;
            }
        } else if (isYesterday(timestamp)) {
            format = context.getString(R.string.msg_time_format_yesterday);
        } else if (isThisYear(timestamp)) {
            format = context.getString(R.string.time_format_month_12);
        }
        Date date = new Date(timestamp);
        // Any English AM or PM marker in the output is swapped for 上午 or 下午.
        relativeString = new SimpleDateFormat(format).format(date).replace(
                "AM", "上午").replace("PM", "下午");
        return relativeString;
    }

    /**
     * 当前时间是否在今天
     */
    private static boolean isToday(long timestamp) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);

        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timestamp);
        int otherYear = other.get(Calendar.YEAR);
        int otherDay = other.get(Calendar.DAY_OF_YEAR);

        return otherYear == nowYear && otherDay == nowDay;
    }

    /**
     * 判断timestamp是否在昨天
     */
    private static boolean isYesterday(long timestamp) {
        // True when the timestamp lies in the local day before today, from 00:00:00 through
        // 23:59:59.
        int otherDay = daysSinceMillis(timestamp);
        return otherDay == 1;
    }

    /**
     * 判断timestamp是否在今年
     */
    private static boolean isThisYear(long timestamp) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);

        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timestamp);
        int otherYear = other.get(Calendar.YEAR);
        int otherDay = other.get(Calendar.DAY_OF_YEAR);

        // Compares local calendar years, so 31 December of last year is not this year.
        return otherYear == nowYear;
    }

    /**
     * timestamp is in seconds. Times before today's local midnight count up: one second before
     * gives 1, a full 86,400 seconds before still gives 1, and 86,401 seconds before gives 2. Any
     * time within today gives 0, and later days give negative counts, such as -1 for the same time
     * tomorrow.
     */
    public static int daysSince(long timestamp) {
        long today = getTodayStartMillis() / 1000;
        if (today > timestamp) {
            return (int) (today - timestamp - 1) / 86400 + 1;
        } else if (timestamp - today < 86400) {
            return 0;
        } else {
            return -((int) (timestamp - today) / 86400);
        }
    }

    public static int daysSinceMillis(long timestamp) {
        return daysSince(timestamp / 1000);
    }

    /**
     * Formats now as a date, appends midnight and parses it back, giving local midnight in
     * milliseconds; a parse failure yields 0.
     */
    public static long getTodayStartMillis() {
        long time = Calendar.getInstance().getTimeInMillis();
        Date today = new Date(time);
        String date = dateFormat.format(today);
        date += " 00:00:00";

        return parseDateTime(date);
    }

    /**
     * Returns 0 for an empty string or on any exception, after printing the stack trace.
     */
    private static long parseTime(SimpleDateFormat format, String date) {
        long value = 0;
        try {
            if (!TextUtils.isEmpty(date)) {
                Timestamp time = new Timestamp(format.parse(date).getTime());
                value = time.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 从字符串时间（默认为格式"yyyy-MM-dd HH:mm:ss"）中获取毫秒数
     */
    public static long parseDateTime(String date) {
        return parseTime(dateTimeFormat, date);
    }

    /**
     * 从字符串时间（格式"yyyy-MM-dd HH:mm:ss"）中获取毫秒数
     */
    public static long parseDate(String date) {
        long value = 0;
        try {
            Date time = dateTimeFormat.parse(date);
            value = time.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Prints local time at second precision, in the format that parseDateTime reads back.
     */
    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        return dateTimeFormat.format(date);
    }
}
