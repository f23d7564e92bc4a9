/*
 * Carries the inputs of a bill's limit-condition check from caller to evaluator: the list of
 * unified calculation rules, a map from duty-info results to their rule lists, the bill's business
 * context, and the bundle of limit-condition expressions. Each setter stores the reference it
 * receives as is, with no copy or check, so later changes to a passed list or map show through the
 * getter.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * 到点计算限制条件
 */
public class RuleConditionBillLimitDto {

	/**
	 * 统一计算标准信息
	 */
	private List<MatchRuleCal> matchRuleCalLists;
	/**
	 * 统一计算标识和统一计算标准映射
	 */
	private Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap;
	/**
	 * 表单数据业务上下文
	 */
	private UnifyBillInfoContext unifyBillInfoContext;

	/**
	 * 跟单据关联的限制条件表达式
	 */
	protected LimitConditionExpBundle expDataBundle;


	public List<MatchRuleCal> getMatchRuleCalLists() {
		return matchRuleCalLists;
	}
	public void setMatchRuleCalLists(List<MatchRuleCal> matchRuleCalLists) {
		this.matchRuleCalLists = matchRuleCalLists;
	}
	public Map<UnifyBillDutyInfoResult,List<MatchRuleCal>> getRuleCalIdAndMatchRuleCalMap() {
		return ruleCalIdAndMatchRuleCalMap;
	}
	public void setRuleCalIdAndMatchRuleCalMap(
			Map<UnifyBillDutyInfoResult,List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap) {
		this.ruleCalIdAndMatchRuleCalMap = ruleCalIdAndMatchRuleCalMap;
	}
	public UnifyBillInfoContext getUnifyBillInfoContext() {
		return unifyBillInfoContext;
	}
	public void setUnifyBillInfoContext(UnifyBillInfoContext unifyBillInfoContext) {
		this.unifyBillInfoContext = unifyBillInfoContext;
	}

	/**
	 * The bundle field is protected, so subclasses may read or replace it directly without these
	 * accessors.
	 */
	public LimitConditionExpBundle getExpDataBundle() {
		return expDataBundle;
	}

	public void setExpDataBundle(LimitConditionExpBundle expDataBundle) {
		this.expDataBundle = expDataBundle;
	}
}
