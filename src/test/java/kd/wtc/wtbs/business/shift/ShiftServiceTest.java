/*
 * Tests how the shift service loads stored shifts into evaluation models, with their standard work
 * time, period descriptions and entry tips, plus DTO conversion and punch-rule loading. A seed
 * that runs once registers a combo property for the entry's end-day field and stores one punch
 * rule. It also stores a day shift with three versions, the last marked deleted, and a night shift
 * that crosses midnight. The tests query by version id, by business-object id and by filter, and
 * compare counts, times and texts against the seeded rows. Times are stored as seconds since
 * midnight.
 */
package kd.wtc.wtbs.business.shift;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/**
 * R5: shifts loaded into their model, their standard time and their texts.
 */
public class ShiftServiceTest {

    /**
     * Shared helper for the shift entity, used both to seed and to load rows for the tip test.
     */
    private static final HRBaseServiceHelper SHIFT = new HRBaseServiceHelper("wtbd_shift");

    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        // The current user is set before the early return, so it is set for every test.
        RequestContext.get().setCurrUserId(7501L);
        if (seeded) {
            return;
        }
        seeded = true;
        // Gives the entry's end-day field combo items so its value can be shown as a label; item 1
        // supplies the label the night tip shows after its end time.
        ComboProp refDay = new ComboProp("refendday");
        refDay.setComboItems(Arrays.asList(new ValueMapItem("0", new LocaleString("当日")), new ValueMapItem("1", new LocaleString("次日"))));
        MemStore.get().type("wtbd_shift").getEntryType("entryentity").registerProperty(refDay);

        HRBaseServiceHelper rule = new HRBaseServiceHelper("wtbd_takecardrule");
        DynamicObject ruleDy = rule.generateEmptyDynamicObject();
        ruleDy.set("id", 4011L);
        ruleDy.set("boid", 4001L);
        // 3600 seconds, read back later as the rule's off-shift start.
        ruleDy.set("takecardstarttime", 3600);
        ruleDy.set("iscontinuecard", true);
        // One time-sequence row; its sbeforescope of 60 is checked as the first sequence's
        // start-before scope.
        row(ruleDy, "wtbd_tcardruleentry", "timeseq", 1, "sbeforescope", 60, "eafterscope", 120);
        rule.saveOne(ruleDy);

