/*
 * Package-private record of one trace span: ids linking it to its parent span, a name, depth,
 * trace id, start time, duration in milliseconds, and labels. Code in the package sets the fields
 * directly, and the getters expose neither depth nor kdTraceId.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * span的记录数据
 */
class SpanData {
    long spanId;
    long parentSpanId;
    String name;
    int depth;
    String kdTraceId;
    LocalDateTime startTime;
    long durationInMillis;
    List<TraceLabel> labels = new ArrayList<>();

    void addLabel(TraceLabel label) {
        labels.add(label);
    }

    public long getSpanId() {
        return spanId;
    }

    public long getParentSpanId() {
        return parentSpanId;
    }

    public String getName() {
        return name;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public List<TraceLabel> getLabels() {
        return labels;
    }
}
