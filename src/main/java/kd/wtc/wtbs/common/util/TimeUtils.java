/*
 * Holds a time of day as one count of seconds and renders it as zero-padded hours and minutes.
 */
package kd.wtc.wtbs.common.util;

/**
 * 一天内的时刻：时、分、秒加上额外秒数。
 */
public class TimeUtils {

    private final int totalSeconds;

    public TimeUtils(int hour, int minute, int second, int seconds) {
        // For example, (8, 30, 0) plus 90 extra seconds gives 30690 seconds, which prints as
        // 08:31.
        this.totalSeconds = hour * 3600 + minute * 60 + second + seconds;
    }

    /** HH:mm */
    public String getHourMinuteString() {
        return String.format("%02d:%02d", totalSeconds / 3600, totalSeconds % 3600 / 60);
    }
}
