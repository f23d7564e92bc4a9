/*
 * Builds QFilter conditions for versioned (history) entities, then loads and picks versions with
 * them. queryHisVersionDyMap combines the history-version filter with the interval-overlap filter,
 * reads rows through HRBaseServiceHelper and groups them by boid. getCurrVersionDy then searches
 * that map for the version that covers one day. The date helpers delegate to WTCDateUtils.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 时序（历史）实体的查询条件与版本工具。
 * 版本行有 boid、bsed（生效日期）、bsled（失效日期）、iscurrentversion、datastatus（0 待生效、1 生效中、2 已失效）。
 */
public class WTCHisServiceHelper {

    private static final String FIELD_BSED = "bsed";

    private static final String FIELD_BSLED = "bsled";

    private static final String FIELD_DATASTATUS = "datastatus";

    /**
     * The private constructor leaves only the static helpers usable.
     */
    private WTCHisServiceHelper() {
    }

    /**
     * 最小的生效日期（开放区间的下界）
     */
    public static Date getMinEndDate() {
        return WTCDateUtils.getMinEndDate();
    }

    /**
     * 最大的失效日期（开放区间的上界）
     */
    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }

    /**
     * 当天零点
     */
    public static Date getNowDate() {
        // Truncates the current time to the start of today, so filters compare whole days.
        return WTCDateUtils.getDayStart(new Date());
    }

    /**
     * 有效的数据状态：待生效、生效中、已失效
     */
    public static QFilter dataStatusValidQFilter() {
        return statusInQFilter(FIELD_DATASTATUS, "0", "1", "2");
    }

    /**
     * 已审核且启用的基础资料
     */
    public static QFilter statusValidQFilter() {
        QFilter qFilter = new QFilter("status", QCP.equals, DataStatus.AUDIT.getCode());
        qFilter.and(new QFilter("enable", QCP.equals, "1"));
        return qFilter;
    }

    /**
     * Builds an in filter from the varargs. Passing no status values gives an empty list.
     */
    public static QFilter statusInQFilter(String field, String... status) {
        return new QFilter(field, QCP.in, Arrays.asList(status));
    }

    /**
     * 是否当前版本：true 为业务对象的当前数据，false 为历史版本
     */
    public static QFilter isCurrentVersion(Boolean isCurrent) {
        return new QFilter("iscurrentversion", QCP.equals, isCurrent);
    }

    /**
     * 某一天有效的版本
     */
    public static QFilter getDateQFilter(Date date) {
        // Both ends are inclusive, so a version whose bsed or bsled equals the date still matches.
        QFilter qFilter = new QFilter(FIELD_BSED, QCP.less_equals, date);
        qFilter.and(new QFilter(FIELD_BSLED, QCP.large_equals, date));
        return qFilter;
    }

    /**
     * 生效区间与 [startDate, endDate] 有交集的版本，空的边界不限
     */
    public static QFilter getDateQFilter(Date startDate, Date endDate) {
        return getDateQFilter(startDate, endDate, FIELD_BSED, FIELD_BSLED);
    }

    /**
     * 区间 [startField, endField] 与 [startDate, endDate] 有交集，空的边界不限
     */
    public static QFilter getDateQFilter(Date startDate, Date endDate, String startField, String endField) {
        // Two intervals overlap when each one starts no later than the other ends, and a null
        // bound drops that half of the test. For example, a query from day 3 to day 10 matches a
        // version from day 1 to day 5, because 1 <= 10 and 5 >= 3.
        QFilter qFilter = null;
        if (endDate != null) {
            qFilter = new QFilter(startField, QCP.less_equals, endDate);
        }
        if (startDate != null) {
            QFilter startQFilter = new QFilter(endField, QCP.large_equals, startDate);
            qFilter = qFilter == null ? startQFilter : qFilter.and(startQFilter);
        }
        // With both bounds null this returns id != 0, a filter with no date limit, so callers can
        // always combine the result without checking for null.
        return qFilter == null ? new QFilter("id", QCP.not_equals, 0L) : qFilter;
    }

    /**
     * 考勤档案版本与查询区间有交集
     */
    public static QFilter getAttFileDateQFilter(Date startDate, Date endDate) {
        return getDateQFilter(startDate, endDate);
    }

    /**
     * 指定业务对象的有效历史版本
     */
    public static QFilter validQFilterByBoNoStatus(Collection<Long> boIds) {
        QFilter qFilter = new QFilter("boid", QCP.in, boIds);
        // Only history rows (iscurrentversion false) with datastatus 0, 1 or 2 are selected.
        qFilter.and(isCurrentVersion(false));
        qFilter.and(dataStatusValidQFilter());
        return qFilter;
    }

    /**
     * 查询业务对象在区间内的有效历史版本，按 boid 分组
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNumber, Collection<Long> boIds,
            Date startDate, Date endDate, String properties) {
        // An empty id collection returns an immutable empty map without running a query.
        if (WTCCollections.isEmpty(boIds)) {
            return Collections.emptyMap();
        }
        // A LinkedHashSet keeps id, boid, bsed and bsled first and drops duplicates, so a
        // properties list that repeats boid adds no second column. These four are always selected
        // because the grouping and getCurrVersionDy read them.
        Set<String> selectFields = new LinkedHashSet<>(Arrays.asList("id", "boid", FIELD_BSED, FIELD_BSLED));
        if (properties != null) {
            // Splits on commas and trims each part, and blank parts, such as the middle of "a,,b",
            // are skipped.
            for (String property : properties.split(",")) {
                if (!property.trim().isEmpty()) {
                    selectFields.add(property.trim());
                }
            }
        }
        QFilter qFilter = validQFilterByBoNoStatus(boIds);
        qFilter.and(getDateQFilter(startDate, endDate));
        DynamicObject[] versions = new HRBaseServiceHelper(entityNumber)
                .queryOriginalArray(String.join(",", selectFields), qFilter.toArray());
        // groupingBy keeps each boid's rows in query order. A boid with no matching version is
        // absent from the map, not mapped to an empty list.
        return Arrays.stream(versions).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * 取业务对象在某天有效的版本
     */
    public static DynamicObject getCurrVersionDy(Map<Long, List<DynamicObject>> hisVersionDyMap, long boId, Date date) {
        // Returns null for a null map, a null date, no rows for the boid, or no version covering
        // the date.
        if (hisVersionDyMap == null || date == null) {
            return null;
        }
        List<DynamicObject> versions = hisVersionDyMap.get(boId);
        if (versions == null) {
            return null;
        }
        for (DynamicObject version : versions) {
            // bsled is stretched to the end of its day, so a date with a time part on the last
            // valid day still matches. The first covering version in list order wins.
            Date bsled = WTCDateUtils.getDayEndTime(version.getDate(FIELD_BSLED));
            if (WTCDateUtils.betweenDay(date, version.getDate(FIELD_BSED), bsled)) {
                return version;
            }
        }
        return null;
    }
}
