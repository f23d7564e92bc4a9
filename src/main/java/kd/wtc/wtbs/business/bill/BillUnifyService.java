/*
 * Resolves which attendance person and attendance file a bill form works with, and fills the
 * person panel from them. It also routes list opens and list submit, unsubmit and flowchart
 * operations between paired bill forms, and sets form status and toolbar visibility from bill
 * status and user. Two static maps tie page ids together: SLEFOTHERFORMMAP names the form whose
 * caption is used in permission messages, and FORMMAP gives, per source form, a target form for
 * each two-character bill type. The current person id is cached as "personid_cache" in the show
 * parameter or operate option. getBillListOpenFromId stores custom params that preOpenForm,
 * customBillButton and setBillFormStatus read back later.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.bill.BillCommonConstants;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.concurrent.WTCMutexLockInfo;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p>
 * 申请单据存在自助申请，单据作为第三方应用，需要自己处理逻辑。
 * 包括权限判断-查询档案信息
 * <p/>
 * <p>
 * 是否存在变更单，目前过于复杂
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#handleBeforeClose(IFormView)}
 * 界面字段没有统一，暂时不做过多封装
 * <p/>
 * <p>
 * 增加列表判断权限，自助变更跳转
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#getBillListOpenFromId(IListView, BillShowParameter, int)}
 * <p/>
 * <p>
 * 跳转后表单权限判断、及操作权限判断
 * 容易与{@link kd.wtc.wtbs.business.bill.BillUnifyService#getBillListOpenFromId(IListView, BillShowParameter, int)}混淆
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#customBillButton(IFormView)}
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#isMutex(IFormView)}
 * <p/>
 * <p>
 * 提交，撤回逻辑
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#opTargetBillForm(BeforeDoOperationEventArgs, IListView, DynamicObject[])}
 * <p>
 * 表单与列表权限分离⬇️
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#getBillListOpenFromId(IListView, BillShowParameter, int)}
 * {@link kd.wtc.wtbs.business.bill.BillUnifyService#commonHandleViewFlowChar(IFormView)}
 * {@link BillUnifyService#handleHyperLinkViewFlowChar(IFormView, HyperLinkClickArgs)}
 * {@link BillUnifyService#initAttFileTopVersion(IFormView, Long, String, String, String)}
 * {@link BillUnifyService#handleBeforeClose(IFormView)}
 * {@link BillUnifyService#initAttFileByDate(IFormView, Long, String, String, String, Date)}
 * <p/>
 */
public class BillUnifyService implements BillCommonConstants {

    private static final Log logger = LogFactory.getLog(BillUnifyService.class);

    private static final Log LOG = LogFactory.getLog(BillUnifyService.class);

    /**
     * The datastatus codes "1" and "2" serve twice: as the history-status filter in
     * getAttFileByPerson and as the in-memory filter in initAttFileByDate.
     */
    private static final ArrayList<String> ATTFILESTATUSLIST = Lists.newArrayList("1", "2");

    /**
     * Bill type codes are two characters, built in getBillTypesMap as applytyperadio bucket
     * followed by the change flag. For example, a bill with applytyperadio "0" and ischange true
     * has type "01".
     */
    public static final String STR_ZERO_ZERO = "00";

    public static final String STR_ZERO_ONE = "01";

    public static final String STR_ONE_ZERO = "10";

    public static final String STR_ELEVEN = "11";

    /**
     * Maps a page id to the form whose caption checkBillRight shows when a right is missing. A key
     * being present is what makes checkBillRight run its check at all. Several keys share one
     * value, and one key maps to itself.
     */
    private static final Map<String, String> SLEFOTHERFORMMAP = Maps.newHashMapWithExpectedSize(4);

    /**
     * Backing map, written only in the static block and read by other code through
     * FORMMAP_UNMODIFY. Collections.unmodifiableMap returns a read-only view, so the static
     * block's puts remain visible through it.
     */
    private static final Map<String, Map<String, String>> FORMMAP = Maps.newHashMapWithExpectedSize(4);


    /**
     * key：单据页面id
     * value：map:key：billType(applytyperadio+是否是变更单(0:否；1：是))，value：与之对应的单据页面id
     */
    public static final Map<String, Map<String, String>> FORMMAP_UNMODIFY = Collections.unmodifiableMap(FORMMAP);

    /**
     * Fields read by getBillListOpenFromId. It appends "ischange" only when the bill entity has
     * that property, because forms without it would fail the query.
     */
    private static final String QUERYPROP = WTCStringUtils.joinOnComma("id", "applytyperadio", "billstatus", "personid", "creator", "org");

    /**
     * Toolbar keys hidden together wherever a bill must become read-only: batch applications,
     * non-creators of A/G bills, and status F.
     */
    private static final String[] STATUS_TMP_HIDDEN_ITEM = {"bar_save", "bar_submit", "bar_unsubmit", "bar_unsubmit2", "bar_submiteffect", "bar_discard", "bar_del", "updatebill"};


    static {

        // These two page ids are local to the static block, since they appear several times as
        // both keys and values below.
        String PAGE_WTOM_OTSELFBILLCHANGE = "wtom_otselfbillchange";

        String PAGE_WTOM_OTBILLCHANGE = "wtom_otbillchange";

        // self+otherPage => otherPage
        SLEFOTHERFORMMAP.put("wtpm_supsignself", "wtpm_supsignpc");
        SLEFOTHERFORMMAP.put("wtpm_supsignpcchange", "wtpm_supsignpc");
        SLEFOTHERFORMMAP.put("wtpm_supsignselfchange", "wtpm_supsignpc");

        SLEFOTHERFORMMAP.put("wtam_busitripselfbill", "wtam_busitripbill");

        SLEFOTHERFORMMAP.put("wtam_busiselfbillchange", "wtam_busibillchange");

        // This key maps to itself, so checkBillRight still runs its permission check when that
        // page is opened directly.
        SLEFOTHERFORMMAP.put("wtam_busibillchange", "wtam_busibillchange");


        SLEFOTHERFORMMAP.put("wtom_otbillself", "wtom_overtimeapplybill");

        // 变更
        SLEFOTHERFORMMAP.put(PAGE_WTOM_OTSELFBILLCHANGE, "wtom_overtimeapplybill");
        SLEFOTHERFORMMAP.put(PAGE_WTOM_OTBILLCHANGE, "wtom_overtimeapplybill");


        SLEFOTHERFORMMAP.put("wtabm_vaapplyself", "wtabm_vaapply");
        SLEFOTHERFORMMAP.put("wtabm_vaupdateself", "wtabm_vaapply");
        SLEFOTHERFORMMAP.put("wtabm_vaupdate", "wtabm_vaapply");


        SLEFOTHERFORMMAP.put("wts_swshiftselfbill", "wts_swshiftbill");


        // key:otherpage    value:[billType, selfPageId]
        Map<String, String> adMap = Maps.newHashMapWithExpectedSize(1);
        adMap.put(STR_ZERO_ZERO, "wtpm_supsignself");
        adMap.put(STR_ZERO_ONE, "wtpm_supsignselfchange");
        adMap.put(STR_ELEVEN, "wtpm_supsignpcchange");
        FORMMAP.put("wtpm_supsignpc", adMap);


        // key:selfPage    value:[billType, otherPage]
        Map<String, String> adMapSelf = Maps.newHashMapWithExpectedSize(1);
        adMapSelf.put(STR_ONE_ZERO, "wtpm_supsignpc");
        adMapSelf.put(STR_ZERO_ONE, "wtpm_supsignselfchange");
        adMapSelf.put(STR_ELEVEN, "wtpm_supsignpcchange");
        FORMMAP.put("wtpm_supsignself", adMapSelf);


        // 出差
        Map<String, String> tpMap = Maps.newHashMapWithExpectedSize(3);
        tpMap.put(STR_ZERO_ZERO, "wtam_busitripselfbill");
        tpMap.put(STR_ZERO_ONE, "wtam_busiselfbillchange");
        tpMap.put(STR_ELEVEN, "wtam_busibillchange");
        FORMMAP.put("wtam_busitripbill", tpMap);

        Map<String, String> tpMapSelf = Maps.newHashMapWithExpectedSize(3);
        tpMapSelf.put(STR_ONE_ZERO, "wtam_busitripbill");
        tpMapSelf.put(STR_ZERO_ONE, "wtam_busiselfbillchange");
        tpMapSelf.put(STR_ELEVEN, "wtam_busibillchange");
        FORMMAP.put("wtam_busitripselfbill", tpMapSelf);


        // The overtime pair follows the same pattern. For example, a type "00" bill listed on
        // "wtom_overtimeapplybill" opens on "wtom_otbillself", while types "01" and "11" open on
        // the two change pages.
        Map<String, String> otMap = Maps.newHashMapWithExpectedSize(3);
        otMap.put(STR_ZERO_ZERO, "wtom_otbillself");
        otMap.put(STR_ZERO_ONE, PAGE_WTOM_OTSELFBILLCHANGE);
        otMap.put(STR_ELEVEN, PAGE_WTOM_OTBILLCHANGE);
        FORMMAP.put("wtom_overtimeapplybill", otMap);


        Map<String, String> otMapSelf = Maps.newHashMapWithExpectedSize(3);
        otMapSelf.put(STR_ONE_ZERO, "wtom_overtimeapplybill");
        otMapSelf.put(STR_ZERO_ONE, PAGE_WTOM_OTSELFBILLCHANGE);
        otMapSelf.put(STR_ELEVEN, PAGE_WTOM_OTBILLCHANGE);
        FORMMAP.put("wtom_otbillself", otMapSelf);


        Map<String, String> vaMap = Maps.newHashMapWithExpectedSize(3);
        vaMap.put(STR_ZERO_ZERO, "wtabm_vaapplyself");
        vaMap.put(STR_ZERO_ONE, "wtabm_vaupdateself");
        vaMap.put(STR_ELEVEN, "wtabm_vaupdate");
        // Type "21" is only reachable through plain string concatenation of applytyperadio and the
        // change flag, as in getBillTypes and getBillListOpenFromId. getBillTypesMap folds every
        // non-"0" applytyperadio into "1x".
        vaMap.put("21", "wtabm_vaupdate");
        FORMMAP.put("wtabm_vaapply", vaMap);

        Map<String, String> vaMapSelf = Maps.newHashMapWithExpectedSize(3);
        vaMapSelf.put(STR_ONE_ZERO, "wtabm_vaapply");
        vaMapSelf.put(STR_ZERO_ONE, "wtabm_vaupdateself");
        vaMapSelf.put(STR_ELEVEN, "wtabm_vaupdate");
        FORMMAP.put("wtabm_vaapplyself", vaMapSelf);

        // Only "00" is mapped here. Change types have no target, so those bills are handled on the
        // page they were listed from.
        Map<String, String> swsMap = Maps.newHashMapWithExpectedSize(1);
        swsMap.put(STR_ZERO_ZERO, "wts_swshiftselfbill");
        FORMMAP.put("wts_swshiftbill", swsMap);


        Map<String, String> swsMapSelf = Maps.newHashMapWithExpectedSize(1);
        swsMapSelf.put(STR_ONE_ZERO, "wts_swshiftbill");
        FORMMAP.put("wts_swshiftselfbill", swsMapSelf);

    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BillUnifyService() {

    }

    /**
     * 获取当前登陆数据档案主键id
     *
     * @return 当前登陆用户数据档案id
     */
    public static Long getUserId() {

        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().getPersonModelId();
        if (userInfo != null && (boolean) userInfo.get("success") && userInfo.get("data") != null) {
            Map<String, Object> userData = (Map<String, Object>) userInfo.get("data");
            return (Long) userData.get("person");
        }
        return null;
    }

    /**
     * 获取当前登陆数据档案主键id
     *
     * @return 当前登陆用户数据档案id
     */
    public static Long getUserId(IFormView view) {

        if (view == null) {
            return BillUnifyService.getUserId();
        }

        FormShowParameter parameter = view.getFormShowParameter();
        String userIdStr = getUserIdStrFromShowParameter(parameter);
        if (userIdStr == null) {
            IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
            Long userId;
            if (parentView != null) {
                FormShowParameter parentParameter = parentView.getFormShowParameter();
                userIdStr = getUserIdStrFromShowParameter(parentParameter);

                if (userIdStr == null) {
                    userId = BillUnifyService.getUserId();
                } else {
                    userId = Long.parseLong(userIdStr);
                }
            } else {
                userId = BillUnifyService.getUserId();
            }
            // Custom params are kept as strings, so null is written as "0". That distinguishes
            // "looked up, none found" from "never looked up" (param absent).
            long personId = userId == null ? 0L : userId;
            parameter.setCustomParam("personid_cache", String.valueOf(personId));
            // Stores the changed show parameter back into the view so the cached id is seen by
            // later calls on this page.
            view.cacheFormShowParameter();

        }

        userIdStr = getUserIdStrFromShowParameter(parameter);
        if (userIdStr == null || "0".equals(userIdStr)) {
            return null;
        }

        return Long.parseLong(userIdStr);
    }

    /**
     * Returns null when the cache param is absent. String.valueOf accepts non-string values that
     * may have been stored.
     */
    private static String getUserIdStrFromShowParameter(FormShowParameter parameter) {

        String userIdStr = null;
        Object customParam = parameter.getCustomParam("personid_cache");
        if (customParam != null) {
            userIdStr = String.valueOf(customParam);
        }

        return userIdStr;
    }

    /**
     * Copies the resolved person id into the option variable "personid_cache", using "0" for none,
     * so operation code can read it without a view. The view is preferred as the source; without
     * one the option's own cache, or the remote lookup, supplies it. A null option makes this a
     * no-op.
     */
    public static void setOptionUserId(IFormView view, OperateOption option) {

        if (option != null) {
            Long userId;
            if (view != null) {
                userId = getUserId(view);
            } else {
                userId = getUserId(option);
            }

            String userIdStr = userId == null ? "0" : String.valueOf(userId);
            option.setVariableValue("personid_cache", userIdStr);
        }
    }

    /**
     * Uses the same cache protocol as the view overload, but on OperateOption variables: "0" means
     * no person, anything else is parsed as a long. With a null option, the remote lookup runs on
     * every call because there is nowhere to cache.
     */
    public static Long getUserId(OperateOption option) {

        if (option == null) {
            return BillUnifyService.getUserId();
        }

        if (option.containsVariable("personid_cache")) {
            String variableValue = option.getVariableValue("personid_cache");

            if ("0".equals(variableValue)) {
                return null;
            }
            return Long.parseLong(variableValue);
        }
        Long userId = BillUnifyService.getUserId();
        long personId = userId == null ? 0L : userId;
        option.setVariableValue("personid_cache", String.valueOf(personId));

        return userId;
    }

    /**
     * 批量获取用户对应的考勤人员id
     *
     * @param userIds 用户id
     * @return key：用户id，value：考勤人员id
     */
    @Deprecated
    public static Map<Long, Long> getUserIdBatch(Set<Long> userIds) {

        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }

        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(userIds.size());
        List<Long> userIdList = Lists.newArrayList(userIds);
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().queryPersonInfoByUserIds(userIdList);
        if (userInfo != null && (boolean) userInfo.get("success") && userInfo.get("data") != null) {
            Map<Long, Object> userData = (Map<Long, Object>) userInfo.get("data");

            for (Long userId : userIds) {
                HashMap data = (HashMap) userData.get(userId);
                if (data != null) {
                    result.put(userId, (Long) data.get("person"));
                }
            }
        }

        return result;
    }

