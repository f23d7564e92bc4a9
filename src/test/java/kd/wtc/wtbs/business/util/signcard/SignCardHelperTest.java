/*
 * Checks that the first sign point per person on a date is drawn from both multi-card records,
 * whose points sit in entry rows, and once-card records, matching each by shift date. Records are
 * saved directly before the lookup.
 */
package kd.wtc.wtbs.business.util.signcard;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SignCardHelperTest {

    private static final long DAY = 1704067200000L; // 2024-01-01

    /**
     * Saves one multi-card record with an entry row per point; a null point still makes a row.
     */
    private static void multi(long person, Date shiftDate, Date... points) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtpm_multicard");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("attperson", person);
        d.set("shiftdate", shiftDate);
        DynamicObjectCollection entries = d.getDynamicObjectCollection("entryentity");
        for (Date p : points) {
            DynamicObject e = new DynamicObject(entries.getDynamicObjectType());
            e.set("effectivepoint", p);
            entries.add(e);
        }
        h.saveOne(d);
    }

    private static void once(long person, Date shiftDate, Date point) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtpm_oncecard");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("attperson", person);
        d.set("shiftdate", shiftDate);
        d.set("oncepoint", point);
        h.saveOne(d);
    }

    @Test
    public void firstSignPointOfEachPersonOnTheDate() {
        // Person 1 holds null, 09:00 and 18:00; the result is 09:00, so the null row is never
        // picked.
        multi(1L, new Date(DAY), null, new Date(DAY + 9 * 3600000L), new Date(DAY + 18 * 3600000L));
        // The shift date carries 01:00 and the query 12:00, yet they match, so shift dates are
        // compared by day, not exact time.
        once(2L, new Date(DAY + 3600000L), new Date(DAY + 8 * 3600000L));
        // Person 3's record lies on the previous day, so no key is made for him.
        multi(3L, new Date(DAY - 86400000L), new Date(DAY - 86400000L + 9 * 3600000L));
        Map<Long, Date> first = SignCardHelper.getFirstSignPoint(new HashSet<>(Arrays.asList(1L, 2L, 3L)), new Date(DAY + 12 * 3600000L));
        Assert.assertEquals(new Date(DAY + 9 * 3600000L), first.get(1L));
        Assert.assertEquals(new Date(DAY + 8 * 3600000L), first.get(2L));
        Assert.assertFalse(first.containsKey(3L));
        // An empty person set and a person with no record both yield an empty map.
        Assert.assertTrue(SignCardHelper.getFirstSignPoint(Collections.emptySet(), new Date(DAY)).isEmpty());
        Assert.assertTrue(SignCardHelper.getFirstSignPoint(Collections.singleton(9L), new Date(DAY)).isEmpty());
    }
}
