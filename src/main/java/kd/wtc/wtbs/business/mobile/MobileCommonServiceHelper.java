/*
 * Provides shared helpers for mobile attendance forms, reached through one lazily created
 * instance. They read the current user's person and employee ids from the result maps of the
 * person-info service and turn attendance file records into flat string maps for pickers. They
 * also forward exception queries to the remote record service, decide whether a bill may still be
 * edited, build org picker parameters, open bills in view mode and check a form's attendance file
 * before it goes on. No method keeps mutable state; each works from its arguments, the request
 * context or service calls.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 移动端通用业务处理帮助类
 */
public class MobileCommonServiceHelper {
    private static final Log logger = LogFactory.getLog(MobileCommonServiceHelper.class);

    /**
     * 构造函数 私有化 懒加载
     */
    private MobileCommonServiceHelper() {
    }

    /**
     * Returns the instance held by the nested holder class; class initialization runs once, so
     * every caller, including concurrent first callers, gets the same object.
     */
    public static MobileCommonServiceHelper getInstance() {
        return MobileCommonServiceHelper.Instance.INSTANCE;
    }

    /**
     * 懒加载，单例模式
     */
    private static class Instance {
        private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();
    }


    /**
     * 获取当前用户的人员id
     *
     * @return
     */
    public Long getUserId() {
        // The service answers with a map holding success, message and data; the person id is read
        // from the person key of the data map, and null comes back when the map is null, success
        // is false or data is absent.
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().getPersonModelId();
        if (userInfo != null) {
            logger.debug("mobileHome getUserId success:{} message:{}", userInfo.get("success"), userInfo.get("message"));
            // Expects a Boolean under success, because the cast unboxes it before the data check.
            if (!(Boolean) userInfo.get("success") || userInfo.get("data") == null) {
                return null;
            }
            Map<String, Object> userData = (Map<String, Object>) userInfo.get("data");
            Long userId = ((Long) userData.get("person"));
            logger.debug("mobileHome getUserId userId:{}", userId);
            return userId;
        }
        return null;

    }

    /**
     * 获取当前用户的员工id
     *
     * @return
     */
    public Long getEmployeeId() {
        // Runs the same service lookup as getUserId but reads the employee key, so a caller
        // needing both ids triggers two lookups.
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().getPersonModelId();
        if (userInfo != null) {
            logger.debug("mobileHome getEmployeeId success:{} message:{}", userInfo.get("success"), userInfo.get("message"));
            if (!(Boolean) userInfo.get("success") || userInfo.get("data") == null) {
                return null;
            }
            Map<String, Object> userData = (Map<String, Object>) userInfo.get("data");
            Long employeeId = ((Long) userData.get("employee"));
            logger.debug("mobileHome getEmployeeId EmployeeId:{}", employeeId);
            return employeeId;
        }
        return null;
    }

    public Long getEmployeeIdByPersonId(Long personId) {
        // Here data is a map keyed by person id whose values are per-person maps, so the lookup
        // below must use a Long equal to the one passed in.
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().queryUserInfoByPersonId(personId);
        if (userInfo != null) {
            logger.debug("mobileHome getEmployeeIdByPersonId success:{} message:{}", userInfo.get("success"),
                    userInfo.get("message"));
            if (!(Boolean) userInfo.get("success") || userInfo.get("data") == null) {
                return null;
            }
            Map<Long, Object> userData = (Map<Long, Object>) userInfo.get("data");
            Map<String, Object> user = (Map<String, Object>) userData.get(personId);
            // An absent or empty per-person map both give null, so callers cannot tell a missing
            // person from one without data.
            if (user == null || !WTCMaps.isNotEmpty(user)) {
                return null;
            }
            Long employeeId = (Long) user.get("employee");
            logger.debug("mobileHome getEmployeeIdByPersonId EmployeeId:{}", employeeId);
            return employeeId;
        }
        return null;
    }

    /**
     * 人员信息
     *
     * @param attPersonId
     * @return
     */
    public List<Map<String, String>> getAttFile(Long attPersonId) {
        // A null or zero id means there is no person, so an immutable empty list is returned
        // without any query.
        if (null == attPersonId || attPersonId == 0) {
            return Collections.emptyList();
        }

        // The query keeps only files with normal attendance status for this person, loads just the
        // picker fields and skips the permission check.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(Boolean.TRUE);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setProperties(this.getF7DefaultProperties());
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Adds the exclusion filter built by BillCommonService for this person, applied to the
        // boid field of the files.
        QFilter excludeAttFileLevelFilter = BillCommonService.getInstance()
                .getExcludeAttFileLevelFilter(null, attPersonId, "boid");
        attFileQueryParam.setqFilter(excludeAttFileLevelFilter);

        List<DynamicObject> allAttFileF7Version = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        // The query returns a plain list, so it is copied into a collection to fit
        // getFileF7Result.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(allAttFileF7Version);
        return getFileF7Result(dynamicObjectCollection);
    }

