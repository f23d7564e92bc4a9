/*
 * Checks how BillSetCommonService narrows the range around a base date to the span in which all
 * the given versions stay the same. query builds a request with five stored versions in 2026: the
 * file from Jan 1 to Jun 30, the plan side row from Mar 1, the plan from Feb 1, the rule from Apr
 * 1 to Dec 31 and the base set from Jan 1 to May 15. Each split level intersects more of these
 * ranges.
 */
package kd.wtc.wtbs.business.web.billservice.common;

import static org.junit.Assert.*;
import java.time.*;
import java.util.*;
import org.junit.Test;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.util.Tuples;

/**
 * B10: the range around a base date in which file, plan side row, plan, rule and base-set versions stay the same.
 */
public class BillSetCommonServiceTest {

    static LocalDate d(int month, int day) {
        return LocalDate.of(2026, month, day);
    }

    static Date date(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Only the start and end fields are set, and their names differ per entity (bsed/bsled or
     * startdate/enddate). The object passed to saveOne is returned, not saveOne's result.
     */
    static DynamicObject version(String entity, String startField, LocalDate start, String endField, LocalDate end) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject dy = h.generateEmptyDynamicObject();
        dy.set(startField, date(start));
        dy.set(endField, date(end));
        h.saveOne(dy);
        return dy;
    }

    private static BillSetSpiltRangeQuery query(LocalDate base) {
        BillSetSpiltRangeQuery q = new BillSetSpiltRangeQuery();
        q.setBaseDate(base);
        q.setAttFileVersionDy(version("wtp_attfilebase", "bsed", d(1, 1), "bsled", d(6, 30)));
        q.setSideTableDy(version("wtp_attfiletpplan", "startdate", d(3, 1), "enddate", LocalDate.of(2999, 12, 31)));
        q.setPlanVersionDy(version("wtp_tpplan", "bsed", d(2, 1), "bsled", LocalDate.of(2999, 12, 31)));
        q.setRuleVersionDy(version("wtp_tprule", "bsed", d(4, 1), "bsled", d(12, 31)));
        q.setCalSetVersionDy(version("wtp_tpbaseset", "bsed", d(1, 1), "bsled", d(5, 15)));
        return q;
    }

    private static Tuples.Tuple2<LocalDate, LocalDate> range(LocalDate start, LocalDate end) {
        return new Tuples.Tuple2<>(start, end);
    }

    private static void assertRange(Tuples.Tuple2<LocalDate, LocalDate> expected, Tuples.Tuple2<LocalDate, LocalDate> actual) {
        assertEquals(expected.item1, actual.item1);
        assertEquals(expected.item2, actual.item2);
    }

    @Test
    public void eachLevelNarrowsTheRangeAroundTheBaseDate() {
        BillSetCommonService service = BillSetCommonService.getInstance();
        BillSetSpiltRangeQuery q = query(d(5, 1));
        // The latest start of the file, side row and plan is Mar 1, and the earliest end is Jun
        // 30.
        assertRange(range(d(3, 1), d(6, 30)),
                service.splitHisPlanRange(q.getAttFileVersionDy(), q.getSideTableDy(), q.getPlanVersionDy(), d(5, 1)));
        // Adding the rule moves the start to Apr 1.
        assertRange(range(d(4, 1), d(6, 30)), service.splitHisRuleRange(q.getAttFileVersionDy(), q.getSideTableDy(),
                q.getPlanVersionDy(), null, q.getRuleVersionDy(), d(5, 1)));
        // Adding the base set moves the end to May 15.
        assertRange(range(d(4, 1), d(5, 15)), service.splitHisBaseSet(q));
    }

    @Test
    public void conditionsOrMissingVersionsGiveTheBaseDateAloneAndBadInputsAreRefused() {
        BillSetCommonService service = BillSetCommonService.getInstance();
        BillSetSpiltRangeQuery q = query(d(5, 1));
        // A condition on a file attribute shrinks the range to the base date alone, while an empty
        // condition list keeps the full range.
        q.setLimitCondition("{\"conditionExpressStr\":\"c1\",\"conditionList\":[{\"name\":\"c1\",\"param\":\"attfile.gender\"}]}");
        assertRange(range(d(5, 1), d(5, 1)), service.splitHisBaseSet(q));
        q.setLimitCondition("{\"conditionList\":[]}");
        assertRange(range(d(4, 1), d(5, 15)), service.splitHisBaseSet(q));
        // A non-null fourth argument, a missing rule version or a missing side row each give the
        // base date alone as well.
        assertRange(range(d(5, 1), d(5, 1)), service.splitHisRuleRange(q.getAttFileVersionDy(), q.getSideTableDy(),
                q.getPlanVersionDy(), "engine", q.getRuleVersionDy(), d(5, 1)));
        assertRange(range(d(5, 1), d(5, 1)), service.splitHisRuleRange(q.getAttFileVersionDy(), q.getSideTableDy(),
                q.getPlanVersionDy(), null, null, d(5, 1)));
        assertRange(range(d(5, 1), d(5, 1)), service.splitHisPlanRange(q.getAttFileVersionDy(), null,
                q.getPlanVersionDy(), d(5, 1)));
        // Aug 1 lies after the file version's end of Jun 30 and the base set's end of May 15.
        for (BillSetSpiltRangeQuery bad : new BillSetSpiltRangeQuery[] {null, query(null), query(d(8, 1))}) {
            try {
                service.splitHisBaseSet(bad);
                throw new AssertionError("refused");
            } catch (KDBizException expected) {
                // null query, no base date, base date outside the versions
            }
        }
    }
}
