/*
 * Seeds two attendance files, their plan assignments, plan and rule versions, and a rule-engine
 * setup (a scene, a policy with one filter rule and an association from the engine plan to that
 * policy). It then checks which plan and rule each file gets on a date. fillPlanByAttFileAndDate
 * resolves the plan, fillRuleDy takes each plan's rule from its tprule field or from the engine,
 * and fillRuleCalByRetrieval reads the chosen rule's calc entries. The second test calls the
 * engine steps directly with prepared maps. Rows kept in static fields during seeding are reused
 * as inputs and as expected values.
 */
package kd.wtc.wtbs.business.web.billservice.plan;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.billservice.*;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.his;
import static kd.wtc.wtbs.business.StoreRows.entry;

/**
 * B4: plan and rule versions valid on a date; a plan with a rule engine gets its rule from the brm engine.
 */
public class BillPlanServiceTest {

    /**
     * File A's number is the value the policy condition compares, so only A gets a rule from the
     * engine; file B matches none.
     */
    private static final long FILE_A = 9601L;
    private static final long FILE_B = 9602L;
    /**
     * RULE_FIELD is the rule that every plan version names in tprule; RULE_ENGINE is reached only
     * through the engine policy.
     */
    private static final long RULE_FIELD = 5601L;
    private static final long RULE_ENGINE = 5602L;
    /**
     * Seeded rows kept so the second test can pass them straight into the engine methods and
     * compare plan ids.
     */
    private static DynamicObject planV1;
    private static DynamicObject planV2;
    private static DynamicObject enginePlan;
    private static DynamicObject fileA;
    private static DynamicObject fileB;

