/*
 * Serializable argument bundle for a time range. It holds a type id, a list of time type codes,
 * start and end methods with a second pair of original values, default start and end times, a
 * minute step, and a disable flag with its tip. It holds values only and checks none of them.
 */
package kd.wtc.wtbs.common.model.wtctimerange;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WtcTimeRangeArgsModel implements Serializable {

    private String typeId;
    private List<Integer> applyTimeType;
    /**
     * Integer wrappers, so an unset method reads as null rather than 0, and unboxing it throws
     * NullPointerException.
     */
    private Integer startMethod;
    private Integer endMethod;
    /**
     * A second pair of method values, independent of startMethod and endMethod; no code here
     * copies one pair into the other.
     */
    private Integer oriStartMethod;
    private Integer oriEndMethod;
    /**
     * Full Date values, so both carry a time of day; nothing checks that the start precedes the
     * end.
     */
    private Date defaultStartTime;
    private Date defaultEndTime;
    /**
     * Primitive int that is 0 when unset, so any consumer that steps or divides by it must handle
     * 0 itself.
     */
    private int minuteStep;
    private boolean disabledCustomControl;
    /**
     * Set independently of disabledCustomControl, so a tip can exist while the flag is false.
     */
    private String disableTip;

    private static final long serialVersionUID = 1L;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public List<Integer> getApplyTimeType() {
        return applyTimeType;
    }

    public void setApplyTimeType(List<Integer> applyTimeType) {
        this.applyTimeType = applyTimeType;
    }

    public Integer getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(Integer startMethod) {
        this.startMethod = startMethod;
    }

    public Integer getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(Integer endMethod) {
        this.endMethod = endMethod;
    }

    public Integer getOriStartMethod() {
        return oriStartMethod;
    }

    public void setOriStartMethod(Integer oriStartMethod) {
        this.oriStartMethod = oriStartMethod;
    }

    public Integer getOriEndMethod() {
        return oriEndMethod;
    }

    public void setOriEndMethod(Integer oriEndMethod) {
        this.oriEndMethod = oriEndMethod;
    }

    public Date getDefaultStartTime() {
        return defaultStartTime;
    }

    public void setDefaultStartTime(Date defaultStartTime) {
        this.defaultStartTime = defaultStartTime;
    }

    public Date getDefaultEndTime() {
        return defaultEndTime;
    }

    public void setDefaultEndTime(Date defaultEndTime) {
        this.defaultEndTime = defaultEndTime;
    }

    public int getMinuteStep() {
        return minuteStep;
    }

    public void setMinuteStep(int minuteStep) {
        this.minuteStep = minuteStep;
    }

    public boolean isDisabledCustomControl() {
        return disabledCustomControl;
    }

    public void setDisabledCustomControl(boolean disabledCustomControl) {
        this.disabledCustomControl = disabledCustomControl;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
