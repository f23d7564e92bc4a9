/*
 * Defines a chainable trace span. Each label method takes a key and a value and returns a Span,
 * and the start time and duration can be set. close ends the span without a checked exception, so
 * try-with-resources needs no catch. The LabelValueSupplier overloads forward to the Object
 * overloads of the same level.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;

public interface Span extends AutoCloseable {
    Span debug(String key, Object value);
    Span info(String key, Object value);
    Span warn(String key, Object value);
    Span error(String key, Object value);

    Span dataInDebug(String key, Object value);
    Span dataInInfo(String key, Object value);
    Span dataInWarn(String key, Object value);
    Span dataInError(String key, Object value);

    /**
     * The (Object) cast selects the abstract Object overload. Without it, this call would resolve
     * to itself and recurse without end.
     */
    default Span debug(String key, LabelValueSupplier valueSupplier) {
        return debug(key, (Object) valueSupplier);
    }
    default Span info(String key, LabelValueSupplier valueSupplier) {
        return info(key, (Object) valueSupplier);
    }
    default Span warn(String key, LabelValueSupplier valueSupplier) {
        return warn(key, (Object) valueSupplier);
    }
    default Span error(String key, LabelValueSupplier valueSupplier) {
        return error(key, (Object) valueSupplier);
    }

    default Span dataInDebug(String key, LabelValueSupplier valueSupplier) {
        return dataInDebug(key, (Object) valueSupplier);
    }
    default Span dataInInfo(String key, LabelValueSupplier valueSupplier) {
        return dataInInfo(key, (Object) valueSupplier);
    }
    default Span dataInWarn(String key, LabelValueSupplier valueSupplier) {
        return dataInWarn(key, (Object) valueSupplier);
    }
    default Span dataInError(String key, LabelValueSupplier valueSupplier) {
        return dataInError(key, (Object) valueSupplier);
    }

    Span startTime(LocalDateTime startTime);
    Span durationInMills(long durationInMills);

    @Override
    void close();
}
