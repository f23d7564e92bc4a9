/*
 * Serializable segment of a shift. Each end is a reference day string plus an int offset in
 * seconds, with display strings for the same ends, work time values, a shift period, punch points
 * and a check date. Both absolute getters go through toAbsolute, which anchors the offset to the
 * check date's day in the JVM default zone; every other member is plain storage.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftDetail implements Serializable {

    private String outWorkType;
    private String refStartDay;
    private String refEndDay;
    /**
     * shiftStartDate and shiftEndDate are the ints toAbsolute reads as seconds; the Str fields
     * beside them are stored separately and are not derived from them.
     */
    private int shiftStartDate;
    private int shiftEndDate;
    private String shiftStartDateStr;
    private String shiftEndDateStr;
    private boolean workTimeStart;
    private boolean workTimeEnd;
    private BigDecimal workTime;
    private BaseDataVo shiftPeriod;
    /**
     * Primitive entry ids, so an unset value reads 0.
     */
    private long startPunchCardPointEntryId;
    private long endPunchCardPointEntryId;
    private String startPunchCardPoint;
    private String endPunchCardPoint;
    /**
     * The only field the absolute getters need besides the reference day and offset; held by
     * reference.
     */
    private Date checkDate;

    private static final long serialVersionUID = 1L;

    /**
     * Start of this detail on the time line: the check date's day plus the reference day plus the seconds.
     */
    public Date getAbsoluteShiftStartDate() {
        // Returns null when checkDate is not set.
        return toAbsolute(refStartDay, shiftStartDate);
    }

    /**
     * Built the same way from refEndDay and shiftEndDate; an end offset above 86400 seconds
     * carries the result past the check date's day.
     */
    public Date getAbsoluteShiftEndDate() {
        return toAbsolute(refEndDay, shiftEndDate);
    }

    private Date toAbsolute(String refDay, int seconds) {
        // Without a check date there is no day to anchor to, so both absolute getters return null
        // rather than throwing.
        if (checkDate == null) {
            return null;
        }
        // When RefDateType.from gives null the raw seconds are used unchanged; otherwise
        // getAdjustSecond supplies the offset that is used.
        RefDateType refDateType = RefDateType.from(refDay);
        int adjusted = refDateType == null ? seconds : refDateType.getAdjustSecond(seconds);
        // The check date is cut to its calendar day in the JVM default zone and its time of day is
        // dropped, so the result depends on that zone setting.
        LocalDate day = checkDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Example: a check date at 15:30 with 32400 seconds and no reference type gives 09:00 of
        // the same day. plusSeconds on a ZonedDateTime moves along the instant line, so on a day
        // with a clock change the wall time can differ by that change.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).plusSeconds(adjusted).toInstant());
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public String getShiftStartDateStr() {
        return shiftStartDateStr;
    }

    public void setShiftStartDateStr(String shiftStartDateStr) {
        this.shiftStartDateStr = shiftStartDateStr;
    }

    public String getShiftEndDateStr() {
        return shiftEndDateStr;
    }

    public void setShiftEndDateStr(String shiftEndDateStr) {
        this.shiftEndDateStr = shiftEndDateStr;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    public BigDecimal getWorkTime() {
        return workTime;
    }

    public void setWorkTime(BigDecimal workTime) {
        this.workTime = workTime;
    }

    public BaseDataVo getShiftPeriod() {
        return shiftPeriod;
    }

    public void setShiftPeriod(BaseDataVo shiftPeriod) {
        this.shiftPeriod = shiftPeriod;
    }

    public long getStartPunchCardPointEntryId() {
        return startPunchCardPointEntryId;
    }

    public void setStartPunchCardPointEntryId(long startPunchCardPointEntryId) {
        this.startPunchCardPointEntryId = startPunchCardPointEntryId;
    }

    public long getEndPunchCardPointEntryId() {
        return endPunchCardPointEntryId;
    }

    public void setEndPunchCardPointEntryId(long endPunchCardPointEntryId) {
        this.endPunchCardPointEntryId = endPunchCardPointEntryId;
    }

    public String getStartPunchCardPoint() {
        return startPunchCardPoint;
    }

    public void setStartPunchCardPoint(String startPunchCardPoint) {
        this.startPunchCardPoint = startPunchCardPoint;
    }

    public String getEndPunchCardPoint() {
        return endPunchCardPoint;
    }

    public void setEndPunchCardPoint(String endPunchCardPoint) {
        this.endPunchCardPoint = endPunchCardPoint;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }
}
