/*
 * Thin pass-through to the platform LogFactory, giving module code one place to obtain loggers.
 */
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 考勤云日志入口。
 */
public final class WTCLogFactory {

    private WTCLogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}
