/*
 * Serializable settings for one entry in TakeCardRule's list. It holds an int sequence value, four
 * int scopes around the start and end, and four strings for the start and end rules and SameLen
 * values. It carries values only and validates none of them.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;

public class TimeSeq implements Serializable {

    /**
     * Plain int; nothing enforces distinct values among the entries of one list or any order
     * between them.
     */
    private int timeSeq;
    /**
     * The four scopes are ints with no stated unit and no sign check; each defaults to 0 when its
     * setter is never called.
     */
    private int startBeforeScope;
    private int startAfterScope;
    private int endBeforeScope;
    private int endAfterScope;
    /**
     * The rule and SameLen values are kept as strings, so their allowed values are set by whoever
     * produces and reads them, not by this class.
     */
    private String startTakeCardRule;
    private String endTakeCardRule;
    private String startTakeCardSameLen;
    private String endTakeCardSameLen;

    private static final long serialVersionUID = 1L;

    public int getTimeSeq() {
        return timeSeq;
    }

    public void setTimeSeq(int timeSeq) {
        this.timeSeq = timeSeq;
    }

    public int getStartBeforeScope() {
        return startBeforeScope;
    }

    public void setStartBeforeScope(int startBeforeScope) {
        this.startBeforeScope = startBeforeScope;
    }

    public int getStartAfterScope() {
        return startAfterScope;
    }

    public void setStartAfterScope(int startAfterScope) {
        this.startAfterScope = startAfterScope;
    }

    public int getEndBeforeScope() {
        return endBeforeScope;
    }

    public void setEndBeforeScope(int endBeforeScope) {
        this.endBeforeScope = endBeforeScope;
    }

    public int getEndAfterScope() {
        return endAfterScope;
    }

    public void setEndAfterScope(int endAfterScope) {
        this.endAfterScope = endAfterScope;
    }

    public String getStartTakeCardRule() {
        return startTakeCardRule;
    }

    public void setStartTakeCardRule(String startTakeCardRule) {
        this.startTakeCardRule = startTakeCardRule;
    }

    public String getEndTakeCardRule() {
        return endTakeCardRule;
    }

    public void setEndTakeCardRule(String endTakeCardRule) {
        this.endTakeCardRule = endTakeCardRule;
    }

    public String getStartTakeCardSameLen() {
        return startTakeCardSameLen;
    }

    public void setStartTakeCardSameLen(String startTakeCardSameLen) {
        this.startTakeCardSameLen = startTakeCardSameLen;
    }

    public String getEndTakeCardSameLen() {
        return endTakeCardSameLen;
    }

    public void setEndTakeCardSameLen(String endTakeCardSameLen) {
        this.endTakeCardSameLen = endTakeCardSameLen;
    }
}
