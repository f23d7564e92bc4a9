/*
 * Supports batch bill forms and operations: it sets toolbar button visibility from the add-new
 * state, the creator and the bill status, opens change bills and history lists, prefixes failure
 * messages with attendance file details, builds the check-result dialog, and reads system
 * parameters for date range, entry limits and calendar display. The methods are independent calls
 * made from form plugins and operations. The only shared state is the two static lookup tables,
 * which are filled once at class load and only read afterwards. History display chains loadHisBill
 * through findHisBillId and findParent to collect the ancestors of a bill.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 批量单公共服务
 */
public class BatchBillUnifyService {

    private final static Log LOG = LogFactory.getLog(BatchBillUnifyService.class);

    /**
     * Created eagerly at class load; the null check in getInstance only matters if this field is
     * cleared.
     */
    private static BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    /**
     * The class has no instance fields, so one object serves every caller.
     */
    public static BatchBillUnifyService getInstance(){
        if(INSTANCE==null){
            INSTANCE = new BatchBillUnifyService();
        }
        return INSTANCE;
    }

    /**
     * Maps a bill status code, or the key "new" for an unsaved bill, to the buttons shown in that
     * state; every other key in ALLBUTTON is hidden, so statuses E and F hide all managed buttons.
     */
    private static final Map<String, List<String>> BILLSTATUSBUTTON = new HashMap<>(16);
    /**
     * The eight toolbar keys this class manages; setButtonVisible never touches keys outside this
     * list.
     */
    private static final List<String> ALLBUTTON = Lists.newArrayList(
            "bar_save",
            "bar_submit",
            "bar_unsubmit",
            "bar_unsubmit2",
            "bar_submiteffect",
            "bar_discard",
            "bar_del",
            "bar_change");
    static {
        // A gets the full editing set including delete, while G further down gets save, submit and
        // discard but neither delete nor submit-and-effect.
        BILLSTATUSBUTTON.put("A", Lists.newArrayList(
                "bar_save",
                "bar_submit",
                "bar_submiteffect",
                "bar_discard",
                "bar_del"));
        // B and D allow only the second unsubmit button, and C allows only change.
        BILLSTATUSBUTTON.put("B", Lists.newArrayList("bar_unsubmit2"));
        BILLSTATUSBUTTON.put("D", Lists.newArrayList("bar_unsubmit2"));
        BILLSTATUSBUTTON.put("C", Lists.newArrayList("bar_change"));
        BILLSTATUSBUTTON.put("E", Lists.newArrayList());
        BILLSTATUSBUTTON.put("F", Lists.newArrayList());
        BILLSTATUSBUTTON.put("G", Lists.newArrayList(
                "bar_save",
                "bar_submit",
                "bar_discard"));
        BILLSTATUSBUTTON.put("new", Lists.newArrayList(
                "bar_save",
                "bar_submit",
                "bar_submiteffect"));
    }

    /**
     * Maps a batch bill form id to the form id of its change bill; the apply form and the update
     * form both open the update form, and any other form id opens nothing.
     */
    private static final Map<String, String> changeEntityMap;
    static {
        changeEntityMap = new HashMap<>();
        changeEntityMap.put("wtabm_batchvaapply", "wtabm_batchvaupdate");
        changeEntityMap.put("wtabm_batchvaupdate", "wtabm_batchvaupdate");
    }

