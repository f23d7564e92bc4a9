/*
 * Seeds two vacation types (codes "C,A,B" and only "A", both with a 15-minute step), a 09:00 to
 * 18:00 shift with one detail row, and a roster for file 9401 on the 6th to the 8th of April 2026.
 * setApplyTimeTypeData reads the type row named by the param's entity and field names and fills a
 * WtcTimeRangeArgsModel with buttons, start and end methods, minute step and default times.
 * passCheckTime judges an entry's start and end method pair and date order, returning a pass flag
 * in item1 and a message in item2.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import static kd.wtc.wtbs.business.StoreRows.save;

/**
 * B9: the apply-time buttons, minute step and default times a bill type allows, and the legal start/end pairs.
 */
public class WtcTimeRangeControlServiceTest {

    private static final long FILE = 9401L;
    /**
     * Ids of the saved type rows, set once in seed and shared by every test.
     */
    private static long allTypes;
    private static long dayOnly;

    static Date day(int d) {
        return Date.from(LocalDate.of(2026, 4, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Date at(int d, int hour) {
        return new Date(day(d).getTime() + hour * 3600_000L);
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        // Three codes stored out of order; the asserted button list is 0, 1, 2, 3 in ascending
        // order.
        allTypes = save("wtbd_vacationtype", "applytimetype", "C,A,B", "minutestep", 15).getLong("id");
        dayOnly = save("wtbd_vacationtype", "applytimetype", "A", "minutestep", 15).getLong("id");
        Date max = day(30);
        DynamicObject shift = save("wtbd_shift", "boid", 8401L, "bsed", day(1), "bsled", max, "datastatus", "1",
                "iscurrentversion", Boolean.FALSE, "shiftstart", 9 * 3600, "shiftend", 18 * 3600,
                "referencestartday", "0", "referenceendday", "0");
        // The shift is saved again with a detail row in its entryentity collection holding the
        // same 09:00 to 18:00 span, so both header and detail carry shift times.
        DynamicObject detail = new DynamicObject(shift.getDynamicObjectType().getEntryType("entryentity"));
        detail.set("shiftstartdate", 9 * 3600);
        detail.set("shiftenddate", 18 * 3600);
        detail.set("refstartday", "0");
        detail.set("refendday", "0");
        shift.getDynamicObjectCollection("entryentity").add(detail);
        new HRBaseServiceHelper("wtbd_shift").saveOne(shift);
        for (int d = 6; d <= 8; d++) {
            save("wts_personroster", "attfilebase", FILE, "rosterdate", day(d), "shift", 8401L, "rostertype", "0",
                    "iscurrentversion", Boolean.TRUE);
        }
    }

    private static ApplyTimeTypeParam param(Long typeId, WtcTimeRangeBtnTypeEnum start, WtcTimeRangeBtnTypeEnum end) {
        ApplyTimeTypeParam p = new ApplyTimeTypeParam();
        p.setEntity("wtbd_vacationtype");
        p.setApplyTimeTypeField("applytimetype");
        p.setJumpStepField("minutestep");
        p.setTypeId(typeId);
        p.setAttFileBoId(FILE);
        // Original times are midnight of the 6th and of the 8th; the model either keeps or
        // replaces them depending on the type and buttons.
        p.setOriStartTime(at(6, 0));
        p.setOriEndTime(at(8, 0));
        p.setOriStartBtnTypeEnum(start);
        p.setOriEndBtnTypeEnum(end);
        // The disable tip is built by the service itself and carried on the param into the model.
        p.setDisableTip(WtcTimeRangeControlService.getInstance().getDisableTip("休假"));
        return p;
    }

    @Test
    public void aTypeGivesItsButtonsInOrderAndShiftTimesForHoursAndMinutes() {
        WtcTimeRangeControlService service = WtcTimeRangeControlService.getInstance();
        WtcTimeRangeArgsModel custom = new WtcTimeRangeArgsModel();
        // All types with CUSTOM on both ends: start method 3, the type's step of 15, and the
        // bill's original 00:00 start unchanged.
        service.setApplyTimeTypeData(param(allTypes, WtcTimeRangeBtnTypeEnum.CUSTOM, WtcTimeRangeBtnTypeEnum.CUSTOM), custom);
        assertEquals(Arrays.asList(0, 1, 2, 3), custom.getApplyTimeType());
        assertEquals(Integer.valueOf(3), custom.getStartMethod());
        assertEquals(15, custom.getMinuteStep());
        // the bill's own custom times are kept
        assertEquals(at(6, 0), custom.getDefaultStartTime());

        WtcTimeRangeArgsModel onlyDay = new WtcTimeRangeArgsModel();
        // A day-only type given HALF_UP and HALF_DOWN forces start and end methods to 0, records 1
        // as the original start method, snaps the default start to midnight of the 6th and drops
        // the step to 1 despite the stored 15.
        service.setApplyTimeTypeData(param(dayOnly, WtcTimeRangeBtnTypeEnum.HALF_UP, WtcTimeRangeBtnTypeEnum.HALF_DOWN), onlyDay);
        assertEquals(Arrays.asList(0), onlyDay.getApplyTimeType());
        assertEquals(Integer.valueOf(0), onlyDay.getStartMethod());
        assertEquals(Integer.valueOf(0), onlyDay.getEndMethod());
        assertEquals(Integer.valueOf(1), onlyDay.getOriStartMethod());
        assertEquals(day(6), onlyDay.getDefaultStartTime());
        assertEquals(1, onlyDay.getMinuteStep());

        WtcTimeRangeArgsModel noType = new WtcTimeRangeArgsModel();
        // With no type, custom control is disabled, the tip is set and no apply types are filled.
        service.setApplyTimeTypeData(param(null, null, null), noType);
        assertTrue(noType.isDisabledCustomControl());
        assertEquals("请先填写休假类型。", noType.getDisableTip());
        assertNull(noType.getApplyTimeType());
    }

    @Test
    public void hoursOnlyTypeTakesItsDefaultTimesFromTheShifts() {
        // This type has only code C and no minute step saved; the result takes method 3 on both
        // ends, 09:00 on the 6th and 18:00 on the 8th from the shifts, and a step of 1.
        ApplyTimeTypeParam p = param(save("wtbd_vacationtype", "applytimetype", "C").getLong("id"),
                WtcTimeRangeBtnTypeEnum.HALF_UP, WtcTimeRangeBtnTypeEnum.HALF_UP);
        WtcTimeRangeArgsModel custom = new WtcTimeRangeArgsModel();
        WtcTimeRangeControlService.getInstance().setApplyTimeTypeData(p, custom);
        assertEquals(Integer.valueOf(3), custom.getStartMethod());
        assertEquals(Integer.valueOf(3), custom.getEndMethod());
        assertEquals(at(6, 9), custom.getDefaultStartTime());
        assertEquals(at(8, 18), custom.getDefaultEndTime());
        assertEquals(1, custom.getMinuteStep());
    }

    @Test
    public void onlyLegalStartAndEndMethodPairsPass() {
        WtcTimeRangeControlService service = WtcTimeRangeControlService.getInstance();
        // Each pair is start and end method on a single day, matched by index to legal: for
        // example 1 then 2 passes while 1 then 3 fails.
        String[][] pairs = {{"0", "0"}, {"0", "1"}, {"1", "2"}, {"1", "3"}, {"2", "1"}, {"3", "3"}, {"3", "0"}};
        boolean[] legal = {true, false, true, false, false, true, false};
        for (int i = 0; i < pairs.length; i++) {
            DynamicObject entry = new HRBaseServiceHelper("wtabm_vaapply").generateEmptyDynamicObject();
            entry.set("entrystartmethod", pairs[i][0]);
            entry.set("entryendmethod", pairs[i][1]);
            entry.set("entrystartdate", day(6));
            entry.set("entryenddate", day(6));
            assertEquals("pair " + i, legal[i], service.passCheckTime(entry, ApplyBillCheckEnum.VACATION, "休假").item1);
        }
        // The pair 2 then 1 fails within one day but passes from the 6th to the 7th; an end on the
        // 5th fails with the order message in item2, and a null entry passes.
        DynamicObject across = new HRBaseServiceHelper("wtabm_vaapply").generateEmptyDynamicObject();
        across.set("entrystartmethod", "2");
        across.set("entryendmethod", "1");
        across.set("entrystartdate", day(6));
        across.set("entryenddate", day(7));
        assertTrue(service.passCheckTime(across, ApplyBillCheckEnum.VACATION, "休假").item1);
        across.set("entryenddate", day(5));
        assertEquals("结束时间不能小于开始时间。", service.passCheckTime(across, ApplyBillCheckEnum.VACATION, "休假").item2);
        assertTrue(service.passCheckTime(null, ApplyBillCheckEnum.VACATION, "休假").item1);
    }
}
