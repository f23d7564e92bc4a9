/*
 * Serializable middle-point rule of a shift: an int middle point with its reference date, and
 * whole-day and half-day amounts, each with an hours variant. ShiftDetail stores its reference day
 * as a string and converts it through RefDateType.from, while this class holds the RefDateType
 * itself.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule implements Serializable {

    /**
     * An int, so it reads 0 when unset; the four BigDecimal fields below stay null until set.
     */
    private int middlepoint;
    private RefDateType middleRefDate;
    private BigDecimal allday;
    private BigDecimal alldayhour;
    private BigDecimal halfday;
    private BigDecimal halfdayhour;

    private static final long serialVersionUID = 1L;

    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public void setMiddleRefDate(RefDateType middleRefDate) {
        this.middleRefDate = middleRefDate;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public void setAllday(BigDecimal allday) {
        this.allday = allday;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    public BigDecimal getHalfday() {
        return halfday;
    }

    public void setHalfday(BigDecimal halfday) {
        this.halfday = halfday;
    }

    public BigDecimal getHalfdayhour() {
        return halfdayhour;
    }

    public void setHalfdayhour(BigDecimal halfdayhour) {
        this.halfdayhour = halfdayhour;
    }
}
