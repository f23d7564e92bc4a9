/*
 * Base repository that maps task and sub-task entities to DynamicObject rows through a
 * WTCTaskConverter. It persists them with HRBaseServiceHelper instances built lazily from the
 * entity numbers that subclasses supply. Each entity-level save or update converts or loads the
 * row, lets the subclass adjust it through a before hook, then delegates to the matching Dyn
 * method, which checks the row's entity type before writing. The converter must be set through
 * setWTCTaskConverter before any entity or converting method is called. Task rows are found by
 * their taskid field; sub-task rows are found by primary key or by taskid.
 */
package kd.wtc.wtbs.business.task.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;

/**
 * wtc task仓储的基类，和具体的entity无关，只与轮询框架相关
 */
public abstract class AbstractWTCTaskRepository implements WTCTaskRepository {

    /**
     * Created on first use by the getters below. The fields are volatile so that double-checked
     * locking hands a fully built helper to other threads.
     */
    private volatile HRBaseServiceHelper taskService;
    private volatile HRBaseServiceHelper subTaskService;

    /**
     * Set from outside and read on every conversion, so it must be assigned before anything is
     * saved, updated or converted.
     */
    protected volatile WTCTaskConverter wtcTaskConverter;

    public abstract String getTaskEntityNumber();

    public abstract String getSubTaskEntityNumber();

    public abstract void beforeSaveTask(WTCTaskEntity task, DynamicObject taskDyn);

    public abstract void beforeUpdateTask(WTCTaskEntity task, DynamicObject taskDyn);

    public abstract void beforeBatchSaveSubTask(List<WTCSubTaskEntity> taskList, List<DynamicObject> taskDynList);

    public abstract void beforeBatchUpdateSubTask(List<WTCSubTaskEntity> taskList, List<DynamicObject> taskDynList);

    public abstract void beforeUpdateSubTask(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    /**
     * Double-checked locking on this instance. The entity number is read only once, so
     * getTaskEntityNumber must return a stable value.
     */
    private HRBaseServiceHelper getTaskService() {
        if (taskService == null) {
            synchronized (this) {
                if (taskService == null) {
                    taskService = new HRBaseServiceHelper(getTaskEntityNumber());
                }
            }
        }
        return taskService;
    }

    private HRBaseServiceHelper getSubTaskService() {
        if (subTaskService == null) {
            synchronized (this) {
                if (subTaskService == null) {
                    subTaskService = new HRBaseServiceHelper(getSubTaskEntityNumber());
                }
            }
        }
        return subTaskService;
    }

    @Override
    public WTCTaskConverter getWTCTaskConverter() {
        return wtcTaskConverter;
    }

    @Override
    public void setWTCTaskConverter(WTCTaskConverter taskExConverter) {
        this.wtcTaskConverter = taskExConverter;
    }

    /**
     * A null task is ignored. After the save, the id held by the converted row is copied back onto
     * the entity.
     */
    @Override
    public void saveTask(WTCTaskEntity task) {
        if (task == null) {
            return;
        }
        DynamicObject taskDyn = getWTCTaskConverter().convert2TaskDyn(task, getTaskEntityNumber());

        beforeSaveTask(task, taskDyn);

        saveTaskDyn(taskDyn);

        task.setId(taskDyn.getLong("id"));
    }

    @Override
    public void saveTaskDyn(DynamicObject taskDyn) {
        if (taskDyn == null) {
            return;
        }
        checkEntityType(taskDyn, getTaskEntityNumber());

        getTaskService().saveOne(taskDyn);
    }

    /**
     * Loads the stored row by the taskid field, not by the primary key. It copies the entity's
     * attributes into the row, passing false as the third argument, then runs the subclass hook
     * and updates the row.
     */
    @Override
    public void updateTask(WTCTaskEntity task) {
        if (task == null) {
            return;
        }
        // 如果没taskid就没修改了。
        DynamicObject taskDyn = loadTaskDynByTaskId(task.getTaskId(), null);
        getWTCTaskConverter().transferTaskAttribute(task, taskDyn, false);
        beforeUpdateTask(task, taskDyn);

        updateTaskDyn(taskDyn);
    }

    @Override
    public void updateTaskDyn(DynamicObject taskDyn) {
        if (taskDyn == null) {
            return;
        }
        checkEntityType(taskDyn, getTaskEntityNumber());

        getTaskService().updateOne(taskDyn);
    }

    @Override
    public WTCTaskEntity loadTaskByTaskId(long taskId, QFilter customCondition) {
        DynamicObject taskDyn = loadTaskDynByTaskId(taskId, customCondition);
        return taskDyn == null ? null : getWTCTaskConverter().convert2Task(taskDyn);
    }

    /**
     * The taskid equality filter is always present, and a custom condition narrows it with AND.
     * For example, taskId 42 plus a status filter loads the row where taskid = 42 and the status
     * filter also holds.
     */
    @Override
    public DynamicObject loadTaskDynByTaskId(long taskId, QFilter customCondition) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        return getTaskService().loadDynamicObject(qFilter);
    }

