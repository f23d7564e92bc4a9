/*
 * Keeps a stored record of business keys per task type so that the same key is not worked on by
 * two tasks at once. getRunningKeyList takes a distributed lock per account and task type. Under
 * that lock it splits the requested keys into keys that are already recorded and new keys, saves
 * rows for the new keys tagged with the caller's task and subtask ids, and returns the recorded
 * keys for the caller to skip. Rows are released by deleting them by task id or subtask id.
 * clearResentKeys removes rows older than a given number of minutes, which catches keys that were
 * never released.
 */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.trace.TaskTraceConfig;
import kd.wtc.wtbs.business.task.trace.TaskTraceConfigUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.DistributeLockUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class TaskConcurrencyCtrlHelper {

    /**
     * The singleton comes from the application context bean, not from a constructor call here.
     */
    private final static TaskConcurrencyCtrlHelper INSTANCE = WTCAppContextHelper
            .getBean(TaskConcurrencyCtrlHelper.class);

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_concurrencyctrl");
    private static final boolean IS_CONCURRENCY_CTRL_ENABLE = true;
    /**
     * Default lock wait in seconds, used when the task type's span threshold config has no
     * "timeout" entry. It is multiplied by 1000 before the lock call.
     */
    private static final int TIME_OUT = 5;
    /**
     * Default number of lock attempts, used when the config has no "retrytimes" entry.
     */
    private static final int RETRY_TIMES = 3;
    /**
     * Evaluated once, when the class is initialised, from the request context that is current at
     * that moment.
     */
    private static final String LOCK_KEY_PREFIX =
            RequestContext.get().getAccountId() + '_' + "TaskConcurrencyCtrl";

    /**
     * 排除已经存在的key数据，如果全部都是新的，补充并返回空集
     */
    public Set<Long> getRunningKeyList(String taskType, List<Long> keyList, Long taskId, Long subTaskId) {
        TaskTraceConfig taskTraceConfig = TaskTraceConfigUtils.getTaskTraceConfig(taskType);
        //未开启并发控制时直接返回
        boolean enableTaskConcurrencyCtrl = taskTraceConfig.isEnableTaskConcurrencyCtrl();
        if (!enableTaskConcurrencyCtrl) {
            // An empty result means the caller excludes nothing, and no keys are recorded for this
            // task type.
            return Collections.emptySet();
        }

        Set<Long> excludeBoIdList = Sets.newHashSetWithExpectedSize(16);
        Set<Long> enableBoIdList = Sets.newHashSetWithExpectedSize(16);

        // For example, account "100" and task type "T" give the lock key
        // "100_TaskConcurrencyCtrl_T".
        String lockKey = LOCK_KEY_PREFIX + '_' + taskType;

        // Config values are cast to Integer, so a value stored with another type throws
        // ClassCastException.
        int retryTimes = (int) taskTraceConfig.getSpanThresholdConfig().getOrDefault("retrytimes", RETRY_TIMES);
        long timeOut = (int) taskTraceConfig.getSpanThresholdConfig().getOrDefault("timeout", TIME_OUT);
        // Try-with-resources closes the lock when the block ends, including when an exception is
        // thrown.
        try (DLock lock = DistributeLockUtils.getLock(lockKey, "TaskConcurrencyCtrl")) {
            boolean locked = DistributeLockUtils.tryLock(lock, retryTimes, timeOut * 1000);
            if (!locked) {
                // When all retries fail, the method throws before it queries or saves anything.
                throw new KDBizException("TaskConcurrencyCtrl tryLock failed");
            }
            //查询已存在的key集合
            Set<Long> existKeySet = getExistKeySet(taskType, keyList);
            //没有已存在的key，全部key均可执行
            if (existKeySet.isEmpty()) {
                enableBoIdList = new HashSet<>(keyList);
            } else {
                // Duplicates in keyList collapse because both results are sets.
                for (Long key : keyList) {
                    if (existKeySet.contains(key)) {
                        excludeBoIdList.add(key);
                    } else {
                        enableBoIdList.add(key);
                    }
                }
            }
            //补充其余有效的key
            if (!enableBoIdList.isEmpty()) {
                // New keys stay recorded until deleteByTaskIds, deleteBySubTaskIds or
                // clearResentKeys removes their rows.
                inertKeys(enableBoIdList, taskId, subTaskId, taskType);
            }
        }
        // Newly recorded keys are not returned. Only keys already held by other work come back.
        return excludeBoIdList;
    }

    private Set<Long> getExistKeySet(String taskType, List<Long> keyList) {
        DynamicObject[] dynamicObjects = queryByKeys(taskType, keyList);
        return Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("key"))
                .collect(Collectors.toSet());
    }

    public DynamicObject[] queryByKeys(String taskType, List<Long> keyList) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("tasktype", QCP.equals, taskType),
                new QFilter("key", QCP.in, keyList)
        };
        // Only the "key" field is loaded, which is all getExistKeySet reads.
        return serviceHelper.query("key", qFilters);
    }

    /**
     * 删除正在运行的id，等于释放锁
     */
    public void deleteByTaskIds(String taskType, List<Long> taskIdList) {
        // Deleting the rows of these tasks frees their keys for later getRunningKeyList calls.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("tasktype", QCP.equals, taskType),
                new QFilter("taskid", QCP.in, taskIdList)
        };
        serviceHelper.deleteByFilter(qFilters);
    }

    /**
     * 按照子任务id删除
     */
    public void deleteBySubTaskIds(String taskType, List<Long> subTaskIdList) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("tasktype", QCP.equals, taskType),
                new QFilter("subtaskid", QCP.in, subTaskIdList)
        };
        serviceHelper.deleteByFilter(qFilters);
    }

    public void inertKeys(Set<Long> keySet, Long taskId, Long subTaskId, String taskType) {
        DynamicObject[] dynamicObjects = new DynamicObject[keySet.size()];
        int index = 0;
        for (Long key : keySet) {
            // The array is filled in the set's iteration order, and index ends equal to
            // keySet.size().
            dynamicObjects[index] = generateDy(key, taskId, subTaskId, taskType);
            index++;
        }
        // All rows are saved in a single call.
        serviceHelper.save(dynamicObjects);
    }

    private DynamicObject generateDy(Long key, Long taskId, Long subTaskId, String taskType) {
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("key", key);
        dynamicObject.set("taskid", taskId);
        dynamicObject.set("subtaskid", subTaskId);
        dynamicObject.set("tasktype", taskType);
        // clearResentKeys compares against this timestamp.
        dynamicObject.set("createtime", new Date());
        return dynamicObject;
    }

    /**
     * 清理过久未释放的key
     */
    public void clearResentKeys(int minutes) {
        // With minutes = 30, rows whose createtime is at or before now minus 30 minutes are
        // deleted, for every task type.
        QFilter[] qFilters = new QFilter[]{new QFilter("createtime", QCP.less_equals, WTCDateUtils.add(new Date(), Calendar.MINUTE, -minutes))};
        serviceHelper.deleteByFilter(qFilters);
    }

}
