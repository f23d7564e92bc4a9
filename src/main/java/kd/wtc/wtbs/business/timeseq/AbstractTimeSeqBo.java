/*
 * Implements the shared read logic of a time-sequenced business object on top of two abstract
 * inputs, getVersions and isTimeSeq. Id and number come from the first version. Date lookups
 * delegate to TimeSeqSupport when the object is time-sequenced; otherwise the first version serves
 * every date. Equality and hashing rest on the flag plus the version list.
 */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

public abstract class AbstractTimeSeqBo<T extends TimeSeqVersion> implements TimeSeqBo<T> {

    @Override
    public long getBid() {
        if (isEmpty()) {
            return 0L;
        }
        // An empty list yields 0 here and an empty string in getNumber, so callers get a neutral
        // value instead of an exception.
        return WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).get().getBid() : 0L;
    }

    @Override
    public String getNumber() {
        if (isEmpty()) {
            return "";
        }
        return WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).get().getNumber() : "";
    }

    @Override
    public boolean isEmpty() {
        return getVersions().isEmpty();
    }

    @Override
    public T getBoVersion() {
        // Today's date comes from the system clock in the default time zone, so repeated calls
        // across midnight can return different versions.
        return getVersionByDate(LocalDate.now());
    }

    @Override
    public T getVersionByDate(LocalDate inDate) {
        if (isEmpty()) {
            return null;
        }
        if (isTimeSeq()) {
            return TimeSeqSupport.sliceVersionByDate(getVersions(), inDate);
        }
        // Non-time-sequenced objects ignore the date: the first version answers every lookup, and
        // getVersionsBetweenDate returns the whole list.
        return getVersions().get(0);
    }

    @Override
    public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        if (isTimeSeq()) {
            return TimeSeqSupport.sliceVersionBetweenDate(getVersions(), fromDate, toDate);
        }
        return getVersions();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Any TimeSeqBo qualifies, not only subclasses of this one, and the same flag and versions
        // feed hashCode, so the two stay consistent.
        if (!(o instanceof TimeSeqBo)) {
            return false;
        }

        TimeSeqBo<?> timeSeqBo = (TimeSeqBo<?>) o;
        return isTimeSeq() == timeSeqBo.isTimeSeq() && getVersions().equals(timeSeqBo.getVersions());
    }

    @Override
    public int hashCode() {
        return Objects.hash(isTimeSeq(), getVersions());
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        return "{bid=" + getBid() + ", number=" + getNumber() + ", versions=" + getVersions() + '}';
    }
}
