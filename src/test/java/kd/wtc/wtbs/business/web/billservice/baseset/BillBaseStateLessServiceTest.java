/*
 * Checks the advance, late and maximum-advance limits of BillBaseStateLessService and related
 * helpers, using the units "A", "B" and "C" with the meanings the class comment gives. seed runs
 * once for the class. It stores roster days and five monthly person periods under the fixed FILE
 * and PERSON ids, and every test reads them. fields builds the map of field names the service uses
 * to read a base-set row's control flag, unit and number. info saves such a row and wraps it with
 * check dates given as day offsets from today.
 */
package kd.wtc.wtbs.business.web.billservice.baseset;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseSetInfo;
import static kd.wtc.wtbs.business.StoreRows.save;

/**
 * B3: advance, late and max-advance limits by calendar day, workday (from the roster) and attendance period.
 */
public class BillBaseStateLessServiceTest {

    /**
     * Roster rows, person periods and every check request share these ids, so all tests see the
     * same seeded data.
     */
    private static final long FILE = 9201L;
    private static final long PERSON = 7201L;

    static LocalDate today(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    static Date date(LocalDate d) {
        // Dates start at midnight in the system zone, so day comparisons with the roster and
        // period dates line up.
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @BeforeClass
    public static void seed() {
        RequestContext.get().setCurrUserId(1L);
        // workdays on every rostered day but today+3, which is a rest day
        for (int i = -6; i <= 8; i++) {
            save("wts_personroster", "attfilebase", FILE, "rosterdate", date(today(i)), "shift", 8301L,
                    "rostertype", "0", "dateproperty", i == 3 ? 100002L : 100001L, "iscurrentversion", Boolean.TRUE);
        }
        // monthly attendance periods from two months ago to two months ahead
        LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(2);
        for (int m = 0; m < 5; m++) {
            LocalDate first = month.plusMonths(m);
            LocalDate last = first.plusMonths(1).minusDays(1);
            DynamicObject entry = save("wtp_attperiodentry", "masterid", 5501L, "begindate", date(first),
                    "enddate", date(last));
            save("wtp_perattperiod", "attperson", PERSON, "attfileid", FILE, "period", 5501L,
                    "periodentry", entry.getLong("id"), "startdate", date(first), "enddate", date(last));
        }
    }

    private static Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> fields(BillAdvanceAfterEnum... types) {
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> result = new EnumMap<>(BillAdvanceAfterEnum.class);
        for (BillAdvanceAfterEnum type : types) {
            // The field names follow the prefix, e.g. ADVANCE gives isadvance, advanceunit and
            // advancenum, the same columns that info writes.
            String p = type == BillAdvanceAfterEnum.ADVANCE ? "advance" : type == BillAdvanceAfterEnum.AFTER ? "after" : "maxadvance";
            Map<BillAdvanceAfterFieldEnum, String> f = new EnumMap<>(BillAdvanceAfterFieldEnum.class);
            f.put(BillAdvanceAfterFieldEnum.CTRL, "is" + p);
            f.put(BillAdvanceAfterFieldEnum.UNIT, p + "unit");
            f.put(BillAdvanceAfterFieldEnum.OFFSET, p + "num");
            result.put(type, f);
        }
        return result;
    }

    private static BillServiceBaseNewSetInfo info(String prefix, String unit, int num, int... offsets) {
        DynamicObject baseSet = save("wtp_tpbaseset", "is" + prefix, Boolean.TRUE, prefix + "unit", unit, prefix + "num", num);
        BillServiceBaseNewSetInfo info = new BillServiceBaseNewSetInfo();
        info.setBaseSetDy(baseSet);
        // A LinkedHashSet keeps the offsets in the order given and drops duplicates.
        LinkedHashSet<LocalDate> dates = new LinkedHashSet<>();
        for (int offset : offsets) {
            dates.add(today(offset));
        }
        info.setCheckDates(dates);
        info.setPersonId(PERSON);
        info.setAttFileBoId(FILE);
        return info;
    }

    private static List<Boolean> passes(List<BillServiceAdvAfterResp> resps) {
        List<Boolean> result = new ArrayList<>();
        // The pass flags keep the response order, which the tests compare with the order of the
        // inputs.
        resps.forEach(r -> result.add(r.isPassCheck()));
        return result;
    }

    @Test
    public void eachUnitPassesOrFailsItsLimit() {
        BillBaseStateLessService service = BillBaseStateLessService.getInstance();
        // advance 3 calendar days; 4 workdays (today+3 is a rest day); 1 period
        List<BillServiceBaseNewSetInfo> advance = Arrays.asList(
                info("advance", "A", 3, 3, 5), info("advance", "A", 3, 2),
                info("advance", "C", 4, 5), info("advance", "C", 5, 5),
                info("advance", "B", 1, 40), info("advance", "B", 1, 0));
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result =
                service.checkAdvanceAfter(advance, fields(BillAdvanceAfterEnum.ADVANCE));
        // by period only the existence of periods is checked here (the query does not ask for the count)
        assertEquals(Arrays.asList(true, false, true, false, true, true), passes(result.get(BillAdvanceAfterEnum.ADVANCE)));
        // Index 1 is the request for today+2, which falls short of the limit of 3 and reports that
        // limit.
        assertEquals(Integer.valueOf(3), result.get(BillAdvanceAfterEnum.ADVANCE).get(1).getLimitNum());

        // late by at most 2 days / 3 workdays; today itself is no late submission
        List<BillServiceBaseNewSetInfo> after = Arrays.asList(
                info("after", "A", 2, -2), info("after", "A", 2, -3, 0),
                info("after", "C", 3, -3), info("after", "C", 3, -4));
        result = service.checkAdvanceAfter(after, fields(BillAdvanceAfterEnum.AFTER));
        assertEquals(Arrays.asList(true, false, true, false), passes(result.get(BillAdvanceAfterEnum.AFTER)));

        // at most 10 days ahead; a date without an attendance period fails with its tip
        List<BillServiceBaseNewSetInfo> max = Arrays.asList(
                info("maxadvance", "A", 10, 10), info("maxadvance", "A", 10, 11), info("maxadvance", "B", 1, 400));
        result = service.checkAdvanceAfter(max, fields(BillAdvanceAfterEnum.MAX_ADVANCE));
        List<BillServiceAdvAfterResp> maxResp = result.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        assertEquals(Arrays.asList(true, false, false), passes(maxResp));
        assertFalse(maxResp.get(2).getBillPeriodInfoResp().isPassPeriodExistCheck());
        assertTrue(maxResp.get(2).getBillPeriodInfoResp().getTipInfo().contains("没有考勤期间"));
    }

    @Test
    public void maxAdvanceByWorkdaysChecksEachSetOfTheSameFileAndDay() {
        // three sets for the same file and day (4 workdays ahead): at most 3, 3 and 4 workdays
        List<BillServiceBaseSetInfo> infos = new ArrayList<>();
        // The same limit twice still gives one result per set. Four workdays ahead fails both
        // limits of 3 and passes the limit of 4.
        for (int num : new int[]{3, 3, 4}) {
            BillServiceBaseSetInfo info = new BillServiceBaseSetInfo();
            info.setBaseSetDy(save("wtp_tpbaseset", "ismaxadvance", Boolean.TRUE, "maxadvanceunit", "C", "maxadvancenum", num));
            info.setIsMaxAdvanceCrl("ismaxadvance");
            info.setMaxAdvanceUnit("maxadvanceunit");
            info.setMaxAdvanceNum("maxadvancenum");
            info.setCheckDate(date(today(5)));
            info.setAttFileBoId(FILE);
            infos.add(info);
        }
        List<Boolean> result = new ArrayList<>();
        new BillBaseSetService(infos).passMaxAdvance().forEach(r -> result.add(r.isPassCheck()));
        assertEquals(Arrays.asList(false, false, true), result);
    }

    @Test
    public void periodCountsAreCheckedWhenAsked() {
        Map<Long, List<LocalDate>> dates = new HashMap<>();
        // Today+40 still falls in a seeded period, at most two months ahead.
        dates.put(PERSON, Arrays.asList(today(0), today(40)));
        PeriodBillCheckResult periods = BillAttFileService.getInstance().getPerAttPeriods(dates).orElse(null);
        UnifyBillAdvanceAfterInfo info = new UnifyBillAdvanceAfterInfo();
        info.setPeriodBillCheckResult(periods);
        info.setCheckAdvance(true);
        UnifyAdvanceAndAfterDetail advance = new UnifyAdvanceAndAfterDetail();
        advance.setNeedVerify(true);
        advance.setAdvanceAfterUnit("B");
        advance.setAdvanceAfterNum(1);
        info.setAdvanceInfo(advance);
        assertTrue(AdvanceAfterValidateUtil.verifyAfterAndAdvancePeriod(
                Collections.singletonList(date(today(40))), info, PERSON).item1);
        Tuples.Tuple2<Boolean, String> now = AdvanceAfterValidateUtil.verifyAfterAndAdvancePeriod(
                Collections.singletonList(date(today(0))), info, PERSON);
        assertFalse(now.item1);
        assertTrue(now.item2.contains("1"));
        // An empty date list passes.
        assertTrue(AdvanceAfterValidateUtil.verifyAfterAndAdvancePeriod(Collections.emptyList(), info, PERSON).item1);
    }

    @Test
    public void emptyInputsAndUncontrolledSetsPass() {
        BillBaseStateLessService service = BillBaseStateLessService.getInstance();
        // An empty request list gives an empty result map.
        assertTrue(service.checkAdvanceAfter(Collections.emptyList(), fields(BillAdvanceAfterEnum.ADVANCE)).isEmpty());
        try {
            service.checkAdvanceAfter(Collections.singletonList(info("advance", "A", 3, 1)), null);
            throw new AssertionError("missing field names are refused");
        } catch (KDBizException expected) {
            assertEquals("请初始化预提补提枚举信息。", expected.getMessage());
        }
        BillServiceBaseNewSetInfo off = info("advance", "A", 3, 1);
        off.getBaseSetDy().set("isadvance", Boolean.FALSE);
        BillServiceBaseNewSetInfo noSet = info("advance", "A", 3, 1);
        noSet.setBaseSetDy(null);
        BillServiceBaseNewSetInfo pastOnly = info("advance", "A", 3, -1);
        // A set with control switched off, a missing set, and an advance check on a past date all
        // pass.
        assertEquals(Arrays.asList(true, true, true), passes(service.checkAdvanceAfter(
                Arrays.asList(off, noSet, pastOnly), fields(BillAdvanceAfterEnum.ADVANCE)).get(BillAdvanceAfterEnum.ADVANCE)));

        // the static rules at their borders
        LinkedHashSet<LocalDate> inThree = new LinkedHashSet<>(Collections.singletonList(today(3)));
        // The borders are inclusive: 3 days ahead passes an advance limit of 3 and fails a maximum
        // of 2. A future date passes a late limit of 0.
        assertTrue(BillBaseStateLessService.passDay(inThree, 3, BillAdvanceAfterEnum.ADVANCE));
        assertFalse(BillBaseStateLessService.passDay(inThree, 2, BillAdvanceAfterEnum.MAX_ADVANCE));
        assertTrue(BillBaseStateLessService.passDay(inThree, 0, BillAdvanceAfterEnum.AFTER));
        Map<LocalDate, Integer> offsets = new LinkedHashMap<>();
        offsets.put(today(-2), -2);
        // The map gives each date's workday offset. An offset of -2 passes a late limit of 2 and
        // fails a limit of 1.
        assertTrue(BillBaseStateLessService.passWorkDay(offsets, 2, BillAdvanceAfterEnum.AFTER));
        assertFalse(BillBaseStateLessService.passWorkDay(offsets, 1, BillAdvanceAfterEnum.AFTER));
    }
}
