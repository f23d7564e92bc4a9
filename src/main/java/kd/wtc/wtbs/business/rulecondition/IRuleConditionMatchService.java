package kd.wtc.wtbs.business.rulecondition;

import java.util.List;

/**
 *
 * 规则条件参数匹配service
 *
 */
public interface IRuleConditionMatchService {

    /**
     * 规则条件参数匹配
     * @param ruleConditionRetrievalList 规则条件参数匹配参数
     */
    void matchRuleCondition(List<RuleConditionRetrieval> ruleConditionRetrievalList);
}
