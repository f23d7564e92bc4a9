/*
 * Answers roster queries for a batch of DutyShift records grouped by attendance-file base BOID,
 * with shift and take-card-rule details loaded only when first asked for. setDutyShiftMap stores
 * the records and the earliest and latest roster dates, and that range bounds every
 * history-version query. initDateMap builds a per-file index keyed by roster-date millis and
 * stamps each kept record with its shift version id and clock rule BOID. initShiftHisMap and
 * initTakeRuleVId depend on those stamped values, so every path runs initDateMap before them. The
 * records are mutated in place, so the same DutyShift objects seen by callers gain these ids.
 */
package kd.wtc.wtbs.business.shift;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 通过考勤档案基础信息BOID和考勤日期查询排班
 */
public class DutyShiftQueryResponse implements DutyShiftResponse {
    /**
     * 日志对象
     */
    private static final Log LOG = LogFactory.getLog(DutyShiftQueryResponse.class);
    /**
     * Earliest and latest roster dates across all files; both are null when the map is empty, and
     * they are passed as the range to both history-version queries.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Key is the attendance-file base BOID; value is that file's roster records, possibly several
     * per day.
     */
    protected Map<Long, List<DutyShift>> dutyShiftMap;
    private Map<Long, Shift> shiftDetailMap;

    /**
     * Per file, roster-date millis mapped to the single record kept for that instant; built once
     * by initDateMap.
     */
    private Map<Long, Map<Long, DutyShift>> dutyShiftDateMap;

    /**
     * Shift evaluation details keyed by shift version id, filled from the shiftVid values that
     * initDateMap sets.
     */
    private Map<Long, Shift> shiftHisMap;

    /**
     * Guards initTakeRuleVId so the take-card-rule history query runs at most once.
     */
    private boolean initOfTakeRuleVersion = false;

    public DutyShiftQueryResponse() {
    }

    public DutyShiftQueryResponse(Map<Long, List<DutyShift>> dutyShiftMap) {
        this.setDutyShiftMap(dutyShiftMap);
    }

    /**
     * Cached on first call; it is keyed by the shift BOIDs of every record, including same-day
     * duplicates, and the map is not rebuilt if setDutyShiftMap is called later.
     */
    public Map<Long, Shift> getShiftDetailMap() {
        if (this.shiftDetailMap == null) {
            Set<Long> shiftBoIdSet = this.dutyShiftMap.values().stream().flatMap(Collection::stream).map(DutyShift::getShiftId).collect(Collectors.toSet());
            this.shiftDetailMap = ShiftService.getInstance().getShiftEvalVoMapByVids(shiftBoIdSet);
        }
        return shiftDetailMap;
    }

    @Deprecated
    public Map<Long, List<DutyShift>> getDutyShiftMap() {
        return this.dutyShiftMap;
    }

    @Deprecated
    public Optional<Shift> getShift(Long id, Date date) {
        return getShiftByAttFileBoId(id, date);
    }

    /**
     * 根据考勤档案基础信息ID（不是考勤档案ID）和考勤日期查询班次信息（兼容多排班多班次）
     *
     * @param attFileBaseBoId 考勤档案基础信息BOID
     * @param date            考勤日期
     */
    public Optional<Shift> getShiftByAttFileBoId(Long attFileBaseBoId, Date date) {
        List<DutyShift> dutyShifts = this.dutyShiftMap.get(attFileBaseBoId);
        if (dutyShifts == null || dutyShifts.isEmpty()) {
            return Optional.empty();
        }
        // Days are compared as yyyy-MM-dd strings, so records on the same calendar day match
        // whatever their time of day.
        List<DutyShift> matchDateData = dutyShifts.stream()
                .filter(ds -> WTCDateUtils.date2Str(date, "yyyy-MM-dd").equals(WTCDateUtils.date2Str(ds.getRosterDate(), "yyyy-MM-dd")))
                .collect(Collectors.toList());
        if (matchDateData.isEmpty()) {
            return Optional.empty();
        }
        // With several records on one day, a record of roster type "1" wins; otherwise the first
        // in list order is used. For example, types "2" and "1" resolve to the second record's
        // shift.
        if (matchDateData.size() > 1) {
            Optional<DutyShift> any = matchDateData.stream().filter(ds -> "1".equals(ds.getRosterType())).findAny();
            if (!any.isPresent()) {
                Shift shift = getShiftDetailMap().get(matchDateData.get(0).getShiftId());
                if (shift == null) {
                    return Optional.empty();
                }
                return Optional.of(shift);
            } else {
                Shift shift = getShiftDetailMap().get(any.get().getShiftId());
                if (shift == null) {
                    return Optional.empty();
                }
                return Optional.of(shift);
            }
        } else {
            Shift shift = getShiftDetailMap().get(matchDateData.get(0).getShiftId());
            if (shift == null) {
                return Optional.empty();
            }
            return Optional.of(shift);
        }
    }

