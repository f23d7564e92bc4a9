/*
 * Reads special-date records and checks entry periods for overlap. The first two validateTimeCross
 * methods put each complete start/end pair into a TreeMap keyed by start millis; the TreeMap
 * overload then walks it in ascending start order. The two entry-based overloads return true when
 * a crossing exists, while the TreeMap overload returns true when none exists. getSpecialDateMap
 * loads the entries of the requested special dates in one query, groups their range and
 * target-type tuples by special-date id, and re-keys them by adjustment id.
 */
package kd.wtc.wtbs.business.workschedule.specialdate;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 〈特殊日期读取逻辑〉
 */
public class SpecialDateService {

    private static final Log LOG = LogFactory.getLog(SpecialDateService.class);
    private static final SpecialDateService INS = new SpecialDateService();
    private static final HRBaseServiceHelper SPECIAL_DATE_HELPER = new HRBaseServiceHelper("wtbd_specialdate");
    private static final String SPEICIAL_DATE_PROPS = "id,entryentity.startdate,entryentity.enddate,entryentity.todatetype,entryentity.todatetype.dateproperty";

    private SpecialDateService() {
    }

    public static SpecialDateService getInstance() {
        return INS;
    }

    /**
     * 校验特殊日期起止时间是否存在交叉的现象
     */
    public boolean validateTimeCross(DynamicObjectCollection entryEntity) {
        // Uses the entity's own startdate and enddate field names.
        return validateTimeCross(entryEntity, "startdate", "enddate");
    }

    /**
     * 校验特殊日期起止时间是否存在交叉的现象
     */
    public boolean validateTimeCross(DynamicObjectCollection entryEntity, String keyStart, String keyEnd) {
        // 使用map，记录起始时间对应关系，然后借助其本身key的顺序存储以及有序性对相关位置进行比较
        TreeMap<Long, Long> treeMap = Maps.newTreeMap();
        int size = 0;
        for (DynamicObject entry : entryEntity) {
            Date startDate = entry.getDate(keyStart);
            Date endDate = entry.getDate(keyEnd);
            // Entries missing either date are neither stored nor counted, so they never cause a
            // crossing.
            if (startDate == null || endDate == null) {
                continue;
            }
            // A repeated start time overwrites the earlier pair, leaving size larger than the map;
            // the callee treats that as a crossing.
            treeMap.put(startDate.getTime(), endDate.getTime());
            size++;
        }
        // Negated, so true here means the periods cross.
        return !validateTimeCross(treeMap, size);
    }

    /**
     * 利用treemap存储的有序性，判断时间是否不存在交叉情况
     *
     * @param size 放入的时间段个数，与map大小不一致说明存在相同的开始时间
     * @return 不存在交叉时返回true
     */
    public boolean validateTimeCross(TreeMap<Long, Long> timePairs, int size) {
        // Example: two entries both starting at 100 give size 2 but map size 1, so false is
        // returned.
        if (size != timePairs.size()) {
            return false;
        }
        // Starting at 0 lets any positive first start time pass the check.
        long lastEndTime = 0;
        for (Map.Entry<Long, Long> pair : timePairs.entrySet()) {
            // Touching counts as crossing: with [100, 200] followed by a start of 200, 200 <= 200
            // returns false.
            if (pair.getKey() <= lastEndTime) {
                return false;
            }
            lastEndTime = pair.getValue();
        }
        return true;
    }

    /**
     * 获取特殊日期的信息Map集合
     *
     * @param specialDateIdMap 工作日调整单ID与特殊日期ID的对应关系
     * @return 以工作日调整单ID为key的特殊日期分录信息
     */
    public Map<Long, List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>>> getSpecialDateMap(Map<Long, Long> specialDateIdMap) {
        LOG.info("getSpecialDateMap.params:{}" , specialDateIdMap);
        // The values may repeat when several adjustments share a special date, and the in filter
        // still loads each record once.
        DynamicObjectCollection entryEntity = SPECIAL_DATE_HELPER.queryOriginalCollection(SPEICIAL_DATE_PROPS, new QFilter[]{new QFilter("id", "in", specialDateIdMap.values())});
        Map<Long, List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>>> specialDateMap = Maps.newHashMapWithExpectedSize(entryEntity.size());
        for (DynamicObject entry : entryEntity) {
            long id = entry.getLong("id");
            // Entries are grouped by special-date id first, since the rows carry no adjustment id.
            List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>> tuples = specialDateMap.computeIfAbsent(id, key -> Lists.newLinkedList());
            Date startDate = entry.getDate("entryentity.startdate");
            Date endDate = entry.getDate("entryentity.enddate");
            long toDateTypeId = entry.getLong("entryentity.todatetype");
            long toDatePropId = entry.getLong("entryentity.todatetype.dateproperty");
            tuples.add(Tuple.create(Tuple.create(startDate, endDate), Tuple.create(toDateTypeId, toDatePropId)));
        }
        // Each adjustment id maps to its special date's list, so adjustments sharing one special
        // date share one list, and a special date with no rows gets a fresh empty list.
        return specialDateIdMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                entry -> specialDateMap.getOrDefault(entry.getValue(), Lists.newLinkedList())));
    }
}
