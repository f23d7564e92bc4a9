package kd.wtc.wtbs.business.ruleengine;

import java.util.List;
import java.util.Map;

public interface IRuleEngineQueryService {

    /**
     * 查询规则引擎配置
     * @param planId 方案ID列表
     * @return <planId, ruleset>
     */
    Map<Long, String> queryRuleEngineAssociation(List<Long> planId);
}
