package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 任务实体常量
 * </p>
 */
public interface WTCSubTaskConstant {
    /**
     * 任务 id 字段
     */
    String ID = "id";

    /**
     * 子任务编号
     */
    String SUB_TASK_ID = "subtaskid";

    /**
     * 父任务id
     */
    String TASK_ID = "taskid";

    /**
     * 子任务计算开始日期
     */
    String START_DATE = "startdate";

    /**
     * 子任务计算结束日期
     */
    String END_DATE = "enddate";

    /**
     * 子任务状态
     */
    String SUB_TASK_STATUS = "subtaskstatus";

    /**
     * 子任刷新数据控制
     */
    String REFRESH_TIME = "refreshtime";

    /**
     * 子任务序号
     */
    String INDEX = "index";
}
