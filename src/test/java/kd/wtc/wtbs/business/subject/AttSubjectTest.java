/*
 * Tests how an attendance subject expands its file business objects and their versions into one
 * entry per day. The first test passes business objects and versions out of order. It checks that
 * the subject's dates span all versions, that iteration runs in date order, and that entries link
 * only to neighbours within one version. The second test checks that an include-range list limits
 * a version to those days, that a null list yields no days, and that an exclude range removes
 * days.
 */
package kd.wtc.wtbs.business.subject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttSubjectTest {

    /**
     * Every test date falls in the same year; only month and day vary.
     */
    private static LocalDate d(int m, int day) {
        return LocalDate.of(2025, m, day);
    }

    private static List<AttSubject.AttSubjectEntry> entries(AttSubject subject) {
        List<AttSubject.AttSubjectEntry> list = new ArrayList<>();
        // Collects entries in iteration order.
        subject.forEach(list::add);
        return list;
    }

    @Test
    public void a6SubjectIteratesOneEntryPerDayOfEachFileVersion() {
        AttSubject.AttFileVersion v2 = new AttSubject.AttFileVersion(12L, d(1, 4), d(1, 5), true);
        AttSubject.AttFileVersion v1 = new AttSubject.AttFileVersion(11L, d(1, 1), d(1, 3), true);
        AttSubject.AttFileBo later = new AttSubject.AttFileBo(200L, new ArrayList<>(Collections.singletonList(
                new AttSubject.AttFileVersion(21L, d(2, 1), d(2, 2), false))));
        AttSubject.AttFileBo first = new AttSubject.AttFileBo(100L, new ArrayList<>(Arrays.asList(v2, v1)));
        // The later business object is listed first and v2 comes before v1, yet iteration starts
        // with v1's first day.
        AttSubject subject = new AttSubject(7L, new ArrayList<>(Arrays.asList(later, first)));
        Assert.assertEquals(d(1, 1), subject.getStartDate());
        Assert.assertEquals(d(2, 2), subject.getEndDate());
        List<AttSubject.AttSubjectEntry> list = entries(subject);
        // 3 days of v1, 2 of v2 and 2 of version 21 give 7 entries.
        Assert.assertEquals(7, list.size());
        Assert.assertEquals(d(1, 1), list.get(0).getCurrentDate());
        Assert.assertEquals(11L, list.get(0).getAttFileVid());
        Assert.assertEquals(12L, list.get(3).getAttFileVid());
        Assert.assertEquals(200L, list.get(6).getAttFileBoid());
        // The permission flag passed as false for version 21 is carried to its entries.
        Assert.assertFalse(list.get(6).isHasPermissionOfAttFileVer());
        // neighbours are linked within a version only
        Assert.assertSame(list.get(1), list.get(0).getNextEntry());
        Assert.assertSame(list.get(0), list.get(1).getPreEntry());
        // The third entry is v1's last day, so it has no next entry even though v2 starts the
        // following day.
        Assert.assertNull(list.get(2).getNextEntry());
        Assert.assertEquals(Long.valueOf(100L), subject.getAttFileBoId(d(1, 5)));
        // A date outside every version gives 0, not null.
        Assert.assertEquals(Long.valueOf(0L), subject.getAttFileBoId(d(1, 20)));
    }

    @Test
    public void a6IncludeAndExcludeRangesLimitTheDays() {
        // The include list holds one two-day range, so only those two of the ten days are
        // iterated.
        AttSubject.AttFileVersion included = new AttSubject.AttFileVersion(31L, d(3, 1), d(3, 10), true,
                Collections.singletonList(new Tuple<>(WTCDateUtils.toDate(d(3, 4)), WTCDateUtils.toDate(d(3, 5)))));
        List<AttSubject.AttSubjectEntry> inc = entries(new AttSubject(8L, new ArrayList<>(Collections.singletonList(
                new AttSubject.AttFileBo(300L, new ArrayList<>(Collections.singletonList(included)))))));
        Assert.assertEquals(2, inc.size());
        Assert.assertEquals(d(3, 4), inc.get(0).getCurrentDate());
        // A null include list yields no entries, while the four-argument constructor iterates the
        // whole range.
        AttSubject.AttFileVersion none = new AttSubject.AttFileVersion(32L, d(3, 1), d(3, 10), true, null);
        Assert.assertTrue(entries(new AttSubject(8L, new ArrayList<>(Collections.singletonList(
                new AttSubject.AttFileBo(301L, new ArrayList<>(Collections.singletonList(none))))))).isEmpty());

        AttSubject.AttFileVersion excluded = new AttSubject.AttFileVersion(33L, d(3, 1), d(3, 5), true);
        excluded.setExcludeDateRangeList(Collections.singletonList(new Tuple<>(d(3, 2), d(3, 3))));
        List<AttSubject.AttSubjectEntry> exc = entries(new AttSubject(9L, new ArrayList<>(Collections.singletonList(
                new AttSubject.AttFileBo(302L, new ArrayList<>(Collections.singletonList(excluded)))))));
        // Five days less the two excluded leave three, so the second entry is the day after the
        // excluded range.
        Assert.assertEquals(3, exc.size());
        Assert.assertEquals(d(3, 4), exc.get(1).getCurrentDate());
    }
}
