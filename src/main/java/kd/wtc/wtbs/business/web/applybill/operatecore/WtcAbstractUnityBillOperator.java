/*
 * Matches attendance data for a batch of apply bills. A UnifyBillInfoContext holds the bills, the
 * initial bill and entry info, and the results. Every matching service is built with this
 * operator, so each service is handed that same context. At construction each call-chain step is
 * registered as a Runnable in an EnumMap, and invokeEvent runs the steps a caller names, in the
 * caller's order. init turns the init infos into UnifyBillResult objects and widens the shared
 * date window, and getAppFileBoIds runs it before reading results. For most steps, a protected
 * matchX builds a service and calls startMatch, a public initX wraps it, and a public getX builds
 * a fresh service and asks it for one attendance file's result.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileAllVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileHisAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFilePlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.attfile.UnifyAttFileTypeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.applybill.matchcore.other.UnifyAttachmentFileService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * <p>WTC统一单据处理统一服务
 */
public abstract class WtcAbstractUnityBillOperator {

    /**
     * Read once, when the instance is created. An operator that already exists keeps this value
     * even if the check setting later changes. Callers read it through isUseStartOrEnd.
     */
    private boolean useStartOrEnd = BillEntityCheckService.getCheckStartOrEnd();

    /**
     * Every debug call below is wrapped in isDebugEnabled, so the log arguments are not formatted
     * when debug logging is off.
     */
    private static final Log logger = LogFactory.getLog(WtcAbstractUnityBillOperator.class);

    /**
     * The shared state for the whole call chain. It is passed in rather than created here, so the
     * caller and every service built with this operator work on the same object.
     */
    private UnifyBillInfoContext infoContext;

    /**
     * Links each call-chain step to the method that runs it. The EnumMap iterates in enum
     * declaration order, but invokeEvent ignores that order and follows the caller's list instead.
     */
    private Map<UnifyCallChainEnum, Runnable> callEnumAndMatchMap = new EnumMap<>(UnifyCallChainEnum.class);

    /**
     * Each subclass names the bill kind it handles; nothing in this class calls this method.
     */
    public abstract UnifyBillEnum getUnifyBillEnum();

