package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 任务实体常量
 *
 */
public interface WTCTaskConstant {
    /**
     * 任务 id 字段
     */
    String ID = "id";

    /**
     * 任务名称
     */
    String NAME = "name";

    /**
     * 任务编号
     */
    String NUMBER = "number";

    /**
     * 任务 id 字段
     */
    String TASK_ID = "taskid";

    /**
     * 版本号字段
     */
    String VERSION = "version";

    /**
     * 任务来源
     */
    String SOURCE = "source";

    /**
     * 任务类别
     */
    String CATEGORY = "category";

    /**
     * 是否有子任务
     */
    String HAS_SUB_TASK = "hassubtask";

    /**
     * 计算开始日期
     */
    String START_DATE = "startdate";

    /**
     * 计算结束日期
     */
    String END_DATE = "enddate";

    /**
     * 任务状态字段
     */
    String TASK_STATUS = "taskstatus";

    /**
     * 耗费时长字段
     */
    String TIME_COST = "timecost";

    /**
     * 任务描述字段
     */
    String TASK_DESC = "taskdesc";

    /**
     * 错误原因字段
     */
    String ERR_CAUSE = "errcause";

    /**
     * 错误原因字段
     */
    String ERR_CAUSE_TAG = "errcause_tag";

    /**
     * 子任务总数
     */
    String TOTAL_SUB_TASK = "totalsubtask";
    /**
     * 已完成的子任务数
     */
    String FINISHED_SUB_TASK = "finishedsubtask";

    /**
     * 子任刷新数据控制
     */
    String REFRESH_TIME = "refreshtime";

    /**
     * 进度
     */
    String PROGRESS = "progress";

    /**
     * 创建人
     */
    String CREATOR = "creator";
    
    /**
     * 创建人id
     */
    String CREATOR_DOT_ID = "creator.id";

    /**
     * 创建时间
     */
    String CREATE_TIME = "createtime";
    
    /**
     * 分表分库字段
     */
   String SHARDING_KEYS = "shardingKeys";
   /**
    * 子任务拆分规则
    */
   @Deprecated
   String SHARDING_LIMIT = "shardingLimit";
   /**
    * 已弃用
    */
   @Deprecated
   String MATCH_SHARDING_LIMIT = "matchShardingLimit";
   /**
    *已弃用
    */
   @Deprecated
   String QT_TASKS_HARDING_LIMIT = "QTTASKSHARDINGLIMIT";
   /**
    *已弃用
    */
   @Deprecated
   String ENABLE_SHARDING_THREADHOLD = "enableShardingThreadHold";
}
