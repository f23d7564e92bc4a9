/*
 * Supports time-and-attendance bill pages and operations through one shared instance. It looks up
 * attendance file records through AttFileQueryServiceImpl, with or without permission checks, and
 * classifies each file as usable or discarded from its usablestatus. It resolves which application
 * id permissions are checked against, and decides whether a bill was filed by or for the current
 * person. openBillList writes custom parameters that the opened list later reads back in
 * handleFilterContainerInit. Other helpers build page ids, permission filters, filters that
 * exclude departed attendance files, and readable date ranges, and copy extension fields between
 * objects by a naming convention.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.IWTCDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEntityEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.param.WTCSystemParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据通用服务
 */
public class BillCommonService {
    private static final Log LOG = LogFactory.getLog(BillCommonService.class);

    /**
     * Maps each bill form or entity id to one of five bill types (23 ids in all). It is built once
     * per instance and returned through ImmutableMap.copyOf, unlike the two numeric maps below,
     * which are plain HashMaps.
     */
    public final Map<String, WTCBillType> BILL_TYPE_MAP = getBillTypeMap();

    /**
     * Maps codes 1 to 5 to bill types. BILL_TYPE_MAP_WTC below is its exact inverse, so a change
     * to one map has to be mirrored in the other: 2 maps to VA here and VA maps to 2 there.
     */
    public final Map<Integer, WTCBillType> BILL_TYPE_MAP_WTSS = getBillTypeMapWTSS();

    public final Map<WTCBillType, Integer> BILL_TYPE_MAP_WTC = getBillTypeMapWTC();

    // 其他单据实体ID，权限校验应用标识为wtam
    private final static Set<String> OTHER_BILL_ENTITYID = new HashSet<>(16);
    // 其他单据权限校验应用标识
    private final static Map<String, String> OTHER_BILL_CHECKRIGHT_APPID = new HashMap<>(16);

    /**
     * Marker used by matchAllowExtBillEntryFields. A property is a candidate for copying only if
     * its name contains this text, and the base fields that pair with numbered variants must end
     * with it.
     */
    public static final String ALLOW_EXT_FIELDS_FUX = "_kxt";

    static {
        // 添加其他单据的实体表
        OTHER_BILL_ENTITYID.add("wtpm_supsignpc");
        // getAuthAppIdForFormPlugin reads this set. An entity listed here defaults to wtam instead
        // of wtss when no app id is given, and is the only kind of entity whose wtss or hssc app
        // id is remapped.
        OTHER_BILL_ENTITYID.add("wtpm_supsignpcquery");
        OTHER_BILL_ENTITYID.add("wtpm_supsignpcchange");
        // 出差
        OTHER_BILL_ENTITYID.add("wtam_busitripbill");
        OTHER_BILL_ENTITYID.add("wtam_busibillchange");
        // 加班申请
        OTHER_BILL_ENTITYID.add("wtom_overtimeapplybill");
        OTHER_BILL_ENTITYID.add("wtom_otbillchange");
        //请假
        OTHER_BILL_ENTITYID.add("wtabm_vaapply");
        //销假
        OTHER_BILL_ENTITYID.add("wtabm_vaupdate");
        //调班
        OTHER_BILL_ENTITYID.add("wts_swshiftbill");

        //key为按钮使用的appid、val为异动匹配的appid
        OTHER_BILL_CHECKRIGHT_APPID.put("wtss","wtam");
        // Both keys map to wtam. getAuthAppIdForFormPlugin applies this mapping only to entities
        // in OTHER_BILL_ENTITYID, while getOtherBillCheckRightAppId applies it to any app id.
        OTHER_BILL_CHECKRIGHT_APPID.put("hssc","wtam");
    }

