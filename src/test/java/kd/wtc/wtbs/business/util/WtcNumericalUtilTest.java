/*
 * Checks the numeric validator's range message for closed and open bounds and its null cases, plus
 * the default quota plan id and the name and sign lookups of the match-task status enum.
 */
package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.signcard.common.WTCMatchTaskStatus;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountPlan;

public class WtcNumericalUtilTest {

    @Test
    public void rangeCheckBoundsAndSmallUtilities() {
        BigDecimal one = BigDecimal.ONE;
        BigDecimal ten = BigDecimal.TEN;
        // Arguments are min, max, lower-closed flag, upper-closed flag, value and label; 10 lies
        // inside [1,10] and yields an empty string.
        Assert.assertEquals("", WtcNumericalUtil.verifyIllegalNum(one, ten, true, true, ten, "x"));
        // With the upper flag false the range becomes [1,10), 10 falls outside, and the message
        // names the label and the range.
        Assert.assertEquals("x超出数值范围[1,10)", WtcNumericalUtil.verifyIllegalNum(one, ten, true, false, ten, "x"));
        Assert.assertEquals("x超出数值范围(1,10]", WtcNumericalUtil.verifyIllegalNum(one, ten, false, true, one, "x"));
        // A null value is not checked and passes.
        Assert.assertEquals("", WtcNumericalUtil.verifyIllegalNum(one, ten, true, true, null, "x"));
        try {
            // A null bound throws a business exception instead of returning a message.
            WtcNumericalUtil.verifyIllegalNum(null, ten, true, true, one, "x");
            Assert.fail();
        } catch (KDBizException expected) {
            Assert.assertEquals("数值校验的最大与最小不能为空。", expected.getMessage());
        }
        Assert.assertEquals(PreDataAccountPlan.PD_1020_S, AccountPlanUtil.queryQuotaDefaultPlanId());
        Assert.assertEquals(WTCMatchTaskStatus.HALF, WTCMatchTaskStatus.from("HALF"));
        Assert.assertEquals("部分成功", WTCMatchTaskStatus.HALF.getDesc());
        // fromBySign maps the sign NOTEXECUTE to NOTRUN, so a sign can differ from the constant
        // name that from takes.
        Assert.assertEquals(WTCMatchTaskStatus.NOTRUN, WTCMatchTaskStatus.fromBySign("NOTEXECUTE"));
        try {
            // An unknown name throws IllegalArgumentException quoting that name.
            WTCMatchTaskStatus.from("NOPE");
            Assert.fail();
        } catch (IllegalArgumentException expected) {
            Assert.assertTrue(expected.getMessage().contains("NOPE"));
        }
    }
}
