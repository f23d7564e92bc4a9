/*
 * Carries the result of a match check: a matched flag plus the list of matched Long values, which
 * the read methods combine in different ways.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.List;

public class JudgeResult {
    /**
     * 是否匹配
     */
    private boolean isMatched = Boolean.FALSE;

    /**
     * 匹配的内容
     */
    private List<Long> matchedList = new ArrayList<>(10);

    public boolean isMatched() {
        return isMatched;
    }

    /**
     * Gives 0L unless the flag is set and the list has an element, so 0 stands for no match.
     */
    public Long getFisrtMatched() {
        if (isMatched && matchedList.size() > 0) {
            return matchedList.get(0);
        }
        return 0L;
    }

    public List<Long> getAllMatched() {
        return matchedList;
    }

    /**
     * Checks list size only; the matched flag is not consulted.
     */
    public boolean isMatchedMulti() {
        return matchedList.size() > 1;
    }

    public void setMatched(boolean matched) {
        isMatched = matched;
    }

    public List<Long> getMatchedList() {
        return matchedList;
    }

    public void setMatchedList(List<Long> matchedList) {
        this.matchedList = matchedList;
    }

    @Override
    public String toString() {
        return "JudgeResult{" +
            "isMatched=" + isMatched +
            ", matchedList=" + matchedList +
            '}';
    }
}
