/*
 * Gives the current time in milliseconds and formats dates as strings in the device's default time
 * zone and locale, creating a new SimpleDateFormat on each call. isWithinOneWeek compares a
 * millisecond timestamp string against the current time.
 */
package com.jalribex.limicampus.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    //自定义时间的输出格式
    public static String getFormatedDate() {
        Date d = new Date();
        // Eight digits, year then month then day, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        return sdf.format(d);
    }




    //自定义时间的输出格式
    public static String getFormatedDate2() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(d);
    }
    //自定义时间的输出格式
    public static String getFormatedDate2(Date d) {
        if(null == d){
            return "";
        }
        // Digits are not pattern letters, so 00:00:00 is copied literally: the date part follows
        // d, but the time always reads midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

        return sdf.format(d);
    }

    public static boolean isWithinOneWeek(String time){
        // Long.valueOf throws NumberFormatException for null or non-numeric text, and "0" returns
        // false below.
        long timeLong = Long.valueOf(time);
        if (timeLong == 0){
            return false;
        }else{
            Calendar calendar = Calendar.getInstance();//获取日历实例
            Date date = new Date(timeLong);
            calendar.setTime(date);
            // True when the time plus one week is not before now. A stamp 3 days old lands 4 days
            // ahead and gives true; one 8 days old lands a day ago and gives false; a future stamp
            // gives true.
            calendar.add(Calendar.WEEK_OF_YEAR, 1);//往后加一周
            date = calendar.getTime();
            Date now = new Date(System.currentTimeMillis());
            if (!date.before(now)){
                return true;
            }
            return false;
        }

    }


    //自定义时间的输出格式
    public static String getFormatedDateString() {
        Date d = new Date();
        // 月 and 日 are not pattern letters and appear literally after the two-digit month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        return sdf.format(d);
    }
    //自定义时间的输出格式
    public static String getFormatedDateString(Date d) {
        if(null == d){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

        return sdf.format(d);
    }
}
