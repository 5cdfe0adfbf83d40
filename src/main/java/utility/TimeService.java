/*
 * Turns times into display strings: the current time as a compact stamp, an epoch-millisecond
 * timestamp as date and minute, and a seconds count as an hours:minutes:seconds duration. Each
 * call creates its own formatter, so the methods share no state.
 */
package utility;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//时间助手
public class TimeService {
    @SuppressLint("SimpleDateFormat")
    public String getCurrentTimeAccurateToms() {
        // 设置日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // new Date()为获取当前系统时间
        Date date = new Date();
        return df.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public String getTimeFromTimestamp(long aTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(aTime);
    }

    /**
     * interval is in seconds; for example 3725 gives 3725/3600=1, 3725%3600/60=2 and 3725%60=5, so
     * "01:02:05". At 360000 seconds (100 hours) or more, a fixed label replaces the digits.
     */
    public String durationFromTimeinterval(long interval) {
        DecimalFormat df = new DecimalFormat();
        String style = "00";                                //保证足够的位数，不足前面补0
        df.applyPattern(style);

        if (interval < 60)
            return "00:00:" + df.format(interval);
        else if (interval < 3600) {
            return "00:" + df.format(interval / 60) + ":" + df.format(interval % 60);
        } else if (interval < 360000) {
            return df.format(interval / 3600) + ":" + df.format(interval % 3600 / 60)
                    + ":" + df.format(interval % 60);
        } else
            return "100小时+";
    }

}
