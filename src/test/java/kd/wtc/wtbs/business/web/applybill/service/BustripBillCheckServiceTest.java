/*
 * Runs the business-trip bill checks and the per-file type lookups against one attendance file
 * seeded once for the whole class. seed() stores one open-ended file version and a 09:00–18:00
 * shift with nine all-day hours, rostered on day+1 to day+20 except day+15. It adds a trip plan
 * and rule offering types A, B and D but not C, where type B needs ten days' notice and types A
 * and D need a reason. A change set allows type B, and a freeze covers day+18 and day+19. trip()
 * builds an unsaved one-entry bill, and checkAll() runs every check on it.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.VaInfoBo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.entry;

/**
 * B6 and B7: the business-trip bill checks and the trip types a file may use, on files, plans, rules, base sets,
 * shifts and rosters saved through the stand-in.
 */
public class BustripBillCheckServiceTest {

    /**
     * FILE is both the business id and the boid of the file's version row. The four type ids match
     * the traveltype rows created in seed().
     */
    private static final long FILE = 9101L;
    private static final long PERSON = 7101L;
    private static final long TYPE_A = 4101L;
    private static final long TYPE_B = 4102L;
    private static final long TYPE_C = 4103L;
    private static final long TYPE_D = 4104L;
    private static final long POLICY = 3901L;
    /**
     * Open end date shared by all versions.
     */
    private static final Date MAX = ymd(2999, 12, 31);