    /**
     * Local midnight of a month and day in 2026.
     */
    static Date day(int m, int d) {
        return Date.from(LocalDate.of(2026, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        Date max = Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Current row of each file; its number "AF" plus the id is the value the policy filter
        // compares, and attperson is the id plus 100.
        for (long file : new long[] {FILE_A, FILE_B}) {
            save("wtp_attfilebase", "id", file, "boid", file, "bsed", day(1, 1), "bsled", max, "datastatus", "1",
                    "iscurrentversion", Boolean.TRUE, "number", "AF" + file, "attperson", file + 100, "usablestatus", "0");
        }
        // The rows that his returns for the two files are kept as the file versions handed to the
        // engine.
        fileA = his("wtp_attfilebase", FILE_A, day(1, 1), max, "number", "AF" + FILE_A, "attperson", FILE_A + 100, "usablestatus", "0");
        fileB = his("wtp_attfilebase", FILE_B, day(1, 1), max, "number", "AF" + FILE_B, "attperson", FILE_B + 100, "usablestatus", "0");
        // file A: plan 6601 (two versions) until June, the engine plan 6602 from July; file B: the engine plan
        save("wtp_attfiletpplan", "attfileid", FILE_A, "tpplan", 6601L, "startdate", day(1, 1), "enddate", day(6, 30),
                "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        save("wtp_attfiletpplan", "attfileid", FILE_A, "tpplan", 6602L, "startdate", day(7, 1), "enddate", max,
                "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        save("wtp_attfiletpplan", "attfileid", FILE_B, "tpplan", 6602L, "startdate", day(1, 1), "enddate", max,
                "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        // Plan 6601 has two versions split at 1 April, P1a up to 31 March and P1b from then on;
        // all three plan versions name RULE_FIELD.
        planV1 = his("wtp_tpplan", 6601L, day(1, 1), day(3, 31), "number", "P1a", "tprule", RULE_FIELD);
        planV2 = his("wtp_tpplan", 6601L, day(4, 1), max, "number", "P1b", "tprule", RULE_FIELD);
        enginePlan = his("wtp_tpplan", 6602L, day(1, 1), max, "number", "P2", "tprule", RULE_FIELD);
        his("wtp_tprule", RULE_FIELD, day(1, 1), max, "number", "by field");
        // The engine rule has a current row and a version "engine v1" with one calc entry of
        // travel type 4601 and an empty calculdes.
        save("wtp_tprule", "id", RULE_ENGINE, "boid", RULE_ENGINE, "bsed", day(1, 1), "bsled", max,
                "datastatus", "1", "iscurrentversion", Boolean.TRUE, "number", "engine");
        entry(his("wtp_tprule", RULE_ENGINE, day(1, 1), max, "number", "engine v1"), "entryentity",
                "traveltype", 4601L, "calculdes", "");
        // the engine: plan 6602 -> policy whose rule gives RULE_ENGINE for file A only
        DynamicObject fileType = save("bos_entityobject", "number", "wtp_attfilebase");
        DynamicObject scene = entry(save("brm_scene", "number", "WTC_TP_SCENE"), "sceneinputparams",
                "inputparamstype", "dynamicObject", "inputobject", fileType, "inputnumber", "attfile");
        DynamicObject policy = save("brm_policy_edit", "number", "POL1", "scene", scene);
        // One rule: a file whose number equals "AF9601" gets the wtp_tprule row RULE_ENGINE; every
        // other file gets no result.
        entry(policy, "entryrulelist", "filtercondition",
                "{\"conditionList\":[{\"name\":\"1\",\"param\":\"attfile.wtp_attfilebase.number\",\"operators\":\"=\",\"value\":\"AF"
                        + FILE_A + "\"}],\"conditionExpressStr\":\"1\"}",
                "results", "{\"rule\":{\"entity\":\"wtp_tprule\",\"id\":" + RULE_ENGINE + "}}");
        // Ties enginePlan's id to the policy; the tests expect usePlanEngine to report true for
        // enginePlan and false for planV1.
        save("wtp_ruleassociation", "planid", enginePlan.getLong("id"), "ruleset", "2", "policyid", policy.getLong("id"));
    }

    private static BillDutyDatePlanInfo planInfo(long file, Date date) {
        BillDutyDatePlanInfo info = new BillDutyDatePlanInfo();
        info.setAttFileBoId(file);
        info.setQueryDate(date);
        return info;
    }

    @Test
    public void plansAndRulesValidOnEachDate() {
        // 10 Feb falls in P1a, 10 May in P1b, 10 Aug after file A switches to plan 6602, file B
        // always has 6602, and file 9699 has no assignment, so its plan stays null.
        List<BillDutyDatePlanInfo> infos = Arrays.asList(planInfo(FILE_A, day(2, 10)), planInfo(FILE_A, day(5, 10)),
                planInfo(FILE_A, day(8, 10)), planInfo(FILE_B, day(8, 10)), planInfo(9699L, day(8, 10)));
        BillPlanService.getInstance().fillPlanByAttFileAndDate(infos, AttFileScheduleEnum.TPPLAN, "wtp_tpplan");
        assertEquals("P1a", infos.get(0).getPlanDy().getString("number"));
        assertEquals("P1b", infos.get(1).getPlanDy().getString("number"));
        assertEquals("P2", infos.get(2).getPlanDy().getString("number"));
        // The side plan is the assignment row itself, here file A's row that starts on 1 July.
        assertEquals(day(7, 1), infos.get(2).getSidePlanDy().getDate("startdate"));
        assertNull(infos.get(4).getPlanDy());

        // the rule: from the plan's field, or from the engine (file A) / none (file B matches no engine rule)
        List<BillDutyDateRuleInfo> rules = new ArrayList<>();
        // Indexes 1 to 3 give A in May (P1b, rule from field), A in August (engine, RULE_ENGINE)
        // and B in August (engine, no match), which are rules 0 to 2 below.
        for (int i = 1; i < 4; i++) {
            BillDutyDateRuleInfo r = new BillDutyDateRuleInfo();
            r.setAttFileBoId(infos.get(i).getAttFileBoId());
            r.setQueryDate(infos.get(i).getQueryDate());
            r.setPlanDy(infos.get(i).getPlanDy());
            rules.add(r);
        }
        BillRuleService.getInstance().fillRuleDy(rules, PlanSceneEnum.TP, "tprule", "wtp_tprule", true);
        assertEquals("by field", rules.get(0).getRuleDy().getString("number"));
        assertEquals("engine v1", rules.get(1).getRuleDy().getString("number"));
        assertNull(rules.get(2).getRuleDy());

        // Names which rule entity, calc entry, type key and limit JSON key the retrieval reads.
        BillRuleField field = new BillRuleField();
        field.setBillType("TP");
        field.setRuleInPlan("tprule");
        field.setRuleEntityName("wtp_tprule");
        field.setRuleCalEntryKeyName("entryentity");
        field.setLimitJsonKeyName("calculdes");
        field.setTypeKeyName("traveltype");
        // Only file A's engine rule is passed; its single calc entry, typed 4601, is expected
        // back.
        BillRuleService.getInstance().fillRuleCalByRetrieval(rules.subList(1, 2), PlanSceneEnum.TP, field, true);
        assertEquals(1, rules.get(1).getRuleCalList().size());
        assertEquals(4601L, rules.get(1).getRuleCalList().get(0).getLong("traveltype"));
        try {
            // A null field set is refused with KDBizException and the exact message text asserted
            // below.
            BillRuleService.getInstance().fillRuleCalByRetrieval(rules, PlanSceneEnum.TP, null, false);
            throw new AssertionError("a missing field set is refused");
        } catch (KDBizException expected) {
            assertEquals("BillRuleField不可为空。", expected.getMessage());
        }
    }

    @Test
    public void theEngineAnswersPerPlanFileAndDate() {
        BillPlanService service = BillPlanService.getInstance();
        // File A has P1b and the engine plan, file B only the engine plan; both are asked about 10
        // Aug 2026.
        Map<Long, List<DynamicObject>> plans = new HashMap<>();
        plans.put(FILE_A, Arrays.asList(planV2, enginePlan));
        plans.put(FILE_B, Collections.singletonList(enginePlan));
        Map<Long, List<DynamicObject>> versions = new HashMap<>();
        versions.put(FILE_A, Collections.singletonList(fileA));
        versions.put(FILE_B, Collections.singletonList(fileB));
        Map<Long, List<LocalDate>> dates = new HashMap<>();
        dates.put(FILE_A, Collections.singletonList(LocalDate.of(2026, 8, 10)));
        dates.put(FILE_B, Collections.singletonList(LocalDate.of(2026, 8, 10)));
        // One engine output is expected per file.
        List<PlanRuleEngineOutParam> outs = service.getRuleDyInEngine(plans, versions, dates, PlanSceneEnum.TP);
        assertEquals(2, outs.size());
        // item1 is true for enginePlan with either file and false for planV2; item2 holds
        // RULE_ENGINE only for file A, and file B's list is empty.
        Tuple<Boolean, List<Long>> forA = service.matchEngineRuleBoId(enginePlan, LocalDate.of(2026, 8, 10), fileA, outs);
        assertTrue(forA.item1);
        assertEquals(Collections.singletonList(RULE_ENGINE), forA.item2);
        Tuple<Boolean, List<Long>> forB = service.matchEngineRuleBoId(enginePlan, LocalDate.of(2026, 8, 10), fileB, outs);
        assertTrue(forB.item1);
        assertTrue(forB.item2.isEmpty());
        assertFalse(service.matchEngineRuleBoId(planV2, LocalDate.of(2026, 8, 10), fileA, outs).item1);
        // No plans give no engine outputs, even with versions and dates present.
        assertTrue(service.getRuleDyInEngine(new HashMap<>(), versions, dates, PlanSceneEnum.TP).isEmpty());

        // today's types of file A: the engine rule's calc entry (the field rule has none)
        Map<Long, DynamicObject> latest = ApplyUtil.getLatestTypeAndRuleCalDy(FILE_A, UnifyBillEnum.TP);
        assertEquals(Collections.singleton(4601L), latest.keySet());
        assertTrue(ApplyUtil.getLatestTypeAndRuleCalDy(9699L, UnifyBillEnum.TP).isEmpty());

        // Keyed by plan id.
        Map<Long, Boolean> useEngine = service.usePlanEngine(Arrays.asList(planV1, enginePlan));
        assertFalse(useEngine.get(planV1.getLong("id")));
        assertTrue(useEngine.get(enginePlan.getLong("id")));
    }
}
