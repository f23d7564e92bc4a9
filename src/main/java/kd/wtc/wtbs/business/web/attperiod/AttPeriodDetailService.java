/*
 * Reads audited attendance periods for an organization, and the entries of one period, from the
 * platform's cached business data, turning each loaded DynamicObject into a plain AttPeriod or
 * AttPeriodDetail. Callers reach it through getInstance. The two organization queries share one
 * filter: audited status combined with the organization's base-data filter. The two entry queries
 * load every entry of a period by masterid and then filter by date in memory. A null or zero id
 * returns an empty list without querying.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class AttPeriodDetailService {


    /**
     * The class has no other fields, so every caller shares this one instance.
     */
    private static final AttPeriodDetailService singleton = new AttPeriodDetailService();

    public static final AttPeriodDetailService getInstance() {
        return singleton;
    }


    public List<AttPeriod> getAttPeriodByOrgId(Long orgId) {
        // Zero is treated like null, and a new empty list is returned instead of running a query.
        if (orgId == null || orgId == 0) {
            return Lists.newArrayList();
        }
        String selects = "name,id";
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_attperiod", orgId);
        // The base-data filter is ANDed into the status filter, so only audited periods visible to
        // the organization match.
        qFilters[0] = qFilters[0].and(baseDataFilter);
        String orderBy = "createtime asc";
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("wtp_attperiod", selects, qFilters, orderBy);
        // Only name and id are selected, so each AttPeriod carries just those two values.
        return map.values().stream().map(dy -> buildAttPeriod(dy)).collect(Collectors.toList());
    }

    public List<Long> getAttPeriodIdsByOrgId(Long orgId) {
        if (orgId == null || orgId == 0) {
            return Lists.newArrayList();
        }
        String selects = "id";
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_attperiod", orgId);
        qFilters[0] = qFilters[0].and(baseDataFilter);
        // Same filter as getAttPeriodByOrgId, but no sort order is requested and only the ids are
        // kept.
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("wtp_attperiod", selects, qFilters);
        return map.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 获取截止日期前一年内的考勤周期明细
     *
     * @param periodId 考勤周期id
     * @param endDate 截止日期，为空时取当前日期
     * @return 考勤周期明细
     */
    public List<AttPeriodDetail> getOneYearPeriodDetail(Long periodId, Date endDate) {
        if (periodId == null || periodId == 0) {
            return Lists.newArrayList();
        }
        QFilter[] entryFiltes = new QFilter[2];
        entryFiltes[0] = new QFilter("masterid", "=", periodId);
        // Loads every entry of the period; date limits are applied afterwards in memory.
        Map<Object, DynamicObject> detailMap = BusinessDataServiceHelper.loadFromCache("wtp_attperiodentry", entryFiltes);
        Calendar calendar = Calendar.getInstance();
        if (endDate == null) {
            endDate = new Date();
        }
        // Copied into an effectively final variable so the lambda below can use it after the null
        // default is applied.
        Date finalEndDate = endDate;
        calendar.setTime(finalEndDate);
        // The calendar now holds the window start, one year before the end date.
        calendar.add(Calendar.YEAR, -1);
        // Keeps entries that overlap the window, with both boundaries inclusive: an entry that
        // ends exactly on the window start, or begins exactly on the end date, is kept.
        return detailMap.values().stream().filter(dy -> !dy.getDate("begindate").after(finalEndDate) && !dy.getDate("enddate").before(calendar.getTime()))
                .map(dy -> buildAttPeriodDetail(dy)).collect(Collectors.toList());
    }

    public List<AttPeriodDetail> getPeriodDetail(Long periodId, Date endDate) {
        if (periodId == null || periodId == 0) {
            return Lists.newArrayList();
        }
        QFilter[] entryFiltes = new QFilter[2];
        entryFiltes[0] = new QFilter("masterid", "=", periodId);
        Map<Object, DynamicObject> detailMap = BusinessDataServiceHelper.loadFromCache("wtp_attperiodentry", entryFiltes);
        Calendar.getInstance();
        if (endDate == null) {
            endDate = new Date();
        }
        Date finalEndDate = endDate;
        // Only an upper bound applies here, so every entry that begins on or before the end date
        // is kept, however old it is.
        return detailMap.values().stream().filter(dy -> !dy.getDate("begindate").after(finalEndDate))
                .map(dy -> buildAttPeriodDetail(dy)).collect(Collectors.toList());
    }

    private AttPeriodDetail buildAttPeriodDetail(DynamicObject dynamicObject) {
        AttPeriodDetail attPeriodDetail = new AttPeriodDetail();
        // The year and month strings are joined as they are, with no padding.
        String ascriptionYearMonth = (dynamicObject.getString("ascriptionyear")) + "-" + (dynamicObject.getString("ascriptionmonth"));
        attPeriodDetail.setAscriptionYearMonth(ascriptionYearMonth);
        // The primary key is cast to Long, so a key of any other type would throw
        // ClassCastException.
        attPeriodDetail.setAttPeriodId((Long) dynamicObject.getPkValue());
        attPeriodDetail.setPerAttBeginDate(dynamicObject.getDate("begindate"));
        attPeriodDetail.setPerAttEndDate(dynamicObject.getDate("enddate"));
        attPeriodDetail.setPerAttPeriodName(dynamicObject.getString("name"));
        return attPeriodDetail;
    }

    private AttPeriod buildAttPeriod(DynamicObject dynamicObject) {
        AttPeriod attPeriod = new AttPeriod();
        attPeriod.setId((Long)dynamicObject.getPkValue());
        attPeriod.setName(dynamicObject.getString("name"));
        return attPeriod;
    }

}
