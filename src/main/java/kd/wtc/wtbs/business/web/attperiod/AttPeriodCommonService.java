/*
 * Maps each person's requested dates to an attendance period entry id and period id. It loads that
 * person's period records within fifty years either side of today and the matching period entry
 * rows. It indexes the entries by period, then resolves each person's dates in
 * initPeriodBillCheckResult. A record covering today wins for all dates. Otherwise later dates
 * take the earliest record starting after today, and earlier dates take the latest record ending
 * before today. The two result maps are handed to PeriodBillCheckResult up front and filled in
 * place.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.model.period.PeriodEntryBaseModel;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * description: 考勤期间通用服务
 **/
public class AttPeriodCommonService {


    /**
     * enddate is read from both the per-person period rows and the period entry rows. begindate
     * exists only on period entry rows; the per-person rows use startdate instead.
     */
    private static final String END_DATE = "enddate";
    private static final String KEY_BEGIN_DATE = "begindate";

    /**
     * Resolves the instance through the application context helper rather than constructing it, so
     * callers share whatever instance that helper returns.
     */
    public static AttPeriodCommonService getInstance() {
        return WTCAppContextHelper.getBean(AttPeriodCommonService.class);
    }


    /**
     * 计算每个人员每个日期的判断工具类，最多处理500人。
     * 返回人员主键=>日期=>核算期间分录和核算期间主键。
     * 如果存在包含当前日期的核算期间，则所有日期都返回该核算期间。
     * 否则，不早于当前日期的日期返回开始于当前日期之后最近的核算期间，
     * 早于当前日期的日期返回结束于当前日期之前最近的核算期间，找不到时为空。
     * @param dateListMap 人员主键=>日期集合的Map
     * @return 判断结果工具类
     */
    public PeriodBillCheckResult getPeriodBillCheckResult(Map<Long, List<LocalDate>> dateListMap) {
        Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryMap =
                Maps.newHashMapWithExpectedSize(dateListMap.size());
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap =
                Maps.newHashMapWithExpectedSize(dateListMap.size());
        // The result holds both maps by reference before they are filled, so everything put into
        // them below shows through it. Empty input returns it with both maps empty.
        PeriodBillCheckResult periodBillCheckResult = new PeriodBillCheckResult(personToDateToPeriodEntryMap,
            periodEntryBaseModelMap);
        if (WTCCollections.isEmpty(dateListMap)) {
            return periodBillCheckResult;
        }
        Set<Long> personSet = dateListMap.keySet();
        // Only the number of distinct person keys is limited; the number of dates per person is
        // not checked.
        if (WTCCollections.isNotEmpty(personSet) && personSet.size() > 500) {
            throw new KDBizException(ResManager.loadKDString("最多处理500人数据。", "AttPeriodCommonService_0", "wtc-wtbs-business", new Object[0]));
        }

        LocalDate now = LocalDate.now();
        // Both queries below are bounded by this window, so records lying wholly more than fifty
        // years away are never seen.
        LocalDate minLocalDate = now.minusYears(50);
        LocalDate maxLocalDate = now.plusYears(50);

        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttPersonIdSet(personSet);
        perAttPeriodQueryParam.setStartDate(WTCDateUtils.toDate(minLocalDate));
        perAttPeriodQueryParam.setEndDate(WTCDateUtils.toDate(maxLocalDate));
        perAttPeriodQueryParam.setProperties("startdate, enddate, periodentry, period, attperson, attperson.id");
        List<DynamicObject> perAttPeriodDyArr = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(perAttPeriodQueryParam);
        // Persons with no rows get no key here, which leads initPeriodBillCheckResult to its
        // all-null branch.
        Map<Long, List<DynamicObject>> perAttPeriodMap = perAttPeriodDyArr.stream()
            .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attperson")));

        Set<Long> periodIdSet = perAttPeriodDyArr.stream().map(dy -> dy.getLong("period")).collect(Collectors.toSet());
        HRBaseServiceHelper periodEntryServiceHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        QFilter qFilter = new QFilter("masterid", "in", periodIdSet);
        // This is an overlap test: an entry is kept if it ends on or after the window start and
        // begins on or before the window end.
        qFilter.and(new QFilter(END_DATE, ">=", minLocalDate));
        qFilter.and(new QFilter(KEY_BEGIN_DATE, "<=", maxLocalDate));
        // Ascending begin date keeps each per-period list built below in date order.
        DynamicObject[] periodEntryDyArr = periodEntryServiceHelper.query("begindate,enddate,masterid,id", new QFilter[]{qFilter}, "begindate asc");
        for (DynamicObject dynamicObject : periodEntryDyArr) {
            long periodId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "masterid");
            // Groups entries under their period id (masterid), so getTupleByPeriodEntry can look
            // them up by the period field of a person's record.
            List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelMap.computeIfAbsent(periodId,
                    key -> Lists.newArrayListWithExpectedSize(10));
            PeriodEntryBaseModel periodEntryBaseModel = new PeriodEntryBaseModel();
            periodEntryBaseModel.setEndDate(WTCDateUtils.toLocalDate(dynamicObject.getDate(END_DATE)));
            periodEntryBaseModel.setStartDate(WTCDateUtils.toLocalDate(dynamicObject.getDate(KEY_BEGIN_DATE)));
            periodEntryBaseModel.setId(dynamicObject.getLong("id"));
            periodEntryBaseModel.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "masterid"));
            periodEntryBaseModels.add(periodEntryBaseModel);
        }

        // Each person is resolved independently against the shared entry index and the single
        // value of now.
        dateListMap.forEach((k, v) -> {
            initPeriodBillCheckResult(personToDateToPeriodEntryMap, periodEntryBaseModelMap, now, perAttPeriodMap, k, v);
        });
        return periodBillCheckResult;
    }


    private void initPeriodBillCheckResult(Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryMap,
            Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap, LocalDate now, Map<Long, List<DynamicObject>> perAttPeriodMap, Long k,
            List<LocalDate> v) {
        List<DynamicObject> perAttPeriodList = perAttPeriodMap.get(k);
        // The date map is created even when the person has no records, so every requested person
        // appears in the result.
        Map<LocalDate, Tuple<Long, Long>> localDateTupleMap =
            personToDateToPeriodEntryMap.computeIfAbsent(k, key -> Maps.newHashMapWithExpectedSize(v.size()));
        if (WTCCollections.isNotEmpty(perAttPeriodList)) {
            // This sorts the grouped list in place by start date, which makes findFirst below
            // return the earliest start and the backward scan in getLastPerAttPeriod return the
            // latest start.
            perAttPeriodList.sort(Comparator.comparing(d -> d.getDate("startdate")));

            // A record covers now when its start is not after now and its end is not before now,
            // so both boundary days count.
            Optional<DynamicObject> any = perAttPeriodList.stream().filter(
                d -> !(WTCDateUtils.toLocalDate(d.getDate("startdate")).isAfter(now) || WTCDateUtils.toLocalDate(d.getDate(END_DATE)).isBefore(now)))
                .findAny();
            if (any.isPresent()) {
                DynamicObject dynamicObject = any.get();
                // Every requested date, however far from now, gets this record's own periodentry
                // and period ids, taken directly rather than through the entry index.
                Tuple<Long, Long> longLongTuple = getTuple(dynamicObject);
                for (LocalDate localDate : v) {
                    localDateTupleMap.put(localDate, longLongTuple);
                }
            } else {
                for (LocalDate localDate : v) {
                    int i = localDate.compareTo(now);
                    if (i >= 0) {
                        // Because of the sort, this is the record with the earliest start after
                        // now. For example, if now is day 10 and records span days 1–5 and 20–30,
                        // a date on day 12 resolves through the record starting on day 20.
                        Optional<DynamicObject> next =
                            perAttPeriodList.stream().filter(d -> WTCDateUtils.toLocalDate(d.getDate("startdate")).isAfter(now)).findFirst();
                        if (next.isPresent()) {
                            DynamicObject dynamicObject = next.get();
                            Tuple<Long, Long> longLongTuple = getTupleByPeriodEntry(dynamicObject, periodEntryBaseModelMap);
                            localDateTupleMap.put(localDate, longLongTuple);
                        } else {
                            // A null value is stored, not skipped, so the date key is still
                            // present and a caller can tell "no period" from "date not requested".
                            localDateTupleMap.put(localDate, null);
                        }
                    } else {
                        // In the same example, a date on day 8 resolves through the record
                        // spanning days 1–5, the last one ending before day 10.
                        DynamicObject lastPerAttPeriod = getLastPerAttPeriod(now, perAttPeriodList);
                        if (lastPerAttPeriod != null) {
                            Tuple<Long, Long> longLongTuple = getTupleByPeriodEntry(lastPerAttPeriod, periodEntryBaseModelMap);
                            localDateTupleMap.put(localDate, longLongTuple);
                        } else {
                            localDateTupleMap.put(localDate, null);
                        }
                    }
                }
            }
        } else {
            // No records for this person, so all the person's dates map to null.
            for (LocalDate localDate : v) {
                localDateTupleMap.put(localDate, null);
            }
        }
    }

    /**
     * 获取最后的员工考勤期间
     * @param now 当前时间
     * @param perAttPeriodList 员工考勤期间
     * @return 最后的员工考勤期间
     */
    private DynamicObject getLastPerAttPeriod(final LocalDate now, List<DynamicObject> perAttPeriodList) {
        // Walks from the highest start date downwards and returns the first record ending before
        // now. It returns null when every record ends on or after now.
        for (int i = perAttPeriodList.size() - 1; i >= 0; i--) {
            DynamicObject dynamicObject = perAttPeriodList.get(i);
            if (WTCDateUtils.toLocalDate(dynamicObject.getDate(END_DATE)).isBefore(now)) {
                return dynamicObject;
            }
        }
        return null;
    }

    private Tuple<Long, Long> getTuple(DynamicObject dynamicObject) {
        // The tuple order is (period entry id, period id), the same order getTupleByPeriodEntry
        // returns.
        return new Tuple<>(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "periodentry"),
            WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "period"));
    }

    private Tuple<Long, Long> getTupleByPeriodEntry(DynamicObject dynamicObject,
                                                    Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelMap) {
        // Picks the entry of the record's period whose begin-to-end range contains the record's
        // start date, inclusive at both ends. It returns null if the period has no loaded entries
        // or none contains that day.
        long periodId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "period");
        List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelMap.get(periodId);
        if (WTCCollections.isNotEmpty(periodEntryBaseModels)) {
            LocalDate date = WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate"));
            Optional<PeriodEntryBaseModel> any = periodEntryBaseModels.stream().filter(m -> !date.isBefore(m.getStartDate()) && !date.isAfter(m.getEndDate())).findAny();
            if (any.isPresent()) {
                PeriodEntryBaseModel periodEntryBaseModel = any.get();
                return Tuple.of(periodEntryBaseModel.getId(), periodEntryBaseModel.getPeriodId());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
