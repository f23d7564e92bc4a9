/*
 * Validates business-trip application bills before they are submitted or changed: required fields
 * on each trip entry, overlaps with the same person's earlier trip bills, limits on how far ahead
 * a bill may be filed, and the rules for change bills. The base BillCheckService drives the
 * checks, and this subclass overrides its hooks with trip-specific ones. Every per-entry rule
 * lookup goes through getBillEntityCheckService, which builds a BustripEntityCheckService for one
 * entry. checkAll runs checkChangeBill before the base sequence, and checkAdviceAndAfter adds the
 * maximum-advance check only after the base advance/after check passes. Each check stops at the
 * first failure and returns it as a BillResponse error.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtam.common.busitrip.BusiTripKDString;

/**
 * description: 通用差旅单校验服务
 *
 */
public class BustripBillCheckService extends BillCheckService{

    /**
     * Handed to the base class through getDateRangeService.
     */
    private IDateRangeService dateRangeService = new DateRangeServiceImpl();
    /**
     * Bound to the business-trip bill entity. Shared by getBaseServiceHelper and the parent-bill
     * query in checkChangeBill.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busitripbill");
    private static final Log LOG = LogFactory.getLog(BustripBillCheckService.class);

    /**
     * Passes the bill list straight to the base class without an app id or operator.
     */
    @Deprecated
    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                                   String attFileF7AuthEntity) {
        super(checkEnum, unifyBillEnum, dyList, attFileF7AuthEntity);
    }

    @Deprecated
    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, DynamicObject dynamicObject,
                                   String attFileF7AuthEntity) {
        super(checkEnum, unifyBillEnum, dynamicObject, attFileF7AuthEntity);
    }

    /**
     * Wraps the single bill in a one-element list and builds apply attributes from the app id and
     * authorization entity. No operator is passed.
     */
    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, DynamicObject dynamicObject,
                                   String attFileF7AuthEntity, String appId) {
        super(checkEnum, unifyBillEnum, Collections.singletonList(dynamicObject), null, new UnifyBillApplyAttr(appId, attFileF7AuthEntity));
    }

    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                                   UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, dyList, null, applyAttr);
    }

    /**
     * The only constructor here that hands the base class an existing operator together with apply
     * attributes.
     */
    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, DynamicObject dynamicObject,
                                   WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, Collections.singletonList(dynamicObject), operator, applyAttr);
    }

    @Override
    public IDateRangeService getDateRangeService() {
        return dateRangeService;
    }

    @Override
    public HRBaseServiceHelper getBaseServiceHelper() {
        return serviceHelper;
    }


    /**
     * Builds apply-init info for every bill under the current check type and wraps it with the
     * apply attributes in a context. The anonymous auto operator it returns always reports the
     * business-trip bill type TP.
     */
    @Override
    protected WtcAbstractUnityBillAutoOperator initContext(final List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr) {
        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = this.createUnifyBillApplyInfo(dyList, this.getCheckEnum());
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo, applyAttr);
        return new WtcAbstractUnityBillAutoOperator(unifyBillInfoContext) {
            @Override
            public UnifyBillEnum getUnifyBillEnum() {
                return UnifyBillEnum.TP;
            }
        };
    }

    /**
     * Exposes the base class's current operator under a trip-specific name.
     */
    public WtcAbstractUnityBillOperator getTpOperator(){
        return super.getCheck();
    }

    /**
     * Walks every entry of every bill and asks that entry's rule service which optional fields it
     * requires. Returns on the first missing one, with the trip type name in the message and the
     * entry position passed to getMsg. The entry's trip type is read without a null test, so each
     * entry is expected to carry one.
     */
    @Override
    public BillResponse checkMustInput() {
        for (DynamicObject dynamicObject : getDyList()) {
            Long attFile = dynamicObject.getLong("attfile.id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                BillEntityCheckService entityCheckService = getBillEntityCheckService(attFile, UnifyBillEnum.TP, getCheckEnum(), entry, getAttFileF7AuthEntity());
                List<String> mustInputList = entityCheckService.getMustInput();
                DynamicObject typeDy = entry.getDynamicObject("busitriptype");
                String typeName = typeDy.getString("name");

                // The reason text is only required when the entry's rule lists isreasonrequired.
                // An empty or null string counts as missing.
                if (mustInputList.contains("isreasonrequired")) {
                    String desc = entry.getString("tripresontex");
                    if (HRStringUtils.isEmpty(desc)) {
                        String errorMsg = BusiTripKDString.reason(typeName);
                        return BillResponse.error(null, Lists.newArrayList(getMsg(entryEntity.size(), index, errorMsg)));
                    }
                }

                // The travel tool reference must be present when the rule lists isvehicle.
                if (mustInputList.contains("isvehicle")) {
                    DynamicObject toolDy = entry.getDynamicObject("traveltool");
                    if (HRObjectUtils.isEmpty(toolDy)) {
                        String errorMsg = BusiTripKDString.tool(typeName);
                        return BillResponse.error(null, Lists.newArrayList(getMsg(entryEntity.size(), index, errorMsg)));
                    }
                }

                // isplace requires both ends of the trip. The origin is checked first, so an entry
                // missing both only reports the origin.
                if (mustInputList.contains("isplace")) {
                    DynamicObject from = entry.getDynamicObject("from");
                    if (HRObjectUtils.isEmpty(from)) {
                        String errorMsg = BusiTripKDString.from(typeName);
                        return BillResponse.error(null, Lists.newArrayList(getMsg(entryEntity.size(), index, errorMsg)));
                    }
                    DynamicObject to = entry.getDynamicObject("to");
                    if (HRObjectUtils.isEmpty(to)) {
                        String errorMsg = BusiTripKDString.to(typeName);
                        return BillResponse.error(null, Lists.newArrayList(getMsg(entryEntity.size(), index, errorMsg)));
                    }
                }
            }
        }

        return BillResponse.success();
    }

    /**
     * Only logs the bill numbers and elapsed time around an empty body, and always returns
     * success. Overlap with stored bills is checked in checkHisBillRepeat.
     */
    @Override
    public BillResponse checkBillRepeat() {
        List<String> billNoList = getDyList().stream().map(dy -> dy.getString("billno")).collect(Collectors.toList());
        long startTime = System.currentTimeMillis();
        LOG.info(ResManager.loadKDString("单据重叠校验开始， dysList:{}, startTime:{}", "BillCommonCheckerService_1", "wtc-wtbs-business"), billNoList, startTime);
        LOG.info(ResManager.loadKDString("单据重叠校验结束，endTime:{}, usingTime:{}", "BillCommonCheckerService_2", "wtc-wtbs-business"), System.currentTimeMillis(), System.currentTimeMillis() - startTime);
        return BillResponse.success();
    }

    /**
     * Copies the computed duration into the entry: the time in the chosen unit, the other time
     * figure, the unit itself and the display text.
     */
    @Override
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        entry.set("triptime", timeResult.getTimeByUnit());
        entry.set("efftctime", timeResult.getOtherTime());
        entry.set("unit", timeResult.getUnit());
        entry.set("strapplytime", timeResult.getDesc());
    }


    /**
     * When the current operator is an auto operator, such as the one from initContext, it is
     * handed to the entry service. Otherwise the entry service is built without an operator.
     */
    @Override
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
                                                               DynamicObject entryPageDyn, String attFileF7AuthEntity) {
        WtcAbstractUnityBillOperator check = super.getCheck();
        if(check instanceof WtcAbstractUnityBillAutoOperator){
            return new BustripEntityCheckService(attfileBo, unifyBillEnum, checkEnum, entryPageDyn, attFileF7AuthEntity, this.getBillApplyAttr().getAttFileF7AuthAppId(), check);
        }
        return new BustripEntityCheckService(attfileBo, unifyBillEnum, checkEnum, entryPageDyn, attFileF7AuthEntity, this.getBillApplyAttr().getAttFileF7AuthAppId());
    }

    /**
     * Same inputs in a different parameter order, but this overload never passes the operator on.
     */
    @Override
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn, UnifyBillEnum unifyBillEnum,
                                                               ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity) {
        return new BustripEntityCheckService(attfileBo, unifyBillEnum, checkEnum, entryPageDyn, attFileF7AuthEntity, this.getBillApplyAttr().getAttFileF7AuthAppId());
    }

    /**
     * Loads full stored trip bills for the same person that fall in the given date window, to be
     * compared entry by entry for overlap.
     */
    private List<DynamicObject> queryHisBillForBustrip(DynamicObject billDyn, Date startDate, Date endDate, Date ownDate) {
        // The bill itself and its parent are excluded. A change bill therefore never collides with
        // the bill it replaces, and an edited bill never collides with its own stored copy.
        List<Long> excludeIds = new ArrayList<>(4);
        excludeIds.add(billDyn.getLong("id"));
        excludeIds.add(billDyn.getLong("parent"));
        long personId = billDyn.getLong("personid.id");
        QFilter qFilter = new QFilter("personid.id", "=", personId)
                .and("billstatus", "in", STATUS_LIST)
                .and("isnewbill", "=", Boolean.TRUE)
                .and("isnottrip", "=", Boolean.FALSE)
                .and("id", "not in", excludeIds);
        // Standard interval overlap on entry dates. An entry from day 3 to day 5 matches a window
        // from day 5 to day 7, because 3 <= 7 and 5 >= 5.
        QFilter timeFilter = new QFilter("entryentity.startdate", "<=", endDate)
                .and("entryentity.enddate", ">=", startDate);
        // When an own date is known, an entry with the same own date also matches, as an
        // alternative to the range test.
        if (ownDate != null){
            timeFilter.or("entryentity.owndate", "=", ownDate);
        }
        qFilter.and(timeFilter);
        QFilter[] qFilters = {qFilter};

        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject[] bustripApplyBills = billServiceHelper.loadDynamicObjectArray(qFilters);
        return Arrays.asList(bustripApplyBills);
    }

    /**
     * For each entry, finds stored bills whose entries may overlap, then lets docheckRepeat decide
     * on the combined entries. Reports the first conflict, naming the stored bill number and the
     * bill type description.
     */
    @Override
    public BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        ApplyBillCheckEnum checkEnum = this.getCheckEnum();
        UnifyBillEnum unifyBillEnum = this.getUnifyBillEnum();
        for (DynamicObject billDyn : dyList) {
            long personId = billDyn.getLong("personid.id");
            DynamicObjectCollection dynamicObjectCollection = billDyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : dynamicObjectCollection) {
                String emtityStartMethod = entity.getString(checkEnum.getStartMethod());
                Date ownDate = entity.getDate(checkEnum.getOwndate());
                // In custom start mode the entry covers just its own date, so that date serves as
                // both ends of the search window.
                Date startDate = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, emtityStartMethod) ? ownDate : entity.getDate(checkEnum.getStartDate());
                Date endDate = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, emtityStartMethod) ? ownDate : entity.getDate(checkEnum.getEndDate());
                List<DynamicObject> hisBills = queryHisBillForBustrip(billDyn, startDate, endDate, ownDate);
                for (DynamicObject hisBill : hisBills) {
                    String billNo = hisBill.getString("billno");
                    List<DynamicObject> hisBillentities = hisBill.getDynamicObjectCollection("entryentity");
                    // Appends the new entry to the loaded bill's in-memory entry list, so
                    // docheckRepeat compares it against every stored entry of that bill at once.
                    hisBillentities.add(entity);
                    BillResponse billResponse = docheckRepeat(hisBillentities, personId);
                    if (!billResponse.isSuccess()){
                        String errMsg = String.format(ResManager.loadKDString("与现有单据%1$s时段重叠，无法申请该时段%2$s。", "BillCommonCheckerService_4", "wtc-wtbs-business"), billNo, unifyBillEnum.getDescriptionStr());
                        List<String> msgList = new ArrayList<>(2);
                        msgList.add(errMsg);
                        return BillResponse.error(null, msgList);
                    }
                }
            }
        }

        return BillResponse.success();
    }

    /**
     * Change-bill rules run first. A failure there skips all base checks.
     */
    @Override
    public BillResponse checkAll() {
        BillResponse billResponse = this.checkChangeBill();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return super.checkAll();
    }
    /**
     * The maximum-advance limit is only evaluated when the base advance/after check succeeds, so
     * at most one of the two messages is returned.
     */
    @Override
    public BillResponse checkAdviceAndAfter(){
        BillResponse response = super.checkAdviceAndAfter();
        if(response.isSuccess()) {
            response = maxAdvancePeroidCheck();
        }
        return response;
    }

    /**
     * Collects one rule request per entry that still has days left, then asks the stateless bill
     * service whether those dates exceed the configured maximum advance period. Returns the first
     * failing response as an error.
     */
    private BillResponse maxAdvancePeroidCheck() {
        List<BillServiceBaseNewSetInfo> baseSet = new ArrayList<>(10);
        for (DynamicObject dynamicObject : this.getDyList()) {
            long attFileBoId = dynamicObject.getLong(this.getCheckEnum().getAttfile() +".id");
            long personId = dynamicObject.getLong("personid.id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                // Copies the dates into new Date objects. A custom-mode entry is replaced by its
                // own date at both ends.
                Date endDutyDate = new Date(entry.getDate(this.getCheckEnum().getEndDate()).getTime());
                Date startDutyDate = new Date(entry.getDate(this.getCheckEnum().getStartDate()).getTime());
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entry.getString(this.getCheckEnum().getStartMethod()))) {
                    endDutyDate = new Date(entry.getDate(this.getCheckEnum().getOwndate()).getTime());
                    startDutyDate = new Date(entry.getDate(this.getCheckEnum().getOwndate()).getTime());
                }
                //结束时间小于今日开始时间，不校验
                if(endDutyDate.compareTo(WTCDateUtils.getDayBegin()) < 0){
                    continue;
                }
                // The entry's rule record supplies the advance limit. Entries without one are not
                // checked.
                BillEntityCheckService entityCheckService = getBillEntityCheckService(attFileBoId, getUnifyBillEnum(),
                        getCheckEnum(), entry, this.getBillApplyAttr().getAttFileF7AuthEntity());
                DynamicObject baseSetDy = entityCheckService.getBaseSetDy();
                if(baseSetDy != null) {
                    BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                    baseSetInfo.setBaseSetDy(baseSetDy);
                    baseSetInfo.setAttFileBoId(attFileBoId);
                    baseSetInfo.setPersonId(personId);
                    // The dates to test are every local date from start to end.
                    baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(startDutyDate, endDutyDate));
                    baseSet.add(baseSetInfo);
                }
            }
        }
        // If every entry has ended or has no rule record, there is nothing to check.
        if(baseSet.isEmpty()){
            return BillResponse.success();
        }


        // Tells the service which rule-record fields hold the unit, the offset and the on/off
        // switch for the maximum-advance limit.
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
        Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
        maxField.put(BillAdvanceAfterFieldEnum.UNIT, "lateadvanceunit");
        maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "lateadvancenumber");
        maxField.put(BillAdvanceAfterFieldEnum.CTRL, "islateadvanceapple");
        advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);

        BillBaseStateLessService service = new BillBaseStateLessService();
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billServiceMaxAdvLimitResps = service.checkAdvanceAfter(baseSet, advanceAndAfterInfo);
        // A missing result map or a missing MAX_ADVANCE list is treated as passing.
        if(billServiceMaxAdvLimitResps == null) {
            return BillResponse.success();
        }

        List<BillServiceAdvAfterResp> resps = billServiceMaxAdvLimitResps.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        if(resps == null) {
            return BillResponse.success();
        }

        for (int index = 0; index < resps.size(); index++){
            BillServiceAdvAfterResp limitResp = resps.get(index);
            if (limitResp == null || limitResp.isPassCheck()) {
                continue;
            }
            String maxLimitUnit = limitResp.getLimitUnit();
            BillPeriodInfoResp billPeriodInfoResp = limitResp.getBillPeriodInfoResp();
            // For a period-based limit the service's own tip text is used when period details are
            // present. Otherwise the message is built from the limit count and unit.
            if (HRStringUtils.equals(maxLimitUnit, BaseSetUnitTypeEnum.PERIOD.getCode()) && billPeriodInfoResp != null) {
                String adviceOrAfter = billPeriodInfoResp.getTipInfo();
                return BillResponse.error(null, Lists.newArrayList(getMsg(index, billServiceMaxAdvLimitResps.size(), adviceOrAfter)));
            } else {
                Integer maxLimitNum = limitResp.getLimitNum();
                String info = this.buildUnitInfoByBaseSet(maxLimitNum, maxLimitUnit);
                String adviceOrAfter = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "BustripEntityCheckService_2", "wtc-wtbs-business",info);
                return BillResponse.error(null, Lists.newArrayList(getMsg(index, billServiceMaxAdvLimitResps.size(), adviceOrAfter)));
            }
        }
        return BillResponse.success();
    }

    /**
     * Turns a limit count and unit code into localized text. For example, the DAY code with 30
     * yields the text for 30 natural days. An unrecognized unit gives an empty string.
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个自然日", "BustripEntityCheckService_3", "wtc-wtbs-business", failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个月", "BustripEntityCheckService_4", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个考勤期间","BustripEntityCheckService_5",  "wtc-wtbs-business", failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个工作日", "BustripEntityCheckService_6", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        }
        return info;
    }

    /**
     * Checks only bills flagged as change bills, against the stored state of the bills they
     * change. Unlike the other checks, it gathers every message before returning them together.
     */
    private BillResponse checkChangeBill() {
        List<DynamicObject> changeList = getDyList().stream().filter(dynamicObject -> dynamicObject.getBoolean("ischange")).collect(Collectors.toList());
        boolean success = true;
        List<Long> parentIds = changeList.stream().map(dy -> dy.getLong("parent")).collect(Collectors.toList());
        // When no change bills are present, the query is skipped.
        if (parentIds.isEmpty()) {
            return BillResponse.success();
        }
        // Only the fields needed for the two rules are read from the parent bills, keyed by id for
        // lookup.
        DynamicObject[] parentDys = serviceHelper.queryOriginalArray("id,isnewbill,isnottrip", new QFilter[]{new QFilter("id", "in", parentIds)});
        Map<Long, DynamicObject> parentDyMap = Arrays.stream(parentDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        List<String> errMsgList = Lists.newArrayList();
        for (DynamicObject changeBillDy: changeList) {
            DynamicObject parentDy = parentDyMap.get(changeBillDy.getLong("parent"));
            if (parentDy == null) {
                continue;
            }
            // Change bills already loaded from the database are skipped, so the rules only apply
            // to change bills not yet saved.
            if (changeBillDy.getDataEntityState().getFromDatabase()) {
                continue;
            }
            // The parent must be a new-style bill and must not be marked as a cancelled trip. A
            // parent failing both adds two messages.
            if (!parentDy.getBoolean("isnewbill")) {
                String errMsg = BusiTripKDString.validateIsNewBillTip();
                errMsgList.add(errMsg);
                success = false;
            }
            if (parentDy.getBoolean("isnottrip")) {
                String errMsg = BusiTripKDString.validateIsNoTripTip();
                errMsgList.add(errMsg);
                success = false;
            }
        }
        if (!success) {
            return BillResponse.error(null, errMsgList);
        }
        return BillResponse.success();
    }
}
