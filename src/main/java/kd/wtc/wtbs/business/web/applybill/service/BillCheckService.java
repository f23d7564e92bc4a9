/*
 * Runs the staged validation of attendance apply bills, each a bill object with an "entryentity"
 * collection of time rows, before they are submitted or refreshed. checkAll calls havePlan, then
 * the time-range checks, then the base-set checks, then the change-bill check and finally the
 * subclass repeat check, and it returns the first failing BillResponse unchanged. Most checks loop
 * over every bill and every entry row, collect messages, and mark the stage failed without
 * stopping early. Plans, versions, shifts, rules and frozen ranges all come from the shared
 * operator `check`. The stages also share the bill list `dyList`, which is filtered for a while
 * during the base-set checks, and a lazily built cache of owning dates for hour-minute rows that
 * cross shifts.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import com.alibaba.fastjson.JSON;

import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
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
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.VaInfoBo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * 申请单校验父类
 */
public abstract class BillCheckService {

    private static final Log LOG = LogFactory.getLog(BillCheckService.class);

    /**
     * 表单状态
     */
    protected static final Set<String> STATUS_LIST = Sets.newHashSet("C", "B", "D");

    /**
     * 申请单数据包装判断方法
     */
    private final WtcAbstractUnityBillOperator check;

    /**
     * 考勤档案F7权限实体标识
     */
    private String attFileF7AuthEntity;

    /**
     * 申请单扩展标识：封装部分申请单差异数据判断信息
     */
    private final UnifyBillApplyAttr billApplyAttr;

    /**
     * 申请单字段映射
     */
    private final ApplyBillCheckEnum checkEnum;

    /**
     * 申请单主实体标识
     */
    private final UnifyBillEnum unifyBillEnum;

    /**
     * 待校验的单据
     */
    private List<DynamicObject> dyList;
    /**
     * 是否属于导入
     */
    protected boolean isImport = false;

    // 按时分申请跨班次或超24小时时，各分录对应的归属日期
    private Map<String, Set<LocalDate>> contextCustomOver24Date;

    protected WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    protected ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    protected UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    protected List<DynamicObject> getDyList() {
        return dyList;
    }

    /**
     * Only ignoreTPLoseEfficacy and recoverDyList replace the list, so every other check reads
     * whatever list is current when it runs.
     */
    private void setDyList(List<DynamicObject> dys) {
        this.dyList = dys;
    }

    protected UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    /**
     * checkEverDateRage uses this service to decide whether a shift's date type and date attribute
     * satisfy the date-range condition stored on the base setting.
     */
    public abstract IDateRangeService getDateRangeService();

    /**
     * checkChangeSet uses this helper to load the stored original bills that change bills point
     * to.
     */
    public abstract HRBaseServiceHelper getBaseServiceHelper();

