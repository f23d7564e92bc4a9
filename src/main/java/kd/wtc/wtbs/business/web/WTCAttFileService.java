/*
 * Answers queries about attendance file records and the plan or schedule rows attached to them,
 * and builds the detail page and permission results that callers need. Date-based lookups find the
 * file or schedule row whose start and end dates cover a day, then load the plan it points to.
 * Most list queries fill an AttFileQueryParam (person or file boids, end date, field list, auth
 * flag) and hand it to AttFileQueryServiceImpl, while the remaining private path adds the file
 * auth filter itself. Queried rows are mapped field by field into AttFileInfo models. Permission
 * checks take the id sets out of the auth filter and test each file's employee group, org and
 * affiliated admin org in memory.
 */
package kd.wtc.wtbs.business.web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AgreedLocation;
import kd.wtc.wtbs.common.model.attfileauth.Assign;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.model.attfileauth.AttTagBase;
import kd.wtc.wtbs.common.model.attfileauth.CmpEmp;
import kd.wtc.wtbs.common.model.attfileauth.ComputeCheck;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 考勤档案服务类
 */
public class WTCAttFileService {

    /**
     * Shared helper bound to the "wtp_attfilebase" entity, used by queryAttFilePlan(Long, Date,
     * String), baseQueryAttFile and queryEarliestStartDate; getAttFilePlanId declares a local
     * variable with the same name that hides this field inside that method.
     */
    private static final HRBaseServiceHelper helper =  new HRBaseServiceHelper("wtp_attfilebase");
    private static final Log logger = LogFactory.getLog(WTCAttFileService.class);


    /**
     * 拼装档案数据状态查询条件
     *
     * @param isCurrent 是否只查询当前版本
     * @return
     */
    public static QFilter getAttFileStatusQFilter(Boolean isCurrent) {
        // All three conditions are joined with and(), so a row must have data status "0", "1" or
        // "2", pass the current-version check for the given flag, and carry filetype "A"; how
        // isCurrent itself is turned into a condition is left to WTCHisServiceHelper.
        QFilter statusQFilter = WTCHisServiceHelper.statusInQFilter("datastatus", "0", "1", "2");
        statusQFilter.and(WTCHisServiceHelper.isCurrentVersion(isCurrent));
        // Because of this condition, every query built on this filter (getAttFilesDyList and
        // queryEarliestStartDate) only sees rows whose filetype is "A".
        statusQFilter.and(new QFilter("filetype" , "=" , "A"));
        return statusQFilter;
    }

