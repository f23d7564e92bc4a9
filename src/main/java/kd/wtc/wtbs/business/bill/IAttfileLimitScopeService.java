/*
 * Declares how attendance file limit scopes are matched against JSON limit conditions, one at a
 * time or in batch, and how version scopes are looked up by id and attendance person.
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;

/**
 * 考勤档案限定范围服务
 */
public interface IAttfileLimitScopeService {

    boolean matchLimit(AttfileLimitScope scope, String conditionJson);

    /**
     * Each overload adds an optional argument: first a limit expression bundle, then the retrieval
     * dimension values.
     */
    boolean matchLimit(AttfileLimitScope scope, String conditionJson, LimitConditionExpBundle limitBundle);

    boolean matchLimit(AttfileLimitScope scope, String conditionJson, LimitConditionExpBundle limitBundle,
        RuleConditionValues retrievalDimension);

    /**
     * The result maps each MatchRuleCal to a Boolean match outcome.
     */
    Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList);

    Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList, LimitConditionExpBundle limitBundle);

    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> attpersonList);
}
