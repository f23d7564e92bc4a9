/*
 * Fetches roster records through WTCRosterService and turns them into DutyShiftResponse objects or
 * work-day results for evaluation callers. Most shift lookups follow the same three steps: load
 * roster DynamicObjects, build a map from a Long key to a list of DutyShift, then wrap that map in
 * a DutyShiftQueryResponse. The attendance-file BoId variants also remove every DutyShift whose
 * shift id is 0 before wrapping. The work-day methods and the admin-org method pass their input
 * straight to the service once their checks are done.
 */
package kd.wtc.wtbs.business.web.evaluation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;

/**
 * evaluation服务
 */
public abstract class EvaluationServiceHelper {

    /**
     * One logger is shared by all the static methods, so their entries appear under this class's
     * name.
     */
    private static final Log LOGGER = LogFactory.getLog(EvaluationServiceHelper.class);

    /**
     * 获取班次信息,遍历排班数据取值
     */
    @Deprecated
    public static DutyShiftResponse getDutyShifts(List<Long> attPersonIdList, Date startDate, Date endDate) {
        // This deprecated path works from attendance person ids instead of attendance file BoIds,
        // and it does not remove entries whose shift id is 0.
        DynamicObject[] rosterDataArr = WTCRosterService
                .getPersonRosterDy(attPersonIdList, startDate, endDate);
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMap(attPersonIdList,
                startDate, endDate, rosterDataArr);
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    /**
     * 获取排班信息 根据考勤档案BoId
     *
     * @param attFileBaseBoIds 考勤档案BOid
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return DutyShiftResponse
     */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBaseBoIds, Date startDate, Date endDate) {
        LOGGER.info("EvaluationServiceHelper.getDutyShiftsByAttFileBoId, startDate: {}, endDate: {}", startDate, endDate);
        // The null fourth argument means no extra filter is added to the roster query beyond the
        // ids and the date range.
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBaseBoIds,
            startDate, endDate, null);
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(attFileBaseBoIds,
                startDate, endDate, rosterDataArr);
        // 删除班次id=0,无班次的记录
        for(List<DutyShift> dutyShifts: dutyShiftMap.values()) {
            // removeIf changes each list inside the map in place, so these lists must be mutable.
            // For example, shift ids [5, 0, 7] become [5, 7]. A key whose entries are all 0 keeps
            // an empty list and is not removed from the map.
            dutyShifts.removeIf(dutyShift -> dutyShift.getShiftId() == 0L);
        }
        // The count is the number of raw roster rows fetched, so the shift-id-0 removal above does
        // not change it.
        LOGGER.info("EvaluationServiceHelper.rosterdata, rosterDataArr.length: {}", rosterDataArr.length);
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    /**
     * 获取计划排班信息 根据考勤档案BoId
     *
     * @param attFileBaseBoIds 考勤档案BOid
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return DutyShiftResponse
     */
    public static DutyShiftResponse getPlanDutyShiftsByAttFileBoId(List<Long> attFileBaseBoIds, Date startDate, Date endDate) {
        LOGGER.info("EvaluationServiceHelper.getDutyShiftsByAttFileBoId, startDate: {}, endDate: {}", startDate, endDate);
        // This filter on rostertype "0" is the only difference from getDutyShiftsByAttFileBoId. It
        // is passed as an extra argument after the null, so only rows that match it reach the
        // shift mapping.
        QFilter planQFilter = new QFilter("rostertype", "=", "0");
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBaseBoIds,
                startDate, endDate, null, planQFilter);
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(attFileBaseBoIds,
                startDate, endDate, rosterDataArr);
        // 删除班次id=0,无班次的记录
        for(List<DutyShift> dutyShifts: dutyShiftMap.values()) {
            dutyShifts.removeIf(dutyShift -> dutyShift.getShiftId() == 0L);
        }
        LOGGER.info("EvaluationServiceHelper.rosterdata, rosterDataArr.length: {}", rosterDataArr.length);
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    /**
     * 获取工作日天数，剔除休息
     */
    public static Map<RosterRepairAndAdvance, Integer> getWorkDaysBetween2Date(
        Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        LOGGER.info("EvaluationServiceHelper.getWorkDaysBetweenTwoDate ...start "
            + " repairAndAdvanceList={}", repairAndAdvanceSet);
        // For empty input the method returns null rather than an empty map and does not call the
        // service, so callers must check for null.
        if(CollectionUtils.isEmpty(repairAndAdvanceSet)){
            return null;
        }
        return WTCRosterService.calWorkDaysBetweenTwoDate(repairAndAdvanceSet);
    }