    /**
     * Local midnight of today plus the offset; the services key their per-day results on the same
     * value.
     */
    static Date day(int offset) {
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Date at(int offset, int hour) {
        return new Date(day(offset).getTime() + hour * 3600_000L);
    }

    static Date ymd(int y, int m, int d) {
        return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A version row of a history entity, and with withBo also its business row (id = boid). */
    static DynamicObject his(String entity, long boId, Date bsed, Date bsled, boolean withBo, Object... kv) {
        // copyOf pads the array with nulls, which the copy that follows then overwrites.
        Object[] all = Arrays.copyOf(new Object[]{"boid", boId, "bsed", bsed, "bsled", bsled, "datastatus", "1",
                "iscurrentversion", Boolean.FALSE}, 10 + kv.length);
        System.arraycopy(kv, 0, all, 10, kv.length);
        if (withBo) {
            Object[] bo = all.clone();
            // Slot 9 is the value of the iscurrentversion pair, so only the business row is marked
            // current.
            bo[9] = Boolean.TRUE;
            Object[] withId = Arrays.copyOf(bo, bo.length + 2);
            withId[bo.length] = "id";
            // Appending id = boId gives the business row the boid as its primary key.
            withId[bo.length + 1] = boId;
            save(entity, withId);
        }
        return save(entity, all);
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);
        DynamicObject onJob = save("wtp_atttag", "attendstatus", "1");
        save("wtp_attendperson", "id", PERSON, "name", "Li");
        // The admin org 100500 is what the batch check compares against.
        long fileV1 = his("wtp_attfilebase", FILE, ymd(2026, 1, 1), MAX, true, "number", "TF001", "name", "Li",
                "attperson", PERSON, "atttag", onJob, "usablestatus", "0", "org", 100000L,
                "startdate", ymd(2026, 1, 1), "enddate", MAX, "firstbsed", ymd(2026, 1, 1), "adminorg", 100500L).getLong("id");
        DynamicObject card = his("wtbd_takecardrule", 8201L, ymd(2000, 1, 1), MAX, true, "isoff", Boolean.FALSE);
        entry(card, "wtbd_tcardruleentry", "timeseq", 1, "sbeforescope", 120, "eafterscope", 240);
        DynamicObject shift = his("wtbd_shift", 8202L, ymd(2000, 1, 1), MAX, true, "number", "S9", "name", "Day",
                "shiftstart", 9 * 3600, "shiftend", 18 * 3600, "middlepoint", 13 * 3600, "referencestartday", "0",
                "referenceendday", "0", "refmiddlepoint", "0", "clockrule", 8201L, "alldayhour", 9);
        entry(shift, "entryentity", "shiftstartdate", 9 * 3600, "shiftenddate", 18 * 3600, "refstartday", "0",
                "refendday", "0", "isworktimestart", Boolean.TRUE, "isworktimeend", Boolean.TRUE, "outworktype", "0");
        save("wtbd_dateproperty", "id", 100001L, "number", "1");
        save("wtbd_datetype", "id", 8301L, "number", "WD", "name", "Workday");
        // That makes nineteen roster days; day+15 is left out so that a trip on it finds no shift.
        for (int i = 1; i <= 20; i++) {
            if (i != 15) {
                save("wts_personroster", "attfilebase", FILE, "attperson", PERSON, "rosterdate", day(i), "shift", 8202L,
                        "rostertype", "0", "iscurrentversion", Boolean.TRUE, "dateproperty", 100001L, "datetype", 8301L);
            }
        }
        save("wtp_attfiletpplan", "attfileid", FILE, "attfilevid", fileV1, "tpplan", 6101L, "startdate",
                ymd(2026, 1, 1), "enddate", MAX, "busistatus", "1", "datastatus", "1", "iscurrentversion", Boolean.TRUE);
        his("wtp_tpplan", 6101L, ymd(2026, 1, 1), MAX, true, "number", "TPP", "tprule", 5101L);
        save("wtbd_traveltype", "id", TYPE_A, "number", "T-A", "name", "Near", "applytimetype", "", "enable", "1", "status", "C");
        save("wtbd_traveltype", "id", TYPE_B, "number", "T-B", "name", "Far", "applytimetype", "", "enable", "1", "status", "C");
        save("wtbd_traveltype", "id", TYPE_C, "number", "T-C", "name", "Abroad", "applytimetype", "", "enable", "1", "status", "C");
        save("wtbd_traveltype", "id", TYPE_D, "number", "T-D", "name", "Half", "applytimetype", "B", "enable", "1", "status", "C");
        save("wtbd_attpolicy", "id", POLICY, "number", "POL");
        DynamicObject rule = his("wtp_tprule", 5101L, ymd(2026, 1, 1), MAX, true, "number", "R");
        entry(rule, "entryentity", "traveltype", TYPE_A, "tpbaseset", 3101L, "tpchangeset", 2101L, "calculdes", "",
                "attpolicy", POLICY);
        entry(rule, "entryentity", "traveltype", TYPE_B, "tpbaseset", 3102L, "tpchangeset", 2101L, "calculdes", "");
        entry(rule, "entryentity", "traveltype", TYPE_D, "tpbaseset", 3101L, "tpchangeset", 2101L, "calculdes", "");
        // The same three entries also go onto the business row with id 5101, so lookups through
        // either row see types A, B and D.
        DynamicObject ruleBo = new HRBaseServiceHelper("wtp_tprule").loadSingle(5101L);
        entry(ruleBo, "entryentity", "traveltype", TYPE_A, "tpbaseset", 3101L, "tpchangeset", 2101L, "calculdes", "",
                "attpolicy", POLICY);
        entry(ruleBo, "entryentity", "traveltype", TYPE_B, "tpbaseset", 3102L, "tpchangeset", 2101L, "calculdes", "");
        entry(ruleBo, "entryentity", "traveltype", TYPE_D, "tpbaseset", 3101L, "tpchangeset", 2101L, "calculdes", "");
        // Base set 3101 is shared by types A and D: no advance limit, no attachment, and a reason
        // required.
        his("wtp_tpbaseset", 3101L, ymd(2026, 1, 1), MAX, false, "isadvance", Boolean.FALSE, "isafter", Boolean.FALSE,
                "isneedattachment", Boolean.FALSE, "unit", "A", "isreasonrequired", Boolean.TRUE,
                "auditbegindate", "C", "auditenddate", "C", "daterangecondition", "");
        // type B must be applied for at least 10 days ahead
        his("wtp_tpbaseset", 3102L, ymd(2026, 1, 1), MAX, false, "isadvance", Boolean.TRUE, "advanceunit", "A",
                "advancenum", 10, "isafter", Boolean.FALSE, "isneedattachment", Boolean.FALSE, "unit", "A",
                "auditbegindate", "C", "auditenddate", "C", "daterangecondition", "");
        // days 18 and 19 are frozen for trip bills
        SystemParamServiceHelper.setAppParameter("wtte", "freeze_bill", Boolean.TRUE);
        SystemParamServiceHelper.setAppParameter("wtte", "freezebilltype", String.valueOf(BillTypeConstants.TRAVEL_ID));
        save("wtp_attstateinfo", "fileboid", FILE, "frozenstartdate", day(18), "frozenenddate", day(19));
        // The change set sets istypechange, and its single entry lists type B.
        DynamicObject change = his("wtp_tpchangeset", 2101L, ymd(2026, 1, 1), MAX, false, "number", "CS",
                "istypechange", Boolean.TRUE);
        entry(change, "entryentity", "traveltype", TYPE_B);
    }

    /**
     * The bill is left unsaved with status A. Its one entry uses the same method at both ends and
     * takes its owning day from the start date.
     */
    private DynamicObject trip(String no, long type, Date start, Date end, String method, String reason) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject bill = h.generateEmptyDynamicObject();
        bill.set("billno", no);
        // The file is loaded by FILE, so the bill references the business row rather than the
        // version row.
        bill.set("attfile", new HRBaseServiceHelper("wtp_attfilebase").loadSingle(FILE));
        bill.set("personid", PERSON);
        bill.set("org", 100000L);
        bill.set("billstatus", "A");
        bill.set("ischange", Boolean.FALSE);
        bill.set("isnewbill", Boolean.TRUE);
        bill.set("isnottrip", Boolean.FALSE);
        DynamicObject row = new DynamicObject(bill.getDynamicObjectType().getEntryType("entryentity"));
        row.set("busitriptype", new HRBaseServiceHelper("wtbd_traveltype").loadSingle(type));
        row.set("startdate", start);
        row.set("enddate", end);
        row.set("startmethod", method);
        row.set("endmethod", method);
        row.set("owndate", start);
        row.set("tripresontex", reason);
        row.set("traveltool", 1L);
        row.set("from", 1L);
        row.set("to", 2L);
        bill.getDynamicObjectCollection("entryentity").add(row);
        return bill;
    }