    /**
     * The two literals join into one comma list, so the last fields are attperson.number and
     * attperson.id; it must name every field getFileF7Result reads.
     */
    private String getF7DefaultProperties() {
        return "name,org,org.name,id,boid,adminorg,adminorg.name,attperson,attperson" +
                ".number,attperson.id";
    }

    /**
     * Builds one string map per record; a null input gives an immutable empty list, an empty one a
     * new empty list. Unlike the person info helper, attperson.name is taken from the record's own
     * name field.
     */
    private List<Map<String, String>> getFileF7Result(DynamicObjectCollection dynamicObjectCollection) {
        if (dynamicObjectCollection == null) {
            return Collections.emptyList();
        }
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(dynamicObjectCollection.size());
        if (!dynamicObjectCollection.isEmpty()) {
            Map<String, String> resultMap;
            for (DynamicObject fileF7 : dynamicObjectCollection) {
                resultMap = Maps.newHashMapWithExpectedSize(16);
                resultMap.put("attperson.id", fileF7.getString("attperson.id"));
                resultMap.put("attperson.name", fileF7.getString("name"));
                resultMap.put("attperson.number", fileF7.getString("attperson.number"));

                // The picture is left empty here; this helper does not look it up.
                resultMap.put("attperson.headsculpture", "");
                resultMap.put("id", fileF7.getString("id"));
                resultMap.put("boid", fileF7.getString("boid"));
                resultMap.put("org.name", fileF7.getString("org.name"));
                resultMap.put("adminorg.name", fileF7.getString("adminorg.name"));
                result.add(resultMap);
            }
        }
        return result;
    }

    @Deprecated
    public void toSubmitFeedbackPage(IFormView view, String applyName, String applyFormId, long applyPkid) {

    }

