/*
 * Measures elapsed time with System.nanoTime, which is monotonic, and reports it in whole
 * milliseconds.
 */
package kd.wtc.wtbs.common.util.third.time;

/**
 * 计时器（commons-lang 风格）：getTime 为毫秒。
 */
public class StopWatch {

    private long startNanos;
    /**
     * A value of -1 means not stopped, and getTime then measures up to the current moment.
     */
    private long stopNanos = -1L;

    public static StopWatch createStarted() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.startNanos = System.nanoTime();
        return stopWatch;
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    public long getTime() {
        long end = stopNanos < 0 ? System.nanoTime() : stopNanos;
        // Integer division truncates, so 1.9 ms reports 1.
        return (end - startNanos) / 1000000L;
    }
}
