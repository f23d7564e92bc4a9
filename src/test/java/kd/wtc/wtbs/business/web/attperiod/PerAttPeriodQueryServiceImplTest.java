/*
 * Checks person attendance period queries, bill date checks against periods, and the period report
 * with lock, storage and frozen state. Before each test, setUp stores one period with entries for
 * last month, this month and next month, and keeps their ids in entryIds. seedFile adds a person,
 * a current file version and person periods that point at those entries by index. seedState adds a
 * settlement state row for a file. All dates are offsets from M0, so the expected values hold in
 * whatever month the tests run.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.ApplyBillTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.model.result.BillPeriodCheck;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class PerAttPeriodQueryServiceImplTest {

    /**
     * M0 is the first day of the current month, and every seeded date is built from it.
     */
    private static final LocalDate M0 = LocalDate.now().withDayOfMonth(1);

    private final PerAttPeriodQueryServiceImpl service = PerAttPeriodQueryServiceImpl.getInstance();

    /** entries of the months -1, 0, +1 */
    private long periodId;
    /**
     * entryIds[i] is the entry for the month M0 plus (i - 1) months, so the month indexes given to
     * seedFile must be 0, 1 or 2.
     */
    private long[] entryIds = new long[3];

    @Before
    public void setUp() {
        RequestContext.get().setCurrUserId(1001L);
        periodId = row("wtp_attperiod", "name", "Month cycle");
        for (int i = 0; i < 3; i++) {
            LocalDate start = M0.plusMonths(i - 1);
            entryIds[i] = row("wtp_attperiodentry", "masterid", periodId, "begindate", d(start),
                    "enddate", d(start.plusMonths(1).minusDays(1)), "number", "P" + i, "name", "Period " + i);
        }
    }

    private static Date d(LocalDate date) {
        // Null passes through, so seedState can leave a date field empty.
        return date == null ? null : WTCDateUtils.toDate(date);
    }

    /**
     * kv holds alternating field names and values, and the saved row's primary key is returned.
     */
    private static long row(String entity, Object... kv) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject o = h.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return (Long) ((DynamicObject) h.saveOne(o)).getPkValue();
    }

    /** An attendance file (one version) of a new attendance person, with one person period per month index given. */
    private long[] seedFile(String name, int... months) {
        long personId = row("wtp_attendperson", "name", name);
        // Person periods and state rows refer to the file by this business id, while attfilevid
        // points at the saved version row.
        long boId = 9_000_000L + personId;
        // The version runs from one year before M0 to one year after, so it covers every seeded
        // period.
        long fileVid = row("wtp_attfilebase", "boid", boId, "attperson", personId, "startdate", d(M0.minusYears(1)),
                "enddate", d(M0.plusYears(1)), "iscurrentversion", true, "datastatus", "1", "usablestatus", "0",
                "atttag", row("wtp_atttag", "attendstatus", "1"));
        for (int m : months) {
            // Month index m maps to M0 plus (m - 1) months, the same month as entryIds[m].
            LocalDate start = M0.plusMonths(m - 1);
            row("wtp_perattperiod", "attfileid", boId, "attfilevid", fileVid, "attperson", personId, "period", periodId,
                    "periodentry", entryIds[m], "startdate", d(start), "enddate", d(start.plusMonths(1).minusDays(1)));
        }
        // The order is business id, person id, version id, which the tests read as a[0], a[1] and
        // a[2].
        return new long[]{boId, personId, fileVid};
    }

    private static void seedState(long boId, LocalDate lockTo, LocalDate storageTo, LocalDate frozenStart, LocalDate frozenEnd) {
        row("wtp_attstateinfo", "fileboid", boId, "lockto", d(lockTo), "storageto", d(storageTo),
                "frozenstartdate", d(frozenStart), "frozenenddate", d(frozenEnd));
    }

    @Test
    public void p1QueriesPersonPeriodsOfSeveralFilesSortedAndWithState() {
        // Ann's periods are seeded out of order (2, 0, 1) and Bob has one, so 4 in all. The first
        // result is last month's, so the results come sorted by begin date.
        long[] a = seedFile("Ann", 2, 0, 1);
        long[] b = seedFile("Bob", 1);
        PerAttPeriodQueryParam param = new PerAttPeriodQueryParam();
        param.setAttFileBoIdSet(new HashSet<>(Arrays.asList(a[0], b[0])));
        List<PerAttPeriod> periods = service.queryPerAttPeriodEntity(param);
        Assert.assertEquals(4, periods.size());
        Assert.assertEquals(d(M0.minusMonths(1)), periods.get(0).getPerAttBeginDate());
        Assert.assertEquals(entryIds[0], periods.get(0).getAttPeriodId());
        // The id joins person id, entry id, begin date and end date with underscores, and the
        // dates are in ISO form, e.g. the first and last day of last month.
        Assert.assertEquals(a[1] + "_" + entryIds[0] + "_" + M0.minusMonths(1) + "_" + M0.minusDays(1), periods.get(0).getId());

        // by person, limited to the current month: one period
        PerAttPeriodQueryParam byPerson = new PerAttPeriodQueryParam();
        byPerson.setAttPersonIdSet(Collections.singleton(a[1]));
        // A window of M0+3 to M0+4 lies only in this month, so only entry 1 matches.
        byPerson.setStartDate(d(M0.plusDays(3)));
        byPerson.setEndDate(d(M0.plusDays(4)));
        List<DynamicObject> dys = service.queryPerAttPeriodDy(byPerson);
        Assert.assertEquals(1, dys.size());
        Assert.assertEquals(entryIds[1], dys.get(0).getLong("periodentry"));

        // periods with the settlement state of their files
        seedState(a[0], M0.minusDays(1), null, null, null);
        List<PerAttPeriodAndStateInfo> withState = service.queryPerAttPeriodAndStateInfo(param);
        // There is one item per file. Ann's state list has 3 items and Bob's 1, the same as their
        // period counts. Bob has no state row, so his lock date is null.
        Assert.assertEquals(2, withState.size());
        for (PerAttPeriodAndStateInfo info : withState) {
            Assert.assertEquals(info.getAttFileBoID() == a[0] ? 3 : 1, info.getAttStateInfoList().size());
            Assert.assertEquals(info.getAttFileBoID() == a[0] ? d(M0.minusDays(1)) : null, info.getLockTo());
        }
        // by person: the state of that person's file
        byPerson.setStartDate(null);
        byPerson.setEndDate(null);
        List<PerAttPeriodAndStateInfo> ofPerson = service.queryPerAttPeriodAndStateInfo(byPerson);
        Assert.assertEquals(1, ofPerson.size());
        Assert.assertEquals(d(M0.minusDays(1)), ofPerson.get(0).getLockTo());
    }

    @Test
    public void p2BillDateBeforeInOrAfterTodaysPeriod() {
        long[] a = seedFile("Cid", 0, 1, 2);
        // M0 minus 2 days falls in last month, one period before today's, so the size is 1.
        BillPeriodCheck before = service.billPerAttPeriodCheck(d(M0.minusDays(2)), a[0], false);
        Assert.assertEquals(ApplyBillTypeEnum.SUPPLEMENT, before.getApplyBillType());
        Assert.assertEquals(1, before.getSize());
        BillPeriodCheck same = service.billPerAttPeriodCheck(new Date(), a[0], false);
        Assert.assertEquals(ApplyBillTypeEnum.CURRENT_APPLY, same.getApplyBillType());
        Assert.assertEquals(0, same.getSize());
        // M0 plus one month and 5 days falls in next month, one period after today's.
        BillPeriodCheck after = service.billPerAttPeriodCheck(d(M0.plusMonths(1).plusDays(5)), a[0], false);
        Assert.assertEquals(ApplyBillTypeEnum.ADVANCE_APPLY, after.getApplyBillType());
        Assert.assertEquals(1, after.getSize());

        // a bill date with no period, and a file with no periods at all, give the tip
        BillPeriodCheck outside = service.billPerAttPeriodCheck(d(M0.plusMonths(3)), a[0], false);
        Assert.assertFalse(outside.getPass());
        Assert.assertTrue(outside.getTip(), outside.getTip().contains("无可用的考勤期间"));
        // Dan has no person periods at all, so even today fails.
        long[] none = seedFile("Dan");
        Assert.assertFalse(service.billPerAttPeriodCheck(new Date(), none[0], false).getPass());
    }

    @Test
    public void p2PeriodEntriesPerPersonAndDateForBillChecks() {
        // Fay has all three months, Gus only last month and Hal only next month. Each person is
        // checked with today and a date in last month.
        long[] a = seedFile("Fay", 0, 1, 2);
        long[] past = seedFile("Gus", 0);
        long[] future = seedFile("Hal", 2);
        LocalDate today = LocalDate.now();
        Map<Long, List<LocalDate>> dates = new HashMap<>();
        dates.put(a[1], Arrays.asList(today, M0.minusDays(1)));
        dates.put(past[1], Arrays.asList(today, M0.minusDays(5)));
        dates.put(future[1], Arrays.asList(today, M0.minusDays(5)));
        Optional<PeriodBillCheckResult> result = BillAttFileService.getInstance().getPerAttPeriods(dates);
        Map<Long, Map<LocalDate, Tuple<Long, Long>>> map = result.get().getPersonToDateToPeriodEntryTupleMap();
        // a period holds today: every date gets it
        Assert.assertEquals(Long.valueOf(entryIds[1]), map.get(a[1]).get(M0.minusDays(1)).getKey());
        // no period holds today: a later date gets the next period, an earlier one the last ended period
        Assert.assertEquals(Long.valueOf(entryIds[0]), map.get(past[1]).get(M0.minusDays(5)).getKey());
        Assert.assertNull(map.get(past[1]).get(today));
        Assert.assertEquals(Long.valueOf(entryIds[2]), map.get(future[1]).get(today).getKey());
        Assert.assertNull(map.get(future[1]).get(M0.minusDays(5)));

        Optional<Tuples.Tuple2<LocalDate, LocalDate>> range = BillAttFileService.getInstance()
                .getPeriodStartAndEnd(result.get(), a[1], today, M0.plusMonths(1).plusDays(2));
        Assert.assertEquals(M0.plusMonths(1), range.get().item1);

        // a date in the last period: refused with no period back allowed, accepted with one
        BillPeriodInfoQuery query = new BillPeriodInfoQuery();
        query.setPersonId(a[1]);
        // M0 minus 1 day is the last day of entry 0, one period before today's entry 1. That is
        // why an allowance of 0 periods fails and 1 passes.
        query.setCheckAfter(true);
        query.setAfter(0);
        query.setPeriodBillCheckResult(result.get());
        query.setVerifyDate(Collections.singleton(M0.minusDays(1)));
        BillPeriodInfoResp one = BillAttFileService.getInstance().checkBillPeriod(query);
        Assert.assertTrue(one.isPassPeriodExistCheck());
        Assert.assertFalse(one.isAfterPeriodCheck());
        query.setAfter(1);
        Assert.assertTrue(BillAttFileService.getInstance().checkBillPeriod(query).isAfterPeriodCheck());
    }

    @Test
    public void p3ReportCarriesLockStorageAndFrozenStatus() {
        long[] a = seedFile("Ida", 0, 1, 2);
        long[] b = seedFile("Jon", 1);
        // locked up to the end of last month, stored up to the middle of it, frozen over the current month
        seedState(a[0], M0.minusDays(1), M0.minusDays(10), M0, M0.plusMonths(1).minusDays(1));
        seedState(b[0], null, null, null, null);
        AttFileQueryParam fileParam = new AttFileQueryParam();
        fileParam.setSetBoIds(new HashSet<>(Arrays.asList(a[0], b[0])));
        List<PerAttPeriodReport> reports = PerAttPeriodService.getPerAttPeriodReport(
                AttFileQueryServiceImpl.getInstance()::queryAttFiles, fileParam, null, null, null);
        // Ida has 3 reports and Jon 1. The key is person name plus period code, and the code comes
        // from the entry numbers P0 to P2.
        Assert.assertEquals(4, reports.size());
        Map<String, PerAttPeriodReport> byKey = new HashMap<>();
        for (PerAttPeriodReport r : reports) {
            byKey.put(r.getPersonName() + r.getPerAttPeriodCode(), r);
        }
        PerAttPeriodReport last = byKey.get("IdaP0");
        Assert.assertEquals("1", last.getLockStatus());
        Assert.assertEquals("3", last.getStorageStatus());
        Assert.assertEquals("2", last.getFrozenStatus());
        PerAttPeriodReport current = byKey.get("IdaP1");
        Assert.assertEquals("2", current.getLockStatus());
        Assert.assertEquals("2", current.getStorageStatus());
        Assert.assertEquals("1", current.getFrozenStatus());
        // Jon's state row has only null dates, and his current period gets the same lock code as
        // Ida's.
        Assert.assertEquals("2", byKey.get("JonP1").getLockStatus());

        // the window keeps the periods that touch it
        Assert.assertEquals(2, PerAttPeriodService.getPerAttPeriodReport(AttFileQueryServiceImpl.getInstance()::queryAttFiles,
                fileParam, d(M0.plusDays(5)), d(M0.plusDays(6)), null).size());

        // a file with no state info is refused
        long[] c = seedFile("Kim", 1);
        fileParam.setSetBoIds(Collections.singleton(c[0]));
        try {
            service.getPerAttPeriodReport(AttFileQueryServiceImpl.getInstance()::queryAttFiles, fileParam, null, null, null);
            Assert.fail("no state info");
        } catch (KDBizException e) {
            // The message names the person whose file has no state row.
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("Kim"));
        }
        // a file query that finds no file gives no periods
        fileParam.setSetBoIds(Collections.singleton(-1L));
        Assert.assertTrue(service.getPerAttPeriodReport(AttFileQueryServiceImpl.getInstance()::queryAttFiles, fileParam, null, null, null).isEmpty());
    }
}
