/*
 * Checks how rosters are saved and how work-schedule entries are looked up, using stored rows. The
 * first test saves two new rosters through WTCRosterService.saveRosterData and reads them back by
 * attendance file. It then saves a changed copy that carries the first roster's boid. The current
 * row must be updated in place, while the history keeps one closed and one current snapshot. The
 * second test stores schedule entries and reads them back keyed by schedule id and day. The
 * @Before hook sets the current user, and every saved roster must report that user as its creator.
 */
package kd.wtc.wtbs.business.web;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * R4 saving rosters with history snapshots; R7 work-schedule entries by schedule and day.
 */
public class WTCRosterServiceTest {

    private static final long USER = 7401L;

    /**
     * Current roster rows; the history rows in HIS are tied to them by boid.
     */
    private static final HRBaseServiceHelper ROSTER = new HRBaseServiceHelper("wts_personroster");

    private static final HRBaseServiceHelper HIS = new HRBaseServiceHelper("wts_personrosterhis");

    @Before
    public void context() {
        RequestContext.get().setCurrUserId(USER);
    }

    @Test
    public void savesNewAndChangedRostersWithSnapshots() throws Exception {
        DynamicObject first = roster(1001L, "2024-07-01", 3001L);
        DynamicObject second = roster(2001L, "2024-07-01", 3002L);
        WTCRosterService.saveRosterData(new DynamicObject[]{first, second});

        DynamicObject[] current = ROSTER.loadDynamicObjectArray(new QFilter[]{new QFilter("attfilebase", "in", Arrays.asList(1001L, 2001L))});
        assertEquals(2, current.length);
        for (DynamicObject dy : current) {
            // A newly saved roster is its own business object, so its boid equals its id.
            assertEquals(dy.getLong("id"), dy.getLong("boid"));
            assertTrue(dy.getBoolean("iscurrentversion"));
            assertEquals("1", dy.getString("datastatus"));
            assertEquals(USER, dy.getLong("creator"));
        }
        // This reads boid from the object that was passed in, so the test relies on saveRosterData
        // writing the generated ids back onto it.
        long boid = first.getLong("boid");
        DynamicObject[] snaps = HIS.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", Arrays.asList(boid, second.getLong("boid")))});
        assertEquals(2, snaps.length);
        // There is one snapshot per roster, and each carries that roster's shift.
        assertEquals(new TreeSet<>(Arrays.asList(3001L, 3002L)), Arrays.stream(snaps).map(s -> s.getLong("shift")).collect(Collectors.toCollection(TreeSet::new)));

        // an existing roster is updated in place; its last snapshot is closed and a new one taken
        DynamicObject changed = roster(1001L, "2024-07-01", 3003L);
        // Setting the boid makes this a change to the first roster rather than a third new one.
        changed.set("boid", boid);
        WTCRosterService.saveRosterData(new DynamicObject[]{changed});
        assertEquals(3003L, ROSTER.loadSingle(boid).getLong("shift"));
        // There are still two rows, so the change did not insert a roster.
        assertEquals(2, ROSTER.loadDynamicObjectArray(new QFilter[]{new QFilter("attfilebase", "in", Arrays.asList(1001L, 2001L))}).length);
        // toMap throws on a duplicate key, so this also requires exactly one snapshot per data
        // status for this boid.
        Map<String, Long> shiftByStatus = Arrays.stream(HIS.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boid)}))
                .collect(Collectors.toMap(s -> s.getString("datastatus"), s -> s.getLong("shift")));
        assertEquals(Long.valueOf(3001L), shiftByStatus.get("2"));
        assertEquals(Long.valueOf(3003L), shiftByStatus.get("1"));

        // An empty array must add no snapshots: three remain, two from the first save and one from
        // the change.
        WTCRosterService.saveRosterData(new DynamicObject[0]);
        assertEquals(3, HIS.count("wts_personrosterhis", new QFilter[]{new QFilter("id", "!=", 0L)}));
    }

    @Test
    public void workScheduleEntriesKeyedByScheduleAndDay() throws Exception {
        HRBaseServiceHelper entries = new HRBaseServiceHelper("wtbd_workscheduleentryq");
        // Each row is {schedule id, day of month}. Schedule 51 has two days, and schedules 52 and
        // 53 have one day each.
        long[][] rows = {{51L, 1L}, {51L, 2L}, {52L, 1L}, {53L, 1L}};
        for (long[] row : rows) {
            DynamicObject dy = entries.generateEmptyDynamicObject();
            dy.set("fid", row[0]);
            dy.set("workdate", d("2024-07-0" + row[1]));
            // The shift id is 3000 plus the schedule id, so schedule 52 gets shift 3052.
            dy.set("shiftid", 3000L + row[0]);
            entries.saveOne(dy);
        }
        // Only schedules 51 and 52 on the first day are requested, so schedule 51's second day and
        // all of schedule 53 drop out.
        Map<String, DynamicObject> map = WTCRosterService.getWorkScheduleEntryMap(d("2024-07-01"), d("2024-07-01"), new HashSet<>(Arrays.asList(51L, 52L)));
        // Each key is the schedule id followed directly by the yyyy-MM-dd day, with no separator.
        assertEquals(new TreeSet<>(Arrays.asList("512024-07-01", "522024-07-01")), new TreeSet<>(map.keySet()));
        assertEquals(3052L, map.get("522024-07-01").getLong("shiftid"));
        // An unknown schedule gives an empty map rather than null.
        assertTrue(WTCRosterService.getWorkScheduleEntryMap(d("2024-07-01"), d("2024-07-02"), Collections.singleton(99L)).isEmpty());
    }

    private static DynamicObject roster(long file, String date, long shift) throws Exception {
        DynamicObject dy = ROSTER.generateEmptyDynamicObject();
        dy.set("attfilebase", file);
        dy.set("rosterdate", d(date));
        dy.set("rostertype", "0");
        dy.set("shift", shift);
        return dy;
    }

    private static Date d(String text) throws Exception {
        // The date is parsed in the default time zone, matching how the stored work dates were
        // built.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
