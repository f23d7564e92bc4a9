package kd.wtc.wtbs.business.task.repository.std;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * 标准任务持久化接口
 */
public interface WTCCalTaskRepository extends WTCTaskRepository {
    WTCCalTaskConverter getWTCCalTaskConverter();

    void setWTCCalTaskConverter(WTCCalTaskConverter calTaskConverter);

    /**
     * 根据任务id和子任务id查询 计算任务明细中各种状态的数量
     *
     * @param taskId
     * @param subTaskId
     * @return
     */
    Map<WTCTaskDetailStatus, Integer> countTaskDetailState(long taskId, long subTaskId);

    /**
     * 根据任务id和子任务id查询 计算任务明细中各种状态的数量
     *
     * @param taskId
     * @param subTaskId
     * @return
     */
    Map<String, Integer> taskDetailStateCount(long taskId, long subTaskId);

    /**
     * 批量保存计算任务明细
     *
     * @param taskDetailList
     */
    void batchSaveTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList);


    void batchSaveTaskDetailDyn(List<DynamicObject> taskDetailDynList);


    /**
     * 根据明细实体的信息，更新符合自定义过滤条件的明细
     *
     * @param taskDetail
     * @param customQFilter 过滤条件
     */
    void updateTaskDetailInfoByCustomQFilter(WTCCalTaskDetailEntity taskDetail, QFilter customQFilter);
    /**
     * 根据子任务id和考勤档案版本信息id保存计算任务明细
     *
     * @param taskDetailList
     */
    void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> taskDetailList);

    /**
     * 根据子任务id和考勤档案实体主键id保存计算任务
     *
     * @param taskDetailList
     */
    void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> taskDetailList);

    /**
     * 批量更新明细
     *
     * @param taskDetailList
     */
    void batchUpdateTaskDetailById(List<WTCCalTaskDetailEntity> taskDetailList);
    /**
     * 根据子任务id和考勤档案id,批量更新明细的权限信息
     *
     * @param taskDetailList
     */
    @Deprecated
    void batchUpdateTaskDetailPermBySubTaskIdAndAttFileXId(List<WTCCalTaskDetailEntity> taskDetailList ,boolean onlyUseForQt);
    /**
     * 批量更新计算任务明细
     *
     * @param taskDetailList
     */
    void batchUpdateTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList);

    void batchUpdateTaskDetailDyn(List<DynamicObject> taskDetailDynList);


    /**
     * 根据主键从数据库里面加载计算任务明细
     * @param ids
     * @return
     */
    DynamicObject[] batchLoadTaskDetailDynByPK(Object[] ids);

    List<WTCCalTaskDetailEntity> batchLoadTaskDetailByPK(Object[] ids);

    /**
     * 根据任务id和子任务id从数据库里面加载计算任务明细
     *
     * @param taskId
     * @param subTaskId
     * @param customQFilter
     * @return
     */
    List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter customQFilter);
    /**
     * 根据任务id和子任务id从数据库里面加载计算任务明细
     *
     * @param taskId
     * @param subTaskId
     * @param customQFilter
     * @return
     */
    List<DynamicObject> batchLoadTaskDetailDynByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter customQFilter);

    /**
     * 根据实体编码、任务id和子任务id从数据库里面加载计算任务明细
     *
     * @param entityNumber
     * @param taskId
     * @param subTaskId
     * @param customQFilter
     * @param selectProperties
     * @return
     */
    List<DynamicObject> batchLoadTaskDetailDyn(String entityNumber, long taskId, long subTaskId, QFilter customQFilter, String selectProperties);
}
