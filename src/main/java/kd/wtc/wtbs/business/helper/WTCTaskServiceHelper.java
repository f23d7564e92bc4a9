/*
 * Provides static entry points for reading and updating attendance calculation tasks, their
 * subtasks and task details, all selected by a task category string. Almost every method resolves
 * the category's repository through WTCTaskInstanceHelper, casts it to the calculation types,
 * attaches the category's converter and delegates the query or update to it. Subtask status
 * changes are routed to WTCTaskStateTransfer instead of the repository. Two methods compute values
 * themselves: a task-level business status derived from the task's person counts, and subtask
 * person and file counts rolled up from a list of task details.
 */
package kd.wtc.wtbs.business.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 任务服务对外服务类
 */
public class WTCTaskServiceHelper {

    /**
     * Used only by the two computing methods, for info messages on skipped or inconsistent input
     * and for debug dumps of the summed subtask.
     */
    private static final Log LOG = WTCLogFactory.getLog(WTCTaskServiceHelper.class);

    /**
     * 更新子任务信息
     *
     * @param taskCategory      任务类型，参见WTCConsts
     * @param wtcSubTaskEntity  待更新的任务信息
     */
    public static void updateTaskSub(String taskCategory, WTCSubTaskEntity wtcSubTaskEntity){
        // The repository is resolved and cast before the branch, so the category must map to a
        // WTCCalTaskRepository even when only the state machine path runs.
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);

