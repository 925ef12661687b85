/*
 * Formats millisecond timestamps as date strings, and millisecond durations as a whole count of
 * seconds, minutes or hours with a Chinese unit.
 */
package com.pelvevia.tdd.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Uses the default pattern "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(String timestamp) {
        return formatDateWithPattern(timestamp, "");
    }

    public static String formatDateWithPattern(String timestamp, String format) {
        String date = "";
        // Empty or null input, "0" and the text "null" all yield "". Any other text must parse as
        // a long millisecond count, or Long.valueOf throws.
        if (!TextUtils.isEmpty(timestamp) && !TextUtils.equals("0", timestamp) && !timestamp.equals("null")) {
            if (format == null || format.isEmpty()) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            // Formats in the device's default time zone and locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            date = simpleDateFormat.format(new Date(Long.valueOf(timestamp)));
        }

        return date;
    }

    /**
     * Returns "" for empty input or "0", and null when the text is not an int. The value is cut to
     * whole seconds and shown in one unit only: "45000" gives 45秒, "90000" gives 1分钟 and "7200000"
     * gives 2小时.
     */
    public static String formatDuration(String duration) {
        String length = null;
        if (TextUtils.isEmpty(duration)) {
            length = "";
        } else {
            try {
                if ("0".equals(duration)) {
                    length = "";
                } else {
                    long time = Integer.parseInt(duration) / 1000;
                    if (time < 60) {
                        length = time + "秒";
                    } else if (time >= 60 && time < 60 * 60) {
                        // Minutes and hours are rounded down, so 3599 seconds shows as 59 minutes.
                        int minute = (int) time / 60;
                        length = String.valueOf(minute) + "分钟";
                    } else {
                        int hour = (int) time / 3600;
                        length = String.valueOf(hour) + "小时";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return length;
    }
}
