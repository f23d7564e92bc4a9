package kd.wtc.wtbs.business.task.converter;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

/**
 * 任务生成接口
 */
public interface WTCTaskGenerator {

    /**
     * 生成任务信息实例
     *
     * @return 任务信息
     */
    WTCTaskEntity generateTask();

    /**
     * 生成子任务条目信息
     *
     * @return 子任务条目信息
     */
    WTCSubTaskEntity generateSubTask();

}
