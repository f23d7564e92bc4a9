/*
 * Traces nested spans for one task on one thread, and for worker threads started from it.
 * makeTracer binds a tracer to the current thread, after which newRootSpan and newSpan push spans
 * onto its stack. closeSpan pops a span and hands its data to the shared ReportNodePortable, and
 * close clears the binding and saves the report. newRootSpan must come before newSpan, because
 * makeSpan peeks the stack. The wrap methods build child tracers that share the parent's report
 * node and start from the parent's current top span. Spans beyond the child limits become Exceed
 * spans, which are never reported.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

import kd.bos.id.ID;
import kd.wtc.wtbs.common.util.WTCAssert;

/**
 * 单线程 任务追踪
 */
public class TaskTracer implements AutoCloseable {
    /**
     * Shared by reference with every child tracer made by childTracer.
     */
    final TaskDesc taskDesc;
    final TaskTraceConfig taskTraceConfig;
    /**
     * Created only when tracing is enabled and null otherwise, so only the enabled paths touch it.
     */
    private Stack<SpanImpl> spanStack;
    /**
     * Per-parent child counters keyed by parent span id; closeSpan drops the entry when that span
     * is popped.
     */
    private Map<Long, Threshold> presentChildSpanCount;
    /**
     * Binds the active tracer to each thread so the static newSpan and newRootSpan can find it.
     */
    private final static ThreadLocal<TaskTracer> spanContext = new ThreadLocal<>();
    /**
     * 0 for the root tracer and for untyped children; for a typed child it is the number of
     * earlier children of that type, and checkExceed compares it against the limits.
     */
    private final int index;
    // 当前子 tracer 计数
    private final Map<String, Integer> childTracerCountMap = new HashMap<>(16);
    /**
     * Limit used both for direct children of one parent and for the child tracer index.
     */
    private final static int MAX_CHILD_SPAN = 50;

    /**
     * Replaced in childTracer by the parent's instance, so all threads of a task report into one
     * tree.
     */
    ReportNodePortable reportNodePortable = new ReportNodePortable();


    TaskTracer(final TaskDesc taskDesc, final TaskTraceConfig taskTraceConfig, final int index) {
        WTCAssert.nonNull(taskDesc, "taskDesc could not be null");
        WTCAssert.nonNull(taskTraceConfig, "taskTraceConfig could not be null");
        this.taskDesc = taskDesc;
        this.taskTraceConfig = taskTraceConfig;
        this.index = index;
        if (taskTraceConfig.isEnabled()) {
            spanStack = new Stack<>();
            presentChildSpanCount = new HashMap<>();
        }
    }

    /**
     * 创建父节点
     */
    Span makeRootSpan() {
        // The root span has depth 0, takes its parent id from taskDesc and is registered as the
        // report root before it is pushed.
        if (isEnabled()) {
            long spanId = genId();
            String spanName = taskDesc.getVersion();
            SpanImpl span;
            if (isDebugEnabled()) {
                span = new SpanImpl.Debug(spanName, spanId, taskDesc.getParentSpanId(), 0);
            } else {
                span = new SpanImpl.Info(spanName, spanId, taskDesc.getParentSpanId(), 0);
            }
            reportNodePortable.rootReportNode(taskDesc, taskTraceConfig, span);
            spanStack.push(span);
            return span;
        }
        return new NoopSpan();
    }

    /**
     * 生成全局唯一Id
     */
    private long genId() {
        return ID.genLongId();
    }

