// Stand-in for the wristband SDK's TimeUtil: days as "yyyy-MM-dd".
package com.walnutin.hardsdk.ProductList.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static String getCurrentDate() {
        return dayFormat().format(new Date());
    }

    /** The day that many days before date. */
    public static String getBeforeDay(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat().parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return dayFormat().format(calendar.getTime());
    }
}
