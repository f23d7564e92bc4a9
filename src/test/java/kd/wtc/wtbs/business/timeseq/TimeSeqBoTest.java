/*
 * Tests TimeSeqBo and TimeSeqAvailableBo, which hold the dated versions of one object. Versions
 * are sorted by their start date and looked up by day or by range. Gaps, mixed bids and reversed
 * dates are rejected, each with its own exception. The helpers build AdminOrg and Employee
 * versions from the TimeSeqInfoImpl builder. The last test feeds such objects to AttendPerson to
 * pick employees by date.
 */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqBoTest {

    /**
     * All versions of one object share bid, and each version has its own vid; the number is "ORG"
     * followed by bid.
     */
    private static AdminOrg org(long bid, long vid, String name, LocalDate bsed, LocalDate blsed) {
        return AdminOrg.withTimeSeq(TimeSeqInfoImpl.with().bid(bid).id(vid).number("ORG" + bid).bsed(bsed).blsed(blsed).build())
                .name(name).build();
    }

    /**
     * The employment start date is converted to a Date, and getLastEmployee ranks employees by it.
     */
    private static Employee employee(long bid, long vid, LocalDate bsed, LocalDate blsed, LocalDate start) {
        return Employee.withTimeSeq(TimeSeqInfoImpl.with().bid(bid).id(vid).number("E" + bid).bsed(bsed).blsed(blsed).build())
                .startDate(WTCDateUtils.toDate(start)).build();
    }

    /**
     * Used as the end date of versions that stay valid with no end.
     */
    private static final LocalDate MAX = LocalDate.of(2999, 12, 31);

    @Test
    public void a6VersionsAreSortedAndSlicedByDate() {
        AdminOrg v2 = org(1L, 12L, "Sales", LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31));
        AdminOrg v1 = org(1L, 11L, "Sales old", LocalDate.of(2020, 1, 1), LocalDate.of(2023, 12, 31));
        AdminOrg v3 = org(1L, 13L, "Sales new", LocalDate.of(2025, 1, 1), MAX);
        // The versions are given out of order, as v3, v1, v2, and come back sorted as v1, v2, v3.
        TimeSeqBo<AdminOrg> bo = TimeSeqBo.ofMultiTimeSeq(Arrays.asList(v3, v1, v2));
        Assert.assertEquals(Arrays.asList(v1, v2, v3), bo.getVersions());
        Assert.assertEquals(1L, bo.getBid());
        // Both ends of a version are inclusive. v1's last day resolves to v1, v2's first day
        // resolves to v2, and a day before v1 resolves to none.
        Assert.assertEquals("Sales old", bo.getVersionByDate(LocalDate.of(2023, 12, 31)).getName());
        Assert.assertEquals("Sales", bo.getVersionByDate(LocalDate.of(2024, 1, 1)).getName());
        Assert.assertNull(bo.getVersionByDate(LocalDate.of(2019, 12, 31)));
        // The range starts inside v2 and ends on v3's first day, so v1 is excluded.
        Assert.assertEquals(Arrays.asList(v2, v3), bo.getVersionsBetweenDate(LocalDate.of(2024, 6, 1), LocalDate.of(2025, 1, 1)));
        // getBoVersion gives the latest version, v3.
        Assert.assertEquals("Sales new", bo.getBoVersion().getName());
        Assert.assertTrue(TimeSeqBo.ofMultiTimeSeq(Collections.<AdminOrg>emptyList()).isEmpty());
        // A single-version object covers only its own dates, so a day after v2 ends gives null.
        Assert.assertNull(TimeSeqBo.ofTimeSeq(v2).getVersionByDate(LocalDate.of(2025, 2, 1)));
        // a non-time-sequenced object answers for any date
        Assert.assertSame(v2, TimeSeqBo.ofNonTimeSeq(v2).getVersionByDate(LocalDate.of(1999, 1, 1)));
        // TimeSeqAvailableBo also accepts the versions unordered, and both overlap the wide range.
        Assert.assertEquals(2, TimeSeqAvailableBo.ofMultiTimeSeq(Arrays.asList(v2, v1)).getVersionsBetweenDate(
                LocalDate.of(2020, 1, 1), LocalDate.of(2030, 1, 1)).size());
    }

    @Test
    public void a6SingleVersionBoAnswersItsBid() {
        AdminOrg v2 = org(1L, 12L, "Sales", LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31));
        Assert.assertEquals(1L, TimeSeqBo.ofTimeSeq(v2).getBid());
        Assert.assertEquals(1L, TimeSeqBo.ofNonTimeSeq(v2).getBid());
        // with(7L) sets the bid directly, and no number is needed to build.
        Assert.assertEquals(7L, TimeSeqInfoImpl.with(7L).id(71L).bsed(LocalDate.of(2024, 1, 1)).blsed(MAX).build().getBid());
    }

    @Test
    public void a6GapsOtherBidsAndReversedDatesAreRefused() {
        AdminOrg v1 = org(1L, 11L, "A", LocalDate.of(2020, 1, 1), LocalDate.of(2023, 12, 31));
        // This version starts two days after v1 ends, leaving one day uncovered between them.
        AdminOrg gap = org(1L, 12L, "B", LocalDate.of(2024, 1, 2), MAX);
        AdminOrg otherBid = org(2L, 21L, "C", LocalDate.of(2024, 1, 1), MAX);
        try {
            TimeSeqBo.ofMultiTimeSeq(Arrays.asList(v1, gap));
            Assert.fail("gap");
        } catch (IllegalStateException e) {
            // The check only looks for this substring of the message.
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("不连续"));
        }
        try {
            new TimeSeqAvailableBo<>(Arrays.asList(v1, otherBid));
            Assert.fail("other bid");
        } catch (IllegalStateException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("版本ID不一致"));
        }
        try {
            // A start after the end fails in build itself, with IllegalArgumentException rather
            // than the IllegalStateException of the object checks.
            TimeSeqInfoImpl.with().bid(1L).id(1L).bsed(LocalDate.of(2024, 2, 1)).blsed(LocalDate.of(2024, 1, 1)).build();
            Assert.fail("reversed");
        } catch (IllegalArgumentException e) {
            Assert.assertTrue(e.getMessage().contains("larger than"));
        }
    }

    @Test
    public void a6AttendPersonEmployeeByDate() {
        AttendPerson person = new AttendPerson(Boolean.TRUE);
        Map<Long, TimeSeqBo<Employee>> employees = new HashMap<>();
        employees.put(5L, TimeSeqBo.ofMultiTimeSeq(Arrays.asList(
                employee(5L, 51L, LocalDate.of(2020, 1, 1), LocalDate.of(2022, 12, 31), LocalDate.of(2020, 1, 1)),
                employee(5L, 52L, LocalDate.of(2023, 1, 1), MAX, LocalDate.of(2020, 1, 1)))));
        employees.put(6L, TimeSeqBo.ofTimeSeq(employee(6L, 61L, LocalDate.of(2024, 1, 1), MAX, LocalDate.of(2024, 1, 1))));
        person.setEmployeeMap(employees);
        Assert.assertEquals(51L, person.getEmployee(5L, LocalDate.of(2021, 5, 1)).getId());
        // Person 6's only version starts after the date, so there is no employee.
        Assert.assertNull(person.getEmployee(6L, LocalDate.of(2021, 5, 1)));
        // the employment that started last among those valid on the date
        Assert.assertEquals(61L, person.getLastEmployee(LocalDate.of(2024, 5, 1)).getId());
        // On this date only employee 5 is valid, so its version 52 is returned.
        Assert.assertEquals(52L, person.getLastEmployee(LocalDate.of(2023, 5, 1)).getId());
    }
}