    /**
     * Leaves the bill list and bill type in the context as they are, unlike the other constructor.
     * Steps are registered last, so the step map is full before any caller can reach invokeEvent.
     */
    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext) {
        this.infoContext = infoContext;
        runRegister();
    }

    /**
     * Writes the bill list and bill type into the context that was passed in, so the caller's own
     * context object changes too. The steps are registered only after that.
     */
    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext, List<DynamicObject> billLists, UnifyBillEnum billType) {
        this.infoContext = infoContext;
        this.infoContext.setBillDys(billLists);
        this.infoContext.setBillType(billType);
        runRegister();
    }

    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    /**
     * Both constructors call register through here. register can be overridden, and it runs inside
     * the superclass constructor. A subclass override therefore sees its own fields still holding
     * their default values, because their initializers have not run yet.
     */
    private void runRegister() {
        register();
    }

    /**
     * 统一注册后面需要调用的各个事件
     */
    protected void register() {
        // A subclass can override register to add or replace steps, and calling super.register()
        // keeps these defaults. Each value is a method reference bound to this instance, so
        // running it calls the subclass's override of that match method, if there is one. Note
        // that the key matchAttFileAuthDy is mapped to matchAttFileHisAuth.
        callEnumAndMatchMap.put(UnifyCallChainEnum.init, (Runnable) this::init);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAuth, (Runnable) this::matchAttFileAuth);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAuthDy, (Runnable) this::matchAttFileHisAuth);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAllVersion, (Runnable) this::matchAttFileAllVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllPlan, (Runnable) this::matchAllPlan);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllRule, (Runnable) this::matchAllRule);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAllType, (Runnable) this::matchAllType);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyShiftsRange, (Runnable) this::matchDutyShiftsRange);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchEachDateWithNoShift, (Runnable) this::matchEachDateWithNoShift);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyDate, (Runnable) this::matchDutyDate);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileVersion, (Runnable) this::matchAttFileVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchShift, (Runnable) this::matchShift);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchPlanInfo, (Runnable) this::matchPlanInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleInfo, (Runnable) this::matchRuleInfo);

        // An enum value left out of this map is skipped by invokeEvent without error. A new step
        // added to UnifyCallChainEnum therefore also needs an entry here, or it silently never
        // runs.
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleCalInfo, (Runnable) this::matchRuleCalInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchBaseSetInfo, (Runnable) this::matchBaseSetInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchChangeSetInfo, (Runnable) this::matchChangeSetInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchFrozenInfo, (Runnable) this::matchFrozenInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchSuspendInfo, (Runnable) this::matchSuspendInfo);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAdvanceAndAfter, (Runnable) this::matchAdvanceAndAfter);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyAuth, (Runnable) this::matchDutyAuth);
    }

    /**
     * Returns the live map, not a copy. Steps a caller adds or removes here after construction are
     * seen by later invokeEvent calls.
     */
    public Map<UnifyCallChainEnum, Runnable> getCallEnumAndMatchMap() {
        return callEnumAndMatchMap;
    }

    // 执行出入参的sequence集合
    public void invokeEvent(List<UnifyCallChainEnum> unifyCallChainEnums) {
        // Steps run in list order, and each listed occurrence runs. A step listed twice runs twice
        // unless it guards itself as init does. For example, [init, matchShift, init] runs init,
        // then matchShift, and then init returns at once. An empty list does nothing.
        for (UnifyCallChainEnum unifyCallChainEnum : unifyCallChainEnums) {
            Runnable runnable = callEnumAndMatchMap.get(unifyCallChainEnum);
            // A step with no registered Runnable is skipped, and the chain moves on to the next
            // one.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void init() {
        // Makes init run only once per context. The first call records this operator under the
        // init key in the context's invoke-status map. Every later call returns at once, whether
        // it comes from this operator or another operator sharing the same context.
        if (getInfoContext().getInvokeStatusInfo().containsKey(UnifyCallChainEnum.init)) return;
        getInfoContext().getInvokeStatusInfo().put(UnifyCallChainEnum.init, this);
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.init.初始化信息:{}", infoContext.getInitInfos());
        }
        // Results are built fresh from the init infos and, at the end, replace the list held in
        // the context.
        List<UnifyBillResult> resultInfos = Lists.newArrayListWithExpectedSize(10);
        for (UnifyBillApplyInitInfo billApplyServiceInitInfo : infoContext.getInitInfos()) {
            List<UnifyBillEntryResult> entryResults =
                    Lists.newArrayListWithExpectedSize(billApplyServiceInitInfo.getEntryInitInfoList().size());
            for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : billApplyServiceInitInfo.getEntryInitInfoList()) {
                // Widens each entry's query range to whole days plus three days on each side. For
                // example, a start at 14:30 on some day becomes 00:00 that day, then 00:00 three
                // days earlier. An end at 09:00 on a later day becomes 00:00 that day, then 00:00
                // three days after it. A null start or end stays null and leaves the shared bounds
                // unchanged.
                Date entryStartDate = entryInitInfo.getDutyDateQueryStartTime();
                if (entryStartDate != null){
                    entryStartDate = WTCDateUtils.getDayStartTime(entryStartDate);
                    entryStartDate = HRDateTimeUtils.addDay(entryStartDate, -3L);
                }
                Date entryEndDate = entryInitInfo.getDutyDateQueryEndTime();
                if (entryEndDate != null){
                    entryEndDate = WTCDateUtils.getDayStartTime(entryEndDate);
                    entryEndDate = HRDateTimeUtils.addDay(entryEndDate, 3L);
                }
                // Keeps the common minimum as the earliest padded start across all entries of all
                // bills; an earlier existing minimum stays. The stored minimum must already be
                // non-null, because Date.before dereferences its argument.
                if (entryStartDate != null && entryStartDate.before(infoContext.getUnifyBillCommonInfo().getMinDate())) {
                    infoContext.getUnifyBillCommonInfo().setMinDate(entryStartDate);
                }
                // Keeps the common maximum as the latest padded end across all entries. A later
                // existing maximum stays. The stored maximum must be non-null, for the same reason
                // as the minimum.
                if (entryEndDate != null && entryEndDate.after(infoContext.getUnifyBillCommonInfo().getMaxDate())) {
                    infoContext.getUnifyBillCommonInfo().setMaxDate(entryEndDate);
                }
                // The padded dates feed only the shared bounds. The entry result keeps the
                // original init info, plus the entry object and expand info copied across here.
                UnifyBillEntryResult billServiceEntryResult = new UnifyBillEntryResult(entryInitInfo);
                billServiceEntryResult.setBillEntryDy(entryInitInfo.getBillEntryDy());
                billServiceEntryResult.setExpandInfo(entryInitInfo.getExpandInfo());
                entryResults.add(billServiceEntryResult);
            }
            // Produces one result per init info, in the same order, keyed by bill id and
            // attendance file bo id. getAppFileBoIds later reads the file ids from these results.
            UnifyBillResult billServiceResult =
                    new UnifyBillResult(billApplyServiceInitInfo.getBillId(), billApplyServiceInitInfo.getAttFileBoId(), entryResults);
            billServiceResult.setBillDy(billApplyServiceInitInfo.getBillDy());
            billServiceResult.setExpandInfo(billApplyServiceInitInfo.getExpandInfo());
            resultInfos.add(billServiceResult);
        }
        infoContext.setBillResult(resultInfos);
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    /**
     * Builds a new service, hands it this operator and so the shared context, and runs its match.
     */
    protected void matchAttFileAuth() {
        UnifyAttFileAuthService attFileAuthService = new UnifyAttFileAuthService(this);
        attFileAuthService.startMatch();
    }

    /**
     * Public wrapper, so code outside the call chain can run this single step directly. The other
     * initX methods follow the same pattern.
     */
    public void initAttFileAuth() {
        matchAttFileAuth();
    }

    /**
     * Creates a fresh service on every call and passes this operator both to its constructor and
     * to getUnifyResult. It does not call startMatch, so running the match step first is the
     * caller's job.
     */
    public Boolean haveAttFileAuth(long attFileBoId) {
        UnifyAttFileAuthService attFileAuthService = new UnifyAttFileAuthService(this);
        return attFileAuthService.getUnifyResult(attFileBoId, this);
    }

    public void initAllAttFileVersion() {
        matchAttFileAllVersion();
    }

    protected void matchAttFileAllVersion() {
        UnifyAttFileAllVersionService service = new UnifyAttFileAllVersionService(this);
        service.startMatch();
    }


    /**
     * Like the other getX methods, this does not call startMatch. getPersonIdByAttFileBoId shows
     * the order to use when a result is read outside the chain: match first, then get.
     */
    public List<DynamicObject> getAttFileAllVersion(long attFileBoId) {
        UnifyAttFileAllVersionService service = new UnifyAttFileAllVersionService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    public List<DynamicObject> getAllPlan(long attFileBoId) {
        UnifyAttFilePlanService service = new UnifyAttFilePlanService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    public void initAllPlan() {
        matchAllPlan();
    }

    protected void matchAllPlan() {
        UnifyAttFilePlanService service = new UnifyAttFilePlanService(this);
        service.startMatch();
    }

    public List<DynamicObject> getAllRule(long attFileBoId) {
        UnifyAttFileRuleService service = new UnifyAttFileRuleService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    public void initAllRule() {
        matchAllRule();
    }

    protected void matchAllRule() {
        UnifyAttFileRuleService service = new UnifyAttFileRuleService(this);
        service.startMatch();
    }

    public List<DynamicObject> getAllType(long attFileBoId) {
        UnifyAttFileTypeService service = new UnifyAttFileTypeService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    public void initAllType() {
        matchAllType();
    }

    protected void matchAllType() {
        UnifyAttFileTypeService service = new UnifyAttFileTypeService(this);
        service.startMatch();
    }

    /**
     * The range is passed to the service exactly as given. None of the three-day padding that init
     * applies happens here.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getDutyShiftsRange,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        return service.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initDutyShiftsRange() {
        matchDutyShiftsRange();
    }

    protected void matchDutyShiftsRange() {
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        service.startMatch();
    }

    public List<Date> getEachDateWithNoShift(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getEachDateWithShift,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        return eachDateShiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initEachDateWithNoShift() {
        matchEachDateWithNoShift();
    }

    protected void matchEachDateWithNoShift() {
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        eachDateShiftService.startMatch();
    }

    /**
     * Returns the duty dates and an error enum together in one tuple, so callers must check the
     * second element as well as the list.
     */
    public Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDate(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getDutyDate,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryDutyDateService dutyDateService = new UnifyEntryDutyDateService(this);
        return dutyDateService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initDutyDate() {
        matchDutyDate();
    }

    protected void matchDutyDate() {
        UnifyEntryDutyDateService dutyDateService = new UnifyEntryDutyDateService(this);
        dutyDateService.startMatch();
    }

    public Map<Date, Shift> getShift(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getShift,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        return shiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * Unlike getShift, this has no matching init or match method and no entry in the step map. Its
     * service is only ever queried, never run through startMatch here.
     */
    public Map<Date, DutyShift> getDutyShift(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getDutyShift,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryDutyShiftService dutyShiftService = new UnifyEntryDutyShiftService(this);
        return dutyShiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initShift() {
        matchShift();
    }

    protected void matchShift() {
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        shiftService.startMatch();
    }

    public Map<Date, DynamicObject> getAttFileVersion(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getAttFileVersion,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        return attFileVersionService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initAttFileVersion() {
        matchAttFileVersion();
    }

    protected void matchAttFileVersion() {
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        attFileVersionService.startMatch();
    }

    /**
     * Gives one plan object per date in the range, using the same file-and-range call shape as
     * getShift and getAttFileVersion.
     */
    public Map<Date, DynamicObject> getPlanDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getPlanDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        return planService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initPlanInfo() {
        matchPlanInfo();
    }

    protected void matchPlanInfo() {
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        planService.startMatch();
    }

    public void initRuleInfo() {
        matchRuleInfo();
    }

    protected void matchRuleInfo() {
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        ruleService.startMatch();
    }

    /**
     * Unlike its neighbours, this getter writes no debug log before querying.
     */
    public Map<Date, DynamicObject> getRuleDy(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        return ruleService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initRuleCalInfo() {
        matchRuleCalInfo();
    }

    protected void matchRuleCalInfo() {
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        ruleCalService.startMatch();
    }

    /**
     * needMatchTypeId is passed to the service as an extra key, alongside the attendance file and
     * the date range. The base-set, change-set and advance-and-after getters do the same.
     */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileBoId,
                                                 Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getRuleCalDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={},needMatchId={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
        }
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        return ruleCalService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    public Map<Date, DynamicObject> getBaseSetDy(long attFileBoId,
                                                 Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getBaseSetDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={},needMatchId={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
        }
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        return baseSetService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    public void initBaseSetInfo() {
        matchBaseSetInfo();
    }

    protected void matchBaseSetInfo() {
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        baseSetService.startMatch();
    }

    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId,
                                                   Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getChangeSetDy,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        return changeSetService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    public void initChangeSetInfo() {
        matchChangeSetInfo();
    }

    protected void matchChangeSetInfo() {
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        changeSetService.startMatch();
    }

    /**
     * Each date maps to a pair of dates that the frozen service supplies for that file and range.
     */
    public Map<Date, Tuple<Date, Date>> getBillFrozenInfo(
            long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getBillFrozenInfo,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        return frozenService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initFrozenInfo() {
        matchFrozenInfo();
    }

    protected void matchFrozenInfo() {
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        frozenService.startMatch();
    }

    /**
     * Each date in the range maps to a Boolean from the suspend service.
     */
    public Map<Date, Boolean> verifyNotInSuspend(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.verifyNotInSuspend,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        return suspendService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initSuspendInfo() {
        matchSuspendInfo();
    }

    protected void matchSuspendInfo() {
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        suspendService.startMatch();
    }

    public Map<Date, UnifyBillAdvanceAfterInfo> getAdvanceAndAfterInfo(
            long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getAdvanceAndAfterInfo,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        return advanceAndAfterService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    public void initAdvanceAndAfter() {
        matchAdvanceAndAfter();
    }

    protected void matchAdvanceAndAfter() {
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        advanceAndAfterService.startMatch();
    }

    public Map<Date, Boolean> getDutyAuth(long attFileBoId,
                                          Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getDutyAuth,attFileBoId={},dutyDateQueryStartTime={},dutyDateQueryEndTime={}", attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
        }
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        return dutyAuthService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    public void initDutyAuth() {
        matchDutyAuth();
    }

    protected void matchDutyAuth() {
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        dutyAuthService.startMatch();
    }

    /**
     * Runs the match and reads the result on the same service instance, unlike the getX methods,
     * which build a new service for reading. The capacity list and bill pk id go only to
     * getResult.
     */
    public UnifyBillAttachmentInfo matchAttachmentInfo(List<BigDecimal> attachmentInfoCapacity, Long billPkId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.matchAttachmentInfo，attachmentInfoCapacity.size={}", attachmentInfoCapacity.size());
        }
        UnifyAttachmentFileService attachmentFileService = new UnifyAttachmentFileService(this);
        attachmentFileService.startMatch();
        return attachmentFileService.getResult(attachmentInfoCapacity, billPkId);
    }

    public Set<Long> getAppFileBoIds() {
        // Calls init first so the bill results exist. If init has already run on this context it
        // returns at once, and the existing results are used.
        init();
        return UnifyBillCommonHelper.getContextAppFileBoIds(getInfoContext().getBillResult());
    }

    /**
     * Registered under the matchAttFileAuthDy key. Unlike most steps, it has no public initX
     * wrapper.
     */
    protected void matchAttFileHisAuth() {
        UnifyAttFileHisAuthService service = new UnifyAttFileHisAuthService(this);
        service.startMatch();
    }

    public List<DynamicObject> getAttFileHisAuth(long attFileBoId) {
        UnifyAttFileHisAuthService service = new UnifyAttFileHisAuthService(this);
        return service.getUnifyResult(attFileBoId, this);
    }

    public long getPersonIdByAttFileBoId(long attFileBoId) {
        if (logger.isDebugEnabled()) {
            logger.debug("WtcAbstractApplyBillService.getAttFileHisAuth.attFileBoId:{}", attFileBoId);
        }
        // Runs the all-version match on every call, before the lookup. Calling this method many
        // times therefore repeats that match each time.
        matchAttFileAllVersion();
        List<DynamicObject> attFileAllVersion = getAttFileAllVersion(attFileBoId);
        // Returns 0 when the service gives no versions for the file, whether the list is null or
        // empty.
        if (WTCCollections.isEmpty(attFileAllVersion)) {
            return 0L;
        }
        // Otherwise returns the attperson field id of the first version, in the order the service
        // returned them.
        return HistoryEntityUtils.getDynamicObjectFieldId(attFileAllVersion.get(0), "attperson");
    }
}
