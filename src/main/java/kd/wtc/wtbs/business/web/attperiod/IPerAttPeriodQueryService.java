/*
 * Contract for querying per-person attendance periods. It covers a year-month check for a single
 * date, report and attendance-file based lookups, and queries by PerAttPeriodQueryParam returning
 * typed models, raw rows or models with state information.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.result.BillPeriodCheck;

/**
 * 员工考勤期间Service
 *
 */
public interface IPerAttPeriodQueryService {


    /**
     * 判断日期是否属于某个年月，返回详细信息
     *
     * @param checkDate    判断的日期
     * @param orgId        考勤组织
     * @param checkCurrent 是否检查在 （ 当前年月前后） 12个月 本年之内
     * @return 判断结果
     */
    BillPeriodCheck billPerAttPeriodCheck(Date checkDate, Long orgId, boolean checkCurrent);


    /**
     * 报表使用的员工考勤期间查询
     */
    List<? extends PerAttPeriod> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> attFileQuery, AttFileQueryParam queryParam, Date startDate, Date endDate, Date queryDate);

    /**
     * The caller supplies already loaded attendance file rows and the generation service directly,
     * whereas the report variant obtains its rows through the attFileQuery function.
     */
    List<? extends PerAttPeriod> getPerAttPeriod(final List<DynamicObject> attFiles, IPerAttPeriodGenService genService, Date queryDate);


    /**
     * Takes the same parameter as queryPerAttPeriodDy but returns PerAttPeriod models instead of
     * DynamicObject rows.
     */
    List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam queryParam);


    /**
     * AttPeriodCommonService calls this on PerAttPeriodQueryServiceImpl with a person id set, a
     * start and end date, and a property list. It then reads startdate, enddate, periodentry,
     * period and attperson from each returned row.
     */
    List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam queryParam);

    /**
     * Takes the same query parameter and returns PerAttPeriodAndStateInfo entries.
     */
    List<PerAttPeriodAndStateInfo> queryPerAttPeriodAndStateInfo(PerAttPeriodQueryParam queryParam);
}
