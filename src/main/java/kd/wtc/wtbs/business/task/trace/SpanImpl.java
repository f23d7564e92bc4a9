/*
 * Span variants used by the task tracer, differing in which labels they keep. Info records info,
 * warn and error labels and times itself from construction. Debug also records debug-level labels.
 * Exceed ignores every label and timing call. Each label value is converted to a string, and
 * values that TaskTraceSupport judges huge are stored separately by id with a short prefix kept
 * inline. On close, a span hands itself to TaskTracer.getLocal() and then drops its labels, so a
 * closed span must not be reused.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

abstract class SpanImpl implements Span, Cloneable {
    /**
     * Each span owns its own SpanData, and clone gives the copy a fresh one, so the two never
     * share state.
     */
    SpanData data = new SpanData();

    public SpanImpl(String name, long spanId, long parentSpanId, int depth) {
        data.spanId = spanId;
        data.parentSpanId = parentSpanId;
        data.name = name;
        data.depth = depth;

        RequestContext requestContext = RequestContext.get();
        if (requestContext != null) {
            data.kdTraceId = requestContext.getTraceId();
        }
        // Falls back to an empty string when there is no request context or it has no trace id, so
        // kdTraceId is never null after construction.
        if (data.kdTraceId == null) {
            data.kdTraceId = "";
        }
    }

    @Override
    public SpanImpl clone() {
        try {
            // super.clone is shallow and would share data with the original, so data is rebuilt
            // field by field below.
            SpanImpl clone = (SpanImpl) super.clone();
            clone.data = new SpanData();
            clone.data.spanId = data.spanId;
            clone.data.parentSpanId = data.parentSpanId;
            clone.data.name = data.name;
            clone.data.depth = data.depth;
            clone.data.kdTraceId = data.kdTraceId;
            clone.data.startTime = data.startTime;
            clone.data.durationInMillis = data.durationInMillis;
            // The clone starts with no labels rather than sharing the original's list, which close
            // sets to null.
            clone.data.labels = new ArrayList<>();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new WTCException(e);
        }
    }

    /**
     * Inherits all Info behaviour and only turns on the two debug-level methods that Info ignores.
     */
    static class Debug extends Info {
        public Debug(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
        }


        @Override
        public Span debug(String key, Object value) {
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.DEBUG);
            return this;
        }

        @Override
        public Span dataInDebug(String key, Object value) {
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.DEBUG);
            return this;
        }
    }

    static class Info extends SpanImpl {
        /**
         * Counts every appendLabel call, including dropped ones, because it is incremented before
         * the limit check.
         */
        int presentLabelCount;
        final static int LABEL_VAL_SHORT_LEN = 50;
        final static int MAX_LABEL_COUNT = 100;

        public Info(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
            // Timing starts at construction. Exceed never sets startTime.
            data.startTime = LocalDateTime.now();
        }

        protected void appendLabel(String key, Object value, TraceLabelType labelType, TraceLevel level) {
            String valStr ;
            // Pre-increment means calls 1 to 100 are kept and the 101st and every later call
            // return at once. A LabelValueSupplier in a dropped call is never evaluated.
            if (++presentLabelCount > MAX_LABEL_COUNT) {
                return;
            }

            // PLAIN values go through WTCStringUtils.toStr, including null. JSON values are
            // serialized, with null written as "{}". Strings and suppliers are used as given in
            // both modes.
            if (labelType == TraceLabelType.PLAIN) {
                if (value instanceof String) {
                    valStr = (String) value;
                } else if (value instanceof LabelValueSupplier) {
                    valStr = ((LabelValueSupplier) value).get();
                } else {
                    valStr = WTCStringUtils.toStr(value);
                }
            } else {
                if (value instanceof String) {
                    valStr = (String) value;
                } else if (value instanceof LabelValueSupplier) {
                    valStr = ((LabelValueSupplier) value).get();
                } else if (value == null) {
                    valStr = "{}";
                } else {
                    valStr = WTCSerializationUtils.toJsonString(value);
                }
            }

            TraceLabel label;
            // A huge value is saved through TaskTraceSupport under this span's id. The label keeps
            // only the returned id and the first LABEL_VAL_SHORT_LEN (50) characters.
            if (TaskTraceSupport.isHugeLabelValue(valStr)) {
                long valueId = TaskTraceSupport.saveHugeLabelValue(data.spanId, valStr);
                String sortVal = WTCStringUtils.subStr(valStr, LABEL_VAL_SHORT_LEN);
                label = new TraceLabel(key, sortVal, valueId, labelType, level);
            } else {
                label = new TraceLabel(key, valStr, labelType, level);
            }
            data.addLabel(label);
        }

        /**
         * Info drops debug-level calls. Debug overrides this to record them.
         */
        @Override
        public Span debug(String key, Object value) {
            return this;
        }

        @Override
        public Span info(String key, Object value) {
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.INFO);
            return this;
        }

        @Override
        public Span warn(String key, Object value) {
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.WARN);
            return this;
        }

        @Override
        public Span error(String key, Object value) {
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.ERROR);
            return this;
        }

        @Override
        public Span dataInDebug(String key, Object value) {
            return this;
        }

        @Override
        public Span dataInInfo(String key, Object value) {
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.INFO);
            return this;
        }

        @Override
        public Span dataInWarn(String key, Object value) {
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.WARN);
            return this;
        }

        @Override
        public Span dataInError(String key, Object value) {
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.ERROR);
            return this;
        }

        @Override
        public Span startTime(LocalDateTime startTime) {
            data.startTime = startTime;
            return this;
        }

        @Override
        public Span durationInMills(long durationInMills) {
            data.durationInMillis = durationInMills;
            return this;
        }

        @Override
        public void close() {
            // A duration of 0 counts as unset. A span started at 10:00:00.000 and closed at
            // 10:00:01.250 gets 1250. An explicit 0 passed to durationInMills is replaced the same
            // way.
            if (data.durationInMillis == 0) {
                data.durationInMillis = Duration.between(data.startTime, LocalDateTime.now()).toMillis();
            }
            TaskTracer taskTracer = TaskTracer.getLocal();
            // The tracer must see the span while it still has its labels, so closeSpan runs before
            // labels are cleared.
            taskTracer.closeSpan(this);
            // 可以帮助gc，也可以避免错误的reuse this对象
            data.labels = null;
        }

    }

    /**
     * Stands in for a span where labels are not kept. Every recording method returns this without
     * touching data.
     */
    static class Exceed extends SpanImpl {
        public Exceed(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
        }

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
         * Skips the duration step that Info performs, because an Exceed span never sets a start
         * time.
         */
        @Override
        public void close() {
            // Exceed的span只管指针切换和释放引用
            TaskTracer taskTracer = TaskTracer.getLocal();
            taskTracer.closeSpan(this);
            // 可以帮助gc，也可以避免错误的reuse this对象
            data.labels = null;
        }
    }
}