    /**
     * 自定义批量单,部分按钮状态
     *
     * @param view
     */
    public void customBatchBillButton(IFormView view){

        if (view == null) return;
        //新增状态界面只显示保存、提交、保存并生效
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        // Either status flag being ADDNEW is enough; the creator and bill status checks below are
        // then skipped entirely.
        if(showParameter.getBillStatus() == BillOperationStatus.ADDNEW
                || showParameter.getStatus() == OperationStatus.ADDNEW){

            List<String> addNewButtons = BILLSTATUSBUTTON.get("new");
            setButtonVisible(view, addNewButtons);
            return;
        }

        //创建人非本人时按钮不可见，否则按单据状态控制按钮显隐
        BillUnifyService.commonHandleViewFlowChar(view);
        DynamicObject dataEntity = view.getModel().getDataEntity();
        long createUserId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "creator");
        long currUserId = RequestContext.get().getCurrUserId();
        // Any user other than the creator sees none of the managed buttons, whatever the bill
        // status.
        if(createUserId != currUserId){
            setButtonVisible(view, Lists.newArrayList());
            return;
        }
        String billStatus = dataEntity.getString("billstatus");
        List<String> billStatusButtons = BILLSTATUSBUTTON.get(billStatus);
        setButtonVisible(view, billStatusButtons);

    }

    /**
     * Shows every listed key and hides the rest of ALLBUTTON; for status C, bar_change is shown
     * and the other seven keys are hidden.
     */
    private void setButtonVisible(IFormView view, List<String> visibleButtons){
        List<String> notVisibleButtons = ALLBUTTON.stream()
                .filter(item -> !visibleButtons.contains(item))
                .collect(Collectors.toList());
        view.setVisible(Boolean.TRUE, visibleButtons.toArray(new String[0]));
        if(WTCCollections.isNotEmpty(notVisibleButtons)){
            view.setVisible(Boolean.FALSE, notVisibleButtons.toArray(new String[0]));
        }
    }

    /**
     * 跳转到变更单
     *
     * @param view
     * @param billDyn
     * @param formId
     */
    public void openAddChangeBill(IFormView view, DynamicObject billDyn, String formId){

        // Only form ids found in changeEntityMap open a change bill; for any other id the method
        // does nothing.
        String changeBillEntity = changeEntityMap.get(formId);
        if (WTCStringUtils.isNotEmpty(changeBillEntity)) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId(changeBillEntity);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            // The new change bill gets the source bill id as parent and ischangebill "1", and
            // billopenfrom is passed through unchanged from the current view.
            billShowParameter.setCustomParam("parent", String.valueOf(billDyn.getLong("id")));
            billShowParameter.setCustomParam("ischangebill", "1");
            billShowParameter.setCustomParam("billopenfrom", view.getFormShowParameter().getCustomParam("billopenfrom"));
            view.showForm(billShowParameter);

        }
    }

    /**
     * 批量单加载历史单据
     *
     * @param formView
     * @param dy
     * @param entityNumber
     */
    public void loadHisBill(IFormView formView, DynamicObject dy, String entityNumber, boolean isList) {

        if (dy == null || formView == null || WTCStringUtils.isEmpty(entityNumber)) {
            return;
        }

        long originalId = dy.getLong("originalid");

        long parentId = dy.getLong("parent");
        // A zero originalid or parent ends the call here, so a bill without both links opens no
        // history list.
        if (originalId == 0L || parentId == 0L) {
            return;
        }

        // Loads every bill sharing this originalid, that is, every version in one chain, with only
        // the fields the parent walk reads.
        DynamicObject[] bills = HRBaseServiceHelper.create(entityNumber).query(
                "id,parent,islatestbill,originalid",
                new QFilter("originalid", "=", originalId).toArray());
        List<Long> billIds = new ArrayList<>();
        //找到父ID
        findHisBillId(bills, dy.getLong("id"), parentId, billIds);

        ListShowParameter lsp = new ListShowParameter();
        ListFilterParameter fParameter = new ListFilterParameter();
        QFilter filter = new QFilter("id", "in", billIds);
        fParameter.setFilter(filter);
        lsp.setBillFormId(entityNumber);
        lsp.setListFilterParameter(fParameter);
        lsp.setHasRight(true);
        // From a list the history opens as a fixed-size modal; from a bill it is embedded in the
        // flexformhis container.
        if (isList) {
            // 从列表查看历史，以wtbs_listborderless弹窗展示
            lsp.getOpenStyle().setShowType(ShowType.Modal);
            lsp.setFormId("wtbs_listborderless");
            OpenStyle openStyle = lsp.getOpenStyle();
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("400px");
            openStyle.setInlineStyleCss(styleCss);
        } else {
            // 从单据查看历史，使用flexformhis作为容器
            lsp.getOpenStyle().setShowType(ShowType.InContainer);
            lsp.setFormId("wtbs_rimlesslist");
            lsp.getOpenStyle().setTargetKey("flexformhis");
            // billno and wtcbill_hasright are handed to the embedded list only in this mode.
            lsp.setCustomParam("billno", dy.getString("billno"));
            FormShowParameter formShowParameter = formView.getFormShowParameter();
            lsp.setCustomParam("wtcbill_hasright", formShowParameter.getCustomParam("wtcbill_hasright"));
        }
        formView.showForm(lsp);
    }

    /**
     * Indexes the chain by id before walking it; with bills 1 (original), 2 (parent 1) and 3
     * (parent 2), billId 3 and parentId 2 give [2, 1, 3].
     */
    private void findHisBillId(DynamicObject[] bills, long billId, long parentId, List<Long> result) {

        Map<Long, DynamicObject> billMap = Arrays.stream(bills)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        //找到父ID
        findParent(billMap, parentId, result);
        result.add(billId);

    }

    /**
     * Recursively adds each parent found in the map. It stops at the bill whose id equals its
     * originalid, or when a parent id, such as 0, is not in the map. Recursion depth equals the
     * chain length.
     */
    private void findParent(Map<Long, DynamicObject> billMap, long parentId, List<Long> result) {

        DynamicObject parentDy = billMap.get(parentId);
        if(parentDy != null){
            result.add(parentId);
            if(Objects.equals(parentDy.getLong("id"), parentDy.getLong("originalid"))){
                return;
            }
            findParent(billMap, parentDy.getLong("parent"), result);
        }

    }

    private void findChild(Map<Long, List<DynamicObject>> childMap, long billId, List<Long> result) {

        List<DynamicObject> childDy = childMap.get(billId);
        if(WTCCollections.isNotEmpty(childDy)){
            for (DynamicObject child : childDy) {
                long childBillId = child.getLong("id");
                result.add(childBillId);
                findChild(childMap, childBillId, result);
            }
        }

    }

    /**
     * 批量单批量处理返回失败信息前加上考勤档案名称和编号
     *
     * @param billDy
     * @param failMsg
     * @param perMsg
     * @return 加上考勤档案信息的失败信息
     */
    public String handleBatchBillFailMsg(DynamicObject billDy, String failMsg, String perMsg) {

        // A null billDy returns failMsg unchanged, without the prefix.
        if (billDy != null) {
            DynamicObject attFileDy = billDy.getDynamicObject("attfilebasef7");
            Tuple<String, String> attFileNameNumber = getAttFileNameNumber(attFileDy);
            // perMsg is a MessageFormat pattern with {0} for the name and {1} for the number;
            // "{0}({1}): " with name N1 and number 001 yields "N1(001): " placed before failMsg.
            failMsg = MessageFormat.format(perMsg, attFileNameNumber.getKey(), attFileNameNumber.getValue()) + failMsg;
        }
        return failMsg;

    }

    /**
     *  根据考勤档案取考勤档案编号和名称
     * @param attFileDy
     * @return
     */
    public Tuple<String,String> getAttFileNameNumber(DynamicObject attFileDy){
        // Key is the name from textname and value is the number; a null file gives two empty
        // strings, so the tuple itself is never null.
        if (attFileDy!=null){
            String number=attFileDy.getString("number");
            String name=attFileDy.getString("textname");
            return new Tuple<>(name,number);
        }
        return new Tuple<>("","");
    }

    /**
     * 批量单新增、保存时文本检查组装结果弹出框参数
     *
     *
     * @param opSource 操作源
     * @param operationResult 操作结果
     * @param pageCache page缓存
     * @return 操作结果的加载参数
     */
    public FormShowParameter getBatchBillCheckResultForm(Object opSource,
                                                          OperationResult operationResult,
                                                          IPageCache pageCache,
                                                          int totalCount){

        // 文本校验提示
        List<IOperateInfo> allErrorInfo = operationResult.getAllErrorOrValidateInfo();
        // Returns null when there are no errors or validation messages, so callers must handle a
        // null result.
        if (WTCCollections.isEmpty(allErrorInfo)) {
            return null;
        }

        // 操作参数设置了不校验时不弹出结果
        if (opSource instanceof  FormOperate) {
            FormOperate formOperate = (FormOperate)opSource;
            OperateOption option = formOperate.getOption();
            // The operation variable not_check_biz_allfail with value "1" suppresses the dialog;
            // any other value, or no variable, keeps it.
            if (option.containsVariable("not_check_biz_allfail")) {
                String notCheckBizAllFail = option.getVariableValue("not_check_biz_allfail");
                if ("1".equals(notCheckBizAllFail)) {
                    // 不用校验
                    return null;
                }
            }
        }

        int errorSize = allErrorInfo.size();
        List<String> errorMsg = new ArrayList<>(allErrorInfo.size());
        // Only the first five messages go into errorMsg; hasMore tells the dialog that more exist.
        for (int index = 0; index < 5 && index < errorSize; index++) {
            errorMsg.add(allErrorInfo.get(index).getMessage());
        }

        // The whole result, including complex properties, is serialized and stored in the page
        // cache under operationresult.
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult", serialResult);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbs_operationresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Counts distinct primary keys because one record can carry several errors; totalCount 10
        // with errors on pk 5, 5 and 7 gives failCount 2 and successCount 8.
        int failCount = (int) allErrorInfo.stream().map(IOperateInfo::getPkValue).distinct().count();
        int successCount = totalCount - failCount;
        String title = BatchBillKDString.checkResultTip(successCount, failCount);
        showParameter.setCustomParam("title", title );
        showParameter.setCustomParam("errorMsg", errorMsg);
        showParameter.setCustomParam("hasMore", errorSize > 5);
        showParameter.setCustomParam("message", "");
        return showParameter;
    }

    /**
     * 批量单日期范围限制，由系统参数设置
     *
     * @return 限制批量处理的日期范围的天数
     */
    public int batchVaDateRange(){

        // Defaults to 60 days when the parameter is absent; an unparsable value is logged and the
        // default kept. There is no range check, so zero or negative values pass through.
        final String maxDateRangeStr = SystemParamQueryUtil.getAppCustomParameter("batchbill_va_maxdaterange");
        int maxDateRange = 60;
        if(HRStringUtils.isNotEmpty(maxDateRangeStr)){
            try{
                maxDateRange = Integer.parseInt(maxDateRangeStr);
            }catch (Exception ex){
                LOG.warn("BatchBillUnifyService.batchVaDateRange maxDateRangeStr error", ex);
            }
        }

        return maxDateRange;
    }

    /**
     * 批量单最多多少条子表数据，由系统参数设置
     *
     * @return 子表最多数据条数
     */
    public int batchVaMaxEntry(){

        // Defaults to 1000 entries, with the same fallback and no range check as batchVaDateRange.
        final String maxEntryStr = SystemParamQueryUtil.getAppCustomParameter("batchbill_va_maxentry");
        int maxEntry = 1000;
        if(HRStringUtils.isNotEmpty(maxEntryStr)){
            try{
                maxEntry = Integer.parseInt(maxEntryStr);
            }catch (Exception ex){
                LOG.warn("BatchBillUnifyService.batchVaMaxEntry maxEntryStr error", ex);
            }
        }

        return maxEntry;
    }

    /**
     * 获取系统参数，批量处理日历时是否需要显示出来
     *
     * @return
     */
    public static boolean batchVaIsShowInList(){
        String shoInList = SystemParamQueryUtil.getAppCustomParameter("batchbill_va_showinlist");
        boolean isShow = true;
        if(HRStringUtils.isNotEmpty(shoInList)){
            // Only the exact strings "false" or "0" turn display off; an absent value or anything
            // else, including "FALSE", leaves it on.
            isShow = !("false".equals(shoInList) || "0".equals(shoInList));
        }
        LOG.info("BatchBillUnifyService.batchVaIsShowInList shoInList:{}", isShow);
        return isShow;
    }

    public static List<String> batchVaShowBillStatus(){
        String showBillStatus = SystemParamQueryUtil.getAppCustomParameter("batchbill_va_showbillstatus");
        List<String> billStatus = Lists.newArrayList("B", "D", "C");
        if(HRStringUtils.isNotEmpty(showBillStatus)){
            // Replaces the default B, D, C with a comma split of the parameter and does no
            // trimming, so "B, D" yields "B" and " D".
            billStatus = Lists.newArrayList(showBillStatus.split(","));
        }
        LOG.info("BatchBillUnifyService.batchVaShowBillStatus billStatus:{}", showBillStatus);
        return billStatus;
    }

    /**
     * 根据申请类型判断是否需要做考勤逻辑检查
     *
     * @param vaBillDy
     * @return
     */
    public boolean isNeedCheck(DynamicObject vaBillDy, UnifyCallChainEnum callChainEnum){

        // Both properties must exist. Only applytyperadio "2" changes the answer, to the negation
        // of isnotleave; every other case returns true.
        if(vaBillDy.containsProperty("isnotleave") && vaBillDy.containsProperty("applytyperadio")){
            boolean isNotVa = vaBillDy.getBoolean("isnotleave");
            String applyType = vaBillDy.getString("applytyperadio");

            LOG.info("BatchBillUnifyService.isNeedCheck isNotVa:{},applyType:{}", isNotVa, applyType);
            if("2".equals(applyType)){
                return !isNotVa;
            }
        }
        LOG.info("BatchBillUnifyService.isNeedCheck true");

        return true;
    }

    /**
     * 筛选出校验成功的数据实体
     *
     * @param dataEntities 待提交数据实体
     * @param validateErrors 校验的数据结果
     * @return 校验的成功数据实体
     */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities,
                                                                    List<ValidateResult> validateErrors) {
        // Collects the primary key of every entity with at least one error; the cast expects Long
        // keys.
        Set<Long> pkSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ValidateResult validateResult : validateErrors) {
            List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
            for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                long pkValue = (Long)operateErrorInfo.getPkValue();
                pkSet.add(pkValue);
            }
        }
        // When the distinct error keys match the entity count, every entity failed and an empty
        // list is returned early.
        if (dataEntities.length == pkSet.size()) {
            return new ArrayList<>(0);
        }

        List<ExtendedDataEntity> dynamicObjects = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Keeps entities whose id has no error, in input order.
            if (!pkSet.contains(dataEntity.getDataEntity().getLong("id"))) {
                dynamicObjects.add(dataEntity);
            }
        }
        return  dynamicObjects;
    }

    /**
     * 返回批量汇总日历的过滤逻辑
     *
     * @return
     */
    public Tuple<QFilter, Boolean> addBatchVaShowFilter(Supplier<Boolean> isShowFunc,
                                                        Supplier<List<String>> showBillStatusFunc){

        // The suppliers let callers pass batchVaIsShowInList and batchVaShowBillStatus or their
        // own logic. When display is off, the filter excludes applytyperadio "2" and the flag is
        // false. When it is on, the filter keeps only "2" with the listed statuses and the flag is
        // true. The defaults give applytyperadio = 2 and billstatus in B, D, C.
        boolean batchVaIsShowInList = isShowFunc.get();

        if(!batchVaIsShowInList){
            QFilter filter = new QFilter("applytyperadio", "!=", "2");
            return new Tuple<>(filter, false);
        }

        List<String> billStatus = showBillStatusFunc.get();

        QFilter filter = new QFilter("applytyperadio", "=", "2");
        filter = filter.and("billstatus", "in", billStatus);

        return new Tuple<>(filter, true);
    }

}
