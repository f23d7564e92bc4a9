/*
 * Loads date-type adjustment records from the wtbd_datetypeadj entity and turns each one into a
 * DateTypeAdj keyed by record id. getDateTypeAdjMap queries one flattened row per entry and groups
 * the rows by id. For rows whose target type is REST_SPECIAL, it notes the linked special date and
 * fetches that date's ranges through SpecialDateService. It then builds each DateTypeAdj from its
 * entry map, those ranges and a shift-off flag. The overload taking isNeedLoadDateType also
 * resolves the output date types through DateTypeService, and the two adjust methods only delegate
 * to a DateTypeAdj built here.
 */
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.business.workschedule.specialdate.SpecialDateService;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 〈工作日调整单信息读取〉
 */
public class DateTypeAdjService {

    private static final Log LOG = LogFactory.getLog(DateTypeAdjService.class);
    private static final DateTypeAdjService INS = new DateTypeAdjService();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtbd_datetypeadj");
    /**
     * Entry fields are selected through the header, so the query returns one row per entry with id
     * and specialdate repeated on each row.
     */
    private static final String DATETYPE_ADJ_SELECT_PROPS = "id,specialdate,entryentity.fromdatetype,entryentity.todatetype,entryentity.dayofweek,entryentity.todatetype.dateproperty,entryentity.shiftofftype";

    private DateTypeAdjService() {
    }

    public static DateTypeAdjService getInstance() {
        return INS;
    }

    /**
     * 获取特殊日期id
     */
    public Long getSpecialDateId(Long id) {
        DynamicObject adjObj = HELPER.queryOne(id);
        // A missing record yields 0L rather than null.
        return adjObj != null ? adjObj.getLong("specialdate.id") : 0L;
    }

    /**
     * 获取工作日调整单信息
     *
     * @param isNeedLoadDateType 是否需要加载日期类型属性
     */
    public Map<Long, DateTypeAdj> getDateTypeAdjMap(Collection<Long> adjIdList, boolean isNeedLoadDateType) {
        Map<Long, DateTypeAdj> dateTypeAdjMap = getDateTypeAdjMap(adjIdList);
        if (isNeedLoadDateType) {
            // The output date type ids of all loaded adjustments are merged into one set, so a
            // single DateTypeService call serves every adjustment.
            Set<Long> dateTypeIds = dateTypeAdjMap.values().stream().map(DateTypeAdj::getAllOutPutDateTypeIds).flatMap(Collection::stream).collect(Collectors.toSet());
            Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
            for (DateTypeAdj dateTypeAdj : dateTypeAdjMap.values()) {
                if (dateTypeAdj != null) {
                    // Every adjustment receives the same map object, which holds the date types of
                    // all adjustments loaded in this call.
                    dateTypeAdj.setDateTypeMap(dateTypeMap);
                }
            }
        }

        return dateTypeAdjMap;
    }

    /**
     * 获取工作日调整单信息
     */
    public Map<Long, DateTypeAdj> getDateTypeAdjMap(Collection<Long> adjIdList) {
        LOG.info("DateTypeAdjService.getDateTypeAdjMap:{}" ,adjIdList);
        // 根据工作日调整单ID，获取所有工作日调整单值
        DynamicObjectCollection dateTypeAdjEntry = HELPER.queryOriginalCollection(DATETYPE_ADJ_SELECT_PROPS, new QFilter[]{new QFilter("id", "in", adjIdList)}, "id");
        // Ids that match no record are simply absent from the result, and an empty query returns
        // the empty map.
        Map<Long, DateTypeAdj> resultMap = Maps.newHashMapWithExpectedSize(adjIdList.size());
        if (dateTypeAdjEntry.isEmpty()) {
            return resultMap;
        }
        Map<Long, Long> specialIdMap = Maps.newHashMapWithExpectedSize(adjIdList.size());
        Map<Long, List<DynamicObject>> adjMap = Maps.newHashMapWithExpectedSize(adjIdList.size());
        // 根据工作日调整单ID对其分组，便于处理
        for (DynamicObject adjEntry : dateTypeAdjEntry) {
            long id = adjEntry.getLong("id");
            long toDateTypeId = adjEntry.getLong("entryentity.todatetype");
            // Only adjustments with at least one REST_SPECIAL target need special-date ranges;
            // repeated matches for one id put the same header specialdate again.
            if (DateTypeEnum.REST_SPECIAL.getId().equals(toDateTypeId)) {
                specialIdMap.put(id, adjEntry.getLong("specialdate"));
            }
            // Rows stay in query order within each adjustment's list.
            List<DynamicObject> adjColls = adjMap.computeIfAbsent(id, key -> Lists.newLinkedList());
            adjColls.add(adjEntry);
        }
        // 加载特殊日期信息，按工作日调整单ID分组
        Map<Long, List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>>> specialDateMap = null;
        if (!specialIdMap.isEmpty()) {
            // When no adjustment targets REST_SPECIAL, the special-date query is skipped and the
            // map stays null.
            specialDateMap = SpecialDateService.getInstance().getSpecialDateMap(specialIdMap);
        }
        // 根据分组信息，构造调整单对象
        for (Map.Entry<Long, List<DynamicObject>> listEntry : adjMap.entrySet()) {
            // The shift-off flag comes from the first row of the group only, so one non-empty
            // shiftofftype on that row marks the whole adjustment.
            boolean isNeedShiftOffType = listEntry.getValue().size() > 0 && HRStringUtils.isNotEmpty(listEntry.getValue().get(0).getString("entryentity.shiftofftype"));
            // Sized for two ids per row, the from and to date type of each entry.
            Set<Long> dateTypeIdSet = Sets.newHashSetWithExpectedSize(listEntry.getValue().size() * 2);
            // 构造出具体映射关系的数据信息
            Map<String, Tuple<Long, Long>> dateTypeEntryMap = this.getDateTypeAdjEntryMap(listEntry);
            for (DynamicObject entry : listEntry.getValue()) {
                dateTypeIdSet.add(entry.getLong("entryentity.fromdatetype"));
                dateTypeIdSet.add(entry.getLong("entryentity.todatetype"));
            }
            // Null when the adjustment had no REST_SPECIAL entry or no special dates were loaded.
            List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>> specialDateEntries = specialDateMap == null ? null : specialDateMap.get(listEntry.getKey());
            if (specialDateEntries != null) {
                // Each range contributes its target date type id (item2.item1) so those types are
                // also known to the DateTypeAdj.
                dateTypeIdSet.addAll(specialDateEntries.stream().map(tp -> tp.item2.item1).collect(Collectors.toSet()));
            }
            // 最后构造对象
            DateTypeAdj dateTypeAdj = new DateTypeAdj(dateTypeEntryMap, specialDateEntries, isNeedShiftOffType);
            dateTypeAdj.setDateTypeIdSet(dateTypeIdSet);
            resultMap.put(listEntry.getKey(), dateTypeAdj);
        }
        return resultMap;
    }