    /**
     * Uses the holder-class idiom. The instance is created when Instance is first initialised, on
     * the first call, and JVM class initialisation makes that creation happen once.
     */
    public static BillCommonService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static BillCommonService INSTANCE = new BillCommonService();
    }

    /**
     * 根据档案业务数据ID，查档案业务数据的在用数据
     *
     * @param attFileBoId 档案关联业务的数据ID
     * @param entityId    报单数据所在实体
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    @Deprecated
    public DynamicObject getAttFileBoTop1(long attFileBoId, String entityId) {
        // Keeps the old single-entity signature. It fixes the permission field to attfilebasef7
        // and the app to wtam, and uses entityId as the permission form.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileAuthField("attfilebasef7");
        attr.setAttFileF7AuthAppId("wtam");
        attr.setAttFileF7AuthEntity(entityId);
        return getAttFileBoTop1(attFileBoId, attr);
    }

    /**
     * 根据档案业务数据ID，查档案业务数据的在用数据，取有权限范围的数据中查出的第一条数据
     *
     * @param attFileBoId 档案关联业务的数据ID
     * @param attr        UnifyBillApplyAttr
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr attr) {
        // Queries a one-element set and asks for the base properties plus attperson. The result
        // map is keyed by boid, so the loop returns the row for the queried id when the
        // permission-checked query found one.
        Map<Long, DynamicObject> attFileBoTop1Map = this.getAttFileBoTop1(Sets.newHashSet(attFileBoId),
                attr, WTCStringUtils.joinOnComma(AttFileQueryParam.baseProperties, "attperson"));
        // An empty map means either the file does not exist or the current user has no permission
        // on it. Callers cannot tell these cases apart from the null result.
        if (CollectionUtils.isEmpty(attFileBoTop1Map)) {
            return null;
        }
        for (Map.Entry<Long, DynamicObject> result : attFileBoTop1Map.entrySet()) {
            if (result.getValue() != null) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * 根据人员ID查所对应人员的Top1一条在用档案业务数据
     *
     * @param personIds      档案人员ID
     * @param attr           档案权限公共参数
     * @param baseProperties 自定义查询字段，为空则使用默认
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    public Map<Long, DynamicObject> getAttFileTop1ByPersonIds(Set<Long> personIds, UnifyBillApplyAttr attr,
                                                              String baseProperties) {
        // Delegates with an empty business-id set, so only the person filter applies to the query.
        if (CollectionUtils.isEmpty(personIds) || attr == null) {
            return Collections.emptyMap();
        }
        return getAttFileBoTop1(Collections.emptySet(), personIds, attr, baseProperties);
    }

    /**
     * 根据档案ID查所对应的Top1一条在用档案业务数据
     *
     * @param attFileBoId    档案业务数据ID
     * @param attr           档案权限公共参数
     * @param baseProperties 自定义查询字段，为空则使用默认
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    public Map<Long, DynamicObject> getAttFileBoTop1(Set<Long> attFileBoId, UnifyBillApplyAttr attr,
                                                     String baseProperties) {
        // Delegates with an empty person set, so only the business-id filter applies to the query.
        if (CollectionUtils.isEmpty(attFileBoId) || attr == null) {
            return Collections.emptyMap();
        }
        return getAttFileBoTop1(attFileBoId, Collections.emptySet(), attr, baseProperties);
    }

    /**
     * 根据人员ID或档案ID查所对应人员的Top1一条在用档案业务数据
     *
     * @param attFileBoIds   档案业务数据ID
     * @param attPersonIds   档案人员ID
     * @param attr           档案权限公共参数
     * @param baseProperties 自定义查询字段，为空则使用默认
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    public Map<Long, DynamicObject> getAttFileBoTop1(Set<Long> attFileBoIds, Set<Long> attPersonIds,
                                                     UnifyBillApplyAttr attr, String baseProperties) {
        // The query needs at least one non-empty id set and a non-null attr. Otherwise it returns
        // an immutable empty map without querying.
        if ((CollectionUtils.isEmpty(attFileBoIds) && WTCCollections.isEmpty(attPersonIds))
                || attr == null) {
            return Collections.emptyMap();
        }
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // When baseProperties is null or empty, the param keeps its default property list.
        if (!HRStringUtils.isEmpty(baseProperties)) {
            attFileQueryParam.setProperties(baseProperties);
        }
        // Either filter, or both, can be set. The two public overloads above each pass one empty
        // set, so only one filter is active in those calls.
        if (WTCCollections.isNotEmpty(attPersonIds)) {
            attFileQueryParam.setPersonSetIds(attPersonIds);
        }
        if (WTCCollections.isNotEmpty(attFileBoIds)) {
            attFileQueryParam.setSetBoIds(attFileBoIds);
        }
        // Permission comes from attr: the app id, the form whose permission is checked, and the
        // permission field. Both data-permission and org-permission checks are on.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAppId(attr.getAttFileF7AuthAppId());
        attFileQueryParam.setFormId(attr.getAttFileF7AuthEntity());
        attFileQueryParam.setPermField(attr.getAttFileAuthField());
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        // Includes status "-1" rows as well as "0" rows. judgeAttFile and getAttFileBoDyList
        // report any row whose status is not "0" as not effective.
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);

        // Reads a single page of up to 99999 rows from offset 0. Rows past that page never reach
        // the result map.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance()
                .queryAttFileF7WithPerm(attFileQueryParam, 0, 99999);
        List<DynamicObject> attFileF7VersionDyList = dynamicObjectPage.getListRecords();
        if (CollectionUtils.isEmpty(attFileF7VersionDyList)) {
            return Collections.emptyMap();
        }
        LOG.info("BillCommonService_haveAttFileRight getAttFileBoTop1_ID.size", attFileF7VersionDyList.size());
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(attFileF7VersionDyList.size());
        // Keys each row by boid. If several rows share a boid, the one later in the list replaces
        // the earlier one.
        for (DynamicObject attFileF7VersionDy : attFileF7VersionDyList) {
            long boId = attFileF7VersionDy.getLong("boid");
            result.put(boId, attFileF7VersionDy);
        }
        LOG.info("BillCommonService_getAttFileBoTop1 result.size = {}", result.size());
        return result;
    }

    /**
     * 是否有档案的权限
     *
     * @param attFileBoId 档案业务数据ID
     * @param appId       应用编码
     * @param formId      单据标识
     * @param permField   字段
     * @return boolean
     */
    public boolean haveAttFileRight(long attFileBoId, String appId, String formId, String permField) {
        // Runs a custom-auth query that adds the data rule from getAttFileAuthQFilter on top of
        // the app, form and field permission settings. It returns true as soon as at least one
        // matching row comes back.
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setBoId(attFileBoId);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        // A null attendance status leaves that condition off the query, as in the other file
        // queries in this service.
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setAppId(appId);
        attFileQueryParam.setFormId(formId);
        attFileQueryParam.setPermField(permField);
        attFileQueryParam.setqFilter(getAttFileAuthQFilter(appId, formId, permField));

        LOG.info("BillCommonService_haveAttFileRight attFileQueryParam = {}", JSON.toJSONString(attFileQueryParam));
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance()
                .queryAttFilesByCustomAuth(attFileQueryParam);
        return !CollectionUtils.isEmpty(dynamicObjects);
    }

    /**
     * 获取自定义数据筛选器，根据当前用户返回权限方案筛选器
     *
     * @param appNum     appId
     * @param entityNum  formId
     * @param permField  字段标识
     * @return kd.bos.orm.query.QFilter
     */
    @Deprecated
    public QFilter getAttFileAuthQFilter(String appNum, String entityNum, String permField) {
        // Asks HRCSMServiceImpl for the current user's data rule on the given base-data property.
        LOG.info("BillCommonService_getAttFileAuthQFilter appNum={}, entityNum = {},permField = {}", appNum, entityNum, permField);
        QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(
                UserServiceHelper.getCurrentUserId(),
                appNum, entityNum, permField, "47150e89000000ac",
                null);
        // 这里的权限方案不应该为Null，如果为Null则为异常情况
        if (dataRuleForBdProp == null) {
            // The fallback "1 = 1" matches every row, so a missing rule adds no restriction to the
            // query.
            return new QFilter("1", "=", 1);
        }
        return dataRuleForBdProp;
    }

    /**
     * 是否需要微服务校验 【含冲突校验】
     *
     * @param entity
     * @return false:校验（原平台校验） true：不校验
     */
    @Deprecated
    public static boolean ifUnCheckAuth(String entity) {
        // Returns false for every entity and only logs the entity id, so callers always take the
        // platform's own check.
        LOG.info("BillCommonService_ifUnCheckAuth entity={}", entity);
        return false;
    }

    /**
     * Several form ids share one type, for example the self, agent, mobile and approval forms of
     * leave all map to VA.
     */
    private static Map<String, WTCBillType> getBillTypeMap() {
        Map<String, WTCBillType> map = Maps.newHashMapWithExpectedSize(30);
        map.put("wtabm_vaapplyself", WTCBillType.VA);
        map.put("wtabm_vaapply", WTCBillType.VA);
        map.put("wtabm_vaapplymob_self", WTCBillType.VA);
        map.put("wtabm_vaapplymob", WTCBillType.VA);
        map.put("wtabm_vaapplyappro", WTCBillType.VA);
        map.put("wtabm_vaupdateappro", WTCBillType.VA);
        map.put("wtabm_vaapplyappro_self", WTCBillType.VA);
        map.put("wtom_otbillself", WTCBillType.OT);
        map.put("wtom_overtimeapplybill", WTCBillType.OT);
        map.put("wtom_otbillselef_m", WTCBillType.OT);
        map.put("wtom_otbillother_m", WTCBillType.OT);
        map.put("wtam_busitripselfbill", WTCBillType.BU);
        map.put("wtam_busitripbill", WTCBillType.BU);
        map.put("wtam_busitripselfbillmob", WTCBillType.BU);
        map.put("wtam_busitripbillmob", WTCBillType.BU);
        map.put("wtpm_supsignself", WTCBillType.SU);
        map.put("wtpm_supsignpc", WTCBillType.SU);
        map.put("wtpm_supsignself_m", WTCBillType.SU);
        map.put("wtpm_supsignpc_addm", WTCBillType.SU);
        map.put("wts_swshiftselfbill", WTCBillType.SW);
        map.put("wts_swshiftbill", WTCBillType.SW);
        map.put("wts_swshiftselfbill_m", WTCBillType.SW);
        map.put("wts_swshiftbill_m", WTCBillType.SW);
        return ImmutableMap.copyOf(map);
    }

    private static Map<Integer, WTCBillType> getBillTypeMapWTSS() {
        Map<Integer, WTCBillType> map = Maps.newHashMap();
        map.put(1, WTCBillType.BU);
        map.put(2, WTCBillType.VA);
        map.put(3, WTCBillType.OT);
        map.put(4, WTCBillType.SU);
        map.put(5, WTCBillType.SW);
        return map;
    }

    private static Map<WTCBillType, Integer> getBillTypeMapWTC() {
        Map<WTCBillType, Integer> map = Maps.newHashMap();
        map.put(WTCBillType.BU, 1);
        map.put(WTCBillType.VA, 2);
        map.put(WTCBillType.OT, 3);
        map.put(WTCBillType.SU, 4);
        map.put(WTCBillType.SW, 5);
        return map;
    }


    /**
     * 校验HomePageapi，是否存在对应的formId
     *
     * @param event 请求事件
     * @return
     */
    public boolean hasFormId(BeforeShowApplyPageEvent event) {
        // Null-safe chain. A null event, a null show parameter, or a blank form id all give false.
        return event != null
                && event.getFormShowParameter() != null
                && StringUtils.isNotBlank(event.getFormShowParameter().getFormId());
    }

    /**
     * 是否有对应的单据权限
     *
     * @param appId  应用ID
     * @param formId 标识
     */
    public boolean hasViewRight(String appId, String formId) {
        // Grants view rights when the permission result says all orgs are allowed, or when it
        // lists at least one org. A null result gives false.
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId,
                formId);
        return result != null && (result.hasAllOrgPerm()
                || !CollectionUtils.isEmpty(result.getHasPermOrgs()));
    }

    /**
     * 是否有对应的单据权限，固定appId=wtss
     *
     * @param formId 标识
     * @return
     */
    public boolean hasViewRightForTeamHome(String formId) {
        // Same rule as hasViewRight, with the app fixed to wtss.
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtss",
                formId);
        return result != null && (result.hasAllOrgPerm()
                || !CollectionUtils.isEmpty(result.getHasPermOrgs()));
    }

    /**
     * Takes the app id from the view's show parameter and the entity id from the view itself. Both
     * view and show parameter must be non-null.
     */
    public void initBillImportData(IFormView view, List<Map<String, Object>> sourceDataList,
                                   Map<String, DynamicObject> numberTop1Map, Map<String, DynamicObject> numberPersonMap,
                                   Map<String, DynamicObject> numberAttFileBoMap) {
        String appId = view.getFormShowParameter().getAppId();
        String entityId = view.getEntityId();
        initBillImportData(appId, entityId, sourceDataList, numberTop1Map, numberPersonMap, numberAttFileBoMap);
    }


    /**
     * 单据导入，便于处理多人，优化性能， 拼装好 档案的map 和人员的map，方便后续解析获取其关联字段。
     *
     * @param appId      权限标识的应用编码
     * @param entityId   权限标识的实体标识
     */
    public void initBillImportData(String appId, String entityId, List<Map<String, Object>> sourceDataList,
                                   Map<String, DynamicObject> numberTop1Map, Map<String, DynamicObject> numberPersonMap,
                                   Map<String, DynamicObject> numberAttFileBoMap) {
        // An empty or null source list leaves all three output maps untouched.
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return;
        }
        Set<String> queryAttFileNumber = Sets.newHashSetWithExpectedSize(sourceDataList.size());
        for (Map<String, Object> stringObjectMap : sourceDataList) {
            // Each row's attfilebasef7 value is read as a JSONObject with a number key. Rows
            // without it, or with an empty number, are skipped, and duplicate numbers collapse in
            // the set.
            JSONObject attFileF7NumberJson = (JSONObject) stringObjectMap.get("attfilebasef7");
            if (attFileF7NumberJson != null && !HRStringUtils.isEmpty((String) attFileF7NumberJson.get("number"))) {
                queryAttFileNumber.add((String) attFileF7NumberJson.get("number"));
            }
        }
        initBillImportData(appId, entityId, queryAttFileNumber,
                numberTop1Map, numberPersonMap, numberAttFileBoMap);
    }

    /**
     * 单据导入，便于处理多人，优化性能， 拼装好 档案的map 和人员的map，方便后续解析获取其关联字段。
     *
     * @param entityId         权限标识的实体标识
     */
    public void initBillImportData(String appId, String entityId, Set<String> queryAttFileNumber,
                                   Map<String, DynamicObject> numberTop1Map,
                                   Map<String, DynamicObject> numberPersonMap, Map<String, DynamicObject> numberAttFileBoMap) {
        // Fills three caller-owned maps keyed by file number. The first two come from a query
        // without permission checks on the current version, and the third from the
        // permission-checked top-1 lookup. A number the user may not see therefore still appears
        // in numberAttFileBoMap and numberPersonMap but not in numberTop1Map.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetFileNumber(queryAttFileNumber);
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // No matching files leaves all three maps unchanged.
        if (CollectionUtils.isEmpty(attFileBoDyList)) {
            return;
        }
        // Collects the boids of the found rows, which feed the permission-checked lookup below.
        Set<Long> boIds = attFileBoDyList.stream().map(dynamicObject -> dynamicObject.getLong("boid"))
                .collect(Collectors.toSet());
        // If two rows share a number, the later row wins in both maps.
        for (DynamicObject attFileBoDy : attFileBoDyList) {
            String number = attFileBoDy.getString("number");
            numberAttFileBoMap.put(number, attFileBoDy);
            DynamicObject attPerson = attFileBoDy.getDynamicObject("attperson");
            numberPersonMap.put(number, attPerson);
        }
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(appId);
        attr.setAttFileF7AuthEntity(entityId);
        attr.setAttFileAuthField("attfilebasef7");
        // Passing null for baseProperties keeps the query's default property list.
        Map<Long, DynamicObject> attFileBoTop1Map = this.getAttFileBoTop1(boIds, attr, null);
        for (Map.Entry<Long, DynamicObject> attFileBoTop1 : attFileBoTop1Map.entrySet()) {
            // Keys the top-1 map by the returned row's own number, which may differ from the
            // number that was imported if the versions differ.
            String number = attFileBoTop1.getValue().getString("number");
            numberTop1Map.put(number, attFileBoTop1.getValue());
        }
    }

    /**
     * 查询单据的档案业务数据是被停用、删除的数据 </p>
     * 档案业务ID、档案编号
     */
    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        // Gathers the ids of the non-empty attfile values on the entities, then keeps only files
        // whose current usablestatus is not "0". The result maps id to file number.
        Set<Long> set = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            DynamicObject attFileDy = formEntity.getDynamicObject("attfile");
            if (!HRObjectUtils.isEmpty(attFileDy)) {
                set.add(attFileDy.getLong("id"));
            }
        }
        return getAttFileBoDyList(set);
    }

    /**
     * Queries current versions without permission checks and keeps the rows with status other than
     * "0". For example, rows {id 1 status "0", id 2 status "-1"} give {2: number of row 2}. Keys
     * are the returned rows' id values.
     */
    public Map<Long, String> getAttFileBoDyList(Set<Long> set) {
        List<DynamicObject> attFileBoDyList = getCurrAttFileNotAuthByBoIds(set);
        Map<Long, String> discardMap = Maps.newHashMapWithExpectedSize(set.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            if (!HRStringUtils.equals("0", attFileDy.getString("usablestatus"))) {
                discardMap.put(attFileDy.getLong("id"), attFileDy.getString("number"));
            }
        }
        return discardMap;
    }

    /**
     * 查询单据的档案业务数据是被停用、删除的数据 </p>
     * 档案业务ID、档案名称与编号
     */
    public Map<Long, Tuple<String, String>> getDiscardAttFileBoId(List<DynamicObject> billDys) {
        // Works like the ExtendedDataEntity overload, but the value is the name and number pair
        // from BatchBillUnifyService.getAttFileNameNumber.
        Set<Long> set = Sets.newHashSetWithExpectedSize(billDys.size());
        for (DynamicObject billDy : billDys) {
            DynamicObject attFileDy = billDy.getDynamicObject("attfile");
            if (!HRObjectUtils.isEmpty(attFileDy)) {
                set.add(attFileDy.getLong("id"));
            }
        }
        List<DynamicObject> attFileBoDyList = getCurrAttFileNotAuthByBoIds(set);
        Map<Long, Tuple<String, String>> discardMap = Maps.newHashMapWithExpectedSize(set.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            if (!HRStringUtils.equals("0",
                    attFileDy.getString("usablestatus"))) {
                Tuple<String, String> attFileNameNumber = BatchBillUnifyService.getInstance()
                        .getAttFileNameNumber(attFileDy);
                discardMap.put(attFileDy.getLong("id"), attFileNameNumber);
            }
        }
        return discardMap;
    }


    /**
     * Current version only, no permission checks, and only id, number, textname and usablestatus
     * loaded. Callers can read only those four fields from the returned rows.
     */
    private List<DynamicObject> getCurrAttFileNotAuthByBoIds(Set<Long> boids) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,number,textname,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(boids);
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 判断档案是否有效 有效则null
     */
    public String judgeAttFile(DynamicObject attFileDy, String billName) {
        // Callers treat a null result as valid. A missing file gives the empty-file message, and
        // any status other than "0" gives the not-effective message with the file's number.
        if (attFileDy == null) {
            return BillUnifyKDStringHelper.emptyAttFile(billName);
        }
        if (!HRStringUtils.equals("0", attFileDy.getString("usablestatus"))) {
            return BillUnifyKDStringHelper.notEffAttFile(billName, attFileDy.getString("number"));
        }
        return null;
    }


    /**
     * 获取权限校验使用的应用标识
     *
     * @param formView    页面FormView
     */
    public String getAuthAppIdForFormPlugin(IFormView formView) {
        // Gives an empty string for a null view, while the FormShowParameter overload gives wtam
        // for a null parameter.
        if (formView == null) {
            return "";
        }
        return getAuthAppIdForFormPlugin(formView.getFormShowParameter());
    }

    /**
     * 获取权限校验使用的应用标识，并写回自定义参数checkRightAppId
     *
     * @param showParameter 页面FormShowParameter
     */
    public String getAuthAppIdForFormPlugin(FormShowParameter showParameter) {
        if (showParameter == null) {
            LOG.info("getAuthAppIdForFormPlugin showParameter is null");
            // A null parameter gives wtam, and nothing is written back.
            return "wtam";
        }
        // 入参优先使用自定义参数：checkRightAppId
        String checkRightAppId = (String) showParameter.getCustomParam("checkRightAppId");
        LOG.info("getAuthAppIdForFormPlugin checkRightAppId:{}", checkRightAppId);
        // 初始单据实体（根据入参）
        String entityId = "";
        // A list page takes its entity from the bill form id. A bill page takes it from the form
        // config, and stays empty when there is no config.
        if (showParameter instanceof ListShowParameter) {
            // 列表界面
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            entityId = listShowParameter.getBillFormId();
        } else {
            // 单据界面
            if (showParameter.getFormConfig() != null) {
                entityId = showParameter.getFormConfig().getEntityTypeId();
            }
        }
        // Order of choice: the checkRightAppId custom param first, then the page's app id, then
        // wtam for entities in OTHER_BILL_ENTITYID and wtss for all others.
        if (HRStringUtils.isEmpty(checkRightAppId)) {
            // 自定义参数未传，使用应用编码
            checkRightAppId = showParameter.getAppId();
            LOG.info("getAuthAppIdForFormPlugin appId:{}", checkRightAppId);
            if (HRStringUtils.isEmpty(checkRightAppId)) {
                // 未传递入参，则根据实体是否为其他单据，分别为wtam或wtss
                checkRightAppId = OTHER_BILL_ENTITYID.contains(entityId) ? "wtam" : "wtss";
            }
        }
        // 其他单据按映射的应用标识校验权限
        Set<String> appIds = OTHER_BILL_CHECKRIGHT_APPID.keySet();
        // Example: an overtime bill list opened with app id wtss gives wtam. A self-service leave
        // form opened with wtss stays wtss, because its entity is not in the set.
        if (appIds.contains(checkRightAppId) && OTHER_BILL_ENTITYID.contains(entityId)) {
            checkRightAppId = OTHER_BILL_CHECKRIGHT_APPID.get(checkRightAppId);
        }
        // Writes the result back so later calls on the same parameter start from it. Applying the
        // mapping again changes nothing, because wtam is not a mapping key.
        showParameter.setCustomParam("checkRightAppId", checkRightAppId);
        LOG.info("getAuthAppIdForFormPlugin final_checkRightAppId:{}", checkRightAppId);
        return checkRightAppId;
    }

    /**
     * 其他单据权限校验时，权限点类别
     *
     * @param appId 应用id
     */
    public String getOtherBillCheckRightAppId(String appId) {
        // 按映射的应用标识校验权限
        Set<String> appIds = OTHER_BILL_CHECKRIGHT_APPID.keySet();
        // Unlike getAuthAppIdForFormPlugin, this does not check the entity. Any wtss or hssc id
        // becomes wtam, and every other value, null included, is returned unchanged.
        if (appIds.contains(appId)) {
            appId = OTHER_BILL_CHECKRIGHT_APPID.get(appId);
        }
        return appId;
    }

    /**
     * 是否由工作流过来的
     *
     * @param formView
     */
    public boolean sourceWF(IFormView formView) {
        // A null view counts as coming from workflow. Otherwise only the exact SOURCE value "WF"
        // does.
        if (formView == null) {
            return true;
        }
        Object source = formView.getFormShowParameter().getCustomParam("SOURCE");
        return "WF".equals(source);
    }

    /**
     * 判断当前登记单所对应的异动登记类型，考勤档案人员取当前用户
     *
     * @param billDy 登记单据
     * @return BillApplyTypePlusEnum
     */
    public BillApplyTypePlusEnum getBillApplyTypePlus(DynamicObject billDy) {
        // Passing 0L makes the overload below fall back to BillUnifyService.getUserId() for the
        // current person.
        return getBillApplyTypePlus(billDy, 0L);
    }

    /**
     * 获取当前考勤档案能进行的异动操作类型
     * 异动情况分类：
     * 1、自己为自己操作
     * 2、自己为他人操作
     * 3、他人为自己操作
     * 4、他人为他人操作
     *
     * @param billDy 登记单据
     * @param curAttPersonId 当前考勤档案人员ID，为空或0时根据当前用户获取
     * @return BillApplyTypePlusEnum
     */
    public BillApplyTypePlusEnum getBillApplyTypePlus(DynamicObject billDy, Long curAttPersonId) {
        // Works as a decision table. When applytyperadio is true and the bill's personid equals
        // the current person, the result is OTHER_FOR_ME whatever the creator. Otherwise the
        // creator decides: ME_FOR_OTHER if the current user created it, OTHER_FOR_OTHER if not.
        // When the radio is false, the creator alone decides between ME_FOR_SELF and
        // OTHER_FOR_HERSELF.
        boolean applyTypeRadio = billDy.getBoolean("applytyperadio");
        long creatorId = billDy.getLong("creator.id");
        // Compares the bill creator with the user of the current request context, not with the
        // attendance person.
        boolean createByMe = creatorId == RequestContext.get().getCurrUserId();
        BillApplyTypePlusEnum applyTypeEnum = null;
        // 为我/为他人 异动类型
        if (applyTypeRadio) {
            long applyPersonId = billDy.getLong("personid.id");
            // 当前考勤档案
            long attPersonId = 0L;
            // 1、若外部有传入考勤档案ID，则取其为界面异动情况的当前考勤档案
            if (curAttPersonId != null && curAttPersonId != 0L) {
                // A caller-supplied non-zero person id takes precedence. Otherwise getUserId() is
                // used, or 0 when it returns null.
                attPersonId = curAttPersonId;
            } else {
                // 2、外部未传考勤档案ID，则需根据当前用户获取考勤档案ID
                Long userId = BillUnifyService.getUserId();
                if (userId != null) {
                    attPersonId = userId;
                }
            }
            // 申请人即当前考勤档案人员
            if (applyPersonId == attPersonId) {
                // Example: personid 100 and current person 100 gives OTHER_FOR_ME. Personid 200,
                // created by the current user, gives ME_FOR_OTHER.
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_ME;
            }
            // 自己为他人
            else if (createByMe) {
                applyTypeEnum = BillApplyTypePlusEnum.ME_FOR_OTHER;
            }
            // 他人为他人
            else {
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_OTHER;
            }
        }
        // 为自己 异动类型
        else {
            // 自己为自己
            if (createByMe) {
                applyTypeEnum = BillApplyTypePlusEnum.ME_FOR_SELF;
            }
            // 他人为自己
            else {
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_HERSELF;
            }
        }
        return applyTypeEnum;
    }


    /**
     * 用于 档案版本发生变更后的业务单据的更新 </p>
     *
     * @param formView            当前单据的FormView
     * @param dataModel           当前单据的DataModel （未保存的最新的）
     * @param unifyBillApplyAttr  当前单据的UnifyBillApplyAttr
     */
    public void showAttFileChangeInfoAndUpdate(IFormView formView, IDataModel dataModel, UnifyBillApplyAttr unifyBillApplyAttr) {
        // Checks the model's file against the latest version the user may see. It throws when
        // view, model, attfile or attfilebasef7 is missing. When no permitted version exists it
        // only shows an error.
        if (formView == null || dataModel == null) {
            LOG.warn("showAttFileChangeInfoAndUpdate formView 与 dataModel 不可为空，入参错误。");
            throw new KDBizException(ResManager.loadKDString("入参错误，请按要求填写“formView”、“dataModel”。",
                    "BillCommonService_2", "wtc-wtbs-business", new Object[0]));
        }
        // 模型的档案业务ID
        DynamicObject attFileBoDy = (DynamicObject) dataModel.getValue("attfile");
        Long attFileBoId = null;
        if (attFileBoDy != null) {
            attFileBoId = (Long) attFileBoDy.getLong("id");
        }
        // 模型的档案业务版本ID
        DynamicObject attFileVersionDy = (DynamicObject) dataModel.getValue("attfilebasef7");
        Long attFileVersionId = null;
        if (attFileVersionDy != null) {
            attFileVersionId = (Long) attFileVersionDy.getLong("id");
        }
        if (attFileBoId == null || attFileVersionId == null) {
            LOG.warn("showAttFileChangeInfoAndUpdate 模型的档案业务版本与数据版本不可为空。");
            throw new KDBizException(ResManager.loadKDString("模型的档案业务版本与数据版本不可为空。",
                    "BillCommonService_0", "wtc-wtbs-business", new Object[0]));
        }
        // Uses the permission-checked top-1 lookup with the caller's attr, so a file the user
        // cannot see counts as "no permission".
        DynamicObject attFileVersion = getAttFileBoTop1(attFileBoId, unifyBillApplyAttr);
        if (attFileVersion == null) {
            String message = ResManager.loadKDString("无该档案的权限。",
                    "BillCommonService_3", "wtc-wtbs-business", new Object[0]);
            formView.showErrorNotification(message);
            return;
        }
        Long newAttfile = (Long) attFileVersion.getLong("id");
        // Long.equals compares values. The model is updated before the confirm box is shown, and
        // the box offers only OK, so it informs the user rather than asking.
        if (!newAttfile.equals(attFileVersionId)) {
            // 此时 页面的版本比最新的版本旧/不同，修改页面的档案版本ID
            dataModel.setValue("attfilebasef7", newAttfile);
            String message = ResManager.loadKDString("最新档案版本已发生变更，请确认变更。",
                    "BillCommonService_1", "wtc-wtbs-business", new Object[0]);
            formView.showConfirm(message, MessageBoxOptions.OK);
        }
    }


    /**
     * 根据登记单进行打开的类型；
     *
     * @param billDy
     * @return
     */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject billDy) {
        // Passes a null view, leaving the choice of current person to
        // BillUnifyService.getUserId(view).
        return billChangeOpenType(billDy, null);
    }

    /**
     * 根据登记单进行打开的类型；
     *
     * @param billDy 登记单据(单据标识对应强类型)
     * @return
     */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject billDy, IFormView view) {
        // 单据登记类型
        Long currentPersonId = BillUnifyService.getUserId(view);
        long cPersonId = currentPersonId == null ? 0 : currentPersonId;
        // Reads applytyperadio as a string here and compares it with the SELF code, while
        // getBillApplyTypePlus reads the same field as a boolean.
        String applytype = billDy.getString("applytyperadio");
        // 考勤档案（为谁申请）
        DynamicObject personDy = billDy.getDynamicObject("personid");
        long personId = personDy == null ? 0 : personDy.getLong("id");
        LOG.info("BillCommonService_billChangeOpenType applytype ={},personId = {},cPersonId = {}", applytype, personId, cPersonId);
        // 登记类型为自己 并且当前人员就为考勤档案的 认为是为自己申请
        if (personId == cPersonId && HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
            LOG.info("BillCommonService_billChangeOpenType BillApplyTypeEnum.SELF");
            return BillApplyTypeEnum.SELF;
        } else {
            // 其它情况认为是为他人申请
            LOG.info("BillCommonService_billChangeOpenType BillApplyTypeEnum.OTHER");
            return BillApplyTypeEnum.OTHER;
        }
    }

    /**
     * 根据父页面的业务数据相关参数，为子页面生成相关的pageId
     *
     * @param currentView    当前界面View
     * @param showParameter  跳转界面ShowParameter
     */
    public static String generatePageIdForListOp(IFormView currentView, FormShowParameter showParameter) {
        // Pages for an existing bill get a stable id: parent page id, form id and primary key.
        // Reopening the same bill from the same parent therefore gives the same page id. All other
        // pages get a new random long suffix.
        String pageId;
        if (showParameter instanceof BillShowParameter) {
            // 单据详情界面
            Object pkValue = ((BillShowParameter) showParameter).getPkId();
            if (pkValue == null) {
                pageId = currentView.getPageId() + "_" + ID.genLongId();
            } else {
                if (pkValue instanceof String) {
                    // Example: parent "p1", form "wtabm_vaapply" and key "12/3" give
                    // "p1_wtabm_vaapply_123".
                    pkValue = pkValue.toString().replace("/", "");
                }
                String billFormId = showParameter.getFormId();
                pageId = currentView.getPageId() + "_" + billFormId + "_" + pkValue;
            }
        } else {
            // 详情之外的所有情况
            pageId = currentView.getPageId() + '_' + ID.genLongId();
        }
        return pageId;
    }

    public static ListShowParameter openBillList(OpenBillListParam param) {
        // A null param, or an ER_BILL type, returns a bare ListShowParameter with no form set.
        if (param == null) {
            return new ListShowParameter();
        }
        // 单据的业务类型
        BillTypeEnum billType = param.getBillType();
        // 单据的业务类型对应的 单据组实体
        BillTypeEntityEnum billTypeEntity = BillTypeEntityEnum.getByBillType(billType);
        if (BillTypeEntityEnum.ER_BILL == billTypeEntity) {
            //快速登记无列表界面, 返回新列表参数
            return new ListShowParameter();
        }
        BillApplyTypeEnum billApplyTypeEnum = param.getBillApplyTypeEnum();
        String billEntityNumber = billTypeEntity.getListEntityId();
        // The self-service list entity is used only for SELF. Every other apply type, null
        // included, uses the agent list entity.
        if (BillApplyTypeEnum.SELF == billApplyTypeEnum) {
            billEntityNumber = billTypeEntity.getSelfListEntityId();
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billEntityNumber);
        showParameter.setFormId("bos_list");
        QFilter cusFilter = param.getCusFilter();
        if (cusFilter != null) {
            // The caller's filter is added to the list's fixed QFilters.
            showParameter.getListFilterParameter().getQFilters().add(cusFilter);
        }
        // 档案 业务数据ID
        showParameter.setCustomParam("attFileOpenBillListBoIdList", param.getAttFileBoIds());

        // 是否限制单据状态
        showParameter.setCustomParam("OPEN_LIST_LIMITED_BILL_STATUS", param.isLimitedBillStatus());

        // 初始的单据状态过滤条件
        showParameter.setCustomParam("OPEN_LIST_INIT_BILL_STATUS", param.getInitBillStatus());
        // 过滤条件，开始时间
        if (param.getStartDate() != null) {
            // Uses the same pattern that handleByStopAttFileList later parses, so the two must
            // stay in sync.
            showParameter.setCustomParam("INIT_START_TIME", HRDateTimeUtils.format(param.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (param.getEndDate() != null) {
            showParameter.setCustomParam("INIT_END_TIME", HRDateTimeUtils.format(param.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (WTCCollections.isNotEmpty(param.getInitBillNo())) {
            showParameter.setCustomParam("INIT_BILL_NO", param.getInitBillNo());
        }
        // handleByStopAttFileList uses the time and bill-number params only when this value is
        // OPEN_SOURCE_STOP_ATTFILE.
        showParameter.setCustomParam("OPEN_SOURCE", param.getOpenSource());
        // Set only when non-empty, so otherwise getAuthAppIdForFormPlugin derives the app id on
        // the list page.
        if (HRStringUtils.isNotEmpty(param.getCheckRightAppId())) {
            showParameter.setCustomParam("checkRightAppId", param.getCheckRightAppId());
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Opens in a new main tab with filter scheme "0".
        showParameter.setFilterSchemeId("0");
        return showParameter;
    }

    /**
     * 排除档案人员离职版本及之前档案的过滤条件，结果缓存在页面缓存中
     *
     * @param view 当前界面
     * @param userId 档案人员ID
     * @param propKey 属性标识
     */
    public QFilter getExcludeAttFileLevelFilter(IFormView view, Long userId, String propKey) {
        // Result depends on the page cache. A cached JSON string is deserialised. Otherwise a "not
        // in" filter over getAttFileLevelBoIds is built and cached. With no view nothing is
        // cached, and a null or 0 user, or a person with no departed files, gives null.
        QFilter filter = null;
        String cacheKey = "excludeDepartFileFilterKey_" + userId + "_" + propKey;
        String filterStr = null;
        IPageCache pageCache = null;
        if (view != null) {
            pageCache = view.getPageCache();
            filterStr = pageCache.get(cacheKey);
        }
        if (HRStringUtils.isNotEmpty(filterStr)) {
            filter = SerializationUtils.fromJsonString(filterStr, QFilter.class);
        } else if (Objects.nonNull(userId) && !userId.equals(0L)) {
            Set<Long> attFileLevelBoIds = getAttFileLevelBoIds(userId);
            if (WTCCollections.isNotEmpty(attFileLevelBoIds)) {
                filter = new QFilter(propKey, "not in", attFileLevelBoIds);
                if (pageCache != null) {
                    // Only non-empty results are cached, so a person without departed files is
                    // queried again on every call.
                    pageCache.put(cacheKey, SerializationUtils.toJsonString(filter));
                }
            }
        }
        return filter;
    }

    /**
     * 离职档案标签的过滤器 </p>
     *
     * @param cp 条件运算符
     */
    public QFilter getAttFileLevelFilter(String cp) {
        // The operator comes from the caller, so "=" selects departed-tagged files and "!="
        // excludes them.
        return new QFilter("atttag", cp, PreDataAttend.PD_LEAVE);
    }

    /**
     * 档案人员的离职档案中开始日期最晚的一条，及其之前开始的所有档案ID
     *
     * @param attPersonId 当前申请人ID
     * @return
     */
    public Set<Long> getAttFileLevelBoIds(Long attPersonId) {
        // Finds the latest start date among this person's departed-tagged files. It then returns
        // the ids of every file, of any tag, that starts on or before that date. A null or 0
        // person gives an empty set.
        if ( Objects.isNull(attPersonId) || attPersonId.equals(0L)) {
            return Collections.emptySet();
        }

        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        // setProperties below replaces the "id" given to the constructor, so the query loads id,
        // startdate and atttag.
        AttFileQueryParam queryParam = new AttFileQueryParam("id");
        queryParam.setAttPersonId(attPersonId);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setBeCurrent(Boolean.TRUE);
        queryParam.setAttStatus(null);
        queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        queryParam.setProperties("id,startdate,atttag");

        List<DynamicObject> attFiles = queryService.queryAttFiles(queryParam);
        if (WTCCollections.isNotEmpty(attFiles)) {
            // Sorted ascending, so the last element is the latest departed start date.
            List<Date> leaveAttFileStartDates = attFiles.stream().filter(item -> PreDataAttend.PD_LEAVE.equals(item.getLong("atttag"))).map(item -> item.getDate("startdate")).sorted().collect(Collectors.toList());

            Set<Long> leaveIds = Sets.newHashSetWithExpectedSize(attFiles.size());
            if (WTCCollections.isNotEmpty(leaveAttFileStartDates)) {
                Date maxStartDate = leaveAttFileStartDates.get(leaveAttFileStartDates.size() - 1);
                for (DynamicObject attFile : attFiles) {
                    Date startDate = attFile.getDate("startdate");
                    // 档案业务数据的版本，小于等于当前离职业务数据的版本
                    if (startDate.compareTo(maxStartDate) <= 0) {
                        leaveIds.add(attFile.getLong("id"));
                    }
                }
            }
            // When files exist but none is departed-tagged, the empty HashSet is returned.
            return leaveIds;
        }
        return Collections.emptySet();
    }

    /**
     * 对单据 正确的业务数据过滤 </p>
     *
     * @param leafId        最新的子节点ID
     * @param allBills      所有的数据
     * @param billChangeEnum 本单据的changeEnum，注意是：变更单据
     */
    public List<DynamicObject> leafFilter(Long leafId, List<DynamicObject> allBills, WTCBillChangeEnum billChangeEnum) {
        // Walks allBills in the given order. Rows before the one whose id equals leafId are never
        // kept, and if leafId is absent the result is empty. From that row on, only the first row
        // seen for each parent id is kept.
        Set<Long> parentIdSet = new HashSet<>(allBills.size());
        List<DynamicObject> effectBills = new ArrayList<>(allBills.size());
        boolean begin = false;
        for (DynamicObject dy : allBills) {
            long parentId = dy.getLong(billChangeEnum.getPARENT());
            // 已经开始添加正确的计算流程就继续走程序，否则从找到最新的ID进行计算
            if (!begin && Objects.equals(leafId, dy.getLong("id"))) {
                // 找到最新的ID
                begin = true;
                parentIdSet.add(parentId);
                effectBills.add(dy);
                continue;
            }
            if (begin) {
                boolean usedParent = parentIdSet.contains(parentId);
                if (usedParent) {
                    continue;
                } else {
                    parentIdSet.add(parentId);
                    effectBills.add(dy);
                }
            }
        }
        return effectBills;
    }

    /**
     * 获取appId（入参为空时为wtss；否则按优先级：checkRightAppId>currbizappid>appnumber>项目参数>默认wtss）</p>
     *
     * @param operation OperateOption参数
     */
    public String getAppIdFromOp(OperateOption operation) {
        // A null option gives wtss without reading the project parameter.
        if (operation == null) {
            return "wtss";
        }
        String appId = "";
        // 若有传递checkRightAppId参数，则直接使用
        if (operation.containsVariable("checkRightAppId")) {
            appId = operation.getVariableValue("checkRightAppId");
        }
        // A present but empty checkRightAppId counts as absent, and lookup moves on to
        // currbizappid.
        if (WTCStringUtils.isNotEmpty(appId)) {
            LOG.info("BillCommonService.getAppIdFromOp,AppId:{}", appId);
            return appId;
        }
        String currbizappid = "";
        if (operation.containsVariable("currbizappid")) {
            currbizappid = operation.getVariableValue("currbizappid");
        }
        String appNumber = "";
        if (operation.containsVariable("appnumber")) {
            appNumber = operation.getVariableValue("appnumber");
        }
        // A non-empty currbizappid wins over appnumber.
        appId = HRStringUtils.isNotEmpty(currbizappid) ? currbizappid : appNumber;
        if (WTCStringUtils.isEmpty(appId)) {
            // The project parameter kd.wtc.wtbs.bill.default.appId is used next, defaulting to
            // wtss. The check below covers a configured empty value.
            appId = WTCAppContextHelper.getProjectParams().
                    getString("kd.wtc.wtbs.bill.default.appId", "wtss");
        }
        if (WTCStringUtils.isEmpty(appId)) {
            appId = "wtss";
        }
        LOG.info("BillCommonService.getAppIdFromOp,AppId:{}", appId);
        return appId;
    }

    /**
     * 登记是否使用严格校验，未配置时默认为true
     */
    public static boolean billCheckIsStrict() {
        WTCParam wtcParam = new WTCSystemParam();
        Boolean aBoolean = wtcParam.getBoolean("wtc.bill.checkmodel.strict");
        // Only an explicitly configured false turns strict checking off.
        return aBoolean == null || aBoolean;
    }

    /**
     * 是否使用严格权限校验，未配置时默认为true
     */
    public static boolean billAuthCheckIsStrict() {
        WTCParam wtcParam = new WTCSystemParam();
        Boolean aBoolean = wtcParam.getBoolean("wtc.bill.checkmodel.auth.strict");
        return aBoolean == null || aBoolean;
    }

    /**
     * 档案是否必填校验
     * true:必填；false：非必填；
     * 未配置时默认为true
     */
    public static boolean billAttFileCheckStrict() {
        WTCParam wtcParam = new WTCSystemParam();
        Boolean aBoolean = wtcParam.getBoolean("wtc.bill.checkmodel.attfilemustinput.strict");
        return aBoolean == null || aBoolean;
    }

    /**
     * 是否在操作中校验，未配置时默认为false
     */
    public static boolean billCheckForOp() {
        WTCParam wtcParam = new WTCSystemParam();
        Boolean aBoolean = wtcParam.getBoolean("wtc.bill.checkmodel.forop");
        // Unlike the three flags above, a missing setting gives false, so only an explicit true
        // turns this on.
        return aBoolean != null && aBoolean;
    }

    /**
     * Copies matched extension-field values straight into target. A pair is copied only when both
     * properties exist, their Java property types are identical, and they are either both
     * base-data fields on the same base entity or both not base-data.
     */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        // 约定符合扩展的字段匹配
        List<Tuple<String, String>> fieldsTuple = matchAllowExtBillEntryFields(source, target);
        if (source == null || target == null || WTCCollections.isEmpty(fieldsTuple)) {
            return;
        }
        LOG.info("BillCommonService.writeInfo2Model:source:{},target:{},fieldsTuple:{}", source.getDynamicObjectType(), target.getDynamicObjectType(), fieldsTuple);
        if (source.getDynamicObjectType() == null || target.getDynamicObjectType() == null) {
            return;
        }
        DataEntityPropertyCollection sourceProperties = source.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection targetProperties = target.getDynamicObjectType().getProperties();
        if (WTCCollections.isEmpty(sourceProperties) || WTCCollections.isEmpty(targetProperties)) {
            return;
        }
        // Indexes properties by name. On duplicate names the first property is kept.
        Map<String, IDataEntityProperty> sourcePropertyNameMap = sourceProperties.stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        Map<String, IDataEntityProperty> targetPropertyNameMap = targetProperties.stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        try {
            for (Tuple<String, String> extFieldTuple : fieldsTuple) {
                String sourceField = extFieldTuple.getKey();
                String targetField = extFieldTuple.getValue();
                IDataEntityProperty sourceProperty = sourcePropertyNameMap.get(sourceField);
                IDataEntityProperty targetProperty = targetPropertyNameMap.get(targetField);
                if (sourceProperty == null || targetProperty == null) {
                    continue;
                }
                Class<?> writePropertyType = targetProperty.getPropertyType();
                Class<?> sourcePropertyType = sourceProperty.getPropertyType();
                // Uses reference comparison of Class objects, so different but assignable types
                // are skipped.
                if (sourcePropertyType != writePropertyType) {
                    continue;
                }
                // 实体相同
                boolean allSame = (targetProperty instanceof IBasedataField && sourceProperty instanceof IBasedataField &&
                        Objects.equals(((IBasedataField) targetProperty).getBaseEntityId(),
                                ((IBasedataField) sourceProperty).getBaseEntityId())) ||
                        (!(targetProperty instanceof IBasedataField) && !(sourceProperty instanceof IBasedataField));
                // Skips a base-data field paired with a non-base-data field, and two base-data
                // fields that point at different base entities.
                if (!allSame) {
                    continue;
                }
                target.set(targetField, source.get(sourceField));
            }
        } catch (KDBizException e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:{}", e.getMessage());
            // Business exceptions pass through unchanged. Any other failure is logged and replaced
            // by a localised KDBizException, so callers see one exception type.
            throw e;
        } catch (Exception e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:", e);
            throw new KDBizException(ResManager.loadKDString("扩展字段赋值失败，请联系管理员处理。",
                    "BillCommonService_4", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * Matching rules are the same as the two-argument overload. target supplies only the property
     * metadata, and values are written through targetModel at entry row index.
     */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target, IDataModel targetModel, Integer index) {
        // 约定符合扩展的字段匹配
        List<Tuple<String, String>> fieldsTuple = matchAllowExtBillEntryFields(source, target);
        if (source == null || target == null || WTCCollections.isEmpty(fieldsTuple)) {
            return;
        }
        LOG.info("BillCommonService.writeInfo2Model:source:{},target:{},fieldsTuple:{}", source.getDynamicObjectType(), target.getDynamicObjectType(), fieldsTuple);
        if (source.getDynamicObjectType() == null || target.getDynamicObjectType() == null) {
            return;
        }
        DataEntityPropertyCollection sourceProperties = source.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection targetProperties = target.getDynamicObjectType().getProperties();
        if (WTCCollections.isEmpty(sourceProperties) || WTCCollections.isEmpty(targetProperties)) {
            return;
        }
        Map<String, IDataEntityProperty> sourcePropertyNameMap = sourceProperties.stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        Map<String, IDataEntityProperty> targetPropertyNameMap = targetProperties.stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        try {
            for (Tuple<String, String> extFieldTuple : fieldsTuple) {
                String sourceField = extFieldTuple.getKey();
                String targetField = extFieldTuple.getValue();
                IDataEntityProperty sourceProperty = sourcePropertyNameMap.get(sourceField);
                IDataEntityProperty targetProperty = targetPropertyNameMap.get(targetField);
                if (sourceProperty == null || targetProperty == null) {
                    continue;
                }
                Class<?> writePropertyType = targetProperty.getPropertyType();
                Class<?> sourcePropertyType = sourceProperty.getPropertyType();
                if (sourcePropertyType != writePropertyType) {
                    continue;
                }
                // 实体相同
                boolean allSame = (targetProperty instanceof IBasedataField && sourceProperty instanceof IBasedataField &&
                        Objects.equals(((IBasedataField) targetProperty).getBaseEntityId(),
                                ((IBasedataField) sourceProperty).getBaseEntityId())) ||
                        (!(targetProperty instanceof IBasedataField) && !(sourceProperty instanceof IBasedataField));
                if (!allSame) {
                    continue;
                }
                // Writes through the data model at the given row index, so the target object is
                // not set directly.
                targetModel.setValue(targetField, source.get(sourceField), index);
            }
        } catch (KDBizException e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:", e);
            throw new KDBizException(ResManager.loadKDString("扩展字段赋值失败，请联系管理员处理。",
                    "BillCommonService_4", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * 获取符合扩展字段约定的字段匹配（不强制、按照约定扩展）
     */
    private static List<Tuple<String, String>> matchAllowExtBillEntryFields(DynamicObject source, DynamicObject target) {
        // Builds (source, target) name pairs. Convention keys are source names that end with
        // "_kxt" and also exist on the target. A target name that contains "_kxt", does not end
        // with it, and starts with a convention key pairs with that key when its last segment is
        // an int. If that segment is not an int, the name pairs with itself. Each convention key
        // also pairs with itself.
        boolean sourceIsEmpty = source == null || source.getDynamicObjectType() == null ||
                WTCCollections.isEmpty(source.getDynamicObjectType().getProperties());
        boolean targetIsEmpty = target == null || target.getDynamicObjectType() == null ||
                WTCCollections.isEmpty(target.getDynamicObjectType().getProperties());
        if (sourceIsEmpty || targetIsEmpty) {
            return Collections.emptyList();
        }
        Set<String> sourceKeySet = source.getDynamicObjectType().getProperties().stream().
                filter(property -> WTCStringUtils.isNotEmpty(property.getName()) &&
                        property.getName().contains(ALLOW_EXT_FIELDS_FUX)).map(IMetadata::getName).collect(Collectors.toSet());
        Set<String> targetKeySet = target.getDynamicObjectType().getProperties().stream().
                filter(property -> WTCStringUtils.isNotEmpty(property.getName()) &&
                        property.getName().contains(ALLOW_EXT_FIELDS_FUX)).map(IMetadata::getName).collect(Collectors.toSet());
        if (WTCCollections.isEmpty(sourceKeySet) || WTCCollections.isEmpty(targetKeySet)) {
            return Collections.emptyList();
        }
        List<Tuple<String, String>> keyTupleList = new ArrayList<>(16);
        // 源与目标都存在的_kxt结尾字段
        Set<String> conventionKeys = sourceKeySet.stream().filter(sourceKey -> sourceKey.endsWith(ALLOW_EXT_FIELDS_FUX) && targetKeySet.contains(sourceKey)).collect(Collectors.toSet());
        targetKeySet.stream().filter(targetKey -> !targetKey.endsWith(ALLOW_EXT_FIELDS_FUX)).forEach(targetKey -> {
            for (String conventionKey : conventionKeys) {
                // 以符合_kxt结尾的开头，并且后面接着数字代表某一行实体intselect_kxt_1
                if (!targetKey.startsWith(conventionKey)) {
                    continue;
                }
                // Takes the text after the last underscore, so "intselect_kxt_12" gives "12". A
                // name ending in "_" gives an empty segment and adds no pair.
                int last_Index = targetKey.lastIndexOf("_");
                String lastStr = targetKey.substring(last_Index + 1);
                if (WTCStringUtils.isNotEmpty(lastStr)) {
                    try {
                        // Integer.valueOf also accepts a leading sign such as "-1". Digits beyond
                        // int range throw and fall into the self-pair branch.
                        Integer.valueOf(lastStr);
                        keyTupleList.add(new Tuple<>(conventionKey, targetKey));
                    } catch (NumberFormatException e) {
                        // A self-pair is copied only if the source also has that exact name.
                        // Otherwise writeInfo2Model skips it.
                        keyTupleList.add(new Tuple<>(targetKey, targetKey));
                    }
                }
            }
        });
        conventionKeys.forEach(key -> keyTupleList.add(new Tuple<>(key, key)));
        return keyTupleList;
    }

    /**
     * 时间区间信息处理，一般用于单据显示
     *
     * @param timeInfo 时间区间信息
     */
    public String handleTimePariInfo(List<Tuples.Tuple2<LocalDate, LocalDate>> timeInfo) {
        // Turns date pairs into one display string. Null pairs, or pairs with a null end, are
        // skipped. An empty or all-skipped list gives "".
        String result = "";
        if (WTCCollections.isEmpty(timeInfo)) {
            return result;
        }
        List<String> eachPair = new ArrayList<>(10);
        for (Tuples.Tuple2<LocalDate, LocalDate> timePair : timeInfo) {
            if (timePair == null || timePair.item1 == null || timePair.item2 == null) {
                continue;
            }
            // A one-day pair prints a single date through WTCDateUtils.format. Ranges use the
            // localised "{0}至{1}" pattern with dates in the user's format under the system time
            // zone.
            if (timePair.item1.isEqual(timePair.item2)) {
                eachPair.add(WTCDateUtils.format(timePair.item1));
            } else {
                String format = ResManager.loadKDString("{0}至{1}", "BillCommonService_5",
                        "wtc-wtbs-business", new Object[0]);
                eachPair.add(MessageFormat.format(format,
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(timePair.item1)),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(timePair.item2))));
            }
        }
        if (WTCCollections.isNotEmpty(eachPair)) {
            // Entries are joined with the separator from getCaesuraSymbol.
            result = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), eachPair);
        }
        return result;
    }

    /**
     * 收集实体中有别名的字段标识（含分录中的字段） </p>
     * @param mainEntityType 单据主实体类型
     * @return 字段标识集合
     */
    public static List<String> collectEntityAllProp(MainEntityType mainEntityType) {
        // Returns the names of aliased properties on the main entity and, recursively, inside
        // every entry and sub-entry. Entry properties themselves are not added, and properties
        // without an alias are skipped.
        List<String> props = new ArrayList<>(16);
        MainEntityType billEntityType = mainEntityType;
        DataEntityPropertyCollection properties = billEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                getEntryEntityProp((EntryProp)property, props);
            } else {
                if (HRStringUtils.isEmpty(property.getAlias())) {
                    continue;
                }
                props.add(property.getName());
            }
        }
        return props;
    }

    /**
     * A null entry does nothing. Nested entries recurse, so names from all levels end up in the
     * one list, duplicates included.
     */
    private static void getEntryEntityProp(EntryProp property, List<String> props) {
        if (property == null) {
            return;
        }
        IDataEntityType itemType = property.getItemType();
        DataEntityPropertyCollection properties = itemType.getProperties();
        for (IDataEntityProperty entryProp : properties) {
            if (entryProp instanceof EntryProp) {
                getEntryEntityProp((EntryProp)entryProp, props);
            } else {
                if (HRStringUtils.isEmpty(entryProp.getAlias())) {
                    continue;
                }
                props.add(entryProp.getName());
            }
        }
    }
    /**
     * 获取列表页面过滤条件
     * @param userId 用户id
     * @param appNumber 当前用用的应用编码
     * @param entityNum 需要过滤的实体编码
     * @param orgKey 权限查询的组织字段
     * @param funcPerm 查看权限
     * @param customParam 自定义参数
     * @return QFilter
     */
    public QFilter getBillPermQFilter(long userId, String appNumber, String entityNum,
                                      String orgKey, String funcPerm,
                                      Map<String, Object> customParam) {
        // Has three outcomes. All-org permission gives "id != 0", which matches every row with a
        // non-zero id. Lacking the function permission gives "id = 0". Otherwise the data rule
        // from WTCDataPermissionServiceImpl is returned.
        LOG.info("BillCommonService_getBillPermQFilter userId={},appNumber={},entityNum={},orgKey ={},funcPerm ={}",
                userId, appNumber, entityNum, orgKey, funcPerm);
        IWTCBizDataPermissionService servicePerm =
                new WTCBizDataPermissionServiceImpl();
        // This all-org check takes no user id. Only the function-permission and data-rule steps
        // below receive userId.
        HasPermOrgResult allPermOrgs = servicePerm.getAllPermOrgs(appNumber, entityNum);
        if (allPermOrgs != null && allPermOrgs.hasAllOrgPerm()) {
            LOG.info("BillUnifyQueryService_assembleQFilterOfPerm hasAllOrgPerm");
            // 全部组织权限
            return new QFilter("id", "!=", 0L);
        }

        PermissionService permissionService =
                ServiceFactory.getService(PermissionService.class);
        boolean havePerm = permissionService.checkPermission(userId, appNumber, entityNum,
                funcPerm);
        if (!havePerm) {
            LOG.info("BillUnifyQueryService_assembleQFilterOfPerm no view perm");
            return new QFilter("id", "=", 0L);
        }
        // 部分权限 则取数据权限
        IWTCDataPermissionService service =
                new WTCDataPermissionServiceImpl();
        QFilter dataRule = service.getDataRule(userId, appNumber, entityNum,
                orgKey, funcPerm, customParam);
        LOG.info("BillUnifyQueryService_assembleQFilterOfPerm dataRule={}", dataRule);
        return dataRule;
    }

    /**
     * 对筛选条件的处理
     * @param args 筛选器参数
     * @param listView 当前的列表视图
     */
    public void handleFilterContainerInit(FilterContainerInitArgs args, IFormView listView) {
        // Runs in three stages. A list opened from a stopped file only gets its time, bill-number
        // and status defaults. A list opened with attendance file ids gets a name filter preset to
        // those ids, has its status defaults set, and loses its org and date filters. Any other
        // list is left as it is.
        if (args == null || listView == null) {
            return;
        }
        // 列表入参是否从停用考勤档案提示而来，是的话就不再需要走档案过滤的逻辑
        boolean handleFromStopAttFile = this.handleByStopAttFileList(args, listView);
        // In the stopped-file path the attendance-file filter below is skipped, even if file ids
        // were passed too.
        if (handleFromStopAttFile) {
            handleBillStatus(args,listView);
            return;
        }

        List<Object> attFileBoIds = this.getAttFileOpenBillListBoIdList(listView);
        if (WTCCollections.isEmpty(attFileBoIds)) {
            // Without file ids the bill-status handling is skipped as well.
            return;
        }
        this.handleBillStatus(args,listView);
        ListShowParameter formShowParameter = (ListShowParameter) listView.getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();

        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        // One combo item per file, showing its name with the id as value.
        List<DynamicObject> attFiles = queryService.queryAttFileByIds("id,name", attFileBoIds);
        List<ComboItem> comboItemList = new ArrayList<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            comboItemList.add(new ComboItem(new LocaleString(attFile.getString("name")),
                    attFile.getString("id")));
        }

        String attFileFilterProp = "attfile.id";
        // The batch leave form keeps the attendance file on its entry rows, so the filter targets
        // entryentity.attfile.id.
        if ("wtabm_batchvaapply".equals(billFormId)) {
            // 批量的特殊处理
            attFileFilterProp = "entryentity.attfile.id";
        }
        CommonFilterColumn attFileFilter = new CommonFilterColumn(attFileFilterProp);
        attFileFilter.setComboItems(comboItemList);
        // 档案暂时使用人员的名字
        LocaleString caption = ResManager.getLocaleString("姓名", "WTCApplyTypeOtherList_0",
                "wtc-wtbs-formplugin");
        attFileFilter.setCaption(caption);
        // Preselects every passed id, with each element turned into a string by String.valueOf.
        List<String> defaultValues = attFileBoIds.stream().map(String::valueOf).collect(Collectors.toList());
        attFileFilter.setDefaultValues(defaultValues.toArray());
        args.addFilterColumn(attFileFilter);
        // 删除初始过滤的查询条件（若有）
        // 行政组织；行政组织名称；行政组织编号
        List<String> orgFieldNames = Lists.newArrayList("org.id", "org.name", "org.number");
        // 删掉业务日期过滤条件（若有）
        List<String> dateFieldNames = Lists.newArrayList("btdate", "vadate", "wtpm_supsigninfo.signdate", "entryotdate", "swshiftquerydate", "createtime");
        // Removes the org and business-date common filters, so they do not narrow the list to
        // fewer than the given files.
        args.getCommonFilterColumns().removeIf(item -> orgFieldNames.contains(item.getFieldName())
                || dateFieldNames.contains(item.getFieldName()));
    }

    /**
     * 初始化单据状态的过滤：限制状态时按传入的单据状态过滤，否则清空单据状态默认值
     * @param args 过滤参数
     * @param listView 当前页面信息
     */
    private void handleBillStatus(FilterContainerInitArgs args, IFormView listView) {
        // A null custom-param map changes nothing.
        Map<String, Object> customParams = listView.getFormShowParameter().getCustomParams();
        if (customParams == null) {
            return;
        }
        Object limit = customParams.get("OPEN_LIST_LIMITED_BILL_STATUS");
        @SuppressWarnings("unchecked")
        List<String> billStatus = (List<String>) customParams.get("OPEN_LIST_INIT_BILL_STATUS");
        // Only a Boolean true counts as limited. Any other value, or a missing one, means
        // unlimited.
        boolean limitStatus = limit instanceof Boolean && (Boolean) limit;
        // Limited with an empty or missing status list leaves the status filter untouched.
        if (limitStatus && WTCCollections.isEmpty(billStatus)) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        // Unlimited clears the billstatus default so every status shows. Limited sets the passed
        // statuses as the defaults.
        if (!limitStatus) {
            // 未设置限制单据状态，那么显示所有状态，
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "billstatus")) {
                    // 单据状态， 清空默认值
                    filterColumn.setDefaultValue(null);
                }
            }
        } else {
            // 单据状态 按单据状态过滤,强制只显示已经定义过的状态
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "billstatus")) {
                    // 单据状态， 设置为传入的状态
                    filterColumn.setDefaultValues(billStatus.toArray(new Object[0]));
                }
            }
        }
    }

    private boolean handleByStopAttFileList(FilterContainerInitArgs args, IFormView listView) {
        // Returns false unless OPEN_SOURCE equals OPEN_SOURCE_STOP_ATTFILE. When it matches, it
        // returns true even if no times or bill numbers were passed.
        Set<String> queryDateInList = Sets.newHashSet("entryotdate", "btdate", "vadate",
                "wtpm_supsigninfo.signdate", "swshiftquerydate");

        Map<String, Object> customParams = listView.getFormShowParameter().getCustomParams();
        if (WTCCollections.isEmpty(customParams)) {
            return false;
        }
        Object openSourceObj = customParams.get("OPEN_SOURCE");
        if (!(openSourceObj instanceof String)) {
            return false;
        }
        if (!HRStringUtils.equals("OPEN_SOURCE_STOP_ATTFILE", (String) openSourceObj)) {
            return false;
        }
        // 业务时间过滤条件
        // 获取初始化开始与结束时间
        Object startTimeObj = customParams.get("INIT_START_TIME");
        Object endTimeObj = customParams.get("INIT_END_TIME");
        // A null time is allowed. Only a non-null value that is not a String throws.
        boolean timeValida = (startTimeObj != null && !(startTimeObj instanceof String)) ||
                (endTimeObj != null && !(endTimeObj instanceof String));
        if (timeValida) {
            throw new KDBizException(ResManager.loadKDString("列表入参开始与结束时间不正确。",
                    "WTCApplyTypeOtherList_2", "wtc-wtbs-formplugin", new Object[0]));
        }
        String startTimeStr = (String) startTimeObj;
        String endTimeStr = (String) endTimeObj;
        // 其他过滤字段
        if (HRStringUtils.isNotEmpty(startTimeStr) && HRStringUtils.isNotEmpty(endTimeStr)) {
            Date startTime = null;
            Date endTime = null;

            try {
                // Parses the pattern that openBillList writes. A mismatch raises the same
                // localised error as a non-String value.
                startTime = HRDateTimeUtils.parseDate(startTimeStr, "yyyy-MM-dd HH:mm:ss");
                endTime = HRDateTimeUtils.parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException exception) {
                throw new KDBizException(ResManager.loadKDString("列表入参开始与结束时间不正确。",
                        "WTCApplyTypeOtherList_2", "wtc-wtbs-formplugin", new Object[0]));
            }
            // 行政组织（实际上是部门）, 清空
            List<FilterColumn> columnList = args.getCommonFilterColumns();
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "org")
                        || HRStringUtils.equals(fieldName, "org.id")
                        || HRStringUtils.equals(fieldName, "org.name")
                        || HRStringUtils.equals(fieldName, "org.number")
                ) {
                    filterColumn.setDefaultValue(null);
                }
                // createtime is not in queryDateInList, so it is cleared rather than given the
                // range.
                if ("createtime".equals(fieldName)) {
                    filterColumn.setDefaultValue(null);
                }

                if (queryDateInList.contains(fieldName)) {
                    // Example: the start and end timestamps become two yyyy-MM-dd defaults on
                    // every listed business-date column.
                    String format = "yyyy-MM-dd";
                    filterColumn.setDefaultValues(new Object[] {
                            HRDateTimeUtils.format(startTime, format),
                            HRDateTimeUtils.format(endTime, format)
                    });
                }
            }
        }
        // 查询的单据编号
        List billNos = (List) customParams.get("INIT_BILL_NO");
        if (WTCCollections.isNotEmpty(billNos)) {
            List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
            for (FilterColumn filterColumn : fastFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                if (StringUtils.equals(fieldName, "billno")) {
                    filterColumn.setDefaultValues(billNos.toArray(new Object[0]));
                }
            }
        }
        return true;
    }

    /**
     * Returns a new list holding the elements of the JSONArray custom param. A null view, or a
     * missing or empty array, gives an empty list.
     */
    public List<Object> getAttFileOpenBillListBoIdList(IFormView listView) {
        if (listView == null) {
            return Collections.emptyList();
        }
        JSONArray attFileArray =
                (JSONArray) listView.getFormShowParameter().getCustomParam("attFileOpenBillListBoIdList");
        if (attFileArray != null && attFileArray.size() > 0) {
            return Lists.newArrayList(attFileArray);
        }
        return new ArrayList<>(0);
    }
}