    /**
     * Null or empty input does nothing. Converted rows keep the input order, and the row-to-entity
     * map lets ids be copied back after saving. Any row the hook adds to the list is not in the
     * map, so the null check skips it.
     */
    @Override
    public void batchSaveSubTask(List<WTCSubTaskEntity> subTaskList) {
        if (subTaskList == null || subTaskList.isEmpty()) {
            return;
        }
        List<DynamicObject> dynList = new ArrayList<>(subTaskList.size());
        Map<DynamicObject, WTCSubTaskEntity> map = new HashMap<>(subTaskList.size());
        for (WTCSubTaskEntity subTask : subTaskList) {
            DynamicObject dyn = getWTCTaskConverter().convert2SubTaskDyn(subTask, getSubTaskEntityNumber());
            dynList.add(dyn);
            map.put(dyn, subTask);
        }
        beforeBatchSaveSubTask(subTaskList, dynList);

        batchSaveSubTaskDyn(dynList);

        // 执行完beforeBatchSaveSubTask和batchSaveSubTaskDyn后，dyn中多半已经存在了id。
        for (DynamicObject dyn : dynList) {
            WTCSubTaskEntity subTask = map.get(dyn);
            if (subTask != null) {
                subTask.setId(dyn.getLong("id"));
            }
        }
    }

    /**
     * Null rows are dropped. Every other row must be of the sub-task entity type, or
     * IllegalArgumentException is thrown before anything is saved. If only nulls remain, nothing
     * is written.
     */
    @Override
    public void batchSaveSubTaskDyn(List<DynamicObject> subTaskDynList) {
        if (subTaskDynList == null || subTaskDynList.isEmpty()) {
            return;
        }

        DynamicObjectCollection collection = checkEntityTypeAndCollectNotNullElement(
                subTaskDynList, getSubTaskEntityNumber());

        if (collection.isEmpty()) {
            return;
        }

        getSubTaskService().save(collection);

    }

    /**
     * Loads the row by the entity's primary key id, copies the entity's fields into it, runs the
     * hook and updates the row.
     */
    @Override
    public void updateSubTask(WTCSubTaskEntity subTask) {
        if (subTask == null) {
            return;
        }
        DynamicObject subTaskDyn = loadSubTaskDynByTaskId(subTask.getId());
        getWTCTaskConverter().transferSubTaskInfoAttribute(subTask, subTaskDyn);
        beforeUpdateSubTask(subTask, subTaskDyn);
        updateSubTaskDyn(subTaskDyn);
    }

    @Override
    public void updateSubTaskDyn(DynamicObject subTaskDyn) {
        if (subTaskDyn == null) {
            return;
        }
        checkEntityType(subTaskDyn, getSubTaskEntityNumber());

        getSubTaskService().updateOne(subTaskDyn);
    }

    /**
     * Collects primary keys in input order and indexes entities by id; when an id appears twice,
     * the later entity in the list wins. Each loaded row is matched back to its entity through the
     * row's id field before the hook and the batch update run.
     */
    @Override
    public void batchUpdateSubTask(List<WTCSubTaskEntity> subTaskList) {
        if (subTaskList == null || subTaskList.isEmpty()) {
            return;
        }
        Map<Long, WTCSubTaskEntity> map = new HashMap<>(subTaskList.size());
        Object[] subTaskPks = new Object[subTaskList.size()];
        for (int i = 0; i < subTaskList.size(); i++) {
            WTCSubTaskEntity subTask = subTaskList.get(i);
            subTaskPks[i] = subTask.getId();
            map.put(subTask.getId(), subTask);
        }
        DynamicObject[] subTaskDynArr = batchLoadSubTaskDynByPK(subTaskPks);
        for (DynamicObject subTaskDyn : subTaskDynArr) {
            WTCSubTaskEntity subTask = map.get(subTaskDyn.getLong("id"));
            getWTCTaskConverter().transferSubTaskInfoAttribute(subTask, subTaskDyn);
        }
        List<DynamicObject> subTaskDynList = Arrays.stream(subTaskDynArr).collect(Collectors.toList());
        beforeBatchUpdateSubTask(subTaskList, subTaskDynList);
        batchUpdateSubTaskDyn(subTaskDynList);
    }