    /**
     * 获取日期类型调整的分录信息，便于后续DateTypeAdj的构造
     * <p>
     * key由星期、原本日期类型id及调休类型构建，值为tuple(调整到的日期类型id，调整日期的"日期属性"id)；
     * 未设置调整到的日期类型的分录不放入
     */
    private Map<String, Tuple<Long, Long>> getDateTypeAdjEntryMap(Map.Entry<Long, List<DynamicObject>> listEntry) {
        // Key example: entries for the same weekday, source type and shift-off type produce one
        // key, and the later entry in list order overwrites the earlier one.
        Map<String, Tuple<Long, Long>> dateTypeEntryMap = Maps.newHashMapWithExpectedSize(listEntry.getValue().size());
        for (DynamicObject entry : listEntry.getValue()) {
            String dayOfWeek = entry.getString("entryentity.dayofweek");
            String shiftOffType = entry.getString("entryentity.shiftofftype");
            long fromDateTypeId = entry.getLong("entryentity.fromdatetype");
            long toDateTypeId = entry.getLong("entryentity.todatetype");
            if (toDateTypeId != 0) {
                // The date property of the target type is read alongside it, so callers get both
                // ids without another query.
                Long toDatePropId = entry.getLong("entryentity.todatetype.dateproperty");
                dateTypeEntryMap.put(DateTypeAdj.genKeyOfEntryMap(dayOfWeek, fromDateTypeId, shiftOffType),
                        Tuple.create(toDateTypeId, toDatePropId));
            }
        }
        return dateTypeEntryMap;
    }

    /**
     * 获取工作日调整单信息，封装结构为DateTypeAdj
     */
    public DateTypeAdj getDateTypeAdj(long adjId) {
        LOG.info("DateTypeAdjService.getDateTypeAdj:{}" , adjId);
        // Returns null when the id matches no record.
        Map<Long, DateTypeAdj> dateTypeAdjMap = getDateTypeAdjMap(Sets.newHashSet(adjId));
        return dateTypeAdjMap.get(adjId);
    }

    /**
     * 根据调整类型调度具体的调整逻辑
     *
     * @return item1: 目标日期类型ID; item2: 目标日期类型日期属性ID
     */
    public Tuple<Long, Long> adjustDateType(Date workDate, int weekDay, long datePropId, long fromDateTypeId, DateTypeAdj dateTypeAdj) {
        // dateTypeAdj must be non-null; the result is whatever its own adjustDateType returns.
        return dateTypeAdj.adjustDateType(workDate, weekDay, datePropId, fromDateTypeId);
    }

    /**
     * 根据调整类型调度具体的调整逻辑, 返回实体对象DateType
     */
    public DateType adjust2DateType(Date workDate, int weekDay, long datePropId, long fromDateTypeId, DateTypeAdj dateTypeAdj) {
        Tuple<Long, Long> adjResult = dateTypeAdj.adjustDateType(workDate, weekDay, datePropId, fromDateTypeId);
        // When no target is produced, null is returned without looking up a DateType.
        if (adjResult == null) {
            return null;
        }
        // The date type map used here is filled only by getDateTypeAdjMap with isNeedLoadDateType
        // set to true.
        return dateTypeAdj.getDateTypeById(adjResult.item1);
    }
}
