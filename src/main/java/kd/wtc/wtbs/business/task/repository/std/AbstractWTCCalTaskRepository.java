/*
 * Stores and reads calculation task detail rows for an entity that each subclass names through
 * getTaskDetailEntityNumber, turning WTCCalTaskDetailEntity objects into DynamicObject rows and
 * back through the calculation converter. One lazily built HRBaseServiceHelper for that entity
 * runs every query, save, load and update. Most update methods map entities by id or by a sub-task
 * key, load the matching rows, copy entity values onto each matched row, then write every loaded
 * row with batchUpdateTaskDetailDyn. batchSaveTaskDetail and batchUpdateTaskDetail call the
 * subclass hooks after conversion and before the write. The count methods summarise detail states
 * for a task or sub-task.
 */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.repository.AbstractWTCTaskRepository;

/**
 * <h1>任务model层仓储的抽象方法</h1>
 */
public abstract class AbstractWTCCalTaskRepository extends AbstractWTCTaskRepository implements WTCCalTaskRepository {

    /**
     * Used only for the warnings about details that could not be matched for update.
     */
    private static final Log LOGGER = LogFactory.getLog(AbstractWTCCalTaskRepository.class);

    /**
     * Created on first use by getTaskDetailService; volatile so that a thread reading it outside
     * the synchronized block sees a fully set reference.
     */
    private volatile HRBaseServiceHelper taskDetailService;

    /**
     * 子类实现
     *
     * @return 任务详情实体编码
     */
    public abstract String getTaskDetailEntityNumber();


    /**
     * Double-checked locking builds one helper per repository instance. It locks on this, the same
     * monitor getWTCTaskConverter uses, and calls getTaskDetailEntityNumber on first use, so the
     * subclass must return its entity number by then.
     */
    private HRBaseServiceHelper getTaskDetailService() {
        if (taskDetailService == null) {
            synchronized (this) {
                if (taskDetailService == null) {
                    taskDetailService = new HRBaseServiceHelper(getTaskDetailEntityNumber());
                }
            }
        }
        return taskDetailService;
    }

