/*
 * Validates one entry row of an attendance apply bill before it is submitted, then works out how
 * long the request is in hours and days. Callers first call a fill or initBean overload; it stores
 * the file BO id, both enums and the row, and builds a WtcAbstractUnityBillAutoOperator context or
 * takes one over. Every lookup of plans, rules, base settings, shifts and owned dates goes through
 * that context. The date checks and the duration checks run in a fixed order, and each stops at
 * the first failed BillResponse. The init flag and two success flags are shared state that decide
 * whether later steps query at all or run an earlier step again. Subclasses supply initContext and
 * generateApplyTime and can reuse the whole-day, half-day and trip duration helpers.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * @Desc Bill提单校验
 */
public abstract class BillEntityCheckService {

    private static final Log LOG = LogFactory.getLog(BillEntityCheckService.class);

    /**
     * 全局的单据上下文
     */
    protected WtcAbstractUnityBillAutoOperator billAutoOperator;

    /**
     * 考勤档案bo id
     */
    protected Long attfileBo;

    /**
     * Bill-level object that callers set and read through setBillDy and getBillDy. The checks in
     * this class read the entry row dyObject instead, and the parameter of checkBillAllEfficacy
     * with the same name hides this field.
     */
    protected DynamicObject billDy;

    /**
     * 单据entryRow
     */
    protected DynamicObject dyObject;

    /**
     * 单据枚举
     */
    protected ApplyBillCheckEnum checkEnum;

    /**
     * 单据枚举。
     */
    protected UnifyBillEnum unifyBillEnum;

    /**
     * Gate for the checks that depend on the context. While it is false, checks such as
     * checkEverDayHasPlan, checkRoster, checkApplyTime and checkFrozenScope return success without
     * querying. It becomes true in createUnifyBillApplyInfo when the row is non-null, and in the
     * initBean overload that receives an existing operator.
     */
    protected boolean init = false;

    /**
     * 校验通过的状态标记
     */
    protected boolean checkStartAndEndSuccess = false;
    /**
     * Set by checkBaseSetBaseInfo after the date-range check, by checkApplyTime after a passing
     * minimum-duration check, and by checkBaseSet at its end. The deprecated getMatchBaseSet
     * returns null until this flag is true.
     */
    protected boolean checkBaseSetSuccess = false;

    /**
     * 为true时不再校验档案权限
     */
    protected Boolean needCheckAttFileAuth = false;

    /**
     * Shift of the first entry in the original bill's shift map. checkChangeSet fills it only when
     * the change setting allows time changes. getFirstSecond and getMiddleSecond read it to turn a
     * start method into a time of day, and use fixed offsets while it is null.
     */
    protected Shift firstDateShift;

    /**
     * Shift of the last entry in the original bill's shift map, filled together with
     * firstDateShift. getLastSecond and getMiddleSecond read it to turn an end method into a time
     * of day when checkEndNotAfter compares end instants.
     */
    protected Shift lastDateShift;

    /**
     * Permission form id for attendance-file lookups. The initBean overloads copy it from the
     * apply attributes, and getEnumTypeIdSet passes it on to the temporary context it builds.
     */
    protected String attFileF7AuthEntity;

    /**
     * Apply attributes handed to initContext. checkAttfileHisAuth reads its app id and entity when
     * permission checking is strict, so it must be set before that check runs.
     */
    private UnifyBillApplyAttr billApplyAttr;

    /**
     * The flag is unboxed in checkAttfileHisAuth, so passing null would make that check throw
     * instead of running.
     */
    public void setNeedCheckAttFileAuth(Boolean needCheckAttFileAuth) {
        this.needCheckAttFileAuth = needCheckAttFileAuth;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    /**
     * Returns this so calls can be chained. It does not rebuild billAutoOperator, so a context
     * already built by initContext keeps the attributes it was given.
     */
    public BillEntityCheckService setBillApplyAttr(UnifyBillApplyAttr billApplyAttr) {
        this.billApplyAttr = billApplyAttr;
        return this;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    @Deprecated
    public void fillBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, String attFileF7AuthEntity) {
        // Delegates to the deprecated initBean, which wraps the bare entity name into apply
        // attributes under app "wtam".
        this.initBean(attfileBo, unifyBillEnum, checkEnum, dyObject, attFileF7AuthEntity);
    }

    public void fillBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        this.initBean(attfileBo, unifyBillEnum, checkEnum, dyObject, applyAttr);
    }

