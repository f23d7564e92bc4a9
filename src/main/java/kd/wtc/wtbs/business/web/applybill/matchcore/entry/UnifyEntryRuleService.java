/*
 * Attaches to each shift day of each bill entry the time-sequenced history row of the attendance
 * rule that applies to it. matchProcess works in two passes over the bill context. First,
 * getAllRuleBoIdByPlan derives a rule business id for each duty info from its matched plan and the
 * attendance file version valid on the engine date. All history rows for those ids between the
 * context's minimum and maximum dates are then loaded in one query, and setRuleToDutyInfo repeats
 * the derivation to pick each day's row from that array. Both getResult overloads read the stored
 * rule rows back as a map keyed by duty date.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * this class will match rule info for service
 *
 */
public class UnifyEntryRuleService
        extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyEntryRuleService.class);

    /**
     * constructor
     *
     * @param operator operator
     */
    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess(){
        long costStart = System.currentTimeMillis();
        // build rule for service
        List<Long> planRuleBoIds = new ArrayList<>(10);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            planRuleBoIds.addAll(getAllRuleBoIdByPlan(billServiceResult));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryRuleService.matchProcess> 规则boid集合:{}", planRuleBoIds);
        }

        // get his rules by rule boIds
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        // 加上所有规则时序数据
        DynamicObject[] rules = UnifyBillCommonHelper.getAllSeqHisDys(ruleEnum.getEntityNumber(),
                getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
                getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), Sets.newHashSet(planRuleBoIds));

        // match rule
        matchToBillBaseByRuleList(rules);
        long costEnd = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnifyEntryRuleService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}",
                    costStart, costEnd, costEnd - costStart);
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                 Date dutyDateQueryEndTime) {
        // A null helper result becomes an empty map. Otherwise each duty info maps its date to its
        // stored rule row in list order, and a later duplicate date overwrites an earlier one.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,
                dutyDateQueryStartTime, dutyDateQueryEndTime, null, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // The HashMap::putAll combiner runs only for parallel streams; on this sequential list
            // stream, the LinkedHashMap supplier and accumulator alone build the result.
            return matchResult.stream()
                    .collect(LinkedHashMap::new, (m1, v1) -> m1.put(v1.getDutyDate(),
                            v1.getMatchRuleDy()), HashMap::putAll);
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Uses the same date-to-rule mapping as the time-window overload, but duty infos are found
        // by bill id and entry index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(
                billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream()
                    .collect(LinkedHashMap::new, (m1, v1) -> m1.put(v1.getDutyDate(),
                            v1.getMatchRuleDy()), HashMap::putAll);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * get rule list from billServiceResult
     * 获取rule规则id bo Id，注意不是his的id
     *
     * @param billServiceResult billServiceResult
     * @return rule id list
     */
    private List<Long> getAllRuleBoIdByPlan(UnifyBillResult billServiceResult) {
        List<Long> planRuleBoIds = new ArrayList<>(10);
        // The map is keyed by attendance file business id, as the lookup below uses it, and each
        // value is that file's list of versions.
        Map<Long, List<DynamicObject>> attFileVersionIdAndDy = UnifyBillCommonHelper.getAttFileVersionIdAndDy(
                getOperator());
        BillAttFileService attFileService = BillAttFileService.getInstance();
        for (UnifyBillEntryResult billServiceEntryResult :
                billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult billServiceResultDutyInfo :
                    billServiceEntryResult.getDutyInfos()) {
                // 如果跨天班次根据班次执行日期，否则根据执行人日期
                Date engineQueryDate = billServiceResultDutyInfo.getEntryMainDutyDate();
                // setRuleToDutyInfo uses the same fallback, so both passes derive the same rule id
                // for a given duty info.
                engineQueryDate = engineQueryDate == null ? billServiceResultDutyInfo.getDutyDate() : engineQueryDate;
                DynamicObject matchEngineAttFileVersion =
                        attFileService.getAttFileVersionByDate(attFileVersionIdAndDy.get(
                                billServiceResult.getAttFileBoId()), engineQueryDate);
                // One id is added per duty info, duplicates included.
                planRuleBoIds.add(UnifyBillCommonHelper.getRuleBoIdByPlanDy(
                        billServiceResultDutyInfo.getMatchPlanDy(),
                        WTCDateUtils.toLocalDate(engineQueryDate),
                        matchEngineAttFileVersion, getOperator()));
            }
        }
        return planRuleBoIds;
    }


    private void matchToBillBaseByRuleList(final DynamicObject[] allRules) {
        // Every entry of every bill is matched against this same loaded array.
        LOG.info("UnifyEntryRuleService.matchToBillBaseByRuleList> allRules.length = {}", allRules.length);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult
                    .getEntryResultList()) {
                // set rule for time
                setRuleToDutyInfo(allRules, billServiceEntryResult, billServiceResult.getAttFileBoId());
            }
        }
    }

    private void setRuleToDutyInfo(DynamicObject[] allRules, UnifyBillEntryResult billServiceEntryResult,
                                   long attFileBoId) {
        Map<Long, List<DynamicObject>> attFileVersionIdAndDy = UnifyBillCommonHelper.getAttFileVersionIdAndDy(
                getOperator());
        BillAttFileService attFileService = BillAttFileService.getInstance();
        for (UnifyBillDutyInfoResult billServiceResultDutyInfo :
                billServiceEntryResult.getDutyInfos()) {
            // 单据日期(一般等于班次的开始日期，也可以不相等，比如开始时间是21:00-03:00，那么班次执行日期可能就不等于单据日期)
            Date queryDate = billServiceResultDutyInfo.getDutyDate();
            // 执行人当前日期
            Date engineQueryDate = billServiceResultDutyInfo.getEntryMainDutyDate();
            // 如果无该属性值，则使用 dutyDate 进行匹配
            engineQueryDate = engineQueryDate == null ? billServiceResultDutyInfo.getDutyDate() : engineQueryDate;
            DynamicObject matchEngineAttFileVersion =
                    attFileService.getAttFileVersionByDate(attFileVersionIdAndDy.get(attFileBoId),
                            engineQueryDate);
            // This repeats the derivation in getAllRuleBoIdByPlan with the same inputs, so the id
            // found here is one of those whose history rows were loaded.
            Long ruleBoId = UnifyBillCommonHelper.getRuleBoIdByPlanDy(billServiceResultDutyInfo.getMatchPlanDy(),
                    WTCDateUtils.toLocalDate(engineQueryDate), matchEngineAttFileVersion,
                    getOperator());
            // no rule match this plan
            if (ruleBoId.equals(0L)) {
                // A day with no rule is skipped and keeps whatever rule row it already held.
                LOG.info("UnifyEntryRuleService.setRuleToDutyInfo> not match");
                continue;
            }
            // 根据ruleBoId 和 单据日期(一般等于班次的开始日期，也可以不相等，比如开始时间是21:00-03:00，那么班次执行日期可能就不等于单据日期),快速获取到 匹配上的规则时序数据
            DynamicObject ruleHisDy = UnifyBillCommonHelper.getSeqHisDyByDate(ruleBoId,
                    queryDate, Lists.newArrayList(allRules));
            // The history row is chosen by the duty date while the rule id came from the engine
            // date. A cross-day shift therefore takes its rule id from the file version valid on
            // its main duty date but the rule version valid on its duty date. A null row is still
            // stored below, replacing any earlier value.
            LOG.info("UnifyEntryRuleService.setRuleToDutyInfo>  ruleHisDy == null?={}", (ruleHisDy == null));

            // 对单据的当天班次信息赋值匹配的规则时序数据
            billServiceResultDutyInfo.setMatchRuleDy(ruleHisDy);
        }

    }

}