    /**
     * 根据时间点查询考勤档案当中的方案
     *
     * @param personID
     * @param date
     * @param plan     方案
     * @return
     */
    @Deprecated
    public static DynamicObject queryAttFilePlan(Long personID, Date date, String plan) {
        Date date1;
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so a call at 15:30
            // compares as midnight of that day against bsed/bsled; any failure while doing this
            // makes the method return null instead of throwing.
            date1 = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(date, "yyyy-MM-dd"), "yyyy-MM-dd");
        } catch (Exception e) {
            return null;
        }
        //查询人员在指定日期有效的档案
        QFilter attFileQFilter = new QFilter("attperson", "=", personID);
        // Both bounds are inclusive: a file whose bsled equals the requested day still matches.
        attFileQFilter.and("bsed", "<=", date1);
        attFileQFilter.and("bsled", ">=", date1);
        //只查询boid一个字段
        DynamicObject attFileDy = helper.queryOriginalOne("boid", new QFilter[]{attFileQFilter});
        if (attFileDy == null) {
            return null;
        }
        Long attFileBoId = attFileDy.getLong("boid");

        return getAttFilePlan(plan, date1, attFileBoId);
    }

    /**
     * 查询考勤档案方案
     * @param plan
     * @param date
     * @param fileBoId
     * @return
     */
    public static DynamicObject getAttFilePlan(String plan, Date date, Long fileBoId) {

        // An unknown plan key gives a null enum, and time-history enums are not served here; both
        // cases return null before any query runs.
        AttFileScheduleEnum scheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByKey(plan);
        if (scheduleEnum == null || scheduleEnum.isTimeHis()) {
            return null;
        }
        // getAttFilePlanId returns 0L, not null, when no schedule row covers the date, which is
        // why the check below compares with 0L.
        Long planID  = getAttFilePlanId(scheduleEnum, date, fileBoId);

        if (planID == 0L) {
            return null;
        }

        // The plan entity is chosen from AttFilePlanEnum by the same key, and the loaded row must
        // both have a valid data status and match the id read from the schedule row.
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(AttFilePlanEnum.getVal(plan));
        QFilter planFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        planFilter.and("id", "=", planID);

        return planHelper.loadDynamicObject(planFilter);
    }

    /**
     * 根据时间段查询该时间段范围内人员的方案信息
     * 此方法不带权限及多根过虑，仅提供根据标识字查询该字段在指定日期范围内的方案版本信息
     *
     * @param attFileScheduleEnum 方案标识
     * @param startDate           开始时间
     * @param endDate             结束时间
     * @return
     */
    @Deprecated
    public static Map<Long, List<DynamicObject>> queryAttFilePlan(AttFileScheduleEnum attFileScheduleEnum, Date startDate, Date endDate, List<Long> fileBoIdList) {

        // Time-history enums have no plan entity on this path, so the method returns an empty map
        // before querying anything.
        if (attFileScheduleEnum.isTimeHis()) {
            return Collections.emptyMap();
        }
        //考勤档案方案
        HRBaseServiceHelper fileScheduleHelper = new HRBaseServiceHelper(attFileScheduleEnum.getPageId());
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        // The boid list goes into an "in" condition unchanged; duplicate ids do not duplicate
        // results because rows are matched, not ids.
        qFilter.and("attfileid", "in", fileBoIdList);
        // Keeps schedule rows whose date range relates to startDate/endDate as AttFileQueryHelper
        // defines it with the flag false; the flag's meaning is decided there.
        QFilter dateQFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, false);
        qFilter.and(dateQFilter);
        //筛选当前版本且业务状态正常的数据
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        qFilter.and("busistatus", "=", "1");
        // mapping 字符串
        String queryField = WTCStringUtils.joinStr(attFileScheduleEnum.getKey(), ".", "id");
        // Only the plan id and attfileid are fetched, since the plans themselves are loaded in one
        // batch below.
        DynamicObject[] fileScheduleDysArr = fileScheduleHelper.queryOriginalArray(WTCStringUtils.joinStr(queryField, ",", "attfileid"), new QFilter[]{qFilter});

        // Returning early on no rows also avoids running the plan query with an empty id list.
        if (fileScheduleDysArr == null || fileScheduleDysArr.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, List<DynamicObject>> resMap = Maps.newHashMapWithExpectedSize(fileScheduleDysArr.length);

        //考勤方案
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(AttFilePlanEnum.getVal(attFileScheduleEnum.getKey()));
        QFilter planFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        // One id is collected per schedule row, so the same plan id may appear several times when
        // files share a plan; the "in" condition still loads each plan once.
        planFilter.and("id", "in", Arrays.stream(fileScheduleDysArr).map(fileSchedule -> fileSchedule.getLong(queryField)).collect(Collectors.toList()));
        // Keying plans by id lets every schedule row find its plan with one map lookup instead of
        // one query per row.
        Map<Long, DynamicObject> planMap = Arrays.stream(planHelper.loadDynamicObjectArray(new QFilter[]{planFilter})).collect(Collectors.toMap(plan -> plan.getLong("id"), Function.identity()));
        // Each schedule row contributes one entry to its file's list, so a file with three
        // matching schedule rows gets a list of three plans, which may repeat the same plan.
        for (DynamicObject fileSchedule : fileScheduleDysArr) {
            //获取档案id
            long attFileBoId = fileSchedule.getLong("attfileid");
            //获取方案id
            long planBoId = fileSchedule.getLong(queryField);
            // Reuses the file's list if it exists, otherwise creates it with room for 16 entries
            // and registers it under the file boid.
            List<DynamicObject> listPlan = resMap.get(attFileBoId);
            if (listPlan != null) {
                listPlan.add(planMap.get(planBoId));
            } else {
                listPlan = Lists.newArrayListWithExpectedSize(16);
                listPlan.add(planMap.get(planBoId));
                resMap.put(attFileBoId, listPlan);
            }
        }
        return resMap;
    }

    /**
     * 根据时间段查询该时间段范围内人员的方案排班
     * 此方法不带权限及多根过虑，仅提供根据标识字查询该字段在指定日期范围内的方案版本信息
     *
     * @param attFileScheduleEnum 方案标识
     * @param startDate           开始时间
     * @param endDate             结束时间
     * @return
     *
     * @see AttFileScheduleServiceImpl#queryAttFileSchedule(Collection, AttFileScheduleEnum, boolean)
     */
    @Deprecated
    public static Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum attFileScheduleEnum, Date startDate, Date endDate, List<Long> fileBoIdList) {

        // Same early exit as queryAttFilePlan: time-history enums return an empty map.
        if (attFileScheduleEnum.isTimeHis()) {
            return Collections.emptyMap();
        }
        //人员方案
        HRBaseServiceHelper fileScheduleHelper = new HRBaseServiceHelper(attFileScheduleEnum.getPageId());
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and("attfileid", "in", fileBoIdList);
        QFilter dateQFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, false);
        qFilter.and(dateQFilter);
        //筛选当前版本且业务状态正常的数据
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        qFilter.and("busistatus", "=", "1");
        // mapping 字符串
        String queryField = WTCStringUtils.joinStr(attFileScheduleEnum.getKey(), ".", "id");
        // The start and end dates are selected so callers can see which part of the range each row
        // covers.
        String dateField = WTCStringUtils.joinStr("startdate", ",", "enddate");
        // The selected fields are "<key>.id,startdate,enddate,attfileid,busistatus"; unlike
        // queryAttFilePlan, the schedule rows themselves are returned and no plan entity is
        // loaded.
        DynamicObject[] fileScheduleDysArr = fileScheduleHelper.queryOriginalArray(WTCStringUtils.joinStr(queryField, ",", dateField, ",", "attfileid", ",", "busistatus"), new QFilter[]{qFilter});

        // Rows are grouped by attfileid, so each file boid maps to all of its matching schedule
        // rows; no rows gives an empty map.
        return Arrays.stream(fileScheduleDysArr).collect(Collectors.groupingBy(fileSchedule -> fileSchedule.getLong("attfileid")));
    }

    /**
     * 获取指定方案主数据id
     * @param scheduleEnum
     * @param date
     * @param fileBoId
     * @return
     */
    public static Long getAttFilePlanId(AttFileScheduleEnum scheduleEnum, Date date, Long fileBoId) {
        // Bound to the schedule entity of the given enum, not to the file entity.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(scheduleEnum.getPageId());
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and("attfileid", "=", fileBoId);
        // startdate <= date <= enddate, both inclusive, selects the schedule row in force on that
        // day.
        qFilter.and("startdate", "<=", date);
        qFilter.and("enddate", ">=", date);
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        //非时间历史的方案才做业务状态判断
        if (!scheduleEnum.isTimeHis()) {
            qFilter.and("busistatus", "=", "1");
        }
        String queryField = WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id");
        // Reads only the plan reference; when no row matches, 0L is returned as the "not found"
        // value that getAttFilePlan checks.
        DynamicObject scheduleDy = helper.queryOriginalOne(queryField, new QFilter[]{qFilter});
        if (scheduleDy == null) {
            return 0L;
        }
        return scheduleDy.getLong(queryField);
    }

    /**
     * 根据人员id查询时间范围内有效档案
     *
     * @param attPersonIds
     * @param startDate
     * @param endDate
     * @return
     *
     * @see AttFileQueryServiceImpl#queryAttFiles(AttFileQueryParam)
     */
    @Deprecated
    public static DynamicObjectCollection queryAttFiles(List<Long> attPersonIds, Date startDate, Date endDate) {
        // The constructor sets the date range; copying the ids into a HashSet drops duplicates,
        // and a null list makes new HashSet throw a NullPointerException.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(startDate, endDate);
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(attPersonIds));
        // 状态
        attFileQueryParam.setAttStatus(null);
        // Only the fields in attCalProperties are read, not the full entity.
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // The list is copied into a DynamicObjectCollection because that is this method's return
        // type.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }

    /**
     * 查询档案主表指定字段，不带权限控制
     * @param attPersonIds
     * @param startDate
     * @param endDate
     * @return
     */
    public static DynamicObjectCollection queryAttFilesWithOutAuthCheck(List<Long> attPersonIds, Date startDate, Date endDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(startDate, endDate);
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(attPersonIds));
        //不使用数据权限过滤
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // 状态
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }

    /**
     * 限定档案主表查询（附加档案权限过滤条件）
     *
     * @param attFileQueryParam
     * @param qFilter
     * @return
     */
    private static List<DynamicObject> getAttFilesDyList(AttFileQueryParam attFileQueryParam, QFilter qFilter) {
        // A null beCurrent on the parameter is treated as FALSE before the status filter is built.
        QFilter statusQFilter = getAttFileStatusQFilter(attFileQueryParam.getBeCurrent() == null ? Boolean.FALSE : attFileQueryParam.getBeCurrent());
        QFilter qFilter1 = attFileQueryParam.getqFilter();
        // The status filter, the caller's filter and the parameter's own filter are passed
        // together, and baseQueryAttFile appends the auth filter as a fourth entry.
        QFilter[] qFilters = new QFilter[]{statusQFilter, qFilter, qFilter1};

        return baseQueryAttFile(attFileQueryParam, qFilters);
    }

    private static List<DynamicObject> baseQueryAttFile(AttFileQueryParam attFileQueryParam, QFilter[] qFilters) {

        QFilter[] targetFilter;

        // With no filters at all, the query is limited by the auth filter alone.
        if (qFilters == null) {
            targetFilter = new QFilter[1];
            targetFilter[0] = AttFileQueryHelper.getAttFileAuthQFilter();
        } else {

            // The array grows by one and the auth filter goes in the new last slot, so three
            // incoming filters become four, the auth filter at index 3.
            targetFilter = Arrays.copyOf(qFilters, qFilters.length + 1);
            targetFilter[qFilters.length] = AttFileQueryHelper.getAttFileAuthQFilter();
        }

        // When a field list is given, only those fields are queried; otherwise full objects are
        // loaded, which costs more but gives every property.
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            DynamicObject[] objects = helper.queryOriginalArray(attFileQueryParam.getProperties(), targetFilter);
            return Arrays.stream(objects).collect(Collectors.toList());
        }
        DynamicObject[] mainFile = helper.loadDynamicObjectArray(targetFilter);
        return Arrays.stream(mainFile).collect(Collectors.toList());
    }


    /**
     * 通过过滤条件查询人员档案基础数据
     * @param qFilter
     * @return
     *
     * @see AttFileQueryServiceImpl#queryAttFiles(AttFileQueryParam attFileQueryParam)
     * @see AttFileQueryParam
     */
    @Deprecated
    public static List<DynamicObject> queryAttFilesByFileQFilter(QFilter qFilter) {
        // A default AttFileQueryParam is used, so beCurrent and properties come from its defaults;
        // a null beCurrent falls back to FALSE in getAttFilesDyList.
        return getAttFilesDyList(new AttFileQueryParam(), qFilter);
    }

    /**
     * 根据人员id，查询截止到指定时间的档案
     * 该方法将查询截止到enddate的档案，不限制startDate + attStatus
     * 该方法只查询有权限的档案
     *
     * @param attPersonIds
     * @param enddate
     * @return
     */
    @Deprecated
    public static List<DynamicObject> queryAttFiles(Collection<Long> attPersonIds, Date enddate) {
        // No start date is set, so only the end date bounds the query; the auth check stays at the
        // parameter's default.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(attPersonIds));
        // 状态
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(enddate);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 根据档案boid查询指定时间之前的有权限的档案，该方法将查询截止到enddate的档案
     * @param enddate
     * @param attFileBoIds
     * @return
     */
    public static List<DynamicObject> queryAttFilesByAttFileBoIds(Collection<Long> attFileBoIds, Date enddate) {
        // Permissions are checked against the "attfile" field of form "wtte_tietaskdetail" in app
        // "wtte", the same app, form and field that getPermRuleQFilter uses, with org checking
        // switched on.
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setAppId("wtte");
        param.setFormId("wtte_tietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(Boolean.TRUE);
        // 状态
        param.setAttStatus(null);
        // Matches by file boid instead of person id; duplicates in the input collapse in the
        // HashSet.
        param.setSetBoIds(new HashSet<>(attFileBoIds));
        param.setEndDate(enddate);
        // Goes through queryAttFilesByCustomAuth so the app, form and permission field set above
        // drive the check.
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
    }


    /**
     * 根据人员id，查询截止到指定时间的档案
     * 该方法将查询截止到enddate的档案，不限制startDate + attStatus
     * 该方法不检查查询人有没有查看这些档案的权限
     *
     * @param attPersonIds
     * @param enddate
     * @return
     *
     * @see AttFileQueryServiceImpl#queryAttFiles(AttFileQueryParam attFileQueryParam)
     * @see AttFileQueryParam
     * @see AttFileQueryParam#QT_CAL_PROPERTIES
     */
    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> attPersonIds, Date enddate) {
        // Same as queryAttFiles(Collection, Date) except that auth checking is off and the
        // QT_CAL_PROPERTIES field list is used.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(attPersonIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // 状态
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(enddate);
        attFileQueryParam.setProperties(AttFileQueryParam.QT_CAL_PROPERTIES);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 根据档案boid查询档案（不做权限校验），该方法将查询截止到enddate的档案
     * @param attFileBoIds
     * @param enddate
     * @return
     */
    public static List<DynamicObject> queryAttFilesByAttFileBoIdsWithOutAuthCheck(Collection<Long> attFileBoIds, Date enddate) {
        // Selects by file boid with auth off, reading attCalProperties up to the given end date.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        //不使用数据权限过滤
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // 状态
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(enddate);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 根据工时单权限设置返回权限范围内的过滤条件(包含档案的权限过滤 和 人员组织的基础过滤)
     *
     * @return QFilter
     */
    public static QFilter getPermRuleQFilter() {
        // Asks for the current user's data rule on the "attfile" field of form
        // "wtte_tietaskdetail" in app "wtte"; the remaining string and the empty map are passed as
        // they stand.
        IHRCSMService instance = HRCSMServiceImpl.getInstance();
        QFilter dataRuleQFilter = instance.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtte_tietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));
        // Org permission filter for the same app and form, on the field "org".
        QFilter authOrgQFilter = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte", "wtte_tietaskdetail", "org");

        // With no data rule, the org filter is returned alone; otherwise the two are joined with
        // and(), so a row must satisfy both.
        if (dataRuleQFilter != null) {
            dataRuleQFilter.and(authOrgQFilter);
            return dataRuleQFilter;
        } else {
            return authOrgQFilter;
        }
    }

    /**
     * 获取人员最早的档案开始日期
     *
     * @param personId 人员boId
     * @return bsed
     */
    @Deprecated
    public static Date queryEarliestStartDate(Long personId) {

        // FALSE is passed to the status filter, so the search is not restricted to current
        // versions, and filetype "A" still applies.
        QFilter statusQFilter = WTCAttFileService.getAttFileStatusQFilter(Boolean.FALSE);
        QFilter qFilter = new QFilter("attperson.id", "=", personId);

        // Ordering by bsed and taking one row gives the file version with the earliest start date.
        DynamicObject mainFile = helper.queryOriginalOne("bsed", new QFilter[]{statusQFilter, qFilter}, "bsed");
        // null means the person has no matching file at all.
        if (mainFile != null) {
            return mainFile.getDate("bsed");
        } else {
            return null;
        }
    }


    /**
     * 根据考勤档案boid查询档案时间维度信息
     *
     * @param fileIds
     * @param scheduleSign 方案标识，对应AttFileScheduleEnum的枚举名（不区分大小写）
     * @return Map<档案id, List<档案时间维度记录>>
     *
     * @see AttFileScheduleServiceImpl#queryAttFileSchedule(Collection, AttFileScheduleEnum, boolean)
     * @see AttFileScheduleEnum
     */
    @Deprecated
    public static Map<Long, List<DynamicObject>> queryAttFileScheduleByFileId(Collection<Long> fileIds, String scheduleSign) {
        // The sign is upper-cased and passed to valueOf, so "shift" and "SHIFT" find the same
        // constant, an unknown name throws IllegalArgumentException and a null sign throws a
        // NullPointerException.
        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.valueOf(scheduleSign.toUpperCase());
        return AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileIds, attFileScheduleEnum, false);
    }


    /**
     * 根据考勤档案boid查询档案时间维度信息
     *
     * @param fileIds
     * @param scheduleSign 方案标识，对应AttFileScheduleEnum的枚举名（不区分大小写）
     * @return Map<档案id, List<档案时间维度记录>>
     *
     * @see AttFileScheduleServiceImpl#queryAttFileSchedule(Collection, AttFileScheduleEnum, boolean)
     * @see AttFileScheduleEnum
     */
    @Deprecated
    public static Map<Long, List<DynamicObject>> loadAttFileScheduleByFileId(Collection<Long> fileIds, String scheduleSign) {
        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.valueOf(scheduleSign.toUpperCase());
        // Identical to queryAttFileScheduleByFileId except that true is passed as the last
        // argument.
        return AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileIds, attFileScheduleEnum, true);
    }

    /**
     * 获取查看档案详情的自定义变量
     * @param dynamicObject
     * @return
     */
    public static Map<String, Object> getAttFileDetailParamMap(DynamicObject dynamicObject, Object pkId){
        // "attfileid" holds pkId as given by the caller, not a value read from the row; the other
        // entries are read from the row's person, assignment and boid fields.
        Map<String, Object> customVariablesMap = Maps.newHashMapWithExpectedSize(16);
        customVariablesMap.put("empposorgrel", dynamicObject.getLong("empposorgrel.id"));
        customVariablesMap.put("attfileid", pkId);
        customVariablesMap.put("attperson.id", dynamicObject.getLong("attperson.id"));
        customVariablesMap.put("attperson.name", dynamicObject.getString("attperson.name"));
        customVariablesMap.put("boid", dynamicObject.getLong("boid"));
        return customVariablesMap;
    }

    /**
     * 获取考勤档案详情表单对象
     * @param pkId
     * @param plugin
     * @param actionId
     * @return
     *
     * @see WTCAttFileService#getFileDetailForm(Object, IFormPlugin, String, String)
     */
    @Deprecated
    public static FormShowParameter getFileDetailForm(Object pkId, IFormPlugin plugin, String actionId) {
        // Delegates with the ATTFILE type, so the type is never read from the row on this path.
        return getFileDetailForm(pkId, plugin, actionId, FileTypeEnum.ATTFILE.getFileType());
    }

    /**
     * 获取档案详情表单对象
     * @param pkId
     * @param plugin
     * @param actionId
     * @return
     */
    public static FormShowParameter getFileDetailForm(Object pkId, IFormPlugin plugin, String actionId, String fileType) {
        // Reads only the fields getAttFileDetailParamMap needs, plus "type", which is used when
        // the caller gives no file type.
        DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile("id,boid,empposorgrel,empposorgrel.id,attperson,attperson.id,attperson.name," + "type", pkId);
        // An empty or null fileType falls back to the type stored on the file row.
        if (HRStringUtils.isEmpty(fileType)) {
            fileType = dynamicObject.getString("type");
        }
        Map<String, Object> attFileDetailParamMap = WTCAttFileService.getAttFileDetailParamMap(dynamicObject, pkId);
        return WTCAttFileService.getFileDetailForm(attFileDetailParamMap, plugin, actionId, fileType);
    }

    /**
     * 获取查看档案详情的表单对象
     * @param customVariablesMap 变量集合 {"empposorgrel","attfileid","attperson.id","attperson.name"}
     * @param plugin
     * @param actionId
     * @return
     *
     * @see WTCAttFileService#getFileDetailForm(Map, IFormPlugin, String, String)
     */
    @Deprecated
    public static FormShowParameter getFileDetailForm(Map<String, Object> customVariablesMap, IFormPlugin plugin, String actionId) {
        // Delegates with the ATTFILE type.
        return getFileDetailForm(customVariablesMap, plugin, actionId, FileTypeEnum.ATTFILE.getFileType());
    }

    /**
     * 获取档案表单对应的应用
     * @param billFormId
     * @return java.lang.String
     */
    public static String getAppName(String billFormId) {
        // Any form id other than the two listed gives an empty string.
        String app = "";
        if ("wtp_vafilebase".equals(billFormId)) {
            app = "wtabm";
        } else if ("wtp_attfilebase".equals(billFormId)) {
            app = "wtam";
        }
        return app;
    }

    /**
     * 获取查看档案详情的表单对象
     * @param customVariablesMap 变量集合 {"empposorgrel","attfileid","attperson.id","attperson.name"}
     * @param plugin
     * @param actionId
     * @return
     */
    public static FormShowParameter getFileDetailForm(Map<String, Object> customVariablesMap, IFormPlugin plugin, String actionId, String fileType) {

        FormShowParameter formShowParameter = new FormShowParameter();
        // 档案ID
        Object attFileIdObj = customVariablesMap.get("attfileid");
        // The page id is the global session id followed by the file id, so the same file opened in
        // the same session always gets the same page id; with no attfileid the page id is left
        // unset.
        if (attFileIdObj != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(RequestContext.getOrCreate().getGlobalSessionId());
            sb.append(attFileIdObj);
            formShowParameter.setPageId(sb.toString());
        }
        // Opens in a new main tab.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("wtp_attfiledetail");
        formShowParameter.setCustomParam("attfileid", customVariablesMap.get("attfileid"));

        // Passed as a string; a missing attfileid becomes the text "null" through String.valueOf.
        formShowParameter.setCustomParam("currentObjectPKId", String.valueOf(customVariablesMap.get("attfileid")));
        // ALLFILE and VCFILE each set their own entity type id, file type and app name; every
        // other type, ATTFILE included, only gets the entity type id in the last branch.
        if (FileTypeEnum.ALLFILE.getFileType().equals(fileType)) {
            formShowParameter.setCustomParam("wtbs_entitytype_id", "1381998876562612224");
            formShowParameter.setCustomParam("filetype", FileTypeEnum.ALLFILE.getFileType());
            formShowParameter.setCustomParam("appName", "wtam");
        } else if (FileTypeEnum.VCFILE.getFileType().equals(fileType)) {
            formShowParameter.setCustomParam("wtbs_entitytype_id", "1570286861933346816");
            formShowParameter.setCustomParam("filetype", FileTypeEnum.VCFILE.getFileType());
            formShowParameter.setCustomParam("appName", "wtabm");
        } else {
            formShowParameter.setCustomParam("wtbs_entitytype_id", "1381998876562612224");
        }

        // dateScope is passed only if the caller put it in the map; otherwise the parameter is
        // null.
        formShowParameter.setCustomParam("dateScope", customVariablesMap.get("dateScope"));
        // The whole variable map is also attached, so the detail page can read every value the
        // caller supplied.
        formShowParameter.setCustomParam("customvariables", customVariablesMap);

        // When the detail page closes, the callback goes to the given plugin under actionId.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));

        // The caption stays empty unless the type is ALLFILE or VCFILE, which take their caption
        // from the matching base form and the person's name.
        String captionString = "";

        if (FileTypeEnum.ALLFILE.getFileType().equals(fileType)) {
            captionString = WtbsBusinessUtils.getFormCaption("wtp_attfilebase", () -> (String)customVariablesMap.get("attperson.name"));
        } else if (FileTypeEnum.VCFILE.getFileType().equals(fileType)) {
            captionString = WtbsBusinessUtils.getFormCaption("wtp_vafilebase", () -> (String)customVariablesMap.get("attperson.name"));
        }
        // Set again for every type: for ALLFILE and VCFILE this repeats the value set above, and
        // for all other types it is the only place filetype is set.
        formShowParameter.setCustomParam("filetype", fileType);

        formShowParameter.setCaption(captionString);
        // The page is marked as permitted.
        formShowParameter.setHasRight(true);
        return formShowParameter;
    }


    /**
     * 考勤档案信息
     * @param pkIdList 档案主表ID
     * @return 档案信息列表
     */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> pkIdList) {

        // A null or empty id list returns an empty list without querying.
        if (CollectionUtils.isEmpty(pkIdList)) {
            return Collections.emptyList();
        }
        // 查询集合
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, new ArrayList<>(pkIdList));
        // 返回结果
        List<AttFileInfo> attFileInfoList = new ArrayList<>(pkIdList.size());

        // Person models are built for all rows in one batch, so head pictures are fetched once;
        // they are keyed by the row's "id", which is also the key used in the loop below.
        Map<Long, AttPerson> attPersons = getAttPersons(dynamicObjectList);

        // Each row becomes one AttFileInfo; ids with no matching row are skipped, so the result
        // can be shorter than pkIdList.
        for (DynamicObject dynamicObject : dynamicObjectList) {
            AttFileInfo attFileInfo = new AttFileInfo();
            // 任职信息
            attFileInfo.setAssign(getAssign(dynamicObject));
            // 档案
            attFileInfo.setAttFile(getAttFile(dynamicObject));
            // 劳动关系
            attFileInfo.setCmpEmp(getCmpEmp(dynamicObject));
            // 人员信息
            attFileInfo.setAttPerson(attPersons.get(dynamicObject.getLong("id")));
            // 计算校验信息
            attFileInfo.setComputeCheck(getComputeCheck(dynamicObject));

            attFileInfoList.add(attFileInfo);
        }

        return attFileInfoList;
    }
    /**
     * 根据传入的档案boId得到其有权限的档案的id
     * @param attFileBoIdList : 需要检查权限的档案boid
     * @param isCurrent: 是否为当前档案
     * @return
     */
    public static Set<Long> queryFilesWithPermissionByBoId(Set<Long> attFileBoIdList, boolean isCurrent){
        //查询对应的所有档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // All requested files are fetched with auth off and the permission filter is applied
        // afterwards in memory by queryFilesWithPermission.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(isCurrent);
        attFileQueryParam.setSetBoIds(attFileBoIdList);
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return queryFilesWithPermission(files);
    }

    /**
     * 根据传入的档案列表得到其有权限的档案的id
     * @param attFileList : 需要检查权限的档案
     * @return
     */
    public static Set<Long> queryFilesWithPermission(List<DynamicObject> attFileList){
        // Null or empty input gives an empty set before any permission lookup.
        if(attFileList == null || attFileList.isEmpty()){
            return Collections.emptySet();
        }
        Set<Long> empGroupSet = Sets.newHashSetWithExpectedSize(attFileList.size());
        Set<Long> affiliateAdminOrg = Sets.newHashSetWithExpectedSize(attFileList.size());
        //只检查人员组/所属关联行政组织/组织三个权限项
        Set<Long> orgSet = Sets.newHashSetWithExpectedSize(attFileList.size());
        // Fills the employee-group and affiliated-admin-org sets from the current auth filter; an
        // empty set afterwards means no restriction on that dimension.
        setPermFilterSet(empGroupSet, affiliateAdminOrg);
        // Org permissions are taken from app "wtam", form "wtp_attfilebase".
        HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtam", "wtp_attfilebase");
        // A null result or all-org permission leaves orgSet empty, meaning no org restriction; a
        // result with no permitted orgs returns an empty set at once.
        if(allPermOrg != null && !allPermOrg.hasAllOrgPerm()){
            if(allPermOrg.getHasPermOrgs().isEmpty()){
                return Collections.emptySet();
            }
            orgSet.addAll(new ArrayList<>(allPermOrg.getHasPermOrgs()));
        }
        // A file passes only if every non-empty set contains its value; for example, with
        // empGroupSet {10}, orgSet {5} and no affiliated-org rule, a file with empgroup 10 and org
        // 5 passes, while empgroup 11 or org 6 fails. The result holds each passing file's "id".
        return attFileList.stream().filter(attFile -> {
            if(!empGroupSet.isEmpty() && !empGroupSet.contains(attFile.getLong("empgroup.id"))){
                return false;
            }
            if(!orgSet.isEmpty() && !orgSet.contains(attFile.getLong("org.id"))){
                return false;
            }
            return affiliateAdminOrg.isEmpty() || affiliateAdminOrg.contains(attFile.getLong("affiliateadminorg.id"));
        }).map(attFile -> attFile.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Splits the auth filter into flat conditions and keeps only those on "empgroup" and
     * "affiliateadminorg"; org is handled separately through getAllPermOrgs, and all other
     * properties are ignored.
     */
    private static void setPermFilterSet(Set<Long> empGroupSet, Set<Long> affiliateAdminOrg) {
        QFilter[] recombineQFilters = AttFileQueryHelper.getAttFileAuthQFilter().recombine();
        for(QFilter recombineQFilter : recombineQFilters){
            String property = recombineQFilter.getProperty();
            switch (property){
                case "empgroup":
                    fillPermTargetSet(empGroupSet, recombineQFilter);
                    break;
                case "affiliateadminorg":
                    fillPermTargetSet(affiliateAdminOrg, recombineQFilter);
                    break;
                default:
                    break;
            }
        }
    }

    private static void fillPermTargetSet(Set<Long> targetSet, QFilter recombineQFilter) {
        // A condition with no value adds nothing; otherwise the value is expected to be a
        // collection of ids, as an "in" condition holds, and all of them are added.
        Object value = recombineQFilter.getValue();
        if(value == null){
            return;
        }
        targetSet.addAll((Collection<Long>)recombineQFilter.getValue());
    }

    /**
     * 获取任职信息
     * @param dynamicObject 考勤档案
     * @return
     */
    public static Assign getAssign(DynamicObject dynamicObject) {
        // Reads only dotted paths under empposorgrel and cmpemp, so the row must have been queried
        // with those fields; each sub-object is created even when its fields are empty.
        Assign assign = new Assign();
        // ID
        assign.setBoid(dynamicObject.getLong("empposorgrel.id"));
        // 工作地点
        assign.setWorkplace(dynamicObject.getString("empposorgrel.workplace"));
        // 行政组织
        AttFileAuthBase adminOrg = new AttFileAuthBase();
        adminOrg.setBoid(dynamicObject.getLong("empposorgrel.adminorg.id"));
        adminOrg.setName(dynamicObject.getString("empposorgrel.adminorg.name"));
        assign.setAdminOrg(adminOrg);
        // 所属公司
        AttFileAuthBase compay = new AttFileAuthBase();
        compay.setBoid(dynamicObject.getLong("empposorgrel.company.id"));
        compay.setName(dynamicObject.getString("empposorgrel.company.name"));
        assign.setCompany(compay);
        // 岗位
        AttFileAuthBase position = new AttFileAuthBase();
        position.setBoid(dynamicObject.getLong("empposorgrel.position.id"));
        position.setName(dynamicObject.getString("empposorgrel.position.name"));
        assign.setPosition(position);
        // 职位
        AttFileAuthBase job = new AttFileAuthBase();
        job.setBoid(dynamicObject.getLong("empposorgrel.job.id"));
        job.setName(dynamicObject.getString("empposorgrel.job.name"));
        assign.setJob(job);
        // 管理范畴 劳动关系
        AttFileAuthBase cmpEmp = new AttFileAuthBase();
        // The id comes from cmpemp itself while the name comes from its managing scope.
        cmpEmp.setBoid(dynamicObject.getLong("cmpemp.id"));
        cmpEmp.setName(dynamicObject.getString("cmpemp.managingscope.name"));
        assign.setCmpEmp(cmpEmp);

        AttFileAuthBase posStatus = new AttFileAuthBase();
        posStatus.setBoid(dynamicObject.getLong("empposorgrel.posstatus.id"));
        posStatus.setName(dynamicObject.getString("empposorgrel.posstatus.name"));
        assign.setPosStatus(posStatus);

        AttFileAuthBase posType = new AttFileAuthBase();
        posType.setBoid(dynamicObject.getLong("empposorgrel.postype.id"));
        posType.setName(dynamicObject.getString("empposorgrel.postype.name"));
        assign.setPosType(posType);

        return assign;
    }

    /**
     * 获取人员信息配置
     * @param attFileDys 主档记录
     * return key-主档record的pkId
     */
    public static Map<Long, AttPerson> getAttPersons(List<DynamicObject> attFileDys) {

        // Null or empty input returns an empty map, so getHeadInfoByAttFileDys never runs with no
        // rows.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(attFileDys)) {
            return Collections.emptyMap();
        }
        Map<Long, AttPerson> result = Maps.newHashMapWithExpectedSize(16);
        // Head pictures are resolved first and keyed by file row id, the same key used for the
        // result.
        Map<Long, String> personIdAndHeadPic = getHeadInfoByAttFileDys(attFileDys);
        for (DynamicObject attFileDy : attFileDys) {
            AttPerson person = getAttPerson(attFileDy);
            // The key is the row's "id", so two versions of the same person's file give two
            // separate entries.
            long attFileVid = attFileDy.getLong("id");
            person.setHeadsculpture(personIdAndHeadPic.get(attFileVid));
            result.put(attFileVid, person);
        }
        return result;
    }

    /**
     * 获取档案对应人员的头像信息，key为档案id
     */
    private static Map<Long, String> getHeadInfoByAttFileDys(List<DynamicObject> attFileDys) {

        // Collects "person.id" from every row, duplicates included, and reads the
        // PERSON_SELECT_FIELDS of hrpi_person for those ids in one batch call.
        List<Long> personIdList = attFileDys.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        List<DynamicObject> personBaseInfo = HRPIMServiceImpl.getInstance().listFieldsFilterInfoBatch("id", personIdList, StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERSON_SELECT_FIELDS), ","), null, "hrpi_person");
        Map<Long, String> personIdAndPic = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : personBaseInfo) {
            // Picture by person id; the batch result is read only once.
            personIdAndPic.put(dy.getLong("id"), dy.getString("headsculpture"));
        }
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject attFileDy : attFileDys) {
            // Each file id gets the picture of the person found under its "attperson.id", or null
            // if no queried person row has that id.
            result.put(attFileDy.getLong("id"), personIdAndPic.get(attFileDy.getLong("attperson.id")));
        }
        return result;
    }

    /**
     * 获取人员信息
     * @param dynamicObject 考勤档案
     * @return
     */
    public static AttPerson getAttPerson(DynamicObject dynamicObject) {
        // Reads only attperson paths, so the row must include them; id, number, name, gender,
        // labor relation status and type, and agreed location are copied.
        AttPerson person = new AttPerson();
        // id
        person.setBoid(dynamicObject.getLong("attperson.id"));
        // 工号
        person.setNumber(dynamicObject.getString("attperson.number"));
        // 名字
        person.setName(dynamicObject.getString("attperson.name"));
        // 性别
        person.setGender(dynamicObject.getLong("attperson.gender.id"));
        person.setGenderName(dynamicObject.getString("attperson.gender.name"));
        // 劳动关系状态
        AttFileAuthBase laborRelStatus = new AttFileAuthBase();
        laborRelStatus.setBoid(dynamicObject.getLong("attperson.laborrelstatus.id"));
        laborRelStatus.setName(dynamicObject.getString("attperson.laborrelstatus.name"));
        person.setLaborRelStatus(laborRelStatus);
        // 劳动关系类型
        AttFileAuthBase laborRelType = new AttFileAuthBase();
        laborRelType.setBoid(dynamicObject.getLong("attperson.laborreltype.id"));
        laborRelType.setName(dynamicObject.getString("attperson.laborreltype.name"));
        person.setLaborRelType(laborRelType);

        // 约定地点
        AgreedLocation agreedLocation = new AgreedLocation();
        // Builds the prefix "attperson.agreedlocation." once, then adds "id", "name" and "number"
        // to it for the three reads.
        String agreedLocationPro = WTCStringUtils.joinStr("attperson", ".", "agreedlocation", ".");
        agreedLocation.setId(dynamicObject.getLong(WTCStringUtils.joinStr(agreedLocationPro, "id")));
        agreedLocation.setName(dynamicObject.getString(WTCStringUtils.joinStr(agreedLocationPro, "name")));
        agreedLocation.setNumber(dynamicObject.getString(WTCStringUtils.joinStr(agreedLocationPro, "number")));
        person.setAgreedLocation(agreedLocation);

        return person;
    }

    /**
     * 获取档案信息
     * @param dynamicObject 考勤档案
     * @return
     */
    public static AttFile getAttFile(DynamicObject dynamicObject) {
       // Combines the row's own fields with the sub-objects built by the private getters below;
       // vid is the version id and boid the business id.
       AttFile attFile = new AttFile();
        // 所属关联行政组织
        attFile.setAffiliateAdminOrg(getAffiliateAdminOrg(dynamicObject));
        // 考勤卡号
        attFile.setCard(dynamicObject.getString("card"));
        // 隶属部门
        attFile.setDependency(getDependency(dynamicObject));
        // 隶属部门类别
        attFile.setDependencyType(getDependencyType(dynamicObject));
        // 任职经历 源头数据
        attFile.setEmpPosOrgRel(getEmpPosOrgRel(dynamicObject));
        // 人员组
        attFile.setEmpGroup(getEmpGroup(dynamicObject));
        // 档案类型
        attFile.setFileType(dynamicObject.getString("filetype"));
        // 工作地点
        attFile.setWorkPlace(getWorkPlace(dynamicObject));
        // 组织
        attFile.setOrg(getOrg(dynamicObject));
        // 档案ID
        attFile.setVid(dynamicObject.getLong("id"));
        attFile.setBoid(dynamicObject.getLong("boid"));
        // 首次生效日期
        attFile.setFirstBsed(dynamicObject.getDate("firstbsed"));
        // 开始日期
        attFile.setBsed(dynamicObject.getDate("bsed"));
        // 结束日期
        attFile.setBsled(dynamicObject.getDate("bsled"));
        // 档案编号
        attFile.setNumber(dynamicObject.getString("number"));
        // 考勤标签
        attFile.setAttTag(getAttTag(dynamicObject));
        return attFile;
    }

    /**
     * 获取任职经历
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getEmpPosOrgRel(DynamicObject dynamicObject) {
        // Only the id of the assignment is kept here; its details are built by getAssign.
        AttFileAuthBase empPosOrgRel = new AttFileAuthBase();
        empPosOrgRel.setBoid(dynamicObject.getLong("empposorgrel.id"));
        return empPosOrgRel;
    }
    /**
     * 获取劳动关系
     * @param dynamicObject 考勤档案
     * @return
     */
    public static CmpEmp getCmpEmp(DynamicObject dynamicObject) {
        CmpEmp cmpEmp = new CmpEmp();
        // Reads "cmpemp.id"; the managing scope is read through the prefix
        // "cmpemp.managingscope.".
        cmpEmp.setBoId(dynamicObject.getLong(WTCStringUtils.joinStr("cmpemp", ".", "id")));
        // 管理范畴
        AttFileAuthBase manageScope = new AttFileAuthBase();
        String manageScopePro = WTCStringUtils.joinStr("cmpemp", ".", "managingscope", ".");
        manageScope.setBoid(dynamicObject.getLong(WTCStringUtils.joinStr(manageScopePro, "id")));
        manageScope.setName(dynamicObject.getString(WTCStringUtils.joinStr(manageScopePro, "name")));
        manageScope.setNumber(dynamicObject.getString(WTCStringUtils.joinStr(manageScopePro, "number")));
        cmpEmp.setManageScope(manageScope);
       return cmpEmp;
    }
    /**
     * 获取组织
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getOrg(DynamicObject dynamicObject) {
        AttFileAuthBase org = new AttFileAuthBase();
        org.setBoid(dynamicObject.getLong("org.id"));
        org.setName(dynamicObject.getString("org.name"));
        return org;
    }

    /**
     * 获取人员组
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getEmpGroup(DynamicObject dynamicObject) {
        AttFileAuthBase empGroup = new AttFileAuthBase();
        empGroup.setBoid(dynamicObject.getLong("empgroup.id"));
        empGroup.setName(dynamicObject.getString("empgroup.name"));
        return empGroup;
    }


    /**
     * 获取工作地点
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getWorkPlace(DynamicObject dynamicObject) {
        AttFileAuthBase workPlace = new AttFileAuthBase();
        // workplace is read as a nested object instead of a dotted path, so a missing reference
        // leaves the returned object with no fields set.
        DynamicObject workPlaceDy = dynamicObject.getDynamicObject("workplace");
        if (workPlaceDy != null) {
            workPlace.setBoid(workPlaceDy.getLong("id"));
            workPlace.setName(workPlaceDy.getString("name"));
            workPlace.setNumber(workPlaceDy.getString("number"));
        }
        return workPlace;
    }

    /**
     * 获取所属关联行政组织
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getAffiliateAdminOrg(DynamicObject dynamicObject) {
        AttFileAuthBase affiliateAdminOrg = new AttFileAuthBase();
        affiliateAdminOrg.setBoid(dynamicObject.getLong("affiliateadminorg.id"));
        affiliateAdminOrg.setName(dynamicObject.getString("affiliateadminorg.name"));
        return affiliateAdminOrg;
    }

    /**
     * 获取隶属部门
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getDependency(DynamicObject dynamicObject) {
        AttFileAuthBase dependency = new AttFileAuthBase();
        dependency.setBoid(dynamicObject.getLong("dependency.id"));
        dependency.setName(dynamicObject.getString("dependency.name"));
        return dependency;
    }
    /**
     * 获取隶属部门类别
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttFileAuthBase getDependencyType(DynamicObject dynamicObject) {
        AttFileAuthBase dependencyType = new AttFileAuthBase();
        dependencyType.setBoid(dynamicObject.getLong("dependencytype.id"));
        dependencyType.setName(dynamicObject.getString("dependencytype.name"));
        return dependencyType;
    }
    /**
     * 获取计算校验信息
     * @param dynamicObject 考勤档案
     * @return
     */
    public static ComputeCheck getComputeCheck(DynamicObject dynamicObject) {
        ComputeCheck computeCheck = new ComputeCheck();
        // The three dates come from the row's wtteinfo reference and are copied unchanged.
        computeCheck.setBoid(dynamicObject.getLong("wtteinfo.id"));
        computeCheck.setAccountTo(dynamicObject.getDate("wtteinfo.accountto"));
        computeCheck.setStorageto(dynamicObject.getDate("wtteinfo.storageto"));
        computeCheck.setLockTo(dynamicObject.getDate("wtteinfo.lockto"));
        return computeCheck;
    }

    /**
     * 获取考勤标签
     * @param dynamicObject 考勤档案
     * @return
     */
    private static AttTagBase getAttTag(DynamicObject dynamicObject) {
        // Also copies the tag's attendstatus string.
        AttTagBase attTagBase = new AttTagBase();
        attTagBase.setBoid(dynamicObject.getLong("atttag.id"));
        attTagBase.setName(dynamicObject.getString("atttag.name"));
        attTagBase.setAttendstatus(dynamicObject.getString("atttag.attendstatus"));
        return attTagBase;
    }

    /**
     * 考勤档案权限校验
     * @param attpersonid 考勤人员
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    public static Map<String, Object> checkAttfileAuth(Long attpersonid,Date startDate,Date endDate) {
        //返回结果
        Map<String, Object> resultMap = new HashMap<>();
        //日期转换为00-00
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        // Starts as success with an empty message; only the two failure branches below change
        // them.
        Boolean success = Boolean.TRUE;
        String message = "";
        //查询对应时间范围内所有档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttPersonId(attpersonid);
        attFileQueryParam.setStartDate(startDate);
        attFileQueryParam.setEndDate(endDate);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // With no file in the range, the result carries success FALSE and the localized message;
        // the text from loadKDString is passed through loadResFormat under a second key.
        if (CollectionUtils.isEmpty(attFiles)) {
            //未找到档案
            resultMap.put("success", Boolean.FALSE);
            message = ResManager.loadResFormat(ResManager.loadKDString("\u65e0\u6cd5\u627e\u5230\u6240\u9009\u8303\u56f4\u5185\u7684\u6863\u6848\u7248\u672c\u6570\u636e\u3002", "WTCAttFileService_1", "wtc-wtbs-business", new Object[0])
                    , "BusiTripInfoPlugin04", "wtc-wtam-fromplugin", new Object[0]);
            resultMap.put("message", message);
            return resultMap;
        }
        // The first file's person name is used in both permission messages.
        String personName = attFiles.get(0).getString("person.name");
        //得到有权限的档案id列表
        Set<Long> afftileIdset = queryFilesWithPermission(attFiles);
        // Equal sizes mean every returned file is permitted; this compares counts, so it relies on
        // each row having its own id.
        if (attFiles.size() == afftileIdset.size()) {
            success = Boolean.TRUE;
        } else if (CollectionUtils.isEmpty(afftileIdset)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            success = Boolean.FALSE;
            message = String.format(ResManager.loadKDString("%1$s\u5728%2$s\u81f3%3$s\u7684\u8003\u52e4\u6863\u6848\u5728\u60a8\u7684\u63a7\u6743\u4e4b\u5916\uff0c\u65e0\u6cd5\u4ee3\u4e3a\u63d0\u5355\u3002"
                    ,"WTCAttFileService_2", "wtc-wtbs-business", new Object[0])
                    ,personName
                    ,simpleDateFormat.format(startDate)
                    ,simpleDateFormat.format(endDate));
        } else {
            //存在没有权限的档案，只要遍历找到第一个则提示，指出对应的人员和时段
            for (DynamicObject affFile : attFiles) {
                // Compared with the ids collected from getLong("id") in queryFilesWithPermission.
                Long pkValue = (Long) affFile.getPkValue();
                if (!afftileIdset.contains(pkValue)) {
                    Date bsed = affFile.getDate("bsed");
                    Date bsled = affFile.getDate("bsled");
                    // The reported period is the overlap of the request and the file: for a
                    // request from day 1 to day 20 and a file from day 10 to day 31, the message
                    // shows day 10 to day 20.
                    Date maxStartDate = (startDate.compareTo(bsed) > 0) ? startDate : bsed;
                    Date minEndDate = endDate.compareTo(bsled) > 0 ? bsled : endDate;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    success = Boolean.FALSE;
                    message = String.format(ResManager.loadKDString("%1$s\u5b58\u5728\u90e8\u5206\u63d0\u5355\u65f6\u6bb5{%2$s\u81f3%3$s} \u7684\u8003\u52e4\u6863\u6848\u8d85\u51fa\u60a8\u7684\u63a7\u6743\uff0c\u65e0\u6cd5\u4ee3\u4e3a\u63d0\u5355\u3002"
                            , "WTCAttFileService_3", "wtc-wtbs-business", new Object[0])
                            , personName
                            ,simpleDateFormat.format(maxStartDate)
                            ,simpleDateFormat.format(minEndDate));
                    // Stops at the first file without permission, so only one period is ever
                    // reported.
                    break;
                }
            }
        }
        // Both keys are always present; on success the message is the empty string.
        resultMap.put("success", success);
        resultMap.put("message", message);
        return resultMap;
    }

    /**
     * 根据档案boid查询废弃的档案
     * @param attFileBoIds
     * @param endDate
     * @return
     */
    public static List<DynamicObject> queryDiscardAttFilesByAttFileBoIds(Collection<Long> attFileBoIds, Date endDate) {
        // Same query shape as queryAttFilesByAttFileBoIdsWithOutAuthCheck, but restricted to
        // usable status "-1" below.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        //不使用数据权限过滤
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // 状态
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties);
        //废弃
        attFileQueryParam.setUsableStatus(Sets.newHashSet("-1"));

        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }
}
