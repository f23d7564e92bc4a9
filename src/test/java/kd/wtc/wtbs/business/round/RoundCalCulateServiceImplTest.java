/*
 * Checks the rounding service singleton in two ways: with rules saved to the round-rule store and
 * looked up by id, and with RoundWrapper objects built in memory. Setting mode "1" rounds to a
 * number of decimals, using a BigDecimal rounding-mode constant kept as text. Mode "2" maps a
 * value through range rows to a target value, to the value itself, or by cyclic folding.
 */
package kd.wtc.wtbs.business.round;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.RoundResultVo;
import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public class RoundCalCulateServiceImplTest {

    private final RoundCalCulateServiceImpl service = RoundCalCulateServiceImpl.getInstance();

    /**
     * Expected values are built from strings because BigDecimal.equals also compares scale, so
     * "2.4" and "2.40" would not be equal.
     */
    private static BigDecimal n(String v) {
        return new BigDecimal(v);
    }

    /** rows: lower, upper, containlower, containupper, circulate, target, isoriginvalue (entered unsorted). */
    private static long rule(String mode, String function, int accuracy, Object[]... rows) {
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_roundrule");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("settingmode", mode);
        d.set("function", function);
        d.set("accuracy", accuracy);
        DynamicObjectCollection entries = d.getDynamicObjectCollection("entryentity");
        for (Object[] r : rows) {
            DynamicObject e = new DynamicObject(entries.getDynamicObjectType());
            e.set("lowerlimitvalue", n((String) r[0]));
            e.set("upperlimitvalue", n((String) r[1]));
            e.set("containlower", r[2]);
            e.set("containupper", r[3]);
            e.set("circulate", r[4]);
            e.set("targetvalue", n((String) r[5]));
            e.set("isoriginvalue", r[6]);
            entries.add(e);
        }
        return ((DynamicObject) h.saveOne(d)).getLong("id");
    }

    @Test
    public void savedRulesRoundByPrecisionOrByRanges() {
        // HALF_UP at one decimal turns 2.35 into 2.4 and -2.35 into -2.4, rounding away from zero.
        // DOWN at zero decimals truncates 7.99 to 7.
        long halfUp = rule("1", String.valueOf(BigDecimal.ROUND_HALF_UP), 1);
        long down = rule("1", String.valueOf(BigDecimal.ROUND_DOWN), 0);
        assertEquals(n("2.4"), service.roundCalculate(halfUp, n("2.35")));
        assertEquals(n("-2.4"), service.roundCalculate(halfUp, n("-2.35")));
        assertEquals(n("7"), service.roundCalculate(down, n("7.99")));

        // The rows are given out of order: (20,100] keeps the value, [0,10] maps to 0 and (10,20]
        // maps to 20. So 10 gives 0, 10.5 gives 20 and 55 stays 55. -15 is expected as -20, since
        // 15 maps to 20 and the sign is kept.
        long ranges = rule("2", null, 0,
                new Object[]{"20", "100", false, true, false, "0", true},
                new Object[]{"0", "10", true, true, false, "0", false},
                new Object[]{"10", "20", false, true, false, "20", false});
        assertEquals(n("0"), service.roundCalculate(ranges, n("10")));
        assertEquals(n("20"), service.roundCalculate(ranges, n("10.5")));
        assertEquals(n("-20"), service.roundCalculate(ranges, n("-15")));
        assertEquals(n("55"), service.roundCalculate(ranges, n("55")));
        // -150 falls in no row, so the status variant reports failure with a message and hands
        // back the input unchanged.
        RoundResultVo none = service.roundCalculateWithStatus(ranges, n("-150"));
        assertFalse(none.isResultStatus());
        assertEquals("舍入计算出错。未找到匹配的舍入规则项", none.getErrMsg());
        assertEquals(n("-150"), none.getResultValue());
        assertEquals(n("20"), RoundCalculateService.roundCalculate(ranges, n("12")).get("resultValue"));
    }

    @Test
    public void cyclicRangeFoldsValuesAboveItsUpperLimit() {
        // every started half hour counts as a full one
        long halfHours = rule("2", null, 0, new Object[]{"0", "30", false, true, true, "30", false});
        // The row (0,30] is cyclic, so 12 gives 30. 75 is 60 plus 15, and 15 rounds to 30, giving
        // 90. -145 is 120 plus 25 in size, giving -150.
        assertEquals(n("30"), service.roundCalculate(halfHours, n("12")));
        assertEquals(n("90"), service.roundCalculate(halfHours, n("75")));
        assertEquals(n("-150"), service.roundCalculate(halfHours, n("-145")));

        Round below = round("0", "15", true, false, "0", false);
        Round above = round("15", "30", true, false, "30", false);
        RoundWrapper w = new RoundWrapper();
        w.setSettingMode("2");
        // [15,30) is listed before [0,15), so list order does not decide the match. 14 gives 0 and
        // 15 gives 30. 40 lies outside both non-cyclic rows and comes back as 40.
        w.setRoundList(Arrays.asList(above, below));
        assertEquals(n("0"), service.roundCalculate(w, n("14")));
        assertEquals(n("30"), service.roundCalculate(w, n("15")));
        assertEquals(n("40"), service.roundCalculate(w, n("40")));
        // A cyclic [0,60) row has target 0. 150 is 120 plus 30, and 30 maps to 0, giving 120.
        w.setRoundList(Arrays.asList(round("0", "60", true, false, "0", true)));
        assertEquals(n("120"), service.roundCalculate(w, n("150")));
        w.setSettingMode("1");
        w.setFunctionMode(String.valueOf(BigDecimal.ROUND_CEILING));
        w.setAccuracy(0);
        assertEquals(n("3"), service.roundCalculate(w, n("2.1")));
        assertTrue(RoundCalculateService.roundCalculate(w, n("2.1")).containsKey("resultStatus"));
    }

    /**
     * Builds an in-memory range row. It sets no kept-value flag, and its last argument is the
     * cyclic flag.
     */
    private static Round round(String lower, String upper, boolean inLower, boolean inUpper, String target, boolean cyc) {
        Round r = new Round();
        r.setLowerLimitValue(n(lower));
        r.setUpperLimitValue(n(upper));
        r.setContainLower(inLower);
        r.setContainUpper(inUpper);
        r.setTargetValue(n(target));
        r.setCirculate(cyc);
        return r;
    }
}
