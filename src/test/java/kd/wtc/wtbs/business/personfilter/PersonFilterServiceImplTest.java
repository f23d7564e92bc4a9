/*
 * Tests PersonFilterServiceImpl storing filter schemes as JSON under a meta number and config id,
 * and filtering person ids by conditions on attend-person and attendance-file fields. seed() runs
 * before each test and stores one on-job tag, three persons with number and region, and current
 * and non-current file versions with card numbers. The scheme helper builds the JSON from
 * condition rows and a space-separated expression. The tests cover save, query, update and batch
 * query, filter results, filter info with file versions and their dates, and refusal of bad input.
 */
package kd.wtc.wtbs.business.personfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonFilterServiceImplTest {

    /**
     * Meta number passed to every service call.
     */
    private static final String META = "wtp_attperiodplan";
    private final PersonFilterServiceImpl service = PersonFilterServiceImpl.getInstance();
    /**
     * Ids stored by seed(), which fills them anew before each test.
     */
    private long p1, p2, p3, tagId;

    @Before
    public void seed() {
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper tag = new HRBaseServiceHelper("wtp_atttag");
        DynamicObject onJob = tag.generateEmptyDynamicObject();
        onJob.set("attendstatus", "1");
        tagId = ((DynamicObject) tag.saveOne(onJob)).getLong("id");
        // p1 and p3 share region north, and p1 and p2 have numbers starting with A.
        p1 = person("A001", "north");
        p2 = person("A002", "south");
        p3 = person("B003", "north");
        file(p1, "C1", true);
        file(p2, "C2", true);
        file(p3, "C3", true);
        // p1 and p3 also get a non-current version with the same card, while p2 has only its
        // current one.
        file(p1, "C1", false);
        file(p3, "C3", false);
    }

    private static long person(String number, String region) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attendperson");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("number", number);
        d.set("region", region);
        return ((DynamicObject) h.saveOne(d)).getLong("id");
    }

    /**
     * Each version is on-job, data status 1 and usable status 0, with business dates from epoch
     * zero to a far-off end.
     */
    private void file(long personId, String cardNo, boolean current) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("attperson", personId);
        d.set("cardno", cardNo);
        d.set("atttag", tagId);
        d.set("iscurrentversion", current);
        d.set("datastatus", "1");
        d.set("usablestatus", "0");
        d.set("bsed", new java.util.Date(0));
        d.set("bsled", new java.util.Date(4102358400000L));
        h.saveOne(d);
    }

    /** conds: name, param, paramType, operators, value (null = none); express: "T1 and T2" (no brackets). */
    static String scheme(String express, String[]... conds) {
        StringBuilder c = new StringBuilder();
        for (String[] x : conds) {
            c.append(c.length() == 0 ? "" : ",").append(String.format("{\"name\":\"%s\",\"param\":\"%s\",\"paramType\":\"%s\",\"operators\":\"%s\"%s}",
                    x[0], x[1], x[2], x[3], x[4] == null ? "" : ",\"value\":\"" + x[4] + "\""));
        }
        // Tokens alternate between name and logical operator. For example, "T1 and T2" gives T1
        // with logical "and", then T2 with no logical key.
        String[] t = express.split(" ");
        StringBuilder e = new StringBuilder();
        for (int i = 0; i < t.length; i += 2) {
            e.append(i == 0 ? "" : ",").append("{\"name\":\"").append(t[i]).append(i + 1 < t.length ? "\",\"logical\":\"" + t[i + 1] : "").append("\"}");
        }
        return "{\"conditionExpressStr\":\"" + express + "\",\"conditionList\":[" + c + "],\"conditionExpressList\":[" + e + "]}";
    }

    @Test
    public void savedSchemeSelectsPersonsByPersonAndFileFields() {
        // T1 keeps p1 and p2 by number prefix and T2 keeps p1 and p3 by card, so "and" leaves only
        // p1.
        String json = scheme("T1 and T2",
                new String[]{"T1", "attperson.wtp_attendperson.number", "string", "startsWith", "A"},
                new String[]{"T2", "attfile.wtp_attfilebase.cardno", "string", "in", "C1,C3"});
        Map<String, Object> saved = service.saveConfig(META, json, 11L);
        // A successful save returns the flag and the new pkid, and querying that pkid returns the
        // JSON unchanged.
        assertEquals(Boolean.TRUE, saved.get("isSucess"));
        assertEquals(json, service.queryConfig((Long) saved.get("pkid")));

        List<Long> res = service.filterByPersonIds(11L, META, new HashSet<>(Arrays.asList(p1, p2, p3)));
        assertEquals(Arrays.asList(p1), res);

        // or: persons whose number starts with A, or whose file card is C3
        service.updateConfig(META, json.replace("\"and\"", "\"or\"").replace("T1 and T2", "T1 or T2"), 11L);
        assertEquals(new HashSet<>(Arrays.asList(p1, p2, p3)),
                new HashSet<>(service.filterByPersonIds(11L, META, new HashSet<>(Arrays.asList(p1, p2, p3)))));
        // Config 12 was never saved, so only 11 comes back.
        assertEquals(1, service.batchQueryConfig(META, Arrays.asList(11L, 12L)).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterInfoGivesPersonsOrFileVersionsWithTheirDates() {
        service.saveConfig(META, scheme("T1",
                new String[]{"T1", "attperson.wtp_attendperson.region", "string", "==", "north"}), 21L);
        // With only a person-field condition, the matching person ids, north giving p1 and p3, are
        // returned under attperson.
        Map<String, Object> info = service.getFilterInfo(21L, META, new HashSet<>(Arrays.asList(p1, p2, p3)));
        assertEquals(new HashSet<>(Arrays.asList(p1, p3)), info.get("attperson"));

        service.saveConfig(META, scheme("T1 and T2",
                new String[]{"T1", "attperson.wtp_attendperson.region", "string", "==", "north"},
                new String[]{"T2", "attfile.wtp_attfilebase.cardno", "string", "!=", "C1"}), 22L);
        // With a file condition the info lists file version ids under attfile, with the same ids
        // as keys of attfile_effdate. Here that is one id, p3's non-current C3 version.
        info = service.getFilterInfo(22L, META, new HashSet<>(Arrays.asList(p1, p2, p3)));
        Set<Long> files = (Set<Long>) info.get("attfile");
        assertEquals(1, files.size());
        assertEquals(files, ((Map<Long, ?>) info.get("attfile_effdate")).keySet());
        DynamicObject f = new HRBaseServiceHelper("wtp_attfilebase").queryOne(files.iterator().next());
        assertEquals("C3", f.getString("cardno"));
        assertFalse(f.getBoolean("iscurrentversion"));
    }

    @Test
    public void malformedSchemeIsRefusedAndMissingSchemeReported() {
        // An == condition with no value is refused with the fixed message below.
        String noValue = scheme("T1", new String[]{"T1", "attperson.wtp_attendperson.number", "string", "==", null});
        Map<String, Object> res = service.saveConfig(META, noValue, 31L);
        assertEquals(Boolean.FALSE, res.get("isSucess"));
        assertEquals("条件项不完整或条件逻辑表达式无法识别，请修改。", res.get("errorMsg"));
        // is_null needs no value, but a "[" left bracket makes the expression unreadable, so the
        // save is refused.
        String badBracket = scheme("T1", new String[]{"T1", "attperson.wtp_attendperson.number", "string", "is_null", null})
                .replace("{\"name\":\"T1\"}]", "{\"name\":\"T1\",\"leftBracket\":\"[\"}]");
        assertEquals(Boolean.FALSE, service.saveConfig(META, badBracket, 31L).get("isSucess"));
        // Text that is not JSON and a null meta number are both refused.
        assertEquals(Boolean.FALSE, service.updateConfig(META, "not json", 31L).get("isSucess"));
        assertEquals(Boolean.FALSE, service.saveConfig(null, scheme("T1",
                new String[]{"T1", "attperson.wtp_attendperson.number", "string", "is_null", null}), 31L).get("isSucess"));

        // A null config id returns both ids unfiltered.
        assertEquals(2, service.filterByPersonIds(null, META, new HashSet<>(Arrays.asList(p1, p2))).size());
        try {
            // Every save for 31 failed, so no scheme exists and the filter throws.
            service.filterByPersonIds(31L, META, new HashSet<>(Arrays.asList(p1)));
            fail("no scheme saved for 31");
        } catch (KDBizException e) {
            assertEquals("当前过滤配置不存在。", e.getMessage());
        }
    }
}
