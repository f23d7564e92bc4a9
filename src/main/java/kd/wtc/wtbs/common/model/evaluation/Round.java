/*
 * Serializable single band of a rounding setting: lower and upper limit values with a flag for
 * whether each end counts, a circulate flag, a target value and an originValue flag. It only
 * stores these values; the code that reads a Round decides how the band and flags are applied.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

public class Round implements Serializable {

    /**
     * Both limits and the target may be null, and nothing here checks that the lower limit is at
     * most the upper one.
     */
    private BigDecimal lowerLimitValue;
    private BigDecimal upperLimitValue;
    private boolean containLower;
    /**
     * All four boolean fields default to false, so a fresh Round has containLower, containUpper,
     * circulate and originValue off.
     */
    private boolean containUpper;
    private boolean circulate;
    private BigDecimal targetValue;
    private boolean originValue;

    private static final long serialVersionUID = 1L;

    public BigDecimal getLowerLimitValue() {
        return lowerLimitValue;
    }

    public void setLowerLimitValue(BigDecimal lowerLimitValue) {
        this.lowerLimitValue = lowerLimitValue;
    }

    public BigDecimal getUpperLimitValue() {
        return upperLimitValue;
    }

    public void setUpperLimitValue(BigDecimal upperLimitValue) {
        this.upperLimitValue = upperLimitValue;
    }

    public boolean isContainLower() {
        return containLower;
    }

    public void setContainLower(boolean containLower) {
        this.containLower = containLower;
    }

    public boolean isContainUpper() {
        return containUpper;
    }

    public void setContainUpper(boolean containUpper) {
        this.containUpper = containUpper;
    }

    public boolean isCirculate() {
        return circulate;
    }

    public void setCirculate(boolean circulate) {
        this.circulate = circulate;
    }

    public BigDecimal getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(BigDecimal targetValue) {
        this.targetValue = targetValue;
    }

    public boolean isOriginValue() {
        return originValue;
    }

    public void setOriginValue(boolean originValue) {
        this.originValue = originValue;
    }
}
