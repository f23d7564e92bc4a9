/*
 * Builds and runs queries against the wtp_attfilebase attendance file entity and its schedule
 * records, going through the shared helper or QueryServiceHelper. setQueryParamQFilter turns an
 * AttFileQueryParam into one combined QFilter and stores it back on the parameter. The batch query
 * methods hand their id lists to WTCBatchHandleUtils with a batch size of 5000 and AND each
 * batch's id condition with that stored filter, so the first batch builds it and later batches
 * reuse it. Schedule-side filters and select fields depend on whether the schedule enum reports
 * time history. The DataSet methods reduce file rows to one id per boid, which the paged F7 filter
 * reads back into an id list.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * .附表方案个人考勤档案查询辅助类
 */
public class AttFileQueryHelper {

    /**
     * Written only by getAttFileAuthQFilter, which logs the super-user shortcut and the data rule
     * it receives.
     */
    private static final Log LOGGER = LogFactory.getLog(AttFileQueryHelper.class);

    /**
     * One helper bound to wtp_attfilebase, shared by every query in this class; every entity read
     * here except the DataSet queries goes through it.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");


    /**
     * .根据人员id集以及设定的查询参数，查询人员考勤档案集
     * @param attPersonIds   人员id集
     * @param attFileQueryParam 动态过滤参数
     * @return  考勤档案集
     */
    protected static List<DynamicObject> batchQueryAttFilesByPersonIds(Set<Long> attPersonIds, AttFileQueryParam attFileQueryParam){
        // 16 is only the capacity hint used when the id set is empty; otherwise the list is sized
        // to the id count.
        int size = 16;
        if(!CollectionUtils.isEmpty(attPersonIds)){
            size = attPersonIds.size();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // The set is copied into a list so it can be handed out in batches; result is filled only
        // by this call, which passes batches of ids with the same parameter to
        // queryAttFilesByPersonIds.
        WTCBatchHandleUtils.batchHandleCollection(result, new ArrayList<>(attPersonIds), 5000, attFileQueryParam, AttFileQueryHelper::queryAttFilesByPersonIds);
        return result;
    }

    private static List<DynamicObject> queryAttFilesByPersonIds(List<Long> attPersonIds, AttFileQueryParam attFileQueryParam){
        // One id uses an equality condition and more use an in condition; both match attperson.id
        // and share the same parameter filter.
        if(attPersonIds.size() == 1){
            return baseQueryParamAttFile(attFileQueryParam.getProperties(),attFileQueryParam,new QFilter("attperson.id", "=", attPersonIds.get(0)));
        }
        return baseQueryParamAttFile(attFileQueryParam.getProperties(),attFileQueryParam,new QFilter("attperson.id", "in", attPersonIds));
    }

    /**
     * .根据人员考勤档案id集以及设定的查询参数，查询人员考勤档案集
     * @param boIds   考勤档案id集合
     * @param attFileQueryParam 动态过滤参数
     * @return  人员考勤档案集
     */
    protected static List<DynamicObject> batchQueryAttFilesByBoIds(Set<Long> boIds, AttFileQueryParam attFileQueryParam){
        int size = 16;
        if(!CollectionUtils.isEmpty(boIds)){
            size = boIds.size();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Same batching as the person id query, with boid as the matched field and
        // queryAttFilesByBoIds as the per-batch query.
        WTCBatchHandleUtils.batchHandleCollection(result, new ArrayList<>(boIds), 5000, attFileQueryParam, AttFileQueryHelper::queryAttFilesByBoIds);
        return result;
    }

    private static List<DynamicObject> queryAttFilesByBoIds(List<Long> boIds, AttFileQueryParam attFileQueryParam){
        QFilter qFilter;
        // Same single-versus-many split as the person id query, on boid.
        if(boIds.size() == 1){
            qFilter = new QFilter("boid", "=", boIds.get(0));
        }else{
            qFilter = new QFilter("boid", "in", boIds);
        }
        return baseQueryParamAttFile(attFileQueryParam.getProperties(),attFileQueryParam,qFilter);
    }


    protected static List<DynamicObject> baseQueryParamAttFile(String properties,AttFileQueryParam attFileQueryParam,QFilter qFilter){
        // The first batch builds the filter and stores it on the parameter, so later batches find
        // it non-null and reuse it; a parameter that already carries a filter is used as is,
        // without the date, status and other conditions being added.
        if (attFileQueryParam.getqFilter() == null) {// 未预先设置查询条件过滤条件则构造过滤条件
            setQueryParamQFilter(attFileQueryParam);// 过滤条件每次查询人员id集合时动态设置
        }
        // The two filters go in as separate array entries, which the query combines; the batch
        // filter narrows the shared one to the current ids.
        QFilter [] qFilters =new QFilter[]{attFileQueryParam.getqFilter(),qFilter};
        return baseQueryAttFile(properties,qFilters,attFileQueryParam.getOrderBy());
    }

    protected static List<DynamicObject> baseQueryAttFile(String properties,QFilter[] qFilters,String orderBy){
        // A null array yields an empty list without querying.
        if(qFilters == null){
            return Collections.emptyList();
        }
        // With field names the rows come from queryOriginalArray in the given order; without them
        // whole objects are loaded and orderBy is not used.
        if (HRStringUtils.isNotEmpty(properties)) { // 默认不读取字段，读取字段指定可优化性能
            DynamicObject[] objects = helper.queryOriginalArray(properties, qFilters, orderBy);
            return Arrays.stream(objects).collect(Collectors.toList());
        }else{
            DynamicObject[] mainFile = helper.loadDynamicObjectArray(qFilters);
            return Arrays.stream(mainFile).collect(Collectors.toList());
        }
    }

    /**
     * 当前查询日期过滤条件
     * @param date 日期
     * @return QFilter
     */
    public static QFilter getDateFileQFilter(Date date){
        // With no date the result is just id not equal to 0, which puts no date limit on the
        // query.
        QFilter qFilter = new QFilter("id", "!=", 0);
        if (date == null) {
            return qFilter;
        } else {
            // Truncating to midnight makes a time such as 14:30 compare as the start of that day,
            // so a record whose startdate or enddate falls on that day still matches.
            date = WTCDateUtils.getZeroDate(date); // 数据库时间默认为当日0点
            QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(date); // 设置查询日期过滤
            // A row must pass the history date filter and also have startdate at or before and
            // enddate at or after the query date.
            dateQFilter.and(new QFilter("startdate", QCP.less_equals, date)); // 过滤出开始时间不大于当前查询日期
            dateQFilter.and(new QFilter("enddate", QCP.large_equals, date)); // 过滤出结束时间不小于当前查询日期
            return dateQFilter;
        }
    }


    /**
     * 构造考勤档案查询时间内满足条件过滤条件
     * @param attFileQueryParam
     * @return
     */
    public static QFilter getQueryParamQFilterAll(AttFileQueryParam attFileQueryParam){
        // The filter is always rebuilt, so any filter already stored on the parameter, including
        // one from an earlier call, is nested into the new one.
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);// 初始化过滤条件
        // This is the same object now stored on the parameter, so the person and boid conditions
        // below end up in the parameter's filter too; the and results are never reassigned, so
        // each call extends the filter in place.
        QFilter getQFilter = attFileQueryParam.getqFilter();
        Set<Long> attPersonSetIds = attFileQueryParam.getAttPersonSetIds();
        if(!CollectionUtils.isEmpty(attPersonSetIds)){
            getQFilter.and(new QFilter("attperson.id", "in", attPersonSetIds));
        }
        Set<Long> boIds = attFileQueryParam.getSetBoIds();
        if(!CollectionUtils.isEmpty(boIds)){
            getQFilter.and(new QFilter("boid", "in", boIds));
        }
        return getQFilter;
    }


    /**
     * .构造考勤档案查询时入参中的过滤条件，结果通过attFileQueryParam.setqFilter设置
     *
     * @param attFileQueryParam the att file query param
     */
    public static void setQueryParamQFilter(AttFileQueryParam attFileQueryParam) {

        // 判断考勤档案表中开始结束时间是否在查询日期内
        QFilter baseQFilter = getDateFileQFilter(attFileQueryParam.getQueryDate());
        // A caller-supplied filter is ANDed under the date filter rather than replaced, so custom
        // conditions survive the rebuild.
        QFilter qFilter = attFileQueryParam.getqFilter(); // 其他过滤条件
        if (qFilter != null) { // 设置预设的过滤条件
            baseQFilter.and(qFilter);
        }
        // A null flag leaves both current and older versions in the result.
        if (attFileQueryParam.getBeCurrent() != null) {
            // 判断当前数据是否为最新
            baseQFilter.and(new QFilter("iscurrentversion", "=", attFileQueryParam.getBeCurrent()));
        }
        // Only an explicit TRUE adds the permission filter; null and FALSE skip it.
        if (Boolean.TRUE.equals(attFileQueryParam.getAuthCheck())) {// 是否包含权限过滤条件
            baseQFilter.and(getAttFileAuthQFilter());
        }
        Set<String> hisStatus = attFileQueryParam.getHisStatus();
        // 判断数据状态 默认为有效数据
        if (!CollectionUtils.isEmpty(hisStatus)) {
            // Given statuses replace the default valid-data filter instead of adding to it.
            baseQFilter.and(new QFilter("datastatus", QCP.in, hisStatus));
        } else {
            baseQFilter.and(WTCHisServiceHelper.dataStatusValidQFilter());
        }
        Set<String> usableStatus = attFileQueryParam.getUsableStatus();
        // 判断可用状态
        if (!CollectionUtils.isEmpty(usableStatus)) {
            baseQFilter.and(new QFilter("usablestatus", QCP.in, usableStatus));
        } else {
            // Without explicit usable statuses only rows with usablestatus "0" are kept.
            baseQFilter.and(new QFilter("usablestatus", QCP.equals, "0"));
        }
        // 归属行政组织
        Set<Long> affiliateAdminOrgSetIds = attFileQueryParam.getAffiliateAdminOrgSetIds();
        if (!CollectionUtils.isEmpty(affiliateAdminOrgSetIds)) {
            baseQFilter.and(new QFilter("affiliateadminorg.id", QCP.in, affiliateAdminOrgSetIds));
        }
        // For each single-id field a value of 0 means no condition; when both a set and a single
        // id are given for the same field, both are applied, so a row must satisfy both.
        long affiliateAdminOrgId = attFileQueryParam.getAffiliateAdminOrgId();
        if (affiliateAdminOrgId != 0) {
            baseQFilter.and(new QFilter("affiliateadminorg.id", "=", affiliateAdminOrgId));
        }
        // 组织
        Set<Long> orgSetids = attFileQueryParam.getOrgSetIds();
        if (!CollectionUtils.isEmpty(orgSetids)) {
            baseQFilter.and(new QFilter("org.id", QCP.in, orgSetids));
        }
        long orgId = attFileQueryParam.getOrgId();
        if (orgId != 0) {
            baseQFilter.and(new QFilter("org.id", "=", orgId));
        }
        // 工作组
        Set<Long> empGroupSetids = attFileQueryParam.getEmpGroupSetIds();
        if (!CollectionUtils.isEmpty(empGroupSetids)) {
            baseQFilter.and(new QFilter("empgroup.id", QCP.in, empGroupSetids));
        }
        long empGroupId = attFileQueryParam.getEmpGroupId();
        if (empGroupId != 0) {
            baseQFilter.and(new QFilter("empgroup.id", "=", empGroupId));
        }

        long boId = attFileQueryParam.getBoId();
        if (boId != 0) {
            baseQFilter.and(new QFilter("boid", QCP.equals, boId));
        }
        // 人员id
        long attPersonId = attFileQueryParam.getAttPersonId();
        if (attPersonId != 0) {
            baseQFilter.and(new QFilter("attperson.id", "=", attPersonId));
        }

        // 在职状态过滤条件
        AttStatusEnum attStatus = attFileQueryParam.getAttStatus();
        if (null != attStatus) {
            // The enum's code, not the enum itself, is compared with atttag.attendstatus.
            baseQFilter.and(new QFilter("atttag.attendstatus", QCP.equals, attStatus.getCode()));
        }
        Boolean managed = attFileQueryParam.getManaged(); // 是否管理
        if (null != managed) {
            baseQFilter.and(new QFilter("ismanaged", QCP.equals, attFileQueryParam.getManaged()));
        }
        // 排除的人员id集
        Set<Long> attPersonDelSetIds = attFileQueryParam.getAttPersonDelSetIds();
        // The exclusion sets below are applied with not in, and each is skipped when null or
        // empty.
        if (!CollectionUtils.isEmpty(attPersonDelSetIds)) {
            baseQFilter.and(new QFilter("attperson.id", QCP.not_in, attPersonDelSetIds));
        }

        // 排除的考勤档案boid集
        Set<Long> boDelSetIds = attFileQueryParam.getBoDelSetIds();
        if (!CollectionUtils.isEmpty(boDelSetIds)) {
            baseQFilter.and(new QFilter("boid", QCP.not_in, boDelSetIds));
        }

        // 排除的考勤档案id集
        Set<Long> delSetIds = attFileQueryParam.getDelSetIds();
        if (!CollectionUtils.isEmpty(delSetIds)) {
            baseQFilter.and(new QFilter("id", QCP.not_in, delSetIds));
        }

        // 档案编号
        Set<String> setFileNumber = attFileQueryParam.getSetFileNumber();
        if (!CollectionUtils.isEmpty(setFileNumber)) {
            baseQFilter.and(new QFilter("number", "in", setFileNumber));
        }
        // 个人Id集
        Set<Long> personSetIds = attFileQueryParam.getPersonSetIds();
        if (!CollectionUtils.isEmpty(personSetIds)) {
            baseQFilter.and(new QFilter("person.id", QCP.in, personSetIds));
        }
        // 人员编号
        Set<Long> cmpPersonSetIds = attFileQueryParam.getCmpPersonSetIds();
        if (!CollectionUtils.isEmpty(cmpPersonSetIds)) {
            baseQFilter.and(new QFilter("cmpemp.id", QCP.in, cmpPersonSetIds));
        }
        // 任职信息编号
        Set<Long> empPersonSetIds = attFileQueryParam.getEmpPersonSetIds();
        if (!CollectionUtils.isEmpty(empPersonSetIds)) {
            baseQFilter.and(new QFilter("employee.id", QCP.in, empPersonSetIds));
        }
        // 任职经历编号
        Set<Long> depPersonSetIds = attFileQueryParam.getDepPersonSetIds();
        if (!CollectionUtils.isEmpty(depPersonSetIds)) {
            baseQFilter.and(new QFilter("depemp.id", QCP.in, depPersonSetIds));
        }
        // Full-text matching is added only when both a non-empty value and a property list are
        // set.
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getFuzzyQueryValue()) && attFileQueryParam.getFuzzyQueryProperties() != null) {
            QFilter ftLikeQFilter = QFilter.ftlike(attFileQueryParam.getFuzzyQueryValue(), attFileQueryParam.getFuzzyQueryProperties());
            baseQFilter.and(ftLikeQFilter);
        }
        Date startDate = attFileQueryParam.getStartDate();
        Date endDate = attFileQueryParam.getEndDate();
        // 属于考勤档案开始开始时间区间的数据同样纳入过滤范围
        baseQFilter.and(WTCHisServiceHelper.getAttFileDateQFilter(startDate, endDate));
        // Storing the result here is what lets baseQueryParamAttFile reuse it for every later
        // batch.
        attFileQueryParam.setqFilter(baseQFilter);
    }

    /**
     * 获取考勤档案数据权限过滤条件
     *
     * @return
     */
    public static QFilter getAttFileAuthQFilter() {
        // The id not equal to 0 base gives super users every row and is the anchor the data rule
        // is ANDed onto.
        QFilter qFilter = new QFilter("id", QCP.not_equals, 0);
        if(WtbsBusinessUtils.isSuperUser()){
            LOGGER.info("getAttFileAuthQFilter isSuperUser");
            return qFilter;
        }

        // 获取当前用户权限对象过滤
        QFilter authQFilter = HRAuthService.getInstance().getDataRule(RequestContext.get().getCurrUserId(), "wtam",
                "wtp_attfilebase", "47150e89000000ac", new HashMap<>(1));
        // The data rule above is requested for the current request user, app wtam and entity
        // wtp_attfilebase with an empty parameter map, and is logged before being ANDed in.
        LOGGER.info("attFile getDataRule QFilter{}",authQFilter==null?"null":authQFilter.toString());
        qFilter.and(authQFilter);
        return qFilter;
    }

    /**
     * .获取方案对应查询考勤档案表的字段
     *
     * @param attFileScheduleEnum the att file schedule enum
     * @return the query field
     */
    public static String getQueryField(AttFileScheduleEnum attFileScheduleEnum) {
        String attFileScheduleKey = attFileScheduleEnum.getKey();

        String bussinessField;
        // 以下方案是基础档案的，不分启用时间
        if ("card".equals(attFileScheduleEnum.getKey())
                || "mode".equals(attFileScheduleEnum.getKey())) {
            // card and mode are selected by key alone and every other schedule by its id subfield,
            // so key card gives card while another key k gives k.id.
            bussinessField = attFileScheduleKey;
        } else {
            bussinessField = WTCStringUtils.joinStr(new String[] {attFileScheduleKey, ".", "id"});
        }
        // Time-history schedules add bsed and bsled; others add startdate, enddate and busistatus,
        // so card without time history ends in startdate, enddate,busistatus.
        boolean timeHis = attFileScheduleEnum.isTimeHis();

        // 是否具有时间有效性
        if (timeHis) {
            bussinessField = WTCStringUtils.joinStr(new String[] {bussinessField, ",",
                "id, attfileid,attfileid.id,attfilevid, bsed, bsled"});
        } else {
            // 具备生效日期时间
            bussinessField = WTCStringUtils.joinStr(new String[] {bussinessField, ",",
                "id, attfileid,attfileid.id,attfilevid, startdate, enddate,busistatus"});
        }
        return bussinessField;
    }

    /**
     * .获取方案对应查询考勤档案表的过滤条件，包含对应字段
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @param isTimeHis 是否具有时间有效性
     * @return the date q filter
     */
    public static QFilter getDateQFilter(Date startDate, Date endDate, boolean isTimeHis) {
        // 是否具有时间有效性
        if (isTimeHis) {
            // Time-history schedules use the helper's default date fields; others are filtered on
            // startdate and enddate, the same pair getQueryField selects for them.
            return WTCHisServiceHelper.getDateQFilter(startDate, endDate);
        } else {
            // 具备生效日期时间
            return WTCHisServiceHelper.getDateQFilter(startDate, endDate, "startdate", "enddate");
        }
    }


    /**
     * 通过id批量查询
     *
     * @param properties the properties
     * @param fileIds    the attIds
     * @return the att file by ids
     */
    public static List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds) {
        int size = 16;
        if(!CollectionUtils.isEmpty(fileIds)){
            size = fileIds.size();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Batched through the same utility with a batch size of 5000 and properties as the shared
        // argument; fileIds is passed directly, not copied.
        WTCBatchHandleUtils.batchHandleCollection(result, fileIds, 5000, properties, AttFileQueryHelper::queryAttFilesByIds);
        return result;
    }

    /**
     * 通过id批量查询
     *
     * @param properties the properties
     * @param fileIds    the attIds
     * @param orderBy 排序规则
     * @return the att file by ids
     */
    public static List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds, String orderBy) {
        int size = 16;
        if(!CollectionUtils.isEmpty(fileIds)){
            size = fileIds.size();
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(size);
        // Ceiling division: 12001 ids give 12001 % 5000 = 2001, so 2 + 1 = 3 batches covering 0 to
        // 5000, 5000 to 10000 and 10000 to 12001; an empty list gives 0 batches and an empty
        // result.
        int index = fileIds.size() % 5000 > 0 ? fileIds.size() / 5000 + 1 : fileIds.size() / 5000;
        for (int i = 1; i <= index; i++){
            int minIndex = 5000 * (i -1);
            int maxIndex = Math.min(5000 * i, fileIds.size());
            // subList returns a view over fileIds, so the list must not be structurally changed
            // while the loop runs.
            List<Object> list = fileIds.subList(minIndex,maxIndex);
            // Ordering is applied inside each query, so the combined list is sorted within each
            // batch of 5000, and batches are appended in id-list order.
            result.addAll(queryAttFilesByIdsAndOrder(list, properties, orderBy));
        }
        return result;
    }

    private static List<DynamicObject> queryAttFilesByIds(List<Object> ids, String properties){
        // Without field names whole objects are loaded by primary key; with them only those fields
        // are read through an id in filter.
        if(HRStringUtils.isEmpty(properties)){
            return Arrays.stream(helper.loadDynamicObjectArray(ids.toArray())).collect(Collectors.toList());
        }
        return Arrays.stream(helper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", "in", ids)})).collect(Collectors.toList());
    }
    private static List<DynamicObject> queryAttFilesByIdsAndOrder(List<Object> ids, String properties,String orderBy){
        // As in queryAttFilesByIds, except that orderBy is used, and only when field names are
        // given.
        if(HRStringUtils.isEmpty(properties)){
            return Arrays.stream(helper.loadDynamicObjectArray(ids.toArray())).collect(Collectors.toList());
        }
        return Arrays.stream(helper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", "in", ids)},orderBy)).collect(Collectors.toList());
    }

    /**
     * Gets att file f 7 q filter.
     * @param queryParam the attFileQueryParam
     * @param pageSize the pageSize
     * @param pageNumber the pageNumber
     * @return the att file f7 q filter
     */
    public static QFilter getFileF7QFilter(AttFileQueryParam queryParam, int pageSize, int pageNumber){
        // The parameter's filter is run through queryAttFileDataSet, so paging counts one row per
        // boid, not one per version row.
        QFilter queryParamQFilterAll = getFileF7QFilter(queryParam);
        DataSet rows = queryAttFileDataSet(Collections.singletonList(queryParamQFilterAll));
        // 分页限制
        DataSet limit = rows.limit(pageNumber * pageSize, pageSize);
        List<Long> ids = Lists.newArrayListWithExpectedSize(pageSize);
        for (Row row : limit) {
            ids.add(row.getLong("id"));
        }
        // Both DataSets are closed once the ids are read; an empty page yields an id in filter
        // over an empty list.
        limit.close();
        rows.close();
        return new QFilter("id", QCP.in, ids);
    }

    /**
     * 获取考勤档案查询过滤条件
     * @param queryParam
     * @return the att file f7 q filter
     */
    public static QFilter getFileF7QFilter(AttFileQueryParam queryParam){
        if(queryParam == null){
            // A null parameter is replaced by one built with true and with its attendance status
            // cleared, so no attendstatus condition is added.
            queryParam = new AttFileQueryParam(true);
            queryParam.setAttStatus(null);
        }
        return getQueryParamQFilterAll(queryParam);
    }

    /**
     * 获取考勤档案多方案查询过滤条件
     * @param isTimeHis
     * @param attFileIds
     * @return the schedule common q filters
     */
    public static QFilter[] getScheduleCommonQFilter(boolean isTimeHis, List<Long> attFileIds){
        // 考勤档案id
        QFilter attFileIdFilter = new QFilter("attfileid.id", QCP.in, attFileIds);
        // 有效数据
        QFilter dataStatusFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        // 具有时间有效性
        QFilter timeHisFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        // 时间无效性
        QFilter notTimeHisFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // 有效业务数据
        QFilter validFilter = new QFilter("busistatus", QCP.equals, "1");

        // All four filters are built on each call; time-history schedules get the id, data status
        // and iscurrentversion "0" filters, others get iscurrentversion "1" plus busistatus "1".
        if (isTimeHis) {
            return new QFilter[]{attFileIdFilter, dataStatusFilter, timeHisFilter};
        } else {
            return new QFilter[]{attFileIdFilter, dataStatusFilter, notTimeHisFilter, validFilter};
        }
    }

    /**
     * .获取考勤档案查询时拼接的过滤参数
     *
     * @param scheduleEnum the att file schedule enum
     * @param queryParam   the att file query p
     * @return att file schedule query q filter
     */
    public static QFilter getAttFileScheduleQueryQFilter(AttFileScheduleEnum scheduleEnum, AttFileScheduleQueryParam queryParam) {
        // When the parameter carries a filter, the conditions below are ANDed onto that same
        // object, so this call changes it; otherwise a fresh id not equal to 0 filter is the base.
        QFilter qFilter = queryParam.getqFilter(); // 其他过滤条件
        if (qFilter == null) {
            qFilter = new QFilter("id", "!=",0L);
        }
        long boId = queryParam.getBoId();
        if (boId != 0) {
            // Here boId is matched against the schedule rows' attfileid.id, not against a boid
            // field.
            qFilter.and(new QFilter("attfileid.id", QCP.equals, boId));
        }
        Set<Long> fileBoIdSet = queryParam.getFileBoIdSet(); // 考勤档案id集合
        if (!CollectionUtils.isEmpty(fileBoIdSet)) {
            qFilter.and(new QFilter("attfileid.id", QCP.in, fileBoIdSet));
        }

        Set<String> fileHisStatus = queryParam.getFileHisStatus(); // 考勤档案数据状态
        if (!CollectionUtils.isEmpty(fileHisStatus)) {
            // File data status is checked through the attfilevid reference, separately from the
            // schedule row's own datastatus checked below.
            qFilter.and(new QFilter("attfilevid.datastatus", QCP.in, fileHisStatus));
        }

        Date startDate = queryParam.getStartDate();
        Date endDate = queryParam.getEndDate();
        QFilter dateQFilter = getDateQFilter(startDate, endDate, scheduleEnum.isTimeHis()); //时间段过滤
        qFilter.and(dateQFilter);

        // Time-history rows use isCurrentVersion(false) and others isCurrentVersion(true), unless
        // the parameter asks to skip the version check; the data status handling is the same in
        // both branches.
        if (scheduleEnum.isTimeHis()) { // 具有时间有效性
            // 判断当前数据是否为最新
            if (!queryParam.isIgnoreIsCurrentVersion()) { // 是 忽略当前版本字段过滤 则不过滤
                qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
            }
            Set<String> histSet = queryParam.getHisStatus(); // 数据状态
            if (!CollectionUtils.isEmpty(histSet)) {
                qFilter.and(new QFilter("datastatus", QCP.in, histSet));
            } else {
                qFilter.and(WTCHisServiceHelper.dataStatusValidQFilter());
            }
        } else { // 不具有时间有效性
            // 判断当前数据是否为最新
            if (!queryParam.isIgnoreIsCurrentVersion()) {
                qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
            }
            Set<String> histSet = queryParam.getHisStatus(); // 数据状态
            if (!CollectionUtils.isEmpty(histSet)) {
                qFilter.and(new QFilter("datastatus", QCP.in, histSet));
            } else {
                qFilter.and(WTCHisServiceHelper.dataStatusValidQFilter());
            }
            // Only schedules without time history are filtered on busistatus, which defaults to
            // "1" when no statuses are given.
            Set<String> busySet = queryParam.getBusyStatus();// 业务状态
            if (!CollectionUtils.isEmpty(busySet)) {
                qFilter.and(new QFilter("busistatus", QCP.in, busySet));
            } else {
                QFilter validFilter = new QFilter("busistatus", QCP.equals, "1");
                qFilter.and(validFilter);
            }
        }
        return qFilter;
    }


    /**
     * 构造查询考勤档案Id数据集
     *
     * @param qFilters
     * @return
     */
    public static DataSet queryAttFileDataSet(List<QFilter> qFilters) {
        QFilter[] qFilterArray = qFilters.toArray(new QFilter[0]);
        // Reads boid, bsed and id with no order, groups by boid and applies maxP on bsed with id,
        // giving one row per boid with an id column, which getFileF7QFilter reads.
        return QueryServiceHelper
                .queryDataSet(AttFileQueryHelper.class.getName(), "wtp_attfilebase", "boid, bsed, id", qFilterArray, null)
                .groupBy(new String[] {"boid"}, new boolean[] {true}).maxP("bsed", "id")
                .finish();
    }

    /**
     * 构造查询考勤档案Id数据集
     *
     * @param qFilters
     * @param top 查询条数上限
     * @return
     */
    public static DataSet queryAttFileDataSet(List<QFilter> qFilters, int top) {
        QFilter[] qFilterArray = qFilters.toArray(new QFilter[0]);
        // top is passed to the raw query before grouping, so it caps the rows read, not the number
        // of boids returned.
        return QueryServiceHelper
                .queryDataSet(AttFileQueryHelper.class.getName(), "wtp_attfilebase", "boid, bsed, id", qFilterArray, null, top)
                .groupBy(new String[] {"boid"}, new boolean[] {true}).maxP("bsed", "id")
                .finish();
    }

}
