/*
 * Holds the outcome of a rounding call: a status flag, an error message and a BigDecimal value,
 * all set once in the constructor and only read afterwards.
 */
package kd.wtc.wtbs.business.model;

import java.math.BigDecimal;

/**
 * description: RoundResultVo
 * 模型类
 * 
 */
public class RoundResultVo{

    private boolean resultStatus;
    private String errMsg;
    private BigDecimal resultValue;

    /**
     * No argument is checked, so errMsg or resultValue may be null.
     */
    public RoundResultVo(boolean resultStatus, String errMsg, BigDecimal resultValue) {
        this.resultStatus = resultStatus;
        this.errMsg = errMsg;
        this.resultValue = resultValue;
    }

    public boolean isResultStatus() {
        return resultStatus;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public BigDecimal getResultValue() {
        return resultValue;
    }
}
