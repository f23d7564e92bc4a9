/*
 * Holds a bill's applied duration both in hours and in days, with a unit code choosing which one
 * is primary. The code "A" selects days, and any other value, including null, selects hours.
 * getTimeByUnit returns the primary value, getOtherTime returns the other one, and getDesc formats
 * the primary value with a localized day or hour label.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;

public class BillApplyTimeResult implements Serializable {

    private String unit;
    private BigDecimal valHour;
    private BigDecimal valDay;

    private static final long serialVersionUID = 1L;

    public static final String UNIT_DAY = "A";

    /**
     * With a null unit, isDayUnit is false, so the default result reports hours and its
     * description is "0" followed by the hour label.
     */
    public BillApplyTimeResult() {
        this(null, BigDecimal.ZERO, BigDecimal.ZERO);
    }

    public BillApplyTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        // A null amount becomes zero in both constructors, so the getters and getDesc never see
        // null.
        this.valHour = valHour == null ? BigDecimal.ZERO : valHour;
        this.valDay = valDay == null ? BigDecimal.ZERO : valDay;
    }

    public boolean isDayUnit() {
        return UNIT_DAY.equals(unit);
    }

    public BigDecimal getTimeByUnit() {
        return isDayUnit() ? valDay : valHour;
    }

    public BigDecimal getOtherTime() {
        return isDayUnit() ? valHour : valDay;
    }

    public String getDesc() {
        String unitName = isDayUnit() ? ResManager.loadKDString("天", "BillApplyTimeResult_0", "wtc-wtbs-common")
                : ResManager.loadKDString("小时", "BillApplyTimeResult_1", "wtc-wtbs-common");
        // Rounds half-up to two places, strips trailing zeros and prints without exponent. For
        // example, a day value of 1.505 becomes 1.51, a day value of 1.50 becomes "1.5", and an
        // hour value of 10.00 becomes "10" rather than 1E+1.
        return getTimeByUnit().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + unitName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }
}
