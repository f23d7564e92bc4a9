package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;

public interface IPlanRuleEngineService {


    /**
     * 批量调用规则引擎
     *
     * @param planScene    对应计划规则集中场景
     * @param requestParam 规则引擎入参
     * @return 规则引擎返回结果
     */
    List<PlanRuleEngineOutParam> batchCallRuleEngine(PlanSceneEnum planScene, List<PlanRuleEngineInParam> requestParam);


    /**
     * 从规则引擎返回结果中提取结果
     *
     * @param ruleEngineOutParam 规则引擎返回结果
     * @param attfile            人员档案信息
     * @return 规则引擎结果
     */
    @Deprecated
    Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> ruleEngineOutParam, DynamicObject attfile);


    /**
     * 从规则引擎返回结果中提取结果
     *
     * @param ruleEngineOutParam 规则引擎返回结果
     * @param attfile            人员档案信息
     * @param date               日期
     * @param bu                 业务单元
     * @return 规则引擎结果
     */
    Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> ruleEngineOutParam, DynamicObject attfile, Date date, DynamicObject bu);
}