    /**
     * 创建子节点
     *
     * @return Span实例
     */
    Span makeSpan(String spanName) {
        if (isEnabled()) {
            long spanId = genId();
            // With no root pushed the stack is empty and peek throws EmptyStackException.
            SpanImpl parentSpan = spanStack.peek();
            long parentSpanId = parentSpan.data.spanId;
            int depth = parentSpan.data.depth + 1;
            SpanImpl span;
            // Once a parent is Exceed, every descendant is Exceed too, without touching any
            // counter.
            if (parentSpan instanceof SpanImpl.Exceed) {
                span = new SpanImpl.Exceed(spanName, spanId, parentSpanId, depth);
            } else {
                if (checkExceed(spanName, parentSpanId)) {
                    span = new SpanImpl.Exceed(spanName, spanId, parentSpanId, depth);
                } else if (isDebugEnabled()) {
                    span = new SpanImpl.Debug(spanName, spanId, parentSpanId, depth);
                } else {
                    span = new SpanImpl.Info(spanName, spanId, parentSpanId, depth);
                }
            }
            spanStack.push(span);
            return span;
        }
        return new NoopSpan();
    }

    /**
     * 检查调用链是否超阈值
     * 默认控制父节点子节点数50个以内，超过阈值返回true
     */
    private boolean checkExceed(String spanName, long parentSpanId) {

        // Returns true when the new span should be an Exceed span; a span that passes is counted
        // against its parent.
        boolean exceed = false;

        // 父span的次级span
        Threshold threshold = this.presentChildSpanCount.computeIfAbsent(parentSpanId, (pid) -> new Threshold());
        // 父span的直接的次级span总数量检查，默认父节点有50个子节点的阈值
        if (threshold.childSpanCnt <= MAX_CHILD_SPAN && index < MAX_CHILD_SPAN) {
            if (taskTraceConfig.hasThresholdConfig()) {
                for (Map.Entry<String, Integer> spanThresholdConfig : taskTraceConfig.getSpanThresholdConfig()
                        .entrySet()) {
                    // Only the first configured key contained in the name, in the map's iteration
                    // order, applies. For example, with a limit of 3 and index 0, the first three
                    // matching children pass and the fourth exceeds.
                    if (spanName.contains(spanThresholdConfig.getKey())) {
                        Integer presentCount = threshold.childSpanCntWithSpecialName
                                .getOrDefault(spanThresholdConfig.getKey(), 0) + 1;
                        if (spanThresholdConfig.getValue() >= presentCount && spanThresholdConfig.getValue() > index) {
                            threshold.childSpanCntWithSpecialName.put(spanThresholdConfig.getKey(), presentCount);
                        } else {
                            exceed = true;
                        }
                        break;
                    }
                }
            }
            // Exceeded spans are not counted, so the general count reflects accepted children
            // only.
            if (!exceed) {
                threshold.childSpanCnt++;
            }
        } else {
            exceed = true;
        }
        return exceed;
    }

    /**
     * Counters for one parent span: all accepted children plus per-key counts of name-matched
     * children.
     */
    static class Threshold {
        Map<String, Integer> childSpanCntWithSpecialName = new HashMap<>();
        int childSpanCnt = 0;
    }

    /**
     * 是否开启DEBUG级别
     */
    public boolean isDebugEnabled() {
        // DEBUG is the first constant, so this is true only when the configured level is DEBUG.
        return TraceLevel.DEBUG.isNotBefore(taskTraceConfig.getLevel());
    }

    /**
     * 是否开启追踪日志
     */
    public boolean isEnabled() {
        return taskTraceConfig.isEnabled();
    }

    @Override
    public void close() {
        // local remove
        spanContext.remove();
        if (isEnabled()) {
            reportNodePortable.saveReport();
        }
    }

    /**
     * Binds the new tracer with index 0, replacing any tracer already bound to this thread.
     */
    public static TaskTracer makeTracer(TaskDesc taskDesc) {
        // init TaskTraceConfig
        TaskTraceConfig taskTraceConfig = TaskTraceSupport.getTaskTraceConfig(taskDesc.getType());
        TaskTracer taskTracer = new TaskTracer(taskDesc, taskTraceConfig, 0);
        spanContext.set(taskTracer);
        return taskTracer;
    }

