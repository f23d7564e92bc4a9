/*
 * Concrete time-sequenced business object that fixes its version list and a time-sequence flag at
 * construction. Single-version constructors take the flag from the version or from the caller,
 * checking the version through TimeSeqSupport when the caller sets it. The collection constructor
 * sorts the versions through TimeSeqSupport and always sets the flag. Static factories wrap these
 * constructors, and empty returns one shared instance with no versions.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * 时序版本可用业务对象
 **/
public class TimeSeqAvailableBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {

    private static final long serialVersionUID = 6346038870502506123L;
    /**
     * In the empty and single-version cases the list comes from Collections.emptyList or
     * singletonList, which reject modification.
     */
    private final List<T> versions;
    private final boolean timeSequenced;

    public TimeSeqAvailableBo() {
        this.versions = Collections.emptyList();
        this.timeSequenced = false;
    }

    public TimeSeqAvailableBo(final T timeSeqAvailable) {
        // The flag follows whether the version carries time-sequence info, and no TimeSeqSupport
        // check runs on this path.
        this.timeSequenced = timeSeqAvailable.hasTimeSeqInfo();
        this.versions = Collections.singletonList(timeSeqAvailable);
    }

    public TimeSeqAvailableBo(final T timeSeqAvailable, final boolean timeSequenced) {
        if (timeSequenced) {
            TimeSeqSupport.checkTimeSeq(timeSeqAvailable);
        }
        this.versions = Collections.singletonList(timeSeqAvailable);
        this.timeSequenced = timeSequenced;
    }

    public TimeSeqAvailableBo(final Collection<T> timeSeqVersions) {
        // A null collection fails at once with a NullPointerException carrying this message.
        Objects.requireNonNull(timeSeqVersions, "timeSeqVersions could not be null");
        this.versions = TimeSeqSupport.sortTimeSeqVersions(timeSeqVersions);
        // The flag is true whatever the collection size, even for one or zero elements.
        this.timeSequenced = true;
    }

    @Override
    public List<T> getVersions() {
        return versions;
    }

    @Override
    public boolean isTimeSeq() {
        return timeSequenced;
    }

    @Override
    public String getNumber() {
        if (isEmpty()) {
            return "";
        }
        return WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(getVersions(), 0).get().getNumber() : "";
    }

    /**
     * One instance is shared by every call to empty. It holds no versions, so its list has no
     * element whose type the unchecked cast could misreport.
     */
    private static final TimeSeqAvailableBo<? extends TimeSeqVersion> EMPTY = new TimeSeqAvailableBo<>();

    /**
     * Returns an empty {@code TimeSeqAvailableBo} instance.  No additional
     * information is associated with an empty {@code TimeSeqAvailableBo}.
     *
     * @param <T> the type of the nonexistent Available
     */
    @Deprecated
    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> empty() {
        @SuppressWarnings("unchecked")
        TimeSeqAvailableBo<T> empty = (TimeSeqAvailableBo<T>) EMPTY;
        return empty;
    }


    /**
     * @param timeSeqAvailable 非时序可用对象
     * @return bo
     * @see TimeSeqBo#ofNonTimeSeq(TimeSeqVersion)
     */
    @Deprecated
    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofNonTimeSeq(final T timeSeqAvailable) {
        // Passing false skips the TimeSeqSupport check, so any version is accepted as a
        // non-time-sequenced value.
        return new TimeSeqAvailableBo<>(timeSeqAvailable, false);
    }

    /**
     * @param timeSeq 时序可用对象
     * @return bo
     * @see TimeSeqBo#ofTimeSeq(TimeSeqVersion)
     */
    @Deprecated
    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofTimeSeq(final T timeSeq) {
        return new TimeSeqAvailableBo<>(timeSeq, true);
    }

    /**
     * @param timeSeqClt 多时序可用对象集合
     * @return bo
     * @see TimeSeqBo#ofMultiTimeSeq(Collection)
     */
    @Deprecated
    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofMultiTimeSeq(final Collection<T> timeSeqClt) {
        return new TimeSeqAvailableBo<>(timeSeqClt);
    }
}
