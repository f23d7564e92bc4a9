/*
 * Seeds one man and one woman with attendance files, ages, job relations and a trial period once
 * for the class, and builds condition JSON by string concatenation. It then checks that
 * AttfileLimitScopeServiceImpl loads each file's version data and evaluates named conditions under
 * a written and/or expression. It also covers rule-type matching and the refusal of unsupported
 * parameters.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import static kd.wtc.wtbs.business.StoreRows.save;

/**
 * B5: limit conditions (gender, age, org, job level) matched against attendance file versions.
 */
public class AttfileLimitScopeServiceImplTest {

    /**
     * File ids set once in seed and read by both tests.
     */
    private static long fileMan;
    private static long fileWoman;

    /**
     * Midnight of the given month and day in the default zone, the form that the seeded bsed and
     * entry dates take.
     */
    static Date day(int m, int d) {
        return Date.from(LocalDate.of(2020, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        long man = save("wtp_attendperson", "gender", 1001L, "name", "Li").getLong("id");
        long woman = save("wtp_attendperson", "gender", 1002L, "name", "Wang").getLong("id");
        fileMan = save("wtp_attfilebase", "attperson", man, "org", 100L).getLong("id");
        fileWoman = save("wtp_attfilebase", "attperson", woman, "org", 200L).getLong("id");
        save("hrpi_pernontsprop", "person", man, "age", 35);
        save("hrpi_pernontsprop", "person", woman, "age", 28);
        save("hrpi_empjobrel", "person", man, "businessstatus", "1", "joblevel", 3001L, "bsed", day(1, 1));
        save("hrpi_empjobrel", "person", woman, "businessstatus", "1", "joblevel", 3002L, "bsed", day(1, 1));
        // Only the man gets a trial-period row, so only his scope is checked for an entry date.
        save("hrpi_trialperiod", "person", man, "entrydate", day(3, 1), "bsed", day(3, 1));
    }

    /**
     * Values are pasted in unescaped, so they must not contain quotes or backslashes.
     */
    private static String cond(String name, String param, String type, String op, String value) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"paramType\":\"" + type
                + "\",\"operators\":\"" + op + "\",\"value\":\"" + value + "\"}";
    }

    private static String json(String expression, String... conditions) {
        return "{\"conditionExpressStr\":\"" + expression + "\",\"conditionList\":[" + String.join(",", conditions) + "]}";
    }

    /**
     * Against the seed, the man meets only GENDER (1001) and AGE (35 >= 30), and the woman meets
     * only ORG (200 in 200,300) and LEVEL (3002).
     */
    private static final String GENDER = cond("1", "attperson.gender.id", "dynamicObject", "==", "1001");
    private static final String AGE = cond("2", "attperson.age", "number", ">=", "30");
    private static final String ORG = cond("3", "org.id", "dynamicObject", "in", "200,300");
    private static final String LEVEL = cond("4", "attperson.joblevel.id", "dynamicObject", "==", "3002");

    @Test
    public void conditionsMatchEachFileVersionAndCombineAsWritten() {
        AttfileLimitScopeServiceImpl service = new AttfileLimitScopeServiceImpl();
        Map<Long, AttfileLimitScope> scopes = service.queryAttfileVersionInfo(new HashSet<>(Arrays.asList(fileMan, fileWoman)), null);
        assertEquals(2, scopes.size());
        AttfileLimitScope man = scopes.get(fileMan);
        AttfileLimitScope woman = scopes.get(fileWoman);
        assertEquals(Integer.valueOf(35), man.getAge());
        assertEquals(day(3, 1), man.getEntrydate());

        String menOver30 = json("1 and 2", GENDER, AGE);
        assertTrue(service.matchLimit(man, menOver30));
        assertFalse(service.matchLimit(woman, menOver30));
        String manOrOrg = json("1 or 3", GENDER, ORG);
        assertTrue(service.matchLimit(man, manOrOrg));
        assertTrue(service.matchLimit(woman, manOrOrg));
        String nested = json("(1 and 2) or (3 and 4)", GENDER, AGE, ORG, LEVEL);
        assertTrue(service.matchLimit(man, nested));
        assertTrue(service.matchLimit(woman, nested));
        // For the woman, 2 is false and 1 and 3 is false and true, so the whole expression is
        // false.
        assertFalse(service.matchLimit(woman, json("2 or (1 and 3)", GENDER, AGE, ORG)));
        // "and" binds tighter than "or"; condition 1 is not read inside condition 10
        assertTrue(service.matchLimit(woman, json("1 and 2 or 3", GENDER, AGE, ORG)));
        // Name 1 maps to false and name 10 to true, so the expected true can only come from
        // reading 10 as a whole name.
        Map<String, Boolean> tenth = new HashMap<>();
        tenth.put("1", false);
        tenth.put("10", true);
        assertTrue(AttfileLimitScopeServiceImpl.getResult("10 or 1", tenth));
        // An empty condition string is expected to match any scope.
        assertTrue(service.matchLimit(woman, ""));
    }

    @Test
    public void ruleCalEntriesMatchByTypeAndConditionAndUnknownParamsAreRefused() {
        AttfileLimitScopeServiceImpl service = new AttfileLimitScopeServiceImpl();
        DynamicObject manVersion = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(fileMan);
        // All three entries share the man's file version; forMen and forWomen differ only in the
        // gender id.
        MatchRuleCal forMen = cal(manVersion, json("1", GENDER), 4001L, 4001L);
        MatchRuleCal forWomen = cal(manVersion, json("1", cond("1", "attperson.gender.id", "dynamicObject", "==", "1002")), 4001L, 4001L);
        MatchRuleCal otherType = cal(manVersion, "", 4002L, 4001L);
        Map<MatchRuleCal, Boolean> result = service.matchRuleCal(Arrays.asList(forMen, forWomen, otherType));
        assertTrue(result.get(forMen));
        assertFalse(result.get(forWomen));
        // otherType has rule type 4002 against the needed type 4001 and fails, even though its
        // empty condition would match on its own.
        assertFalse(result.get(otherType));
        try {
            service.matchLimit(new AttfileLimitScope(), json("1", cond("1", "attperson.nationality.id", "dynamicObject", "==", "1")));
            // Thrown outside the catch for KDBizException, so the test fails if matchLimit accepts
            // the nationality condition.
            throw new AssertionError("refused");
        } catch (KDBizException expected) {
            assertEquals("存在不支持的限定条件场景,编码为：nationality。", expected.getMessage());
        }
    }

    private static MatchRuleCal cal(DynamicObject version, String json, long ruleType, long needType) {
        MatchRuleCal cal = new MatchRuleCal();
        cal.setAttFileVersionDy(version);
        cal.setCalCulDes(json);
        cal.setRuleCalTypeId(ruleType);
        cal.setNeedMatchTypeId(needType);
        // Condition text plus rule type keeps the three entries' keys distinct, since forMen and
        // forWomen share a type and otherType has an empty condition.
        cal.setDimensionKey(json + ruleType);
        return cal;
    }
}
