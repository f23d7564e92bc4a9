/*
 * Serializable settings object holding two ids, four boolean switches, a mode string, a pair of
 * int bounds and a list of TimeSeq entries. It only stores values; whatever applies the rule reads
 * them through the getters.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.List;

public class TakeCardRule implements Serializable {

    private long id;
    private long configId;
    private boolean offShift;
    /**
     * A free string beside the boolean offShift. Nothing ties the two, so a mode can be present
     * while offShift is false.
     */
    private String offShiftTaskCardMode;
    private boolean continueCard;
    private boolean overtimeTakeCardMode;
    private boolean cardShare;
    /**
     * Plain ints with no unit and no order check. Both read 0 when unset, and the start may exceed
     * the end if the producer writes them that way.
     */
    private int offShiftStart;
    private int offShiftEnd;
    /**
     * Held by reference and serialized with the rule, which works only when the list
     * implementation itself is serializable. It stays null until set.
     */
    private List<TimeSeq> timeSeqList;

    private static final long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public boolean isOffShift() {
        return offShift;
    }

    public void setOffShift(boolean offShift) {
        this.offShift = offShift;
    }

    public String getOffShiftTaskCardMode() {
        return offShiftTaskCardMode;
    }

    public void setOffShiftTaskCardMode(String offShiftTaskCardMode) {
        this.offShiftTaskCardMode = offShiftTaskCardMode;
    }

    public boolean isContinueCard() {
        return continueCard;
    }

    public void setContinueCard(boolean continueCard) {
        this.continueCard = continueCard;
    }

    public boolean isOvertimeTakeCardMode() {
        return overtimeTakeCardMode;
    }

    public void setOvertimeTakeCardMode(boolean overtimeTakeCardMode) {
        this.overtimeTakeCardMode = overtimeTakeCardMode;
    }

    public boolean isCardShare() {
        return cardShare;
    }

    public void setCardShare(boolean cardShare) {
        this.cardShare = cardShare;
    }

    public int getOffShiftStart() {
        return offShiftStart;
    }

    public void setOffShiftStart(int offShiftStart) {
        this.offShiftStart = offShiftStart;
    }

    public int getOffShiftEnd() {
        return offShiftEnd;
    }

    public void setOffShiftEnd(int offShiftEnd) {
        this.offShiftEnd = offShiftEnd;
    }

    public List<TimeSeq> getTimeSeqList() {
        return timeSeqList;
    }

    public void setTimeSeqList(List<TimeSeq> timeSeqList) {
        this.timeSeqList = timeSeqList;
    }
}
