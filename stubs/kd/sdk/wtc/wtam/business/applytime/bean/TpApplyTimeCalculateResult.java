// Stand-in for the platform class kd.sdk.wtc.wtam.business.applytime.bean.TpApplyTimeCalculateResult: the applied hours and days of a business trip, which a plugin may change.
package kd.sdk.wtc.wtam.business.applytime.bean;

import java.math.BigDecimal;

public class TpApplyTimeCalculateResult {

    private BigDecimal valHour;
    private BigDecimal valDay;

    public TpApplyTimeCalculateResult(BigDecimal valHour, BigDecimal valDay) {
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }
}