    @Override
    public void batchUpdateSubTaskDyn(List<DynamicObject> subTaskDynList) {
        if (subTaskDynList == null || subTaskDynList.isEmpty()) {
            return;
        }
        DynamicObjectCollection collection = checkEntityTypeAndCollectNotNullElement(
                subTaskDynList, getSubTaskEntityNumber());
        if (collection.isEmpty()) {
            return;
        }
        // The helper's update takes an array, so the checked collection is copied into one.
        DynamicObject[] dynArr = collection.toArray(new DynamicObject[0]);
        getSubTaskService().update(dynArr);
    }


    @Override
    public WTCSubTaskEntity loadSubTaskByTaskId(long subTaskId) {
        DynamicObject subTaskDyn = loadSubTaskDynByTaskId(subTaskId);
        return getWTCTaskConverter().convert2SubTask(subTaskDyn);
    }

    /**
     * The id is passed straight to queryOne on the sub-task helper.
     */
    @Override
    public DynamicObject loadSubTaskDynByTaskId(long subTaskId) {
        return getSubTaskService().queryOne(subTaskId);
    }

    @Override
    public DynamicObject[] batchLoadSubTaskDynByPK(Object[] pks) {
        return getSubTaskService().loadDynamicObjectArray(pks);
    }

    @Override
    public List<WTCSubTaskEntity> batchLoadSubTaskByTaskId(long taskId, QFilter customCondition) {
        return batchLoadSubTaskDynByTaskId(taskId, customCondition)
                .stream().map(dyn -> getWTCTaskConverter().convert2SubTask(dyn))
                .collect(Collectors.toList());
    }

    /**
     * Returns a shared immutable empty list when no row matches, and otherwise a new list of the
     * loaded rows.
     */
    @Override
    public List<DynamicObject> batchLoadSubTaskDynByTaskId(long taskId, QFilter customCondition) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        DynamicObject[] subTaskDynArr = getSubTaskService().loadDynamicObjectArray(new QFilter[]{qFilter});
        if (subTaskDynArr.length == 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(subTaskDynArr).collect(Collectors.toList());
    }

    /**
     * Uses query rather than loadDynamicObjectArray and keeps only each row's id field, in the
     * order the rows come back.
     */
    @Override
    public List<Long> batchLoadSubTaskIdByTaskId(long taskId, QFilter customCondition) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        DynamicObject[] subTaskDynArr = getSubTaskService().query(new QFilter[]{qFilter});

        return Arrays.stream(subTaskDynArr).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Uses the same taskid-plus-custom filter as the load methods and counts against the sub-task
     * entity number.
     */
    @Override
    public int countSubTask(long taskId, QFilter customCondition) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        return getSubTaskService().count(getSubTaskEntityNumber(), new QFilter[]{qFilter});
    }

    /**
     * Compares the row's entity type name with the expected number; a mismatch throws
     * IllegalArgumentException with no message.
     */
    protected void checkEntityType(DynamicObject dyn, String entityNumber) {
        if (!entityNumber.equals(dyn.getDataEntityType().getName())) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 传入参数预检验
     */
    protected DynamicObjectCollection checkEntityTypeAndCollectNotNullElement(
            List<DynamicObject> list, String entityNumber) {

        // A null or empty list, or a null or empty entity number, yields an empty collection
        // rather than an error. Otherwise null elements are skipped and a wrong type throws, so
        // [a, null, b] of the right type gives a collection of two rows.
        DynamicObjectCollection collection = new DynamicObjectCollection();

        if (list == null || list.isEmpty() || entityNumber == null || entityNumber.length() == 0) {
            return collection;
        }

        for (DynamicObject dyn : list) {
            if (dyn != null) {
                if (!entityNumber.equals(dyn.getDataEntityType().getName())) {
                    throw new IllegalArgumentException();
                }
                collection.add(dyn);
            }
        }
        return collection;
    }
}
