/*
 * Collects the parameter keys passed between task creation, sharding and dispatch, such as task
 * ids, trial and version values, and the serialized request and detail-list JSON. Several values
 * differ from their constant names: WTCTaskDispatchRequestJsonStr maps to "WTCTaskDispatchRequest"
 * and WTC_TASK_ID to "wtcTaskId". Code that writes a parameter map and code that reads it must
 * therefore both use the constant.
 */
package kd.wtc.wtbs.business.task.common;

public interface WTCTaskParamKeys {

    /**
     * 任务详情实体ID
     */
    String WTCShardingTaskId = "WTCShardingTaskId";

    /**
     * 参数：仅执行下发 true 仅执行下发（这时入库重试无效） false导入并下发（异步调 入库重试 然后 下发）
     */
    String justDoDispatch                = "justDoDispatch";

    /**
     * 任务分布请求实体（对应分库分表下发的）
     */
    String WTCTaskDispatchRequestJsonStr    = "WTCTaskDispatchRequest";

    /**
     * 任务请求实体（对应创建任务的）
     */
    String WTCTaskRequestJsonStr = "WTCTaskRequestJsonStr";

    /**
     * 主任务ID（匹配计算相关）
     */
    String mainTaskId     = "mainTaskId";

    /**
     * 试算（匹配计算相关）
     */
    String trial          = "trial";

    /**
     * 版本（匹配计算相关）
     */
    String version        = "version";

    /**
     * 来源（匹配计算相关）
     */
    String source         = "source";
    /**
     * 创建人ID
     */
    String creatorId      = "creatorId";
    /**
     * 业务类型（匹配计算相关）
     */
    String category       = "category";

    /**
     * 子任务ID
     */
    String subTaskId             = "subTaskId";

    /**
     * 序号
     */
    String index                = "index";

    /**
     * 任务详情集合Json字符串（绑定计算使用）
     */
    String taskShardingDetailListJsonStr = "taskShardingDetailListJsonStr";

    /**
     * 拆分字段
     */
    String sharding = "sharding";
    /**
     * numOfSharding
     */
    String numOfSharding = "numOfSharding";
    /**
     * startDate
     */
    String startDate = "startDate";
    /**
     * endDate
     */
    String endDate = "endDate";
    /**
     * wtcTaskId
     */
    String WTC_TASK_ID = "wtcTaskId";
}