        WTCSubTaskStatus subTaskStatus = wtcSubTaskEntity.getSubTaskStatus();
        // A non-null status sends the whole entity to the state machine overload and skips
        // updateSubTask; only a null status makes this a plain repository update.
        if (subTaskStatus != null) {
            // 更新任务状态走状态机，其它更新走存储器
            WTCTaskStateTransfer.transferToSpecialStateSub(wtcSubTaskEntity.getId(), wtcSubTaskEntity.getTaskId(),
                    wtcSubTaskEntity, taskCategory);
        } else {
            repository.updateSubTask(wtcSubTaskEntity);
        }
    }

    /**
     * 子任务状态迁移 参考 {@link WTCSubTaskStatus}
     * @param subTaskId         子任务ID
     * @param taskId            任务ID
     * @param wtcSubTaskStatus  目标状态
     * @param taskCategory      任务类型，参见WTCConsts
     * @return                  状态迁移结果，true-迁移成功，false-迁移失败
     */
    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, String taskCategory){
        // The boolean from the state machine is returned unchanged; this helper adds no checks of
        // its own.
        return WTCTaskStateTransfer.transferToSpecialStateSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory);
    }

    /**
     * 根据任务ID加载任务
     * @param taskCategory         任务类型，参见WTCConsts
     * @param taskId               任务ID
     * @param queryFilter          过滤条件，需要原始过滤字段 eg：QFilter taskIdsFilter = new QFilter("id", QCP.in, taskIds);
     * @return                     任务实体
     */
    public static WTCCalTaskEntity loadTaskByTaskId(String taskCategory, long taskId, QFilter queryFilter){
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        // The cast assumes the category's repository produces a WTCCalTaskEntity; callers in this
        // class pass null as queryFilter to load with no extra filter.
        return (WTCCalTaskEntity) repository.loadTaskByTaskId(taskId, queryFilter);
    }

    /**
     * 有计算结果信息的任务粒度的业务状态获取 基于任务子任务状态和计算结果计算而来
     * 二开慎用，请评估后使用
     * @param taskCategory      任务类型，参见WTCConsts
     * @param taskId            任务ID
     * @return                  业务状态 参考 {@link WTCTaskBusinessStatusEnum}
     */
    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String taskCategory, long taskId){
        WTCCalTaskEntity wtcCalTaskEntity =  loadTaskByTaskId(taskCategory, taskId, null);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum;
        // The task status is checked first and short-circuits: ALL_ERROR maps to UNEXECUTED rather
        // than FAILED, RUNNING maps to RUNNING, and only other statuses reach the count rules
        // below.
        if(WTCTaskStatus.ALL_ERROR == wtcCalTaskEntity.getTaskStatus()){
            wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.UNEXECUTED;
        }else if (WTCTaskStatus.RUNNING == wtcCalTaskEntity.getTaskStatus()) {
            wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.RUNNING;
        }else{
            int totalAttPerson = wtcCalTaskEntity.getTotalAttPerson();
            int notRunAttPerson = wtcCalTaskEntity.getNotRunAttPerson();
            int succeedAttPerson = wtcCalTaskEntity.getSucceedAttPerson();
            int failedAttPerson = wtcCalTaskEntity.getFailedAttPerson();
            // The count rules are tried in order and the first match wins. With total 10: notRun
            // 10 gives UNEXECUTED; succeed 10 gives SUCCEED; notRun 4 and failed 6 gives FAILED;
            // notRun 2, failed 3 and succeed 5 gives HALFSUCCEED. A task with all counts at 0
            // matches the first rule and is UNEXECUTED.
            if(totalAttPerson == notRunAttPerson){
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.UNEXECUTED;
            }else if(totalAttPerson == succeedAttPerson){
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.SUCCEED;
            }else if(totalAttPerson == notRunAttPerson + failedAttPerson){
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.FAILED;
            }else if(totalAttPerson == notRunAttPerson + failedAttPerson + succeedAttPerson){
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.HALFSUCCEED;
            }else{
                // This branch is reached when the three counts do not add up to the total, for
                // example total 10 with notRun 1, failed 2 and succeed 3. The case is logged and
                // reported as FAILED.
                LOG.info("No wtcTaskBusinessStatusEnum can match the status, wtcCalTaskEntity {} ", wtcCalTaskEntity.toString());
                wtcTaskBusinessStatusEnum = WTCTaskBusinessStatusEnum.FAILED;
            }
        }
        return wtcTaskBusinessStatusEnum;
    }

    /**
     * 加总子任务信息 注意自定义的数字字段需要对子任务实体 WTCCalSubTaskEntity，进行重写加总
     * 二开慎用，请评估后使用
     * @param calTaskDetailEntityList    待加总的任务明细列表
     * @param wtcCalSubTaskEntity        子任务实体
     */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> calTaskDetailEntityList, WTCCalSubTaskEntity wtcCalSubTaskEntity){
        // Both early returns leave the subtask untouched, so its previous counts and start date
        // stay as they were.
        if(wtcCalSubTaskEntity == null){
            LOG.info("sumAttPersonCalSubTask wtcCalSubTaskEntity is null");
            return;
        }
        if(CollectionUtils.isEmpty(calTaskDetailEntityList)) {
            LOG.info("sumAttPersonCalSubTask calTaskDetailEntityList isEmpty,subTaskId {}", wtcCalSubTaskEntity.getId());
            return;
        }

        // Each detail row stands for one attendance file of one person, so the detail count is an
        // upper bound for every set below.
        final int taskDetailsSize = calTaskDetailEntityList.size();
        // 总人数
        Set<Long> totalPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        // 已计算人数
        Set<Long> runPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        // 计算成功人数
        Set<Long> successPersonIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);

        // 总考勤档案数
        Set<Long> totalFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        // 未计算考勤档案数
        Set<Long> notRunFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);
        // 计算失败考勤档案数
        Set<Long> failFileIds = Sets.newHashSetWithExpectedSize(taskDetailsSize);

        // groupingBy rejects null keys, so every detail must carry a person id. Each person's rows
        // are then judged together.
        Map<Long, List<WTCCalTaskDetailEntity>> collect = calTaskDetailEntityList.stream().collect(Collectors.groupingBy(WTCCalTaskDetailEntity::getAttPersonId));
        //先按人分组，在统计每个人是否均成功
        for (Map.Entry<Long, List<WTCCalTaskDetailEntity>> entries : collect.entrySet()) {
            List<WTCCalTaskDetailEntity> value = entries.getValue();
            Long attPersonId = entries.getKey();
            totalPersonIds.add(attPersonId);

            // Counts this person's SUCCESS rows. The person counts as succeeded only if this count
            // equals the number of their rows.
            int successFileSize = 0;
            for (WTCCalTaskDetailEntity calTaskDetail : value) {
                long attFileId = calTaskDetail.getAttFileId();
                totalFileIds.add(attFileId);
                WTCTaskDetailStatus taskDetailState = calTaskDetail.getTaskDetailState();
                // NOT_ACCOUNT rows record only the file and do not mark the person as run. Any
                // status other than NOT_ACCOUNT or SUCCESS is treated as a failure, which marks
                // both the file as failed and the person as run.
                if (WTCTaskDetailStatus.NOT_ACCOUNT == taskDetailState) {
                    notRunFileIds.add(attFileId);
                } else if (WTCTaskDetailStatus.SUCCESS == taskDetailState) {
                    runPersonIds.add(attPersonId);
                    successFileSize++;
                } else {
                    failFileIds.add(attFileId);
                    runPersonIds.add(attPersonId);
                }
            }
            // 如果成功任务明细数量等于该人员全部数量，则认为该人员计算成功
            if (successFileSize == value.size()) {
                successPersonIds.add(attPersonId);
            }
        }

        // 初始化子任务最早计算日期
        if(wtcCalSubTaskEntity.getStartDate() == null) {
            wtcCalSubTaskEntity.setStartDate(new Date());
        }

        // Example: person A has rows SUCCESS and SUCCESS, B has SUCCESS and FAILED, and C has
        // NOT_ACCOUNT. This gives total 3, run 2 (A and B), succeeded 1 (A), so failed is 2-1=1
        // and notRun is 3-2=1.
        int totalAttPerson = totalPersonIds.size();
        int runAttPerson = runPersonIds.size();
        int successAttPerson = successPersonIds.size();

        // File sets are deduplicated by attFileId across all persons. Run and succeeded file
        // counts are derived rather than counted. Example: files 1 to 5 with file 5 not run and
        // file 4 failed give run 5-1=4 and succeeded 5-1-1=3.
        int totalAttFile = totalFileIds.size();
        int notRunAttFile = notRunFileIds.size();
        int failAttFile = failFileIds.size();

        wtcCalSubTaskEntity.setTotalAttPerson(totalAttPerson);
        wtcCalSubTaskEntity.setRunAttPerson(runAttPerson);
        wtcCalSubTaskEntity.setFailedAttPerson(runAttPerson - successAttPerson);
        wtcCalSubTaskEntity.setNotRunAttPerson(totalAttPerson - runAttPerson);
        wtcCalSubTaskEntity.setSucceedAttPerson(successAttPerson);

        wtcCalSubTaskEntity.setTotalAttFile(totalAttFile);
        wtcCalSubTaskEntity.setNotRunAttFile(notRunAttFile);
        wtcCalSubTaskEntity.setFailedAttFile(failAttFile);

        wtcCalSubTaskEntity.setRunAttFile(totalAttFile - notRunAttFile);
        wtcCalSubTaskEntity.setSucceedAttFile(totalAttFile - notRunAttFile - failAttFile);

        // A file id that appears under both NOT_ACCOUNT and a failure status sits in both sets and
        // can push the derived values below zero. In that case the counts are logged and a
        // KDBizException is thrown, after all the setters above have already overwritten the
        // entity's fields.
        if(wtcCalSubTaskEntity.getSucceedAttPerson() < 0
                || wtcCalSubTaskEntity.getNotRunAttPerson() < 0
                || wtcCalSubTaskEntity.getRunAttFile() < 0
                || wtcCalSubTaskEntity.getSucceedAttFile()<0){
            LOG.info("subTask sum error,There is data less than zero, subTaskId {},successAttPerson {},notRunAttPerson {},runAttFile {},successAttFile {}", wtcCalSubTaskEntity.getId()
                    , wtcCalSubTaskEntity.getSucceedAttPerson(), wtcCalSubTaskEntity.getNotRunAttPerson(),wtcCalSubTaskEntity.getRunAttFile(),wtcCalSubTaskEntity.getSucceedAttFile());
            throw new KDBizException("settleSubTask sum error");
        }

        // The guard keeps toString from being built when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("sumAttPersonCalSubTask.wtcCalSubTaskEntity {}", wtcCalSubTaskEntity.toString());
        }
    }

    /**
     * 根据子任务ID加载子任务实体
     * @param taskCategory  任务类型，参见WTCConsts
     * @param subTaskId     子任务ID
     * @return              子任务实体
     */
    public static WTCCalSubTaskEntity loadSubTaskById(String taskCategory, long subTaskId){
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        // The subtask id is passed to the repository's loadSubTaskByTaskId, and the result is cast
        // to the calculation subtask type.
        return (WTCCalSubTaskEntity) repository.loadSubTaskByTaskId(subTaskId);
    }

    /**
     * 根据任务id的子任务列表
     * @param taskCategory  任务类型，参见WTCConsts
     * @param taskId        任务ID
     * @param customCondition 子任务过滤条件，需要原始过滤字段 eg：QFilter taskIdsFilter = new QFilter("id", QCP.in, taskIds);
     * @return              子任务实体列表
     */
    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String taskCategory,long taskId, QFilter customCondition){
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(taskId, customCondition);
        // Each element is cast on its own into a new list, so a subtask that is not a
        // WTCCalSubTaskEntity fails with ClassCastException during mapping.
        return subTaskList.stream().map(s -> (WTCCalSubTaskEntity) s).collect(Collectors.toList());
    }

    /**
     * 根据任务ID和子任务ID加载任务明细，子任务ID为0时则返回任务的所有任务明细，否则返回对应子任务的任务明细，如需获取多个子任务的任务明细可多次调用
     * @param taskCategory                任务类型，参见WTCConsts
     * @param taskId                      任务ID
     * @param subTaskId                   子任务ID
     * @param customCondition             任务明细过滤条件，需要原始过滤字段 eg：QFilter taskIdsFilter = new QFilter("id", QCP.in, taskIds);
     * @return                            任务明细列表
     */
    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String taskCategory, long taskId, long subTaskId, QFilter customCondition){
        // getCalTaskRepository has already set the calculation converter; the next line also sets
        // the category's converter through the generic setter, so both converter slots are filled
        // before the detail load.
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        repository.setWTCTaskConverter(WTCTaskInstanceHelper.getConverter(taskCategory));
        // A subTaskId of 0 loads the details of every subtask of the task; any other value limits
        // the result to that subtask.
        return repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskId, customCondition);
    }

    /**
     * 批量加载任务明细
     * @param taskCategory          任务类型
     * @param selectKey             查询属性列表，多个属性以逗号分割 eg:taskId,subTaskId,attPersonId,attFileBoId...
     * @param taskId                 任务ID
     * @param subTaskId              子任务ID 若等于0，则加载所有子任务的任务明细
     * @param customCondition        自定义过滤条件
     * @param orderBys               排序条件，多个逗号分割
     * @return  任务明细动态对象列表
     */
    public static List<DynamicObject> batchLoadTaskDetailDyn(String taskCategory, String selectKey,  long taskId, long subTaskId, QFilter customCondition, String orderBys){
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Both converter slots are filled here as well before the projection query. selectKey and
        // orderBys are comma-separated field lists passed through unchanged.
        repository.setWTCTaskConverter(WTCTaskInstanceHelper.getConverter(taskCategory));
        return repository.batchLoadTaskDetailDyn(selectKey, taskId, subTaskId, customCondition, orderBys);
    }

    /**
     * 任务明细主键加载任务明细
     * @param taskCategory                任务类型，参见WTCConsts
     * @param detailId                      任务明细ID
     * @return                            任务明细
     */
    public static WTCCalTaskDetailEntity loadWTCCalTaskDetailEntity(String taskCategory, long detailId){
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // The single id is wrapped in a one-element array. An empty result returns null, and if
        // several rows come back only the first is returned.
        List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByPK(new Object[]{detailId});
        if(detailList.size() == 0){
            return null;
        }else{
            return detailList.get(0);
        }
    }

    /**
     * 根据任务id加载任务明细集合
     * @param taskCategory  任务类型，参见WTCConsts
     * @param taskId        任务ID
     * @return              任务明细Map列表
     * Map<属性key，属性value>, 属性key包含：attPersonId,attFileId,attFileBoId,attTagId,position,job,managingScopeId,company
     *                        adminorg,agreedWorkplace,org,affiliateAdminOrg,empGroup,dependency,dependencyType,workplace
     */
    public static List<Map<String, Object>> batchTaskDetailByTaskIdToMap(String taskCategory, long taskId){
        // A subTaskId of 0 together with NO_CUSTOM_CONDITION loads every detail of the task, and
        // each detail becomes one map.
        List<WTCCalTaskDetailEntity> taskDetails = batchLoadTaskDetailByTaskIdAndSubTaskId(taskCategory, taskId, 0L, WTCTaskRepository.NO_CUSTOM_CONDITION);
        return taskDetails.stream().map(tieTaskDetail -> {
            // A new HashMap is built per detail, so a getter that returns null is stored as a null
            // value. Several keys differ from the getter names, for example position from
            // getPositionId and agreedWorkplace from getAgreedLocationId.
            Map<String, Object> reqMap = Maps.newHashMap();
            reqMap.put("attPersonId", tieTaskDetail.getAttPersonId());
            reqMap.put("attFileId", tieTaskDetail.getAttFileId());
            reqMap.put("attFileBoId", tieTaskDetail.getAttFileBoId());
            reqMap.put("attTagId", tieTaskDetail.getAttTagId());
            reqMap.put("position", tieTaskDetail.getPositionId());
            reqMap.put("job", tieTaskDetail.getJobId());
            reqMap.put("managingScopeId", tieTaskDetail.getManagingScopeId());
            reqMap.put("company", tieTaskDetail.getCompanyId());
            reqMap.put("adminorg", tieTaskDetail.getAdminOrgId());
            reqMap.put("agreedWorkplace", tieTaskDetail.getAgreedLocationId());
            reqMap.put("org", tieTaskDetail.getOrgId());
            reqMap.put("affiliateAdminOrg", tieTaskDetail.getAffiliateAdminOrgId());
            reqMap.put("empGroup", tieTaskDetail.getEmpGroupId());
            reqMap.put("dependency", tieTaskDetail.getDependencyId());
            reqMap.put("dependencyType", tieTaskDetail.getDependencyTypeId());
            reqMap.put("workplace", tieTaskDetail.getWorkplaceId());
            return reqMap;
        }).collect(Collectors.toList());
    }

    /**
     * 基于主键加载任务明细
     * @param taskCategory  任务类型，参见WTCConsts
     * @param pks           任务明细主键
     * @return              任务动态对象列表
     */
    public static DynamicObject[] batchLoadTaskDetailDynByPK(String taskCategory, Object[] pks){
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Only the calculation converter set by getCalTaskRepository is attached here; the result
        // is returned as the repository's array of dynamic objects.
        return repository.batchLoadTaskDetailDynByPK(pks);
    }

    /**
     * 获取带有WTCCalTaskConverter转换器的仓储器
     * @param taskCategory 任务类型，参见WTCConsts
     * @return             WTCCalTaskRepository
     */
    private static WTCCalTaskRepository getCalTaskRepository(String taskCategory) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(taskCategory);
        // Both the repository and the converter are cast, so a category whose instances are not
        // the calculation types fails with ClassCastException here. The converter is set on the
        // repository object on every call, right before it is used.
        repository.setWTCCalTaskConverter((WTCCalTaskConverter) WTCTaskInstanceHelper.getConverter(taskCategory));
        return repository;
    }

    /**
     * 刷新任务明细主要信息，通过子任务和考勤档案ID
     * @param taskDetailList 任务明细
     * @param taskCategory   任务类型
     */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> taskDetailList, String taskCategory) {
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by subtask id together with attendance file id, so the caller's
        // entities must carry both fields.
        repository.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(taskDetailList);
    }

    /**
     * 刷新任务明细主要信息，通过子任务和考勤档案全局唯一BOID
     * @param taskDetailList 任务明细实体
     * @param taskCategory   任务类型，参见WTCConsts
     */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> taskDetailList, String taskCategory) {
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by subtask id together with the file's BO id, not its plain file id.
        repository.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(taskDetailList);
    }

    /***
     * 通过id来更新多个任务明细信息
     * @param taskDetailList 要更新的任务明细信息
     * @param taskCategory 任务类型
     */
    public static void batchUpdateTaskDetailById(List<WTCCalTaskDetailEntity> taskDetailList, String taskCategory) {
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Rows are matched by their own detail primary key, so each entity needs its id set.
        repository.batchUpdateTaskDetailById(taskDetailList);
    }

    /**
     * 计算任务明细状态统计
     * @param taskCategory  任务类型
     * @param taskId        任务ID
     * @param subTaskId     子任务ID
     * @return              任务明细状态统计结果<计算状态，考勤档案数量>
     */
    public static Map<WTCTaskDetailStatus, Integer> countTaskDetailState(String taskCategory, long taskId, long subTaskId) {
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // The map is keyed by the WTCTaskDetailStatus enum, with attendance file counts as values.
        return repository.countTaskDetailState(taskId, subTaskId);
    }

    /**
     * 考勤任务，任务明细状态名称统计
     * @param taskCategory  任务类型
     * @param taskId        任务ID
     * @param subTaskId     子任务ID
     * @return              任务状态统计<WTCTaskDetailStatus枚举NAME，考勤档案数量>
     */
    public static Map<String, Integer> taskDetailStateCount(String taskCategory, long taskId, long subTaskId) {
        WTCCalTaskRepository repository = getCalTaskRepository(taskCategory);
        // Same statistics as countTaskDetailState, but keyed by the enum's name string rather than
        // the enum constant.
        return repository.taskDetailStateCount(taskId, subTaskId);
    }

    /**
     * 根据任务ID加载任务实体
     *
     * @param taskCategory 任务类型，参见WTCConsts
     * @param taskId       任务ID
     * @return             任务实体
     */
    @Deprecated
    public static WTCCalTaskEntity loadTaskByTaskId(String taskCategory, long taskId) {
        // Equivalent to calling the three-argument overload with a null filter.
        return loadTaskByTaskId(taskCategory, taskId, null);
    }

    /**
     * 通过子任务和考勤档案全局唯一BOID刷新任务明细
     *
     * @param taskDetail   任务明细实体
     * @param taskCategory 任务类型，参见WTCConsts
     */
    @Deprecated
    public static void updateTaskDetailBySubTaskIdAndAttFileBoId(WTCCalTaskDetailEntity taskDetail, String taskCategory) {
        // The single detail is wrapped in an immutable singleton list and updated through the
        // batch path keyed by subtask id and file BO id.
        batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(Collections.singletonList(taskDetail), taskCategory);
    }
}
