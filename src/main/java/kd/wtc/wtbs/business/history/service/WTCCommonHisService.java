/*
 * Wraps HisModelController to save, batch-save, delete, revise and revoke history-model data, and
 * to read business events for that data. Each write method except the two revertEvent overloads
 * runs the controller call inside a required transaction. On failure it marks the transaction for
 * rollback, logs the cause and rethrows it as a KDBizException with a localized message. The two
 * event queries read the relation entity and the event template entity as DataSets and join them
 * on event id. They turn the joined rows into HisEvent lists keyed by bo id or by event id. No
 * state is shared between calls besides the logger and the constant column lists.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.wtc.wtbs.common.model.his.HisEvent;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 历史模型共用服务类
 */
public class WTCCommonHisService {

    private static final Log LOGGER = LogFactory.getLog(WTCCommonHisService.class);
    /**
     * 需要查询的字段
     */
    private static final String BUSIEVENT_SELECT_PROPERTIES = "boid,event,sourceentity,createtime";
    /**
     * Columns read from the event template; getEventList selects eventbatchtype in its join, but
     * no HisEvent is built from it.
     */
    private static final String EVENT_SELECT_PROPERTIES = "id,createtime,eventbatchtype";

    /**
     * 保存时序性历史模型
     */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] hisDys, String entityNumber,Long eventId,Boolean resetId) {
        HisModelController instance = HisModelController.getInstance();
        // When resetId is true, each record gets a fresh id from the ORM generator for
        // entityNumber, one per array slot in order, replacing the id it carried. With false, the
        // ids already on the records are kept.
        if(resetId){
            long[] ids = ORM.create().genLongIds(entityNumber, hisDys.length);
            for (int i = 0; i < hisDys.length; i++) {
                DynamicObject dynamicObject = hisDys[i];
                dynamicObject.set("id",ids[i]);
            }
        }
        // getHisVersionParamBo already puts a newly generated event id on the bo. The next lines
        // set the operation type and then overwrite that id with the caller's eventId, so the
        // caller's event is the one passed to the controller.
        HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(hisDys, entityNumber);
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(eventId);
        // The controller call runs under this handle so that markRollback below stops partial
        // history writes from being committed with the transaction the handle belongs to.
        try (TXHandle tx = TX.required()) {
            try {
                return instance.hisVersionChange(hisVersionParamBo);
            } catch (KDBizException kdBizException) {
                // Business exceptions are rethrown unchanged so their own message reaches the
                // user. Any other exception is logged and wrapped below with the generic localized
                // save-failed message keyed WTCCommonHisService_0.
                tx.markRollback();
                throw kdBizException;
            } catch (Exception throwable) {
                tx.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("时序性历史保存失败。", "WTCCommonHisService_0", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
    }

    /**
     * 保存时序性历史模型
     */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] hisDys, String entityNumber,Long eventId,boolean resetId,boolean cancelNotSupported) {
        HisModelController instance = HisModelController.getInstance();
        if(resetId){
            long[] ids = ORM.create().genLongIds(entityNumber, hisDys.length);
            for (int i = 0; i < hisDys.length; i++) {
                DynamicObject dynamicObject = hisDys[i];
                dynamicObject.set("id",ids[i]);
            }
        }
        HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(hisDys, entityNumber);
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(eventId);
        // Same flow as the overload above, except this flag is also handed to the controller
        // through setCancel_notSupported.
        hisVersionParamBo.setCancel_notSupported(cancelNotSupported);
        try (TXHandle tx = TX.required()) {
            try {
                return instance.hisVersionChange(hisVersionParamBo);
            } catch (KDBizException kdBizException) {
                tx.markRollback();
                throw kdBizException;
            } catch (Exception throwable) {
                tx.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("时序性历史保存失败。", "WTCCommonHisService_0", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
    }

    /**
     * Fills the settings shared by every save path: atomicTrans off, immediate effect, target
     * entity, the records, and a newly generated event id that callers may overwrite. The
     * operation type is left for each caller to set.
     */
    private static HisVersionParamBo getHisVersionParamBo(DynamicObject[] hisDys, String entityNumber) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setAtomicTrans(false);
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setEntityNumber(entityNumber);
        hisVersionParamBo.setEventId(ID.genLongId());
        hisVersionParamBo.setHisDyns(hisDys);
        return hisVersionParamBo;
    }

    /**
     * 保存非时序性历史模型数据
     */
    public static HisResponse<VersionChangeRespData> saveNotTimeHisModelData(DynamicObject[] hisDys, String entityNumber) {
        HisModelController instance = HisModelController.getInstance();

        // The event id set in getHisVersionParamBo is replaced by yet another generated id, so
        // every call records its data under a new event of its own. Unlike the time-based save, no
        // caller event can be given here.
        HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(hisDys, entityNumber);
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(ID.genLongId());

        try (TXHandle h = TX.required()) {
            try {
                // The controller's response is returned unchanged. KDBizException passes through
                // as it is, while other exceptions get the non-time message WTCCommonHisService_1.
                return instance.noLineTimeHisVersionChange(hisVersionParamBo);
            } catch (KDBizException kdBizException) {
                h.markRollback();
                throw kdBizException;
            } catch (Exception throwable) {
                h.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("非时序性历史保存失败。", "WTCCommonHisService_1", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
    }

    /**
     * 保存非时序性历史模型数据
     */
    public static void saveNotTimeHisModelData(List<DynamicObject> newCollection, List<DynamicObject> editCollection, String entityNumber) {

        // Zero stands for no chosen event, so the four-argument overload generates a new event id.
        saveNotTimeHisModelData(newCollection, editCollection, entityNumber, 0L);

    }

    /**
     * 保存非时序性历史模型数据
     */
    public static void saveNotTimeHisModelData(List<DynamicObject> newCollection,
                                               List<DynamicObject> editCollection,
                                               String entityNumber,
                                               Long eventId) {

        // New records come first, then edited ones, and a null or empty list adds nothing. When
        // both lists are empty, the method returns without calling the controller or opening a
        // transaction.
        List<DynamicObject> hisDysList = Lists.newArrayListWithExpectedSize(16);
        if (newCollection != null && !newCollection.isEmpty()) {
            hisDysList.addAll(newCollection);
        }
        if (editCollection != null && !editCollection.isEmpty()) {
            hisDysList.addAll(editCollection);
        }

        if (!hisDysList.isEmpty()) {
            HisModelController instance = HisModelController.getInstance();
            HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(hisDysList.toArray(new DynamicObject[0]), entityNumber);
            // A null eventId and a zero eventId both mean no chosen event. For example, 0L from
            // the three-argument overload takes the else branch and gets a new id.
            if (eventId != null && eventId != 0L) {
                //指定事件
                hisVersionParamBo.setEventId(eventId);
            } else {
                hisVersionParamBo.setEventId(ID.genLongId());
            }
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());

            try (TXHandle h = TX.required()) {
                try {
                    instance.noLineTimeHisVersionChange(hisVersionParamBo);
                } catch (Throwable throwable) {
                    // This catch takes every Throwable, unlike the array overload, so a
                    // KDBizException from the controller is wrapped with the generic message too.
                    // The controller's response is not returned.
                    h.markRollback();
                    LOGGER.error(throwable);
                    String msg = ResManager.loadKDString("非时序性历史保存失败。", "WTCCommonHisService_1", "wtc-wtbs-business");
                    throw new KDBizException(throwable, new ErrorCode("", msg));
                }
            }
        }
    }


    /**
     * 批量保存时序性历史模型
     */
    public static void batchSaveTimeHisModelData(List<HisVersionParamBo> listHisVersionParamBo, Long eventId) {
        // Each inner bo arrives fully built by the caller. This method only adds the shared
        // eventId on the list bo and applies the same rollback-and-wrap handling, with message
        // WTCCommonHisService_2.
        HisModelController instance = HisModelController.getInstance();
        HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        hisVersionParamListBo.setEventId(eventId);
        hisVersionParamListBo.setListHisVersionParamBo(listHisVersionParamBo);
        try (TXHandle h = TX.required()) {
            try {
                instance.batchHisVersionChange(hisVersionParamListBo);
            } catch (Throwable throwable) {
                h.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("时序性历史批量保存失败。", "WTCCommonHisService_2", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }

    }

    /**
     * Passes entityNumber and the bo id list to the controller's deleteBo in a required
     * transaction. Any Throwable rolls it back and surfaces as KDBizException with message
     * WTCCommonHisService_3.
     */
    public static void deleteBo(String entityNumber, List<Long> boIdList) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boIdList);
        HisModelController instance = HisModelController.getInstance();
        try (TXHandle h = TX.required()) {
            try {
                instance.deleteBo(hisBaseBo);
            } catch (Throwable throwable) {
                h.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("历史模型删除失败。", "WTCCommonHisService_3", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
    }

    /**
     * Hands the records to the controller's version revision and returns its response. Unlike the
     * save paths, no id reset, event id or operate type is set here.
     */
    public static HrApiResponse<HisVersionReviseResultBo> reviseVersion(DynamicObject[] hisDys, String entityNumber) {
        HisModelController instance = HisModelController.getInstance();
        HisVersionReviseParamBo hisVersionReviseParamBo = new HisVersionReviseParamBo();
        hisVersionReviseParamBo.setEntityNumber(entityNumber);
        hisVersionReviseParamBo.setReviseDys(hisDys);
        try (TXHandle tx = TX.required()) {
            try {
                return instance.reviseVersion(hisVersionReviseParamBo);
            } catch (Throwable throwable) {
                tx.markRollback();
                LOGGER.error(throwable);
                String msg = ResManager.loadKDString("历史模型版本修订失败。", "WTCCommonHisService_4", "wtc-wtbs-business");
                throw new KDBizException(throwable, new ErrorCode("", msg));
            }
        }
    }


    /**
     * 通过单据boId查询对应事件
     * 并按照事件类型进行筛选
     */
    @Deprecated
    public static Map<Long, List<HisEvent>> getEventListByBoId(Set<Long> boIdSet, Set<String> eventTypeSet) {
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("wtbs_eventtpl");
        HRBaseServiceHelper businessEventHelper = new HRBaseServiceHelper("wtbs_busieventreltpl");

        // Only relation rows with status 1 for the given bo ids are used. The same filter serves
        // both the DataSet query and the plain query below.
        QFilter businessEventQFilter = new QFilter("boid", "in", boIdSet).and("status", "=", "1");
        DataSet businessEventDataSet = businessEventHelper.queryDataSet("wtbs_busieventreltpl", BUSIEVENT_SELECT_PROPERTIES,
                businessEventQFilter.toArray());

        // This second query on the same filter only gathers event ids. Together with eventTypeSet,
        // they narrow the event query below, and duplicates are kept as they come.
        List<Long> eventIdList = Arrays.stream(businessEventHelper.query("event", businessEventQFilter.toArray()))
                .map(dy -> dy.getLong("event")).collect(Collectors.toList());


        //查询event实体并进行过滤
        QFilter eventFilter = new QFilter("eventtype", "in", eventTypeSet).and("id", "in", eventIdList);
        DataSet eventDataSet = eventHelper.queryDataSet("wtbs_eventtpl", EVENT_SELECT_PROPERTIES, eventFilter.toArray());
        // Join key: the event template's id equals the relation's event column. Here createtime
        // comes from the event side, whereas getEventList takes it from the relation side.
        JoinDataSet join = eventDataSet.join(businessEventDataSet);
        join.on("id", "event");
        join.select(new String[]{"createtime"}, new String[]{"boid", "event", "sourceentity"});
        DataSet finish = join.finish();

        Map<Long, List<HisEvent>> attFileBoIdEventMap = Maps.newHashMapWithExpectedSize(16);

        // Rows are grouped by boid in join order. For example, rows (bo 5, event 1) and (bo 5,
        // event 2) give {5: [event 1, event 2]}. Each HisEvent is built with the three-argument
        // constructor, without boid, since the map key holds it.
        while (finish.hasNext()) {
            Row row = finish.next();
            List<HisEvent> eventList = attFileBoIdEventMap.get(row.getLong("boid"));
            HisEvent hisEvent = new HisEvent(row.getDate("createtime"), row.getLong("event"), row.getString("sourceentity"));
            if (eventList == null) {
                eventList = Lists.newArrayListWithExpectedSize(16);
                attFileBoIdEventMap.put(row.getLong("boid"), eventList);
            }
            eventList.add(hisEvent);
        }
        businessEventDataSet.close();
        eventDataSet.close();
        finish.close();
        return attFileBoIdEventMap;
    }

    /**
     * 通过事件集合 单据集合 查询事件
     * 支持实体分组 对应历史模型分时结构
     * 永远按照数据变更时间的倒序 获取事件
     */
    public static Map<Long, List<HisEvent>> getEventList(Set<Long> eventIdSet, Set<Long> boIdSet, Set<String> sourceEntitySet) {
        // Returns an immutable empty map when no source entity is given, or when neither event ids
        // nor bo ids are given. Past this check, at least one of those two sets narrows the
        // relation query.
        if (WTCCollections.isEmpty(sourceEntitySet) || (WTCCollections.isEmpty(eventIdSet) && WTCCollections.isEmpty(boIdSet))) {
            return Collections.emptyMap();
        }

        HRBaseServiceHelper businessEventHelper = new HRBaseServiceHelper("wtbs_busieventreltpl");

        // Status 1 and the source entities are always filtered. Bo ids and event ids are added
        // only when present, so passing both keeps only rows matching both.
        QFilter businessEventQFilter = new QFilter("status", "=", "1");
        businessEventQFilter.and(new QFilter("sourceentity", "in", sourceEntitySet));
        if (WTCCollections.isNotEmpty(boIdSet)) {
            businessEventQFilter.and(new QFilter("boid", "in", boIdSet));
        }
        if (WTCCollections.isNotEmpty(eventIdSet)) {
            businessEventQFilter.and(new QFilter("event", "in", eventIdSet));
        }
        DataSet businessEventDataSet = businessEventHelper.queryDataSet("wtbs_busieventreltpl", BUSIEVENT_SELECT_PROPERTIES,
                businessEventQFilter.toArray());

        //查询event实体并进行过滤
        QFilter eventFilter = WTCCollections.isEmpty(eventIdSet) ? new QFilter("id", "!=", 0L) : new QFilter("id", "in", eventIdSet);
        // With no event ids, the event filter is id != 0, which matches every event with a nonzero
        // id. That leaves the join to limit events to those the relation rows reference.
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("wtbs_eventtpl");
        DataSet eventDataSet = eventHelper.queryDataSet("wtbs_eventtpl", EVENT_SELECT_PROPERTIES, eventFilter.toArray());
        JoinDataSet join = eventDataSet.join(businessEventDataSet);
        join.on("id", "event");
        // eventbatchtype comes from the event side but is not read below. The boid, event,
        // sourceentity and createtime columns come from the relation rows.
        join.select(new String[]{"eventbatchtype"}, new String[]{"boid", "event", "sourceentity", "createtime"});
        DataSet finish = join.finish();

        List<HisEvent> tempData = Lists.newArrayListWithExpectedSize(10);
        while (finish.hasNext()) {
            Row row = finish.next();
            // Each HisEvent takes the relation's createtime, event id, bo id and source entity, in
            // that constructor order.
            HisEvent hisEvent = new HisEvent(row.getDate("createtime"), row.getLong("event"), row.getLong("boid"), row.getString("sourceentity"));
            tempData.add(hisEvent);
        }
        businessEventDataSet.close();
        eventDataSet.close();
        finish.close();

        // Sorting by createtime descending before grouping into a LinkedHashMap keyed by event id
        // makes each list newest first and orders the keys by each event's newest row. For
        // example, rows (event 1, t10), (event 2, t20), (event 1, t30) sort to t30, t20, t10 and
        // give {1: [t30, t10], 2: [t20]}.
        return tempData.stream()
                .sorted(Comparator.comparing(HisEvent::getCreatedTime).reversed())
                .collect(Collectors.groupingBy(HisEvent::getEventId, LinkedHashMap::new, Collectors.toList()));
    }


    /**
     * 撤回指定事件，未指定BoId  按照事件进行撤回
     *
     * @param eventId                  撤回的事件id
     * @param entityBoIdMap            key-实体编码 value-在当前实体需要直接 注销撤回的单据
     * @param resisterEventGroupAppId  业务事件组AppId
     */
    public static void revertEvent(Long eventId, Map<String, List<Long>> entityBoIdMap, String resisterEventGroupAppId) {
        // No transaction is opened and nothing is caught here, so exceptions from the controller
        // reach the caller unchanged.
        HisModelController instance = HisModelController.getInstance();
        HisTransRevocationListBo hisTransRevocationListBo = new HisTransRevocationListBo();
        hisTransRevocationListBo.setEventId(eventId);

        // With a null or empty map, only the event id is sent and no app id is set, so revocation
        // goes by event alone. Otherwise, each entity becomes one revocation bo carrying its bo id
        // list as given.
        if (WTCCollections.isNotEmpty(entityBoIdMap)) {
            List<HisTransRevocationBo> listHisTransRevocationBoList = Lists.newArrayListWithExpectedSize(entityBoIdMap.size());
            entityBoIdMap.forEach((entityNumber, boIdList) -> {
                HisTransRevocationBo hisTransRevocationBo = new HisTransRevocationBo();
                hisTransRevocationBo.setBoId(boIdList);
                hisTransRevocationBo.setEntityNumber(entityNumber);
                listHisTransRevocationBoList.add(hisTransRevocationBo);
            });
            hisTransRevocationListBo.setListHisTransRevocationBo(listHisTransRevocationBoList);
            hisTransRevocationListBo.setResisterEventGroupAppId(resisterEventGroupAppId);
        }
        instance.revocationEvent(hisTransRevocationListBo);
    }

    /**
     * 撤回指定事件中指定BoId
     *
     * @param eventId       撤回的事件Id
     * @param hisEventList  需要撤回的单据，从事件撤回最终时，赋值该属性，若仅按照事件进行撤回，不赋值该属性
     * @param resisterEventGroupAppId  业务事件组AppId
     */
    public static void revertEvent(Long eventId, List<HisEvent> hisEventList, String resisterEventGroupAppId) {
        HisModelController instance = HisModelController.getInstance();
        HisTransRevocationListBo hisTransRevocationListBo = new HisTransRevocationListBo();
        hisTransRevocationListBo.setEventId(eventId);

        // As in the map overload, a null or empty list sends only the event id and leaves the app
        // id unset.
        if (WTCCollections.isNotEmpty(hisEventList)) {
            List<HisTransRevocationBo> listHisTransRevocationBoList = Lists.newArrayListWithExpectedSize(hisEventList.size());
            // Events are grouped by source entity, and each group becomes one revocation bo.
            // groupingBy throws on a null key, so every event needs a source entity.
            Map<String, List<HisEvent>> collect = hisEventList.stream().collect(Collectors.groupingBy(HisEvent::getSourceEntity));
            for (Map.Entry<String, List<HisEvent>> entries : collect.entrySet()) {
                // Bo ids equal to 0 are dropped. For example, a group with bo ids 7 and 0 sends
                // [7], and a group holding only zeros still yields a bo with an empty list.
                List<Long> boIdList = entries.getValue().stream().filter(d -> d.getBoId() != 0).map(HisEvent::getBoId).collect(Collectors.toList());
                HisTransRevocationBo hisTransRevocationBo = new HisTransRevocationBo();
                hisTransRevocationBo.setBoId(boIdList);
                hisTransRevocationBo.setEntityNumber(entries.getKey());
                listHisTransRevocationBoList.add(hisTransRevocationBo);
            }
            hisTransRevocationListBo.setListHisTransRevocationBo(listHisTransRevocationBoList);
            hisTransRevocationListBo.setResisterEventGroupAppId(resisterEventGroupAppId);
        }
        instance.revocationEvent(hisTransRevocationListBo);
    }
}
