/*
 * Formats the current time with a pattern in the device's default locale.
 */
package autolistview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期获取工具类
 */
public class DateUtils {

    public static String getCurrentDateTime() {
        // The pattern has two spaces between the date part and the time part.
        return formatDate("yyyy-MM-dd  HH:mm:ss");
    }

    public static String formatDate(String format) {
        Date date = new Date();
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }
}
