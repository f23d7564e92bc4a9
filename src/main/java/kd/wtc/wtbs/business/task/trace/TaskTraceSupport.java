/*
 * Helpers for trace labels and config. Label values over 20000 characters count as huge; they are
 * cut when over 200000 characters and sent by message queue under a new id. Task trace config is
 * assembled from report parameters.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.HashMap;
import java.util.Map;

import kd.bos.id.ID;
import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;

class TaskTraceSupport {
    private final static int LABEL_VAL_MAX_LEN = 20000;
    private final static int LABEL_VAL_TRUNCATION_LEN = 200000;
    private final static String QUEUE_NAME = "wtbs_hugeLabel_queue";

    static boolean isHugeLabelValue(String labelValue) {
        return labelValue != null && labelValue.length() > LABEL_VAL_MAX_LEN;
    }

    /**
     * 通过消息队列异步保存超大标签值，返回标签值ID
     */
    static long saveHugeLabelValue(long spanId, String labelValue) {
        // The id is returned at once even if publishing failed, because HugeLabelPublisher logs
        // errors rather than throwing.
        long vid = ID.genLongId();
        HugeLabelPublisher.publish(QUEUE_NAME, new Tuple<Long, String> (vid, truncatStr(labelValue)));
        return vid;
    }

    /**
     * For example, a 250000-character value is passed to subStr with 200000, while a
     * 25000-character value is huge but sent whole. A null value throws NullPointerException here.
     */
    static String truncatStr(String originalStr) {
        if (originalStr.length() > LABEL_VAL_TRUNCATION_LEN) {
            return WTCStringUtils.subStr(originalStr, LABEL_VAL_TRUNCATION_LEN);
        }
        return originalStr;
    }

    static TaskTraceConfig getTaskTraceConfig(String taskType) {
        Map<String, Integer> map = new HashMap<>();
        CalReportParaHolder calReportParaHolder = new CalReportParaHolder(taskType);
        // 单流水线阈值
        map.put(CalcReportConstants.CALCULATE_PIPELINE, calReportParaHolder.getReportLineLimit());
        // 超时时间
        map.put("timeout", calReportParaHolder.getTimeOut());
        // 重试次数
        map.put("retrytimes", calReportParaHolder.getRetryTimes());

        // valueOf maps the parameter level by enum name and throws IllegalArgumentException if
        // TraceLevel has no constant of that name.
        return new TaskTraceConfig(taskType, TraceLevel.valueOf(calReportParaHolder.getLevel().name()), calReportParaHolder.isEnable(),
                calReportParaHolder.isEnableTaskConcurrencyCtrl(), map);
    }

}