    private BillResponse checkAll(DynamicObject bill) {
        return new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP, Collections.singletonList(bill),
                new UnifyBillApplyAttr("wtam", "wtam_busitripbill")).checkAll();
    }

    @Test
    public void validTripPassesAndWritesItsApplyTime() {
        // Two whole rostered days, day+3 and day+4, with a reason, for type A, which has no
        // advance limit.
        DynamicObject bill = trip("T1", TYPE_A, day(3), day(4), "0", "meeting");
        BillResponse response = checkAll(bill);
        assertTrue(String.valueOf(response.getMessage()), response.isSuccess());
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // two whole days of a 9-hour shift, counted in days ("A"); the owning day is the first day
        assertEquals(0, row.getBigDecimal("triptime").compareTo(new BigDecimal(2)));
        assertEquals(0, row.getBigDecimal("efftctime").compareTo(new BigDecimal(18)));
        assertEquals("A", row.getString("unit"));
        assertEquals(day(3), row.getDate("owndate"));
    }

    @Test
    public void failingChecksAreNamed() {
        // end before start: the entry check finds no duty day
        DynamicObject back = trip("T2", TYPE_A, day(4), day(3), "0", "meeting");
        BillResponse r = new BustripEntityCheckService(FILE, back.getDynamicObjectCollection("entryentity").get(0),
                "wtam_busitripbill", "wtam").checkStartDateAndEndDate();
        assertEquals(Collections.singletonList("申请时间不在班次有效范围内。"), r.getMessage());
        // a day without a shift
        r = checkAll(trip("T3", TYPE_A, day(15), day(16), "0", "meeting"));
        assertFalse(r.isSuccess());
        assertTrue(String.valueOf(r.getMessage()), r.getMessage().get(0).contains("未设置排班"));
        // the reason is required by the base set
        r = checkAll(trip("T4", TYPE_A, day(3), day(4), "0", ""));
        assertFalse(r.isSuccess());
        assertTrue(String.valueOf(r.getMessage()), r.getMessage().get(0).contains("Near"));
        // type B is applied for too late; a trip on a frozen day
        r = checkAll(trip("T6", TYPE_B, day(3), day(4), "0", "meeting"));
        assertEquals(Collections.singletonList("已超出提单日期范围限制，至少需要提前10个自然日提交申请。"), r.getMessage());
        assertTrue(checkAll(trip("T7", TYPE_B, day(12), day(12), "0", "meeting")).isSuccess());
        // Day+17 to day+18 reaches into the frozen day+18.
        r = checkAll(trip("T8", TYPE_A, day(17), day(18), "0", "meeting"));
        assertFalse(r.isSuccess());
        assertTrue(String.valueOf(r.getMessage()), r.getMessage().get(0).startsWith("此提单日期已冻结"));
        // a type applied for by half days only
        r = checkAll(trip("T12", TYPE_D, day(3), day(4), "0", "meeting"));
        assertEquals(Collections.singletonList("出差时间请按半天的方式申请。"), r.getMessage());
        // a type that the rule does not have: named per day, or per type in a batch
        r = checkAll(trip("T10", TYPE_C, day(3), day(3), "0", "meeting"));
        assertTrue(String.valueOf(r.getMessage()), r.getMessage().get(0).endsWith("未设置出差规则，无法申请。"));
        UnifyBillApplyAttr batch = new UnifyBillApplyAttr("wtam", "wtam_busitripbill");
        // In a batch with admin org 100501, which differs from the file's 100500, the org check
        // fails first. With 100500 the missing-type message appears instead.
        batch.setSourceType(BillSourceTypeEnum.BATCH);
        batch.setAdminOrgId(100501L);
        r = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Collections.singletonList(trip("T11", TYPE_C, day(3), day(3), "0", "meeting")), batch).checkAll();
        assertEquals(Collections.singletonList("人员在申请日期内不属于所选行政组织。"), r.getMessage());
        batch.setAdminOrgId(100500L);
        r = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Collections.singletonList(trip("T11", TYPE_C, day(3), day(3), "0", "meeting")), batch).checkAll();
        assertEquals(Collections.singletonList("人员在申请日期内没有Abroad类型。"), r.getMessage());
        // no plan for another file
        DynamicObject other = trip("T5", TYPE_A, day(3), day(4), "0", "meeting");
        // File 424242 has no trip plan.
        other.set("attfile", 424242L);
        r = checkAll(other);
        assertEquals(Collections.singletonList("未设置出差方案，无法申请出差。"), r.getMessage());
    }

    @Test
    public void typesAndRegulationsOfAFile() {
        BustripEntityCheckService service = new BustripEntityCheckService("wtam_busitripbill");
        // Types A, B and D come from the rule, and C does not. An unknown file gives an empty set.
        assertEquals(new HashSet<>(Arrays.asList(TYPE_A, TYPE_B, TYPE_D)), service.getEnumTypeIdSet(FILE, UnifyBillEnum.TP, "wtam"));
        assertTrue(service.getEnumTypeIdSet(424242L, UnifyBillEnum.TP, "wtam").isEmpty());
        // Only type A's rule entry carries an attendance policy, so the map has a single entry.
        assertEquals(Collections.singletonMap(TYPE_A, POLICY), service.getTypeRegulation(FILE, "wtam"));
        assertEquals(Collections.singletonMap(TYPE_A, POLICY), BillEntityCheckService.getTypeRegulation(FILE, UnifyBillEnum.TP));
        assertTrue(BillEntityCheckService.getTypeRegulation(424242L, UnifyBillEnum.TP).isEmpty());

        // The bill is saved so that its entry has a primary key to pass in.
        DynamicObject stored = (DynamicObject) new HRBaseServiceHelper("wtam_busitripbill")
                .saveOne(trip("T9", TYPE_A, day(3), day(4), "0", "x"));
        long entryId = (Long) stored.getDynamicObjectCollection("entryentity").get(0).getPkValue();
        // The change set lists only type B.
        assertEquals(Collections.singleton(TYPE_B),
                service.getChangeEnumTypeIds(FILE, entryId, ApplyBillCheckEnum.BUSTRIP, "wtam"));
    }

    @Test
    public void overlapsWithEarlierTripsAndLeaveAreFound() {
        // E1 is a submitted trip on day+6, which a new trip on day+6 must collide with.
        DynamicObject early = trip("E1", TYPE_A, day(6), day(6), "0", "x");
        early.set("billstatus", "C");
        early.set("sdate", day(6));
        early.set("edate", day(6));
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(early);
        DynamicObject leave = new HRBaseServiceHelper("wtabm_vaapply").generateEmptyDynamicObject();
        leave.set("personid", PERSON);
        leave.set("billno", "VA1");
        leave.set("billstatus", "C");
        // Leave bill VA1 covers day+8 for the same person.
        entry(leave, "entryentity", "startdate", day(8), "enddate", day(8), "startmethod", "0", "endmethod", "0",
                "owndate", day(8));

        BustripBillPeriodService service = new BustripBillPeriodService();
        DynamicObject onTrip = trip("N1", TYPE_A, day(6), day(6), "0", "x");
        DynamicObject onLeave = trip("N2", TYPE_A, day(8), day(8), "0", "x");
        DynamicObject free = trip("N3", TYPE_A, day(10), day(11), "0", "x");
        Map<Long, List<VaBillVo>> vaMap = new HashMap<>();
        Map<Long, List<DynamicObject>> tpMap = new HashMap<>();
        // The method fills vaMap and tpMap per person as output parameters and returns duty shifts
        // per file.
        Map<Long, List<Tuple<DutyShift, Shift>>> shifts = service.checkTpBillRepeat(new ExtendedDataEntity[]{
                new ExtendedDataEntity(onTrip, 0), new ExtendedDataEntity(onLeave, 1), new ExtendedDataEntity(free, 2)},
                vaMap, tpMap);
        assertEquals(Collections.singleton(PERSON), vaMap.keySet());
        // The person's only earlier trip is E1.
        assertEquals(1, tpMap.get(PERSON).size());
        List<Tuple<DutyShift, Shift>> tuples = shifts.get(FILE);
        Map<Long, List<DynamicObject>> batch = new HashMap<>();
        // All three new bills are listed under the file, as one batch.
        batch.put(FILE, Arrays.asList(onTrip, onLeave, free));
        assertTrue(String.valueOf(service.checkAllOfRepeat(onTrip, tuples, FILE, vaMap, tpMap, batch)),
                service.checkAllOfRepeat(onTrip, tuples, FILE, vaMap, tpMap, batch).get(0).contains("E1"));
        assertTrue(service.checkAllOfRepeat(onLeave, tuples, FILE, vaMap, tpMap, batch).get(0).contains("VA1"));
        assertTrue(service.checkAllOfRepeat(free, tuples, FILE, vaMap, tpMap, batch).isEmpty());
        // the trip app's own check against earlier trips
        BustripBillCheckService check = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Collections.singletonList(onTrip), new UnifyBillApplyAttr("wtam", "wtam_busitripbill"));
        // The history check names the overlapping bill E1 in its message.
        assertEquals(Collections.singletonList("与现有单据E1时段重叠，无法申请该时段出差。"),
                check.checkHisBillRepeat(Collections.singletonList(onTrip)).getMessage());
        assertTrue(check.checkHisBillRepeat(Collections.singletonList(free)).isSuccess());
    }

    /**
     * Fills the fields shared by both tests' entries: the row position out of two, FILE, whole-day
     * methods "0", and an owning day equal to the start.
     */
    private static <T extends BillEntryEntityVo> T vo(T vo, int row, Date start, Date end) {
        vo.setRowIndex(row);
        vo.setRowCount(2);
        vo.setAttFileBoid(FILE);
        vo.setStartDate(start);
        vo.setEndDate(end);
        vo.setStartMethod("0");
        vo.setEndMethod("0");
        vo.setOwnDate(start);
        return vo;
    }

    @Test
    public void stagedEntriesAndLactationLeaveOverlap() {
        BustripBillPeriodService service = new BustripBillPeriodService();
        List<BillEntryEntityVo> staged = Collections.singletonList(vo(new BillEntryEntityVo(), 1, day(10), day(11)));
        // Day+10–11 and day+11–12 share day+11 and fail. Day+12–13 shares nothing and passes, and
        // an empty staged list always passes.
        assertFalse(service.checkStagingBillRepeat(staged, vo(new BillEntryEntityVo(), 2, day(11), day(12))).isSuccess());
        assertTrue(service.checkStagingBillRepeat(staged, vo(new BillEntryEntityVo(), 2, day(12), day(13))).isSuccess());
        assertTrue(service.checkStagingBillRepeat(Collections.emptyList(), staged.get(0)).isSuccess());
        // a file without any roster: entries with custom times are still compared
        BillEntryEntityVo first = vo(new BillEntryEntityVo(), 1, at(10, 9), at(10, 12));
        BillEntryEntityVo second = vo(new BillEntryEntityVo(), 2, at(10, 11), at(10, 14));
        for (BillEntryEntityVo custom : Arrays.asList(first, second)) {
            custom.setAttFileBoid(9199L);
            custom.setStartMethod("3");
            custom.setEndMethod("3");
        }
        assertFalse(service.checkStagingBillRepeat(Collections.singletonList(first), second).isSuccess());

        // the refresh of a valid trip runs the plan, date and base-set checks only
        assertTrue(new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                Collections.singletonList(trip("R1", TYPE_A, day(3), day(4), "0", "m")),
                new UnifyBillApplyAttr("wtam", "wtam_busitripbill")).refresh().isSuccess());

        // The lambda answers success for every file and date.
        LactationCheckService lactation = new LactationCheckService((file, date) -> BillResponse.success());
        VaInfoBo a = vo(new VaInfoBo(), 1, day(10), day(12));
        VaInfoBo b = vo(new VaInfoBo(), 2, day(12), day(14));
        // The two spans share day+12, but without special type "A" and a shared vacation type this
        // is not a lactation overlap.
        assertFalse(lactation.isLactationOverlapping(a, b));
        a.setSpecialVaType("A");
        b.setSpecialVaType("A");
        a.setVacationType(1L);
        b.setVacationType(1L);
        // With both set, the shared day+12 counts as an overlap. Moving b to start on day+13
        // removes the shared day.
        assertTrue(lactation.isLactationOverlapping(a, b));
        b.setStartDate(day(13));
        assertFalse(lactation.isLactationOverlapping(a, b));
    }
}