        // day shift 09:00-18:00 with a break 12:00-13:00; two valid versions and a deleted one
        for (long vid : new long[]{3011L, 3012L, 3013L}) {
            // Version 3013 gets data status -1 and must be missing from the history map; 32400 and
            // 64800 are 09:00 and 18:00 in seconds.
            DynamicObject day = shift(vid, 3001L, "S1", "Day", 32400, 64800, "0", vid == 3013L ? "-1" : "1");
            // Three rows: work 09:00-12:00, a type 2 break 12:00-13:00 and work 13:00-18:00. Only
            // the work rows carry a worktime, 3 and 5 hours.
            row(day, "entryentity", "outworktype", "1", "refstartday", "0", "refendday", "0", "shiftstartdate", 32400, "shiftenddate", 43200,
                    "isworktimestart", true, "worktime", new BigDecimal("3"));
            row(day, "entryentity", "outworktype", "2", "refstartday", "0", "refendday", "0", "shiftstartdate", 43200, "shiftenddate", 46800);
            row(day, "entryentity", "outworktype", "1", "refstartday", "0", "refendday", "0", "shiftstartdate", 46800, "shiftenddate", 64800,
                    "isworktimeend", true, "worktime", new BigDecimal("5"));
            SHIFT.saveOne(day);
        }
        // night shift 22:00-06:00 of the next day
        DynamicObject night = shift(3021L, 3002L, "S2", "Night", 79200, 21600, "1", "1");
        row(night, "entryentity", "outworktype", "1", "refstartday", "0", "refendday", "1", "shiftstartdate", 79200, "shiftenddate", 21600,
                "isworktimestart", true, "isworktimeend", true);
        SHIFT.saveOne(night);
    }

    @Test
    public void shiftsByVersionIdWithDetailsPunchRuleAndStandardTime() {
        // 9999 is not stored, so only the two existing version ids become keys.
        Map<Long, Shift> shifts = ShiftService.getInstance().getShiftEvalVoMapByVids(Arrays.asList(3011L, 3021L, 9999L));
        assertEquals(new TreeSet<>(Arrays.asList(3011L, 3021L)), new TreeSet<>(shifts.keySet()));
        Shift day = shifts.get(3011L);
        assertEquals(3001L, day.getBoId());
        // 28800 seconds: 09:00-18:00 is 9 hours, less the one-hour break, giving the 3 + 5 hours
        // of the work rows.
        assertEquals(8 * 3600, day.getStandardTime());
        assertEquals(3, day.getShiftDetailList().size());
        assertEquals(2, day.getFlexShift().size());
        // The first row's end of 43200 seconds is formatted as HH:mm.
        assertEquals("12:00", day.getShiftDetailList().get(0).getShiftEndDateStr());
        assertEquals(4011L, day.getTakeCardRule().getId());
        assertEquals(60, day.getTakeCardRule().getTimeSeqList().get(0).getStartBeforeScope());
        // 22:00 to 06:00 next day is also 8 hours, although this row sets no worktime.
        assertEquals(8 * 3600, shifts.get(3021L).getStandardTime());
        // The description joins the shift's start and end times with the given separator.
        assertEquals("09:00-18:00", ShiftService.getInstance().genShiftPeriodDesc(day, "-"));
        assertEquals("22:00~06:00", ShiftService.getInstance().genShiftPeriodDesc(shifts.get(3021L), "~"));

        ShiftDto dto = ShiftConvertUtils.convertShift(day);
        assertEquals("Day", dto.getName());
        assertEquals(3, dto.getShiftDetailDtoList().size());
        assertEquals(2, dto.getFlexShiftDto().size());
        assertEquals(1, dto.getTakeCardRuleDto().getTimeSeqDtoList().size());

        // Looked up by the rule's id 4011, not by its boid 4001.
        Map<Long, TakeCardRule> rules = ShiftService.getInstance().getTaleCardRuleMap(Collections.singletonList(4011L));
        assertTrue(rules.get(4011L).isContinueCard());
        assertEquals(3600, rules.get(4011L).getOffShiftStart());
    }

    @Test
    public void shiftVersionsByBoIdAndByFilter() {
        Map<Long, Map<Long, Shift>> his = ShiftService.getInstance().getShiftEvalVoHisMapByBoIds(Arrays.asList(3001L, 3002L));
        // Versions are grouped under their business-object id, and the deleted version 3013 is
        // absent.
        assertEquals(new TreeSet<>(Arrays.asList(3011L, 3012L)), new TreeSet<>(his.get(3001L).keySet()));
        assertEquals(Collections.singleton(3021L), his.get(3002L).keySet());

        Map<Long, Shift> byNumber = ShiftService.getInstance().getShiftEvalVoMapByQFilter(new QFilter("number", "=", "S2"));
        assertEquals(Collections.singleton(3021L), byNumber.keySet());
        // A filter that matches no shift gives an empty map.
        assertTrue(ShiftService.getInstance().getShiftEvalVoMapByQFilter(new QFilter("number", "=", "none")).isEmpty());
    }

    @Test
    public void shiftEntryTipDescribesEachPeriod() {
        // One tip line per entry row, joined by the given separator.
        String dayTip = ShiftService.getInstance().getShiftEntryTip(SHIFT.loadSingle(3011L), "\n");
        String[] lines = dayTip.split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].contains("09:00~12:00"));
        assertTrue(lines[1].startsWith("休息时段"));
        // The last work row's worktime of 5 is shown as its hour count.
        assertTrue(lines[2].contains("(5小时)"));

        String nightTip = ShiftService.getInstance().getShiftEntryTip(SHIFT.loadSingle(3021L), "\n");
        // The tip marks the next-day end with the label of end-day item 1. The 8 hours do not come
        // from a worktime field, since this row sets none.
        assertTrue(nightTip, nightTip.contains("22:00~06:00（次日）(8小时)"));
        // A single entry row gives a tip with no separator.
        assertFalse(nightTip.contains("\n"));
    }

    /**
     * Builds an unsaved shift header with the given version id, boid, times and end-day reference,
     * pointing at punch rule 4011; start day and middle point are fixed to 0.
     */
    private static DynamicObject shift(long id, long boid, String number, String name, int start, int end, String refEnd, String dataStatus)
            throws Exception {
        DynamicObject dy = SHIFT.generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("boid", boid);
        dy.set("number", number);
        dy.set("name", name);
        dy.set("shiftstart", start);
        dy.set("shiftend", end);
        dy.set("referencestartday", "0");
        dy.set("referenceendday", refEnd);
        dy.set("refmiddlepoint", "0");
        dy.set("clockrule", 4011L);
        dy.set("datastatus", dataStatus);
        dy.set("bsed", new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-01"));
        return dy;
    }

    /**
     * Appends one row to the named entry from alternating key and value arguments, which must come
     * in pairs.
     */
    private static void row(DynamicObject parent, String entry, Object... keyValues) {
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(entry);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        rows.add(row);
    }
}
