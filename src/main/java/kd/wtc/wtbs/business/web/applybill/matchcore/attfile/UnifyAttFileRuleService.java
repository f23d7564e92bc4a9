/*
 * Matches every att file in the bill context to the rules of its plans, as the step of the unified
 * bill check chain tagged matchAllRule. matchProcess first maps each plan in every bill result to
 * a rule boid, using the att file version valid today. It then loads all history versions of those
 * rules in one query over the full end-date range. Each bill result then gets two values: a flat
 * list of matching rule versions, and a map from its plan grouping's keys to rule versions.
 * getResult hands back the flat list for a given att file boid; the plan lists on each bill result
 * must already be filled.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 校验单据申报的假期/加班类型与申请日期时，获取员工档案匹配的假期/加班规则
 */
public class UnifyAttFileRuleService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFileRuleService.class);

    public UnifyAttFileRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        //规则的版本boid
        Set<Long> planRuleBoIds = Sets.newHashSetWithExpectedSize(16);
        BillAttFileService attFileService = BillAttFileService.getInstance();
        LocalDate today = LocalDate.now();
        // In the first pass, the att file version valid today is picked from each file's version
        // list, and every plan of the file is turned into a rule boid against that version. The
        // set drops boids shared by several files or plans, so the query below asks once per rule.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> attFileInOneBo = UnifyBillCommonHelper.getAttFileVersionIdAndDy(getOperator()).get(billResult.getAttFileBoId());
            DynamicObject attFileVersionByDate = attFileService
                    .getAttFileVersionByDate(attFileInOneBo, WTCDateUtils.toDate(today));
            // 1.获取档案下所有方案对应的规则boid
            for (DynamicObject planDy : billResult.getAllPlanInAttFile()) {
                planRuleBoIds.add(UnifyBillCommonHelper.getRuleBoIdByPlanDy(planDy, today, attFileVersionByDate,
                        getOperator()));
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("UnifyAttFileRuleService.matchProcess> 方案下的规则boid:{}", JSON.toJSONString(planRuleBoIds));
        }
        // The rule entity to query comes from the operator's bill enum through its plan enum, so
        // the entity read depends on the bill type being processed.
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        // 2. 查询方案下所有规则版本
        DynamicObject[] rules = UnifyBillCommonHelper
                .getAllSeqHisDys(ruleEnum.getEntityNumber(), WTCHisServiceHelper.getMinEndDate(),
                        WTCHisServiceHelper.getMaxEndDate(), planRuleBoIds);
        LOG.info("UnifyAttFileRuleService.matchProcess> 查询的规则大小：{}", rules.length);
        // The second pass filters the one shared rules array for each bill result instead of
        // querying per file. Both values must be set here, because getResult returns the flat list
        // and the type-matching step reads the grouped map.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            //先按照方案+员工档案获取rule规则
            List<DynamicObject> ruleDysByAllPlan = getRuleDysByAllPlan(getOperator(), rules, billServiceResult);
            LOG.info("UnifyAttFileRuleService.matchProcess> ruleDysByAllPlan.size = {}", ruleDysByAllPlan.size());
            // 3.规则按人员版本分组
            billServiceResult.setAllRuleInAttFile(ruleDysByAllPlan);
            billServiceResult.setRuleInAttFileVersionGroup(getRuleDysByAllPlanVersion(getOperator(), rules,
                    billServiceResult));
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFileRuleService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd,
                (costEnd - costStart));

    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllRule;
    }

    /**
     * Returns the flat rule list of the first bill result whose att file boid equals the argument,
     * or an empty list when none matches.
     */
    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if(attFileBoId == billServiceResult.getAttFileBoId()){
                return billServiceResult.getAllRuleInAttFile();
            }
        }
        return Collections.emptyList();
    }

    private List<DynamicObject> getRuleDysByAllPlan(WtcAbstractUnityBillOperator operator, DynamicObject[] rules,
            UnifyBillResult billServiceResult) {
        BillAttFileService attFileService = BillAttFileService.getInstance();
        LocalDate today = LocalDate.now();
        List<DynamicObject> attFileInOneBo = UnifyBillCommonHelper.getAttFileVersionIdAndDy(getOperator())
                .get(billServiceResult.getAttFileBoId());
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(10);
        LOG.info("UnifyAttFileRuleService.getRuleDysByAllPlan> rules.size = {}", rules.length);
        for (DynamicObject planDy : billServiceResult.getAllPlanInAttFile()) {
            LOG.info("UnifyAttFileRuleService.getRuleDysByAllPlan> planDy.pkId = {}", planDy.getPkValue());
            // The boid is recomputed per plan with the same today-based version lookup as the
            // first pass, so it is one of the boids already in the queried set.
            Long ruleBoIdByPlanDy = UnifyBillCommonHelper
                    .getRuleBoIdByPlanDy(planDy, today,
                            attFileService.getAttFileVersionByDate(attFileInOneBo, WTCDateUtils.toDate(today)),
                            operator);
            if (LOG.isInfoEnabled()) {
                LOG.info("UnifyAttFileRuleService.getRuleDysByAllPlan> ruleBoIdByPlanDy = {}", ruleBoIdByPlanDy);
            }
            // Every history version with that boid is kept. A boid reached by two plans adds its
            // versions twice; e.g. two plans on one rule with three versions give six entries.
            for (DynamicObject ruleDy : rules) {
                if (ruleBoIdByPlanDy.equals(ruleDy.getLong("boid"))) {
                    result.add(ruleDy);
                }
            }
        }
        return result;
    }

    /**
     * 方案下的规则按人员版本分组
     */
    private Map<Long, List<DynamicObject>> getRuleDysByAllPlanVersion(WtcAbstractUnityBillOperator operator,
            DynamicObject[] rules, UnifyBillResult billServiceResult) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(10);
        LOG.info("UnifyAttFileRuleService.getRuleDysByAllPlanVersion> rules.size = {}", rules.length);
        BillAttFileService attFileService = BillAttFileService.getInstance();
        LocalDate today = LocalDate.now();
        // Keys are copied from the plan grouping. A group with no plans never reaches the put and
        // so gets no entry. All plans of one group pile their rules into one shared list, which is
        // re-put unchanged after each plan.
        billServiceResult.getPlanInAttFileVersionGroup().forEach((k, v) -> {
            List<DynamicObject> attFileInOneBo = UnifyBillCommonHelper.getAttFileVersionIdAndDy(getOperator())
                    .get(billServiceResult.getAttFileBoId());
            List<DynamicObject> tempList = new ArrayList<>(10);
            for (DynamicObject planDy : v) {
                // The boid is resolved with the version valid today, not with the version the
                // group key stands for, so every group maps its plans to rules with the same date.
                Long ruleBoIdByPlanDy = UnifyBillCommonHelper
                        .getRuleBoIdByPlanDy(planDy, today,
                                attFileService.getAttFileVersionByDate(attFileInOneBo, WTCDateUtils.toDate(today)),
                                operator);
                for (DynamicObject ruleDy : rules) {
                    if (ruleBoIdByPlanDy.equals(ruleDy.getLong("boid"))) {
                        tempList.add(ruleDy);
                    }
                }
                result.put(k, tempList);
            }
        });
        return result;
    }
}
