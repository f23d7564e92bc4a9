/*
 * Collects every plan version linked to each attendance file in the bill context and groups those
 * plan versions by file version. matchProcess queries the file-plan schedule rows for all file
 * boids. UnifyBillCommonHelper then loads the plan versions per file and relates file versions to
 * schedule rows. For each file version, getPlanInVersion keeps the plan versions whose effective
 * range overlaps the span shared by that file version and its schedule rows. The file versions
 * come from the lists UnifyAttFileAllVersionService stores on the bill results. getResult returns
 * the flat plan list per file.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 获取单据中考勤档案关联的全部方案版本，并按档案版本分组
 */
public class UnifyAttFilePlanService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFilePlanService.class);

    public UnifyAttFilePlanService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // The plan type from the operator's bill enum picks the schedule entity, the plan field
        // and which date fields bound a schedule row.
        AttFileScheduleEnum scheduleEnum = getOperator().getUnifyBillEnum().getAttFileScheduleEnum();
        Set<Long> attFileBoIds = UnifyBillCommonHelper.getContextAppFileBoIds(getBillInfoContext().getBillResult());
        // 1. 档案与方案的排班记录（不限日期）
        Map<Long, List<DynamicObject>> attFilePlanDys = Collections.emptyMap();
        // With no file boids an empty schedule map is passed to the later steps.
        if (!attFileBoIds.isEmpty()) {
            AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
            queryParam.setFileBoIdSet(attFileBoIds);
            queryParam.setBusyStatus(Sets.newHashSet("1"));
            attFilePlanDys = new AttFileScheduleServiceImpl().queryAttFileSchedule(scheduleEnum, queryParam);
        }
        // 2. 档案下全部方案的历史版本
        Map<Long, List<DynamicObject>> planDysByAttFile = UnifyBillCommonHelper.getPlanDyByAttFilePlan(attFilePlanDys,
                getOperator());
        // 3. 档案版本与排班记录的关系
        Map<Long, List<DynamicObject>> attFileVersionMap = new HashMap<>(attFileBoIds.size());
        // If two bill results share a boid, the later one's version list replaces the earlier one.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            attFileVersionMap.put(billResult.getAttFileBoId(), billResult.getAllAttFileVersion());
        }
        Map<Long, List<BillAttFileVersionPlanInfo>> versionPlanRela = UnifyBillCommonHelper
                .getRelaForAttFileVersionAndPlan(attFileVersionMap, attFilePlanDys, scheduleEnum);
        // 4. 按档案版本分组方案版本
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            long attFileBoId = billResult.getAttFileBoId();
            List<DynamicObject> allPlan = planDysByAttFile.get(attFileBoId);
            // A file without plan versions gets an empty list, which is still used for matching
            // below.
            allPlan = allPlan == null ? new ArrayList<>(0) : allPlan;
            billResult.setAllPlanInAttFile(allPlan);
            // The group stays empty when no version relation exists for the file.
            Map<Long, List<DynamicObject>> planGroup = new HashMap<>(8);
            List<BillAttFileVersionPlanInfo> versionPlanInfos = versionPlanRela.get(attFileBoId);
            if (versionPlanInfos != null) {
                // Versions are indexed by id so that each relation entry finds its file version; a
                // missing one gives null, which dateOrMin and dateOrMax turn into an open range.
                Map<Long, DynamicObject> versionMap = new HashMap<>(versionPlanInfos.size());
                for (DynamicObject version : billResult.getAllAttFileVersion()) {
                    versionMap.put(version.getLong("id"), version);
                }
                for (BillAttFileVersionPlanInfo versionPlanInfo : versionPlanInfos) {
                    DynamicObject version = versionMap.get(versionPlanInfo.getAttFileVid());
                    // Keyed by file version id; a repeated id keeps the last computed list.
                    planGroup.put(versionPlanInfo.getAttFileVid(),
                            getPlanInVersion(version, versionPlanInfo.getPlanDyInAttFileVid(), allPlan, scheduleEnum));
                }
            }
            billResult.setPlanInAttFileVersionGroup(planGroup);
            LOG.info("UnifyAttFilePlanService.matchProcess attFileBoId={}, allPlan.size={}, versionGroup.size={}",
                    attFileBoId, allPlan.size(), planGroup.size());
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFilePlanService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart,
                costEnd, costEnd - costStart);
    }

    /**
     * 档案版本下的方案版本：排班记录指向的方案中，生效区间与（档案版本 ∩ 排班记录）有交集的版本
     */
    private List<DynamicObject> getPlanInVersion(DynamicObject attFileVersion, List<DynamicObject> sidePlanDys,
            List<DynamicObject> allPlan, AttFileScheduleEnum scheduleEnum) {
        List<DynamicObject> result = new ArrayList<>(4);
        // The plan reference is read as the plan type's key joined with ".id".
        String planField = WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id");
        // Time-history plan types bound their schedule rows with bsed/bsled, others with
        // startdate/enddate.
        String startField = scheduleEnum.isTimeHis() ? "bsed" : "startdate";
        String endField = scheduleEnum.isTimeHis() ? "bsled" : "enddate";
        for (DynamicObject sidePlanDy : sidePlanDys) {
            long planBoId = sidePlanDy.getLong(planField);
            // The window is the later of the two starts and the earlier of the two ends. E.g. a
            // file version from day 1 to day 180 and a schedule row from day 60 with no end give
            // the window day 60 to day 180.
            Date start = WTCDateUtils.getMaxDate(dateOrMin(attFileVersion, "bsed"), dateOrMin(sidePlanDy, startField));
            Date end = WTCDateUtils.getMinDate(dateOrMax(attFileVersion, "bsled"), dateOrMax(sidePlanDy, endField));
            for (DynamicObject planDy : allPlan) {
                // A plan version must have the row's plan boid, must not be in the list yet, since
                // several rows can name the same plan, and must overlap the window, with its
                // missing bounds read as open.
                if (planBoId == HistoryEntityUtils.getDynamicObjectFieldId(planDy, "boid") && !result.contains(planDy)
                        && WTCDateUtils.isOverlapping(start, end, dateOrMin(planDy, "bsed"), dateOrMax(planDy, "bsled"))) {
                    result.add(planDy);
                }
            }
        }
        return result;
    }

    /**
     * A null object or null field becomes the minimum date, so an unknown start never narrows a
     * range.
     */
    private static Date dateOrMin(DynamicObject dy, String field) {
        Date date = dy == null ? null : dy.getDate(field);
        return date == null ? WTCHisServiceHelper.getMinEndDate() : date;
    }

    /**
     * A null object or null field becomes the maximum date, so an unknown end leaves the range
     * open.
     */
    private static Date dateOrMax(DynamicObject dy, String field) {
        Date date = dy == null ? null : dy.getDate(field);
        return date == null ? WTCHisServiceHelper.getMaxEndDate() : date;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllPlan;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billResult.getAttFileBoId()) {
                return billResult.getAllPlanInAttFile();
            }
        }
        return Collections.emptyList();
    }
}
