package kd.wtc.wtbs.business.task.trace;

import java.util.function.Supplier;

/**
 * 延迟计算的标签值
 */
public interface LabelValueSupplier extends Supplier<String> {}
