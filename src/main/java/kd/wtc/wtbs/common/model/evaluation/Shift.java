/*
 * Serializable shift definition: identity and display fields, day flags, a clock rule id and a
 * take-card rule, a middle rule, two lists of ShiftDetail segments and a standard time. Every
 * method is a plain accessor and nothing computes from the fields. Whoever fills the object keeps
 * fields consistent, for example shiftDetailList and the last-segment fields.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.sign.TakeCardRule;

public class Shift implements Serializable {

    /**
     * id and boId are primitives, so an unset value reads 0, not null.
     */
    private long id;
    private long boId;
    private String number;
    private String name;
    private String chineseName;
    private String shiftType;
    private String shiftColor;
    private long checkCardTimes;
    private boolean off;
    /**
     * Separate from off; setting one leaves the other unchanged, and both default to false.
     */
    private boolean offNonPlan;
    /**
     * The last reference day strings pair with the int start and end values below, in the same
     * string-plus-int form that ShiftDetail uses for refStartDay and shiftStartDate; here they are
     * only stored and never turned into times.
     */
    private String lastRefStartDay;
    private String lastRefEndDay;
    private int lastShiftStartDate;
    private int lastShiftEndDate;
    private long clockRuleId;
    /**
     * bsed and bsled are plain Date fields, null until set and held by reference.
     */
    private Date bsed;
    private Date bsled;
    /**
     * Null until set; the getter hands out the stored object itself, so edits through it change
     * this shift.
     */
    private ShiftMiddleRule shiftMiddleRule;
    private String oneCardType;
    private TakeCardRule takeCardRule;
    /**
     * flexShift and shiftDetailList are both lists of ShiftDetail kept by reference. The class
     * neither copies them nor checks them for null, so a fresh Shift returns null for both.
     */
    private List<ShiftDetail> flexShift;
    private List<ShiftDetail> shiftDetailList;
    /**
     * An int that reads 0 when unset.
     */
    private int standardTime;

    private static final long serialVersionUID = 1L;

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public String getShiftColor() {
        return shiftColor;
    }

    public void setShiftColor(String shiftColor) {
        this.shiftColor = shiftColor;
    }

    public long getCheckCardTimes() {
        return checkCardTimes;
    }

    public void setCheckCardTimes(long checkCardTimes) {
        this.checkCardTimes = checkCardTimes;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public String getLastRefStartDay() {
        return lastRefStartDay;
    }

    public void setLastRefStartDay(String lastRefStartDay) {
        this.lastRefStartDay = lastRefStartDay;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public long getClockRuleId() {
        return clockRuleId;
    }

    public void setClockRuleId(long clockRuleId) {
        this.clockRuleId = clockRuleId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    public String getOneCardType() {
        return oneCardType;
    }

    public void setOneCardType(String oneCardType) {
        this.oneCardType = oneCardType;
    }

    public TakeCardRule getTakeCardRule() {
        return takeCardRule;
    }

    public void setTakeCardRule(TakeCardRule takeCardRule) {
        this.takeCardRule = takeCardRule;
    }

    public List<ShiftDetail> getFlexShift() {
        return flexShift;
    }

    public void setFlexShift(List<ShiftDetail> flexShift) {
        this.flexShift = flexShift;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public int getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }
}