    public static Span newRootSpan() {
        TaskTracer local = getLocal();
        if (local == null) {
            // With no bound tracer, the span is an Exceed span with zero ids that belongs to no
            // tracer.
            return new SpanImpl.Exceed("", 0, 0, 0);
        }
        return local.makeRootSpan();
    }

    public static Span newSpan(String spanName) {
        TaskTracer local = getLocal();
        if (local == null) {
            return new SpanImpl.Exceed(spanName, 0, 0, 0);
        }
        return local.makeSpan(spanName);
    }

    public static TaskTracer getLocal() {
        return spanContext.get();
    }

    /**
     * Returns this tracer's config whatever type is passed.
     */
    public TaskTraceConfig getTaskTraceConfig(String taskType) {
        return this.taskTraceConfig;
    }

    /**
     * The child tracer is built now, on the calling thread; if no tracer is bound here, the worker
     * binds null.
     */
    public static Runnable wrap(Runnable command) {
        return new TracerRunner(command, null);
    }

    public static Runnable wrap(Runnable command, String tracerType) {
        return new TracerRunner(command, tracerType);
    }

    public static <V> Callable<V> wrap(Callable<V> caller) {
        return new TraceCaller<>(caller, null);
    }

    public static <V> Callable<V> wrap(Callable<V> caller, String tracerType) {
        return new TraceCaller<>(caller, tracerType);
    }

    static class TracerRunner implements Runnable {
        TaskTracer taskTracer;
        Runnable command;

        public TracerRunner(Runnable command, String tracerType) {
            this.taskTracer = TaskTracer.childTracer(tracerType);
            this.command = command;
        }

        @Override
        public void run() {
            // The child tracer is bound only for the duration of the command and is never closed
            // here, so no report is saved from the worker.
            spanContext.set(taskTracer);
            try {
                command.run();
            } finally {
                spanContext.remove();
            }
        }
    }

    static class TraceCaller<V> implements Callable<V> {
        TaskTracer taskTracer;
        Callable<V> caller;

        public TraceCaller(Callable<V> caller, String tracerType) {
            this.taskTracer = TaskTracer.childTracer(tracerType);
            this.caller = caller;
        }

        @Override
        public V call() throws Exception {
            spanContext.set(taskTracer);
            try {
                return caller.call();
            } finally {
                spanContext.remove();
            }
        }
    }

    /**
     * Example: three wraps with type "x" give indices 0, 1 and 2 and leave x mapped to 3; untyped
     * wraps always get 0.
     */
    static TaskTracer childTracer(String tracerType) {
        TaskTracer parentTracer = spanContext.get();
        if (parentTracer == null) {
            return null;
        }
        int index = 0;
        if (tracerType != null) {
            Map<String, Integer> childTracerCountMap = parentTracer.childTracerCountMap;
            int count = childTracerCountMap.getOrDefault(tracerType, 0);
            index = count;
            childTracerCountMap.put(tracerType, count + 1);
        }
        TaskTracer taskTracer = new TaskTracer(parentTracer.taskDesc, parentTracer.taskTraceConfig, index);
        // 使用上级reportNode
        taskTracer.reportNodePortable = parentTracer.reportNodePortable;
        if (parentTracer.taskTraceConfig.isEnabled()) {
            // Seeds the child stack with the parent's current top span, so spans made in the
            // worker become its children.
            taskTracer.spanStack.push(parentTracer.spanStack.peek());
        }
        return taskTracer;
    }


    /**
     * Pops the top of the stack whatever span is passed, so spans must be closed in reverse order
     * of creation.
     */
    void closeSpan(Span span) {
        if (!(span instanceof SpanImpl.Exceed)) {
            reportNodePortable.addSpanData(((SpanImpl) span).data);
        }
        SpanData data = spanStack.pop().data;
        // Dropping the popped span's counters keeps the map limited to spans that are still open.
        presentChildSpanCount.remove(data.spanId);
    }


}
