/*
 * Checks AttPeriodDetailService against stored attendance periods and their monthly entries.
 * seedPeriod saves one period row with a name, a status, a creation date some days back and
 * optional field/value pairs. seedEntries saves consecutive monthly entries under a period id. The
 * single test first checks which periods an org sees and in what order, then gives entries to the
 * "Older" period from that first part, so the entry assertions rely on the earlier seeding in the
 * same method.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttPeriodDetailServiceTest {

    private final AttPeriodDetailService service = AttPeriodDetailService.getInstance();

    private static long seedPeriod(String name, String status, int createdDaysAgo, Object... orgs) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject p = h.generateEmptyDynamicObject();
        // orgs holds alternating field names and values, read two at a time, so it needs an even
        // number of items.
        for (int i = 0; i < orgs.length; i += 2) {
            p.set((String) orgs[i], orgs[i + 1]);
        }
        p.set("name", name);
        p.set("status", status);
        p.set("createtime", WTCDateUtils.toDate(LocalDate.now().minusDays(createdDaysAgo)));
        // The saved row's primary key is returned as a long, for use as a period id in later
        // assertions and entry rows.
        return (Long) ((DynamicObject) h.saveOne(p)).getPkValue();
    }

    /** Monthly entries of the period from the month start given, count months. */
    private static void seedEntries(long periodId, LocalDate first, int count) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attperiodentry");
        for (int i = 0; i < count; i++) {
            LocalDate start = first.plusMonths(i);
            DynamicObject e = h.generateEmptyDynamicObject();
            e.set("masterid", periodId);
            e.set("name", "M" + start);
            e.set("begindate", WTCDateUtils.toDate(start));
            // Each entry ends on the day before the next month starts, e.g. a start of 2024-02-01
            // gives an end of 2024-02-29.
            e.set("enddate", WTCDateUtils.toDate(start.plusMonths(1).minusDays(1)));
            e.set("ascriptionyear", start.getYear());
            e.set("ascriptionmonth", start.getMonthValue());
            h.saveOne(e);
        }
    }

    @Test
    public void p4AuditedPeriodsOfAnOrgAndTheirEntries() {
        RequestContext.get().setOrgId(100L);
        // Only the two status "C" periods are expected for org 100, with the oldest first: "Older"
        // was created 30 days back and "Newer" 1 day back.
        long newer = seedPeriod("Newer", "C", 1);
        long older = seedPeriod("Older", "C", 30);
        seedPeriod("Draft", "A", 2);
        List<AttPeriod> periods = service.getAttPeriodByOrgId(100L);
        Assert.assertEquals(2, periods.size());
        Assert.assertEquals("Older", periods.get(0).getName());
        Assert.assertEquals(Long.valueOf(newer), periods.get(1).getId());
        Assert.assertEquals(2, service.getAttPeriodIdsByOrgId(100L).size());
        // Org id 0 and a null org id both give empty lists rather than an error.
        Assert.assertTrue(service.getAttPeriodByOrgId(0L).isEmpty());
        Assert.assertTrue(service.getAttPeriodIdsByOrgId(null).isEmpty());
        // an org also gets the periods created in it or assigned to it (useorg); other orgs do not
        long own = seedPeriod("Own", "C", 3, "createorg", 424242L);
        long lent = seedPeriod("Lent", "C", 4, "createorg", 100000L, "useorg", 424242L);
        // The expected order follows creation age, oldest first: 30, 4, 3 and 1 days back.
        Assert.assertEquals(Arrays.asList("Older", "Lent", "Own", "Newer"), service.getAttPeriodByOrgId(424242L).stream()
                .map(AttPeriod::getName).collect(Collectors.toList()));
        Assert.assertEquals(Arrays.asList(older, lent, newer), service.getAttPeriodByOrgId(100000L).stream()
                .map(AttPeriod::getId).collect(Collectors.toList()));
        Assert.assertFalse(service.getAttPeriodIdsByOrgId(100L).contains(own));

        // 24 monthly entries from two years back: one year back from a date keeps 13 (the partly covered month too)
        LocalDate first = LocalDate.of(2024, 1, 1);
        // These are 24 entries from January 2024 to December 2025.
        seedEntries(older, first, 24);
        Date end = WTCDateUtils.toDate(LocalDate.of(2025, 6, 15));
        // From 2025-06-15, one year back is 2024-06-15, so June 2024 through June 2025 remain: 13
        // months. May 2024 ends before that day and is dropped.
        List<AttPeriodDetail> year = service.getOneYearPeriodDetail(older, end);
        Assert.assertEquals(13, year.size());
        // The year-month key has no zero padding, as in "2024-6".
        Assert.assertTrue(year.stream().anyMatch(d -> "2024-6".equals(d.getAscriptionYearMonth())));
        Assert.assertFalse(year.stream().anyMatch(d -> "2024-5".equals(d.getAscriptionYearMonth())));
        // every entry begun by the date
        Assert.assertEquals(18, service.getPeriodDetail(older, end).size());
        // "Newer" has no entries, and period id 0 matches none, so both queries are empty.
        Assert.assertTrue(service.getPeriodDetail(newer, end).isEmpty());
        Assert.assertTrue(service.getOneYearPeriodDetail(0L, end).isEmpty());
    }
}
