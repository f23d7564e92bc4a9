/*
 * Tests two rule-engine services against stored entities: the lookup that maps plan ids to rule
 * sets, and a full rule-engine call. The association test saves three rows and checks that a
 * lookup by plan ids returns only the stored ones, keyed by plan id. The engine test stores an
 * attendance file and a policy with two filtered rules. It then calls the engine with that file as
 * input and checks that only the rule whose org list holds the file's org matches, with the
 * policy's default results reported alongside.
 */
package kd.wtc.wtbs.business.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RuleEngineQueryServiceImplTest {

    /**
     * Saves one association row linking a plan id to a rule-set number through the HR helper, so
     * the query service can read it back.
     */
    private static void association(long planId, String ruleSet) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_ruleassociation");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("planid", planId);
        d.set("ruleset", ruleSet);
        h.saveOne(d);
    }

    @Test
    public void planRuleSetsAreAssociated() {
        RequestContext.get().setCurrUserId(1L);
        association(1L, "RS_A");
        association(2L, "RS_B");
        association(3L, "RS_C");
        // Id 4 has no stored row, so it is left out of the map rather than mapped to null, giving
        // two entries.
        Map<Long, String> map = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Arrays.asList(1L, 3L, 4L));
        assertEquals(2, map.size());
        assertEquals("RS_A", map.get(1L));
        assertEquals("RS_C", map.get(3L));
        // An id with no row yields an empty map, not an exception.
        assertTrue(RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Collections.singletonList(9L)).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ruleEngineCallReachesThePolicyRules() {
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("org", 101L);
        files.saveOne(file);

        HRBaseServiceHelper h = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject policy = h.generateEmptyDynamicObject();
        policy.set("defaultresults", "{\"plan\":\"P0\"}");
        DynamicObjectCollection rules = policy.getDynamicObjectCollection("entryrulelist");
        // Each pair is an org list for an "in" condition and the plan that rule yields; the file's
        // org 101 is in the first list only, so only P1 should match.
        String[][] defs = {{"101,102", "P1"}, {"103", "P2"}};
        for (String[] def : defs) {
            DynamicObject r = new DynamicObject(rules.getDynamicObjectType());
            // One condition named 1 tests the org field reached through the attfile input against
            // the list, and the express string refers to it by that name.
            r.set("filtercondition", "{\"conditionList\":[{\"name\":\"1\",\"param\":\"attfile.wtp_attfilebase.org\",\"operators\":\"in\",\"value\":\""
                    + def[0] + "\"}],\"conditionExpressStr\":\"1\"}");
            r.set("results", "{\"plan\":\"" + def[1] + "\"}");
            rules.add(r);
        }
        // The id read from the saved object is used to restrict the call to this policy.
        long policyId = ((DynamicObject) h.saveOne(policy)).getLong("id");

        Map<String, Object> request = new HashMap<>();
        request.put("sceneNumber", "wtc_plan");
        // The key attfile is the first segment of the conditions' param path.
        request.put("inputParams", Collections.singletonMap("attfile", file));
        request.put("executePolicyIds", Collections.singletonList(policyId));
        Map<String, Object> res = RuleEngineHelper.getInstance().callRuleEngine(request);
        assertEquals("wtc_plan", res.get("sceneNumber"));
        List<Map<String, Object>> policies = (List<Map<String, Object>>) res.get("policyResults");
        // Only rules whose condition holds appear in ruleResults, so the org 103 rule is absent.
        List<Map<String, Object>> hits = (List<Map<String, Object>>) policies.get(0).get("ruleResults");
        assertEquals(1, hits.size());
        assertEquals("P1", ((Map<String, Object>) hits.get(0).get("matchResults")).get("plan"));
        // Default results are reported even though a rule matched.
        assertEquals("P0", ((Map<String, Object>) policies.get(0).get("defaultResults")).get("plan"));
    }
}
