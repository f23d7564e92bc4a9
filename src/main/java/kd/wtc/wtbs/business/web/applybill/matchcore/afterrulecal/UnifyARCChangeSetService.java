/*
 * Attaches, to each duty day of the bills being unified, the change-setting record named by the
 * rule-calculation entry matched for that day. matchProcess first gathers change-setting ids from
 * the matched rule entries of every bill, loads those records in one batch for the context's
 * min-to-max date span, then sets each day's change setting from that batch by id and duty date.
 * The getResult overloads turn those stored values into maps keyed by duty date, either for one
 * attendance file in a date window or for one bill entry, so they only return what matchProcess
 * has assigned.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import com.alibaba.fastjson.JSON;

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
import kd.wtc.wtbs.common.enums.bill.unify.UnifyChangeSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 规则计算后获取变更设置信息
 */
public class UnifyARCChangeSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyARCChangeSetService.class);

    public UnifyARCChangeSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // A set, so an id repeated across duty days or bills is loaded once.
        Set<Long> boIds = Sets.newHashSetWithExpectedSize(10);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            getChangeSetBoId(boIds, billServiceResult);
        }
        // The isInfoEnabled guard skips serializing the id set to JSON when info logging is off.
        if (LOG.isInfoEnabled()) {
            LOG.info("WtcApplyBillMatchResultHelper.matchChangeSetInfo> 匹配变更配置，boid集合为{}", JSON.toJSONString(boIds));
        }
        // The change-setting entity is reached through the same enum chain (bill, plan, rule,
        // rule-calculation entry) that names the rule field read below.
        UnifyChangeSetEnum changeSetEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getChangeSetEnum();
        // One query over all collected ids and the whole date span, so assigning per day needs no
        // more loads.
        DynamicObject[] allSetDys = UnifyBillCommonHelper.getAllSeqHisDys(changeSetEnum.getEntityNumber(), getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
                getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), boIds);
        matchToBillBaseByChangeSetList(allSetDys);
        long costEnd = System.currentTimeMillis();
        // cost is elapsed milliseconds, e.g. start 2000 and end 2080 log cost=80.
        LOG.info("UnifyARCChangeSetService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, (costEnd - costStart));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchChangeSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        // Selects duty infos of one attendance file by date window and type, then maps each duty
        // date to its change setting.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId,
                getBillInfoContext().getBillResult());
        if(matchResult != null){
            // Sequential collect keeps list order in the LinkedHashMap; a repeated date keeps the
            // later value, a day without a change setting maps to null, and the putAll combiner is
            // used only by parallel streams.
            return matchResult.stream().collect(LinkedHashMap::new, (resultMap, dutyInfo) -> { DynamicObject object = resultMap.put(dutyInfo.getDutyDate(), dutyInfo.getMatchChangeSet()); }, HashMap::putAll);
        }
        // For a null match the caller gets an immutable empty map rather than null.
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same date-to-change-setting map, with the duty infos chosen by bill id and entry index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if(matchResult != null){
            return matchResult.stream().collect(LinkedHashMap::new, (resultMap, dutyInfo) -> { DynamicObject object = resultMap.put(dutyInfo.getDutyDate(), dutyInfo.getMatchChangeSet()); }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    private void getChangeSetBoId(Set<Long> boIds, UnifyBillResult billServiceResult) {
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
                // Reads the change-setting field of the matched rule entry, not the base-setting
                // field, for each day that has a rule.
                if (ruleEntryDy != null) {
                    boIds.add(HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryDy, unifyRuleCalEntryEnum.getFieldChangeSetInRule()));
                }
            }
        }
    }

    /**
     * 给单据的日期信息赋变更设置-从变更设置列表中获取
     */
    private void matchToBillBaseByChangeSetList(DynamicObject[] allBaseSetArr) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                setChangeSetToDutyInfo(allBaseSetArr, entryResult);
            }
        }
    }

    private void setChangeSetToDutyInfo(DynamicObject[] allBaseSetArr, UnifyBillEntryResult entryResult) {
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
            DynamicObject ruleEntryDy = dutyInfo.getMatchRuleCalDy();
            // A day is left unchanged when it has no matched rule entry or the rule's
            // change-setting id is 0.
            if (ruleEntryDy == null) {
                continue;
            }
            long typeIdFromRule = HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryDy, unifyRuleCalEntryEnum.getFieldChangeSetInRule());
            Date queryDate = dutyInfo.getDutyDate();
            if (typeIdFromRule == 0) {
                continue;
            }
            // The helper chooses among the preloaded records by this id and the day's duty date; a
            // fresh list is built from the array for each day.
            DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryDy, unifyRuleCalEntryEnum.getFieldChangeSetInRule()), queryDate,
                    Lists.newArrayList(allBaseSetArr));
            dutyInfo.setMatchChangeSet(baseSet);
        }
    }

}
