/*
 * Chainable value object for one leave-detail time slot. Every setter returns this, so a slot can
 * be built in one expression. The day and hour amounts and rowSeq have package-private getters,
 * which let VaDetailPreviewVo total and order its slots; date and unit are write-only in this
 * class.
 */
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 休假明细的一个时段：日期、起止时间、申请时长（天/小时）、单位与行号。
 */
public class VaDetailItemPreviewVo {

    private Date date;
    private Date startTime;
    private Date endTime;
    private BigDecimal applyTimeDay;
    private BigDecimal applyTimeHour;
    private String unit;
    /**
     * rowSeq defaults to 0, so slots left unnumbered sort ahead of numbered ones.
     */
    private int rowSeq;

    public VaDetailItemPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public VaDetailItemPreviewVo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public VaDetailItemPreviewVo setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Kept package-private: it is read by VaDetailPreviewVo.adjustApplyTime, where null is skipped
     * rather than counted.
     */
    BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailItemPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
        return this;
    }

    BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailItemPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
        return this;
    }

    public VaDetailItemPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    int getRowSeq() {
        return rowSeq;
    }

    public VaDetailItemPreviewVo setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
        return this;
    }
}
