/*
 * A Span that records nothing. Every label, data, time and duration call ignores its arguments and
 * returns the same instance, so chained calls such as span.info(k, v).warn(k2, v2) still work, and
 * closing it does nothing.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;

public class NoopSpan implements Span {
    @Override
    public Span debug(String key, Object value) {
        return this;
    }

    @Override
    public Span info(String key, Object value) {
        return this;
    }

    @Override
    public Span warn(String key, Object value) {
        return this;
    }

    @Override
    public Span error(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInDebug(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInInfo(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInWarn(String key, Object value) {
        return this;
    }

    @Override
    public Span dataInError(String key, Object value) {
        return this;
    }

    @Override
    public Span startTime(LocalDateTime startTime) {
        return this;
    }

    @Override
    public Span durationInMills(long durationInMills) {
        return this;
    }

    /**
     * Left empty because nothing is held, and like Span.close it throws no checked exception.
     */
    @Override
    public void close() {
    }
}