    /**
     * 申请单校验基类，校验申请单基础结构信息是否合理
     *
     * @param checkEnum       申请单实体工具，
     * @param unifyBillEnum   申请单主实体概念
     * @param dyList          起始校验实体
     * @param attFileF7AuthEntity 档案F7权限实体标识
     */
    @Deprecated
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            List<DynamicObject> dyList, String attFileF7AuthEntity) {
        // billApplyAttr is built with "wtam" and the F7 entity before initContext is called, so
        // the hook receives a ready attribute object. initContext runs inside the super
        // constructor, so any subclass fields still hold their default values at that point.
        this.billApplyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList;
        this.check = startInitContext(dyList, billApplyAttr);
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    /**
     * 申请单校验基类，校验申请单基础结构信息是否合理
     *
     * @param checkEnum           申请单实体工具，
     * @param unifyBillEnum       申请单主实体概念
     * @param dyList              起始校验实体
     * @param check               申请单包裹类
     * @param attFileF7AuthEntity 档案F7权限实体标识
     */
    @Deprecated
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            List<DynamicObject> dyList, WtcAbstractUnityBillOperator check, String attFileF7AuthEntity) {
        // This variant takes a ready operator and never calls initContext. The attribute object is
        // still created here with "wtam" and the F7 entity.
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList;
        this.check = check;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
        this.billApplyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
    }

    /**
     * 申请单校验基类，校验申请单基础结构信息是否合理
     *
     * @param checkEnum     申请单实体工具，
     * @param unifyBillEnum 申请单主实体概念
     * @param dyList        起始校验实体
     * @param operator      申请单包裹类，为空时根据扩展属性初始化上下文
     * @param applyAttr     操作扩展标识
     */
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator,
                            UnifyBillApplyAttr applyAttr) {
        // initContext builds the operator only when none is passed. attFileF7AuthEntity is left
        // unset, so getAttFileF7AuthEntity returns null until the setter is called. The per-row
        // checks read the F7 entity from billApplyAttr instead.
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList;
        if (operator == null) {
            operator = startInitContext(dyList, applyAttr);
        }
        this.check = operator;
        this.billApplyAttr = applyAttr;
    }

    /**
     * 申请单校验基类，校验申请单基础结构信息是否合理
     *
     * @param checkEnum     申请单实体工具，
     * @param unifyBillEnum 申请单主实体概念
     * @param dyList        起始校验实体
     * @param operator      申请单包裹类，为空时根据扩展属性初始化上下文
     * @param applyAttr     操作扩展标识
     * @param isImport      是否为导入场景
     */
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator,
                            UnifyBillApplyAttr applyAttr, boolean isImport) {
        // The import flag changes the source type on the caller's own attribute object, and it
        // does so after initContext has run, so the hook sees the previous source type. The IMPORT
        // source type later makes getMsg add per-row prefixes to messages.
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList;
        if (operator == null) {
            operator = startInitContext(dyList, applyAttr);
        }
        this.check = operator;
        if (isImport) {
            applyAttr.setSourceType(BillSourceTypeEnum.IMPORT);
        }
        this.billApplyAttr = applyAttr;
        this.isImport = isImport;
    }

    /**
     * 申请单校验基类，校验申请单基础结构信息是否合理
     *
     * @param checkEnum       申请单实体工具，
     * @param unifyBillEnum   申请单主实体概念
     * @param dynamicObject   起始校验实体
     * @param attFileF7AuthEntity 档案F7权限实体标识
     */
    @Deprecated
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum,
                            DynamicObject dynamicObject, String attFileF7AuthEntity) {
        // Wraps the single bill in an immutable one-element list, so setDyList is the only way
        // this list is ever replaced.
        this(checkEnum, unifyBillEnum, Collections.singletonList(dynamicObject), attFileF7AuthEntity);
    }

    /**
     * The constructors reach the abstract initContext hook only through this private delegate.
     */
    private WtcAbstractUnityBillOperator startInitContext(List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr) {
        return this.initContext(dyList, applyAttr);
    }

    /**
     * 初始化上下文信息
     *
     * @param dyList      起始校验实体
     * @param applyAttr   扩展属性信息
     * @return {@link WtcAbstractUnityBillOperator}
     */
    protected abstract WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr);

    /**
     * 校验申请单信息重复性
     *
     * @return 申请单重复性校验结果
     */
    public abstract BillResponse checkBillRepeat();

    /**
     * 将计算出的申请时长信息写入分录行
     *
     * @param entry       入参申请单分录行
     * @param timeResult  申请单计算信息
     */
    protected abstract void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult);

    /**
     * 获取申请单分录行校验类
     *
     * @param attfile             考勤档案id
     * @param unifyBillEnum       主申请单抽象信息
     * @param checkEnum           申请单字段映射
     * @param entry               分录行
     * @param attFileF7AuthEntity 档案F7权限实体标识
     * @return {@link BillEntityCheckService} 申请单行数据校验类
     */
    protected abstract BillEntityCheckService getBillEntityCheckService(Long attfile, UnifyBillEnum unifyBillEnum,
                                                                        ApplyBillCheckEnum checkEnum, DynamicObject entry, String attFileF7AuthEntity);

    /**
     * This overload takes the entry before the enums. checkChangeSet calls it with the original
     * bill's entry and with the archive id of that original bill.
     */
    protected abstract BillEntityCheckService getBillEntityCheckService(Long attfile, DynamicObject entryDy,
                                                                        UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity);

    /**
     * 校验子表相关信息，每行独立校验
     *
     * @param billDyn       主实体
     * @param row           行数据
     * @param entityCheckServ 该子表行校验类
     * @return 返回结果体，默认通过
     */
    protected BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row,
        BillEntityCheckService entityCheckServ) {
        // Hook that checkApplyTime calls for each entry before durations are computed. A failing
        // response adds its messages and fails the stage, but the loop still goes on to the
        // remaining rows and bills.
        return BillResponse.success();
    }

    /**
     * 将单据转换为申请单初始化信息
     *
     * @param dyList    单据
     * @param checkEnum 公共字段声明
     * @return 申请单初始化结构体集合
     */
    public static List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(List<DynamicObject> dyList,
                                                                        ApplyBillCheckEnum checkEnum) {
        // The output list has one init record per bill, in the same order as the input list.
        List<UnifyBillApplyInitInfo> list = new ArrayList<>(dyList.size());
        for (DynamicObject dy : dyList) {
            UnifyBillApplyInitInfo initInfo = transformOne(dy, checkEnum);
            list.add(initInfo);
        }
        return list;
    }

    /**
     * dy 转化为目标 info
     *
     * @param dy dy
     * @return 申请单初始化结构体
     */
    private static UnifyBillApplyInitInfo transformOne(DynamicObject dy, ApplyBillCheckEnum checkEnum) {
        // The archive id is read by suffixing the enum's attfile field name with ".id", and the
        // rows come from "entryentity".
        Object pkValue = dy.getPkValue();
        long attfile = dy.getLong(checkEnum.getAttfile() + ".id");
        List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList =
                transformEntryRow(dy.getDynamicObjectCollection("entryentity"), checkEnum);
        return new UnifyBillApplyInitInfo(pkValue, attfile, entryInitInfoList);
    }

    /**
     * 分录转换为目标结果体
     *
     * @param dynamicObjectCollection collection 入参
     * @param checkEnum               公共字段声明
     * @return 分录封装返回集合
     */
    private static List<UnifyBillApplyServiceEntryInitInfo> transformEntryRow(
            DynamicObjectCollection dynamicObjectCollection, ApplyBillCheckEnum checkEnum) {
        // Each row becomes its primary key, start and end dates and type id, and its start and end
        // methods are kept in an expand-info object.
        List<UnifyBillApplyServiceEntryInitInfo> list = new ArrayList<>(dynamicObjectCollection.size());
        for (DynamicObject entry : dynamicObjectCollection) {
            Object entryId = entry.getPkValue();
            Date startDate = entry.getDate(checkEnum.getStartDate());
            Date endDate = entry.getDate(checkEnum.getEndDate());
            long typeId = entry.getLong(checkEnum.getType() + ".id");
            String startMethod = entry.getString(checkEnum.getStartMethod());
            String endMethod = entry.getString(checkEnum.getEndMethod());
            UnifyBillApplyServiceEntryInitInfo billApplyServiceEntryInitInfo =
                new UnifyBillApplyServiceEntryInitInfo(entryId, startDate, endDate, typeId);
            UnifyBillExpandInfo billExpandInfo = new UnifyBillExpandInfo(startMethod, endMethod);
            billApplyServiceEntryInitInfo.setExpandInfo(billExpandInfo);
            list.add(billApplyServiceEntryInitInfo);
        }
        return list;
    }

    /**
     * 前台进行提交，进行提交申请单校验逻辑
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkAll() {
        // The stages run strictly in order, and the first failing response is returned as it is.
        // Only the prompt messages collected by the base-set stage reach the final successful
        // response.
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        // 校验是否设置方案
        BillResponse billResponse = this.checkAttfile();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 校验申请时间范围
        billResponse = this.checkStartDateAndEndDate();
        LOG.debug("checkStartDateAndEndDate:{}", billResponse.isSuccess());
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 调休、休假单忽略已失效的变更单
        List<DynamicObject> dysCopy = this.ignoreTPLoseEfficacy();
        // For TP and VA bills, the base-set checks see a list with the lost-efficacy change bills
        // removed. recoverDyList restores the full list right after, so the change-bill and repeat
        // checks see every bill again.
        BillResponse baseSetResp = this.checkBaseSet();
        //第一次校验完成，立刻复原dyList
        this.recoverDyList(dysCopy);
        billResponse = baseSetResp;
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 合并信息
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            // When base set succeeds with messages (the prompt-only date-range notes), they are
            // kept together with its data so they can be put on the final response.
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }

        // 校验变更单
        billResponse = this.checkChangeSet();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 校验申请单重复情况
        billResponse = this.checkBillRepeat();
        // The subclass repeat check's response object is reused, and its message list and data are
        // replaced by the values kept from base set.
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 整合返回结果集
        billResponse.setMessage(messages);
        billResponse.setData(data);
        return billResponse;
    }

    /**
     * 刷新时使用，只执行部分必要校验，如方案、申请时间范围和基础设置
     */
    public BillResponse refresh() {
        // Runs the same first three stages as checkAll but leaves out the change-bill and repeat
        // checks, so a refresh does not fail on overlaps between bills.
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        // 校验是否设置方案
        BillResponse billResponse = this.checkAttfile();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 校验申请时间范围
        billResponse = this.checkStartDateAndEndDate();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 调休、休假单忽略已失效的变更单
        List<DynamicObject> dysCopy = this.ignoreTPLoseEfficacy();

        BillResponse baseSetResp = this.checkBaseSet();
        //第一次校验完成，立刻复原dyList
        this.recoverDyList(dysCopy);

        billResponse = baseSetResp;
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 合并信息
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }
        // 整合返回结果集
        billResponse.setMessage(messages);
        billResponse.setData(data);
        return billResponse;
    }

    /**
     * 校验是否已经设置对应方案
     *
     * @return 申请单校验结果体
     */
    public BillResponse havePlan() {
        // Each bill is checked, and one message is added for every bill whose archive has no plan,
        // so a batch reports all such bills together.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, checkEnum.getAttfile());
            List<DynamicObject> allPlan = check.getAllPlan(attfile);
            if (CollectionUtils.isEmpty(allPlan)) {
                String errorMsg = String.format(
                    ResManager.loadKDString("未设置%1$s方案，无法申请%2$s。", "BillCommonCheckerService_0", "wtc-wtbs-business"),
                    unifyBillEnum.getDescriptionStr(), unifyBillEnum.getDescriptionStr());
                msg.add(errorMsg);
                success = false;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 校验申请时间：档案版本范围、档案权限、排班、冻结、停止考勤、任职经历、方案
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkStartDateAndEndDate() {
        // Order matters here: checkRoster writes each entry's owning date, and checkFrozenScope
        // and the later overlap check read that date for hour-minute rows. Because the first
        // failing sub-check is returned, later sub-checks do not run on bad data.
        BillResponse billResponse = this.checkAttfileBoBsed();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkAttfileHisAuth();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkRoster();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkFrozenScope();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkNotInSuspend();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkWorkExperience();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkEverDayHasPlan();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success();
    }

    /**
     * 校验基础设置信息：规则、哺乳期、员工信息、日期范围、提前延后、申请时长、必录项
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkBaseSet() {
        // Rule, lactation, person and date-range checks must pass before the advance/after,
        // duration and must-input checks run. Only the messages from checkEverDateRage are carried
        // into the success result, and its data is "".
        List<String> messages = new ArrayList<>(10);
        Object data = null;
        BillResponse billResponse = this.checkEverDayHasRule();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = this.checkLactation();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = this.checkPersonInfo();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = this.checkEverDateRage();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 合并信息
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            messages.addAll(billResponse.getMessage());
            data = billResponse.getData();
        }
        // 判断是否满足提前与延后的要求
        billResponse = this.checkAdviceAndAfter();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = this.checkApplyTime();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        billResponse = this.checkMustInput();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success(data, messages);
    }

    /**
     * 校验哺乳期信息是否合理
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkLactation() {
        // Default hook that always passes.
        return BillResponse.success();
    }

    public BillResponse checkAttfile() {
        // Wraps havePlan and returns a fresh success object when the plan check passes.
        BillResponse billResponse = this.havePlan();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success();
    }

    /**
     * 校验与历史单据的重复，默认通过
     *
     * @param dyList 待校验的单据
     * @return 返回结果信息体
     */
    public BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        // Default returns success without reading the given list.
        return BillResponse.success();
    }

    /**
     * 按人员校验本批单据之间的申请时段是否重叠
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkStagingBillRepeat() {
        // Bills are grouped by the person id, so rows from different bills of the same person are
        // compared against each other.
        Map<Long, List<DynamicObject>> dyListPersonIdMap =
            dyList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("personid.id")));
        for (Map.Entry<Long, List<DynamicObject>> personBill : dyListPersonIdMap.entrySet()) {
            Long personId = personBill.getKey();
            List<DynamicObject> dynamicObjects = personBill.getValue();
            List<DynamicObject> entityCollection = new ArrayList<>(10);
            // 汇总该人员所有单据的分录
            dynamicObjects.forEach(dynamicObject -> entityCollection.addAll(dynamicObject.getDynamicObjectCollection("entryentity")));
            int count = entityCollection.size();
            BillResponse billResponse = this.docheckRepeat(entityCollection, personId);
            if (!billResponse.isSuccess()) {
                Object data = billResponse.getData();
                // On failure docheckRepeat puts exactly the two clashing bill ids as keys in
                // errorInfos, with null values, and its failIndex is the sorted position of the
                // first row.
                BillFailInfo failInfo = (BillFailInfo)data;
                List<String> msgList = new ArrayList<>(10);
                // 用户友好提示--所有重复的单据编号
                Set<String> billNos = dyList.stream().filter(element -> {
                    Long billId = element.getLong("id");
                    return failInfo.getErrorInfos().containsKey(billId);
                }).map(dy -> {
                    return dy.getString("billno");
                }).collect(Collectors.toSet());
                String billNoStr = billNos.stream().collect(Collectors.joining("、"));
                String errorMsg = ResManager.loadKDString("单据%s之间的申请时段存在重叠，请调整后提交。", "BillCommonCheckerService_3", "wtc-wtbs-business",
                    billNoStr);
                // getMsg only prefixes messages for IMPORT or OPENAPI, so leaving out OPENAPI here
                // means only imports get the row-by-row text.
                if (BillSourceTypeEnum.OPENAPI != this.getBillApplyAttr().getSourceType()){
                    errorMsg = this.getMsg(count, failInfo.getFailIndex(), errorMsg);
                }
                Set<Long> billIds = failInfo.getErrorInfos().keySet();
                for(Long billId : billIds){
                    // Each failing bill id is mapped to the same final message so callers can show
                    // it per bill.
                    failInfo.getErrorInfos().put(billId, errorMsg);
                }
                msgList.add(errorMsg);
                // Returns on the first person with an overlap, so persons later in the map are not
                // checked.
                return BillResponse.error(failInfo, msgList);
            }
        }
        /*  正确 */
        return BillResponse.success();
    }

    /**
     * 校验分录之间的申请时段是否重叠
     *
     * @param entityCollection 同一人员的分录
     * @param personId         人员id
     * @return 申请单校验结果体，重叠时返回失败信息
     */
    protected BillResponse docheckRepeat(List<DynamicObject> entityCollection, long personId) {
        // 对日期进行排序
        entityCollection.sort((o1, o2) -> {
            // Rows with equal owning dates are ordered by start-method code. Otherwise they are
            // ordered by actual start date. For example, two rows owned by the same day with
            // method codes "2" and "1" sort as "1" then "2".
            Date startOwn1 = o1.getDate(checkEnum.getOwndate());
            Date startOwn2 = o2.getDate(checkEnum.getOwndate());
            if (startOwn1.compareTo(startOwn2) == 0){
                //如果归属日期相同，按申请方式排序
                return StringUtils.compare(o1.getString(checkEnum.getStartMethod()), o2.getString(checkEnum.getStartMethod()));
            }else{
                return o1.getDate(checkEnum.getStartDate()).compareTo(o2.getDate(checkEnum.getStartDate()));
            }
        });
        // 记录重叠的单据
        Map<Long, String> failInfos = new HashMap<>(16);
        // Each row is compared with every later row. failInfo is created for each outer row,
        // shares the map of failing ids, and records the outer index.
        for (int xindex = 0; xindex < entityCollection.size() - 1; xindex++) {
            BillFailInfo failInfo = new BillFailInfo(failInfos, xindex);
            DynamicObject entity = entityCollection.get(xindex);
            DynamicObject bill = (DynamicObject)entity.getParent();
            String startMethod = entity.getString(checkEnum.getStartMethod());
            String endMethod = entity.getString(checkEnum.getEndMethod());
            // An hour-minute row is placed by its owning date at both ends, so the comparisons
            // below first work at day level. Other methods use the actual start and end.
            Date startOwnDate = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod) ? entity.getDate(checkEnum.getOwndate()) : entity.getDate(checkEnum.getStartDate());
            Date endOwnDate = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod) ? entity.getDate(checkEnum.getOwndate()) : entity.getDate(checkEnum.getEndDate());
            for (int yindex = xindex + 1; yindex < entityCollection.size(); yindex++) {
                DynamicObject nextDyn = entityCollection.get(yindex);
                DynamicObject nextBill = (DynamicObject)nextDyn.getParent();
                // 休假单中的哺乳假使用单独的重叠判断
                if ((checkEnum != ApplyBillCheckEnum.VACATION && checkEnum != ApplyBillCheckEnum.VACATIONFORM)
                        || (!LactationCheckService.isLactation(entity) && !LactationCheckService.isLactation(nextDyn))) {
                    String nextStartMethod = nextDyn.getString(checkEnum.getStartMethod());
                    Date nextStartOwnDate = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, nextStartMethod) ? nextDyn.getDate(checkEnum.getOwndate()) : nextDyn.getDate(checkEnum.getStartDate());
                    // Because the list is sorted, the scan for this outer row stops at the first
                    // later row that begins after it ends.
                    if (endOwnDate.before(nextStartOwnDate)) { //第一个结束时间在第二个起始时间之前
                        break;
                    }
                    // A strictly later end than the next start is an overlap. Past this point the
                    // two ends touch exactly.
                    if (endOwnDate.after(nextStartOwnDate)) { //第一个结束时间在第二个起始时间之后，为重叠
                        failInfos.put(bill.getLong("id"), null);
                        failInfos.put(nextBill.getLong("id"), null);
                        return BillResponse.error(failInfo, null);
                    }

                    // When the ends touch and either side applies for a whole day, the rows clash.
                    if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.DAY.value, startMethod, nextStartMethod)) {
                        //一方是全天则重叠
                        failInfos.put(bill.getLong("id"), null);
                        failInfos.put(nextBill.getLong("id"), null);
                        return BillResponse.error(failInfo, null);
                    }
                    // The first row ends with the morning half. Only a next row starting with the
                    // afternoon half is clear at once. Example: row A ends HALF_UP on the 5th and
                    // row B starts HALF_DOWN on the 5th, so they do not overlap.
                    if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, endMethod)) { //上半天
                        if (!StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, nextStartMethod)) { //下半天不重叠
                            if (!StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, nextStartMethod)) { //自定义上班时间可能不重叠
                                failInfos.put(bill.getLong("id"), null);
                                failInfos.put(nextBill.getLong("id"), null);
                                return BillResponse.error(failInfo, null);
                            }
                            //自定义上班时间，需要计算班次的中点，第二张单据的开始<中点，则为重叠
                            BillResponse middleDateResp = this.getMiddleDate(personId, nextStartOwnDate);
                            if (middleDateResp.isSuccess()) {
                                Date middleDate = (Date)middleDateResp.getData();
                                if (nextDyn.getDate(checkEnum.getStartDate()).before(middleDate)) {
                                    failInfos.put(bill.getLong("id"), null);
                                    failInfos.put(nextBill.getLong("id"), null);
                                    return BillResponse.error(failInfo, null);
                                }
                            }
                        }
                    } else if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, endMethod)) { //下半天
                        // This branch covers a single afternoon: both ends are HALF_DOWN on the
                        // same day. Any next row that is not hour-minute clashes with it.
                        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, startMethod) && DateUtils.isSameDay(startOwnDate, endOwnDate)) {
                            if (!StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, nextStartMethod)) {
                                failInfos.put(bill.getLong("id"), null);
                                failInfos.put(nextBill.getLong("id"), null);
                                return BillResponse.error(failInfo, null);
                            }
                            //自定义上班时间，需要计算班次的中点，第二张单据的结束>中点，则为重叠
                            BillResponse middleDateResp = this.getMiddleDate(personId, nextStartOwnDate);
                            if (middleDateResp.isSuccess()) {
                                Date middleDate = (Date)middleDateResp.getData();
                                if (!nextDyn.getDate(checkEnum.getEndDate()).after(middleDate)) { //不超过中点就不是重叠的
                                    continue;
                                }
                            }
                            failInfos.put(bill.getLong("id"), null);
                            failInfos.put(nextBill.getLong("id"), null);
                            return BillResponse.error(failInfo, null);
                        }
                        // Any other row ending with an afternoon half (for example one spanning
                        // days) clashes with a next row that starts on the same owning date.
                        failInfos.put(bill.getLong("id"), null);
                        failInfos.put(nextBill.getLong("id"), null);
                        return BillResponse.error(failInfo, null);
                    } else {
                        // For other end methods the actual end and start instants decide. Touching
                        // exactly, with end equal to start, is not an overlap.
                        if (entity.getDate(checkEnum.getEndDate()).after(nextDyn.getDate(checkEnum.getStartDate()))) {
                            failInfos.put(bill.getLong("id"), null);
                            failInfos.put(nextBill.getLong("id"), null);
                            return BillResponse.error(failInfo, null);
                        }
                    }
                } else {
                    // Lactation rows are compared by LactationCheckService, which is given
                    // getMiddleDate to find shift midpoints.
                    VaInfoBo bo1 = this.getVaInfoBo(entity, personId);
                    VaInfoBo bo2 = this.getVaInfoBo(nextDyn, personId);
                    LactationCheckService lactationCheckService = new LactationCheckService(this::getMiddleDate);
                    if (lactationCheckService.isLactationOverlapping(bo1, bo2)) {
                        failInfos.put(bill.getLong("id"), null);
                        failInfos.put(nextBill.getLong("id"), null);
                        return BillResponse.error(failInfo, null);
                    }
                }
            }
        }
        // Success means no pair of the person's rows overlaps.
        return BillResponse.success();
    }

    /**
     * 获取员工在归属日期的班次中点时间
     */
    private BillResponse getMiddleDate(long personId, Date ownDate) {
        // Duty shifts are fetched for just the one day, and the historical shift on that day is
        // picked.
        DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShifts(Lists.newArrayList(personId), ownDate, ownDate);
        // 获取单天的历史班次
        Shift shift = dutyShiftResponse.getCurrShiftHis(personId, ownDate).orElse(null);
        // A missing shift, or an off day flagged as off-non-plan, gives an error with no data.
        // Callers treat that as an unknown midpoint.
        if (shift == null || (shift.isOff() && shift.getOffNonPlan())) {
            return BillResponse.error(null, null);
        }
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        // 班次的中点时间
        int middlepoint = shiftMiddleRule.getMiddlepoint();
        RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
        Date refMiddleDate = ownDate;
        // A midpoint referenced to the next day is built from the owning date plus one. For
        // example, owning date the 5th with NEXTDAY gives a midpoint on the 6th.
        if (RefDateType.NEXTDAY == middleRefDate) {
            refMiddleDate = DateUtils.addDays(ownDate, 1);
        }
        Date middleDate = WTCDateUtils.getDate(refMiddleDate, middlepoint);
        return BillResponse.success(middleDate);
    }

    /**
     * 校验申请时长：计算每行分录的申请时长并校验
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkApplyTime() {
        // Each bill and row is processed. Messages accumulate, and the stage fails if any row
        // fails.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");

            // Business-trip bills flagged isnottrip are skipped entirely.
            if (checkEnum.getApplyBillBaseSetEnum() == ApplyBillBaseSetEnum.BUSTRIP) {
                boolean isnottrip = dynamicObject.getBoolean("isnottrip");
                if (isnottrip) {
                    continue;
                }

            }

            // Vacation bills flagged isnotleave are skipped in the same way.
            if (checkEnum.getApplyBillBaseSetEnum() == ApplyBillBaseSetEnum.VACATION) {
                boolean isNotLeave = dynamicObject.getBoolean("isnotleave");
                if (isNotLeave) {
                    continue;
                }
            }

            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;

            for (DynamicObject entry : entryEntity) {
                // A new row checker is made for each entry with the F7 entity from billApplyAttr,
                // and it is given the parent bill through setBillDy.
                BillEntityCheckService entityCheckService =
                    this.getBillEntityCheckService(attfile, unifyBillEnum, checkEnum, entry, billApplyAttr.getAttFileF7AuthEntity());
                entityCheckService.setBillDy(dynamicObject);
                BillResponse billResponse = this.checkSubEntryInfo(dynamicObject, entry, entityCheckService);
                if (!billResponse.isSuccess()) {
                    List<String> message = billResponse.getMessage();
                    if (!CollectionUtils.isEmpty(message)) {
                    	// The first message is inserted again with its row prefix, so import
                    	// callers can see which row failed.
                    	message.add(0, getMsg(entryEntity.size(), index, message.get(0)));
                        msg.addAll(message);
                    }
                    msg.addAll(billResponse.getMessage());
                    success = false;
                }
                // 仅在需要校验时校验数据
                if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                    // The pre-computation check runs only when the batch service says this bill
                    // needs checking at the init stage.
                    billResponse = entityCheckService.checkBeforeGenerateApplyTime();
                    if (!billResponse.isSuccess()) {
                        List<String> messages = billResponse.getMessage();
                        if (!CollectionUtils.isEmpty(messages)) {
                            msg.add(getMsg(entryEntity.size(), index,messages.get(0)));
                        }
                        msg.addAll(billResponse.getMessage());
                        success = false;
                    }
                }
                // 计算申请时长
                BillApplyTimeResult timeResult = entityCheckService.generateApplyTime();
                // 时长信息写入分录
                this.setCustomEntry(entry, timeResult);
                timeResult.getTimeByUnit().setScale(2, RoundingMode.HALF_UP);

                // 仅在需要校验时校验数据
                if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                    // Durations are generated and written into the entry through setCustomEntry
                    // for every row whether or not checks are needed. Only this comparison is
                    // gated.
                    BillResponse response = entityCheckService.checkApplyTime(timeResult);
                    if (!response.isSuccess()) {
                        List<String> errorMsgList = response.getMessage();
                        if (errorMsgList != null && !errorMsgList.isEmpty()) {
                            // 需要提示对应申请单的具体行
                            errorMsgList.set(0, getMsg(entryEntity.size(), index,  errorMsgList.get(0)));
                            // The first message is replaced with its row-prefixed form before all
                            // messages are appended.
                            msg.addAll(errorMsgList);
                        }
                        success = false;
                    }
                }
                // index restarts at zero for each bill and is the row position that getMsg uses.
                index++;
            }
        }

        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }

        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 申请时间不能早于档案最早版本的开始日期
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkAttfileBoBsed() {
        // Bills the batch service marks as not needing init checks are skipped.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;

        for (DynamicObject dynamicObject : dyList) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                continue;
            }
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = entry.getDate(checkEnum.getStartDate());
                Date endDate = entry.getDate(checkEnum.getEndDate());
                // Versions are fetched for each row. An archive with no versions passes that row.
                List<DynamicObject> all = check.getAttFileAllVersion(attfile);
                if (CollectionUtils.isEmpty(all) || CollectionUtils.isEmpty(all)) {
                    index++;
                    continue;
                }
                // The first version in the list is treated as the earliest, and its "startdate" is
                // the lower bound.
                Date firstBsed = all.get(0).getDate("startdate");
                // The message covers the part of the row before that bound. Example: the first
                // version starts on the 10th. A row from the 5th to the 12th reports the 5th to
                // the 9th, and a row from the 5th to the 7th reports the 5th to the 7th.
                if (startDate.compareTo(firstBsed) < 0) {
                    // 获取上一天时间
                    Date firstBSedDate = HRDateTimeUtils.addDay(firstBsed, -1L);
                    // 给用户提示
                    String errorMsg =
                        String.format(ResManager.loadKDString("%1$s至%2$s超出所选档案版本的时间范围，请重新选择。",
                            "BillCommonCheckerService_9", "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate.before(firstBSedDate) ? endDate : firstBSedDate));
                    msg.add(getMsg(entryEntity.size(), index, errorMsg));
                    success = false;
                }
                index++;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }

        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 判断申请时间是否与冻结时间重叠：开始时间和结束时间与冻结信息重叠则失败。
     */
    public BillResponse checkFrozenScope() {
        // Frozen ranges are looked up for each row. A null map means nothing is frozen.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = entry.getDate(checkEnum.getStartDate());
                Date endDate = entry.getDate(checkEnum.getEndDate());
                Date ownDate = entry.getDate(checkEnum.getOwndate());
                // Each map value is a pair of frozen start and end, and null pairs are skipped.
                Map<Date, Tuple<Date, Date>> dateDateMap = check.getBillFrozenInfo(attfile, startDate, endDate);
                if (dateDateMap != null) {
                    Collection<Tuple<Date, Date>> values = dateDateMap.values();
                    for (Tuple<Date, Date> item : values) {
                        if (item == null) {
                            continue;
                        }
                        // 按时分申请时使用归属日期
                        Date startOwn = startDate;
                        Date endOwn = endDate;
                        // Hour-minute rows use the owning date, which checkRoster wrote earlier in
                        // checkStartDateAndEndDate, for both ends.
                        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entry.getString(checkEnum.getStartMethod()))) {
                            startOwn = ownDate;
                            endOwn = ownDate;
                        }
                        // The bounds are inclusive. Frozen from the 1st to the 5th and applying
                        // from the 5th to the 8th overlap.
                        if (isOverlapping(item.item1, item.item2, startOwn, endOwn)) {
                            String sFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(item.item1);
                            String eFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(item.item2);
                            String failMsg =
                                String.format(ResManager.loadKDString("此提单日期已冻结，在 %1$s至%2$s 内不可申请%3$s单。",
                                    "BillCommonCheckerService_10", "wtc-wtbs-business"), sFormat,
                                    eFormat, unifyBillEnum.getDescriptionStr());
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                            success = false;
                            // 每行只提示一次
                            break;
                        }
                    }
                }
                index++;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 有排班才能提交申请单
     *
     */
    public BillResponse checkRoster() {
        // The roster check also assigns each valid row its owning date, which later checks depend
        // on.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        // 判断整个时段是否有排班，申请时间不能跨班次
        Date ownDate = null;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                // The operator returns the row's duty dates together with an error kind, which is
                // null or another value when the dates are usable.
                Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attfile, startDate, endDate);
                List<Date> dateList = dutyDate.item1;
                ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;

                // A row with no shift fails whether or not the bill needs init checks.
                if (ApplyBillDutyDateErrorEnum.NOSHIFT == errorEnum) {
                    String failMsg = ResManager.loadKDString("申请时间不在班次有效范围内。","BillCommonCheckHelper_40", "wtc-wtbs-business");
                    msg.add(getMsg(entryEntity.size(), index, failMsg));
                    success = false;

                } else if (ApplyBillDutyDateErrorEnum.CROSSSHIFT == errorEnum) {
                    // Crossing shifts fails only when the bill needs init checks. Otherwise the
                    // row is accepted with no owning date written here.
                    if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                        String failMsg = ResManager.loadKDString("按时分申请不允许跨班次提%s单。", "BillCommonCheckerService_12",
                            "wtc-wtbs-business",unifyBillEnum.getDescriptionStr());
                        msg.add(getMsg(entryEntity.size(), index, failMsg));
                        success = false;
                    }
                } else if (ApplyBillDutyDateErrorEnum.OVER_24 == errorEnum) {
                    // Over 24 hours is gated by the same need-check flag as crossing shifts.
                    if(BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                        String failMsg = ResManager.loadKDString("按时分申请时长不能超过24小时。", "BillCheckService_0",
                            "wtc-wtbs-business");
                        msg.add(getMsg(entryEntity.size(), index, failMsg));
                        success = false;
                    }
                } else {
                    // 归属日期取第一个排班日期
                    ownDate = dateList.get(0);
                    // Writing the first duty date into the entry is a side effect that
                    // checkFrozenScope and the overlap check read later.
                    entry.set(checkEnum.getOwndate(), ownDate);
                    // Only the earliest and latest days in the shift map are tested, so a gap in
                    // the middle of the range is not reported here.
                    Map<Date, Shift> shiftMap = check.getShift(attfile, startDate, endDate);
                    List<Date> collect =
                        shiftMap.entrySet().stream().map(dateShiftEntry -> dateShiftEntry.getKey()).sorted().collect(Collectors.toList());
                    Date startOwnDate = collect.get(0);
                    Date endOwnDate = collect.get(collect.size() - 1);
                    if (Objects.isNull(shiftMap.get(startOwnDate)) || Objects.isNull(shiftMap.get(endOwnDate))) {
                        // 前后都没有排班时提示的方式不一样
                        if (Objects.isNull(shiftMap.get(startOwnDate)) && Objects.isNull(shiftMap.get(endOwnDate))) {
                            // 单天提示
                            String failMsg;
                            // When both ends lack a shift, a same-day row gets a single-date
                            // message, and otherwise the message names the range from first to
                            // last day.
                            if (DateUtils.isSameDay(startDate, endDate)) {
                                failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckerService_11", "wtc-wtbs-business",
                                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate));
                            } else {
                                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置排班，无法申请。", "BillCommonCheckerService_13",
                                    "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate),
                                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                            }
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        } else if (Objects.isNull(shiftMap.get(startOwnDate))) {
                            String failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckerService_11", "wtc-wtbs-business",
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate));
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        } else {
                            String failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckerService_11", "wtc-wtbs-business",
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        }
                        success = false;
                    }
                }
                index++;
            }
        }

        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * Treats both ranges as closed. Any null bound gives no overlap. Example: from the 1st to the
     * 3rd and from the 3rd to the 4th overlap, while from the 1st to the 2nd and from the 3rd to
     * the 4th do not.
     */
    private static boolean isOverlapping(Date aBegin, Date aEnd, Date bBegin, Date bEnd) {
        if (aBegin == null || aEnd == null || bBegin == null || bEnd == null) {
            return false;
        }
        return !aBegin.after(bEnd) && !aEnd.before(bBegin);
    }

    /**
     * 判断申请时间是否在停止考勤期间
     */
    public BillResponse checkNotInSuspend() {
        // Bills not needing init checks are skipped.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                continue;
            }
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = entry.getDate(checkEnum.getStartDate());
                Date endDate = entry.getDate(checkEnum.getEndDate());
                Map<Date, Boolean> dateBooleanMap = check.verifyNotInSuspend(attfile, startDate, endDate);
                // A false value marks a day on which attendance has stopped.
                if (dateBooleanMap.containsValue(false)) {
                    List<Date> notInSuspendlist = getnotInSuspend(dateBooleanMap);
                    // First and last are taken in the map's iteration order. When they are the
                    // same date, the single-date message is used.
                    Date startNotInSuspend = notInSuspendlist.get(0);
                    Date endNotInSuspend = notInSuspendlist.get(notInSuspendlist.size() - 1);
                    if (startNotInSuspend.compareTo(endNotInSuspend) == 0) {
                        String failMsg = ResManager.loadKDString("%s已停止考勤，无法申请。", "BillCommonCheckerService_14", "wtc-wtbs-business",
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
                        msg.add(getMsg(entryEntity.size(), index, failMsg));
                    } else {
                        String failMsg = String.format(ResManager.loadKDString("%1$s至%2$s已停止考勤，无法申请。", "BillCommonCheckerService_15",
                            "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNotInSuspend),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
                        msg.add(getMsg(entryEntity.size(), index, failMsg));

                    }
                    success = false;
                }
                index++;
            }
        }

        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 功能描述：校验申请时间的考勤日内是否存在时间段没有任职经历。
     *
     * @return 校验结果
     */
    public BillResponse checkWorkExperience() {
        // The cross-shift cache is built first, from the full current dyList, before any rows are
        // read.
        List<String> msg = new ArrayList<>(10);
        initCustomCrossShift();
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfileBo = dynamicObject.getLong(this.checkEnum.getAttfile() + ".id");
            // Change bills that have lost efficacy are not checked for job history.
            if (checkBillAllEfficacy(dynamicObject)) {
                continue;
            }
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = entry.getDate(checkEnum.getStartDate());
                Date endDate = entry.getDate(checkEnum.getEndDate());
                Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate =
                    this.getCheck().getDutyDate(attfileBo, startDate, endDate);
                // Rows with no duty dates are skipped but still counted in index.
                if (dutyDate == null || WTCCollections.isEmpty(dutyDate.item1)) {
                    index++;
                    continue;
                }
                Set<LocalDate> allDate = new HashSet<>(16);
                for (Date date : dutyDate.item1) {
                    if (date == null) {
                        continue;
                    }
                    allDate.add(WTCDateUtils.toLocalDate(date));
                }
                // 按时分申请时补充跨班次、超24小时的归属日期
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entry.getString(checkEnum.getStartMethod()))) {
                    // Hour-minute rows add the owning dates found for cross-shift or over-24-hour
                    // applications, so their history check covers each day they touch.
                    this.handleCustomCrossShift(attfileBo, WTCDynamicObjectUtils.getBaseDataId(entry, checkEnum.getType()), startDate, endDate,
                        allDate);
                }
                if (WTCCollections.isEmpty(allDate)) {
                    index++;
                    continue;
                }
                Set<LocalDate> notNullDate = allDate.stream().filter(Objects::nonNull).collect(Collectors.toSet());
                Date[] dateList =
                    notNullDate.stream().map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
                // Job history is checked across the whole span from the earliest to the latest
                // collected date against all archive versions, and each missing interval is listed
                // in the message.
                List<Tuples.Tuple2<LocalDate, LocalDate>> missWorkExperience = BillAttFileService.getInstance()
                    .missWorkExperience(WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(dateList)),
                        WTCDateUtils.toLocalDate(WTCDateUtils.getMaxDate(dateList)), this.getCheck().getAttFileAllVersion(attfileBo));
                if (WTCCollections.isNotEmpty(missWorkExperience)) {
                    // `&= false` has the same effect as setting success to false.
                    success &= false;
                    String finalTip =
                        ResManager.loadKDString("{0}的考勤档案对应的核心人力的任职经历已删除，考勤档案关联的岗位信息不准确，请调整考勤档案的岗位信息。",
                            "BillEntityCheckService_1", "wtc-wtbs-business");
                    msg.add(this.getMsg(entryEntity.size(), index, MessageFormat.format(finalTip,
                        BillCommonService.getInstance().handleTimePariInfo(missWorkExperience))));
                }
                index++;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * Null dates add nothing. Otherwise the row's key is looked up in the cache and the dates
     * found are merged into allDate.
     */
    private void handleCustomCrossShift(long attFileBoId, long typeId, Date startDate, Date endDate, Set<LocalDate> allDate) {
        if (startDate == null || endDate == null) {
            return;
        }
        String sign = getSignByAttFileAndTime(attFileBoId, typeId, startDate, endDate);
        // The cache is built lazily if this runs before checkWorkExperience has built it. It stays
        // null only if building fails to assign it.
        if (this.contextCustomOver24Date == null) {
            initCustomCrossShift();
        }
        if (contextCustomOver24Date == null){
            return;
        }
        Set<LocalDate> localDates = this.contextCustomOver24Date.get(sign);
        if (WTCCollections.isEmpty(localDates)) {
            return;
        }
        allDate.addAll(localDates);
    }

    /**
     * 参数允许跨班次及超24小时时，初始化按时分申请分录的归属日期
     */
    private void initCustomCrossShift() {
        // The cache is built once per instance. Later changes to dyList are not reflected.
        if (this.contextCustomOver24Date != null) {
            return;
        }
        this.contextCustomOver24Date = new HashMap<>(16);
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        // The cache stays empty unless the app parameter "allowCrossShiftAnd24h" equals "true".
        String dutyDateKey = dutyDateService.getAppCustomParameter("allowCrossShiftAnd24h");
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillCheckService_initCustomCrossShift,dutyDateKey = {}", dutyDateKey);
        }
        if (!HRStringUtils.equals("true", dutyDateKey)) {
            return;
        }
        // Maps each row key to the two point requests built for that row.
        Map<String, List<BillOptionDutyDateReq>> attFileAndIndexReqs = new HashMap<>(16);
        for (DynamicObject dynamicObject : dyList) {
            // The archive id is read from the literal "attfile" field here, not from checkEnum.
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfile");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entryColl)) {
                continue;
            }
            for (DynamicObject entryDy : entryColl) {
                if (!StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryDy.getString(checkEnum.getStartMethod()))
                    || entryDy.getDate(checkEnum.getStartDate()) == null || entryDy.getDate(checkEnum.getEndDate()) == null) {
                    continue;
                }
                long typeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
                Date startDate = new Date(entryDy.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entryDy.getDate(checkEnum.getEndDate()).getTime());
                List<Tuple<DutyShift, Shift>> dutyShiftsRange =
                    this.getCheck().getDutyShiftsRange(attFileBoId, startDate, endDate);
                // Only rows that cross shifts or exceed 24 hours, judged against their shift
                // range, get requests.
                if (!dutyDateService.over24OrCrossShift(startDate, endDate, dutyShiftsRange)) {
                    continue;
                }
                List<BillOptionDutyDateReq> tmp = new ArrayList<>(10);
                // Two zero-length requests are made: one at the row's start instant and one at its
                // end. Each asks which duty date that moment belongs to.
                BillOptionDutyDateReq reqStart = new BillOptionDutyDateReq();
                reqStart.setAttFileBoId(attFileBoId);
                reqStart.setShiftInfo(dutyShiftsRange);
                reqStart.setStartTime(startDate);
                reqStart.setEndTime(startDate);
                tmp.add(reqStart);
                BillOptionDutyDateReq reqEnd = new BillOptionDutyDateReq();
                reqEnd.setAttFileBoId(attFileBoId);
                reqEnd.setShiftInfo(dutyShiftsRange);
                reqEnd.setStartTime(endDate);
                reqEnd.setEndTime(endDate);
                tmp.add(reqEnd);
                // Rows with the same key share one slot, and a later row replaces the earlier one.
                attFileAndIndexReqs.put(getSignByAttFileAndTime(attFileBoId, typeId, startDate, endDate), tmp);
            }
        }
        if (WTCCollections.isEmpty(attFileAndIndexReqs)) {
            return;
        }
        List<BillOptionDutyDateReq> billOptionDutyDateReqs = Lists.newArrayList();
        if (WTCCollections.isNotEmpty(attFileAndIndexReqs.values())) {
            List<List<BillOptionDutyDateReq>> collect = new ArrayList<>(attFileAndIndexReqs.values());
            if (WTCCollections.isNotEmpty(collect)) {
                for (List<BillOptionDutyDateReq> reqs : collect) {
                    billOptionDutyDateReqs.addAll(reqs);
                }
            }
        }
        // All requests go in one call. Responses are matched to requests by position, so the
        // service must return them in the same order and number.
        List<BillOptionDutyDateResp> dutyDate = dutyDateService.getDutyDate(billOptionDutyDateReqs);
        Map<BillOptionDutyDateReq, BillOptionDutyDateResp> mapping =
            Maps.newHashMapWithExpectedSize(billOptionDutyDateReqs.size());
        for (int index = 0; index < billOptionDutyDateReqs.size(); index++) {
            mapping.put(billOptionDutyDateReqs.get(index), dutyDate.get(index));
        }
        Map<String, Set<LocalDate>> result = new HashMap<>(16);
        for (Map.Entry<String, List<BillOptionDutyDateReq>> signAndReq : attFileAndIndexReqs.entrySet()) {
            String sign = signAndReq.getKey();
            Set<LocalDate> dates = new HashSet<>(10);
            List<BillOptionDutyDateReq> reqList = signAndReq.getValue();
            if (WTCCollections.isNotEmpty(reqList)) {
                for (BillOptionDutyDateReq req : reqList) {
                    BillOptionDutyDateResp billOptionDutyDateResp = mapping.get(req);
                    // When no duty date comes back, the calendar day of the request time is used.
                    if (billOptionDutyDateResp != null && billOptionDutyDateResp.getDutyDate() != null) {
                        dates.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                    } else {
                        dates.add(WTCDateUtils.toLocalDate(req.getStartTime()));
                    }
                }
            }
            Date[] collect =
                dates.stream().filter(Objects::nonNull).map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
            // Days between the earliest and latest dates are filled in. Example: the start belongs
            // to the 3rd and the end to the 5th, which gives {3rd, 4th, 5th}.
            List<Date> dateRange = WTCDateUtils.getDateRange(WTCDateUtils.getMinDate(collect), WTCDateUtils.getMaxDate(collect));
            if (WTCCollections.isNotEmpty(dateRange)) {
                dates.addAll(dateRange.stream().filter(Objects::nonNull).map(WTCDateUtils::toLocalDate).collect(Collectors.toSet()));
            }
            result.put(sign, dates);
        }
        this.contextCustomOver24Date = result;
    }

    /**
     * Null times fall back to WTCDateUtils.getMinEndDate. The four long values are added as
     * numbers before the empty string turns the total into text. Example: archive 10, times 100
     * and 200, and type 2 give "312".
     */
    private String getSignByAttFileAndTime(long attFileBoId, long type, Date startTime, Date endTime) {
        startTime = startTime == null ? WTCDateUtils.getMinEndDate() : startTime;
        endTime = endTime == null ? WTCDateUtils.getMinEndDate() : endTime;
        return attFileBoId + startTime.getTime() + endTime.getTime() + type + "";
    }

    /**
     * 判断申请时间范围内每天是否均有方案
     */
    public BillResponse checkEverDayHasPlan() {
        // Each row's daily plans are looked up, and any day mapped to null has no plan.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                long type = entry.getLong(checkEnum.getType() + ".id");
                // 员工每天的方案
                Map<Date, DynamicObject> planDy = check.getPlanDy(attfile, startDate, endDate);
                // 存在没有方案的日期
                if (planDy.containsValue(null)) {
                    // 获取没有方案的日期
                    List<Date> nonRuleDays = getNonRuleDays(planDy);
                    // First and last days without a plan follow the map's iteration order. When
                    // they are equal, the single-date message is used.
                    Date startNonPlanDay = nonRuleDays.get(0);
                    Date endNonRuleDay = nonRuleDays.get(nonRuleDays.size() - 1);
                    if (startNonPlanDay.compareTo(endNonRuleDay) == 0) {
                        String failMsg =
                            ResManager.loadKDString("{0}未设置{1}方案，无法申请{2}。", "BillCommonCheckerService_16", "wtc-wtbs-business",
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay), unifyBillEnum.getDescriptionStr(),
                                unifyBillEnum.getDescriptionStr());
                        msg.add(getMsg(entryEntity.size(), index, failMsg));
                    } else {
                        String failMsg = ResManager.loadKDString("{0}至{1}未设置{2}方案，无法申请{3}。", "BillCommonCheckerService_17",
                            "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr(),
                            unifyBillEnum.getDescriptionStr());
                        msg.add(getMsg(entryEntity.size(), index, failMsg));
                    }
                    success = false;
                }
                index++;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 判断申请时间范围内每天是否均有规则
     */
    public BillResponse checkEverDayHasRule() {
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                long type = entry.getLong(checkEnum.getType() + ".id");
                // 员工每天对应申请类型的规则
                Map<Date, DynamicObject> ruleDy = check.getRuleCalDy(attfile, startDate, endDate, type);
                // In batch mode the batch check service decides and returns a message, or an empty
                // message when the row passes.
                if (BillSourceTypeEnum.BATCH == this.billApplyAttr.getSourceType()) {
                    BatchBillCheckParam batchBillCheckParam =
                        new BatchBillCheckParam(attfile, this.getCheck(), this.getCheckEnum(), this.getUnifyBillEnum());
                    String failMsg = BatchBillCheckService.getInstance().checkEverDayHasRule(batchBillCheckParam, ruleDy, entry);
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        msg.add(this.getMsg(entryEntity.size(), index, failMsg));
                        success = false;
                    }
                } else {
                    // Outside batch mode, any day whose rule is null fails. The message names one
                    // date or a first-to-last range.
                    if (ruleDy.containsValue(null)) {
                        List<Date> nonRuleDayList = getNonRuleDays(ruleDy);
                        Date startNonRuleDay = nonRuleDayList.get(0);
                        Date endNonRuleDay = nonRuleDayList.get(nonRuleDayList.size() - 1);
                        if (startNonRuleDay.compareTo(endNonRuleDay) == 0) {
                            String failMsg = String.format(ResManager.loadKDString("%1$s未设置%2$s规则，无法申请。", "BillCommonCheckerService_18",
                                "wtc-wtbs-business"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay),
                                unifyBillEnum.getDescriptionStr());
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        } else {
                            String failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s规则，无法申请。",
                                "BillCommonCheckerService_19", "wtc-wtbs-business"),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr());
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        }
                        success = false;
                    }
                }
                index++;
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 校验开始、结束日期的班次日期类型是否满足基础设置的日期范围
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkEverDateRage() {
        // Prompt-only results go into msg but do not fail the stage, and they are returned inside
        // the success response.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        BillSourceTypeEnum sourceType = this.getBillApplyAttr().getSourceType();
        // Batch sources suppress the prompt-only messages but still fail on hard errors.
        boolean isBatch = BillSourceTypeEnum.BATCH == sourceType;
        for (DynamicObject dynamicObject : dyList) {
            // Bills not needing init checks are skipped.
            if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                continue;
            }
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                long type = entry.getLong(checkEnum.getType() + ".id");
                DynamicObject startDy = null;
                DynamicObject endDy = null;
                DutyShift startShift = null;
                DutyShift endShift = null;
                String startMetohd = entry.getString(checkEnum.getStartMethod());
                // 按时分申请，不能取开始时间跟结束时间的日期。
                if (StringUtils.equalsAny(startMetohd, "0", "1", "2")) {
                    Map<Date, DynamicObject> baseSetMap = check.getBaseSetDy(attfile, startDate, endDate, type);
                    // 基础设置，员工开始与结束日期的拥有的设置
                    startDy = baseSetMap.get(startDate);
                    endDy = baseSetMap.get(endDate);
                    // ----------------申请类型当前申请时间班次类型-----------------------------------
                    startShift = check.getDutyShift(attfile, startDate, endDate).get(startDate);
                    endShift = check.getDutyShift(attfile, startDate, endDate).get(endDate);

                } else {
                    // 取第一个基础设置，同时用于判断开始和结束
                    Map<Date, DynamicObject> baseSetMap = check.getBaseSetDy(attfile, startDate, endDate, type);
                    // The first entry in iteration order serves for both the start and the end.
                    startDy = baseSetMap.entrySet().iterator().next().getValue();
                    endDy = startDy;
                    // ----------------申请类型当前申请时间班次类型-----------------------------------
                    startShift = check.getDutyShift(attfile, startDate, endDate).entrySet().iterator().next().getValue();
                    endShift = check.getDutyShift(attfile, startDate, endDate).entrySet().iterator().next().getValue();

                }
                // 基础设置，的判断类型
                String auditbegindate = startDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditbegindate());
                String auditenddate = endDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditenddate());
                // 班次日期类型
                Long startShiftDateType =
                    startShift.getDateTypeModel() == null ? null : startShift.getDateTypeModel().getId();
                Long endShiftDateType = endShift.getDateTypeModel() == null ? null : endShift.getDateTypeModel().getId();
                // 日期类型范围规则，字段值
                String fieldDateRangeCondition =
                    unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum().getDateRangeCondition();
                // The date-range condition field is reached through the plan, rule, rule-entry and
                // base-set enums. A null date type is passed on when the shift has no date-type
                // model.
                Boolean startIsSatisfyDateRange = getDateRangeService().isSatisfyDateRange(startShiftDateType,
                    startShift.getDateAttribute().getCode(),
                    startDy.getString(fieldDateRangeCondition));
                Boolean endIsSatisfyDateRange = getDateRangeService().isSatisfyDateRange(endShiftDateType,
                    endShift.getDateAttribute().getCode(),
                    endDy.getString(fieldDateRangeCondition));

                // "C" passes. "B" adds a note for non-batch sources without failing. "A" fails the
                // row. Any other value passes.
                switch (auditbegindate) {
                    // 可以随意
                    case "C":
                        break;
                    // 仅提示
                    case "B":
                        // BooleanUtils.isNotTrue treats null as not satisfied, so an unknown
                        // result also triggers the note.
                        if (BooleanUtils.isNotTrue(startIsSatisfyDateRange)) {
                            if (!isBatch) {
                                String failMsg = ResManager.loadKDString("开始时间不在该%s类型的日期范围中。", "BillCommonCheckerService_21",
                                    "wtc-wtbs-business",unifyBillEnum.getDescriptionStr());
                                msg.add(getMsg(entryEntity.size(), index, failMsg));
                            }
                        }
                        break;
                    // 日期错误
                    case "A":
                        // A null result also fails here for the same reason.
                        if (BooleanUtils.isNotTrue(startIsSatisfyDateRange)) {
                            success = false;
                            String failMsg = String.format(ResManager.loadKDString("开始时间不在该%1$s类型的日期范围内，无法申请%2$s。",
                                "BillCommonCheckerService_20", "wtc-wtbs-business"), unifyBillEnum.getDescriptionStr(),
                                unifyBillEnum.getDescriptionStr());
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        }
                        break;
                    default:
                        break;
                }
                // The end mode follows the same three-way rules as the start.
                switch (auditenddate) {
                    case "C":
                        break;
                    case "B":
                        // 仅提示
                        if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)) {
                            if (!isBatch) {
                                String failMsg = ResManager.loadKDString("结束时间不在该%s类型的日期范围中。", "BillCommonCheckerService_23",
                                    "wtc-wtbs-business",unifyBillEnum.getDescriptionStr());
                                msg.add(getMsg(entryEntity.size(), index, failMsg));
                            }
                        }
                        break;
                    case "A":
                        // 日期错误
                        if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)) {
                            success = false;
                            String failMsg =
                                String.format(ResManager.loadKDString("结束时间不在该%1$s类型的日期范围中，不可以申请%2$s。",
                                    "BillCommonCheckerService_22", "wtc-wtbs-business"), unifyBillEnum.getDescriptionStr(),
                                    unifyBillEnum.getDescriptionStr());
                            msg.add(getMsg(entryEntity.size(), index, failMsg));
                        }
                        break;
                    default:
                        break;
                }
                index++;
            }
        }

        // Both branches return "" as data. Callers read the messages for notes even on success.
        if (!success) {
            /* 错误 */
            return BillResponse.error("", msg);
        }

        /* 正确 */
        return BillResponse.success("", msg);
    }

    /**
     * 获取值为空的日期
     *
     * @param ruleDyMap 日期与数据的映射
     * @return 值为空的日期
     */
    private static List<Date> getNonRuleDays(Map<Date, DynamicObject> ruleDyMap) {
        // Collects keys whose value is null, in the map's iteration order.
        List<Date> list = new ArrayList<>(4);
        Iterator<Map.Entry<Date, DynamicObject>> iterator = ruleDyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Date, DynamicObject> next = iterator.next();
            if (Objects.isNull(next.getValue())) {
                list.add(next.getKey());
            }
        }
        return list;
    }

    /**
     * 获取已停止考勤的日期
     *
     * @param dateBooleanMap 日期与是否考勤的映射
     * @return 已停止考勤的日期
     */
    private static List<Date> getnotInSuspend(Map<Date, Boolean> dateBooleanMap) {
        // Collects keys whose value is false. A null value would fail on unboxing, so the map must
        // hold only true or false.
        List<Date> list = new ArrayList<>(10);
        Iterator<Map.Entry<Date, Boolean>> iterator = dateBooleanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Date, Boolean> next = iterator.next();
            if (!next.getValue()) {
                list.add(next.getKey());
            }
        }
        return list;
    }

    /**
     * Returns true when the version's closed range from "bsed" to "bsled" meets the row's range.
     * Example: a version from the 10th to the 31st and a row from the 1st to the 10th match. Any
     * null date gives false.
     */
    private boolean check(DynamicObject attFileDy, Date entryStartDate, Date entryEndDate) {
        Date bsEd = attFileDy.getDate("bsed");
        Date bslEd = attFileDy.getDate("bsled");
        if (entryStartDate != null && entryEndDate != null && bsEd != null && bslEd != null) {
            if (bsEd.compareTo(entryEndDate) <= 0) {
                if (entryStartDate.compareTo(bslEd) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 校验申请时段内档案版本的权限，批量场景下还校验行政组织
     */
    public BillResponse checkAttfileHisAuth() {
        // Both version lists are fetched once per bill and filtered for each row.
        LOG.info("校验checkAttfileHisAuth开始");
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        String notInAdminOrgErrMsg = BatchBillKDString.notInAdminOrg();
        String notAllowSpanAdminOrgErrMsg = BatchBillKDString.notAllowSpanAdminOrg();
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            List<DynamicObject> attFileHisAuthList = check.getAttFileHisAuth(attfile);
            List<DynamicObject> attFileAllVersionList = check.getAttFileAllVersion(attfile);
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                // Keeps only the versions whose range meets the row.
                List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(attFileAllVersionList.size());
                for(DynamicObject attFileDy : attFileAllVersionList){
                    if(check(attFileDy, startDate,endDate)){
                        dynamicObjects.add(attFileDy);
                    }
                }
                List<DynamicObject> authVersions = Lists.newArrayListWithExpectedSize(attFileHisAuthList.size());
                for(DynamicObject attFileDy : attFileHisAuthList){
                    if(check(attFileDy, startDate,endDate)){
                        authVersions.add(attFileDy);
                    }
                }
                LOG.debug("authVersions:{}", authVersions.size());
                // A row that no version covers is skipped without a message.
                if (CollectionUtils.isEmpty(dynamicObjects)) {
                    index++;
                    continue;
                }
                Set<Long> hisSet = authVersions.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                // Equal counts of authorized ids and overlapping versions are taken to mean the
                // user may see every version. Otherwise each version missing from the authorized
                // ids is reported.
                if (hisSet.size() != dynamicObjects.size()) {
                    for (DynamicObject dy : dynamicObjects) {
                        if (!hisSet.contains(dy.getLong("id"))) {
                            Date bsed = dy.getDate("bsed");
                            Date bsled = dy.getDate("bsled");
                            // The reported period is where the row and the version intersect.
                            // Example: row from the 1st to the 20th and version from the 10th to
                            // the 31st report the 10th to the 20th.
                            Date minEndDate = startDate.compareTo(bsed) > 0 ? startDate : bsed;
                            Date maxStartDate = endDate.compareTo(bsled) > 0 ? bsled : endDate;
                            // 提示没有权限的档案版本时段
                            String errorMsg = String.format(
                                ResManager.loadKDString("您没有%1$s至%2$s之间的档案权限，无法申请。", "BillCommonCheckerService_24",
                                    "wtc-wtbs-business"),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(minEndDate),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(maxStartDate));
                            msg.add(getMsg(entryEntity.size(), index,errorMsg));
                            success = false;
                        }
                    }
                } else {
                    // With full authorization, batch sources also check admin organizations, but
                    // only for bills needing init checks.
                    if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
                        // 批量下
                        if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                            // This skips the remaining steps of the row, including the index
                            // increment.
                            continue;
                        }
                        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(dynamicObjects.size());
                        for (DynamicObject attFileVDy : dynamicObjects) {
                            adminOrgIds.add(attFileVDy.getLong("adminorg.id"));
                        }
                        String errorMsg = "";
                        // The bill's admin org comes from the shared attribute object and must
                        // appear among the versions' orgs.
                        Long adminOrgId = billApplyAttr.getAdminOrgId();
                        LOG.debug("BillCheckService.checkAttfileHisAuth.adminOrgIds:{},vaAdminOrg:{}", JSON.toJSONString(adminOrgIds), adminOrgId);
                        // 单据的行政组织不在档案版本的行政组织中
                        if(!adminOrgIds.contains(adminOrgId)){
                            errorMsg = notInAdminOrgErrMsg;
                        }else{
                            // Versions that span more than one admin org are rejected even when
                            // the bill's org is among them.
                            if(adminOrgIds.size() > 1 ){
                                errorMsg = notAllowSpanAdminOrgErrMsg;
                            }
                        }
                        if (HRStringUtils.isNotEmpty(errorMsg)) {
                            msg.add(getMsg(entryEntity.size(), index,errorMsg));
                            success = false;
                        }
                    }
                }
                index++;
            }
            LOG.debug("billNo:{},校验结果：{}, entryEntity:{}", dynamicObject.getString("billno"), success, entryEntity.size());
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }
        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 提交前判断提前天数与延后天数是否满足要求
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkAdviceAndAfter() {
        // Advance and after rules are checked for each row. The first message in the list is from
        // the last failing row.
        List<String> msg = new ArrayList<>(4);

        boolean success = true;
        for (DynamicObject dynamicObject : dyList) {
            long attfile = dynamicObject.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            int index = 0;
            // Advance rules are enforced only when the bill needs init checks. After rules are
            // always enforced.
            boolean checkAdv = BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init);
            boolean checkAfter = true;
            for (DynamicObject entry : entryEntity) {
                Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                long type = entry.getLong(checkEnum.getType() + ".id");
                Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo = check.getAdvanceAndAfterInfo(attfile, startDate, endDate, type);
                List<Date> dates = advanceAndAfterInfo.keySet().stream().sorted().collect(Collectors.toList());
                // The operator decides whether the rule at the earliest or the latest day of the
                // row applies.
                UnifyBillAdvanceAfterInfo checkInfo =
                    check.isUseStartOrEnd() ? advanceAndAfterInfo.get(dates.get(0)) : advanceAndAfterInfo.get(dates.get(dates.size() - 1));
                if(checkInfo != null){
                    checkInfo.setCheckAdvance(checkAdv);
                    checkInfo.setCheckAfter(checkAfter);
                    // Turning off the advance detail's verification stops the validator from
                    // reporting advance failures for bills that need no init checks.
                    if (!checkAdv){
                        UnifyAdvanceAndAfterDetail advanceInfo = checkInfo.getAdvanceInfo();
                        if(advanceInfo != null){
                            advanceInfo.setNeedVerify(false);
                        }
                    }
                }
                Tuples.Tuple2<Boolean, String> advanceAfterResp =
                    AdvanceAfterValidateUtil.buildAdvanceAfterResp(checkInfo, advanceAndAfterInfo);
                // 提前延后规则提示信息
                if (!advanceAfterResp.item1) {
                    // 优先展示提前提示语
                    msg.add(0, getMsg(entryEntity.size(), index,advanceAfterResp.item2));
                }
                // Any failing row makes the stage fail, while the loop continues through all rows.
                success &= advanceAfterResp.item1;
                index++;
            }

        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }

        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 校验员工信息，默认通过
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkPersonInfo() {
        // Default hook that always passes.
        return BillResponse.success();
    }

    /**
     * 变更单校验：加载原单分录，由分录校验类比较变更信息
     *
     * @return 申请单校验结果体
     */
    protected BillResponse checkChangeSet() {
        List<String> msg = new ArrayList<>(4);
        boolean success = true;

        // Only bills flagged "ischange" are checked. If none are flagged, the stage passes at
        // once.
        List<DynamicObject> changeList = dyList.stream().filter(dynamicObject -> dynamicObject.getBoolean("ischange")).collect(Collectors.toList());
        if (changeList.isEmpty()) {
            // 如果都是普通申请单，成功返回
            return BillResponse.success();
        }
        // 先查询原单，然后统一映射
        Set<Long> entryparentids = new HashSet<>();
        // All original entry ids are gathered first so the originals load in one query.
        for (DynamicObject dynamicObject : changeList) {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            entryparentids.addAll(entryEntity.stream().map(object -> object.getLong("entryparentid")).collect(Collectors.toSet()));
        }
        // Loads the whole original bills that contain any of those entry ids, so each original row
        // can reach its parent bill.
        DynamicObject[] dynamicObjects = this.getBaseServiceHelper().loadDynamicObjectArray(new QFilter[]{new QFilter("entryentity.id", "in", entryparentids)});
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            dynamicObjectCollection.addAll(dynamicObject.getDynamicObjectCollection("entryentity"));
        });
        // Original rows are indexed by primary key. Rows of the same bill share one parent, read
        // below.
        Map<Long, DynamicObject> dynamicObjectMap =
            dynamicObjectCollection.stream().collect(Collectors.toMap(dy -> (Long)dy.getPkValue(), dy -> dy));
        for (DynamicObject dynamicObject : changeList) {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                long entryparentid = entry.getLong("entryparentid");
                DynamicObject entryDy = dynamicObjectMap.get(entryparentid);
                // A change row whose original is not found is skipped without a message.
                if (entryDy == null) {
                    continue;
                }
                DynamicObject parentBill = (DynamicObject)entryDy.getParent();
                long parentAttFile = parentBill.getLong(checkEnum.getAttfile() + ".id");
                // The checker is built from the original row and the original bill's archive, and
                // it then compares the change row against it.
                BillEntityCheckService entryCheckService =
                    this.getBillEntityCheckService(parentAttFile, entryDy, unifyBillEnum, checkEnum, billApplyAttr.getAttFileF7AuthEntity());
                BillResponse billResponse = entryCheckService.checkChangeSet(entry);
                if (!billResponse.isSuccess()) {
                    msg.addAll(billResponse.getMessage());
                    success = false;
                }
            }
        }
        if (!success) {
            /* 错误 */
            return BillResponse.error(null, msg);
        }

        /* 正确 */
        return BillResponse.success();
    }

    /**
     * 休假明细分录转换为按日期分组的预览对象
     *
     * @param subRowObjs 明细分录
     * @return 预览对象
     */
    public static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs) {
        // A null collection gives an empty immutable list.
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        // Rows are grouped by "vaentrydate", and the groups keep the order in which each date
        // first appears.
        Map<Date, VaDetailPreviewVo> cacheMap = new HashMap<>(16);
        for (DynamicObject rowObj : subRowObjs) {
            Date date = rowObj.getDate("vaentrydate");
            VaDetailPreviewVo vo = cacheMap.get(date);
            if (vo == null) {
                vo = new VaDetailPreviewVo();
                cacheMap.put(date, vo);
                detailPreviewVos.add(vo);
            }
            VaDetailItemPreviewVo itemPreviewVo = new VaDetailItemPreviewVo();
            itemPreviewVo.setDate(rowObj.getDate("vaentrystarttime")).setStartTime(rowObj.getDate("vaentrystarttime"))
                .setEndTime(rowObj.getDate("vaentryendtime")).setApplyTimeDay(rowObj.getBigDecimal("vaentryapplytimeday"))
                .setApplyTimeHour(rowObj.getBigDecimal("vaentryapplytimehour")).setUnit(rowObj.getString("vaentryunit"))
                .setRowSeq(rowObj.getInt("vaentryseq"));
            vo.getItemVos().add(itemPreviewVo);
            // Date, unit and date type are overwritten by each row of the group, so the last row's
            // values remain.
            vo.setDate(date);
            vo.setUnit(rowObj.getString("vaentryunit"));
            DynamicObject dateType = rowObj.getDynamicObject("vaentrydatetype");
            if (dateType != null) {
                vo.setDateType(dateType.getLong("id"));
            }
            // Totals are adjusted again after each added item.
            vo.adjustApplyTime();
        }
        return detailPreviewVos;
    }

    private VaInfoBo getVaInfoBo(DynamicObject dy, long personId) {
        VaInfoBo bo = new VaInfoBo();
        // The personId passed in is stored in the attFileBoid slot of the object.
        bo.setAttFileBoid(personId);
        bo.setStartDate(dy.getDate(this.checkEnum.getStartDate()));
        bo.setStartMethod(dy.getString(checkEnum.getStartMethod()));
        bo.setEndDate(dy.getDate(checkEnum.getEndDate()));
        bo.setEndMethod(dy.getString(checkEnum.getEndMethod()));
        bo.setOwnDate(dy.getDate(checkEnum.getOwndate()));
        bo.setVacationType(dy.getLong("entryvacationtype.id"));
        bo.setSpecialVaType(dy.getString("specialvatype"));
        // Only lactation rows load the special method id and the detail list, which
        // LactationCheckService uses to fill in the remaining lactation data.
        if (LactationCheckService.isLactation(bo)) {
            bo.setSpecialVaMethod(dy.getDynamicObject("specialvamethod").getLong("id"));
            bo.setDetailList(transFormDetailList(dy.getDynamicObjectCollection("vadetailentry")));
            LactationCheckService.setLactationInfo(bo);
        }
        return bo;
    }

    /**
     * 基础必须录入信息校验
     *
     * @return 申请单校验结果体
     */
    public BillResponse checkMustInput() {
        return BillResponse.success();
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    /**
     * 导入、OpenAPI 场景下多分录时，按分录拼接提示信息
     *
     * @param count 行数
     * @param curIndex 当前索引
     * @param msg 信息
     * @return 提示信息
     */
    public String getMsg(int count, int curIndex, String msg) {
        // Only IMPORT and OPENAPI sources get row-by-row text. Other sources get the message
        // unchanged.
        if (BillSourceTypeEnum.IMPORT != this.getBillApplyAttr().getSourceType()
            && BillSourceTypeEnum.OPENAPI != this.getBillApplyAttr().getSourceType()) {
            return msg;
        }
        // A bill with at most one row keeps the plain message.
        if (count <= 1) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        // Builds one labelled segment per row. Example: count 3 and curIndex 1 give row 1 with the
        // "failed because of another row" text, row 2 with msg, and row 3 like row 1.
        for (int index = 0; index < count; index++) {
            String s1 = ResManager.loadKDString("分录{0}", "BustripBillPeriodService_3", "wtc-wtbs-business", index + 1);
            sb.append(s1);
            sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
            if (index == curIndex) {
                sb.append(msg);
            } else {
                String s2 = ResManager.loadKDString("因其他分录导入失败。", "BustripBillPeriodService_4", "wtc-wtbs-business");
                sb.append(s2);
            }
        }
        return sb.toString();
    }

    /**
     * 调休、休假单过滤掉已失效的变更单，返回原列表用于恢复
     */
    private List<DynamicObject> ignoreTPLoseEfficacy() {
        // Only TP and VA bills are filtered. The original list is copied first so it can be
        // restored.
        if (UnifyBillEnum.TP == this.getUnifyBillEnum() || UnifyBillEnum.VA == this.getUnifyBillEnum()) {
            List<DynamicObject> dysCopy = new ArrayList<>(this.getDyList());
            // Lost-efficacy change bills are removed for the duration of the base-set checks.
            this.setDyList(this.getDyList().stream().filter(e -> !this.checkBillAllEfficacy(e)).collect(Collectors.toList()));
            return dysCopy;
        }
        // Other bill kinds return the current list unchanged, and recoverDyList ignores it.
        return this.getDyList();
    }

    /**
     * 恢复单据列表
     */
    private void recoverDyList(List<DynamicObject> dysCopy) {
        // Mirrors ignoreTPLoseEfficacy by restoring only for TP and VA.
        if (UnifyBillEnum.TP == this.getUnifyBillEnum() || UnifyBillEnum.VA == this.getUnifyBillEnum()) {
            this.setDyList(dysCopy);
        }
    }

    /**
     * 校验单据是否为已失效的变更单
     *
     * @param billDy 单据数据
     * @return 是变更单且已失效时为 true
     */
    private boolean checkBillAllEfficacy(DynamicObject billDy) {
        // Bill kinds without a query enum are never treated as lost-efficacy.
        BillQueryEnum billQueryEnum = BillQueryEnum.getWithUnifyBillEnum(this.getUnifyBillEnum());
        if (billQueryEnum == null) {
            return false;
        }
        String isChangeFieldName = billQueryEnum.getIsChange();
        // The lost-efficacy flag is read from the field named by getIsNotTrip.
        String isLoseEfficacy = billQueryEnum.getIsNotTrip();
        boolean isChange =
            billDy.containsProperty(isChangeFieldName) && billDy.get(isChangeFieldName) instanceof Boolean && billDy.getBoolean(isChangeFieldName);
        boolean isNotTrip = billDy.containsProperty(isLoseEfficacy) && billDy.get(isLoseEfficacy) instanceof Boolean && billDy.getBoolean(isLoseEfficacy);
        // True only when both fields exist, hold Boolean values and are true. A missing or
        // non-Boolean field counts as false.
        return isChange && isNotTrip;
    }
}