    /**
     * 获取当前用户的考勤人员id，并缓存到页面缓存中
     *
     * @param pageCache 页面缓存
     * @return 考勤人员id
     */
    @Deprecated
    public static Long getUserId(IPageCache pageCache) {

        String userIdStr = pageCache.get("userId");
        if (HRStringUtils.isNotEmpty(userIdStr)) {
            return Long.parseLong(userIdStr);
        }

        Long userId = getUserId();
        if (userId != null) {
            pageCache.put("userId", userId.toString());
        }

        return userId;
    }

    /**
     * 根据考勤人员获取考勤档案id
     *
     * @param attPersonId 考勤人员id
     * @return 当前版本的档案id
     */
    @Deprecated
    public static List<Long> getAttFileBoIdByAttPersonId(Long attPersonId) {

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);

        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return dynamicObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 根据考勤人员获取考勤档案id
     * 权限过滤
     *
     * @param attPersonId 考勤人员id
     * @param appNumber   应用标识
     * @param entityNumber 实体标识
     * @param propKey 业务字段
     * @return 根据当前权限过滤后的当前版本档案id
     */
    public static List<Long> getAttFileBoIdByAttPersonId(Long attPersonId, String appNumber, String entityNumber, String propKey) {

        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityNumber);
        attFileQueryParam.setPermField(propKey);
        attFileQueryParam.setOrgAuthCheck(true);

        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        return dynamicObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 设置考勤人员相关信息
     *
     * @param view 表单视图
     */
    public static void setPersonInfo(IFormView view) {

        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();

        DynamicObject attfile = dataEntity.getDynamicObject("attfilebasef7");

        if (attfile == null) {
            view.setVisible(Boolean.FALSE, "personinfo");
        } else {

            // Hiding before the remote queries means the early returns below leave the panel
            // hidden rather than half-filled.
            view.setVisible(Boolean.FALSE, "personinfo");
            StopWatch stopWatch = StopWatch.createStarted();
            DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile("", attfile.getPkValue());
            stopWatch.stop();
            LOG.info("BillUnifyService.setPersonInfo query attfile end,begin init AttFileInfo,times:{}", stopWatch.getTime());
            if (dynamicObject == null) {
                return;
            }

            stopWatch = StopWatch.createStarted();
            Map<Long, AttPerson> attPersons = WTCAttFileService.getAttPersons(Lists.newArrayList(dynamicObject));
            AttFileInfo attFileAuth = new AttFileInfo();
            attFileAuth.setAttFile(WTCAttFileService.getAttFile(dynamicObject));
            attFileAuth.setAttPerson(attPersons.get(dynamicObject.getLong("id")));
            stopWatch.stop();
            LOG.info("BillUnifyService.setPersonInfo query attfile end,times:{}", stopWatch.getTime());
            AttPerson attPerson = attFileAuth.getAttPerson();

            // 人员姓名
            String name = dynamicObject.getString("textname");
            // 头像
            String headsculpture = attPerson.getHeadsculpture();
            // 考勤人员工号
            String number = dynamicObject.getString("personnum");
            //性别
            String gender = attPerson.getGenderName();
            // 组织
            AttFileAuthBase org = attFileAuth.getAttFile().getOrg();
            // Org is copied from the file only for applytyperadio "0". Other apply types keep the
            // org already on the bill.
            if ("0".equals(dataEntity.getString("applytyperadio"))) {
                model.setValue("org", org.getBoid());
            }

            // 反写personid
            long id = attPerson.getBoid();
            // personid is written back from the attendance person's boid, keeping it in step with
            // the selected file.
            model.setValue("personid", id);

            // 考勤档案 落岗记录
            long empPosOrgRelId = dynamicObject.getLong("empposorgrel.id");
            // The position record is looked up by the file's empposorgrel id. When it is missing,
            // the method returns before any label or image is set.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
            DynamicObject depempjobDy = serviceHelper.loadSingle(empPosOrgRelId);
            if (depempjobDy == null) {
                return;
            }
            // 公司
            String company = depempjobDy.getString("company.name");
            // Empty company, admin org and position names each become "-", so their labels are
            // never blank.
            if (HRStringUtils.isEmpty(company)) {
                company = "-";
            }
            // 行政组织
            String adminorg = depempjobDy.getString("adminorg.name");
            if (HRStringUtils.isEmpty(adminorg)) {
                adminorg = "-";
            }
            // 岗位
            String position = depempjobDy.getString("position.name");
            if (HRStringUtils.isEmpty(position)) {
                position = "-";
            }
            // 劳动关系类型
            AttFileAuthBase laborRelType = attPerson.getLaborRelType();
            String laborreltype = laborRelType.getName();

            Image imgHead = view.getControl("imahead");
            // The default avatar path is used as it stands. Any other non-empty path is expanded
            // to a full URL.
            if (HRStringUtils.isEmpty(headsculpture) || headsculpture.equals("/images/pc/emotion/default_person_82_82.png")) {
                imgHead.setUrl("/images/pc/emotion/default_person_82_82.png");

            } else {
                imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
            }

            // 设置标签信息
            setPersonLabInfo(name, number, gender, company, laborreltype, position, adminorg, view);


            // 直接上级，部门负责人
            Long depId = dynamicObject.getLong("depemp.id");
            Long adminOrgId = dynamicObject.getLong("empposorgrel.adminorg.id");
            boolean haveSuperior = setSuperiorInfo(depId, view);
            boolean haveDepCharge = setMainChange(adminOrgId, view);

            // A superior takes precedence: the department-charge block is shown only when there is
            // no superior. When neither exists, both blocks keep their visibility and only the
            // panel is hidden.
            if (haveSuperior) {
                view.setVisible(Boolean.TRUE, "flexsuperior");
                view.setVisible(Boolean.FALSE, "depchargeap");
            } else if (haveDepCharge) {
                view.setVisible(Boolean.FALSE, "flexsuperior");
                view.setVisible(Boolean.TRUE, "depchargeap");
            }
            view.setVisible(haveSuperior || haveDepCharge, "personinfo");

        }

    }

