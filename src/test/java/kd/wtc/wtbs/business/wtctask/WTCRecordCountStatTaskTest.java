/*
 * Runs WTCRecordCountStatTask and reads back the wtbs_sysstat rows with key "recordCountAvgMonth".
 * With an empty store the first run must save nothing. The test then saves base records
 * (wtdtd_attrecordbase) with linked detail rows, and expects the second run to save one row. That
 * row holds last month's detail count averaged over the files that have a record on the first day
 * of last month. The check depends on the store starting without such rows and without attendance
 * records.
 */
package kd.wtc.wtbs.business.wtctask;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCRecordCountStatTaskTest {

    /**
     * Stepping to day 1 before going back a month keeps the step independent of today's day
     * number; zeroing the time puts the date at midnight, matching a first-day record.
     */
    private static Date lastMonthDay(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The detail rows are linked to the base row through "attmain", which needs the id that
     * saveOne gives the base object; the method returns that id.
     */
    private static long saveRecord(long attFileId, Date ownDate, int details) {
        HRBaseServiceHelper base = new HRBaseServiceHelper("wtdtd_attrecordbase");
        DynamicObject b = base.generateEmptyDynamicObject();
        b.set("attfileid", attFileId);
        b.set("owndate", ownDate);
        base.saveOne(b);
        HRBaseServiceHelper detail = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        for (int i = 0; i < details; i++) {
            DynamicObject d = detail.generateEmptyDynamicObject();
            d.set("attmain", b.getLong("id"));
            d.set("owndate", ownDate);
            detail.saveOne(d);
        }
        return b.getLong("id");
    }

    private static DynamicObject[] stats() {
        return new HRBaseServiceHelper("wtbs_sysstat").query("content", new QFilter[]{new QFilter("key", "=", "recordCountAvgMonth")});
    }

    /** T8: last month's detail records of the files present on its first day, averaged per file, are saved as recordCountAvgMonth. */
    @Test
    public void averageRecordCountOfLastMonth() {
        RequestContext.get().setCurrUserId(1001L);
        // The first run, on an empty store, fixes the baseline checked just below.
        new WTCRecordCountStatTask().execute(RequestContext.get(), new HashMap<>());
        // no record on the first day of last month: nothing saved
        DynamicObject[] none = stats();
        assertEquals(java.util.Arrays.toString(none), 0, none.length);

        // File 1 has 3 + 4 = 7 detail rows last month and a record on the first day; file 2 adds
        // 2.
        saveRecord(1L, lastMonthDay(1), 3);
        saveRecord(1L, lastMonthDay(10), 4);
        saveRecord(2L, lastMonthDay(1), 2);
        // file 3 has no record on the first day: not counted
        saveRecord(3L, lastMonthDay(5), 50);
        // a record of this month is outside the period
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DAY_OF_MONTH, 1);
        // File 2's 40 rows on this month's first day would raise the average if they were counted.
        saveRecord(2L, now.getTime(), 40);

        new WTCRecordCountStatTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject[] saved = stats();
        // Nine detail rows over two files is 4.5, and the expected "4" shows that only the whole
        // part is stored.
        assertEquals(1, saved.length);
        // (3 + 4 + 2) / 2 files
        assertEquals("4", saved[0].getString("content"));
    }
}
