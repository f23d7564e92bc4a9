package kd.wtc.wtbs.business.task.base;

public interface MainTaskDetector {

    /**
     * 根据业务单据ID、业务分类判断同样任务是否存在
     *
     * @param bizTaskId 业务单据ID
     * @param category  业务分类
     * @return 同样任务是否存在
     */
    boolean existSameTask(long bizTaskId, String category);

    /**
     * 判断执行器是否存活
     *
     * @param mainTaskId 主任务ID
     * @return 执行器是否存在
     */
    boolean isExecutorAlive(long mainTaskId);

    /**
     * 判断执行器是否存活
     *
     * @param mtrl 主任务跑批流水实体
     * @return 执行器是否存在
     */
    boolean isExecutorAlive(MainTaskRunLog mtrl);

    /**
     * 判断主任务是否结束了
     *
     * @param mainTaskId 主任务ID
     * @return 主任务是否结束了
     */
    boolean isEnd(long mainTaskId);

    /**
     * 判断主任务是否处于正在终止或已终止状态
     *
     * @param mainTaskId 主任务ID
     * @return 主任务是否处于正在终止或已终止状态
     */
    boolean isStop(long mainTaskId);

    /***
     * 主任务{id}是否已经被终止
     * @param mainTaskId {id}
     * @return 主任务的status是已经被终止
     */
    boolean isTerminated(long mainTaskId);

    /**
     * 获取进度值
     * @param mainTaskId 主任务id
     */
    int getProgress(long mainTaskId);
}