    public void fillBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr, WtcAbstractUnityBillOperator operator) {
        // A non-null operator is reused as the shared context and marks the service as
        // initialised. A null operator falls back to initContext, as in the five-argument
        // overload.
        this.initBean(attfileBo, unifyBillEnum, checkEnum, dyObject, applyAttr, operator);
    }

    @Deprecated
    public void initBean(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, String attFileF7AuthEntity) {
        this.attfileBo = attfileBo;
        this.unifyBillEnum = unifyBillEnum;
        this.checkEnum = checkEnum;
        this.dyObject = dyObject;
        // The attributes are built before initContext runs because initContext receives them; the
        // app id is fixed to "wtam" here.
        billApplyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        this.billAutoOperator = initContext(dyObject, billApplyAttr);
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    /**
     * attfileBo, unifyBillEnum, checkEnum and dyObject are assigned before initContext, so a
     * subclass may read them inside it. attFileF7AuthEntity and billApplyAttr are assigned
     * afterwards and still hold their previous values during initContext.
     */
    public void initBean(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        this.attfileBo = attfileBo;
        this.unifyBillEnum = unifyBillEnum;
        this.checkEnum = checkEnum;
        this.dyObject = dyObject;
        this.billAutoOperator = initContext(dyObject, applyAttr);
        this.attFileF7AuthEntity = applyAttr.getAttFileF7AuthEntity();
        this.billApplyAttr = applyAttr;
    }

    public void initBean(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject dyObject, UnifyBillApplyAttr applyAttr, WtcAbstractUnityBillOperator operator) {
        this.attfileBo = attfileBo;
        this.unifyBillEnum = unifyBillEnum;
        this.checkEnum = checkEnum;
        this.dyObject = dyObject;
        if (operator == null) {
            this.billAutoOperator = initContext(dyObject, applyAttr);
        } else {
            // The caller's operator is cast to the auto-operator type, so any other
            // WtcAbstractUnityBillOperator subclass throws ClassCastException here. Setting init
            // means the guarded checks then query this shared context without
            // createUnifyBillApplyInfo being called.
            this.billAutoOperator = (WtcAbstractUnityBillAutoOperator) operator;
            this.init = true;
        }
        this.attFileF7AuthEntity = applyAttr.getAttFileF7AuthEntity();
        this.billApplyAttr = applyAttr;
    }

    /**
     * 初始化单据上下文 {@link WtcAbstractUnityBillAutoOperator}
     *
     * @param dyObject 单据entryRow
     * @return WtcAbstractUnityBillAutoOperator
     */
    protected abstract WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr applyAttr);

    /**
     * 默认返回空列表
     *
     * @return 补充的单据实体
     */
    public BillResponse genVaSubEntity() {
        // The base implementation adds no sub-entities: it wraps an empty list in a success
        // response, and subclasses override it to supply real ones.
        return BillResponse.success(new ArrayList<>(4));
    }

    /**
     * 根据单据分录创建单据申请的初始化信息
     *
     * @param dyObject 提单
     * @return UnifyBillApplyInitInfo
     */
    public List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(DynamicObject dyObject) {
        // Produces a one-element list for attfileBo. For a non-null row it holds one service entry
        // built from the row's copied start and end dates, its type id and its start and end
        // methods. For a null row it holds no entries. Only the non-null path sets init, which
        // turns on the checks that query the context.
        UnifyBillApplyInitInfo initInfo;
        if (Objects.nonNull(dyObject)) {
            Date startDate = dyObject.getDate((checkEnum.getStartDate()));
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            startDate = getDate(startDate);
            endDate = getDate(endDate);
            long type = dyObject.getLong(checkEnum.getType() + ".id");
            String startMethod = dyObject.getString(checkEnum.getStartMethod());
            String endMethod = dyObject.getString(checkEnum.getEndMethod());
            UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(startDate, endDate, type);
            unifyBillApplyServiceEntryInitInfo.setExpandInfo(new UnifyBillExpandInfo(startMethod, endMethod));
            initInfo = new UnifyBillApplyInitInfo(null, attfileBo, Collections.singletonList(unifyBillApplyServiceEntryInitInfo));
            init = true;
        } else {
            initInfo = new UnifyBillApplyInitInfo(null, attfileBo, Collections.emptyList());
        }
        return Collections.singletonList(initInfo);
    }

    /**
     * 校验档案是否设置了方案
     *
     * @return
     */
    public BillResponse checkAttfile() {
        BillResponse billResponse;
        // Passes a havePlan failure through unchanged. On success it returns a fresh response, so
        // any data from havePlan is dropped.
        billResponse = havePlan();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success();
    }

    /**
     * 开始时间 结束时间
     *
     * @return
     */
    public BillResponse checkStartDateAndEndDate() {
        Object data = null;
        BillResponse billResponse;
        // Each step returns on its first failure. The order is: the file's first effective date,
        // then permission on the file versions, then roster and owned date, the frozen periods,
        // suspension, work experience, a plan for every day, and a rule for every day when a type
        // is chosen.
        billResponse = checkAttfileBoBsed();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkAttfileHisAuth();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // checkRoster must run before checkFrozenScope, because it writes the owned date into the
        // row, and the frozen check reads that field for custom time ranges.
        billResponse = checkRoster();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // The owned date returned by checkRoster is kept here and becomes the data of the final
        // success response.
        data = billResponse.getData();
        billResponse = checkFrozenScope();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = checkNotInSuspend();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = checkWorkExperience();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = checkEverDayHasPlan();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 未选择类型时不校验规则
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        if (type != 0L) {
            billResponse = checkEverDayHasRule();
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
        }
        // Lets checkBaseSetBaseInfo skip this whole chain when it has already passed on this
        // instance.
        checkStartAndEndSuccess = true;
        return BillResponse.success(data);
    }

    /**
     * 校验基础配置并生成申请时长
     *
     * @return 包含申请时长结果的校验结果
     */
    public BillResponse checkBaseSet() {
        // The pipeline runs base-setting checks (which may run the date chain), then the subclass
        // pre-check hook, then the subclass duration computation, then the minimum-duration check.
        // Non-blocking messages from the first step are carried into the final success response
        // along with the computed duration.
        BillResponse billResponse = checkBaseSetBaseInfo();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        List<String> messages = billResponse.getMessage();
        billResponse = this.checkBeforeGenerateApplyTime();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        BillApplyTimeResult applyTime = generateApplyTime();
        // 最小时长校验
        BillResponse checkApplyTimeRes = checkApplyTime(applyTime);
        if (!checkApplyTimeRes.isSuccess()) {
            // On a failed minimum check the computed duration is attached, so the caller can still
            // show the value that was rejected.
            checkApplyTimeRes.setData(applyTime);
            return checkApplyTimeRes;
        }
        checkBaseSetSuccess = true;
        return BillResponse.success(applyTime, messages);
    }

    /**
     * @return 检查基础配置是否存在
     */
    public BillResponse checkBaseSetBaseInfo() {
        // For the TP and VA bill kinds, a row that is both changed and no longer in effect passes
        // at once. The advance and after-date check is skipped too, and checkBaseSetSuccess is
        // left unchanged.
        if ((UnifyBillEnum.TP == this.getUnifyBillEnum()
                || UnifyBillEnum.VA == this.getUnifyBillEnum())
                && checkBillAllEfficacy(this.getDyObject())) {
            // 已变更且已失效的单据不再校验
            return BillResponse.success();
        }
        List<String> messages = new ArrayList<>(10);
        BillResponse billResponse;
        // Runs the full date chain only when it has not already passed on this instance.
        if (!checkStartAndEndSuccess) {
            billResponse = this.checkStartDateAndEndDate();
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
        }
        // Unlike the chain in checkStartDateAndEndDate, this rule check runs whatever the type id
        // is, including a row with no type chosen.
        billResponse = this.checkEverDayHasRule();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = this.checkEverDateRage();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // checkEverDateRage can succeed and still return warning messages (mode "B"). These are
        // collected so they reach the caller through checkBaseSet.
        if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
            messages.addAll(billResponse.getMessage());
        }
        // The flag is set before the advance and after-date check, so it stays true even when that
        // check then fails.
        checkBaseSetSuccess = true;
        // 检验提前天数和追溯天数
        billResponse = this.checkAdviceAndAfter();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success(null, messages);
    }

    /**
     * 校验开始结束日期
     * 返回基础配置
     */
    public BillResponse checkAndGetBaseSetDy() {
        BillResponse billResponse = checkStartDateAndEndDate();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // getBaseSetDy throws KDBizException when no base setting is found, so this method either
        // returns a response or throws.
        DynamicObject baseSetDy = getBaseSetDy();
        return BillResponse.success(baseSetDy);
    }

    /**
     * 检查每一天是否都有方案
     *
     * @return
     */
    protected BillResponse checkEverDayHasPlan() {
        // Queries the plan for each date from start to end. A date mapped to null has no plan. The
        // message covers the first and last such dates in the map's iteration order. For example,
        // nulls on 3 March and 5 March produce one range message from 3 to 5 March, even if 4
        // March has a plan.
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        Map<Date, DynamicObject> planDy = billAutoOperator.getPlanDy(attfileBo, startDate, endDate);
        if (planDy.containsValue(null)) {
            List<Date> nonPlanDayList = getNonRuleDays(planDy);
            Date startNonPlanDay = nonPlanDayList.get(0);
            Date endNonRuleDay = nonPlanDayList.get(nonPlanDayList.size() - 1);
            String failMsg;
            // The same first and last date means a single day is missing a plan, so the
            // single-date wording is used.
            if (startNonPlanDay.compareTo(endNonRuleDay) == 0) {
                failMsg = String.format(ResManager.loadKDString("%1$s未设置%2$s方案，无法申请。", "BillCommonCheckHelper_1", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay), unifyBillEnum.getDescriptionStr());
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s方案，无法申请。", "BillCommonCheckHelper_2", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonPlanDay), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr());
            }
            msg.add(failMsg);
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * 获取必填的字段
     *
     * @return
     */
    public List<String> getMustInput() {
        // Returns the names of the required fields whose boolean flag is true in the matching base
        // setting. On a missing setting it returns an empty list, not null, so callers can iterate
        // the result without a check.
        Date ownDate = dyObject.getDate(checkEnum.getOwndate());
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        ownDate = getDate(ownDate);
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        LOG.info("BillCommonCheckHelper.getMustInput" + ".attfileBo{},ownDate :{}, startDate :{}, endDate :{}, type :{}", attfileBo, ownDate, startDate, endDate, type);
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        DynamicObject baseSet;
        if (MapUtils.isEmpty(baseSetDy)) {
            LOG.info("BillCommonCheckHelper.getMustInput,未获取到基础配置Map.");
            return Lists.newArrayListWithCapacity(2);
        }
        // The setting keyed by the start date is used when the context reports use-start,
        // otherwise the one keyed by the end date. The owned date is the fallback when that key
        // maps to null.
        if (billAutoOperator.isUseStartOrEnd()) {
            baseSet = baseSetDy.get(startDate);
        } else {
            baseSet = baseSetDy.get(endDate);
        }
        if (Objects.isNull(baseSet)) {
            baseSet = baseSetDy.get(ownDate);
        }
        if (baseSet == null) {
            LOG.info("BillCommonCheckHelper.getMustInput,未获取到基础配置.");
            return Lists.newArrayListWithCapacity(2);
        }
        List<String> mustInput = checkEnum.getApplyBillBaseSetEnum().getMustInput();
        DynamicObject finalBaseSet = baseSet;
        return mustInput.stream().filter(element -> finalBaseSet.getBoolean(element)).collect(Collectors.toList());
    }

    /**
     * 获取对应基础配置
     *
     * @return DynamicObject
     */
    @Deprecated
    public DynamicObject getMatchBaseSet() {
        // Returns null until a base-set check has passed. The lookup is keyed by the owned date,
        // whatever isUseStartOrEnd says.
        if (!checkBaseSetSuccess) {
            return null;
        }
        Date ownDate = dyObject.getDate(checkEnum.getOwndate());
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        ownDate = getDate(ownDate);
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        return baseSetDy.get(ownDate);
    }

    /**
     * 获取对应变更配置
     *
     * @return DynamicObject
     */
    public DynamicObject getMatchChangeSet() {
        // Requires owned, start and end dates on the row, because these copies dereference them
        // directly. Methods "0", "1" and "2" pick the change setting by start or end date. Any
        // other method picks the setting of the first owned date from the context, and returns
        // null on an owned-date error or an empty list.
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        Date ownDate = new Date(dyObject.getDate(checkEnum.getOwndate()).getTime());
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> changeSetDy = billAutoOperator.getChangeSetDy(attfileBo, startDate, endDate, type);
        DynamicObject changeSet;
        if (StringUtils.equalsAny(startMethod, "0", "1", "2")) {
            if (billAutoOperator.isUseStartOrEnd()) {
                changeSet = changeSetDy.get(startDate);
            } else {
                changeSet = changeSetDy.get(endDate);
            }
        } else {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = billAutoOperator.getDutyDate(attfileBo, startDate, endDate);
            List<Date> dateList = dutyDate.item1;
            ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
            List<String> msg = WTCCollections.modifiableList();
            if (errorEnum != null) {
                getErrorMsg(errorEnum, msg, startDate, endDate);
                return null;
            }
            if (CollectionUtils.isEmpty(dateList)) {
                return null;
            }
            ownDate = dateList.get(0);
            changeSet = changeSetDy.get(ownDate);
        }
        return changeSet;
    }

    /**
     * 获取对应规则
     *
     * @return DynamicObject
     */
    public DynamicObject getMatchRule() {
        // Chooses the rule the same way getMatchChangeSet chooses the change setting: by start or
        // end date for methods "0", "1" and "2", and by the first owned date otherwise. It returns
        // null on an owned-date error or when no owned date exists.
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> ruleDy = billAutoOperator.getRuleCalDy(attfileBo, startDate, endDate, type);
        // The debug guard avoids serialising the whole rule map to JSON when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillEntityCheckService#getMatchRule:{}", SerializationUtils.toJsonString(ruleDy));
        }
        DynamicObject rule;
        if (StringUtils.equalsAny(startMethod, "0", "1", "2")) {
            if (billAutoOperator.isUseStartOrEnd()) {
                rule = ruleDy.get(startDate);
            } else {
                rule = ruleDy.get(endDate);
            }
        } else {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = billAutoOperator.getDutyDate(attfileBo, startDate, endDate);
            List<Date> dateList = dutyDate.item1;
            ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
            List<String> msg = WTCCollections.modifiableList();
            if (errorEnum != null) {
                getErrorMsg(errorEnum, msg, startDate, endDate);
                return null;
            }
            if (CollectionUtils.isEmpty(dateList)) {
                return null;
            }
            Date ownDate = dateList.get(0);
            rule = ruleDy.get(ownDate);
        }
        return rule;
    }

    /**
     * 生成申请时长之前的校验
     *
     * @return 校验信息
     */
    public BillResponse checkBeforeGenerateApplyTime() {
        // Hook for subclasses, run by checkBaseSet between the base-setting checks and
        // generateApplyTime. The default lets every row through.
        return BillResponse.success();
    }

    /**
     * 获取申请时长
     *
     * @return 申请时长
     */
    public abstract BillApplyTimeResult generateApplyTime();

    /**
     * 获取出差基础配置
     *
     * @return DynamicObject
     */
    public DynamicObject getBustripBaseSetDy() {
        // Requires start and end dates on the row. It throws KDBizException when the context finds
        // no trip base setting. Otherwise it takes the earliest key when use-start is set and the
        // latest key otherwise. For example, with keys 1 to 3 March it returns the 1 March setting
        // under use-start and the 3 March setting otherwise.
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isEmpty(baseSetDy)) {
            LOG.info("未查询到出差基础配置。startDate：{}， endDate:{}, type:{}, attfileBo:{}", startDate, endDate, type, attfileBo);
            throw new KDBizException(ResManager.loadKDString("查询{0}基础配置失败，请联系管理员。", "BillCommonCheckHelper_36", "wtc-wtbs-business", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
        }
        // The keys are sorted here, so the choice does not depend on the map's own iteration
        // order.
        List<Date> sortedKeys = baseSetDy.keySet().stream().sorted().collect(Collectors.toList());
        DynamicObject baseSetDyn;
        if (billAutoOperator.isUseStartOrEnd()) {
            baseSetDyn = baseSetDy.get(sortedKeys.get(0));
        } else {
            baseSetDyn = baseSetDy.get(sortedKeys.get(sortedKeys.size() - 1));
        }
        return baseSetDyn;
    }

    /**
     * 获取休假基础配置，取开始或结束日期对应的配置
     *
     * @return DynamicObject
     */
    public DynamicObject getBaseSetDy() {
        // Same selection as getBustripBaseSetDy, with the leave-specific error message.
        // checkAndGetBaseSetDy and checkAdviceAndAfter rely on it throwing instead of returning
        // null when nothing is configured.
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isEmpty(baseSetDy)) {
            LOG.info("未查询到休假基础配置。startDate：{}， endDate:{}, type:{}, attfileBo:{}", startDate, endDate, type, attfileBo);
            throw new KDBizException(ResManager.loadKDString("休假基础配置查询失败，请联系管理员。", "BillCommonCheckHelper_34", "wtc-wtbs-business", new Object[0]));
        }
        List<Date> sortedKeys = baseSetDy.keySet().stream().sorted().collect(Collectors.toList());
        DynamicObject baseSetDyn;
        if (billAutoOperator.isUseStartOrEnd()) {
            baseSetDyn = baseSetDy.get(sortedKeys.get(0));
        } else {
            baseSetDyn = baseSetDy.get(sortedKeys.get(sortedKeys.size() - 1));
        }
        return baseSetDyn;
    }

    /**
     * 计算出差申请时长
     *
     * @param dutyShiftsRange 查询到的排班
     * @param date            生成时长的日期
     * @param baseSetDyn
     * @return
     */
    public BillApplyTimeResult generateBustripApplyTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date, DynamicObject baseSetDyn) {
        // Looks up the roster entry for the given date. If that day's date attribute meets the
        // base setting's date-range condition, it measures the row's full start-to-end span in
        // milliseconds, subtracts the clipped overtime, and converts the result to hours and then
        // days. A day outside the condition gives zero hours and days but keeps the base setting's
        // unit.
        BigDecimal valHour = BigDecimal.ZERO;
        BigDecimal valDay = BigDecimal.ZERO;
        Tuple<DutyShift, Shift> tupleDutyShift = null;
        String unit = baseSetDyn.getString("unit");
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange) {
            Date rosterDate = truple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate, date)) {
                tupleDutyShift = truple;
                break;
            }
        }
        // With no roster entry for the date, the result is zero hours and zero days, with the unit
        // taken from the base setting.
        if (tupleDutyShift == null) {
            LOG.info("BillEntityCheckService.generateBustripApplyTime not tupleDutyShift。 date:{}", date);
            return new BillApplyTimeResult(unit, BigDecimal.ZERO, BigDecimal.ZERO);
        }
        DateAttribute dateAttribute = tupleDutyShift.item1.getDateAttribute();
        Long dateTypeId = tupleDutyShift.item1.getDateTypeModel() != null ? tupleDutyShift.item1.getDateTypeModel().getId() : null;
        String fieldDateRangeCondition = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum().getDateRangeCondition();
        // 判断日期是否在基础配置的日期范围内
        boolean satisfyDateRange = new DateRangeServiceImpl().isSatisfyDateRange(dateTypeId, dateAttribute.getCode(), baseSetDyn.getString(fieldDateRangeCondition));
        if (satisfyDateRange) {
            ShiftMiddleRule shiftMiddleRule = tupleDutyShift.item2.getShiftMiddleRule();
            BigDecimal allDayHour = shiftMiddleRule.getAlldayhour();
            Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
            Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
            BigDecimal shiftOtTime = getShiftOtTime(baseSetDyn, tupleDutyShift, true, startDate, endDate);
            // Example: start 09:00 and end 18:00 give 32,400,000 ms. An overtime segment from
            // 17:00 to 19:00, clipped to 18:00, removes 3,600,000 ms. The rest, divided by
            // 3,600,000, is 8 hours, and with an all-day hour count of 8 that is 1 day.
            BigDecimal multiply = new BigDecimal(endDate.getTime()).subtract(new BigDecimal(startDate.getTime()));
            multiply = multiply.subtract(shiftOtTime);
            valHour = multiply.divide(new BigDecimal(3600000), 6, RoundingMode.HALF_UP);
            // An all-day hour count of zero makes this division raise ArithmeticException.
            // calHalfDayHours checks for zero before dividing.
            valDay = valHour.divide(allDayHour, 6, RoundingMode.HALF_UP);
        }
        return new BillApplyTimeResult(unit, valHour, valDay);
    }

    private BigDecimal getShiftOtTime(DynamicObject baseSetDyn, Tuple<DutyShift, Shift> tupleDutyShift, boolean isOptional, Date startDate, Date endDate) {
        // item1代表排班，item2代表班次
        // 未勾选加班计算时统计班次中加班段的时长(毫秒)，否则为0
        boolean isShiftOt = baseSetDyn.getBoolean("isshiftot");
        BigDecimal shiftOtTime = BigDecimal.ZERO;
        if (!isShiftOt) {
            List<ShiftDetail> shiftDetailList = tupleDutyShift.item2.getShiftDetailList();
            for (ShiftDetail shiftDetail : shiftDetailList) {
                if (HRStringUtils.equals(OutWorkType.OT.code, shiftDetail.getOutWorkType())) {
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(shiftDetail, tupleDutyShift.item1.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(shiftDetail, tupleDutyShift.item1.getRosterDate());
                    // With isOptional set, each segment is clipped to the bill's start and end.
                    // For example, overtime from 17:00 to 19:00 with the bill ending at 18:00
                    // counts 3,600,000 ms. calWholeDayHours passes false and counts whole
                    // segments.
                    if (isOptional) {
                        if (detailStartDate.compareTo(startDate) <= 0) {
                            detailStartDate = startDate;
                        }
                        if (detailEndDate.compareTo(endDate) >= 0) {
                            detailEndDate = endDate;
                        }
                    }
                    shiftOtTime = shiftOtTime.add(new BigDecimal(detailEndDate.getTime()).subtract(new BigDecimal(detailStartDate.getTime())));
                }
            }
        }
        return shiftOtTime;
    }

    /**
     * 计算全天的小时和天数
     *
     * @param dutyShifts
     * @param startDate
     * @param endDate
     * @param baseSetDyn
     * @return
     */
    public BillApplyTimeResult calWholeDayHours(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate, DynamicObject baseSetDyn) {
        // Delegates with containBreak set to false.
        return calWholeDayHours(dutyShifts, startDate, endDate, baseSetDyn, false);
    }

    /**
     * 计算全天的小时和天数
     *
     * @param dutyShifts
     * @param startDate
     * @param endDate
     * @param baseSetDyn
     * @param containBreak 是否包含休息段时间
     * @return
     */
    public BillApplyTimeResult calWholeDayHours(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate, DynamicObject baseSetDyn, boolean containBreak) {
        // Walks calendar days from start to end inclusive. Each day with a roster entry that meets
        // the base setting's date-range condition adds its full-day values. A rest shift marked
        // off-non-plan adds the middle rule's all-day days and hours. Any other shift adds its
        // standard seconds as hours, less overtime hours when isshiftot is false, and converts
        // that to days through the all-day hour count.
        LOG.info("calWholeDayHours start startDate: {}, endDate :{}, vaBeSetId: {}, dutyShiftDayMap: {}", startDate, endDate, baseSetDyn.getPkValue(), dutyShifts);
        // Days are keyed by "yyyy-MM-dd" text in the JVM default time zone. The formatter is
        // created per call because SimpleDateFormat keeps mutable state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        IDateRangeService dateRangeService = (IDateRangeService) WTCAppContextHelper.getBean(DateRangeServiceImpl.class);
        // The condition is inclusive. Start 1 March 09:00 and end 3 March 18:00 loop over 1, 2 and
        // 3 March, because 3 March 09:00 is before the end and 4 March 09:00 is neither before it
        // nor on the same day. The map built next keeps the first tuple when two roster entries
        // share a date.
        boolean before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        // 按照日期存放班次信息
        Map<String, Tuple<DutyShift, Shift>> tupleMap = dutyShifts.stream()
                .collect(Collectors.toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        while (before) {
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(startDate));
            if (tuple != null) {
                DateAttribute dateAttribute = tuple.item1.getDateAttribute();
                Long dateTypeId = tuple.item1.getDateTypeModel() != null ? tuple.item1.getDateTypeModel().getId() : null;
                String fieldDateRangeCondition = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum().getDateRangeCondition();
                boolean satisfyDateRange = dateRangeService.isSatisfyDateRange(dateTypeId, dateAttribute.getCode(), baseSetDyn.getString(fieldDateRangeCondition));
                if (satisfyDateRange) {
                    // 休息且为非工作时间的班次按中间规则的全天时长计算
                    if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                        entryVaTimeDay = entryVaTimeDay.add(tuple.item2.getShiftMiddleRule().getAllday());
                        entryVaTimeHour = entryVaTimeHour.add(tuple.item2.getShiftMiddleRule().getAlldayhour());
                    } else {
                        // 未勾选加班计算时，要扣除掉加班段时长
                        BigDecimal shiftOtTime = getShiftOtTime(baseSetDyn, tuple, false, startDate, endDate);
                        // Overtime comes back in milliseconds and is converted to hours here, so
                        // that it can be subtracted from the standard time.
                        shiftOtTime = shiftOtTime.divide(new BigDecimal(3600000), 6, RoundingMode.HALF_UP);
                        // Standard time is taken as seconds. For example, 28,800 s is 8 hours;
                        // with 1 hour of overtime removed this leaves 7 hours, which is 0.875 day
                        // for an all-day hour count of 8.
                        BigDecimal standardHour = BigDecimal.valueOf(tuple.item2.getStandardTime()).divide(BigDecimal.valueOf(3600), 6, RoundingMode.HALF_UP);
                        // 只减去加班计算时长，不包括休息段时长
                        standardHour = standardHour.subtract(shiftOtTime);
                        entryVaTimeHour = entryVaTimeHour.add(standardHour);
                        BigDecimal allDayHour = tuple.item2.getShiftMiddleRule().getAlldayhour();
                        // A shift whose all-day hour count is zero raises ArithmeticException
                        // here.
                        BigDecimal day = standardHour.divide(allDayHour, 6, RoundingMode.HALF_UP);
                        entryVaTimeDay = entryVaTimeDay.add(day);
                    }
                }
            }
            // Adding one day keeps the time of day, which is why the loop condition also accepts
            // the same calendar day as the end.
            startDate = DateUtils.addDays(startDate, 1);
            before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        }
        LOG.info("calWholeDayHours end entryVaTimeHour: {}, entryVaTimeDay: {}", entryVaTimeHour, entryVaTimeDay);
        // The unit is left null, so callers decide whether hours or days apply.
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    /**
     * @param dutyShiftsRange 计算会根据此排班加班进行规则的计算
     * @param date            生成时长的日期
     * @param baseSetDyn
     * @param isHalfUp        上半天 true 下半天 false
     * @return
     */
    public BillApplyTimeResult calHalfDayHours(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date, DynamicObject baseSetDyn, boolean isHalfUp) {
        // Delegates with containBreak set to false, so break segments are left out of the half-day
        // sum.
        return calHalfDayHours(dutyShiftsRange, date, baseSetDyn, isHalfUp, false);
    }

    /**
     * @param dutyShiftsRange 计算会根据此排班加班进行规则的计算
     * @param date            生成时长的日期
     * @param baseSetDyn
     * @param isHalfUp        上半天 true 下半天 false
     * @param containBreak    是否包含休息段时间
     * @return
     */
    public BillApplyTimeResult calHalfDayHours(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date, DynamicObject baseSetDyn, boolean isHalfUp, boolean containBreak) {
        // Uses the first roster entry whose date equals the given date. If that day meets the base
        // setting's date-range condition, a rest shift marked off-non-plan gets half of the middle
        // rule's all-day values. Any other shift sums, in seconds, the overlap of each counted
        // segment with the chosen half-day window, then converts the sum to hours and days.
        Tuple<DutyShift, Shift> tupleDutyShift = null;
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange) {
            Date rosterDate = truple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate, date)) {
                tupleDutyShift = truple;
                break;
            }
        }
        if (tupleDutyShift == null) {
            LOG.info("日期无班次，不计算半天班时长，date:{}", date);
            // With no shift on the date, a default-constructed result is returned, and the
            // half-day window is never computed.
            return new BillApplyTimeResult();
        }
        DateAttribute dateAttribute = tupleDutyShift.item1.getDateAttribute();
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        Long dateTypeId = tupleDutyShift.item1.getDateTypeModel() != null ? tupleDutyShift.item1.getDateTypeModel().getId() : null;
        String fieldDateRangeCondition = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum().getDateRangeCondition();
        boolean satisfyDateRange = dateRangeService.isSatisfyDateRange(dateTypeId, dateAttribute.getCode(), baseSetDyn.getString(fieldDateRangeCondition));
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        if (satisfyDateRange) {
            ShiftMiddleRule shiftMiddleRule = tupleDutyShift.item2.getShiftMiddleRule();
            // 休息且为非工作时间的班次按中间规则全天时长的一半计算
            if (tupleDutyShift.item2.getOffNonPlan() && tupleDutyShift.item2.isOff()) {
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(BigDecimal.valueOf(2L), 6, RoundingMode.HALF_UP);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(BigDecimal.valueOf(2L), 6, RoundingMode.HALF_UP);
            } else {
                double dateInsectionTimes = 0;
                int lastShiftStartDate = tupleDutyShift.item2.getLastShiftStartDate();
                // The upper half runs from the shift's start on the date to the middle point, and
                // the lower half from the middle point to the roster end. Example: a 09:00 to
                // 18:00 shift with a break from 12:00 to 13:00 and a middle point of 13:00 gives
                // an upper half that overlaps only the 09:00 to 12:00 segment.
                Date rosterBeginDate = WTCDateUtils.getDate(date, lastShiftStartDate);
                RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                Date refMiddleDate = date;
                // A middle point that refers to the next day is placed on the following calendar
                // day, as for an overnight shift whose middle falls after midnight.
                if (RefDateType.NEXTDAY == middleRefDate) {
                    refMiddleDate = DateUtils.addDays(date, 1);
                }
                Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                Date rosterEndDate = ShiftParseUtil.getRosterEndDate(tupleDutyShift.item2, date);
                List<ShiftDetail> shiftDetails = tupleDutyShift.item2.getShiftDetailList();
                boolean isShiftOt = baseSetDyn.getBoolean("isshiftot");
                for (ShiftDetail detail : shiftDetails) {
                    // 时长不能包含休息段
                    if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code) && !containBreak) {
                        continue;
                    }
                    // 未勾选加班计算，则不统计加班时长
                    if (!isShiftOt) {
                        if (HRStringUtils.equals(OutWorkType.OT.code, detail.getOutWorkType())) {
                            continue;
                        }
                    }
                    // 累加班次段与半天区间的交集时长
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, tupleDutyShift.item1.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, tupleDutyShift.item1.getRosterDate());
                    if (isHalfUp) {
                        dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate, detailEndDate);
                    } else {
                        dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(middleDate, rosterEndDate, detailStartDate, detailEndDate);
                    }
                }
                // Continuing the example, 10,800 s of overlap becomes 3 hours, scaled to 6
                // decimals, and with an all-day hour count of 8 that is 0.375 day.
                entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes / 3600).setScale(6, RoundingMode.HALF_UP);
                // When the all-day hour count is zero the day value stays zero instead of dividing
                // by zero.
                if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                }
            }
        }
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    public boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate) {
        // 开始为整天，或开始为上半天且结束不在同一天，
        // 或开始为上半天且结束为下半天
        boolean result = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value)
                || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                && !DateUtils.isSameDay(startDate, endDate)
                || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        return result;
    }

    public BillResponse havePlan() {
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        // An empty plan list from the context blocks the request. The bill description fills both
        // placeholders of the message.
        List<DynamicObject> allPlan = billAutoOperator.getAllPlan(attfileBo);
        if (CollectionUtils.isEmpty(allPlan)) {
            String errorMsg = String.format(ResManager.loadKDString("未设置%1$s方案，无法申请%2$s。", "BillCommonCheckHelper_3", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(), unifyBillEnum.getDescriptionStr());
            msg.add(errorMsg);
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    public BillResponse checkAdviceAndAfter() {
        // Collects the calendar dates that have base settings, in ascending order; several keys on
        // the same calendar day collapse into one LocalDate. These dates, the person, the start or
        // end base setting and the file id go to the stateless service. That service checks the
        // advance, after-date and maximum-advance rules, and AdvanceAfterValidateUtil reduces its
        // result to a pass flag and one message.
        if (!init) {
            return BillResponse.success();
        }
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> advanceAndAfterInfo = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        if (WTCCollections.isEmpty(advanceAndAfterInfo)) {
            return BillResponse.success();
        }
        List<Date> sortedKeys = advanceAndAfterInfo.keySet().stream().sorted().collect(Collectors.toList());
        LinkedHashSet<LocalDate> checkDates = new LinkedHashSet<>(sortedKeys.size());
        for (Date sortedKey : sortedKeys) {
            checkDates.add(WTCDateUtils.toLocalDate(sortedKey));
        }
        if (WTCCollections.isEmpty(sortedKeys)) {
            return BillResponse.success();
        }
        // 校验提前和追溯的方法
        BillServiceBaseNewSetInfo queryNewInfo = new BillServiceBaseNewSetInfo();
        queryNewInfo.setCheckDates(checkDates);
        queryNewInfo.setPersonId(billAutoOperator.getPersonIdByAttFileBoId(attfileBo));
        // getBaseSetDy queries the same map again and would throw when it is empty, but an empty
        // map has already returned success above.
        queryNewInfo.setBaseSetDy(getBaseSetDy());
        queryNewInfo.setAttFileBoId(getAttfileBo());
        BillBaseStateLessService service = new BillBaseStateLessService();
        // The base-setting enum comes from the context's bill enum, not from the unifyBillEnum
        // field, so both must describe the same bill kind.
        UnifyBaseSetEnum baseSetEnum = getBillAutoOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum();
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap = service.checkAdvanceAfter(Lists.newArrayList(queryNewInfo), buildAdvanceAndAfterInfo(baseSetEnum));
        Tuple<Boolean, String> result = AdvanceAfterValidateUtil.buildAdvanceAfterResp(billAdvanceAfterEnumListMap, queryNewInfo);
        BillResponse billResponse;
        if (result.item1) {
            billResponse = BillResponse.success();
        } else {
            billResponse = BillResponse.error(null, Lists.newArrayList(result.item2));
        }
        return billResponse;
    }

    private Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> buildAdvanceAndAfterInfo(UnifyBaseSetEnum baseSetEnum) {
        // Maps each of the three rule kinds (advance, after-date, maximum advance) to the
        // base-setting field names for its control flag, unit and offset. The stateless service
        // reads these names from the base setting it is given.
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> result = new HashMap<>(16);
        Map<BillAdvanceAfterFieldEnum, String> after = new HashMap<>(16);
        after.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldAfterNeedInBaseSet());
        after.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldAfterUnitInBaseSet());
        after.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldAfterNumberInBaseSet());
        Map<BillAdvanceAfterFieldEnum, String> advance = new HashMap<>(16);
        advance.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldAdvanceNeedInBaseSet());
        advance.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldAdvanceUnitInBaseSet());
        advance.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldAdvanceNumberInBaseSet());
        Map<BillAdvanceAfterFieldEnum, String> maxAdv = new HashMap<>(16);
        maxAdv.put(BillAdvanceAfterFieldEnum.CTRL, baseSetEnum.getFieldMaxAdvanceNeedInBaseSet());
        maxAdv.put(BillAdvanceAfterFieldEnum.UNIT, baseSetEnum.getFieldMaxAdvanceUnitInBaseSet());
        maxAdv.put(BillAdvanceAfterFieldEnum.OFFSET, baseSetEnum.getFieldMaxAdvanceNumberInBaseSet());
        result.put(BillAdvanceAfterEnum.ADVANCE, advance);
        result.put(BillAdvanceAfterEnum.AFTER, after);
        result.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxAdv);
        return result;
    }

    /**
     * 检查最小申请时长
     *
     * @param applyTimeResult 申请时长结果
     * @return 校验结果
     */
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        // Compares in the unit chosen by the result itself, through getTimeByUnit.
        BigDecimal applyTime = applyTimeResult.getTimeByUnit();
        return checkApplyTime(applyTime);
    }

    /**
     * 检查最小申请时长
     *
     * @param applyTime 申请时长
     * @return 校验结果
     */
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        // Needs a non-empty base-setting map, because it takes the first entry in iteration order.
        // A zero duration is an error. Both values are then rounded to two decimals before the
        // minimum is compared, and both messages can appear together. Example: 0.004 is not zero,
        // but it rounds to 0.00 and fails against a minimum of 0.5, shown as "0.50" days when the
        // unit is "A".
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDyMap = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        BigDecimal minApplyTime = baseSetDy.getBigDecimal(checkEnum.getApplyBillBaseSetEnum().getMinApplyTime());
        minApplyTime = minApplyTime.setScale(2, RoundingMode.HALF_UP);
        String unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        if (applyTime.compareTo(BigDecimal.ZERO) == 0) {
            String errorMsg = ResManager.loadKDString("申请时长不能为0。", "BillCommonCheckHelper_12", "wtc-wtbs-business", new Object[0]);
            msg.add(errorMsg);
            success = false;
        }
        applyTime = applyTime.setScale(2, RoundingMode.HALF_UP);
        if (applyTime.compareTo(minApplyTime) < 0) {
            String timeWithUnit;
            // Unit "A" formats the minimum as days; any other unit formats it as hours.
            // Locale.ROOT keeps the decimal point independent of the user locale.
            if (StringUtils.equals(unit, "A")) {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business", new Object[0]), minApplyTime);
            } else {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business", new Object[0]), minApplyTime);
            }
            String errorMsg = String.format(ResManager.loadKDString("最小%1$s时长需大于等于%2$s。", "BillCommonCheckHelper_14", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(), timeWithUnit);
            msg.add(errorMsg);
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        // 申请时长校验通过
        checkBaseSetSuccess = true;
        return BillResponse.success();
    }

    /**
     * 检查是否停止考勤
     *
     * @return 校验结果
     */
    public BillResponse checkNotInSuspend() {
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        // The context returns a flag per date, and FALSE marks a date on which attendance has
        // stopped. The message covers the first and last such dates in the map's iteration order,
        // or a single date when they are the same.
        Map<Date, Boolean> dateBooleanMap = billAutoOperator.verifyNotInSuspend(attfileBo, startDate, endDate);
        if (dateBooleanMap.containsValue(Boolean.FALSE)) {
            List<Date> notInSuspendlist = getnotInSuspend(dateBooleanMap);
            Date startNotInSuspend = notInSuspendlist.get(0);
            Date endNotInSuspend = notInSuspendlist.get(notInSuspendlist.size() - 1);
            String failMsg;
            if (startNotInSuspend.compareTo(endNotInSuspend) == 0) {
                failMsg = ResManager.loadKDString("%s已停止考勤，无法申请。", "BillCommonCheckHelper_15", "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
                msg.add(failMsg);
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s已停止考勤，无法申请。", "BillCommonCheckHelper_16", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNotInSuspend), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNotInSuspend));
                msg.add(failMsg);
            }
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Collects the dates whose flag is false, in the map's iteration order. A null flag throws
     * NullPointerException when it is unboxed here.
     */
    private static List<Date> getnotInSuspend(Map<Date, Boolean> dateBooleanMap) {
        List<Date> list = new ArrayList<>(4);
        Iterator<Map.Entry<Date, Boolean>> iterator = dateBooleanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Date, Boolean> next = iterator.next();
            if (next.getValue().booleanValue() == false) {
                list.add(next.getKey());
            }
        }
        return list;
    }

    /**
     * Collects the owned dates of the request, widens them for custom time ranges, and asks the
     * file service for gaps in work experience between the earliest and latest of those dates,
     * across all file versions. An empty result passes. Otherwise the gaps are formatted into the
     * single {0} slot of the message.
     */
    private BillResponse checkWorkExperience() {
        if (!init) {
            return BillResponse.success();
        }
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = billAutoOperator.getDutyDate(attfileBo, startDate, endDate);
        // A null owned-date result or an empty date list passes without looking for gaps.
        if (dutyDate == null || WTCCollections.isEmpty(dutyDate.item1)) {
            return BillResponse.success();
        }
        Set<LocalDate> allDate = new HashSet<>(16);
        for (Date date : dutyDate.item1) {
            if (date != null) {
                allDate.add(WTCDateUtils.toLocalDate(date));
            }
        }
        // 自定义时段跨班次时补充归属日期
        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, dyObject.getString(checkEnum.getStartMethod()))) {
            handleCustomCrossShift(startDate, endDate, allDate);
        }
        if (WTCCollections.isEmpty(allDate)) {
            return BillResponse.success();
        }
        Set<LocalDate> notNullDate = allDate.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        // Converted to a Date array only to find the minimum and maximum for the gap query.
        Date[] dateList = notNullDate.stream().map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
        List<Tuples.Tuple2<LocalDate, LocalDate>> missWorkExperience =
                BillAttFileService.getInstance().missWorkExperience(WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(dateList)),
                        WTCDateUtils.toLocalDate(WTCDateUtils.getMaxDate(dateList)), billAutoOperator.getAttFileAllVersion(attfileBo));
        if (WTCCollections.isEmpty(missWorkExperience)) {
            return BillResponse.success();
        }
        String finalTip = ResManager.loadKDString(
                "{0}的考勤档案对应的核心人力的任职经历已删除，考勤档案关联的岗位信息不准确，请调整考勤档案的岗位信息。",
                "BillEntityCheckService_1", "wtc-wtbs-business", new Object[0]);
        return BillResponse.error(null,
                Lists.newArrayList(MessageFormat.format(finalTip,
                        BillCommonService.getInstance().handleTimePariInfo(missWorkExperience))));
    }

    // 自定义时段跨班次或超过24小时时，补充开始到结束的归属日期
    private void handleCustomCrossShift(Date startDate, Date endDate, Set<LocalDate> allDate) {
        if ((startDate == null) || (endDate == null)) {
            return;
        }
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        String dutyDateKey = dutyDateService.getAppCustomParameter("allowCrossShiftAnd24h");
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillEntityCheckService_checkWorkExperience,dutyDateKey = {}", dutyDateKey);
        }
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
        if (HRStringUtils.equals("true", dutyDateKey) && dutyDateService.over24OrCrossShift(startDate, endDate, dutyShiftsRange)) {
            LOG.info("BillOptionalDutyDateService_getDutyDate crossShiftAndOver24");
            List<BillOptionDutyDateReq> reqs = new ArrayList<>(10);
            BillOptionDutyDateReq reqStart = new BillOptionDutyDateReq();
            reqStart.setAttFileBoId(attfileBo);
            reqStart.setShiftInfo(dutyShiftsRange);
            reqStart.setStartTime(startDate);
            reqStart.setEndTime(startDate);
            reqStart.setShiftInfo(dutyShiftsRange);
            BillOptionDutyDateReq reqEnd = new BillOptionDutyDateReq();
            reqEnd.setAttFileBoId(attfileBo);
            reqEnd.setShiftInfo(dutyShiftsRange);
            reqEnd.setStartTime(endDate);
            reqEnd.setEndTime(endDate);
            reqEnd.setShiftInfo(dutyShiftsRange);
            // The start request is added first and the end request second, because the responses
            // are read back by index 0 and index 1.
            reqs.add(reqStart);
            reqs.add(reqEnd);
            List<BillOptionDutyDateResp> over24DutyDate = dutyDateService.getDutyDate(reqs);
            if (WTCCollections.isNotEmpty(over24DutyDate)) {
                Optional<BillOptionDutyDateResp> startOptional = WTCCollectionIndexUtil.getEleFromList(over24DutyDate, 0);
                Optional<BillOptionDutyDateResp> endOptional = WTCCollectionIndexUtil.getEleFromList(over24DutyDate, 1);
                if (startOptional.isPresent()) {
                    BillOptionDutyDateResp billOptionDutyDateResp = startOptional.get();
                    if (billOptionDutyDateResp.getDutyDate() != null) {
                        allDate.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                    } else {
                        allDate.add(WTCDateUtils.toLocalDate(reqStart.getStartTime()));
                    }
                }
                if (endOptional.isPresent()) {
                    BillOptionDutyDateResp billOptionDutyDateResp = endOptional.get();
                    if (billOptionDutyDateResp.getDutyDate() != null) {
                        allDate.add(WTCDateUtils.toLocalDate(billOptionDutyDateResp.getDutyDate()));
                    } else {
                        allDate.add(WTCDateUtils.toLocalDate(reqEnd.getEndTime()));
                    }
                }
            }
            if (WTCCollections.isEmpty(allDate)) {
                return;
            }
            Date[] collect = allDate.stream().filter(Objects::nonNull).map(WTCDateUtils::toDate).collect(Collectors.toList()).toArray(new Date[0]);
            List<Date> dateRange = WTCDateUtils.getDateRange(WTCDateUtils.getMinDate(collect), WTCDateUtils.getMaxDate(collect));
            if (WTCCollections.isNotEmpty(dateRange)) {
                allDate.addAll(dateRange.stream().filter(Objects::nonNull).map(WTCDateUtils::toLocalDate).collect(Collectors.toSet()));
            }
        }
    }

    /**
     * 校验范围
     *
     * @return BillResponse
     */
    public BillResponse checkEverDateRage() {
        // For methods "0", "1" and "2", the base setting and duty shifts are taken at exactly the
        // start and end dates. For other methods, the first map entries are used for both ends.
        // Setting "A" in the begin or end audit field blocks a date outside the type's date range.
        // "B" only adds a warning and still succeeds. Any other value skips that end.
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        String startMetohd = dyObject.getString(checkEnum.getStartMethod());
        DynamicObject startDy;
        DutyShift startShift;
        DutyShift endShift;
        if (StringUtils.equalsAny(startMetohd, "0", "1", "2")) {
            Map<Date, DynamicObject> baseSetMap = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
            startDy = baseSetMap.get(startDate);
            startShift = billAutoOperator.getDutyShift(attfileBo, startDate, endDate).get(startDate);
            endShift = billAutoOperator.getDutyShift(attfileBo, startDate, endDate).get(endDate);
        } else {
            Map<Date, DynamicObject> baseSetMap = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
            // 其余申请方式取首个日期的基础配置和排班
            startDy = baseSetMap.entrySet().iterator().next().getValue();
            startShift = billAutoOperator.getDutyShift(attfileBo, startDate, endDate).entrySet().iterator().next().getValue();
            endShift = billAutoOperator.getDutyShift(attfileBo, startDate, endDate).entrySet().iterator().next().getValue();
        }
        String auditbegindate = startDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditbegindate());
        String auditenddate = startDy.getString(checkEnum.getApplyBillBaseSetEnum().getAuditenddate());
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        // A shift without a date-type model passes a null type id to the range check, which then
        // relies on the date attribute code alone.
        Long startShiftDateType = startShift.getDateTypeModel() == null ? null : startShift.getDateTypeModel().getId();
        Long endShiftDateType = endShift.getDateTypeModel() == null ? null : endShift.getDateTypeModel().getId();
        String fieldDateRangeCondition = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum().getDateRangeCondition();
        Boolean startIsSatisfyDateRange = dateRangeService.isSatisfyDateRange(startShiftDateType, startShift.getDateAttribute().getCode(), startDy.getString(fieldDateRangeCondition));
        Boolean endIsSatisfyDateRange = dateRangeService.isSatisfyDateRange(endShiftDateType, endShift.getDateAttribute().getCode(), startDy.getString(fieldDateRangeCondition));
        String failMsg;
        switch (auditbegindate) {
            case "A":
                if (BooleanUtils.isNotTrue(startIsSatisfyDateRange)) {
                    success = false;
                    failMsg = String.format(ResManager.loadKDString("开始时间不在该%1$s类型的日期范围内，无法申请%2$s。", "BillCommonCheckHelper_17", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(), unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                }
                break;
            case "B":
                if (BooleanUtils.isNotTrue(startIsSatisfyDateRange)) {
                    failMsg = ResManager.loadKDString("开始时间不在该%s类型的日期范围中。", "BillCommonCheckHelper_18", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                }
                break;
            default:
                break;
        }
        switch (auditenddate) {
            case "A":
                if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)) {
                    success = false;
                    failMsg = String.format(ResManager.loadKDString("结束时间不在该%1$s类型的日期范围中，不可以申请%2$s。", "BillCommonCheckHelper_19", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(), unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                }
                break;
            case "B":
                if (BooleanUtils.isNotTrue(endIsSatisfyDateRange)) {
                    failMsg = ResManager.loadKDString("结束时间不在该%s类型的日期范围中。", "BillCommonCheckHelper_20", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                }
                break;
            default:
                break;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        // Warnings from mode "B" travel back in a success response, and checkBaseSetBaseInfo
        // collects them.
        return BillResponse.success(null, msg);
    }

    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        // Requires start and end dates on the new row. It reads the new type's localized name for
        // the message and delegates with the new values.
        Date startDate = new Date(newEntryDy.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(newEntryDy.getDate(checkEnum.getEndDate()).getTime());
        String startMethod = newEntryDy.getString(checkEnum.getStartMethod());
        String endMethod = newEntryDy.getString(checkEnum.getEndMethod());
        long type = newEntryDy.getLong(checkEnum.getType() + ".id");
        String typeName = newEntryDy.getLocaleString(checkEnum.getType() + ".name").getLocaleValue();
        return checkChangeSet(type, typeName, startDate, endDate, startMethod, endMethod);
    }

    /**
     * @param newType        新选择的假期类型id
     * @param newTypeName    新选择的假期类型名称
     * @param newStart       新选择的假期开始时间
     * @param newEnd         新选择的假期结束时间
     * @param newStartMethod 新选择的开始时间上下班
     * @param newEndMethod   新选择的结束时间上下班
     * @return
     */
    public BillResponse checkChangeSet(Long newType, String newTypeName, Date newStart, Date newEnd, String newStartMethod, String newEndMethod) {
        // Compares the original row with the requested values, using the first change setting in
        // the map's iteration order. Time changes allowed with bgtimetype "A" keep the new period
        // inside the original one, with instants derived from the methods. Time changes not
        // allowed require equal dates and methods. Type changes allowed require the new type to be
        // listed or unchanged. With no setting, dates and type must stay the same.
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        // 原单有开始和结束日期时才校验
        if (startDate != null && endDate != null) {
            // 原来的时间方法
            String startMethod = dyObject.getString(checkEnum.getStartMethod());
            String endMethod = dyObject.getString(checkEnum.getEndMethod());
            // 原来的类型
            long type = dyObject.getLong(checkEnum.getType() + ".id");

            // 查询给定时间的变更配置
            Map<Date, DynamicObject> changeSetDy = billAutoOperator.getChangeSetDy(attfileBo, startDate, endDate, type);
            if (!CollectionUtils.isEmpty(changeSetDy)) {
                DynamicObject value = changeSetDy.entrySet().iterator().next().getValue();
                if (Objects.nonNull(value)) {
                    LOG.info("找到休假变更配置：{}", value.getPkValue());
                    boolean ischangetime = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIschangetime());
                    boolean istypechange = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIstypechange());
                    if (ischangetime) {
                        String bgtimetype = value.getString(checkEnum.getApplyBillChangeSetEnum().getBgtimetype());
                        // 获取首末日班次，用于换算上下班时间点
                        Map<Date, Shift> shiftMap = billAutoOperator.getShift(attfileBo, startDate, endDate);
                        // The first and last shifts are stored in fields because
                        // getRelativeTime4Start and getRelativeTime4End read them, not parameters.
                        // They must be set before the two comparisons below.
                        firstDateShift = getfirstShift(shiftMap);
                        lastDateShift = getlastShift(shiftMap);
                        // This if has no braces and governs only the nested check, so any
                        // bgtimetype other than "A" allows the time change without a range check.
                        if (HRStringUtils.equals(bgtimetype, "A"))
                            if (checkStartNotBefore(startDate, startMethod, newStart, newStartMethod) || checkEndNotAfter(endDate, endMethod, newEnd, newEndMethod)) {
                                success = false;
                                LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod, newEnd, newEndMethod);
                                String failMsg = ResManager.loadKDString("%s时间只能在原单范围内变更，请修改。", "BillCommonCheckHelper_21", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                                msg.add(failMsg);
                            }
                    } else {
                        if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0 || !HRStringUtils.equals(newStartMethod, startMethod) || !HRStringUtils.equals(newEndMethod, endMethod)) {
                            success = false;
                            String failMsg = ResManager.loadKDString("该%s类型不允许变更时间。", "BillCommonCheckHelper_22", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                            msg.add(failMsg);
                        }
                    }
                    if (istypechange) {
                        DynamicObjectCollection entryEntity = value.getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                        Set<Long> changeSet = entryEntity.stream().map(dynamicObject -> dynamicObject.getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
                        // The new type passes when it is in the setting's allowed list or equals
                        // the original type. newType is unboxed in the comparison, so it must not
                        // be null. When istypechange is false, the type is not compared at all.
                        if (!changeSet.contains(newType) && newType != type) {
                            success = false;
                            String failMsg = String.format(ResManager.loadKDString("%1$s类型无法变更为%2$s，请修改。", "BillCommonCheckHelper_23", "wtc-wtbs-business", new Object[0]), unifyBillEnum.getDescriptionStr(), newTypeName);
                            msg.add(failMsg);
                        }
                    }
                } else {
                    // Without a usable setting only the dates and the type are compared; the start
                    // and end methods may still change.
                    if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0 || newType != type) {
                        success = false;
                        String failMsg = ResManager.loadKDString("该%s单不允许变更。", "BillCommonCheckHelper_25", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                        msg.add(failMsg);
                    }
                }
            } else {
                if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0 || newType != type) {
                    success = false;
                    String failMsg = ResManager.loadKDString("该%s单不允许变更。", "BillCommonCheckHelper_25", "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                }
            }
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Returns the value of the last entry in the map's iteration order, or null for an empty or
     * null map.
     */
    protected Shift getlastShift(Map<Date, Shift> shiftMap) {
        if (!CollectionUtils.isEmpty(shiftMap)) {
            Shift shift = null;
            Iterator<Map.Entry<Date, Shift>> iterator = shiftMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Date, Shift> next = iterator.next();
                shift = next.getValue();
            }
            return shift;
        }
        return null;
    }

    /**
     * Returns the value of the first entry in the map's iteration order, or null for an empty or
     * null map.
     */
    protected Shift getfirstShift(Map<Date, Shift> shiftMap) {
        if (!CollectionUtils.isEmpty(shiftMap)) {
            return shiftMap.entrySet().iterator().next().getValue();
        }
        return null;
    }

    /**
     * True means a violation: the new end instant falls after the original end instant.
     */
    protected boolean checkEndNotAfter(Date endDate, String endMethod, Date newEnd, String newEndMethod) {
        Date oldend = getRelativeTime4End(endDate, endMethod);
        Date newend = getRelativeTime4End(newEnd, newEndMethod);
        return oldend.compareTo(newend) < 0;
    }

    /**
     * Method "3" keeps the exact time. Method "0" ends at the last shift's middle point. "1" and
     * any other value end at the last shift's end offset. Example: end date 5 March at midnight,
     * method "0" and a middle point of 46,800 s give 5 March 13:00.
     */
    private Date getRelativeTime4End(Date date, String dateMethod) {
        if (HRStringUtils.equals(dateMethod, "3"))
            return date;
        if (HRStringUtils.equals(dateMethod, "0")) {
            return DateUtils.addSeconds(date, getMiddleSecond(lastDateShift));
        } else if (HRStringUtils.equals(dateMethod, "1")) {
            return DateUtils.addSeconds(date, getLastSecond());
        }
        return DateUtils.addSeconds(date, getLastSecond());
    }

    /**
     * The middle point is in seconds from the date, and a full day's seconds are added when it
     * refers to the next day. A null shift falls back to a fixed offset.
     */
    private int getMiddleSecond(Shift dateShift) {
        if (dateShift != null) {
            int middlepoint = dateShift.getShiftMiddleRule().getMiddlepoint();
            // 当中间日期所属类型为次日的时候
            if (RefDateType.NEXTDAY == dateShift.getShiftMiddleRule().getMiddleRefDate()) {
                middlepoint += ApplyUtil.DAY_SECOND;
            }
            return middlepoint;
        }
        return 18;
    }

    /**
     * The end offset is moved to the next day when the middle rule's reference date is the next
     * day. A null last shift falls back to a fixed offset.
     */
    private int getLastSecond() {
        if (lastDateShift != null) {
            int lastShiftEndDate = lastDateShift.getLastShiftEndDate();
            if (RefDateType.NEXTDAY == lastDateShift.getShiftMiddleRule().getMiddleRefDate()) {
                lastShiftEndDate += ApplyUtil.DAY_SECOND;
            }
            return lastShiftEndDate;
        }
        return 12;
    }

    /**
     * The shift's start offset in seconds, or zero seconds from the date when there is no first
     * shift.
     */
    private int getFirstSecond() {
        if (firstDateShift != null) {
            return firstDateShift.getLastShiftStartDate();
        }
        return 0;
    }

    /**
     * Method "3" keeps the exact time. Method "1" starts at the first shift's middle point. "0"
     * and any other value start at the first shift's start offset.
     */
    private Date getRelativeTime4Start(Date date, String dateMethod) {
        if (HRStringUtils.equals(dateMethod, "3"))
            return date;
        if (HRStringUtils.equals(dateMethod, "0")) {
            return DateUtils.addSeconds(date, getFirstSecond());
        } else if (HRStringUtils.equals(dateMethod, "1")) {
            return DateUtils.addSeconds(date, getMiddleSecond(firstDateShift));
        }
        return DateUtils.addSeconds(date, getFirstSecond());
    }

    /**
     * True means a violation: the new start instant falls before the original start instant.
     */
    protected boolean checkStartNotBefore(Date startDate, String startMethod, Date newStart, String newStartMethod) {
        Date oldstart = getRelativeTime4Start(startDate, startMethod);
        Date newstart = getRelativeTime4Start(newStart, newStartMethod);
        return oldstart.compareTo(newstart) > 0;
    }

    public BillResponse checkFrozenScope() {
        if (!init) {
            return BillResponse.success();
        }
        // The system parameter of the travel bill type applies to BUSTRIP and BUSTRIPFORM checks,
        // and the vacation bill type's parameter to every other bill. When it is off, nothing is
        // queried.
        long billTypeId = BillTypeConstants.VOCATION_ID;
        if (ApplyBillCheckEnum.BUSTRIP == getCheckEnum() || ApplyBillCheckEnum.BUSTRIPFORM == getCheckEnum()) {
            billTypeId = BillTypeConstants.TRAVEL_ID;
        }

        boolean checkFrozen = WTTESystemParamQueryUtil.getBillTypeSystemParam(billTypeId);
        if (!checkFrozen) {
            LOG.info("经过系统参数判定，不需要校验冻结.");
            return BillResponse.success();
        }

        List<String> msg = new ArrayList(4);
        boolean success = true;
        List<Long> attfileBos = new ArrayList(4);
        attfileBos.add(attfileBo);
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        Date ownDate = dyObject.getDate(checkEnum.getOwndate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        Date startOwn = startDate;
        Date endOwn = endDate;
        // For custom time ranges the owned date stands for both ends, so checkRoster must already
        // have written it into the row.
        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, dyObject.getString(checkEnum.getStartMethod()))) {
            startOwn = ownDate;
            endOwn = ownDate;
        }
        // The frozen ranges come from the remote attendance-state service, keyed by file BO id and
        // mapping each range start to its end. A missing map or a missing entry for this file
        // means there is nothing frozen to compare.
        Map<Long, Map<Date, Date>> storageMap = (Map) WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService", "queryFrozenScopeByFileBoId", attfileBos);
        Map<Date, Date> dateDateMap = storageMap != null ? storageMap.get(attfileBo) : null;

        if (dateDateMap != null) {
            Set<Map.Entry<Date, Date>> entries = dateDateMap.entrySet();
            for (Map.Entry<Date, Date> item : entries) {
                Date start = item.getKey();
                Date end = item.getValue();
                // Each overlapping frozen range adds its own message, so one bill can report
                // several ranges.
                if (isOverlapping(start, end, startOwn, endOwn)) {
                    String sFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(start);
                    String eFormat = WTCInteDateUtil.formatDateBySysTzAndUserFmt(end);
                    String failMsg = String.format(ResManager.loadKDString("此提单日期已冻结，在 %1$s至%2$s 内不可申请%3$s单。", "BillCommonCheckHelper_26", "wtc-wtbs-business", new Object[0]), sFormat, eFormat, unifyBillEnum.getDescriptionStr());
                    msg.add(failMsg);
                    success = false;
                }
            }
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Both ends are inclusive. A frozen range of 1 to 10 March overlaps a bill from 10 to 12
     * March. Any null bound counts as no overlap.
     */
    private static boolean isOverlapping(Date aBegin, Date aEnd, Date bBegin, Date bEnd) {
        if (aBegin == null || aEnd == null || bBegin == null || bEnd == null) {
            return false;
        }
        return !aEnd.before(bBegin) && !aBegin.after(bEnd);
    }

    public BillResponse checkAttfileBoBsed() {
        List<String> msg = new ArrayList(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        // The dates are read before this guard, but nothing is queried while the service is
        // uninitialised or the row has no start date.
        if (!init || startDate == null) {
            return BillResponse.success();
        }
        // 查询当前版本档案，校验开始日期是否早于档案首次生效日期
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setBoId(attfileBo);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            // Uses the first current version returned, without a permission check. The end shown
            // in the message is the earlier of the bill end and the day before firstbsed. Example:
            // firstbsed 10 March, start 5 March, end 20 March gives 5 to 9 March.
            Date firstBsed = dynamicObjects.get(0).getDate("firstbsed");
            // 在第一版本生效时间之前
            if (startDate.compareTo(firstBsed) < 0) {
                Date firstBSedDate = HRDateTimeUtils.addDay(firstBsed, -1L);
                String errorMsg = String.format(ResManager.loadKDString("%1$s至%2$s超出所选档案版本的时间范围，请重新选择。", "BillCommonCheckHelper_27", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate != null && endDate.before(firstBSedDate) ? endDate : firstBSedDate));
                msg.add(errorMsg);
                success = false;
            }
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Same shape as checkEverDayHasPlan, for the calculation rule of the chosen type. The map
     * gives each date a rule or null, and the message covers the first and last null dates in
     * iteration order.
     */
    public BillResponse checkEverDayHasRule() {
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> ruleDy = billAutoOperator.getRuleCalDy(attfileBo, startDate, endDate, type);
        if (ruleDy.containsValue(null)) {
            List<Date> nonRuleDayList = getNonRuleDays(ruleDy);
            Date startNonRuleDay = nonRuleDayList.get(0);
            Date endNonRuleDay = nonRuleDayList.get(nonRuleDayList.size() - 1);
            String failMsg;
            if (startNonRuleDay.compareTo(endNonRuleDay) == 0) {
                failMsg = String.format(ResManager.loadKDString("%1$s未设置%2$s规则，无法申请。", "BillCommonCheckHelper_28", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay), unifyBillEnum.getDescriptionStr());
                msg.add(failMsg);
            } else {
                failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s规则，无法申请。", "BillCommonCheckHelper_29", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startNonRuleDay), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endNonRuleDay), unifyBillEnum.getDescriptionStr());
                msg.add(failMsg);
            }
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Shared by the plan and rule checks. It collects the keys mapped to null, in the map's
     * iteration order.
     */
    private static List<Date> getNonRuleDays(Map<Date, DynamicObject> ruleDy) {
        List<Date> list = new ArrayList();
        Iterator<Map.Entry<Date, DynamicObject>> iterator = ruleDy.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Date, DynamicObject> next = iterator.next();
            if (Objects.isNull(next.getValue())) {
                list.add(next.getKey());
            }
        }
        return list;
    }

    /**
     * @return 返回获取的日期信息
     */
    public BillResponse checkRoster() {
        // Gets the owned dates for the range. An owned-date error, or an empty list, fails with
        // the matching message. Otherwise only the earliest and latest dates in the shift map are
        // tested for a shift, with one message for both or for either. On success the first owned
        // date is written into the row and returned.
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date ownDate = null;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        ownDate = getDate(ownDate);
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        // 获取归属日期
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = billAutoOperator.getDutyDate(attfileBo, startDate, endDate);
        List<Date> dateList = dutyDate.item1;
        ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
        if (errorEnum != null) {
            getErrorMsg(errorEnum, msg, startDate, endDate);
            success = false;
        } else {
            if (CollectionUtils.isEmpty(dateList)) {
                String failMsg = ResManager.loadKDString("申请时间不在班次有效范围内。", "BillEntityCheckService_4", "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
                msg.add(failMsg);
                return BillResponse.error(null, msg);
            }
            ownDate = dateList.get(0);
            Map<Date, Shift> shiftMap = billAutoOperator.getShift(attfileBo, startDate, endDate);
            // Sorted so that the first and last elements really are the earliest and latest shift
            // dates, whatever order the map uses.
            List<Date> collect = shiftMap.entrySet().stream().map(dateShiftEntry -> dateShiftEntry.getKey()).sorted().collect(Collectors.toList());
            Date startOwnDate = collect.get(0);
            Date endOwnDate = collect.get(collect.size() - 1);
            if (Objects.isNull(shiftMap.get(startOwnDate)) || Objects.isNull((shiftMap.get(endOwnDate)))) {
                String failMsg;
                if (Objects.isNull(shiftMap.get(startOwnDate)) && Objects.isNull((shiftMap.get(endOwnDate)))) {
                    failMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置排班，无法申请。", "BillCommonCheckHelper_32", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                    msg.add(failMsg);
                } else if (Objects.isNull(shiftMap.get(startOwnDate))) {
                    failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckHelper_30", "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startOwnDate));
                    msg.add(failMsg);
                } else {
                    failMsg = ResManager.loadKDString("%s未设置排班，无法申请。", "BillCommonCheckHelper_30", "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(endOwnDate));
                    msg.add(failMsg);
                }
                success = false;
            }
        }
        LOG.info("checkRoster end, success:{}, msg:{}, errorEnum", success, msg, errorEnum);
        if (!success) {
            return BillResponse.error(null, msg);
        }
        // Later checks such as checkFrozenScope read this owned date from the row, so this write
        // is part of the check chain's contract.
        dyObject.set(checkEnum.getOwndate(), ownDate);
        return BillResponse.success(ownDate);
    }

    private void getErrorMsg(ApplyBillDutyDateErrorEnum errorEnum, List<String> msg, Date startDate, Date endDate) {
        // The general message is the default. The no-shift, cross-shift and over-24-hour errors
        // replace it with specific text; cross-shift names the bill kind.
        String failMsg = ResManager.loadKDString("获取排班归属日异常，请联系管理员。", "BillCommonCheckHelper_38",
                "wtc-wtbs-business", WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
        if (ApplyBillDutyDateErrorEnum.NOSHIFT == errorEnum) {
            failMsg = ResManager.loadKDString("申请时间不在班次有效范围内。",
                    "BillCommonCheckHelper_40", "wtc-wtbs-business");
        } else if (ApplyBillDutyDateErrorEnum.CROSSSHIFT == errorEnum) {
            failMsg = ResManager.loadKDString("按时分申请不允许跨班次提%s单。", "BillEntityCheckService_2",
                    "wtc-wtbs-business", unifyBillEnum.getDescriptionStr());
        } else if (ApplyBillDutyDateErrorEnum.OVER_24 == errorEnum) {
            failMsg = ResManager.loadKDString("按时分申请时长不能超过24小时。", "BillEntityCheckService_3",
                    "wtc-wtbs-business");
        }
        msg.add(failMsg);
    }

    /**
     * Runs two queries over the same date range. The first lists every file version without
     * permission checks. The second lists the versions the user may see; with strict checking it
     * uses the app, form and field "attfilebasef7", otherwise it skips the org check. Each version
     * missing from the permitted set adds a message giving its overlap with the bill range.
     */
    public BillResponse checkAttfileHisAuth() {
        if (!init) {
            return BillResponse.success();
        }
        if (needCheckAttFileAuth) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        if (startDate == null || endDate == null) {
            return BillResponse.success();
        }
        // 查询日期范围内的全部档案版本
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties + "," + "empgroup.id" + "," + "org.id" + "," + "affiliateadminorg.id");
        attFileQueryParam.setBoId(attfileBo);
        attFileQueryParam.setStartDate(startDate);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // The first query must run before the permission settings below are put on the same
        // parameter object, or it too would be filtered by permission.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // 严格权限校验时按应用和表单校验组织权限
        if (BillCommonService.billAuthCheckIsStrict()) {
            attFileQueryParam.setOrgAuthCheck(true);
            attFileQueryParam.setAppId(billApplyAttr.getAttFileF7AuthAppId());
            attFileQueryParam.setFormId(billApplyAttr.getAttFileF7AuthEntity());
            attFileQueryParam.setPermField("attfilebasef7");
        } else {
            attFileQueryParam.setOrgAuthCheck(false);
        }
        // 查询有权限的档案版本
        IAttFileQueryService attfileQUeryService = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> authVersions = attfileQUeryService.queryAttFilesByCustomAuth(attFileQueryParam);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            Set<Long> hisSet = authVersions.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            // Equal counts are taken to mean full permission, and the per-version comparison is
            // skipped.
            if (hisSet.size() != dynamicObjects.size()) {
                for (DynamicObject dy : dynamicObjects) {
                    if (!hisSet.contains(dy.getLong("id"))) {
                        Date bsed = dy.getDate("bsed");
                        Date bsled = dy.getDate("bsled");
                        // The reported range is the overlap of the version and the bill. For
                        // example, version 1 January to 31 March with a bill from 20 March to 5
                        // April reports 20 to 31 March.
                        Date maxStartDate = startDate.compareTo(bsed) > 0 ? startDate : bsed;
                        Date minEndDate = endDate.compareTo(bsled) > 0 ? bsled : endDate;
                        String errorMsg = String.format(ResManager.loadKDString("您没有%1$s至%2$s之间的档案权限，无法申请。", "BillCommonCheckHelper_33", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(maxStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(minEndDate));
                        msg.add(errorMsg);
                        success = false;
                    }
                }
            }
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * @param attfileBo         考勤档案id
     * @param applyBillInfoEnum 单据关联的枚举
     * @param appId             档案权限校验的应用id
     * @return 可申请的类型id集合
     */
    public Set<Long> getEnumTypeIdSet(Long attfileBo, UnifyBillEnum applyBillInfoEnum, String appId) {
        // Builds a temporary context with an anonymous subclass whose bill enum is the argument,
        // not this instance's field. It asks that context for every type available to the file and
        // returns their ids. Permission uses the given app, this instance's entity and the field
        // "attfilebasef7".
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attfileBo, Collections.emptyList());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(appId);
        attr.setAttFileF7AuthEntity(attFileF7AuthEntity);
        attr.setAttFileAuthField("attfilebasef7");
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        List<DynamicObject> allType = new WtcAbstractUnityBillAutoOperator(billInfoContext) {
            /**
             * 单据信息
             */
            @Override
            public UnifyBillEnum getUnifyBillEnum() {
                return applyBillInfoEnum;
            }
        }.getAllType(attfileBo);
        return allType.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    public Set<Long> getEnumTypeIdSet(Long attfileBo, UnifyBillEnum applyBillInfoEnum) {
        // Uses app "wtam" for the permission check.
        return getEnumTypeIdSet(attfileBo, applyBillInfoEnum, "wtam");
    }

    /**
     * @param attfileBo 档案id
     * @param applyBillInfoEnum 单据关联的枚举
     * @return key 类型id value 分录关联的制度id
     */
    public static Map<Long, Long> getTypeRegulation(Long attfileBo, UnifyBillEnum applyBillInfoEnum) {
        // Queries the file's plan for the current moment only. It reads the first non-null plan's
        // rule and maps each calculation entry's type id to its attendance policy id, skipping
        // entries without a policy; a later entry with the same type overwrites an earlier one. A
        // file without plan data gives an empty map.
        Map<Long, List<DynamicObject>> longListMap = WTCAttFileService.queryAttFilePlan(applyBillInfoEnum.getAttFileScheduleEnum(), new Date(), new Date(), Collections.singletonList(attfileBo));
        Map<Long, Long> resultMap = new HashMap<>(16);
        if (!longListMap.containsKey(attfileBo)) {
            return resultMap;
        }
        List<DynamicObject> dynamicObjects = longListMap.get(attfileBo);
        dynamicObjects = dynamicObjects.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            //先获取方案中的规则
            DynamicObject dynamicObject = dynamicObjects.get(0);
            DynamicObject ruleDy = dynamicObject.getDynamicObject(applyBillInfoEnum.getUnifyPlanEnum().getFieldRuleInPlan());
            DynamicObjectCollection entryEntity = ruleDy.getDynamicObjectCollection(applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
            //按规则计算分录获取类型和制度
            UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
            for (DynamicObject entryRow : entryEntity) {
                DynamicObject type = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getType());
                DynamicObject regulation = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getAttPolicy());
                if (Objects.nonNull(regulation)) {
                    resultMap.put(((Long) type.getPkValue()), (Long) regulation.getPkValue());
                }
            }
        }
        return resultMap;
    }

    @Deprecated
    public <T extends BillEntryEntityVo> BillResponse checkStagingBillRepeat(List<T> entryEntityVos, T entryEntityVo) {
        // Kept for its signature: it returns success without looking at either argument.
        return BillResponse.success();
    }

    /**
     * 计算归属日期班次的中间时点
     *
     * @return 中间时点，非工作时间返回失败
     */
    private BillResponse getMiddleDate(long fileBoId, Date ownDate) {
        // Reads the shift of the file on the owned date. An off-non-plan rest shift gives an error
        // with no message. Any other shift gives the middle point on the owned date, moved one day
        // forward when it refers to the next day.
        List<Long> appFileBoIds = Collections.singletonList(fileBoId);
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(appFileBoIds, ownDate, ownDate);
        Shift shift = shiftResponse.getCurrShiftHis(fileBoId, ownDate).orElse(null);
        boolean offNonPlan = shift.getOffNonPlan();
        boolean isOff = shift.isOff();
        // 非工作时间直接返回失败，此时不允许申请单据
        if (isOff && offNonPlan) {
            return BillResponse.error(null, null);
        }
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        int middlepoint = shiftMiddleRule.getMiddlepoint();
        Date middleDate = WTCDateUtils.getDate(ownDate, middlepoint);
        RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
        if (RefDateType.NEXTDAY == middleRefDate) {
            middleDate = WTCDateUtils.addDays(middleDate, 1);
        }
        return BillResponse.success(middleDate);
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return billAutoOperator;
    }

    public Long getAttfileBo() {
        return attfileBo;
    }

    public DynamicObject getDyObject() {
        return dyObject;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Delegates to the context, so it is only valid after initBean has set billAutoOperator.
     */
    public boolean getUseStartOrEnd() {
        return billAutoOperator.isUseStartOrEnd();
    }

    protected void setBillAutoOperator(WtcAbstractUnityBillAutoOperator billAutoOperator) {
        // The protected setters replace single fields without touching init or the success flags,
        // so a subclass that swaps the row or context must reset those itself if it needs the
        // checks to run again.
        this.billAutoOperator = billAutoOperator;
    }

    protected void setAttfileBo(Long attfileBo) {
        this.attfileBo = attfileBo;
    }

    protected void setDyObject(DynamicObject dyObject) {
        this.dyObject = dyObject;
    }

    protected void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    protected void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange() {
        // Requires start and end dates on the row; the copies dereference both directly.
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        return billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
    }

    /**
     * 获取匹配版本使用的日期：按开始或结束日期，按时分申请时取归属日期
     *
     * @return 日期
     */
    @Deprecated
    public Date getUseVersionDate() {
        // Day-based methods "0", "1" and "2" use the start or the end date, as isUseStartOrEnd
        // says. Any other method uses the owned date written by checkRoster.
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        if (StringUtils.equalsAny(startMethod, "0", "1", "2")) {
            if (billAutoOperator.isUseStartOrEnd()) {
                return dyObject.getDate(checkEnum.getStartDate());
            } else {
                return dyObject.getDate(checkEnum.getEndDate());
            }
        } else {
            return dyObject.getDate(checkEnum.getOwndate());
        }
    }

    public static boolean getCheckStartOrEnd() {
        // Reads the "billcheckrule" parameter of the "wtp" app for the WTC root org, from the
        // cache. It returns true when the value is "0". The method is static and uses no instance
        // state.
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtp").getId();
        AppParam appParam = new AppParam(appId, orgId);
        String billcheckrule = (String) SystemParamServiceHelper.loadAppParameterFromCache(appParam, "billcheckrule");
        return StringUtils.equals("0", billcheckrule);
    }

    /**
     * 复制日期，null时返回null
     *
     * @param date 时间
     * @return 时间
     */
    protected static Date getDate(Date date) {
        // Each check copies the row's dates through this, so the context receives separate Date
        // instances from those read off the row.
        Date resultDate = null;
        if (date != null) {
            resultDate = new Date(date.getTime());
        }
        return resultDate;
    }

    private boolean checkBillAllEfficacy(DynamicObject billDy) {
        // Bill kinds without a query mapping count as still in effect. Both the change flag and
        // the lost-efficacy flag must be present on the row, hold Boolean values and be true. A
        // missing or non-Boolean property counts as false.
        BillQueryEnum billQueryEnum = BillQueryEnum.getWithUnifyBillEnum(getUnifyBillEnum());
        if (billQueryEnum == null) {
            return false;
        }
        String isChangeFieldName = billQueryEnum.getIsChange();
        String isLoseEfficacy = billQueryEnum.getIsNotTrip();
        boolean isChange = billDy.containsProperty(isChangeFieldName) && billDy.get(isChangeFieldName) instanceof Boolean && billDy.getBoolean(isChangeFieldName);
        boolean isNotTrip = billDy.containsProperty(isLoseEfficacy) && billDy.get(isLoseEfficacy) instanceof Boolean && billDy.getBoolean(isLoseEfficacy);
        return isChange && isNotTrip;
    }
}
