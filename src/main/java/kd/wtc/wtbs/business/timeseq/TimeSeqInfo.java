/*
 * Read contract for an entity's time-sequence data, with default helpers testing a date or range
 * against its inclusive span from getBsed to getBlsed.
 */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

import kd.wtc.wtbs.business.IEntity;

/**
 * 时序信息
 */

public interface TimeSeqInfo extends IEntity {

    @Override
    String getNumber();

    default long getVid() {
        return getId();
    }

    long getBid();

    LocalDate getBsed();

    LocalDate getBlsed();

    default boolean isDuring(LocalDate inDate) {
        // Both ends are inclusive: with a span from day 5 to day 10, day 5 and day 10 return true
        // and day 11 false.
        return (!inDate.isBefore(getBsed())) && getBlsed().compareTo(inDate) >= 0;
    }

    /**
     * 时序是否存在
     *
     * @param fromDate 开始日期(包括)
     * @param toDate   结束日期(包括)
     * @return true - 范围内存在时序区间; false - 不存在
     */
    default boolean isDuring(final LocalDate fromDate, final LocalDate toDate) {
        if (fromDate.isAfter(toDate)) {
            throw new IllegalArgumentException("fromDate could not large than toDate");
        }
        if (getBlsed().isBefore(fromDate)) {
            return false;
        }
        // This is an overlap test: a span from day 5 to day 10 against days 1 to 5 gives true, and
        // against days 11 to 12 gives false.
        return !getBsed().isAfter(toDate);
    }
}