    /**
     * Queries the main charge of one admin org and drops entries with an empty name. The first
     * remaining entry fills "depname" and "depimg". "flexpanelap121" is shown only when more than
     * one entry remains. The full list goes to page cache "showdepInfo", which is removed when
     * there is none. Returns whether any charge was found.
     */
    private static boolean setMainChange(Long adminOrgId, IFormView view) {

        boolean haveDepCharge = true;
        StopWatch stopWatch = StopWatch.createStarted();
        List<Map<String, Object>> depChargeInfoList = HRPIMServiceImpl.getInstance().getMainChargeByOrg(Lists.newArrayList(adminOrgId));
        stopWatch.stop();
        LOG.info("BillUnifyService.setPersonInfo setMainChange end,times:{}", stopWatch.getTime());
        if (depChargeInfoList == null) {
            haveDepCharge = false;
        } else {
            depChargeInfoList = depChargeInfoList.stream()
                    .filter(item -> HRStringUtils.isNotEmpty(item.get("name")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(depChargeInfoList)) {
                haveDepCharge = false;
            }

        }

        if (haveDepCharge) {
            Map<String, Object> depChargeMap = depChargeInfoList.get(0);
            String depChargeName = (String) depChargeMap.get("name");
            String headPic = (String) depChargeMap.get("headsculpture");
            // Avatar rule shared by these helpers: empty becomes the default path, the default
            // path stays as it is, and anything else is expanded with HRImageUrlUtil.
            headPic = HRStringUtils.isEmpty(headPic) ?
                    "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);
            Label depChargeNameLbl = view.getControl("depname");
            Image depChargeHeadPic = view.getControl("depimg");
            LOG.info("BillUnifyService.setMainChange depChargeNameLbl:{},depChargeHeadPic:{}", depChargeNameLbl);
            depChargeNameLbl.setText(depChargeName);
            if (!HRStringUtils.isEmpty(headPic)) {
                depChargeHeadPic.setUrl(headPic);
            }
            view.setVisible(depChargeInfoList.size() > 1, "flexpanelap121");
            setMainChangeCache(depChargeInfoList, view);

        } else {
            view.getPageCache().remove("showdepInfo");
        }
        return haveDepCharge;
    }

    /**
     * 设置具体负责人信息，可以直接展示
     *
     * @param depChargeInfoList 部门负责人信息
     * @param view 表单视图
     */
    private static void setMainChangeCache(List<Map<String, Object>> depChargeInfoList, IFormView view) {

        JSONObject superObject;
        List<JSONObject> infoList = new ArrayList<>(16);
        for (Map<String, Object> chargeInfoMap : depChargeInfoList) {


            String nameText = (String) chargeInfoMap.get("name");

            String headPic = (String) chargeInfoMap.get("headsculpture");
            headPic = HRStringUtils.isEmpty(headPic) ?
                    "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);

            JSONObject infoObject = new JSONObject();
            infoObject.put("headsculpture", headPic);
            infoObject.put("name", nameText);

            infoList.add(infoObject);
        }
        superObject = new JSONObject();
        String title = ResManager.loadKDString("部门负责人", "BillUnifyService_1", "wtc-wtbs-business");
        superObject.put("titleInfo", title);
        superObject.put("detailInfo", infoList);

        view.getPageCache().put("showdepInfo", JSON.toJSONString(superObject));
    }

    /**
     * The orgName argument fills "lab_org" and adminOrg fills "labadminorg". The labor relation
     * label is hidden when its text is empty and shown otherwise.
     */
    private static void setPersonLabInfo(String name, String number, String gender, String orgName, String laborreltype, String post, String adminOrg, IFormView view) {

        Label labelPersonaName = view.getControl("labname");

        Label labeNum = view.getControl("labnumber");

        Label labebor = view.getControl("labborreltype");

        Label labPost = view.getControl("labpost");

        Label laborg = view.getControl("labadminorg");

        Label labOrg = view.getControl("lab_org");

        labebor.setText(laborreltype);
        if (HRStringUtils.isEmpty(laborreltype)) {
            view.setVisible(Boolean.FALSE, "labborreltype");
        } else {
            view.setVisible(Boolean.TRUE, "labborreltype");
        }

        labelPersonaName.setText(name);
        labeNum.setText(number);
        labPost.setText(post);
        laborg.setText(adminOrg);
        labOrg.setText(orgName);

        Label sex = view.getControl("sex");
        sex.setText(gender);
    }


    /**
     * 直接上级信息
     * 目前只展示第一个，多个在详情展示
     *
     * @param depId 任职经历id
     * @param view 表单视图
     */
    private static boolean setSuperiorInfo(long depId, IFormView view) {

        boolean haveSuperior = true;

        StopWatch stopWatch = StopWatch.createStarted();
        Map<Long, List<Map<String, Object>>> dirSuperInfoMap = HRPIMServiceImpl.getInstance().getDirectSuperiorByDepempId(Lists.newArrayList(depId));
        stopWatch.stop();
        LOG.info("BillUnifyService.setPersonInfo setSuperiorInfo end,times:{}", stopWatch.getTime());
        if (CollectionUtils.isEmpty(dirSuperInfoMap)) {
            haveSuperior = false;
        }

        List<Map<String, Object>> dirSuperInfoList = dirSuperInfoMap.get(depId);
        if (dirSuperInfoList == null) {
            haveSuperior = false;
        } else {
            dirSuperInfoList = dirSuperInfoList.stream().filter(item -> HRStringUtils.isNotEmpty(item.get("superior.name")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(dirSuperInfoList)) {
                haveSuperior = false;
            }
        }


        if (haveSuperior) {
            Map<String, Object> dirSuperInfo = dirSuperInfoList.get(0);
            String superiorName1 = (String) dirSuperInfo.get("superior.name");
            LOG.info("BillUnifyService.setSuperiorInfo superiorName1:{}", superiorName1);

            String headPic = (String) dirSuperInfo.get("superior.headsculpture");
            headPic = HRStringUtils.isEmpty(headPic) ?
                    "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);


            Label labelSuperior = view.getControl("lableader1");
            Image labelSuperiorHeadImage = view.getControl("imaleader1");

            labelSuperior.setText(superiorName1);

            if (!HRStringUtils.isEmpty(headPic)) {
                labelSuperiorHeadImage.setUrl(headPic);
            }

            view.setVisible(dirSuperInfoList.size() > 1, "flexpanelap121");
            setDirSuperiorCache(dirSuperInfoList, view);
        } else {
            view.getPageCache().remove("showSuperInfo");
        }
        return haveSuperior;
    }

    /**
     * 设置具体直接上级信息，可以直接展示
     *
     * @param dirSuperInfoMap 直接上级信息
     * @param view 表单视图
     */
    private static void setDirSuperiorCache(List<Map<String, Object>> dirSuperInfoMap, IFormView view) {

        JSONObject superObject;
        List<JSONObject> infoList = new ArrayList<>(16);
        for (Map<String, Object> supMap : dirSuperInfoMap) {

            String nameText = (String) supMap.get("superior.name");

            if (HRStringUtils.isEmpty(nameText)) {
                continue;
            }

            String headPic = (String) supMap.get("superior.headsculpture");
            headPic = HRStringUtils.isEmpty(headPic) ?
                    "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);

            JSONObject infoObject = new JSONObject();


            infoObject.put("headsculpture", headPic);
            infoObject.put("name", nameText);

            infoList.add(infoObject);
        }

        if (CollectionUtils.isEmpty(infoList)) {
            return;
        }
        superObject = new JSONObject();
        String title = ResManager.loadKDString("直接上级", "BillUnifyService_0", "wtc-wtbs-business");
        superObject.put("titleInfo", title);
        superObject.put("detailInfo", infoList);

        view.getPageCache().put("showSuperInfo", JSON.toJSONString(superObject));
    }

    /**
     * 获取最新档案版本id
     *
     * @param attPersonId 考勤人员id
     * @return 多个档案时为各档案boid加最新档案版本id，否则仅为最新档案版本id
     */
    @Deprecated
    public static List<Long> getCurrUserAttFileTop1Ver(Long attPersonId) {

        return getCurrUserAttFileTop1Ver(attPersonId, null, null, null);
    }


    /**
     * 获取最新档案版本id
     *
     * @param attPersonId 考勤人员id
     * @param appNumber   应用标识
     * @param entityNumber 实体标识
     * @param propKey 业务字段
     * @return 档案版本id
     */
    public static List<Long> getCurrUserAttFileTop1Ver(Long attPersonId, String appNumber, String entityNumber, String propKey) {

        List<DynamicObject> attFiles = getAttFileByPerson(attPersonId, appNumber, entityNumber, propKey);
        LOG.info("getCurrUserAttFileTop1Ver.attFiles size:{}", attFiles.size());
        if (!CollectionUtils.isEmpty(attFiles)) {

            long pkVal = getAttFileId(attFiles);
            LOG.info("getCurrUserAttFileTop1Ver.attFiles pkVal:{}", pkVal);
            List<DynamicObject> dynamicObjects = getAttFileVersionByBoId(pkVal, appNumber, entityNumber, propKey);
            List<Long> idList = attFiles.stream().map(item -> item.getLong("boid")).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                return new ArrayList<>(0);
            }
            Long attfile = dynamicObjects.get(0).getLong("id");
            if (idList.size() > 1) {
                // idList comes from Collectors.toList, so the version id is appended in place
                // after the boids.
                idList.add(attfile);
                return idList;
            }
            return Lists.newArrayList(attfile);

        }
        return new ArrayList<>(0);
    }

    /**
     * Callers pass a non-empty list. The first file whose startdate to enddate range contains now
     * wins, in list order. Otherwise the file with the latest startdate is taken. For example,
     * ranges ending last year and starting next month give the one starting next month.
     */
    private static Long getAttFileId(List<DynamicObject> attFiles) {
        // top1
        Date nowDate = new Date();

        Optional<DynamicObject> first = attFiles.stream()
                .filter(item -> item.getDate("startdate").compareTo(nowDate) <= 0 && item.getDate("enddate").compareTo(nowDate) >= 0)
                .findFirst();
        long pkVal;
        if (first.isPresent()) {
            pkVal = first.get().getLong("boid");
        } else {
            // 历史档案中取开始日期最晚的一个
            List<DynamicObject> sorted = attFiles.stream().sorted(Comparator.comparing(item -> item.getDate("startdate")))
                    .collect(Collectors.toList());
            DynamicObject latest = sorted.get(sorted.size() - 1);

            pkVal = latest.getLong("boid");

        }
        return pkVal;
    }


    /**
     * 权限过滤考勤人员
     *
     * @param attPersonId 考勤人员id
     * @param appNumber   应用标识
     * @param entityNumber 实体标识
     * @param propKey 业务字段
     * @return 按boid去重后的档案
     */
    private static List<DynamicObject> getAttFileByPerson(Long attPersonId, String appNumber, String entityNumber, String propKey) {
        return getAttFileByPerson(attPersonId, appNumber, entityNumber, propKey, true);
    }

    /**
     * Returns files of the person with one row per boid, across all versions whose datastatus is
     * "1" or "2". Rows are filtered by org permission for the given app, form and field. A null or
     * zero person falls back to the logged-in user's person; if that is also missing, an empty
     * list is returned without a query.
     */
    private static List<DynamicObject> getAttFileByPerson(Long attPersonId, String appNumber, String entityNumber, String propKey, boolean excludeLeave) {

        if (attPersonId == null || attPersonId.intValue() == 0) {
            attPersonId = BillUnifyService.getUserId();
        }
        if (attPersonId == null || attPersonId.intValue() == 0) {
            return new ArrayList<>(0);
        }


        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties("id,boid,startdate,enddate,bsed,bsled,datastatus");
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);

        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityNumber);
        attFileQueryParam.setPermField(propKey);
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setHisStatus(Sets.newHashSet(ATTFILESTATUSLIST));