    /**
     * 获取工作日
     */
    public static Set<RosterRepairAndAdvance> getWorkDays(
            Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        LOGGER.info("EvaluationServiceHelper.getWorkDays ...start ");
        if(CollectionUtils.isEmpty(repairAndAdvanceSet)){
            // As in getWorkDaysBetween2Date, empty input gives null and the service is skipped.
            return null;
        }
        return WTCRosterService.getWorkDays(repairAndAdvanceSet);
    }

    /**
     * 获取行政组织排班数据
     */
    public static DutyShiftResponse getAdminOrgRosterDy(Collection<Long> adminOrgIdList, Date startDate, Date endDate, QFilter userQfilter) {
        LOGGER.info("EvaluationServiceHelper.getAdminOrgRosterDy, startDate: {}, endDate: {}, adminOrgIdList: {}",startDate, endDate, adminOrgIdList);
        DynamicObject[] adminOrgRosterDy = WTCRosterService.getAdminOrgRosterDy(adminOrgIdList, startDate, endDate, userQfilter);
        // The same start and end dates go to both the query and the response builder. Unlike the
        // attendance-file methods, this path does not remove entries whose shift id is 0.
        return WTCRosterService.getAdminDutyShiftResponse(adminOrgRosterDy, startDate, endDate);
    }

    /**
     * 获取排班信息 根据考勤档案BoId,指定日期
     *
     * @param attFileBaseBoIds 考勤档案BOid
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return DutyShiftResponse
     */
    public static DutyShiftResponse getDutyShiftByAttFileBoIdWithDateList(List<Long> attFileBaseBoIds,
                                                                          Date startDate, Date endDate, List<Date> dateList) {
        LOGGER.warn("EvaluationServiceHelper.getDutyShiftsByAttFileBoId, startDate: {}, endDate: {}, dateList:{}", startDate, endDate, dateList);
        LOGGER.warn("TieInitializerRoster getDutyShiftByAttFileBoIdWithDateList step 1");
        if (CollectionUtils.isEmpty(dateList)) {
            // With no date list, the call falls back to the whole startDate to endDate range,
            // including the shift-id-0 removal done there.
            return getDutyShiftsByAttFileBoId(attFileBaseBoIds, startDate, endDate);
        }
        LOGGER.warn("TieInitializerRoster getDutyShiftByAttFileBoIdWithDateList step 2");
        // The rosterdate filter keeps only roster rows dated on one of the listed dates. The date
        // range is still passed to the query as well.
        QFilter datListFilter = new QFilter("rosterdate", "in", dateList);
        DynamicObject[] rosterDataArr = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBaseBoIds,
                startDate, endDate, datListFilter);
        LOGGER.warn("TieInitializerRoster getDutyShiftByAttFileBoIdWithDateList step 3");
        // The mapping still gets the full start and end range, even though the roster rows were
        // narrowed to the listed dates.
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(attFileBaseBoIds,
                startDate, endDate, rosterDataArr);
        // 删除班次id=0,无班次的记录
        for(List<DutyShift> dutyShifts: dutyShiftMap.values()) {
            dutyShifts.removeIf(dutyShift -> dutyShift.getShiftId() == 0L);
        }
        LOGGER.warn("TieInitializerRoster getDutyShiftByAttFileBoIdWithDateList step 4");
        LOGGER.warn("EvaluationServiceHelper.rosterdata, rosterDataArr.length: {}", rosterDataArr.length);
        return new DutyShiftQueryResponse(dutyShiftMap);
    }
}
