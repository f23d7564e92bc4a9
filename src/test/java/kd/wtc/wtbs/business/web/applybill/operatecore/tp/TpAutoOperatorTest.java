/*
 * Exercises the unified bill operators' per-day lookups on one attendance file whose data is
 * seeded once for the whole class. seed() stores two file versions that split after day+10. It
 * also stores a 09:00–18:00 shift rostered from day+5 to day+16, and a trip plan whose rule has
 * two versions that split after day+11. Base and change sets are stored per trip type, plus an
 * overtime plan whose rule gates one type on gender. Dates are offsets from today at local
 * midnight, so day(n) is the key each per-day map returns. Each test builds a bill context, hands
 * it to an operator and reads its answers per duty day.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.tp;

import static org.junit.Assert.*;
import java.math.BigDecimal;
import java.time.*;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.bill.BillAttachmentErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.*;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.business.StoreRows;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.his;

/**
 * B1: the unified bill engine through TpAutoOperator / VaAutoOperator on plans, rules, base sets and rosters saved
 * through the stand-in.
 */
public class TpAutoOperatorTest {

    /**
     * FILE is the boid of the main attendance file. WOMAN is a second file used only by the
     * overtime test.
     */
    private static final long FILE = 9001L;
    private static final long PERSON = 7001L;
    private static final long TYPE_A = 4001L;
    private static final long TYPE_B = 4002L;
    private static final long WOMAN = 9003L;

    /**
     * These are the version row ids captured in seed(), used to check which file version each day
     * resolves to.
     */
    private static long fileV1;
    private static long fileV2;