    /**
     * 设置排班值属性，并更新日期范围
     *
     * @param dutyShiftMap key考勤档案基础信息BOID, value排班日期-班次表
     */
    public final void setDutyShiftMap(Map<Long, List<DutyShift>> dutyShiftMap) {
        // A null map becomes an empty one, so the lookups later find no records and return empty
        // instead of failing.
        if (dutyShiftMap == null) {
            dutyShiftMap = new HashMap<>(0);
        }
        if (dutyShiftMap.size() == 1 && PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            LOG.info("setDutyShiftMap.infos:{}", dutyShiftMap);
        }
        this.dutyShiftMap = dutyShiftMap;
        // For records dated 3, 1 and 7 of a month, startDate is the 1st and endDate the 7th.
        this.startDate = dutyShiftMap.values().stream().flatMap(Collection::stream).map(DutyShift::getRosterDate).min(Date::compareTo).orElse(null);
        this.endDate = dutyShiftMap.values().stream().flatMap(Collection::stream).map(DutyShift::getRosterDate).max(Date::compareTo).orElse(null);
    }

    /**
     * 根据考勤档案Id和排班日期获取当天排班信息
     */
    @Override
    public Optional<DutyShift> getDutyShift(Long id, Date date) {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        Map<Long, DutyShift> dateMap = dutyShiftDateMap.get(id);
        if (dateMap != null) {
            // The index key is the exact getTime() of the stored roster date, so a lookup hits
            // only when that date equals the start of the day produced by getZeroDate.
            return Optional.ofNullable(dateMap.get(WTCDateUtils.getZeroDate(date).getTime()));// 返回当天排班数据
        }
        return Optional.empty();
    }

    @Override
    public Optional<Shift> getCurrShiftHis(Long id, Date date) {
        Optional<DutyShift> dutyShift = getDutyShift(id, date);
        if (dutyShift.isPresent()) {
            return getShiftHisData(dutyShift.get().getShiftVid());
        }
        return Optional.empty();
    }

    @Override
    public Optional<Shift> getShiftHisData(Long vid) {
        if (shiftHisMap == null) {
            // initDateMap must run first because it sets the shift version ids that
            // initShiftHisMap collects.
            initDateMap();
            initShiftHisMap();
        }
        return Optional.ofNullable(shiftHisMap.get(vid));
    }

    @Override
    public Map<Long, Map<Long, DutyShift>> getDutyShiftOfFileMap() {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        return dutyShiftDateMap;
    }

    public Map<Long, Shift> getAllShiftHisVersionMap() {
        if (shiftHisMap == null) {
            initShiftHisMap();
        }
        return shiftHisMap;
    }

    public void loadAll() {
        initShiftHisMap();
        initTakeRuleVId();
    }

    /**
     * Returns 0 when the file has no record for that day; a record whose rule version was never
     * resolved keeps whatever getTakeCardRuleVId already held.
     */
    public long getTakeCardRuleVid(Long id, Date date) {
        if (!initOfTakeRuleVersion) {
            initTakeRuleVId();
        }
        Optional<DutyShift> dutyShift = getDutyShift(id, date);
        if (dutyShift.isPresent()) {
            return dutyShift.get().getTakeCardRuleVId();
        }
        return 0L;
    }

    /**
     * The returned set holds both rule BOIDs and rule version ids together, drawn only from the
     * records kept in the date index.
     */
    public Set<Long> getAllTakeCardRuleIds() {
        initTakeRuleVId();
        Set<Long> ids = new HashSet<>();
        dutyShiftDateMap.values().stream().flatMap(map -> map.values().stream()).forEach(dutyShift ->
                {
                    ids.add(dutyShift.getTakeCardRuleId());
                    ids.add(dutyShift.getTakeCardRuleVId());
                }
        );
        return ids;
    }