    public List<Map<String, String>> getExInfoByPersonDay(Long personId, String chooseDate, Set<Long> abnormalConfig) {
        // Forwards to getExInfoByPersonDay of IExRecordService in the wtte service of the wtc
        // cloud and casts the untyped result to a list of string maps.
        return (List<Map<String, String>>) DispatchServiceHelper.invokeBizService("wtc", "wtte",
                "IExRecordService", "getExInfoByPersonDay", new Object[]{personId, chooseDate, abnormalConfig});
    }
    /**
     * 根据任职经历boid获取异常
     * @param attFileBid
     * @param chooseDate
     * @param abnormalConfig
     * @return
     */
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String chooseDate,
            Set<Long> abnormalConfig) {
        // Same remote call pattern as above, keyed by attendance file boid instead of person id.
        return (List<Map<String, String>>) DispatchServiceHelper.invokeBizService("wtc", "wtte",
                "IExRecordService", "getExInfoByAttFileBidDay", new Object[]{attFileBid, chooseDate, abnormalConfig});
    }

    /**
     * Calls the same remote method as the Set overload but passes the filter as a String; a
     * literal null as third argument will not compile, since it matches both overloads.
     */
    public List<Map<String, String>> getExInfoByPersonDay(Long personId, String chooseDate, String abnormalConfig) {
        return (List<Map<String, String>>) DispatchServiceHelper.invokeBizService("wtc", "wtte",
                "IExRecordService", "getExInfoByPersonDay", new Object[]{personId, chooseDate, abnormalConfig});
    }

    /**
     * 判断是否可编辑
     *
     * @param dataModel 表单dataModel
     * @return true or false
     */
    public boolean isEditable(IDataModel dataModel) {
        // Both fields are checked before the casts below; a missing creator or status means not
        // editable.
        if (dataModel.getValue("creator") == null || dataModel.getValue("billstatus") == null) {
            return false;
        }
        DynamicObject creator = (DynamicObject) dataModel.getValue("creator");
        long userId = RequestContext.get().getCurrUserId();
        // Editable only when the status is G or A and the creator is the current user; for example
        // status A with creator id 100 and current user 100 gives true, while status A with
        // current user 200 gives false.
        return (StringUtils.equals((String) dataModel.getValue("billstatus"), "G")
                || StringUtils.equals((String) dataModel.getValue("billstatus"),
                "A")) && (creator.getLong("id") == userId);
    }

    /**
     * 根据管理员根据业务单元权限，单据权限,管理员角色 进行控制 过滤单据根据 组织 的查询
     *
     * @return
     */
    public  Map<String,Object> generateMobOrgSelectParam(String otherFilters) {
        // Builds custom parameters for a required, single-select picker over bos_org with org
        // function 26 locked; the extra filter is added only when non-empty.
        Map<String,Object> customMap = new HashMap<>(16);
        customMap.put("isMulti", false);
        customMap.put("mustInput", true);
        customMap.put("_F7Style_", 0);
        customMap.put("isOnlyDisplayOrgLeaves", false);
        customMap.put("islookup", true);
        customMap.put("orgFuncId", "26");
        customMap.put("entityId", "bos_org");
        customMap.put("islockfunc", true);
        customMap.put("isOrgBaseAdmin", false);
        if (HRStringUtils.isNotEmpty(otherFilters)) {
            customMap.put("_otherFilters_", otherFilters);
        }
        return customMap;
    }

    /**
     * 跳转查看页面
     *
     * @param view
     * @param formId
     * @param pkValue
     * @param appId
     * @param isFromMyBill
     */
    @Deprecated
    public void toSavedAndViewPage(IFormView view, String formId, Object pkValue, String appId, Boolean isFromMyBill) {
        // An empty or null app id falls back to wtss.
        if (HRStringUtils.isEmpty(appId)) {
            appId = "wtss";
        }
        // Opens the bill floating and read-only, marks it as not opened from workflow, records
        // whether it came from the caller's bill list and grants access rights directly.
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId(formId);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.setPkId(pkValue);
        showParameter.setCustomParam("flagWorkFlow", false);
        showParameter.setCustomParam("flagFromMyBill", isFromMyBill);
        showParameter.setAppId(appId);
        showParameter.setHasRight(true);
        view.showForm(showParameter);
    }

    /**
     * 获取appId
     *
     * @param formId
     * @param view
     * @return
     */
    public String getBillAppId(String formId, IFormView view) {
        // The result comes only from the view's show parameter; formId does not affect it, and a
        // null view gives null.
        if (view == null) {
            return null;
        }
        //应用号设置
        return view.getFormShowParameter().getAppId();
    }

    public boolean isOtherFormId(String formId) {
        // The set is rebuilt on each call; a null formId simply gives false, since a HashSet
        // accepts null lookups.
        Set<String> otherBills = new HashSet<>(Arrays.asList("wtom_otbillother_m", "wtom_otapplyotherdetail", "wtabm_vaapplymob", "wtabm_vaapplyappro", "wtabm_vaupdateappro", "wtam_busitripbillmob",
                "wtam_busitripdetail", "wtam_busibillchangdeta", "wtpm_supsignpc_addm", "wtpm_supsignpc_tempm", "wtom_otbillchange_md",
                "wtpm_supsignpcchan_tempm", "wtpm_supsignpcchan_m", "wts_swshiftbill_m", "wts_swshiftbill_mv"));
        return otherBills.contains(formId);
    }

    public void preOpenForm(PreOpenFormEventArgs ee) {
        FormShowParameter formShowParameter = ee.getFormShowParameter();
        // The return value of getAuthAppIdForFormPlugin is ignored, so any effect on the opening
        // form must come through the show parameter passed in.
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(formShowParameter);
    }

    /**
     * 判断是否有任职经历以及任职经历是否发生了变化
     *
     * @param view
     * @return
     */
    public boolean judgeAttFile(IFormView view, String billName) {
        // With no attendance file on the bill, the user gets a tip naming the bill and the check
        // fails.
        DynamicObject attFileDy = view.getModel().getDataEntity(true).getDynamicObject("attfile");
        if (attFileDy == null) {
            view.showTipNotification(BillUnifyKDStringHelper.emptyAttFile(billName));
            return false;
        }

        Set<Long> set = Sets.newHashSetWithExpectedSize(1);
        set.add(attFileDy.getLong("id"));
        // The service returns a number for each given id it reports; a non-empty number for this
        // file's id means the file is not effective, and that number is shown in the tip.
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getAttFileBoDyList(set);
        String attFileNumber = discardAttFileBoIdMap.get(attFileDy.getLong("id"));
        if (HRStringUtils.isNotEmpty(attFileNumber)) {
            view.showTipNotification(BillUnifyKDStringHelper.notEffAttFile(billName, attFileNumber));
            return false;
        }
        return true;
    }

}