    /**
     * Local midnight of today plus the offset, in the system zone. It is the same value the
     * operators use as map keys.
     */
    static Date day(int offset) {
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Adds whole hours as milliseconds to day(offset); for example, at(11, 9) is 09:00 on day+11.
     */
    static Date at(int offset, int hour) {
        return new Date(day(offset).getTime() + hour * 3600_000L);
    }

    static Date ymd(int y, int m, int d) {
        return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Adds one row to the head's "entryentity" collection from alternating key and value
     * arguments.
     */
    static void entry(DynamicObject head, Object... kv) {
        StoreRows.entry(head, "entryentity", kv);
    }

    @BeforeClass
    public static void seed() {
        // The request context is set before any row is saved.
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);
        DynamicObject onJob = save("wtp_atttag", "attendstatus", "1");
        DynamicObject stopped = save("wtp_atttag", "attendstatus", "2");
        // Far end date that serves as the open end of every version.
        Date max = ymd(2999, 12, 31);
        // file: version 1 to day+10 on job, version 2 from day+11 stopped
        fileV1 = his("wtp_attfilebase", FILE, ymd(2026, 1, 1), day(10), "number", "AF001", "name", "Zhang",
                "attperson", PERSON, "atttag", onJob, "usablestatus", "0", "org", 100000L).getLong("id");
        fileV2 = his("wtp_attfilebase", FILE, day(11), max, "number", "AF001", "name", "Zhang",
                "attperson", PERSON, "atttag", stopped, "usablestatus", "0", "org", 100000L).getLong("id");
        // The clock rule referenced by the shift through its clockrule field.
        DynamicObject card = his("wtbd_takecardrule", 8101L, ymd(2000, 1, 1), max, "id", 8101L, "isoff", Boolean.FALSE);
        StoreRows.entry(card, "wtbd_tcardruleentry", "timeseq", 1, "sbeforescope", 120, "eafterscope", 240);
        // shift 09:00-18:00 rostered every day from day+5 to day+16
        DynamicObject shift = his("wtbd_shift", 8001L, ymd(2000, 1, 1), max, "number", "S01", "name", "Day",
                "shiftstart", 9 * 3600, "shiftend", 18 * 3600, "middlepoint", 13 * 3600,
                "referencestartday", "0", "referenceendday", "0", "refmiddlepoint", "0", "clockrule", 8101L);
        entry(shift, "shiftstartdate", 9 * 3600, "shiftenddate", 18 * 3600, "refstartday", "0", "refendday", "0",
                "isworktimestart", Boolean.TRUE, "isworktimeend", Boolean.TRUE, "outworktype", "0");
        // There are twelve roster rows, day+5 to day+16 inclusive, so every day in the tests'
        // day+10 to day+12 span has a shift.
        for (int i = 5; i <= 16; i++) {
            save("wts_personroster", "attfilebase", FILE, "attperson", PERSON, "rosterdate", day(i), "shift", 8001L,
                    "rostertype", "0", "iscurrentversion", Boolean.TRUE);
        }
        // plan -> rule (two versions split at day+12) -> base sets per type
        save("wtp_attfiletpplan", "attfileid", FILE, "attfilevid", fileV1, "tpplan", 6001L, "startdate",
                ymd(2026, 1, 1), "enddate", max, "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        his("wtp_tpplan", 6001L, ymd(2026, 1, 1), max, "number", "TPP", "tprule", 5001L);
        save("wtbd_traveltype", "id", TYPE_A, "number", "T-A");
        save("wtbd_traveltype", "id", TYPE_B, "number", "T-B");
        // R1 runs to day+11 with types A and B, and R2 starts on day+12 with type B only. As a
        // result, type A has no calc entry, base set or change set on day+12.
        DynamicObject rule1 = his("wtp_tprule", 5001L, ymd(2026, 1, 1), day(11), "number", "R1");
        entry(rule1, "traveltype", TYPE_A, "tpbaseset", 3001L, "tpchangeset", 2001L, "calculdes", "");
        entry(rule1, "traveltype", TYPE_B, "tpbaseset", 3002L, "tpchangeset", 2001L, "calculdes", "");
        DynamicObject rule2 = his("wtp_tprule", 5001L, day(12), max, "number", "R2");
        entry(rule2, "traveltype", TYPE_B, "tpbaseset", 3002L, "tpchangeset", 2001L, "calculdes", "");
        // advance by at least 11 days, attachment required
        his("wtp_tpbaseset", 3001L, ymd(2026, 1, 1), max, "isadvance", Boolean.TRUE, "advanceunit", "A",
                "advancenum", 11, "isafter", Boolean.FALSE, "isneedattachment", Boolean.TRUE);
        // Type B's base set has no advance limit and needs no attachment.
        his("wtp_tpbaseset", 3002L, ymd(2026, 1, 1), max, "isadvance", Boolean.FALSE, "isafter", Boolean.FALSE,
                "isneedattachment", Boolean.FALSE);
        his("wtp_tpchangeset", 2001L, ymd(2026, 1, 1), max, "number", "CS");
        // overtime: plan 6701 -> rule 5701 with an entry for men (4701) and one for everyone (4702)
        save("wtp_attendperson", "id", PERSON, "gender", 1001L);
        long woman = save("wtp_attendperson", "gender", 1002L).getLong("id");
        his("wtp_attfilebase", WOMAN, ymd(2026, 1, 1), max, "attperson", woman, "usablestatus", "0");
        for (long file : new long[] {FILE, WOMAN}) {
            save("wtp_attfileotplan", "attfileid", file, "otplan", 6701L, "startdate", ymd(2026, 1, 1), "enddate", max,
                    "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        }
        his("wtp_otplan", 6701L, ymd(2026, 1, 1), max, "otrule", 5701L);
        save("wtp_ottype", "id", 4701L);
        save("wtp_ottype", "id", 4702L);
        DynamicObject otRule = his("wtp_otrule", 5701L, ymd(2026, 1, 1), max);
        // The condition compares the file's person's gender id with 1001. Entry 4702 has an empty
        // calculdes and so applies to every file.
        entry(otRule, "ottype", 4701L, "otbaseset", 3701L, "calculdes", "{\"conditionExpressStr\":\"1\",\"conditionList\":"
                + "[{\"name\":\"1\",\"param\":\"wtp_attfilebase.attperson.gender.id\",\"paramType\":\"dynamicObject\","
                + "\"operators\":\"==\",\"value\":\"1001\"}]}");
        entry(otRule, "ottype", 4702L, "otbaseset", 3702L, "calculdes", "");
        his("wtp_otbaseset", 3701L, ymd(2026, 1, 1), max);
        his("wtp_otbaseset", 3702L, ymd(2026, 1, 1), max);
    }

    /** An overtime operator as an overtime app builds it: bill type OT, bill rows attached. */
    static class OtOperator extends WtcAbstractUnityBillOperator {
        OtOperator(UnifyBillInfoContext context) {
            super(context, new ArrayList<>(), UnifyBillEnum.OT);
        }

        @Override
        public UnifyBillEnum getUnifyBillEnum() {
            return UnifyBillEnum.OT;
        }
    }

    @Test
    public void overtimeEntriesAndTypesFollowTheirConditions() {
        // 09:00 to 12:00 on day+11, a span inside a single duty day.
        Date start = at(11, 9);
        Date end = at(11, 12);
        List<UnifyBillApplyInitInfo> bills = new ArrayList<>();
        for (long file : new long[] {FILE, WOMAN}) {
            List<UnifyBillApplyServiceEntryInitInfo> entries = new ArrayList<>();
            entries.add(new UnifyBillApplyServiceEntryInitInfo(start, end, 4701L));
            // The bill id is the file id plus one, so each file gets its own bill.
            UnifyBillApplyInitInfo bill = new UnifyBillApplyInitInfo(file + 1, file, entries);
            bill.setBillDy(save("wtom_overtimeapplybill", "id", file + 1));
            bills.add(bill);
        }
        OtOperator op = new OtOperator(new UnifyBillInfoContext(bills, new UnifyBillApplyAttr()));
        // The whole span lies in day+11, so that is the only duty date.
        assertEquals(Collections.singletonList(day(11)), op.getDutyDate(FILE, start, end).item1);
        assertEquals(4701L, op.getRuleCalDy(FILE, start, end, 4701L).get(day(11)).getLong("ottype.id"));
        assertEquals(3701L, op.getBaseSetDy(FILE, start, end, 4701L).get(day(11)).getLong("boid"));
        // The man's file gets both overtime types. The woman's file gets only 4702 because the
        // gender condition on 4701 fails for her.
        assertEquals(new HashSet<>(Arrays.asList(4701L, 4702L)), ids(op.getAllType(FILE)));
        assertEquals(Collections.singleton(4702L), ids(op.getAllType(WOMAN)));
    }

    /**
     * Collects the ids into a set, so duplicates collapse; for example, six type rows reduce to
     * two ids.
     */
    private static Set<Long> ids(List<DynamicObject> types) {
        return types.stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Builds a one-bill context: bill 77 for FILE with one entry of the given type and span, under
     * the wtam trip-bill entity.
     */
    private UnifyBillInfoContext context(long typeId, Date start, Date end) {
        UnifyBillApplyServiceEntryInitInfo entry = new UnifyBillApplyServiceEntryInitInfo(start, end, typeId);
        entry.setExpandInfo(new UnifyBillExpandInfo("0", "0"));
        List<UnifyBillApplyServiceEntryInitInfo> entries = new ArrayList<>();
        entries.add(entry);
        List<UnifyBillApplyInitInfo> bills = new ArrayList<>();
        bills.add(new UnifyBillApplyInitInfo(77L, FILE, entries));
        return new UnifyBillInfoContext(bills, new UnifyBillApplyAttr("wtam", "wtam_busitripbill"));
    }

    @Test
    public void tpOperatorMatchesEachDutyDay() {
        // 09:00 on day+10 to 18:00 on day+12 spans three duty days.
        Date start = at(10, 9);
        Date end = at(12, 18);
        TpAutoOperator op = new TpAutoOperator(context(TYPE_A, start, end));

        Tuple<List<Date>, ?> duty = op.getDutyDate(FILE, start, end);
        assertEquals(Arrays.asList(day(10), day(11), day(12)), duty.item1);

        Map<Date, Shift> shifts = op.getShift(FILE, start, end);
        assertEquals(3, shifts.size());
        assertEquals("S01", shifts.get(day(11)).getNumber());
        Map<Date, DutyShift> dutyShifts = op.getDutyShift(FILE, start, end);
        assertEquals(day(12), dutyShifts.get(day(12)).getRosterDate());

        Map<Date, DynamicObject> versions = op.getAttFileVersion(FILE, start, end);
        // Day+10 resolves to V1 and day+11 to V2, at the version split.
        assertEquals(fileV1, versions.get(day(10)).getLong("id"));
        assertEquals(fileV2, versions.get(day(11)).getLong("id"));
        Map<Date, Boolean> notSuspended = op.verifyNotInSuspend(FILE, start, end);
        assertTrue(notSuspended.get(day(10)));
        // Day+11 falls in V2, whose attendance tag is the stopped one.
        assertFalse(notSuspended.get(day(11)));
        Map<Date, Boolean> auth = op.getDutyAuth(FILE, start, end, TYPE_A);
        // Type A is not refused on day+12 even though rule R2 does not list it.
        assertTrue(auth.get(day(10)) && auth.get(day(12)));

        Map<Date, DynamicObject> plans = op.getPlanDy(FILE, start, end);
        // Day+12 lies in file version V2 and still finds plan 6001.
        assertEquals(6001L, plans.get(day(12)).getLong("boid"));
        Map<Date, DynamicObject> rules = op.getRuleDy(FILE, start, end);
        // R1 covers day+11 and R2 starts on day+12, so the rule changes between these two days.
        assertEquals("R1", rules.get(day(11)).getString("number"));
        assertEquals("R2", rules.get(day(12)).getString("number"));
        // All rule versions of the file's plan are returned, here R1 and R2.
        assertEquals(2, op.getAllRule(FILE).size());

        // type A is only in the first rule version: no calc entry, base set or change set on day+12
        Map<Date, DynamicObject> cals = op.getRuleCalDy(FILE, start, end, TYPE_A);
        assertEquals(TYPE_A, cals.get(day(10)).getLong("traveltype.id"));
        assertNull(cals.get(day(12)));
        Map<Date, DynamicObject> baseSets = op.getBaseSetDy(FILE, start, end, TYPE_A);
        assertEquals(3001L, baseSets.get(day(11)).getLong("boid"));
        assertNull(baseSets.get(day(12)));
        assertEquals(2001L, op.getChangeSetDy(FILE, start, end, TYPE_A).get(day(10)).getLong("boid"));

        // advance by 11 days: day+10 fails, day+11 passes
        Map<Date, UnifyBillAdvanceAfterInfo> adv = op.getAdvanceAndAfterInfo(FILE, start, end, TYPE_A);
        assertFalse(adv.get(day(10)).isPassAdvance());
        assertTrue(adv.get(day(11)).isPassAdvance());
        assertNull(adv.get(day(12)));

        // no freeze parameter: no frozen span
        Map<Date, Tuple<Date, Date>> frozen = op.getBillFrozenInfo(FILE, start, end);
        // There is one entry per duty day even when nothing is frozen.
        assertEquals(3, frozen.size());

        // the base set asks for an attachment
        UnifyBillAttachmentInfo none = op.matchAttachmentInfo(new ArrayList<>(), 77L);
        assertFalse(none.getAttachmentVerifyResult());
        assertEquals(BillAttachmentErrorEnum.NEED_ERROR, none.getBillAttachmentErrorEnum());
        UnifyBillAttachmentInfo one = op.matchAttachmentInfo(Arrays.asList(BigDecimal.ONE), 77L);
        assertTrue(one.getAttachmentVerifyResult());

        // both file versions carry the plan, so both rule versions' types are allowed, once per version
        List<DynamicObject> types = op.getAllType(FILE);
        // The file has two versions, and the rule versions hold three type entries (A and B, then
        // B). Two times three gives six rows, which reduce to two distinct ids.
        assertEquals(6, types.size());
        assertEquals(new HashSet<>(Arrays.asList(TYPE_A, TYPE_B)), ids(types));
    }

    @Test
    public void vaOperatorUsesTheLeavePlanAndAnUnknownFileGivesEmptyAnswers() {
        // A two-day span, day+10 to day+11, for the leave operator.
        Date start = at(10, 9);
        Date end = at(11, 18);
        VaAutoOperator va = new VaAutoOperator(context(TYPE_A, start, end));
        Map<Date, DynamicObject> plans = va.getPlanDy(FILE, start, end);
        // Both days are keys in the map, but day+10 maps to null.
        assertEquals(2, plans.size());
        assertNull(plans.get(day(10)));
        assertEquals(2, va.getShift(FILE, start, end).size());
        // A file id with no stored rows gives empty results instead of an error.
        assertTrue(va.getAttFileVersion(12345L, start, end).isEmpty());
        assertTrue(va.getAllPlan(12345L).isEmpty());
    }

    @Test
    public void daysBeforeTheFileStartsHaveNoVersionButLaterDaysDo() {
        // A second file whose only version starts on day+11.
        long late = 9002L;
        long v = his("wtp_attfilebase", late, day(11), ymd(2999, 12, 31), "number", "AF002", "attperson", 7002L,
                "usablestatus", "0").getLong("id");
        Date start = at(10, 9);
        Date end = at(12, 18);
        UnifyBillApplyServiceEntryInitInfo entry = new UnifyBillApplyServiceEntryInitInfo(start, end, TYPE_A);
        entry.setExpandInfo(new UnifyBillExpandInfo("0", "0"));
        List<UnifyBillApplyServiceEntryInitInfo> entries = new ArrayList<>();
        entries.add(entry);
        List<UnifyBillApplyInitInfo> bills = new ArrayList<>();
        bills.add(new UnifyBillApplyInitInfo(78L, late, entries));
        TpAutoOperator op = new TpAutoOperator(new UnifyBillInfoContext(bills, new UnifyBillApplyAttr()));
        Map<Date, DynamicObject> versions = op.getAttFileVersion(late, start, end);
        // Day+10 comes before the file starts, so it has no version and fails the not-suspended
        // check.
        assertNull(versions.get(day(10)));
        assertEquals(v, versions.get(day(11)).getLong("id"));
        assertEquals(v, versions.get(day(12)).getLong("id"));
        Map<Date, Boolean> notSuspended = op.verifyNotInSuspend(late, start, end);
        assertFalse(notSuspended.get(day(10)));
        assertTrue(notSuspended.get(day(12)));
    }

    @Test
    public void typeLimitWithoutABundleStillMatches() {
        Date start = at(10, 9);
        Date end = at(12, 18);
        TpAutoOperator op = new TpAutoOperator(context(TYPE_A, start, end));
        // All versions of FILE, that is V1 and V2.
        List<DynamicObject> versions = op.getAttFileAllVersion(FILE);
        Map<Long, List<DynamicObject>> rulesByVersion = new HashMap<>();
        // Rules are given only for V1, and only the first of the two rule versions.
        rulesByVersion.put(fileV1, op.getAllRule(FILE).subList(0, 1));
        List<DynamicObject> types = new ArrayList<>();
        // The helper fills the passed list in place; two types come out even with V2 absent from
        // the rule map.
        UnifyBillCommonHelper.limitScopeTypesGroupByAttfileBo(types, versions, rulesByVersion, UnifyBillEnum.TP);
        assertEquals(2, types.size());
    }
}