        // When excludeLeave is set, BillCommonService supplies an extra filter on "boid" for this
        // person, which is added to the query.
        if (excludeLeave) {
            QFilter excludeAttFileLevelFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, attPersonId,
                    "boid");
            attFileQueryParam.setqFilter(excludeAttFileLevelFilter);
        }

        // 单据界面统一使用权限过滤档案，
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        // 过滤重复（历史档案）
        Set<Long> boidSet = Sets.newHashSetWithExpectedSize(dynamicObjects.size());
        // Set.add returns false for a boid already seen, so the first row per boid in query order
        // is kept and later versions are dropped.
        return dynamicObjects.stream().filter(item -> boidSet.add(item.getLong("boid"))).collect(Collectors.toList());
    }

    /**
     * Requests one record from offset 0 with the full permission check on, so the result holds at
     * most the first permitted version for that boid. It is empty when none is permitted.
     */
    private static List<DynamicObject> getAttFileVersionByBoId(Long boId, String appNumber, String entityNumber, String propKey) {

        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties("id,boid");
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);

        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId(appNumber);
        attFileQueryParam.setFormId(entityNumber);
        attFileQueryParam.setPermField(propKey);


        attFileQueryParam.setBoId(boId);

        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam, 0, 1);
        return dynamicObjectPage.getListRecords();
    }

    /**
     * 关闭前重置人员、档案、单据编号等字段的业务变更标记
     *
     * @param view 表单视图
     */
    public static void handleBeforeClose(IFormView view) {

        List<String> propList = Lists.newArrayList("personid", "attfile", "billno");
        String changeCount = view.getPageCache().get("attfilebasef7_changecount");
        if ("0".equals(changeCount)) {
            propList.add("attfilebasef7");
        }

        DynamicObject dataEntity = view.getModel().getDataEntity();
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();

        String iD = "_id";
        for (String prop : propList) {
            IDataEntityProperty iDataEntityProperty = properties.get(prop);
            if (iDataEntityProperty == null) {
                continue;
            }
            if (iDataEntityProperty instanceof DynamicComplexProperty) {
                IDataEntityProperty iDataEntityPropertyId = properties.get(prop + iD);
                if (iDataEntityPropertyId != null) {
                    dataEntityState.setBizChanged(iDataEntityPropertyId.getOrdinal(), false);
                }
            }
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
    }

    /**
     * 获取档案区间，设置第一个档案。
     *
     * @param view      前端
     * @param attPerson 考勤人员id
     * @param recordDate 档案查询条件过滤日期
     * @return 档案数量
     */
    public static int initAttFileByDate(IFormView view, Long attPerson, String appNumber, String formId, String propKey,
        Date recordDate) {
        return initAttFileByDate(view, attPerson, appNumber, formId, propKey, recordDate, true);
    }

    /**
     * 设置档案信息
     *
     * @param view 表单视图
     * @param attPerson 考勤人员id
     * @param appNumber 应用标识
     * @param formId 表单标识
     * @param propKey 业务字段
     * @param recordDate 档案查询条件过滤日期
     * @param excludeLeave 是否排除离职档案
     * @return 档案数量
     */
    public static int initAttFileByDate(IFormView view, Long attPerson, String appNumber, String formId, String propKey,
        Date recordDate, boolean excludeLeave) {

        List<DynamicObject> attFiles = getAttFileByPerson(attPerson, appNumber, formId, propKey, excludeLeave);
        Optional<DynamicObject> first = attFiles.stream()
            .filter(item -> item.getDate("startdate").compareTo(recordDate) <= 0 && item.getDate("enddate").compareTo(recordDate) >= 0
                && ATTFILESTATUSLIST.contains(item.getString("datastatus")))
            .findFirst();
        // The message takes recordDate formatted in the system time zone and the user's format. It
        // is shown both when no file covers the date and when the covering file has no permitted
        // version.
        String errorTip = ResManager.loadKDString("您没有{0}下的档案权限，无法申请。", "BillUnifyService_3", "wtc-wtbs-business");
        errorTip = MessageFormat.format(errorTip, WTCInteDateUtil.formatDateBySysTzAndUserFmt(recordDate));
        int boCount = 0;
        if (first.isPresent()) {
            DynamicObject dynamicObject = first.get();
            long boId = dynamicObject.getLong("boid");
            List<DynamicObject> attFileVersions = getAttFileVersionByBoId(boId, appNumber, formId, propKey);
            if (!CollectionUtils.isEmpty(attFileVersions)) {
                IDataModel model = view.getModel();
                // Saved bills keep their stored person and file, so opening an existing bill never
                // rewrites them.
                boolean fromDatabase = model.getDataEntity().getDataEntityState().getFromDatabase();
                if (!fromDatabase) {

                    model.setValue("personid", attPerson);
                    model.setValue("attfilebasef7", attFileVersions.get(0).getLong("id"));
                    model.setValue("attfile", boId);
                }
                boCount = attFiles.size();
            } else {
                view.showTipNotification(errorTip);
            }

        } else {
            view.showTipNotification(errorTip);

        }

        // The change-person label is shown whenever the person has more than one file, even if no
        // file matched the date.
        if (!CollectionUtils.isEmpty(attFiles) && attFiles.size() > 1) {
            view.setVisible(Boolean.TRUE, "lab_changeperson");
        }

        return boCount;
    }

    public static int initAttFileTopVersion(IFormView view, Long attPerson, String appNumber, String formId, String propKey) {

        return BillUnifyService.initAttFileTopVersion(view, attPerson, appNumber, formId, propKey, true);
    }

    /**
     * 查询考勤一个最新档案版本数据。
     *
     * @param appNumber 应用标识
     * @param formId 表单标识
     * @param propKey 业务字段
     * @return 档案数量
     */
    public static int initAttFileTopVersion(IFormView view, Long attPerson, String appNumber, String formId, String propKey,
        boolean excludeLeave) {

        List<DynamicObject> attFiles = getAttFileByPerson(attPerson, appNumber, formId, propKey, excludeLeave);

        int boCount = 0;
        if (!CollectionUtils.isEmpty(attFiles)) {


            Long boId = getAttFileId(attFiles);
            List<DynamicObject> attFileVersions = getAttFileVersionByBoId(boId, appNumber, formId, propKey);
            if (!CollectionUtils.isEmpty(attFileVersions)) {
                IDataModel model = view.getModel();
                boolean fromDatabase = model.getDataEntity().getDataEntityState().getFromDatabase();
                if (!fromDatabase) {
                    model.setValue("personid", attPerson);
                    model.setValue("attfilebasef7", attFileVersions.get(0).getLong("id"));
                    model.setValue("attfile", boId);
                }
                boCount = attFiles.size();
            }

        } else {
            view.showTipNotification(ResManager.loadKDString("您当前组织下未创建考勤档案，请先创建考勤档案。", "BillUnifyService_13", "wtc-wtbs-business"));
        }
        if (CollectionUtils.isEmpty(attFiles) || attFiles.size() <= 1) {
            return boCount;
        }
        view.setVisible(Boolean.TRUE, "lab_changeperson");
        return boCount;


    }


    /**
     * 校验单据界面权限，并获取操作权限名称。
     *
     * @param entityId 当前单据页面id
     * @param operationKey    操作标识
     * @return 操作权限名称
     */
    public static Tuple<Boolean, String> checkBillRight(String entityId, String operationKey, IFormView view) {

        FormOperate formOperation = FormMetadataCache.getFormOperation(entityId, operationKey);
        String permissionItemId = getTargetPermissionId(entityId, formOperation, view);

        String otherEntityId = SLEFOTHERFORMMAP.get(entityId);
        if (HRStringUtils.isNotEmpty(otherEntityId) && HRStringUtils.isNotEmpty(permissionItemId)) {

            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            String bizAppId = view.getFormShowParameter().getCheckRightAppId();

            long userId = RequestContext.get().getCurrUserId();
            List<CheckDimObjParam> checkDimObjParamList;
            // A view that is not a BillView must be a ListView here, because of the cast below.
            if (view instanceof BillView) {
                // An unsaved bill produces no check params in getCheckDimObjParam, so a new bill
                // skips the data check and passes.
                DynamicObject dataEntity = view.getModel().getDataEntity();
                checkDimObjParamList = getCheckDimObjParam(new DynamicObject[]{dataEntity});

            } else {
                ListView listView = (ListView) view;

                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
                HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
                DynamicObject[] billDys = serviceHelper.queryOriginalArray("id,org,applytyperadio", qFilter.toArray());
                // Rows from queryOriginalArray are marked as loaded from the database so that
                // getCheckDimObjParam includes them.
                for (DynamicObject dy : billDys) {
                    dy.getDataEntityState().setFromDatabase(true);
                }

                checkDimObjParamList = getCheckDimObjParam(billDys);
            }
            boolean hasRight = true;
            if (!CollectionUtils.isEmpty(checkDimObjParamList)) {
                List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, entityId,
                    permissionItemId, checkDimObjParamList);

                if (checkResultList == null || !checkResultList.isEmpty()) {
                    hasRight = false;
                }
            }
            if (!hasRight) {
                // 查询配置
                String otherCaption = FormMetadataCache.getFormConfig(otherEntityId)
                    .getCaption()
                    .toString();
                String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
                String msg = ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "BillUnifyService_14", "wtc-wtbs-business");
                msg = MessageFormat.format(msg, otherCaption, permissionName);
                return new Tuple<>(false, msg);
            }

        }
        return new Tuple<>(true, "");
    }

    /**
     * Builds one param per bill that is marked as loaded from the database, holding the bill id
     * and its org id. Other bills are skipped, so an all-unsaved input gives an empty list, and
     * callers then skip the check.
     */
    private static List<CheckDimObjParam> getCheckDimObjParam(DynamicObject[] billDys) {

        List<CheckDimObjParam> checkDimObjParamList = new ArrayList<>(1);
        for (DynamicObject dataEntity : billDys) {
            boolean fromDatabase = dataEntity.getDataEntityState()
                .getFromDatabase();

            if (fromDatabase) {
                CheckDimObjParam checkDimObjParam = new CheckDimObjParam();
                long orgId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "org");
                long billId = dataEntity.getLong("id");
                checkDimObjParam.setId(billId);
                checkDimObjParam.setDimensionOrg(orgId);
                checkDimObjParamList.add(checkDimObjParam);
            }
        }
        return checkDimObjParamList;
    }

    /**
     * Uses the operation's own permission item. Only when it has none and the operation key is
     * "save" is one of two fixed items chosen: one for new bills, one for bills loaded from the
     * database. Each is taken only if the entity registers it; otherwise the empty or null value
     * is returned unchanged.
     */
    private static String getTargetPermissionId(String entityId, FormOperate formOperation, IFormView view) {

        String permissionItemId = formOperation.getPermissionItemId();

        if (HRStringUtils.isEmpty(permissionItemId)) {
            String operateKey = formOperation.getOperateKey();
            if ("save".equals(operateKey)) {
                Set<String> permissionItems = EntityMetadataCache.getPermissionItems(entityId);
                boolean fromDatabase = view.getModel()
                    .getDataEntity()
                    .getDataEntityState()
                    .getFromDatabase();

                if (!fromDatabase) {
                    if (permissionItems.contains("47156aff000000ac")) {
                        permissionItemId = "47156aff000000ac";
                    }

                } else {
                    if (permissionItems.contains("4715a0df000000ac")) {
                        permissionItemId = "4715a0df000000ac";
                    }

                }


            }

        }

        return permissionItemId;
    }

    /**
     * 获取详情页面id。
     *
     * @param listView         列表视图
     * @param parameter        表单show参数
     * @param listType 列表打开类型
     * @return 主页面id
     */
    public static String getBillListOpenFromId(IListView listView, BillShowParameter parameter, int listType) {

        if (parameter == null || listView == null) {
            logger.warn("param can no be null");
            throw new KDBizException("param can no be null");
        }

        // 记录单据的打开来源
        parameter.setCustomParam("billopenfrom", String.valueOf(listType));

        String formId = parameter.getFormId();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(formId);
        DynamicObject emptyDy = serviceHelper.generateEmptyDynamicObject();


        String prop = QUERYPROP;
        boolean haveChangeBill = emptyDy.containsProperty("ischange");
        //兼容没有变更标识的单据
        if (haveChangeBill) {
            prop = WTCStringUtils.joinOnComma(QUERYPROP, "ischange");
        }
        // A missing bill gets an error notification and returns the requested form id early,
        // without the redirect, status rules or page id set below.
        DynamicObject dynamicObject = serviceHelper.queryOriginalOne(prop, parameter.getPkId());
        if (dynamicObject == null) {
            // 可能已经删除或者物理删除。
            String msg = ResManager.loadKDString("系统中不存在您要读取的数据，可能已被删除。", "BillUnifyService_12", "wtc-wtbs-business");
            listView.showErrorNotification(msg);
            return parameter.getFormId();
        }

        String billStatus = dynamicObject.getString("billstatus");
        parameter.setCustomParam("billstatus", billStatus);
        parameter.setCustomParam("creator", String.valueOf(dynamicObject.getLong("creator")));

        boolean isChangeBill = haveChangeBill && dynamicObject.getBoolean("ischange");
        String changeBill = isChangeBill ? "1" : "0";
        String selfBill = dynamicObject.getString("applytyperadio");

        // Example: formId "wtom_overtimeapplybill" with applytyperadio "0" and no change flag
        // gives "00", so the form switches to "wtom_otbillself".
        String billType = selfBill + changeBill;
        LOG.info("BillUnifyService_getBillListOpenFromId formId:{},changeBill:{},selfBill:{},billType:{}", formId, changeBill, selfBill,
            billType);

        Map<String, String> billTypeMap = FORMMAP_UNMODIFY.get(formId);
        List<String> unModifyStatus = Lists.newArrayList("A", "G");
        // formId匹配billType，可以找到要跳转的单据表单
        if (!CollectionUtils.isEmpty(billTypeMap)) {
            String toForm = billTypeMap.get(billType);
            LOG.info("BillUnifyService_getBillListOpenFromId toForm:{}", toForm);
            if (HRStringUtils.isNotEmpty(toForm)) {

                parameter.setFormId(toForm);
                parameter.setPermissionEntityId(toForm);

                // With listType 1, an applytyperadio "0" bill in status A or G stays editable only
                // for its own attendance person. An unresolved person or a different personid
                // forces view. With any other listType, applytyperadio "1" bills are always
                // view-only but marked as having right.
                if (listType == 1) {
                    // 本人申请的暂存单据，非考勤人员本人只能查看
                    if ("0".equals(selfBill) && unModifyStatus.contains(billStatus)) {
                        Long userId = BillUnifyService.getUserId(listView);
                        long attPerson = dynamicObject.getLong("personid");
                        // The null check comes first because comparing the long with a null Long
                        // would throw on unboxing.
                        if (userId == null || attPerson != userId) {
                            parameter.setBillStatus(BillOperationStatus.VIEW);
                            parameter.setStatus(OperationStatus.VIEW);
                        }
                    }
                    // 为他人申请的单据只能查看
                } else if ("1".equals(selfBill)) {
                    parameter.setBillStatus(BillOperationStatus.VIEW);
                    parameter.setStatus(OperationStatus.VIEW);
                    parameter.setHasRight(true);
                    parameter.setCustomParam("wtcbill_hasright", "1");
                }

                String bizAppId = getAppId(listView);
                boolean isOtherListOpenSelfBill = 1 == listType && "0".equals(selfBill);
                boolean isOtherListOpenSelfBillNotWtam = isOtherListOpenSelfBill && !"wtam".equals(bizAppId);
                boolean isEditBillStatus = "A".equals(billStatus) || "G".equals(billStatus);

                // 从其他页面打开页面修改时候，如果用户有修改权限，则可以修改，无则查看
                if ((isOtherListOpenSelfBillNotWtam || isChangeBill) && isEditBillStatus) {
                    PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                    long userId = RequestContext.get().getCurrUserId();

                    // The query result is marked as loaded from the database so that
                    // getCheckDimObjParam builds a param for it.
                    dynamicObject.getDataEntityState().setFromDatabase(true);
                    List<CheckDimObjParam> checkDimObjParam = getCheckDimObjParam(new DynamicObject[]{dynamicObject});
                    if (!CollectionUtils.isEmpty(checkDimObjParam)) {
                        List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, toForm,
                            "4715a0df000000ac", checkDimObjParam);

                        if (checkResultList != null && checkResultList.isEmpty()) {
                            parameter.setBillStatus(BillOperationStatus.EDIT);
                            parameter.setStatus(OperationStatus.EDIT);
                        } else {
                            parameter.setBillStatus(BillOperationStatus.VIEW);
                            parameter.setStatus(OperationStatus.VIEW);
                        }
                    }


                }
            }
        }

        // 此处设置WTC单据标识
        parameter.setCustomParam("BILL_FORM_ID", listView.getBillFormId());
        // The page id is generated after the form id may have changed, so it belongs to the target
        // form.
        String pageId = BillCommonService.generatePageIdForListOp(listView, parameter);
        parameter.setPageId(pageId);

        // Any status other than A or G is forced to view, whether or not a redirect happened. This
        // never undoes an EDIT set above, since EDIT is set only for A or G.
        if (!unModifyStatus.contains(billStatus)) {
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setStatus(OperationStatus.VIEW);
        }

        return parameter.getFormId();
    }

    /**
     * 列表操作【提交，撤回】时候的变更页面。
     * 拦截操作，做转化
     *
     * @param args 操作前事件参数
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, IListView listView,
        DynamicObject[] billDys) {

        if (args == null || args.isCancel()) {
            OperationResult operationResult = initOperationResult("", true, ErrorLevel.Info);
            return new Tuple<>(false, operationResult);
        }

        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        String entityId = operate.getEntityId();
        return opTargetBillForm(entityId, opKey, operate.getOption(), listView, billDys);
    }

    /**
     * A false key means the caller should let the operation run normally. A true key means this
     * method produced the outcome: an error, the executed operation, or the opened flowchart. Only
     * submit, unsubmit and viewflowchart are redirected, and only when the selected bills' type
     * maps in FORMMAP to a different form. The bills are then reloaded under that form and the
     * operation runs there.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(String entityId, String opKey, OperateOption operateOption,
        IListView listView, DynamicObject[] billDys) {

        List<String> unHandleOps = Lists.newArrayList("close", "refresh", "new");
        if (unHandleOps.contains(opKey)) {
            OperationResult operationResult = initOperationResult("", true, ErrorLevel.Info);
            return new Tuple<>(false, operationResult);
        }
        // The person id is stored on the option before any early return below, so later operation
        // code can read "personid_cache".
        BillUnifyService.setOptionUserId(listView, operateOption);
        String appId = getAppId(listView);


        List<String> handleOps = Lists.newArrayList("submit", "unsubmit", "viewflowchart");

        LOG.info("BillUnifyService_opTargetBillForm entityId:{},opKey:{}", entityId, opKey);
        if (!handleOps.contains(opKey)) {

            OperationResult operationResult = initOperationResult("", true, ErrorLevel.Info);


            // For change and update, the bill-source check is turned off on the option unless a
            // value is already set. The operation itself still runs on the current form.
            if (StringUtils.equalsAny(opKey, "change", "update") && !operateOption.containsVariable("VERIFY_BILL_SOURCE_OP")) {

                // 单据变更时,不校验单据来源操作
                operateOption.setVariableValue("VERIFY_BILL_SOURCE_OP",
                    "VERIFY_BILL_SOURCE_OP_FALSE");
            }
            return new Tuple<>(false, operationResult);

        }

        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            String msg = ResManager.loadKDString("请选择要执行的数据。", "BillUnifyService_4", "wtc-wtbs-business");
            OperationResult operationResult = initOperationResult(msg, false, ErrorLevel.Warning);
            return new Tuple<>(true, operationResult);
        }
        // 查看流程图，非选一行数据不允许操作
        long distinctCount = selectedRows.stream()
            .map(ListSelectedRow::getPrimaryKeyValue)
            .distinct()
            .count();
        if ("viewflowchart".equals(opKey) && distinctCount > 1) {

            String msg = ResManager.loadKDString("请选择一行数据。", "BillUnifyService_10", "wtc-wtbs-business");
            OperationResult operationResult = initOperationResult(msg, false, ErrorLevel.Warning);
            return new Tuple<>(true, operationResult);
        }

        // When the caller supplies no bills, they are loaded under the source entity. Their
        // applytyperadio and ischange values decide the bill types.
        if (billDys == null) {
            billDys = getBillDys(listView, entityId);
        }

        if (billDys == null || billDys.length == 0) {
            String errorMsg = ResManager.loadKDString("系统中不存在您要读取的数据，可能已被删除。", "BillUnifyService_12",
                "wtc-wtbs-business");
            OperationResult operationResult = initOperationResult(errorMsg, false, ErrorLevel.FatalError);
            return new Tuple<>(true, operationResult);
        }

        // 按提交类型分组。
        // key: billType, value: 该类型的单据
        Map<String, List<DynamicObject>> billTypesMap = getBillTypesMap(billDys);

        // wtam不进行校验
        if (!"wtam".equals(appId)) {
            // 在分页面操作时也需要校验操作权限
            Tuple<Boolean, String> resultTuple = preCheckBillRight(entityId, opKey, listView, billTypesMap);
            if (!resultTuple.getKey()) {
                OperationResult operationResult = initOperationResult(resultTuple.getValue(), false, ErrorLevel.Info);
                return new Tuple<>(true, operationResult);
            }
        }

        Set<String> billTypes = getBillTypes(billDys);

        // Only submit and unsubmit are checked for mixtures. Any other operation reaching here
        // passes.
        OperationResult operationResult = checkIsMixBill(billTypes, entityId, opKey);

        if (!operationResult.isSuccess()) {
            return new Tuple<>(true, operationResult);
        }

        String targetEntityId;
        Map<String, String> formMap = FORMMAP_UNMODIFY.get(entityId);
        targetEntityId = "";
        if (!CollectionUtils.isEmpty(formMap)) {
            // The first element of the type set decides the target form. checkIsMixBill has
            // already rejected the combinations of "00", "01", "10" and "11" it lists.
            targetEntityId = formMap.get(Lists.newArrayList(billTypes).get(0));
        }

        //此处代表选中多行，且都在当前页面发起的。
        if (HRStringUtils.isEmpty(targetEntityId) || targetEntityId.equals(entityId)) {
            operationResult = initOperationResult("", true, ErrorLevel.Info);
            return new Tuple<>(false, operationResult);
        }

        initOperateOption(operateOption, listView);

        if ("viewflowchart".equals(opKey)) {
            Object billId = billDys[0].get("id");
            // The flowchart opens against the target entity with the first bill's id. The earlier
            // check guarantees one distinct bill.
            WorkflowServiceHelper.viewFlowchartWithEntityNumber(listView.getPageId(), targetEntityId, billId);
            operationResult = initOperationResult("", true, ErrorLevel.Info);

        } else {

            // The same ids are reloaded with the target entity's metadata, so the operation runs
            // with that form's rules. A partial success then refreshes the list.
            billDys = getBillDys(listView, targetEntityId);
            // 按目标单据重新加载后执行操作
            operationResult = OperationServiceHelper.executeOperate(opKey, targetEntityId, billDys, operateOption);

            refreshListData(listView, operationResult);
        }

        return new Tuple<>(true, operationResult);
    }

    /**
     * Checks the right on the target form for each bill-type group except "10". Groups are skipped
     * when they have no different target, the operation is missing there, or it has no permission
     * item. Operations that need selected data get a data-level check per saved bill's org. Others
     * get a function-level check using the entity's dimension type (default "DIM_ORG") with org 0,
     * where result 1 means allowed. The first failing group stops the loop.
     */
    private static Tuple<Boolean, String> preCheckBillRight(String entityId, String opKey, IListView listView,
        Map<String, List<DynamicObject>> billTypeDataMap) {

        boolean hasRight = true;
        String permissionItemId = "";
        String targetEntityId = "";
        for (Map.Entry<String, List<DynamicObject>> entry : billTypeDataMap.entrySet()) {
            String billType = entry.getKey();
            if (STR_ONE_ZERO.equals(billType)) {
                continue;
            }

            Map<String, String> formMap = FORMMAP_UNMODIFY.get(entityId);
            if (!CollectionUtils.isEmpty(formMap)) {
                targetEntityId = formMap.get(billType);
            }

            if (HRStringUtils.isEmpty(targetEntityId) || targetEntityId.equals(entityId)) {
                continue;
            }

            List<DynamicObject> billDys = entry.getValue();

            FormOperate formOperation = FormMetadataCache.getFormOperation(targetEntityId, opKey);
            if (formOperation == null) {
                continue;
            }

            permissionItemId = formOperation.getPermissionItemId();
            if (HRStringUtils.isEmpty(permissionItemId)) {
                continue;
            }

            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            String bizAppId = getAppId(listView);
            long userId = RequestContext.get().getCurrUserId();

            if (formOperation.needSelectData()) {
                List<CheckDimObjParam> checkDimObjParamList = getCheckDimObjParam(billDys.toArray(new DynamicObject[0]));
                if (CollectionUtils.isEmpty(checkDimObjParamList)) {
                    continue;
                }

                List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, targetEntityId,
                    permissionItemId, checkDimObjParamList);
                if (checkResultList != null && checkResultList.isEmpty()) {
                    continue;
                }
                hasRight = false;
                break;
            }
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetEntityId);
            PermissionControlType permissionControlType = mainEntityType.getPermissionControlType();
            String dimType = permissionControlType.getDimension();
            if (HRStringUtils.isEmpty(dimType)) {
                dimType = "DIM_ORG";
            }
            int result = permissionService.checkPermission(userId, dimType, 0L, bizAppId, targetEntityId, permissionItemId);
            if (result == 1) {
                continue;
            }
            hasRight = false;
            break;
        }
        String msg = "";
        // targetEntityId and permissionItemId still hold the failing group's values because the
        // loop breaks right after setting hasRight false.
        if (!hasRight) {
            // 查询配置
            String otherCaption = FormMetadataCache.getFormConfig(targetEntityId)
                .getCaption()
                .toString();
            String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
            msg = ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "BillUnifyService_14", "wtc-wtbs-business");
            msg = MessageFormat.format(msg, otherCaption, permissionName);
        }

        return new Tuple<>(hasRight, msg);
    }

    /**
     * Only submit and unsubmit are checked; any other operation gets a success result. Rules apply
     * in order: change types with apply types, then "00" with "10", then "01" with "11". For
     * example, {"00","10","01"} matches the first rule, and {"00","10"} the second. The message
     * includes the operation's name.
     */
    public static OperationResult checkIsMixBill(Set<String> billTypes, String entityId, String opKey) {

        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);

        if ("submit".equals(opKey) || "unsubmit".equals(opKey)) {

            String opName = ((FormOperate) FormMetadataCache.getFormOperation(entityId, opKey)).getOperateName().toString();
            String errorMsg = "";
            if ((billTypes.contains(STR_ZERO_ONE) || billTypes.contains(STR_ELEVEN)) && (billTypes.contains(STR_ZERO_ZERO)
                || billTypes.contains(STR_ONE_ZERO))) {
                errorMsg = ResManager.loadKDString("无法同时{0}变更和申请的单据。", "BillUnifyService_6", "wtc-wtbs-business");
            } else if (billTypes.contains(STR_ZERO_ZERO) && (billTypes.contains(STR_ONE_ZERO))) {
                errorMsg = ResManager.loadKDString("无法同时{0}本人申请和为他人申请的单据。", "BillUnifyService_7", "wtc-wtbs-business");
            } else if ((billTypes.contains(STR_ZERO_ONE)) && (billTypes.contains(STR_ELEVEN))) {
                errorMsg = ResManager.loadKDString("无法同时{0}本人变更和为他人变更的单据。", "BillUnifyService_8", "wtc-wtbs-business");
            }

            if (HRStringUtils.isNotEmpty(errorMsg)) {
                errorMsg = MessageFormat.format(errorMsg, opName);
                operationResult = initOperationResult(errorMsg, false, ErrorLevel.Warning);
            }
        }
        return operationResult;
    }

    /**
     * Loads full objects for the list's selected primary keys under the given entity. Unknown ids
     * are simply absent from the result.
     */
    private static DynamicObject[] getBillDys(IListView listView, String entityId) {
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }



    /**
     * 构造错误提示
     *
     * @param errorMsg 提示信息
     * @return 操作结果
     */
    private static OperationResult initOperationResult(String errorMsg, boolean success, ErrorLevel errorLevel) {

        ValidateResult validateResult = new ValidateResult();
        ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "", errorMsg, errorLevel);
        validateResult.addErrorInfo(info);
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(success);
        operationResult.getValidateResult().addValidateError("", validateResult);
        return operationResult;
    }

    /**
     * The bill-source check flag, "appnumber" and "currbizappid" are set only when absent, so
     * values already on the option win. "ishasright" is always overwritten with "true".
     */
    private static void initOperateOption(OperateOption operateOption, IFormView formView) {

        if (operateOption == null) {
            operateOption = OperateOption.create();
        }
        if (!operateOption.containsVariable("VERIFY_BILL_SOURCE_OP")) {
            operateOption.setVariableValue("VERIFY_BILL_SOURCE_OP",
                "VERIFY_BILL_SOURCE_OP_FALSE");
        }
        String appId = getAppId(formView);
        if (!operateOption.containsVariable("appnumber")) {
            operateOption.setVariableValue("appnumber", appId);
        }
        if (!operateOption.containsVariable("currbizappid")) {
            operateOption.setVariableValue("currbizappid", appId);
        }
        operateOption.setVariableValue("ishasright", "true");

    }

    /**
     * The check-right app id takes precedence; the plain app id is used only when that is empty.
     */
    private static String getAppId(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        String appId = formShowParameter.getCheckRightAppId();
        if (HRStringUtils.isEmpty(appId)) {
            appId = formShowParameter.getAppId();
        }
        return appId;
    }

    /**
     * Groups bills by type. Any applytyperadio other than "0" falls into the "1x" types; for
     * example, "2" with ischange true becomes "11". Entities without an ischange property count as
     * not changed.
     */
    private static Map<String, List<DynamicObject>> getBillTypesMap(DynamicObject[] billDys) {

        Map<String, List<DynamicObject>> billTypesMap = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject billDy : billDys) {

            String selfBill = billDy.getString("applytyperadio");

            boolean isChangeBill = billDy.containsProperty("ischange") && billDy.getBoolean("ischange");

            String billType;
            if ("0".equals(selfBill)) {
                billType = isChangeBill ? STR_ZERO_ONE : STR_ZERO_ZERO;
            } else {
                billType = isChangeBill ? STR_ELEVEN : STR_ONE_ZERO;
            }

            List<DynamicObject> dys = billTypesMap.computeIfAbsent(billType, k -> new ArrayList<>(billDys.length));
            dys.add(billDy);

        }
        return billTypesMap;
    }

    /**
     * Unlike getBillTypesMap, this concatenates applytyperadio as it stands. "2" with ischange
     * true gives "21", which FORMMAP maps only for "wtabm_vaapply".
     */
    private static Set<String> getBillTypes(DynamicObject[] billDys) {

        Set<String> billTypes = Sets.newHashSetWithExpectedSize(4);
        for (DynamicObject billDy : billDys) {

            boolean haveChangeBill = billDy.containsProperty("ischange");
            boolean isChangeBill = haveChangeBill && billDy.getBoolean("ischange");
            String changeBill = isChangeBill ? "1" : "0";
            String selfBill = billDy.getString("applytyperadio");

            String billType = selfBill + changeBill;

            billTypes.add(billType);

        }
        return billTypes;
    }

    /**
     * 获取操作成功信息（查看流程除外）
     *
     * @param entityId 实体标识
     * @param opKey 操作标识
     * @return 成功提示
     */
    public static String getOpSuccessTip(String entityId, String opKey) {

        if ("viewflowchart".equals(opKey)) {
            return "";
        }
        Map<String, Object> operateMap = EntityMetadataCache.getDataEntityOperate(entityId, opKey);
        String opName = LocaleString.fromMap((Map) operateMap.get("name")).getLocaleValue();
        String msg = ResManager.loadKDString("{0}成功。", "BillUnifyService_9", "wtc-wtbs-business");
        return MessageFormat.format(msg, opName);
    }

    /**
     * Refreshes only on partial success: some primary keys succeeded while the overall result
     * failed. A fully successful or fully failed result does nothing here.
     */
    public static void refreshListData(IFormView view, OperationResult operationResult) {
        // 表格刷新状态
        if (operationResult == null || operationResult.getValidateResult() == null) {
            return;
        }

        List<Object> successPkIds = operationResult.getSuccessPkIds();

        if (!WTCCollections.isNotEmpty(successPkIds) || operationResult.isSuccess()) {
            return;
        }

        // 部分数据操作成功时刷新列表
        refreshListData(view);


    }

    /**
     * Applies only to a ListView whose "billlistap" control exists. Selection is cleared before
     * the refresh so stale rows stay unselected.
     */
    public static void refreshAndCleanSelectListData(IFormView view) {

        if (view instanceof ListView) {
            BillList billList = view.getControl("billlistap");
            if (billList != null) {
                billList.clearSelection();
                billList.refresh();
            }
        }
    }

    public static void refreshListData(IFormView view) {

        if (view instanceof ListView) {
            BillList billList = view.getControl("billlistap");
            if (billList != null) {
                billList.refresh();
            }
        }
    }


    /**
     * Reads the custom params written by getBillListOpenFromId. Only opens with billopenfrom "1"
     * are handled, and new bills pass. When the current user is not the creator, a bill in status
     * A or G is forced to view. Example: creator "1001", current user 2002, status "G" gives view.
     * A current user id of 0 throws KDBizException; a missing creator param leaves the status
     * unchanged.
     */
    public static void preOpenForm(BillShowParameter showParameter) {

        String billOpenForm = (String) showParameter.getCustomParam("billopenfrom");

        // 只处理列表跳转单据
        if (!"1".equals(billOpenForm)) {
            return;
        }

        // 新建单据直接放行
        BillOperationStatus billStatus = showParameter.getBillStatus();
        if (BillOperationStatus.ADDNEW == billStatus) {
            return;
        }

        String creator = (String) showParameter.getCustomParam("creator");
        if (HRStringUtils.isEmpty(creator)) {
            return;
        }

        long currentUserId = RequestContext.get().getCurrUserId();
        if (currentUserId == 0L) {
            throw new KDBizException(ResManager.loadKDString("无法获取当前用户id。", "BillUnifyService_11", "wtc-wtbs-business"));
        }
        long creatorId = Long.parseLong(creator);
        if (currentUserId == creatorId) {
            return;
        }

        String status = (String) showParameter.getCustomParam("billstatus");
        if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(status, "G")) {

            // 设置为查看
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);

        }
    }

    /**
     * Sets toolbar visibility and status for an opened bill. Batch applications become view-only.
     * Bills opened with billopenfrom "0" use the creator-based rules in customBillButtonSelf.
     * Otherwise the rules depend on status, creator, attendance person and app "wtss". The
     * flowchart button is set first, so later steps can still hide other buttons.
     */
    public static void customBillButton(IFormView view) {

        if (view == null) {
            return;
        }
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();

        String applyType = dataEntity.getString("applytyperadio");
        if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
            // 批量申请只可查看
            view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
            view.setVisible(Boolean.FALSE, "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "auditpage");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            return;
        }

        //控制查看流程按钮。
        commonHandleViewFlowChar(view);


        if ("0".equals(showParameter.getCustomParam("billopenfrom"))) {
            customBillButtonSelf(view);
            return;
        }


        String appId = view.getFormShowParameter().getAppId();

        BillOperationStatus billStatus = showParameter.getBillStatus();
        // A bill status whose value is 0 is treated like ADDNEW: the bill stays editable, and only
        // unsubmit and update are hidden.
        if (HRStringUtils.equals(BillOperationStatus.ADDNEW.name(), billStatus.name()) || billStatus.getValue() == 0) {
            //新增状态可以修改
            view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2", "updatebill");
            if ("wtss".equals(appId)) {
                view.setVisible(Boolean.FALSE, "bar_submiteffect");
            }
        } else {
            long currentUserId = RequestContext.get().getCurrUserId();
            if (currentUserId == 0L) {
                throw new KDBizException(
                    ResManager.loadKDString("无法获取当前用户id。", "BillUnifyService_11", "wtc-wtbs-business"));
            }
            long creatorId = 0L;
            String status = (String) model.getValue("billstatus");
            DynamicObject creator = (DynamicObject) model.getValue("creator");
            if (creator != null) {
                creatorId = creator.getLong("id");
            }
            // The bill's person is compared with the viewer's resolved person, where 0 stands for
            // none, in the B/D and C rules below.
            long attPersonId = dataEntity.getLong("personid.id");
            Long userId = BillUnifyService.getUserId(view);
            long currAttPersonId = userId == null ? 0L : userId;

            logger.info("BillUnifyService_customBillButton currentUserId={},creatorId={}", currentUserId, creatorId);
            view.setVisible(Boolean.FALSE, "updatebill");
            view.setVisible(Boolean.TRUE, "bar_unsubmit2");

            switch (status) {
                // In G, the creator gets submit instead of unsubmit; anyone else gets the form
                // read-only. Submit-effect and delete are hidden for everyone.
                case "G":
                    if (currentUserId == creatorId) {

                        view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                        view.setVisible(Boolean.TRUE, "bar_submit");
                    } else {
                        view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                        view.setStatus(OperationStatus.VIEW);
                        showParameter.setBillStatus(BillOperationStatus.VIEW);
                    }
                    view.setVisible(Boolean.FALSE, "bar_submiteffect", "bar_del");
                    break;
                // In A, the creator gets submit, delete and submit-effect, except that in app
                // "wtss" submit-effect is hidden again for the creator. Non-creators get a
                // read-only form.
                case "A":
                    if (currentUserId == creatorId) {
                        view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                        view.setVisible(Boolean.TRUE, "bar_submit", "bar_del", "bar_submiteffect");
                    } else {
                        view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                        view.setStatus(OperationStatus.VIEW);
                        showParameter.setBillStatus(BillOperationStatus.VIEW);
                    }
                    // wtss中创建人不显示提交并生效
                    if ("wtss".equals(appId)) {
                        if (creatorId == currentUserId) {
                            view.setVisible(Boolean.FALSE, "bar_submiteffect");

                        }
                    }
                    break;
                // In B and D, unsubmit is hidden for the bill's own person who did not create it.
                // In app "wtss", it is also hidden for every non-creator.
                case "B":
                case "D":
                    //已提交，审批流中不能再提交
                    view.setVisible(Boolean.FALSE, "bar_submit");

                    //考勤人员本人但非创建人无法撤回
                    if (attPersonId == currAttPersonId && creatorId != currentUserId) {
                        view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    }

                    if ("wtss".equals(appId)) {
                        //非创建人
                        if (creatorId != currentUserId) {
                            view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                        }
                    }

                    break;
                // In C, the update button appears only for viewers who are not the bill's person.
                // A viewer with no resolved person (0) therefore sees it on any bill whose
                // personid is not 0.
                case "C":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                    // 当前人员不是考勤人员
                    if (attPersonId != currAttPersonId) {
                        view.setVisible(Boolean.TRUE, "updatebill");
                    }
                    break;
                case "E":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                    break;
                case "F":
                    view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                    break;
                default:
                    break;

            }
        }


    }

    /**
     * 通用的显示查看流程图按钮
     *
     * @param view 表单视图
     */
    public static void commonHandleViewFlowChar(IFormView view) {
        if (view == null) {
            return;
        }

        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        if (!dataEntity.containsProperty("billstatus") || !dataEntity.containsProperty("isexistsworkflow")) {
            return;
        }
        String billStatus = dataEntity.getString("billstatus");
        boolean isExistsWF = dataEntity.getBoolean("isexistsworkflow");
        // C、E状态下按是否存在工作流显示查看流程图按钮
        if ("C".equals(billStatus) || "E".equals(billStatus)) {
            view.setVisible(isExistsWF, "bar_viewflowchart");
        }
    }

    /**
     * Same status switch as customBillButton, but keyed only on the creator, with no app or
     * attendance-person rules. In B and D, unsubmit2 shows only for the creator. In C, update
     * shows only for the creator.
     */
    private static void customBillButtonSelf(IFormView view) {

        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = showParameter.getBillStatus();
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {

            view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2", "updatebill");
        } else {

            long currentUserId = RequestContext.get().getCurrUserId();
            if (currentUserId == 0L) {
                throw new KDBizException(
                    ResManager.loadKDString("无法获取当前用户id。", "BillUnifyService_11", "wtc-wtbs-business"));
            }
            long creatorId = 0L;
            IDataModel model = view.getModel();
            DynamicObject creator = (DynamicObject) model.getValue("creator");
            if (creator != null) {
                creatorId = creator.getLong("id");
            }
            String status = (String) view.getModel().getValue("billstatus");

            view.setVisible(Boolean.FALSE, "updatebill");
            switch (status) {
                case "G":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    view.setVisible(Boolean.TRUE, "bar_submit");
                    view.setVisible(Boolean.FALSE, "bar_del");
                    break;
                case "A":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_unsubmit2");
                    view.setVisible(Boolean.TRUE, "bar_submit", "bar_del");
                    break;
                case "B":
                case "D":
                    view.setVisible(Boolean.FALSE, "bar_submit");
                    // 创建人才有撤回提交按钮
                    if (creatorId != currentUserId) {
                        view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                    } else {
                        view.setVisible(Boolean.TRUE, "bar_unsubmit2");
                    }
                    break;
                case "C":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit2");
                    if (creatorId == currentUserId) {
                        // 创建人显示修改按钮
                        view.setVisible(Boolean.TRUE, "updatebill");
                    }
                    break;
                case "E":
                    view.setVisible(Boolean.FALSE, "bar_unsubmit2");

                    break;

                case "F":
                    view.setVisible(Boolean.FALSE, STATUS_TMP_HIDDEN_ITEM);
                    break;

                default:
                    break;

            }

        }

    }

    /**
     * 获取操作名称
     * 如：提交，编辑
     *
     * @param entityKey 实体标识
     * @param opKey 操作标识
     * @return 操作权限名称
     */
    public static String getOpName(String entityKey, String opKey) {

        if (HRStringUtils.isEmpty(entityKey) || HRStringUtils.isEmpty(opKey)) {
            return "";
        }

        Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityKey, opKey);
        if (!CollectionUtils.isEmpty(dataEntityOperate) && dataEntityOperate.get("permission") != null) {
            return PermItemHelper.getPermItemNameById(String.valueOf(dataEntityOperate.get("permission")));
        }
        return "";
    }

    /**
     * 验证单据档案是否包含当前用户
     *
     * @param wtcBillDyList 单据
     * @return 是否包含
     */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] wtcBillDyList) {

        return verifyAttFileContainsCurrentUser(wtcBillDyList, null);

    }

    /**
     * 验证单据档案是否包含当前用户
     *
     * @param wtcBillDyList 单据
     * @param view          用于获取当前考勤人员，可为空
     * @return 是否包含
     */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] wtcBillDyList, IFormView view) {

        if (wtcBillDyList == null || wtcBillDyList.length == 0) {
            return false;
        }
        Set<Long> personIdFromBill = Sets.newHashSetWithExpectedSize(wtcBillDyList.length);
        for (DynamicObject billDy : wtcBillDyList) {

            DynamicObject attFileDy = billDy.getDynamicObject("attfile");
            if (attFileDy == null) {
                continue;
            }

            DynamicObject attPerson = (DynamicObject) attFileDy.get("attperson");
            if (attPerson == null) {
                continue;
            }

            personIdFromBill.add(attPerson.getLong("id"));

        }

        Long currentPersonId = BillUnifyService.getUserId(view);
        if (currentPersonId == null) {
            return false;
        }

        return personIdFromBill.contains(currentPersonId);
    }

    /**
     * Handles only clicks on column "approverlistcolumnap" raised by a BillList. A query entity is
     * replaced by its underlying entity name before the viewflowchart right is checked on the
     * clicked row. A denial shows the message and cancels the click.
     */
    public static void handleHyperLinkViewFlowChar(IFormView view, HyperLinkClickArgs args) {

        String fieldName = args.getFieldName();
        if (!"approverlistcolumnap".equals(fieldName)) {
            return;
        }
        Object source = args.getHyperLinkClickEvent()
            .getSource();
        if (source instanceof BillList) {

            String entityId = ((BillList) source).getEntityId();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
            if (dataEntityType instanceof QueryEntityType) {
                entityId = ((QueryEntityType) dataEntityType).getEntityName();
            }

            // 有查看流程权限，放开。
            String msg = BillUnifyService.checkBillListOpRight(view, entityId, "viewflowchart", true);
            if (!HRStringUtils.isNotEmpty(msg)) {
                return;
            }

            view.showErrorNotification(msg);
            args.setCancel(true);
        }

    }

    /**
     * The view must be an IListView. With isSingle, the selected rows are cleared and replaced by
     * the current row. Rows are re-queried with their org, marked as loaded from the database, and
     * checked in one batch. An empty result means allowed, giving ""; otherwise a message names
     * the entity caption and permission item. No selected keys also gives "".
     */
    public static String checkBillListOpRight(IFormView view, String entityId, String opKey, boolean isSingle) {

        FormOperate formOperation = FormMetadataCache.getFormOperation(entityId, opKey);
        String permissionItemId = getTargetPermissionId(entityId, formOperation, view);
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        String bizAppId = view.getFormShowParameter().getCheckRightAppId();

        long userId = RequestContext.get().getCurrUserId();

        ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
        ListSelectedRow currentSelectedRowInfo = ((IListView) view).getCurrentSelectedRowInfo();
        // 监听事件时候，使用当前行
        if (isSingle) {
            selectedRows.clear();
            selectedRows.add(currentSelectedRowInfo);
        }

        if (selectedRows.getPrimaryKeyValues() == null || selectedRows.getPrimaryKeyValues().length < 1) {
            return "";
        }
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
        DynamicObject[] billDys = serviceHelper.queryOriginalArray("id,org", qFilter.toArray());

        // 查询出的单据按已存在数据校验权限
        for (DynamicObject dy : billDys) {
            dy.getDataEntityState().setFromDatabase(true);
        }
        List<CheckDimObjParam> checkDimObjParam = getCheckDimObjParam(billDys);

        boolean hasRight = true;
        if (!CollectionUtils.isEmpty(checkDimObjParam)) {
            List<CheckDimObjParam> checkResultList = permissionService.checkPermissionBatch(userId, bizAppId, entityId, permissionItemId,
                checkDimObjParam);

            if (checkResultList == null || !checkResultList.isEmpty()) {
                hasRight = false;
            }
        }

        String msg = "";
        if (!hasRight) {
            // 查询配置
            String otherCaption = FormMetadataCache.getFormConfig(entityId)
                .getCaption()
                .toString();
            String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
            msg = ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "WTCBaseBillPlugin_4", "wtc-wtbs-formplugin");
            msg = MessageFormat.format(msg, otherCaption, permissionName);
        }

        return msg;

    }

    /**
     * Runs only for bills loaded from the database. It tries to take a strict or reentrant
     * "modify" lock on the bill id, depending on the show parameter. When the lock is obtained and
     * either the status or the bill status is VIEW, the lock is released again, so only editable
     * forms keep it. For example, status EDIT with bill status EDIT keeps the lock.
     */
    public static void isMutex(IFormView view) {

        // 已存在，加锁
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();

        if (dataEntity == null || !dataEntity.getDataEntityState().getFromDatabase()) {
            return;
        }

        long pkId = dataEntity.getLong("id");
        BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
        boolean isStrict = !parameter.isEnableUserReentrant();
        String entityId = view.getEntityId();
        WTCMutexLockInfo lockInfo = new WTCMutexLockInfo(view, String.valueOf(pkId), null, null, entityId, "modify", isStrict, "default", new StringBuilder());
        boolean isSuccess = WTCMutexHelper.require(lockInfo);
        if (!isSuccess) {
            return;
        }
        if (pkId <= 0 || (!OperationStatus.VIEW.equals(parameter.getStatus()) && !BillOperationStatus.VIEW.equals(parameter.getBillStatus()))) {
            return;
        }
        WTCMutexHelper.release(lockInfo);

    }

    /**
     * Sets EDIT for status A or G and VIEW for any other status, leaving new bills untouched.
     * customBillButton must run next because it may downgrade non-creators to VIEW. isMutex runs
     * last because it reads the final status to decide whether to keep or release the edit lock.
     */
    public static void setBillFormStatus(IFormView view) {

        DynamicObject dataEntity = view.getModel().getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        List<String> modifyStatus = Lists.newArrayList("A", "G");

        FormShowParameter formShowParameter = view.getFormShowParameter();
        BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
        // 新增状态不需要处理
        if (BillOperationStatus.ADDNEW == billShowParameter.getBillStatus()) {
            return;
        }

        if (modifyStatus.contains(billStatus)) {
            //修改状态
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
            billShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            //查看状态
            billShowParameter.setBillStatus(BillOperationStatus.VIEW);
            billShowParameter.setStatus(OperationStatus.VIEW);
        }

        BillUnifyService.customBillButton(view);

        BillUnifyService.isMutex(view);

    }


}
