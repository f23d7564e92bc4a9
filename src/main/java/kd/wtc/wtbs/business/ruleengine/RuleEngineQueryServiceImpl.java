/*
 * Looks up rule associations for a list of plan ids and returns them as a map from plan id to
 * ruleset string. Both fields are read from the wtp_ruleassociation entity in one filtered query,
 * and the instance is shared through a lazily initialized holder.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则引擎配置查询
 */
public class RuleEngineQueryServiceImpl implements IRuleEngineQueryService {

    private final static String PLANID = "planid";
    private final static String RULESET = "ruleset";

    /**
     * The nested holder class is initialized on the first getInstance() call, and that creates the
     * single instance.
     */
    private static class RuleEngineQueryInstance {
        private static final RuleEngineQueryServiceImpl singleton = new RuleEngineQueryServiceImpl();
    }

    public static RuleEngineQueryServiceImpl getInstance() {
        return RuleEngineQueryInstance.singleton;
    }

    @Override
    public Map<Long, String> queryRuleEngineAssociation(List<Long> planId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        // Selects only the planid and ruleset columns and keeps rows whose planid is in the given
        // list.
        DynamicObject[] dys = helper.queryOriginalArray(RuleEngineQueryServiceImpl.PLANID + ", " + RuleEngineQueryServiceImpl.RULESET,
            new QFilter[]{new QFilter(RuleEngineQueryServiceImpl.PLANID, "in", planId)});
        // Collectors.toMap throws IllegalStateException if two rows share the same plan id. If no
        // rows match, the result is an empty map.
        return Arrays.stream(dys).collect(Collectors.toMap(d -> d.getLong(RuleEngineQueryServiceImpl.PLANID), d -> d.getString(RuleEngineQueryServiceImpl.RULESET)));
    }
}