    private void initTakeRuleVId() {
        if (initOfTakeRuleVersion) {
            return;
        }
        // The rule BOIDs read below are set by initDateMap from the shift version's clockrule.id,
        // so the index must be built before them.
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        Set<Long> ruleBoIdSet = Sets.newHashSet();
        for (Map.Entry<Long, List<DutyShift>> entry : dutyShiftMap.entrySet()) {
            ruleBoIdSet.addAll(entry.getValue().stream().map(DutyShift::getTakeCardRuleId).collect(Collectors.toSet()));
        }
        Map<Long, List<DynamicObject>> ruleHisDyMap = getRosterTakeCardRuleVersionMap(ruleBoIdSet, startDate, endDate);
        // Only records kept in the date index receive a rule version id; duplicates dropped by the
        // merge are not stamped.
        dutyShiftDateMap.values().stream().map(Map::values).flatMap(Collection::stream).forEach(ds -> {
                    DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(ruleHisDyMap, ds.getTakeCardRuleId(), ds.getRosterDate());
                    if (currVersionDy != null) {
                        ds.setTakeCardRuleVId(currVersionDy.getLong("id"));
                    }
                }
        );
        this.initOfTakeRuleVersion = true;
    }

    /**
     * Unlike initTakeRuleVId there is no guard, so loadAll or getShiftHisData repeat the query
     * whenever they run it.
     */
    private void initShiftHisMap() {
        if (dutyShiftDateMap == null) {
            initDateMap();
        }
        Set<Long> shiftVidSet = dutyShiftDateMap.values()
                .stream()
                .map(Map::values)
                .flatMap(Collection::stream)
                .map(DutyShift::getShiftVid).collect(Collectors.toSet());
        shiftHisMap = ShiftService.getInstance().getShiftEvalVoMapByVids(shiftVidSet);
    }

    private void initDateMap() {
        if (dutyShiftDateMap != null) {
            return;
        }
        dutyShiftDateMap = Maps.newHashMapWithExpectedSize(dutyShiftMap.size());
        Set<Long> shiftBoIdSet = Sets.newHashSet();
        for (Map.Entry<Long, List<DutyShift>> entry : dutyShiftMap.entrySet()) {
            // When two records share a roster timestamp, the first is kept only if its type is
            // "1", otherwise the later one replaces it. For example, types "2" then "3" keep the
            // "3" record, and "1" then "1" keep the first.
            dutyShiftDateMap.put(entry.getKey(), entry.getValue().stream()
                            .collect(Collectors.toMap(
                                    ds -> ds.getRosterDate().getTime(), Function.identity(),
                                    (ds1, ds2) -> "1".equals(ds1.getRosterType()) ? ds1 : ds2
                            )
                    )
            );
            shiftBoIdSet.addAll(entry.getValue().stream().map(DutyShift::getShiftId).collect(Collectors.toSet()));
        }
        // One history query covers every shift BOID over startDate to endDate; getCurrVersionDy
        // then chooses each record's version for its own roster date.
        Map<Long, List<DynamicObject>> shiftHisDyMap = getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);
        dutyShiftDateMap.values().stream().map(Map::values).flatMap(Collection::stream).forEach(ds -> {
                    DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisDyMap, ds.getShiftId(), ds.getRosterDate());
                    // When no version is found, shiftVid and takeCardRuleId keep their earlier
                    // values.
                    if (currVersionDy != null) {
                        ds.setShiftVid(currVersionDy.getLong("id"));
                        ds.setTakeCardRuleId(currVersionDy.getLong("clockrule.id"));
                    }
                }
        );
        if (dutyShiftDateMap.size() == 1 && PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            LOG.info("DutyShiftQueryResponse.dutyShiftDateMap.infos:{}", dutyShiftDateMap);
        }
    }

    /**
     * Loads shift history versions with the clockrule.id and bsed fields, grouped by BOID as
     * getCurrVersionDy expects.
     */
    public Map<Long, List<DynamicObject>> getRosterShiftBOHisVersionMap(Collection<Long> boIds, Date startDate, Date endDate) {
        return WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", boIds, startDate, endDate, "clockrule.id,bsed");
    }

    /**
     * Same lookup for take-card rules, fetching only bsed besides the defaults.
     */
    private Map<Long, List<DynamicObject>> getRosterTakeCardRuleVersionMap(Collection<Long> boIds, Date startDate, Date endDate) {
        return WTCHisServiceHelper.queryHisVersionDyMap("wtbd_takecardrule", boIds, startDate, endDate, "bsed");
    }
}
