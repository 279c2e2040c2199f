/*
 * Number and time formatting helpers. All time strings use one pattern and the China locale.
 */
package com.prisavan.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MoneyUtil {
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 最多两位小数，去掉末尾的 0：1000.0 → "1000"，99.5 → "99.5" */
    public static String format(double money) {
        // US symbols keep "." as the decimal separator whatever the device locale. The pattern has
        // no grouping, so thousands get no commas.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(money);
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date());
    }

    /** to - from 的毫秒数；时间格式不对时为 0 */
    public static long getTimeDiff(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA);
        try {
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            // A string that does not match the pattern gives 0, which looks the same as two equal
            // times.
            return 0;
        }
    }

    /** 秒数拆成 {天, 时, 分, 秒} */
    public static long[] splitTime(long seconds) {
        // Example: 90061 → {1, 1, 1, 1}. 90061 / 86400 gives 1 day, the remainder 3661 gives 1
        // hour, and the last 61 give 1 minute and 1 second.
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
