/*
 * Tests DateTypeAdjService, DateTypeService and SpecialDateService against data that seed() saves
 * once: three date properties, four date types that point to them, special date 900 with two
 * ranges, and adjustment sheets 950 and 960. The assertions expect a sheet to check its special
 * date ranges first and its weekday entries after. Results pair a date type id with its property
 * id, for example (130, 100003). The helpers build records and their "entryentity" rows from
 * alternating name/value arguments, so every id in the assertions is fixed by the seed.
 */
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.business.workschedule.specialdate.SpecialDateService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

/**
 * R7: date types, date-type adjustment sheets with their special dates.
 */
public class DateTypeAdjServiceTest {

    /**
     * Static because JUnit makes a new instance for each test method, so an instance flag would
     * seed the store again before every test.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        // Set before the flag check so that every test runs as this user, not only the first.
        RequestContext.get().setCurrUserId(7701L);
        if (seeded) {
            return;
        }
        seeded = true;
        save("wtbd_dateproperty", 100001L, "number", "1");
        save("wtbd_dateproperty", 100002L, "number", "2");
        save("wtbd_dateproperty", 100003L, "number", "3");
        save("wtbd_datetype", 110L, "number", "WD", "name", "Workday", "dateproperty", 100001L);
        save("wtbd_datetype", 120L, "number", "RD", "name", "Restday", "dateproperty", 100002L);
        save("wtbd_datetype", 130L, "number", "HD", "name", "Holiday", "dateproperty", 100003L);
        // RS shares property 100002 with RD, so the weekday-7 result is (100102, 100002) and the
        // test expects the RESTDAY attribute for it.
        save("wtbd_datetype", 100102L, "number", "RS", "name", "Special rest", "dateproperty", 100002L);
        // special date 900: the national days are holidays, one Saturday is a workday
        DynamicObject special = plain("wtbd_specialdate", 900L);
        row(special, "startdate", d("2024-10-01"), "enddate", d("2024-10-07"), "todatetype", 130L);
        row(special, "startdate", d("2024-10-12"), "enddate", d("2024-10-12"), "todatetype", 110L);
        new HRBaseServiceHelper("wtbd_specialdate").saveOne(special);
        // sheet 950: Saturday rest -> workday, Sunday rest -> special rest (with special date 900); sheet 960: Monday work -> rest
        DynamicObject adj = plain("wtbd_datetypeadj", 950L, "specialdate", 900L);
        row(adj, "dayofweek", "6", "fromdatetype", 120L, "todatetype", 110L);
        row(adj, "dayofweek", "7", "fromdatetype", 120L, "todatetype", 100102L);
        // A target of 0 stands for no target, so the weekday-5 lookup in the test is expected to
        // give null.
        row(adj, "dayofweek", "5", "fromdatetype", 110L, "todatetype", 0L);
        new HRBaseServiceHelper("wtbd_datetypeadj").saveOne(adj);
        DynamicObject monday = plain("wtbd_datetypeadj", 960L);
        row(monday, "dayofweek", "1", "fromdatetype", 110L, "todatetype", 120L);
        new HRBaseServiceHelper("wtbd_datetypeadj").saveOne(monday);
    }

    @Test
    public void adjustmentSheetsAdjustDateTypesBySpecialDateThenWeekday() throws Exception {
        // Id 999 was never saved; the map leaves it out rather than mapping it to null.
        Map<Long, DateTypeAdj> sheets = DateTypeAdjService.getInstance().getDateTypeAdjMap(Arrays.asList(950L, 960L, 999L), true);
        assertEquals(new HashSet<>(Arrays.asList(950L, 960L)), sheets.keySet());
        DateTypeAdj sheet = sheets.get(950L);
        // containsAll allows the set to hold more ids; it must cover the weekday targets, the from
        // type 120 and the special date target 130.
        assertTrue(sheet.getAllOutPutDateTypeIds().containsAll(Arrays.asList(110L, 120L, 100102L, 130L)));

        DateTypeAdjService service = DateTypeAdjService.getInstance();
        // The date lies inside the first range of special date 900, so it maps to 130 and its
        // property 100003; the sheet has no weekday-4 entry at all.
        assertEquals(Tuple.create(130L, 100003L), service.adjustDateType(d("2024-10-03"), 4, 100001L, 110L, sheet));
        assertEquals("WD", service.adjust2DateType(d("2024-10-12"), 6, 100002L, 120L, sheet).getNumber());
        // Outside both special ranges, weekday 6 with from type 120 follows the sheet's entry to
        // 110.
        assertEquals(Tuple.create(110L, 100001L), service.adjustDateType(d("2024-11-02"), 6, 100002L, 120L, sheet));
        assertEquals(Tuple.create(100102L, 100002L), service.adjustDateType(d("2024-11-03"), 7, 100002L, 120L, sheet));
        assertEquals(DateAttribute.RESTDAY, service.adjust2DateType(d("2024-11-03"), 7, 100002L, 120L, sheet).getDateAttribute());
        // no entry for Friday (its target is empty) nor for Monday on this sheet
        assertNull(service.adjustDateType(d("2024-11-01"), 5, 100001L, 110L, sheet));
        assertNull(service.adjust2DateType(d("2024-11-04"), 1, 100001L, 110L, sheet));
        // The same in-range date gives 120 on sheet 960, which has no special date, so only the
        // weekday-1 entry of that sheet applies.
        assertEquals(Tuple.create(120L, 100002L), service.adjustDateType(d("2024-10-03"), 1, 100001L, 110L, sheets.get(960L)));
        // Reads back the "specialdate" field that seed() set on sheet 950.
        assertEquals(900L, (long) service.getSpecialDateId(950L));
        // The single-argument overload returns an empty map for an empty id list.
        assertTrue(service.getDateTypeAdjMap(Collections.emptyList()).isEmpty());

        // a sheet turning Sundays into special rest with no special date set still adjusts by weekday
        DynamicObject noSpecial = plain("wtbd_datetypeadj", 970L);
        row(noSpecial, "dayofweek", "7", "fromdatetype", 120L, "todatetype", 100102L);
        new HRBaseServiceHelper("wtbd_datetypeadj").saveOne(noSpecial);
        // The sheet is read back from the store by getDateTypeAdj, so the assertion covers the
        // save and the load together.
        assertEquals(Tuple.create(100102L, 100002L), service.adjustDateType(d("2024-10-06"), 7, 100002L, 120L, service.getDateTypeAdj(970L)));
    }

    @Test
    public void dateTypesAndSpecialDates() throws Exception {
        // The missing id 999 is again left out of the key set.
        Map<Long, DateType> types = DateTypeService.getInstance().getDateTypeMapByIds(Arrays.asList(110L, 130L, 999L));
        assertEquals(new HashSet<>(Arrays.asList(110L, 130L)), types.keySet());
        assertEquals(DateAttribute.HOLIDAY, types.get(130L).getDateAttribute());
        assertEquals("Workday", types.get(110L).getName());

        // The argument maps sheet id to special date id; the result is keyed by sheet id, and each
        // entry holds ((start, end), (target type, its property)).
        Map<Long, List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>>> specials = SpecialDateService.getInstance()
                .getSpecialDateMap(Collections.singletonMap(950L, 900L));
        // Special date 900 has exactly two rows, so both of them are returned.
        assertEquals(2, specials.get(950L).size());
        assertTrue(specials.get(950L).contains(Tuple.create(Tuple.create(d("2024-10-12"), d("2024-10-12")), Tuple.create(110L, 100001L))));

        SpecialDateService service = SpecialDateService.getInstance();
        // validateTimeCross is true when two rows overlap; here the second range starts the day
        // after the first ends, so it is false.
        assertFalse(service.validateTimeCross(entries("2024-10-01", "2024-10-07", "2024-10-08", "2024-10-09")));
        // A shared end and start day counts as a crossing.
        assertTrue(service.validateTimeCross(entries("2024-10-01", "2024-10-07", "2024-10-07", "2024-10-09")));
        assertTrue(service.validateTimeCross(entries("2024-10-05", "2024-10-06", "2024-10-05", "2024-10-09")));
        // A row with no start date is not taken as crossing, even though its end falls inside the
        // first range.
        assertFalse(service.validateTimeCross(entries("2024-10-01", "2024-10-07", null, "2024-10-03")));
    }

    /**
     * Reads the strings as start/end pairs, so an even count is needed; a start may be null but
     * each end is parsed, and a null end would make parse throw.
     */
    private static DynamicObjectCollection entries(String... dates) throws Exception {
        // The holder with id 0 is never saved; only its entry collection is used.
        DynamicObject holder = plain("wtbd_specialdate", 0L);
        for (int i = 0; i < dates.length; i += 2) {
            row(holder, "startdate", dates[i] == null ? null : d(dates[i]), "enddate", d(dates[i + 1]));
        }
        return holder.getDynamicObjectCollection("entryentity");
    }

    /**
     * The row takes its type from the collection, so it gets the entry fields of the parent's
     * entity; an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static void row(DynamicObject parent, Object... keyValues) {
        DynamicObjectCollection rows = parent.getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        rows.add(row);
    }

    /**
     * The id is set by hand so that later records and assertions can refer to fixed ids.
     */
    private static DynamicObject plain(String entity, long id, Object... keyValues) {
        DynamicObject dy = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        dy.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dy;
    }

    private static void save(String entity, long id, Object... keyValues) {
        new HRBaseServiceHelper(entity).saveOne(plain(entity, id, keyValues));
    }

    /**
     * A new SimpleDateFormat is made on each call, and it gives local midnight of the given day.
     */
    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
