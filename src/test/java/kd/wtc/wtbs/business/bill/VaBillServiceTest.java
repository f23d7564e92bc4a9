/*
 * Seeds one shift version (09:00 to 18:00 with a 13:00 middle point, valid all of May 2026) and a
 * roster for attendance file 9501 on the 6th to the 10th. It then checks that
 * VaBillService.parseVaBillByShifts cuts each leave entry into per-day segments clipped to the
 * rostered shift. The parse parameter carries the bills and the duty shifts loaded for the file,
 * so seed must run before param is built. Entries come back in input order, and an entry on days
 * with no roster gets an empty segment list.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.model.bill.va.*;
import static kd.wtc.wtbs.business.StoreRows.save;

/**
 * B8: a leave bill cut into per-shift segments (shift 09:00-18:00, middle 13:00, rostered on the 6th to the 10th).
 */
public class VaBillServiceTest {

    private static final long FILE = 9501L;

    /**
     * Midnight of day d in May 2026 in the JVM default zone; at adds whole hours to it, so at(6,
     * 13) is 13:00 on the 6th.
     */
    static Date day(int d) {
        return Date.from(LocalDate.of(2026, 5, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Date at(int d, int hour) {
        return new Date(day(d).getTime() + hour * 3600_000L);
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        save("wtbd_shift", "boid", 8501L, "bsed", day(1), "bsled", day(31), "datastatus", "1",
                "iscurrentversion", Boolean.FALSE, "shiftstart", 9 * 3600, "shiftend", 18 * 3600,
                "referencestartday", "0", "referenceendday", "0", "middlepoint", 13 * 3600, "refmiddlepoint", "0");
        // Only the 6th to the 10th get a roster row, so the entry on the 12th to the 13th finds no
        // shift.
        for (int d = 6; d <= 10; d++) {
            save("wts_personroster", "attfilebase", FILE, "rosterdate", day(d), "shift", 8501L, "rostertype", "0",
                    "iscurrentversion", Boolean.TRUE);
        }
    }

    private static VaBillEntryEntityVo entry(Date start, Date end, String startMethod, String endMethod) {
        VaBillEntryEntityVo e = new VaBillEntryEntityVo();
        e.setStartDate(start);
        e.setEndDate(end);
        e.setStartMethod(startMethod);
        e.setEndMethod(endMethod);
        return e;
    }

    private static VaBillParseParam param(List<VaBillVo> bills) {
        VaBillParseParam p = new VaBillParseParam();
        p.setVaBillVos(bills);
        p.setAttFileBoid(FILE);
        p.setStartDate(day(5));
        p.setEndDate(day(11));
        // Duty shifts are loaded from the 4th to the 11th, which covers the parse window of the
        // 5th to the 11th.
        p.setDutyShiftResponse(EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
                Collections.singletonList(FILE), day(4), day(11)));
        return p;
    }

    private static void assertSegments(List<VaEntryValidTimeVo> segments, Date... bounds) {
        // Bounds come in start/end pairs, so six bounds mean exactly three segments, checked in
        // order.
        assertEquals(bounds.length / 2, segments.size());
        for (int i = 0; i < segments.size(); i++) {
            assertEquals("start " + i, bounds[2 * i], segments.get(i).getStartDateTime());
            assertEquals("end " + i, bounds[2 * i + 1], segments.get(i).getEndDateTime());
        }
    }

    @Test
    public void leaveDaysAreCutAtTheShiftsAndHalfDaysAtTheMiddle() {
        VaBillVo bill = new VaBillVo();
        bill.setId(1L);
        bill.setBillNo("VA-1");
        bill.setAttFileBoId(FILE);
        // With start method 2 and end method 1 over the 6th to the 8th, the asserted result starts
        // at the 13:00 middle point on the 6th, takes the whole shift on the 7th and stops at
        // 13:00 on the 8th.
        VaBillEntryEntityVo halfDays = entry(day(6), day(8), "2", "1");
        // Hour-based entry from 10:00 on the 9th to 11:00 on the 10th: the first segment ends at
        // the 18:00 shift end and the second resumes at the 09:00 shift start.
        VaBillEntryEntityVo hours = entry(at(9, 10), at(10, 11), "3", "3");
        VaBillEntryEntityVo lactation = entry(day(6), day(7), "0", "0");
        // With special type A the segments come from the sub-entries cut to the shift, so
        // 08:00-10:00 becomes 09:00-10:00 and 17:00-19:00 becomes 17:00-18:00.
        lactation.setSpecialVaType("A");
        VaBillSubEntryVo morning = new VaBillSubEntryVo();
        morning.setStartDateTime(at(6, 8));
        morning.setEndDateTime(at(6, 10));
        VaBillSubEntryVo evening = new VaBillSubEntryVo();
        evening.setStartDateTime(at(7, 17));
        evening.setEndDateTime(at(7, 19));
        lactation.setVaSubEntryVoList(Arrays.asList(morning, evening));
        VaBillEntryEntityVo noShift = entry(day(12), day(13), "0", "0");
        bill.setEntryEntities(Arrays.asList(halfDays, hours, lactation, noShift));

        List<VaBillWithTimeVo> result = VaBillService.getInstance().parseVaBillByShifts(param(Collections.singletonList(bill)));
        assertEquals(1, result.size());
        assertEquals("VA-1", result.get(0).getBillNo());
        assertEquals(4, result.get(0).getEntryEntities().size());
        assertSegments(result.get(0).getEntryEntities().get(0).getVaEntryValidTimeVoList(),
                at(6, 13), at(6, 18), at(7, 9), at(7, 18), at(8, 9), at(8, 13));
        assertSegments(result.get(0).getEntryEntities().get(1).getVaEntryValidTimeVoList(),
                at(9, 10), at(9, 18), at(10, 9), at(10, 11));
        assertSegments(result.get(0).getEntryEntities().get(2).getVaEntryValidTimeVoList(),
                at(6, 9), at(6, 10), at(7, 17), at(7, 18));
        assertTrue(result.get(0).getEntryEntities().get(3).getVaEntryValidTimeVoList().isEmpty());
    }

    @Test
    public void noBillsGiveNoResult() {
        // An empty bill list yields an empty result rather than null.
        assertTrue(VaBillService.getInstance().parseVaBillByShifts(param(new ArrayList<>())).isEmpty());
    }
}
