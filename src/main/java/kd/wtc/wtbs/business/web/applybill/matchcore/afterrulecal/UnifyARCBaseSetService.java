/*
 * Attaches, to each duty day of the bills being unified, the base-setting record named by the
 * rule-calculation entry matched for that day. matchProcess works in three steps over the bill
 * results held in the bill info context: collect base-setting ids from every matched rule entry,
 * load those records once for the context's min-to-max date span, then assign each day a record
 * chosen by id and duty date. The two getResult overloads read the assigned values back as
 * duty-date maps, so they reflect only what matchProcess has stored on the duty infos.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 规则计算后获取基础设置信息
 */
public class UnifyARCBaseSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyARCBaseSetService.class);

    public UnifyARCBaseSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // A set, so an id shared by many duty days or bills is queried only once.
        Set<Long> boIds = Sets.newHashSetWithExpectedSize(16);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            getBaseSetBoIdsByRule(boIds, billServiceResult);
        }
        // The entity to load comes from the operator's bill enum through the plan, rule and
        // rule-calculation entry enums, the same chain used when collecting the ids.
        UnifyBaseSetEnum baseSetEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum();
        // One batch load covering every collected id and the whole date span of the context, so
        // the per-day matching later needs no further queries.
        DynamicObject[] allSetDys = UnifyBillCommonHelper.getAllSeqHisDys(baseSetEnum.getEntityNumber(), getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
                getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), boIds);
        matchToBillBaseByBaseSetList(allSetDys);
        long costEnd = System.currentTimeMillis();
        // cost is elapsed milliseconds, e.g. costStart 1000 and costEnd 1250 log cost=250.
        LOG.info("UnifyARCBaseSetService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, (costEnd - costStart));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchBaseSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        // Picks the duty infos of one attendance file within the given date window and type, then
        // maps each duty date to its base setting.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId,
                getBillInfoContext().getBillResult());
        if(matchResult != null){
            // A sequential collect into a LinkedHashMap keeps list order; if two infos share a
            // date the later wins, and a day with no base setting maps to null. The
            // HashMap::putAll combiner only runs for parallel streams.
            return matchResult.stream().collect(LinkedHashMap::new, (resultMap, dutyInfo) -> { DynamicObject object = resultMap.put(dutyInfo.getDutyDate(), dutyInfo.getMatchBaseSet()); }, HashMap::putAll);
        }
        // A null match gives an immutable empty map, unlike the mutable map built above.
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same mapping as the other overload, but the duty infos are picked by bill id and entry
        // index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if(matchResult != null){
            return matchResult.stream().collect(LinkedHashMap::new, (resultMap, dutyInfo) -> { DynamicObject object = resultMap.put(dutyInfo.getDutyDate(), dutyInfo.getMatchBaseSet()); }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    /**
     * 匹配到规则中的基础设置BoId
     */
    private void getBaseSetBoIdsByRule(Set<Long> boIds, UnifyBillResult billServiceResult) {
        UnifyRuleCalEntryEnum ruleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        // Walks every entry and duty day of one bill; days without a matched rule entry add
        // nothing.
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject ruleDy = dutyInfo.getMatchRuleCalDy();
                if (ruleDy != null) {
                    boIds.add(HistoryEntityUtils.getDynamicObjectFieldId(ruleDy, ruleCalEntryEnum.getBaseSet()));
                }
            }
        }
    }

    /**
     * 给单据的日期信息赋基础设置-从基础设置列表中获取
     */
    private void matchToBillBaseByBaseSetList(DynamicObject[] allBaseSetArr) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                setBaseSetToDutyInfo(allBaseSetArr, entryResult);
            }
        }
    }

    private void setBaseSetToDutyInfo(DynamicObject[] allBaseSetArr, UnifyBillEntryResult entryResult) {
        UnifyRuleCalEntryEnum ruleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
            DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
            // Days with no matched rule entry, or whose rule holds base-setting id 0, are skipped
            // and keep whatever base setting they already had.
            if (ruleEntryDy == null) {
                continue;
            }
            long typeIdFromRule = HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryDy, ruleCalEntryEnum.getBaseSet());
            Date queryDate = dutyInfo.getDutyDate();
            if (typeIdFromRule == 0) {
                continue;
            }
            // The helper chooses from the preloaded records using the rule's base-setting id and
            // this day's duty date; the list is rebuilt from the array for each day.
            DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryDy, ruleCalEntryEnum.getBaseSet()), queryDate, Lists.newArrayList(allBaseSetArr));
            dutyInfo.setMatchBaseSet(baseSet);
        }
    }

}
