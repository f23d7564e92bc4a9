/*
 * Holds one period detail: an ascription year-month string, a begin and end Date, a period name
 * and a period id. Each value is set and read through plain accessors with no validation.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.io.Serializable;
import java.util.Date;

public class AttPeriodDetail implements Serializable {

    private static final long serialVersionUID = 1089820883067943263L;

    /**
     * 归属期间
     */
    private String ascriptionYearMonth;

    /**
     * These are mutable java.util.Date values that the setters store and the getters return as the
     * same instance, so changing one outside the object changes it here too.
     */
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private String perAttPeriodName;
    /**
     * Boxed, so it stays null until set.
     */
    private Long attPeriodId;

    public String getAscriptionYearMonth() {
        return ascriptionYearMonth;
    }

    public void setAscriptionYearMonth(String ascriptionYearMonth) {
        this.ascriptionYearMonth = ascriptionYearMonth;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }


}
