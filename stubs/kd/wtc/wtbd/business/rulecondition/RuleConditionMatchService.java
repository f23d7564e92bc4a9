// Stand-in for the platform class kd.wtc.wtbd.business.rulecondition.RuleConditionMatchService (app wtbd): evaluates the rule conditions of each retrieval it is handed.
package kd.wtc.wtbd.business.rulecondition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;

/**
 * For each retrieval that needs a match: a condition already decided by the caller (paramResultMap, keyed by
 * name_param) keeps that result; otherwise its value comes from the standard retrieval registered for its param, or
 * from paramValueMap, and is compared by the comparator of its param type. The expression then gives matchResult.
 */
public class RuleConditionMatchService implements IRuleConditionMatchService {

    @Override
    public void matchRuleCondition(List<RuleConditionRetrieval> retrievals) {
        if (retrievals == null) {
            return;
        }
        for (RuleConditionRetrieval retrieval : retrievals) {
            AccessDto accessDto = retrieval.getAccessDto();
            if (!retrieval.isNeedExecuteMatch() || accessDto == null || accessDto.getConditionList() == null) {
                continue;
            }
            Map<String, Boolean> results = new HashMap<>(16);
            for (ConditionDto dto : accessDto.getConditionList()) {
                String uniqueKey = RuleConditionCommonService.getConditionParamUniqueKey(dto);
                Boolean decided = retrieval.getParamResultMap() == null ? null : retrieval.getParamResultMap().get(uniqueKey);
                if (decided != null) {
                    results.put(dto.getName(), decided);
                    continue;
                }
                ThreeFunction<ConditionDto, Object, Map<String, Boolean>> func =
                        RuleConditionResultMatchService.getParamMatchFunc(dto.getParamType());
                if (func == null) {
                    results.put(dto.getName(), Boolean.TRUE);
                } else {
                    func.apply(dto, valueOf(retrieval, dto), results);
                }
            }
            retrieval.setMatchResult(RuleConditionResultMatchService.getMatchResult(accessDto.getConditionExpressStr(), results));
        }
    }

    private static Object valueOf(RuleConditionRetrieval retrieval, ConditionDto dto) {
        if (retrieval.getStandardRetrievals() != null) {
            for (RuleConditionStandardRetrieval standard : retrieval.getStandardRetrievals()) {
                if (dto.getParam() != null && dto.getParam().equals(standard.getConditionParamKey())) {
                    return standard.getRetrievalFunc().apply(standard.getRetrievalObj());
                }
            }
        }
        Map<String, Object> values = retrieval.getParamValueMap();
        if (values == null) {
            return null;
        }
        Object value = values.get(RuleConditionCommonService.getConditionParamUniqueKey(dto));
        return value != null ? value : values.get(dto.getParam());
    }
}
