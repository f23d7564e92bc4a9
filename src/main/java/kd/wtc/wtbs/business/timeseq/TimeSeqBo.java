package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * <h1>
 * 时序业务对象
 * </h1>
 */

public interface TimeSeqBo<T extends TimeSeqVersion> {

    List<T> getVersions();

    /**
     * @return 业务对象的bid
     */
    long getBid();

    String getNumber();

    /**
     * @return 是否时序业务对象
     */
    boolean isTimeSeq();

    /**
     * @return 代表此时序业务对象的版本
     */
    T getBoVersion();

    /**
     * @return 是否空业务对象
     */
    boolean isEmpty();

    T getVersionByDate(final LocalDate inDate);

    /**
     * @param fromDate 开始
     * @param toDate   结束
     */
    List<T> getVersionsBetweenDate(final LocalDate fromDate, final LocalDate toDate);

    /**
     * 构建时序业务对象
     *
     * @param timeSeqVersion 时序版本
     * @param <T>            版本类型
     * @return 时序业务对象
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofTimeSeq(final T timeSeqVersion) {
        Objects.requireNonNull(timeSeqVersion, "timeSeqVersion could not be null");
        return TimeSeqSupport.ofTimeSeq(timeSeqVersion);
    }

    /**
     * 构建非时序业务对象
     *
     * @param timeSeqAvailable 非时序版本
     * @param <T>              版本类型
     * @return 非时序业务对象
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofNonTimeSeq(final T timeSeqAvailable) {
        Objects.requireNonNull(timeSeqAvailable, "timeSeqAvailable could not be null");
        return TimeSeqSupport.ofNonTimeSeq(timeSeqAvailable);
    }

    /**
     * 构造空业务对象
     *
     * @param <T> 版本类型
     * @return 空业务对象
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> empty() {
        return TimeSeqSupport.empty();
    }

    /**
     * 构建多时序业务对象
     *
     * @param timeSeqVersions 多个时序版本对象
     * @return 多个时序业务对象
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofMultiTimeSeq(final Collection<T> timeSeqVersions) {
        Objects.requireNonNull(timeSeqVersions, "timeSeqVersions could not be null");
        return TimeSeqSupport.ofTimeSeqMulti(timeSeqVersions);
    }

}
