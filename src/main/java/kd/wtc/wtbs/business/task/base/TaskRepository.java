package kd.wtc.wtbs.business.task.base;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface TaskRepository {

    /**
     * insert
     */
    void saveMT(MainTask mainTask);

    /**
     * update
     */
    void updateMT(MainTask mainTask);

    /**
     * load
     */
    MainTask loadMT(long mainTaskId, String category);

    MainTask loadMT(long mainTaskId);

    /**
     * load all
     */
    List<MainTask> loadAllNotEndMT();

    /**
     * load all by filter
     */
    List<MainTask> loadAllNotEndMT(QFilter filter);

    /**
     * load single status
     */
    WTCTaskStatus loadMTStatus(long mainTaskId);


    /**
     * insert
     */
    void saveST(ShardingTask shardingTask);

    /**
     * insert batch
     */
    void saveST(List<ShardingTask> shardingTasks);

    /**
     * update
     */
    void updateST(ShardingTask shardingTask);


    boolean existNotEndST(long mainTaskId);


    /**
     * count all
     */
    int countST(long mainTaskId);


    /**
     * count error
     */
    int countErrorST(long mainTaskId);

    /**
     * whether any error exists
     */
    boolean existErrorST(long mainTaskId);

    /**
     * count not_end
     */
    int countNotEndST(long mainTaskId);

    /**
     * load
     */
    ShardingTask loadST(long shardingTaskId);

    ShardingTask loadST(long mainTaskId, long shardingTaskId);

    /**
     * load
     */
    List<ShardingTask> loadAllSTButNotIn(long mainTaskId, Collection<Long> shardingTaskIds);

    /**
     * query all
     */
    List<DynamicObject> queryST(long mainTaskId, QFilter filter, String selectFields);


    /**
     * insert MTRL
     */
    void saveMTRL(MainTaskRunLog mainTaskRunLog);

    /**
     * update MTRL
     */
    void updateMTRL(MainTaskRunLog mainTaskRunLog);


    void logicDelAllMTRL(long mainTaskId);

    /**
     * load effective MTRL
     */
    MainTaskRunLog loadEffectiveMTRL(long mainTaskId);

    /**
     * load effective MTRL
     */
    List<MainTaskRunLog> loadEffectiveMTRL(List<Long> mainTaskIds);


    /**
     * insert STRL
     */
    void saveSTRL(ShardingTaskRunLog shardingTaskRunLog);


    /**
     * update STRL
     */
    void updateSTRL(ShardingTaskRunLog shardingTaskRunLog);


    /**
     * update STRL for sharding progress update
     */
    void updateSTRLForProgress(ShardingTaskRunLog shardingTaskRunLog);


    /**
     * load STRL
     */
    ShardingTaskRunLog loadSTRL(long shardingTaskRunLogId);

    /**
     * load STRL for sharding progress update
     */
    ShardingTaskRunLog loadSTRLForProgress(long shardingTaskRunLogId);


    /**
     * load last fail STRL by sharding-task id
     */
    ShardingTaskRunLog loadLastFailSTRL(long shardingTaskId);


    /**
     * load effective STRL
     */
    ShardingTaskRunLog loadEffectiveSTRL(long shardingTaskId);

    /**
     * load all effective STRLs
     */
    List<ShardingTaskRunLog> loadAllEffectiveSTRL(long shardingTaskId);

    /**
     * load all STRLs
     */
    List<ShardingTaskRunLog> loadAllSTRL(long shardingTaskId);

    Map<Long, Integer> queryAllSTRunTimes(long mainTaskId);


    /**
     * insert STEL
     */
    void saveSTEL(ShardingTaskExLog shardingTaskExLog);


    /**
     * count all
     */
    int countAllSTEL(long mainTaskId);

    /**
     * count by current flag
     */
    int countSTEL(long shardingTaskId, boolean isCurrent);


    int countSTRL(long shardingTaskId);
}