    /**
     * 实现和具体业务相关的前置处理
     *
     * @param taskDetailList    待处理的任务明细实体列表
     * @param taskDetailDynList 待处理的任务明细动态实体对象列表
     */
    public abstract void beforeBatchSaveTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList,
                                                   List<DynamicObject> taskDetailDynList);

    /**
     * 实现和具体业务相关的前置处理
     *
     * @param taskDetailList    待处理的任务明细实体列表
     * @param taskDetailDynList 待处理的任务明细动态实体对象列表
     */
    public abstract void beforeBatchUpdateTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList,
                                                     List<DynamicObject> taskDetailDynList);

    @Override
    public WTCTaskConverter getWTCTaskConverter() {
        // Falls back to WTCTaskConverterStd only when no converter was set beforehand, under the
        // same double-checked lock on this.
        if (wtcTaskConverter == null) {
            synchronized (this) {
                if (wtcTaskConverter == null) {
                    wtcTaskConverter = new WTCTaskConverterStd();
                }
            }
        }
        return wtcTaskConverter;
    }

    @Override
    public WTCCalTaskConverter getWTCCalTaskConverter() {
        // The cast throws ClassCastException unless the stored converter also implements
        // WTCCalTaskConverter.
        return (WTCCalTaskConverter) getWTCTaskConverter();
    }

    @Override
    public void setWTCCalTaskConverter(WTCCalTaskConverter wtcCalTaskConverter) {
        // Stores the converter in the superclass field, so both getWTCTaskConverter and
        // getWTCCalTaskConverter return it afterwards.
        super.setWTCTaskConverter(wtcCalTaskConverter);
    }

    @Override
    public Map<WTCTaskDetailStatus, Integer> countTaskDetailState(long taskId, long subTaskId) {
        // With neither id positive no filter can be built, so an empty map without any of the four
        // keys is returned; callers must not expect zero entries in this case.
        if (taskId <= 0 && subTaskId <= 0) {
            return new HashMap<>(16);
        }

        // An id that is zero or negative is left out of the filter; when both are positive the
        // query is scoped to taskid and subtaskid together.
        QFilter qFilter = null;
        if (taskId > 0) {
            qFilter = new QFilter("taskid", "=",
                    taskId);
        }
        if (subTaskId > 0) {
            if (qFilter == null) {
                qFilter = new QFilter("subtaskid", "=",
                        subTaskId);
            } else {
                qFilter.and("subtaskid", "=", subTaskId);
            }
        }

        // Only the state column is read, since counting needs nothing else.
        DynamicObject[] queryArr = getTaskDetailService().query("taskdetailstate",
                new QFilter[]{qFilter});
        int successCnt = 0;
        int failCun = 0;
        int noAccountCnt = 0;
        int accountingCnt = 0;

        // States other than the four known codes, including null, fall into no counter, so the
        // four counts can sum to less than queryArr.length.
        for (DynamicObject dyn : queryArr) {
            String state = dyn.getString("taskdetailstate");
            if (WTCTaskDetailStatus.SUCCESS.code.equals(state)) {
                successCnt++;
            } else if (WTCTaskDetailStatus.FAIL.code.equals(state)) {
                failCun++;
            } else if (WTCTaskDetailStatus.NOT_ACCOUNT.code.equals(state)) {
                noAccountCnt++;
            } else if (WTCTaskDetailStatus.ACCOUNTING.code.equals(state)) {
                accountingCnt++;
            }
        }

        Map<WTCTaskDetailStatus, Integer> res = new HashMap<>(16);
        res.put(WTCTaskDetailStatus.SUCCESS, successCnt);
        res.put(WTCTaskDetailStatus.FAIL, failCun);
        res.put(WTCTaskDetailStatus.NOT_ACCOUNT, noAccountCnt);
        res.put(WTCTaskDetailStatus.ACCOUNTING, accountingCnt);
        return res;
    }

    @Override
    public Map<String, Integer> taskDetailStateCount(long taskId, long subTaskId) {
        // Returns an empty map without any of the eight keys when neither id is positive.
        if (taskId <= 0 && subTaskId <= 0) {
            return new HashMap<>(16);
        }

        QFilter qFilter = null;
        if (taskId > 0) {
            qFilter = new QFilter("taskid", "=",
                    taskId);
        }
        if (subTaskId > 0) {
            if (qFilter == null) {
                qFilter = new QFilter("subtaskid", "=",
                        subTaskId);
            } else {
                qFilter.and("subtaskid", "=", subTaskId);
            }
        }

        // attperson.id is read beside the state so that rows can be grouped per person below.
        String select = "taskdetailstate,attperson.id";
        DynamicObject[] queryArr = getTaskDetailService().query(select, new QFilter[]{qFilter});
        int successCnt = 0;
        int failCun = 0;
        int noAccountCnt = 0;
        int accountingCnt = 0;

        for (DynamicObject dyn : queryArr) {
            String state = dyn.getString("taskdetailstate");
            if (WTCTaskDetailStatus.SUCCESS.code.equals(state)) {
                successCnt++;
            } else if (WTCTaskDetailStatus.FAIL.code.equals(state)) {
                failCun++;
            } else if (WTCTaskDetailStatus.NOT_ACCOUNT.code.equals(state)) {
                noAccountCnt++;
            } else if (WTCTaskDetailStatus.ACCOUNTING.code.equals(state)) {
                accountingCnt++;
            }
        }

        int successPerson = 0;
        int failPerson = 0;
        int noAccountPerson = 0;

        // Groups the detail rows by attendance person, so a person with several files forms one
        // group; for example, person 7 with one SUCCESS file and one FAIL file becomes a single
        // list of two rows.
        Map<Long, List<DynamicObject>> listMap = Arrays.asList(queryArr).stream().collect(
                Collectors.groupingBy(dy -> dy.getLong("attperson.id")));
        for (Map.Entry<Long, List<DynamicObject>> entry : listMap.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            // A person counts as not run only when every row is NOT_ACCOUNT, and as succeeded only
            // when every row is SUCCESS; any other mix, such as SUCCESS plus FAIL or a lone
            // ACCOUNTING row, counts as failed. Example: A(NOT_ACCOUNT, NOT_ACCOUNT), B(SUCCESS,
            // FAIL), C(SUCCESS) and D(ACCOUNTING) give notrun 1, succeed 1, failed 2.
            long notAccountBo = value.stream().filter(
                            dyn -> WTCTaskDetailStatus.NOT_ACCOUNT.getCode().equals(
                                    dyn.getString("taskdetailstate")))
                    .count();
            if (notAccountBo == value.size()) {
                noAccountPerson++;
                continue;
            }
            long successBo = value.stream()
                    .filter(dyn -> WTCTaskDetailStatus.SUCCESS.getCode().equals(
                            dyn.getString("taskdetailstate"))).count();
            if (successBo == value.size()) {
                successPerson++;
                continue;
            }
            failPerson++;
        }

        Map<String, Integer> res = new HashMap<>(16);
        res.put("succeedattfile", successCnt);
        res.put("failedattfile", failCun);
        res.put("notrunattfile", noAccountCnt);
        // The file total is the raw row count, so it includes rows with unknown states that appear
        // in none of the three state counts.
        res.put("totalattfile", queryArr.length);

        // The person total always equals successPerson + failPerson + noAccountPerson, because
        // each group is counted in exactly one of them.
        res.put("totalattperson", listMap.size());
        res.put("succeedattperson", successPerson);
        res.put("failedattperson", failPerson);
        res.put("notrunattperson", noAccountPerson);
        return res;
    }

    @Override
    public void batchSaveTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList) {
        // A null or empty list writes nothing and calls no hook.
        if (taskDetailList == null || taskDetailList.isEmpty()) {
            return;
        }
        List<DynamicObject> dynList = new ArrayList<>(taskDetailList.size());
        // Links each converted row back to its entity, so the id held by the row after saving can
        // be copied onto that entity.
        Map<DynamicObject, WTCCalTaskDetailEntity> map = new HashMap<>(taskDetailList.size());
        for (WTCCalTaskDetailEntity taskDetail : taskDetailList) {
            DynamicObject dyn = getWTCCalTaskConverter().convert2TaskDetailDyn(taskDetail,
                    getTaskDetailEntityNumber());
            dynList.add(dyn);
            map.put(dyn, taskDetail);
        }
        // The subclass hook runs after all conversions and before the write, so it can still
        // change the rows that get saved.
        beforeBatchSaveTaskDetail(taskDetailList, dynList);
        batchSaveTaskDetailDyn(dynList);

        // 更新 实体id
        for (DynamicObject dyn : dynList) {
            // Entities are updated in place, so callers read the new ids from the list they passed
            // in.
            WTCCalTaskDetailEntity taskDetail = map.get(dyn);
            if (taskDetail != null) {
                taskDetail.setId(dyn.getLong("id"));
            }
        }
    }

    @Override
    public void batchSaveTaskDetailDyn(List<DynamicObject> taskDetailDynList) {
        if (taskDetailDynList == null || taskDetailDynList.isEmpty()) {
            return;
        }
        // The superclass check, given this entity number, returns the rows to write; when it
        // returns none the save is skipped.
        DynamicObjectCollection collection = checkEntityTypeAndCollectNotNullElement(taskDetailDynList,
                getTaskDetailEntityNumber());
        if (collection.isEmpty()) {
            return;
        }
        getTaskDetailService().save(collection);
    }

    @Override
    public void updateTaskDetailInfoByCustomQFilter(WTCCalTaskDetailEntity taskDetail, QFilter customQFilter) {
        // A null filter updates nothing rather than every detail.
        if (customQFilter == null) {
            return;
        }
        // Passing ID_NOT_LIMIT for both ids leaves the custom filter to choose the rows, and every
        // loaded row receives the info attributes of the same single entity.
        List<DynamicObject> dynList = batchLoadTaskDetailDynByTaskIdAndSubTaskId(ID_NOT_LIMIT, ID_NOT_LIMIT,
                customQFilter);
        if (dynList.isEmpty()) {
            return;
        }
        for (DynamicObject dyn : dynList) {
            getWTCCalTaskConverter().transferTaskDetailDynInfoAttribute(taskDetail, dyn);
        }
        batchUpdateTaskDetailDyn(dynList);
    }

    /**
     * 根据主子任务id、考勤档案boId 批量更新任务动态详情
     * <p>对未能更新的档案boId作告警，定位问题
     *
     * @param taskDetailList 任务详情列表
     */
    @Override
    public void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> taskDetailList) {
        // A null list throws NullPointerException here; only an empty list is treated as nothing
        // to do.
        if (taskDetailList.isEmpty()) {
            return;
        }
        // Rows are matched to entities by sub-task id and file bo id; for example, sub-task 12
        // with bo id 345 gives the key "12-345". A later entity with the same key replaces the
        // earlier one in the map.
        Function<WTCCalTaskDetailEntity, String> keyGenerator4Detail = detail -> detail.getSubTaskId() + "-"
                + detail.getAttFileBoId();
        Function<DynamicObject, String> keyGenerator4Dyn = dyn -> dyn.getLong("subtaskid") + "-"
                + dyn.getLong("attfileboid.id");

        Map<String, WTCCalTaskDetailEntity> map = new HashMap<>(taskDetailList.size());
        // Holds the bo ids still waiting for a match; each matched row removes its id, so whatever
        // is left afterwards has no stored row.
        Set<Long> expectUpdateBoID = new HashSet<>(taskDetailList.size());
        for (WTCCalTaskDetailEntity detail : taskDetailList) {
            expectUpdateBoID.add(detail.getAttFileBoId());
            map.put(keyGenerator4Detail.apply(detail), detail);
        }

        // 多个主子任务id，此处仅选取最初的id，明细实体应限定只包含同一对主子任务id
        long taskId = taskDetailList.get(0).getTaskId();
        long subTaskId = taskDetailList.get(0).getSubTaskId();

        // Narrows the load to the wanted bo ids within the first entity's task and sub-task.
        QFilter qFilter = new QFilter("attfileboid.id", "in", expectUpdateBoID);

        List<DynamicObject> dynList = batchLoadTaskDetailDynByTaskIdAndSubTaskId(taskId, subTaskId, qFilter);

        // The size is taken before matching removes ids, so the warning can show how many were
        // expected.
        int expectUpdateBoIDCnt = expectUpdateBoID.size();

        for (DynamicObject dyn : dynList) {
            WTCCalTaskDetailEntity detail = map.get(keyGenerator4Dyn.apply(dyn));
            if (detail != null) {
                expectUpdateBoID.remove(detail.getAttFileBoId());
                getWTCCalTaskConverter().transferTaskDetailDynInfoAttribute(detail, dyn);
            }
        }

        // Unmatched ids are only logged; the loaded rows are still written, including any that
        // matched no entity and were left unchanged.
        if (expectUpdateBoID.size() > 0) {
            LOGGER.warn("detail_update_warn: expectUpdateBoID size={}, but occur can't update fileBo={}",
                    expectUpdateBoIDCnt, expectUpdateBoID);
            List<WTCCalTaskDetailEntity> collect = taskDetailList.stream()
                    .filter(ele -> expectUpdateBoID.contains(ele.getAttFileBoId())).collect(Collectors.toList());
            LOGGER.warn("detail_update_warn: can't update fileBo={}", collect);
        }
        batchUpdateTaskDetailDyn(dynList);
    }

    @Override
    public void batchUpdateTaskDetailById(List<WTCCalTaskDetailEntity> taskDetailList) {
        if (taskDetailList.isEmpty()) {
            return;
        }

        // Collectors.toMap throws IllegalStateException when two entities share an id, so the ids
        // must be unique.
        Map<Long, WTCCalTaskDetailEntity> taskDetailEntityMap
                = taskDetailList.stream().collect(Collectors.toMap(WTCCalTaskDetailEntity::getId, Function.identity()));

        // Only rows whose ids are found come back, so entities without a stored row are skipped
        // without any warning.
        DynamicObject[] dynList = batchLoadTaskDetailDynByPK(taskDetailEntityMap.keySet().toArray());

        for (DynamicObject dyn : dynList) {
            WTCCalTaskDetailEntity detailEntity = taskDetailEntityMap.get(dyn.getLong("id"));
            if (detailEntity != null) {
                getWTCCalTaskConverter().transferTaskDetailDynInfoAttribute(detailEntity, dyn);
            }
        }

        batchUpdateTaskDetailDyn(Arrays.asList(dynList));
    }

    /**
     * 根据子任务id、档案id 批量更新任务动态详情。
     * <p>匹配键: 子任务id、档案id</p>
     *
     * @param taskDetailList 任务详情列表
     */
    @Override
    public void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> taskDetailList) {
        if (taskDetailList.isEmpty()) {
            return;
        }

        // Only the first entity's task and sub-task ids scope the load, so all entities should
        // share them.
        long taskId = taskDetailList.get(0).getTaskId();
        long subTaskId = taskDetailList.get(0).getSubTaskId();

        // The key pairs the sub-task id with the file id, for example "12-678"; on the row side
        // the file id is read from attfile.id.
        Function<WTCCalTaskDetailEntity, String> keyGenerator4Detail = detail -> detail.getSubTaskId() + "-" +
                detail.getAttFileId();
        Function<DynamicObject, String> keyGenerator4Dyn = dyn -> dyn.getLong("subtaskid") +
                "-" + dyn.getLong("attfile.id");

        Map<String, WTCCalTaskDetailEntity> map = new HashMap<>(taskDetailList.size());
        List<Long> attFileVidList = new ArrayList<>(taskDetailList.size());
        for (WTCCalTaskDetailEntity detail : taskDetailList) {
            attFileVidList.add(detail.getAttFileId());
            map.put(keyGenerator4Detail.apply(detail), detail);
        }

        // Filters the attfile field by the collected file ids; a file id that appears twice in the
        // list does not change the result of an in filter.
        QFilter qFilter = new QFilter("attfile", "in", attFileVidList);

        List<DynamicObject> dynList = batchLoadTaskDetailDynByTaskIdAndSubTaskId(taskId, subTaskId, qFilter);

        for (DynamicObject dyn : dynList) {
            WTCCalTaskDetailEntity detail = map.get(keyGenerator4Dyn.apply(dyn));
            if (detail != null) {
                getWTCCalTaskConverter().transferTaskDetailDynInfoAttribute(detail, dyn);
            }
        }

        batchUpdateTaskDetailDyn(dynList);
    }

    @Override
    public void batchUpdateTaskDetailPermBySubTaskIdAndAttFileXId(List<WTCCalTaskDetailEntity> taskDetailList,
                                                                  boolean useFileBoId) {
        if (taskDetailList.isEmpty()) {
            return;
        }

        Function<WTCCalTaskDetailEntity, String> keyGenerator4Detail = detail -> detail.getSubTaskId() + "-"
                + detail.getAttFileBoId();
        Function<DynamicObject, String> keyGenerator4Dyn = dyn -> dyn.getLong("subtaskid") + "-"
                + dyn.getLong("attfileboid.id");

        // With useFileBoId false the keys switch to the file id; the load filter below uses
        // sub-task id and file id in both cases.
        if (!useFileBoId) {
            keyGenerator4Detail = detail -> detail.getSubTaskId() + "-"
                    + detail.getAttFileId();
            keyGenerator4Dyn = dyn -> dyn.getLong("subtaskid") + "-"
                    + dyn.getLong("attfile.id");
        }

        Map<String, WTCCalTaskDetailEntity> map = new HashMap<>(taskDetailList.size());

        QFilter qFilter = null;
        // Each entity adds one clause of sub-task id and file id, joined by or, so a single query
        // fetches the rows for all entities, for example (12, 678) or (13, 679).
        for (WTCCalTaskDetailEntity detail : taskDetailList) {
            QFilter tmpQFilter = new QFilter("subtaskid", "=", detail.getSubTaskId())
                    .and("attfile", "=", detail.getAttFileId());
            if (qFilter == null) {
                qFilter = tmpQFilter;
            } else {
                qFilter.or(tmpQFilter);
            }
            map.put(keyGenerator4Detail.apply(detail), detail);
        }

        // The or-filter alone selects the rows here, with ID_NOT_LIMIT passed for both task ids.
        List<DynamicObject> dynList = batchLoadTaskDetailDynByTaskIdAndSubTaskId(ID_NOT_LIMIT, ID_NOT_LIMIT, qFilter);

        for (DynamicObject dyn : dynList) {
            WTCCalTaskDetailEntity detail = map.get(keyGenerator4Dyn.apply(dyn));
            if (detail != null) {
                // Only permission attributes are copied, unlike the info-attribute copies in the
                // methods above.
                getWTCCalTaskConverter().transferTaskDetailDynPermAttribute(detail, dyn);
            }
        }

        batchUpdateTaskDetailDyn(dynList);
    }

    @Override
    public void batchUpdateTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList) {
        if (taskDetailList == null || taskDetailList.isEmpty()) {
            return;
        }

        Map<Long, WTCCalTaskDetailEntity> map = new HashMap<>(taskDetailList.size());
        // Primary keys are gathered in list order; when an id repeats, the map keeps the last
        // entity with that id.
        Object[] detailPkArr = new Object[taskDetailList.size()];
        for (int i = 0; i < taskDetailList.size(); i++) {
            WTCCalTaskDetailEntity detail = taskDetailList.get(i);
            detailPkArr[i] = detail.getId();
            map.put(detail.getId(), detail);
        }

        DynamicObject[] detailDynArr = batchLoadTaskDetailDynByPK(detailPkArr);

        // 转换
        for (DynamicObject detailDyn : detailDynArr) {
            // Each loaded row is looked up by its id, and the entity's attributes are copied onto
            // it with the flag set to false.
            WTCCalTaskDetailEntity detail = map.get(detailDyn.getLong("id"));
            getWTCCalTaskConverter().transferTaskDetailDynAttribute(detail, detailDyn,
                    false);
        }
        List<DynamicObject> taskDetailDynList = Arrays.stream(detailDynArr).collect(Collectors.toList());
        // The subclass hook sees the converted rows before they are written and may still change
        // them.
        beforeBatchUpdateTaskDetail(taskDetailList, taskDetailDynList);
        batchUpdateTaskDetailDyn(taskDetailDynList);
    }

    @Override
    public void batchUpdateTaskDetailDyn(List<DynamicObject> taskDetailDynList) {
        // A null or empty list skips the type check and the write.
        if (taskDetailDynList == null || taskDetailDynList.isEmpty()) {
            return;
        }
        DynamicObjectCollection collection = checkEntityTypeAndCollectNotNullElement(taskDetailDynList,
                getTaskDetailEntityNumber());
        if (collection.isEmpty()) {
            return;
        }
        // The service update takes an array, so the checked collection is copied into one.
        DynamicObject[] dynArr = collection.toArray(new DynamicObject[0]);
        getTaskDetailService().update(dynArr);
    }

    @Override
    public DynamicObject[] batchLoadTaskDetailDynByPK(Object[] pks) {
        // Loads full rows by primary key without converting them.
        return getTaskDetailService().loadDynamicObjectArray(pks);
    }

    @Override
    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByPK(Object[] pks) {
        // Converts each loaded row to an entity, keeping the order of the returned array.
        DynamicObject[] detailArr = batchLoadTaskDetailDynByPK(pks);
        return Arrays.stream(detailArr)
                .map(detailDyn -> getWTCCalTaskConverter().convert2TaskDetail(detailDyn)).collect(Collectors.toList());
    }

    @Override
    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter customCondition) {
        // Follows the same filter rules as the DynamicObject load, with each row converted to an
        // entity.
        return batchLoadTaskDetailDynByTaskIdAndSubTaskId(taskId, subTaskId, customCondition).stream()
                .map(dyn -> getWTCCalTaskConverter().convert2TaskDetail(dyn))
                .collect(Collectors.toList());
    }

    @Override
    public List<DynamicObject> batchLoadTaskDetailDynByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter customCondition) {
        // With no positive id and no custom condition an empty list comes back, instead of loading
        // every detail.
        if (taskId <= 0 && subTaskId <= 0 && customCondition == null) {
            return Collections.emptyList();
        }

        // When no task id is given, the condition taskid > 0 serves as a base filter, so the
        // sub-task and custom conditions can still be added to it.
        QFilter qFilter = new QFilter("taskid", ">", 0);
        if (taskId > 0) {
            qFilter = new QFilter("taskid", "=",
                    taskId);
        }
        if (subTaskId > 0) {
            qFilter.and("subtaskid", "=", subTaskId);
        }
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        // Loads full rows, unlike batchLoadTaskDetailDyn with a select key, which reads only the
        // selected fields.
        return Arrays.stream(getTaskDetailService().loadDynamicObjectArray(new QFilter[]{qFilter}))
                .collect(Collectors.toList());
    }

    @Override
    public List<DynamicObject> batchLoadTaskDetailDyn(String selectKey, long taskId, long subTaskId,
                                                      QFilter customCondition, String orderBys) {
        // A null select key falls back to loading full rows, and orderBys is then ignored.
        if (selectKey == null) {
            return batchLoadTaskDetailDynByTaskIdAndSubTaskId(taskId, subTaskId, customCondition);
        }
        if (taskId <= 0 && subTaskId <= 0 && customCondition == null) {
            return Collections.emptyList();
        }

        // The filter is built the same way as in batchLoadTaskDetailDynByTaskIdAndSubTaskId, so
        // both methods select the same rows.
        QFilter qFilter = new QFilter("taskid", ">", 0);
        if (taskId > 0) {
            qFilter = new QFilter("taskid", "=",
                    taskId);
        }
        if (subTaskId > 0) {
            qFilter.and("subtaskid", "=", subTaskId);
        }
        if (customCondition != null) {
            qFilter.and(customCondition);
        }
        // Without orderBys the rows come back in whatever order the query returns them.
        if (orderBys != null) {
            return Arrays.stream(
                    getTaskDetailService().queryOriginalArray(selectKey, qFilter.toArray(), orderBys)).collect(Collectors.toList());
        }
        return Arrays.stream(getTaskDetailService().queryOriginalArray(selectKey, qFilter.toArray())).collect(Collectors.toList());
    }


}
