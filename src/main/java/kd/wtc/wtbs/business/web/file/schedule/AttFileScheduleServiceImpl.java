/*
 * Queries the file-plan schedule rows of one plan type and groups them by attendance file boid,
 * and spreads one file's rows over its versions by date overlap. The parameter-based query builds
 * its filter with AttFileQueryHelper, reads either full objects or selected fields, and keys each
 * row by its attfileid. The boid-collection overload wraps the ids in such a parameter and
 * delegates to it. The grouping method compares each version's bsed/bsled with each row's start
 * and end fields and treats missing dates as open.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤档案方案排班（附表）查询服务：按考勤档案 boid 返回档案与方案的关联记录
 */
public class AttFileScheduleServiceImpl {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleServiceImpl.class);

    public AttFileScheduleServiceImpl() {
    }

    /**
     * Holder-class idiom: INSTANCE is created on the first call, and the JVM's class
     * initialisation makes that thread-safe. The public constructor still allows separate
     * instances.
     */
    public static AttFileScheduleServiceImpl getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();
    }

    /**
     * 按查询参数查询方案排班记录，按考勤档案 boid 分组
     *
     * @param scheduleEnum 方案类型
     * @param queryParam   查询参数；load 为 true 时返回完整对象，否则只取 properties（为空时取方案的默认字段）
     * @return Map<考勤档案boid, 排班记录>
     */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum scheduleEnum,
            AttFileScheduleQueryParam queryParam) {
        QFilter qFilter = AttFileQueryHelper.getAttFileScheduleQueryQFilter(scheduleEnum, queryParam);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(scheduleEnum.getPageId());
        // A null load flag counts as false.
        boolean load = Boolean.TRUE.equals(queryParam.getLoad());
        DynamicObject[] scheduleDys;
        if (load) {
            scheduleDys = helper.loadDynamicObjectArray(qFilter.toArray());
        } else {
            String properties = queryParam.getProperties();
            // When no properties are given, the plan type's default query fields are used.
            if (HRStringUtils.isEmpty(properties)) {
                properties = AttFileQueryHelper.getQueryField(scheduleEnum);
            }
            scheduleDys = helper.queryOriginalArray(properties, qFilter.toArray());
        }
        LOG.info("AttFileScheduleServiceImpl.queryAttFileSchedule scheduleEnum={}, size={}", scheduleEnum,
                scheduleDys.length);
        // LinkedHashMap keeps the file boids in the order their first rows were returned.
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(16);
        for (DynamicObject scheduleDy : scheduleDys) {
            // Loaded rows give the file id through HistoryEntityUtils, while queried rows expose
            // it as the flat column attfileid.id.
            long attFileBoId = load ? HistoryEntityUtils.getDynamicObjectFieldId(scheduleDy, "attfileid")
                    : scheduleDy.getLong("attfileid.id");
            result.computeIfAbsent(attFileBoId, key -> new ArrayList<>(4)).add(scheduleDy);
        }
        return result;
    }

    /**
     * 查询考勤档案的全部有效方案排班记录
     *
     * @param fileBoIds    考勤档案 boid
     * @param scheduleEnum 方案类型
     * @param load         是否返回完整对象
     * @return Map<考勤档案boid, 排班记录>
     */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Collection<Long> fileBoIds,
            AttFileScheduleEnum scheduleEnum, boolean load) {
        // With no ids, an empty map is returned without querying.
        if (WTCCollections.isEmpty(fileBoIds)) {
            return Collections.emptyMap();
        }
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        // Copying into a HashSet drops duplicate ids.
        queryParam.setFileBoIdSet(new HashSet<>(fileBoIds));
        queryParam.setLoad(load);
        return queryAttFileSchedule(scheduleEnum, queryParam);
    }

    /**
     * 把一个考勤档案的方案排班记录分到与其生效区间有交集的档案版本下
     *
     * @param scheduleEnum       方案类型
     * @param attFileVersionList 考勤档案版本
     * @param attFilePlanDyList  该档案的方案排班记录
     * @return Map<档案版本id, 排班记录>
     */
    public Map<Long, List<DynamicObject>> queryAttFileScheduleGroupByFileVersion(AttFileScheduleEnum scheduleEnum,
            List<DynamicObject> attFileVersionList, List<DynamicObject> attFilePlanDyList) {
        // With no versions there is nothing to group, so an empty map is returned.
        if (WTCCollections.isEmpty(attFileVersionList)) {
            return Collections.emptyMap();
        }
        String startField = scheduleEnum.isTimeHis() ? "bsed" : "startdate";
        String endField = scheduleEnum.isTimeHis() ? "bsled" : "enddate";
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(attFileVersionList.size());
        for (DynamicObject attFileVersion : attFileVersionList) {
            List<DynamicObject> planDys = new ArrayList<>(4);
            // A null row list still gives every version an entry with an empty list.
            if (attFilePlanDyList != null) {
                for (DynamicObject planDy : attFilePlanDyList) {
                    // A row spanning two versions is added under both, e.g. a row from day 50 to
                    // day 120 fits versions from day 1 to day 90 and from day 91 on.
                    if (isOverlapping(attFileVersion.getDate("bsed"), attFileVersion.getDate("bsled"),
                            planDy.getDate(startField), planDy.getDate(endField))) {
                        planDys.add(planDy);
                    }
                }
            }
            // A repeated version id keeps the last list.
            result.put(attFileVersion.getLong("id"), planDys);
        }
        return result;
    }

    /**
     * Null bounds become the minimum or maximum date, so an open-ended range overlaps anything on
     * that side.
     */
    private static boolean isOverlapping(Date start1, Date end1, Date start2, Date end2) {
        return WTCDateUtils.isOverlapping(
                start1 == null ? WTCHisServiceHelper.getMinEndDate() : start1,
                end1 == null ? WTCHisServiceHelper.getMaxEndDate() : end1,
                start2 == null ? WTCHisServiceHelper.getMinEndDate() : start2,
                end2 == null ? WTCHisServiceHelper.getMaxEndDate() : end2);
    }
}
