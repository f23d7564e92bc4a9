/*
 * Seeds one punch rule, one 09:00-18:00 shift that uses it, and daily rosters for a file, then
 * checks how the duty-date service assigns each bill span to a rostered day or returns an error.
 * Shift lists come from BillShiftService.fillShiftInfo through the shifts helper, and req copies
 * them into every request, so the class seed must be stored before any test runs. The tests share
 * the stored rows, and one test changes app parameters, putting the custom flag back afterwards.
 */
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.billservice.*;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.entry;

/**
 * B2: duty-date matching of bill spans against the shifts rostered for a file (09:00-18:00, punch window 07:00-22:00).
 */
public class BillOptionalDutyDateServiceTest {

    /**
     * File that gets rosters on days 2 to 12 except the 7th; NO_ROSTER gets no roster rows, so its
     * requests have no shift to match.
     */
    private static final long FILE = 9101L;
    private static final long NO_ROSTER = 9102L;

    /**
     * One-based day of March 2026 at local midnight: day(1) is 1 March and day(3) is 3 March.
     */
    static Date day(int d) {
        return Date.from(LocalDate.of(2026, 3, 1).plusDays(d - 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Adds whole hours in milliseconds to local midnight, so at(3, 10) is 10:00 on 3 March.
     */
    static Date at(int d, int hour) {
        return new Date(day(d).getTime() + hour * 3600_000L);
    }

    @BeforeClass
    public static void seed() {
        // The saves and services below run under a current user, so one is set first.
        RequestContext.get().setCurrUserId(1L);
        Date min = day(1);
        // Open end shared by every version range seeded here.
        Date max = Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Punch rule 8201 with 120 minutes before the start and 240 after the end, which gives
        // 07:00-22:00 around 09:00-18:00 (09:00 minus 2 h, 18:00 plus 4 h).
        DynamicObject card = save("wtbd_takecardrule", "id", 8201L, "boid", 8201L, "bsed", min, "bsled", max,
                "datastatus", "1", "iscurrentversion", Boolean.FALSE, "isoff", Boolean.FALSE);
        entry(card, "wtbd_tcardruleentry", "timeseq", 1, "sbeforescope", 120, "eafterscope", 240);
        // Shift 8202 stores its times as seconds from midnight (9 * 3600 is 09:00, 18 * 3600 is
        // 18:00), uses reference day "0" for both ends, and points its clock rule at 8201.
        DynamicObject shift = save("wtbd_shift", "boid", 8202L, "bsed", min, "bsled", max, "datastatus", "1",
                "iscurrentversion", Boolean.FALSE, "number", "S09", "shiftstart", 9 * 3600, "shiftend", 18 * 3600,
                "referencestartday", "0", "referenceendday", "0", "clockrule", 8201L);
        entry(shift, "entryentity", "shiftstartdate", 9 * 3600, "shiftenddate", 18 * 3600, "refstartday", "0",
                "refendday", "0", "isworktimestart", Boolean.TRUE, "isworktimeend", Boolean.TRUE);
        // Days 2 to 12 without the 7th give ten roster rows, the 10 that the first test expects
        // from shifts(FILE, 1, 14).
        for (int d = 2; d <= 12; d++) {
            if (d == 7) {
                continue; // no roster on the 7th
            }
            save("wts_personroster", "attfilebase", FILE, "rosterdate", day(d), "shift", 8202L, "rostertype", "0",
                    "iscurrentversion", Boolean.TRUE);
        }
    }

    /**
     * Builds one shift query for the file over day(from) to day(to), lets BillShiftService fill it
     * in place and copies each filled pair into a new list; a null result gives an empty list.
     */
    private static List<Tuple<DutyShift, Shift>> shifts(long file, int from, int to) {
        BillShiftParam param = new BillShiftParam(file, day(from), day(to));
        new BillShiftService().fillShiftInfo(Collections.singletonList(param));
        List<Tuple<DutyShift, Shift>> result = new ArrayList<>();
        if (param.getDutyShiftAndShift() != null) {
            param.getDutyShiftAndShift().forEach(t -> result.add(new Tuple<>(t.item1, t.item2)));
        }
        return result;
    }

    /**
     * Every request carries the shifts of days 1 to 14, whatever its own span, so a span can be
     * matched against neighbouring days too.
     */
    private static BillOptionDutyDateReq req(long file, Date start, Date end) {
        BillOptionDutyDateReq req = new BillOptionDutyDateReq();
        req.setAttFileBoId(file);
        req.setShiftInfo(shifts(file, 1, 14));
        req.setStartTime(start);
        req.setEndTime(end);
        return req;
    }

    @Test
    public void spansGetTheirShiftDayOrTheErrorTheCodeDecides() {
        assertEquals(10, shifts(FILE, 1, 14).size());
        // Responses are read by index, so the test expects them in the order of these requests.
        List<BillOptionDutyDateReq> reqs = Arrays.asList(
                req(FILE, at(3, 10), at(3, 12)),      // inside the 3rd's shift
                req(FILE, at(5, 6), at(5, 8)),        // starts before the 5th's punch window
                req(FILE, at(4, 8), at(6, 8)),        // 48 hours
                req(FILE, at(8, 17), at(9, 10)),      // into the work time of both the 8th and the 9th
                req(FILE, at(7, 10), at(7, 12)),      // no shift that day nor the day around it reaching it
                req(NO_ROSTER, at(3, 10), at(3, 12)),
                req(FILE, at(3, 12), at(3, 10)));
        List<BillOptionDutyDateResp> resps = new BillOptionalDutyDateService().getDutyDate(reqs);
        assertEquals(7, resps.size());
        assertTrue(resps.get(0).isCorrectMatch());
        assertEquals(day(3), resps.get(0).getDutyDate());
        assertEquals(day(4), resps.get(1).getDutyDate()); // a start before the day's window belongs to the day before
        // 08:00 on the 4th to 08:00 on the 6th is 48 hours, above the 24 that OVER_24 names.
        assertEquals(ApplyBillDutyDateErrorEnum.OVER_24, resps.get(2).getErrorEnum());
        // 17:00 on the 8th to 10:00 on the 9th overlaps 17:00-18:00 of the 8th's shift and
        // 09:00-10:00 of the 9th's shift.
        assertEquals(ApplyBillDutyDateErrorEnum.CROSSSHIFT, resps.get(3).getErrorEnum());
        assertFalse(resps.get(4).isCorrectMatch());
        assertEquals(ApplyBillDutyDateErrorEnum.NOSHIFT, resps.get(4).getErrorEnum());
        // The same NOSHIFT error is expected for a file that has no rosters at all.
        assertEquals(ApplyBillDutyDateErrorEnum.NOSHIFT, resps.get(5).getErrorEnum());
        // The last request ends at 10:00, before its 12:00 start.
        assertEquals(ApplyBillDutyDateErrorEnum.START_END_ERROR, resps.get(6).getErrorEnum());
        // An empty request list gives an empty result, not an error.
        assertTrue(new BillOptionalDutyDateService().getDutyDate(new ArrayList<>()).isEmpty());
    }

    @Test
    public void aSpanOnTheOnlyRosteredDayBelongsToThatDay() {
        // A file with a single roster row on the 3rd, so its day 1-14 shift list holds only that
        // day.
        long oneDay = 9103L;
        save("wts_personroster", "attfilebase", oneDay, "rosterdate", day(3), "shift", 8202L, "rostertype", "0",
                "iscurrentversion", Boolean.TRUE);
        BillOptionDutyDateResp resp = new BillOptionalDutyDateService().getDutyDate(req(oneDay, at(3, 10), at(3, 12)));
        assertTrue(resp.isCorrectMatch());
        assertEquals(day(3), resp.getDutyDate());
    }

    @Test
    public void crossShiftAllowedByParameterMatchesByTheStartOrTheEnd() {
        // The parameters belong to the app found by number "wtp"; the custom flag is set back to
        // "false" in finally, while billcheckrule keeps its last value.
        String wtp = AppMetadataCache.getAppInfo("wtp").getId();
        SystemParamServiceHelper.setAppCustomParameter(wtp, "allowCrossShiftAnd24h", "true");
        try {
            // One service object serves both rule values, so the test expects the parameter to
            // take effect on each call.
            BillOptionalDutyDateService service = new BillOptionalDutyDateService();
            SystemParamServiceHelper.setAppParameter(wtp, "billcheckrule", "0");
            // A 48-hour span from 10:00 on the 4th to 10:00 on the 6th: rule "0" expects the start
            // day, rule "1" the end day.
            BillOptionDutyDateResp byStart = service.getDutyDate(req(FILE, at(4, 10), at(6, 10)));
            assertEquals(day(4), byStart.getDutyDate());
            SystemParamServiceHelper.setAppParameter(wtp, "billcheckrule", "1");
            BillOptionDutyDateResp byEnd = service.getDutyDate(req(FILE, at(4, 10), at(6, 10)));
            assertEquals(day(6), byEnd.getDutyDate());
        } finally {
            SystemParamServiceHelper.setAppCustomParameter(wtp, "allowCrossShiftAnd24h", "false");
        }
    }

    @Test
    public void realTimeParamsCollectTheDutyDatesOfAllTheirSpans() {
        BillOptionalDutyDateService service = new BillOptionalDutyDateService();
        BillDutyDateRealTimeParam p = new BillDutyDateRealTimeParam();
        p.setAttFileBoId(FILE);
        // Two spans: 10:00-11:00 on the 3rd and 09:00-17:00 on the 10th.
        p.setNeedQueryRealTime(Arrays.asList(new Tuples.Tuple2<>(at(3, 10), at(3, 11)),
                new Tuples.Tuple2<>(at(10, 9), at(10, 17))));
        p.setConfirmDutyDate(new HashSet<>());
        BillDutyDateRealTimeParam empty = new BillDutyDateRealTimeParam();
        empty.setAttFileBoId(FILE);
        empty.setNeedQueryRealTime(new ArrayList<>());
        empty.setConfirmDutyDate(new HashSet<>());
        List<BillShiftParam> shiftParams = service.convertShiftParam(Arrays.asList(p, empty));
        // The expected query range widens the spans' first and last days by three days on each
        // side, from day(0) (28 February) to day(13).
        assertEquals(day(3 - 3), shiftParams.get(0).getQueryStartDate());
        assertEquals(day(10 + 3), shiftParams.get(0).getQueryEndDate());
        // A param with no spans gets no query start date.
        assertNull(shiftParams.get(1).getQueryStartDate());
        // Only the first param is filled, because the dateless second param makes fillShiftInfo
        // throw, as checked below.
        new BillShiftService().fillShiftInfo(shiftParams.subList(0, 1));
        p.setShiftParam(shiftParams.get(0));
        // The duty date of each span is expected to be added to confirmDutyDate; the set of the
        // empty param stays empty.
        service.handleRealTimeForDutyDate(Arrays.asList(p, empty));
        assertEquals(new HashSet<>(Arrays.asList(day(3), day(10))), p.getConfirmDutyDate());
        assertTrue(empty.getConfirmDutyDate().isEmpty());
        try {
            // A list holding one param without dates is refused as a whole, with KDBizException
            // and the exact message text asserted below.
            new BillShiftService().fillShiftInfo(shiftParams);
            throw new AssertionError("a shift param without dates is refused");
        } catch (KDBizException expected) {
            assertEquals("参数不能为空。", expected.getMessage());
        }
    }
}
