/*
 * Answers attendance-file queries against the "wtp_attfilebase" entity through one shared
 * instance. Single and batch lookups hand filter building to AttFileQueryHelper, while paged F7
 * lookups first stack field-permission, organisation, file-type and data-status conditions onto
 * the query param's QFilter. After that they page matching ids through a DataSet and reload full
 * objects for the page. In-memory helpers then narrow already loaded files by date ranges. The F7
 * and custom-auth paths change the param object they receive, because every added condition goes
 * through addQFilter onto its qFilter.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.groupby.OrderBasedGroupByDataSet;
import kd.bos.algo.dataset.order.OrderDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class AttFileQueryServiceImpl implements IAttFileQueryService {
    private static final Log LOG = LogFactory.getLog(AttFileQueryServiceImpl.class);

    /**
     * Private so that the only instance is the one handed out by getInstance.
     */
    private AttFileQueryServiceImpl() {

    }

    /**
     * The JVM initialises this holder once, on the first getInstance call, which creates the
     * single instance lazily without explicit locking.
     */
    private static class AttFileQueryInstance {
        private static final AttFileQueryServiceImpl singleton = new AttFileQueryServiceImpl();
    }

    public static AttFileQueryServiceImpl getInstance() {
        return AttFileQueryInstance.singleton;
    }

    /**
     * Shared loader bound to the attendance-file entity; used by the single-record and count
     * lookups below.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper helperF7 = new HRBaseServiceHelper("wtp_attfilebasef7");

    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam attFileQueryParam) {
        // Goes through getFileDyList, which rewrites the param's filter before choosing a query
        // route.
        return getFileDyList(attFileQueryParam);
    }

    @Override
    public List<DynamicObject> queryAttFiles(List<AttFileQueryParam> attFileQueryParamList) {
        // Null or empty input returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(attFileQueryParamList)) {
            return Collections.emptyList();
        }
        QFilter qFilter = null;
        String properties = "";
        String orderBy = null;
        for (int i = 0; i < attFileQueryParamList.size(); i++) {
            AttFileQueryParam attFileQueryParam = attFileQueryParamList.get(i);
            QFilter getQFilter = AttFileQueryHelper.getQueryParamQFilterAll(attFileQueryParam);
            // The first param supplies the base filter, the selected properties and the order;
            // later params only add their filters with OR. For params A, B and C the query runs A
            // OR B OR C with A's properties and order.
            if (i == 0) {
                qFilter = getQFilter;
                if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
                    properties = attFileQueryParam.getProperties();
                }
                if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
                    orderBy = attFileQueryParam.getOrderBy();
                }
            } else {
                // Later filters are only joined when the first param produced a filter; otherwise
                // qFilter stays null and the check below returns an empty list.
                if (qFilter != null) {
                    qFilter.or(getQFilter);
                }
            }
        }
        if (qFilter == null) {
            return Collections.emptyList();
        }
        return AttFileQueryHelper.baseQueryAttFile(properties, new QFilter[]{qFilter}, orderBy);
    }


    private QFilter addPersonAndBoIdQFilter(AttFileQueryParam attFileQueryParam) {
        QFilter getQFilter = attFileQueryParam.getqFilter();
        Set<Long> attPersonSetIds = attFileQueryParam.getAttPersonSetIds();
        if (!CollectionUtils.isEmpty(attPersonSetIds)) {
            getQFilter.and(new QFilter("attperson.id", "in", attPersonSetIds));
        }
        Set<Long> boIds = attFileQueryParam.getSetBoIds();
        if (!CollectionUtils.isEmpty(boIds)) {
            getQFilter.and(new QFilter("boid", "in", boIds));
        }
        return getQFilter;
    }

    /**
     * Normalises the param's filter first, so the batch helpers below receive an already prepared
     * param.
     */
    private static List<DynamicObject> getFileDyList(AttFileQueryParam attFileQueryParam) {
        // 统一处理查询参数
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        // The person-id route is taken whenever that set is non-empty, so the bo-id route only
        // runs when no person ids are given.
        Set<Long> attPersonSetIds = attFileQueryParam.getAttPersonSetIds();
        if (!CollectionUtils.isEmpty(attPersonSetIds)) {
            return AttFileQueryHelper.batchQueryAttFilesByPersonIds(attPersonSetIds, attFileQueryParam);
        }
        Set<Long> setBoIds = attFileQueryParam.getSetBoIds();
        if (!CollectionUtils.isEmpty(setBoIds)) {
            return AttFileQueryHelper.batchQueryAttFilesByBoIds(setBoIds, attFileQueryParam);
        }
        //人员、业务id集合都为空时走基础查询
        return AttFileQueryHelper.baseQueryParamAttFile(attFileQueryParam.getProperties(), attFileQueryParam, null);
    }

    @Override
    public DynamicObject queryOneAttFiles(AttFileQueryParam attFileQueryParam) {
        // Normalises the filter first; the default order "bsed asc" puts the record with the
        // earliest bsed first.
        AttFileQueryHelper.setQueryParamQFilter(attFileQueryParam);
        String orderBy = "bsed asc";
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
            orderBy = attFileQueryParam.getOrderBy();
        }
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            return helper.queryOriginalOne(attFileQueryParam.getProperties(), new QFilter[]{attFileQueryParam.getqFilter()}, orderBy);
        }
        // Without a property list the full object is loaded, and orderBy is not passed on to this
        // call.
        return helper.loadDynamicObject(new QFilter[]{attFileQueryParam.getqFilter()});
    }

    @Override
    public DynamicObject queryOneAttFile(String properties, Object pk) {
        // A non-empty property list limits the fields read; otherwise the whole record is loaded
        // by primary key.
        if (HRStringUtils.isNotEmpty(properties)) {
            return helper.queryOriginalOne(properties, pk);
        }
        return helper.loadSingle(pk);
    }

    @Override
    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            return Collections.emptyList();
        }
        // A single id goes through queryOneAttFile; a missing record yields an empty list rather
        // than a list holding null.
        if (fileIds.size() == 1) {
            DynamicObject dynamicObject = getInstance().queryOneAttFile(properties, fileIds.get(0));
            if (dynamicObject == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(dynamicObject);
        }
        return AttFileQueryHelper.queryAttFileByIds(properties, fileIds);
    }

    @Override
    @Deprecated
    public Page<DynamicObject> queryAttFileF7(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize) {
        // Only the org permission of the ATTFILE page is applied here; no field-permission or
        // file-type filter is added.
        addFileF7OrgFilter(FileTypeEnum.ATTFILE, attFileQueryParam);
        return getFileF7DyPage(attFileQueryParam, pageStart, pageSize);
    }

    /**
     * Each step below ANDs its condition onto the param's qFilter before paging: field data rule,
     * then optional org restriction, then file type.
     */
    @Override
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam attFileF7QueryParam, int pageStart, int pageSize) {
        //添加档案字段权限
        addFileF7PermOrg(attFileF7QueryParam);
        //添加组织权限过滤
        addCustomOrgFilter(attFileF7QueryParam);
        // 添加档案类型过滤
        FileTypeEnum fileType = attFileF7QueryParam.getFileType();
        // A null file type adds no type condition, so every file type can match.
        if (fileType != null) {
            QFilter fileTypeQFilter = new QFilter("filetype", "=", fileType.getFileType());
            addQFilter(attFileF7QueryParam, fileTypeQFilter);
        }
        return getFileF7DyPage(attFileF7QueryParam, pageStart, pageSize);
    }

    private void addCustomOrgFilter(AttFileF7QueryParam attFileF7QueryParam) {
        // Runs only when org checking is requested and both formId and appId are present;
        // otherwise the filter is left unchanged.
        if (!attFileF7QueryParam.isOrgAuthCheck()) {
            return;
        }
        String formId = attFileF7QueryParam.getFormId();
        String appId = attFileF7QueryParam.getAppId();
        if (HRStringUtils.isEmpty(formId) || HRStringUtils.isEmpty(appId)) {
            return;
        }
        // The permission item string is the same one used by the other permission lookups in this
        // class.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(),
                appId,
                formId,
                "47150e89000000ac"
        );
        // A null result or full-org permission adds no condition; otherwise the org must be one of
        // the returned ids.
        if (hasPermOrgResult != null) {
            if (hasPermOrgResult.hasAllOrgPerm()) {
                return;
            }
            QFilter orgQFilter = new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
            addQFilter(attFileF7QueryParam, orgQFilter);
        }

    }

    private void addFileF7OrgFilter(FileTypeEnum fileTypeEnum, AttFileQueryParam attFileQueryParam) {
        // VCFILE uses its own page id, and every other type falls back to the ATTFILE page; the
        // app id is "wtabm" only when that page id equals "wtp_vafilebase", otherwise "wtam".
        String pageId = (FileTypeEnum.VCFILE == fileTypeEnum) ? FileTypeEnum.VCFILE.getPageId() : FileTypeEnum.ATTFILE.getPageId();
        String fileAppId = "wtp_vafilebase".equals(pageId) ? "wtabm" : "wtam";
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(),
                fileAppId,
                pageId,
                "47150e89000000ac"
        );
        if (hasPermOrgResult != null) {
            if (hasPermOrgResult.hasAllOrgPerm()) {
                return;
            }
            QFilter orgQFilter = new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
            addQFilter(attFileQueryParam, orgQFilter);
        }
    }

    private void addFileF7PermOrg(AttFileF7QueryParam attFileF7QueryParam) {
        String formId = attFileF7QueryParam.getFormId();
        String permField = attFileF7QueryParam.getPermField();
        String appId = attFileF7QueryParam.getAppId();
        // All three of formId, permField and appId must be non-empty, or no data rule is added.
        if (!HRStringUtils.isNotEmpty(formId) || !HRStringUtils.isNotEmpty(permField) || !HRStringUtils.isNotEmpty(appId)) {
            return;
        }
        // A userId of 0 means none was set, so the current user's id is used instead.
        long userId = attFileF7QueryParam.getUserId() == 0L
                ? UserServiceHelper.getCurrentUserId()
                : attFileF7QueryParam.getUserId();
        QFilter permQFilter = HRAuthService.getInstance().getDataRuleForBdProp(
                userId,
                appId,
                formId,
                permField,
                "47150e89000000ac",
                new HashMap<>());
        addQFilter(attFileF7QueryParam, permQFilter);
    }

    /**
     * Base filters go on first so that their flags and data-status condition are part of the
     * filter built on the next line.
     */
    private Page<DynamicObject> getFileF7DyPage(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize) {
        //设置基础过滤条件
        setF7BaseFilter(attFileQueryParam);
        QFilter queryParamQFilterAll = AttFileQueryHelper.getFileF7QFilter(attFileQueryParam);
        //查询用于分页的数据集，获取记录数及id集合
        DataSet rows = AttFileQueryHelper.queryAttFileDataSet(Collections.singletonList(queryParamQFilterAll));
        //有无排序属性时取数据集的方式不同
        int size;
        DataSet limit = null;
        List<Object> ids;
        try {
            // Both branches below produce the row count and the ordered id rows from which one
            // page is cut.
            if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
                // 按请求的排序分页：关联出排序字段后排序
                String[] orderBys = attFileQueryParam.getOrderBy().split(",");
                // Each clause is reduced to its field name: "bsed desc, org asc" gives fields bsed
                // and org, and the select list becomes "id,bsed,org".
                String[] orderFields = Arrays.stream(orderBys).map(orderBy -> orderBy.trim().split("\\s+")[0]).toArray(String[]::new);
                DataSet orderRows = QueryServiceHelper.queryDataSet(AttFileQueryHelper.class.getName(), "wtp_attfilebase",
                        "id," + String.join(",", orderFields), new QFilter[]{queryParamQFilterAll}, null);
                // Joins the order fields onto the id rows by id, then sorts with the original
                // clauses so their directions are kept.
                rows = rows.join(orderRows).on("id", "id").select(new String[]{"id"}, orderFields).finish().orderBy(orderBys);
                size = ((OrderDataSet) rows).getCopyStore().size();
            } else {
                // This cast expects the helper's DataSet to be an OrderBasedGroupByDataSet; a
                // different type makes it throw ClassCastException.
                size = ((OrderBasedGroupByDataSet) rows).getCopyStore().size();

            }
            //分页处理结果集
            int countStart = pageStart * pageSize;
            // pageStart is a zero-based page index: pageStart 2 with pageSize 20 skips 40 rows and
            // keeps at most 20.
            limit = rows.limit(countStart, pageSize);
            //获取id集合
            ids = Lists.newArrayListWithExpectedSize(Math.min(size, pageSize));
            for (Row row : limit) {
                ids.add(row.get("id"));
            }
        } finally {
            // Closing happens in finally so both datasets are released even if the join or the row
            // loop throws.
            if (limit != null) {
                limit.close();
            }
            rows.close();
        }
        //通过id集合查询返回分页数据
        List<DynamicObject> dynamicObjects;
        // With an order clause the reload receives that same clause, so the returned objects
        // follow the page's order; otherwise the plain id lookup is used.
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
            dynamicObjects = AttFileQueryHelper.queryAttFileByIds(attFileQueryParam.getProperties(), ids, attFileQueryParam.getOrderBy());
        } else {
            dynamicObjects = queryAttFileByIds(attFileQueryParam.getProperties(), ids);
        }
        Page<DynamicObject> page = new Page<>(pageSize, pageStart, dynamicObjects);
        // Totals are set only for a positive count and page size; the ceiling division turns 45
        // rows of 20 into (45 + 19) / 20 = 3 pages.
        if (size > 0 && pageSize > 0) {
            int totalPage = (size + pageSize - 1) / pageSize;
            page.setTotalRecord(size);
            page.setTotalPage(totalPage);
        }
        return page;
    }

    /**
     * Sets beCurrent and authCheck to false on the param itself, so the change stays with the
     * caller's object after the query.
     */
    private void setF7BaseFilter(AttFileQueryParam attFileQueryParam) {
        // F7查询不限当前档案，也不做授权校验
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // 只展示数据状态为1、2的档案
        QFilter dataStatusQFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2"));
        addQFilter(attFileQueryParam, dataStatusQFilter);
    }

    /**
     * The first condition becomes the param's filter; each later one is ANDed onto that existing
     * filter.
     */
    private void addQFilter(AttFileQueryParam attFileQueryParam, QFilter addQFilter) {
        QFilter qFilter = attFileQueryParam.getqFilter();
        if (qFilter == null) {
            attFileQueryParam.setqFilter(addQFilter);
        } else {
            qFilter.and(addQFilter);
        }
    }

    @Override
    public Page<DynamicObject> queryAttFile(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize) {
        // A null param gives an empty Page without querying.
        if (attFileQueryParam == null) {
            return new Page();
        }
        String properties = AttFileQueryParam.baseProperties;
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getProperties())) {
            properties = attFileQueryParam.getProperties();
        }
        String orderBy = "bsed";
        if (HRStringUtils.isNotEmpty(attFileQueryParam.getOrderBy())) {
            orderBy = attFileQueryParam.getOrderBy();
        }

        // The same filter array drives both the paged load and the count, so the totals match the
        // rows loaded.
        QFilter[] qFilters = {AttFileQueryHelper.getQueryParamQFilterAll(attFileQueryParam)};
        DynamicObject[] load = BusinessDataServiceHelper.load("wtp_attfilebase",
                properties, qFilters, orderBy, pageStart, pageSize);
        // An empty page, including a pageStart past the last page, returns an empty Page and skips
        // the count query.
        if (load == null || load.length == 0) {
            return new Page();
        }
        int count = helper.count("wtp_attfilebase", qFilters);
        Page<DynamicObject> page = new Page<>(pageSize, pageStart, Arrays.asList(load));
        if (count > 0 && pageSize > 0) {
            // Ceiling division: a count of 101 with pageSize 50 gives (101 + 49) / 50 = 3 pages.
            int totalPage = (count + pageSize - 1) / pageSize;
            page.setTotalRecord(count);
            page.setTotalPage(totalPage);
        }
        return page;
    }

    /**
     * 先根据生效日期筛选档案再根据结束日期筛选档案
     *
     * @param attFileList 待筛选档案
     * @param startDate   开始时间
     * @param endDate     结束时间
     * @return List<DynamicObject>
     */
    @Override
    public List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate) {
        // Null is returned as null and an empty list as itself. When both dates are null the list
        // comes back unfiltered.
        if (attFileList == null || attFileList.isEmpty()) {
            return attFileList;
        }
        if (startDate == null && endDate != null) {
            // Only an end date: keep files whose startdate and bsed are both on or before it.
            attFileList = attFileList.stream().filter(item -> item.getDate("startdate").compareTo(endDate) <= 0 && item.getDate("bsed").compareTo(endDate) <= 0).collect(Collectors.toList());
        } else if (startDate != null && endDate == null) {
            // Only a start date: keep files whose enddate and bsled are both on or after it.
            attFileList = attFileList.stream().filter(item -> item.getDate("enddate").compareTo(startDate) >= 0 && item.getDate("bsled").compareTo(startDate) >= 0).collect(Collectors.toList());
        } else if (startDate != null) {
            attFileList = attFileList.stream().filter(item -> item.getDate("startdate").compareTo(endDate) <= 0 && item.getDate("bsed").compareTo(endDate) <= 0
                    && item.getDate("enddate").compareTo(startDate) >= 0 && item.getDate("bsled").compareTo(startDate) >= 0).collect(Collectors.toList());
        }
        return attFileList;
    }

    /**
     * 根据生效时间区间筛选时间轴范围内的所有档案
     *
     * @param attFileList 待筛选档案
     * @param startDate   开始时间
     * @param endDate     结束时间
     * @return List<DynamicObject>
     */
    @Override
    public List<DynamicObject> filterAttFileByHisDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate) {
        // Unlike filterAttFileByDateRange, empty input gives an immutable empty list, and both
        // dates are mandatory.
        if (CollectionUtils.isEmpty(attFileList)) {
            return Collections.emptyList();
        }
        if (startDate == null || endDate == null) {
            throw new KDBizException("params startDate and endDate can not be null");
        }
        // Null entries are skipped; a file is kept when its bsed to bsled span overlaps the range,
        // with both ends inclusive.
        return attFileList.stream().filter(file -> file != null && file.getDate("bsed").compareTo(endDate) <= 0
                && file.getDate("bsled").compareTo(startDate) >= 0).collect(Collectors.toList());
    }

    @Override
    public Page<DynamicObject> queryFileF7ByFileVid(Set<Long> fileVidSet, AttFileF7QueryParam f7QueryParam, int pageStart, int pageSize) {
        // Null or empty input returns null, not an empty Page.
        if (fileVidSet == null || fileVidSet.isEmpty()) {
            return null;
        }
        // Version ids are resolved to their boid values, which replace any bo-id set already on
        // the param before the permission-checked F7 query runs.
        List<DynamicObject> fileBoidDys = queryAttFileByIds("boid", new ArrayList<>(fileVidSet));
        Set<Long> fileBoidSet = fileBoidDys.stream().map(fileBoidDy -> fileBoidDy.getLong("boid")).collect(Collectors.toSet());
        f7QueryParam.setSetBoIds(fileBoidSet);
        return this.queryAttFileF7WithPerm(f7QueryParam, pageStart, pageSize);
    }

    @Override
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam attFileF7QueryParam) {
        // Switches off the standard auth check and applies the field data rule and org restriction
        // instead. No file-type filter is added, and the result is unpaged.
        attFileF7QueryParam.setAuthCheck(false);
        addFileF7PermOrg(attFileF7QueryParam);
        addCustomOrgFilter(attFileF7QueryParam);
        return queryAttFiles(attFileF7QueryParam);
    }

    @Override
    public void setFileF7OrgPerm(FormShowParameter formShowParameter, String formId, String appId) {
        // Only stores the form and app ids as custom parameters under fixed keys; no permission is
        // checked here.
        formShowParameter.setCustomParam("fileF7FormId", formId);
        formShowParameter.setCustomParam("fileF7AppId", appId);
    }

    public Map<Long, String> queryPersonImgMap(List<Long> personIds) {
        // personIds must not be null, since its size is read first; ids with no person record are
        // absent from the map.
        Map<Long, String> retMap = Maps.newHashMapWithExpectedSize(personIds.size());
        List<DynamicObject> hrPersonDys = HRPIMServiceImpl.getInstance().listFieldsFilterInfoBatch(
                "id", personIds, "headsculpture", null, "hrpi_person");
        for (DynamicObject hrPersonDy : hrPersonDys) {
            // Maps each person id to its headsculpture value; a repeated id keeps the last value
            // read.
            retMap.put(hrPersonDy.getLong("id"), hrPersonDy.getString("headsculpture"));
        }
        return retMap;
    }
}
