/*
 * Builds the plan rule-engine results for a unified apply bill operator and caches them in the
 * operator's shared common info. getRuleEngine, on a cache miss, gathers three maps keyed by
 * attendance-file ids: file versions, the plans matched for each file, and the dates to query. It
 * passes them with the bill's plan scene to BillPlanService and stores the returned list. Plans
 * are read from the bill results only after the matchAllPlan call-chain step has run.
 */
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <li>此处依赖了curOperator的某些属性
 */
public class UnifyApplyBillEngineHelper {

    private static final Log LOG = LogFactory.getLog(UnifyApplyBillEngineHelper.class);

    protected List<PlanRuleEngineOutParam> getRuleEngine(WtcAbstractUnityBillOperator curOperator) {
        // Only a null value triggers the lookup, so a previously stored empty list is returned as
        // is and the service runs at most once per context.
        if(curOperator.getInfoContext().getUnifyBillCommonInfo().getPlanRuleEngineOutParam()==null) {
            BillPlanService service = new BillPlanService();
            Map<Long, List<DynamicObject>> attFileVersionIdAndDy = UnifyBillCommonHelper.getAttFileVersionIdAndDy(curOperator);
            Map<Long, List<DynamicObject>> attFileBoIdAndPlanDy = getContextAllPlan(curOperator);
            Map<Long, List<LocalDate>> attFileBoIdAndQueryDate = getAttFileBoIdAndQueryDateMapping(curOperator);
            List<PlanRuleEngineOutParam> ruleDyInEngine = service.getRuleDyInEngine(attFileBoIdAndPlanDy, attFileVersionIdAndDy, attFileBoIdAndQueryDate, curOperator.getUnifyBillEnum().getPlanSceneEnum());
            curOperator.getInfoContext().getUnifyBillCommonInfo().setPlanRuleEngineOutParam(ruleDyInEngine);
        }
        return curOperator.getInfoContext().getUnifyBillCommonInfo().getPlanRuleEngineOutParam();
    }

    /**
     * Bill results sharing an attFileBoId append to one list, and duplicates are kept: for
     * example, two results for the same file whose single duty each falls on day D give [today, D,
     * today, D].
     */
    private Map<Long,List<LocalDate>> getAttFileBoIdAndQueryDateMapping(WtcAbstractUnityBillOperator curOperator) {
        Map<Long,List<LocalDate>> reqs = new HashMap<>(16);
        for(UnifyBillResult unifyBillResult : curOperator.getInfoContext().getBillResult()){
            long attFileBoId = unifyBillResult.getAttFileBoId();
            List<LocalDate> queryDateInBo = reqs.computeIfAbsent(attFileBoId, k -> new ArrayList<LocalDate>(10));
            // Today is added for every bill result, even one without entries or duty infos, so
            // each file gets at least one query date.
            queryDateInBo.add(LocalDate.now());
            List<UnifyBillEntryResult> entryResultList = unifyBillResult.getEntryResultList();
            if (WTCCollections.isEmpty(entryResultList)) {
                continue;
            }
            for(UnifyBillEntryResult unifyBillEntryResult : entryResultList) {
                List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
                if (WTCCollections.isEmpty(dutyInfos)) {
                    continue;
                }
                for(UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
                    Date entryMainDutyDate = dutyInfo.getEntryMainDutyDate();
                    // The entry's main duty date is preferred; the duty date is the fallback when
                    // it is null.
                    entryMainDutyDate = entryMainDutyDate == null ? dutyInfo.getDutyDate() : entryMainDutyDate;
                    queryDateInBo.add(WTCDateUtils.toLocalDate(entryMainDutyDate));
                }
            }
        }
        return reqs;
    }

    private Map<Long,List<DynamicObject>> getContextAllPlan(WtcAbstractUnityBillOperator curOperator) {
        // Runs the matchAllPlan step only if it has not yet been invoked on this context, because
        // the plans read below are filled in by that step.
        if(!curOperator.getInfoContext().hasInvokeCall(UnifyCallChainEnum.matchAllPlan)){
            curOperator.invokeEvent(Lists.newArrayList(UnifyCallChainEnum.matchAllPlan));
        }
        Map<Long,List<DynamicObject>> contextPlan = Maps.newHashMapWithExpectedSize(10);
        List<UnifyBillResult> billServiceInfoList = curOperator.getInfoContext().getBillResult();
        for(UnifyBillResult billServiceResult : billServiceInfoList){
            // put overwrites, so when several bill results share an attFileBoId the last one's
            // plan list wins.
            contextPlan.put(billServiceResult.getAttFileBoId(),billServiceResult.getAllPlanInAttFile());
        }
        return contextPlan;
    }
}
