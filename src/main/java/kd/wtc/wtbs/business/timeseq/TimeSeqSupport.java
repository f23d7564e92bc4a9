/*
 * Wraps one business object's dated versions in TimeSeqBo objects and answers date lookups on
 * them. A collection of versions is checked before it is wrapped: each entry must carry
 * time-sequence info, all must share one bid, and the entries are sorted by getBsed into ranges
 * that follow on with no gap. A single object gets one of two wrappers: one tests the date against
 * its own range, the other returns the object for any date. An empty collection maps to one shared
 * empty instance. Wrappers fill bid, number and the singleton list on first use and hold them in
 * transient fields.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * description: 时序实体结构对象支持类<br>
 */
class TimeSeqSupport {

    private static final Log log = LogFactory.getLog(TimeSeqSupport.class);

    /**
     * 从指定的时序实体集合中切出指定日期的单一实体结构对象
     *
     * @param timeSeqVersions 指定的时序实体对象集合
     * @param inDate          指定日期
     * @return 指定日期的单一实体结构对象, 如果没有适用的则返回<code>null</code>
     */
    public static <T extends TimeSeqVersion> T sliceVersionByDate(List<T> timeSeqVersions, LocalDate inDate) {
        // The list must not be empty, since get(0) would throw. It is expected to be sorted with
        // no gaps, as sortTimeSeqVersions returns it. The identity check first == last treats a
        // one-element list as a direct range test on that element.
        T first = timeSeqVersions.get(0);
        T last = timeSeqVersions.get(timeSeqVersions.size() - 1);
        if (first == last) {
            if (first.getTimeSeqInfo().isDuring(inDate)) {
                return first;
            }
            return null;
        }
        // The loop runs only when inDate lies between the first start and the last end. In a
        // sorted list with no gaps, the first version whose getBlsed is on or after inDate
        // contains inDate. Example: with versions Jan 1–Jan 31 and Feb 1–Dec 31, inDate Feb 10
        // skips the first (Jan 31 < Feb 10) and returns the second.
        if (!first.getTimeSeqInfo().getBsed().isAfter(inDate) && last.getTimeSeqInfo().getBlsed().compareTo(inDate) >= 0) {
            for (T timSeq : timeSeqVersions) {
                if (timSeq.getTimeSeqInfo().getBlsed().compareTo(inDate) >= 0) {
                    return timSeq;
                }
            }
        }
        return null;
    }

    /**
     * 从指定的时序实体结构对象集合中切出"指定日期区间内"的时序实体结构对象
     *
     * @param timeSeqVersions 指定的时序实体结构对象
     * @param fromDate        指定的始期
     * @param toDate          指定的止期
     * @return 返回"指定日期区间内"的多份时序实体结构对象
     *
     */
    public static <T extends TimeSeqVersion> List<T> sliceVersionBetweenDate(List<T> timeSeqVersions, LocalDate fromDate, LocalDate toDate) {
        // Keeps every version for which TimeSeqInfo.isDuring(fromDate, toDate) holds, in the order
        // of the input list.
        return timeSeqVersions.stream().filter((timeSeqVersion) -> timeSeqVersion.getTimeSeqInfo().isDuring(fromDate, toDate))
            .collect(Collectors.toList());
    }

    /**
     * 检查指定的时序实体对象是否"正确"的时序对象
     *
     * @param timeSeq 指定的时序实体对象
     */
    public static void checkTimeSeq(TimeSeqVersion timeSeq) {
        // Sorting and slicing call getTimeSeqInfo on each version, so a version without that info
        // is rejected here first.
        if (!timeSeq.hasTimeSeqInfo()) {
            throw new IllegalStateException("illegal time sequenced");
        }
    }

    /**
     * 对时序实体结构对象集合按"起始"日期"升序"排序. <br>
     * 注意：<br>
     * 在排序前会检查指定的实体对象集合中是否有有非时序实体对象，会检查指定的时序实体对象集合是否"正确"的时序实体对象集合：<br>
     * <ul>
     * <li>1.同一个是时序对象结构的所有实体结构对象是否为同一个时序主键id</li>
     * <li>2.同一个时序实体结构对象的不同版本间是否"连续", 也就是说"前一个时序实体"的止期+1天 = "后一个时序实体"的始期</li>
     * </ul>
     *
     * @param timeSeqVersions 指定的时序实体结构对象
     * @return 在该方法内被排好序的时序实体结构对象集合
     */
    public static <T extends TimeSeqVersion> List<T> sortTimeSeqVersions(Collection<T> timeSeqVersions) {
        // Every element is checked before sorting, so one bad element fails the whole call even
        // when the collection has a single entry.
        if (timeSeqVersions.isEmpty()) {
            return Collections.emptyList();
        } else {
            for (TimeSeqVersion timeSeq : timeSeqVersions) {
                checkTimeSeq(timeSeq);
            }
        }

        if (timeSeqVersions.size() == 1) {
            // With one version there is no neighbour to compare, so the bid and continuity checks
            // are skipped.
            return Collections.singletonList(timeSeqVersions.iterator().next());
        }

        // The elements are copied into a new ArrayList, so sorting does not reorder the caller's
        // collection.
        List<T> sortedTimeSeqVersions = new ArrayList<>(timeSeqVersions);
        sortedTimeSeqVersions.sort(Comparator.comparing(timeSeqVersion -> timeSeqVersion.getTimeSeqInfo().getBsed()));

        Iterator<T> iterator = sortedTimeSeqVersions.iterator();
        // bid and number are taken from the earliest version and stay fixed. cur then moves along
        // so that each adjacent pair is compared.
        TimeSeqInfo cur = iterator.next().getTimeSeqInfo();
        long bid = cur.getBid();
        String number = cur.getNumber();
        while (iterator.hasNext()) {
            TimeSeqInfo next = iterator.next().getTimeSeqInfo();
            if (bid != next.getBid()) {
                log.error("TimeSeq has error,current bid:{0} is not equals next bid:{1},vid is:{2},{3}", cur.getBid(), next.getBid(),
                    cur.getVid(), next.getVid());
                throw new IllegalStateException(
                    ResManager.loadKDString("数据对象时序异常，“{0}”多个版本ID不一致。", "TimeSeqSupport_0", "wtc-wtbs-business", new Object[] {number}));
            }
            // The next version must start exactly one day after the current one ends. If cur ends
            // Jan 31, next must start Feb 1. A gap (Feb 3) or an overlap (Jan 20) throws. Two
            // versions with the same start also fail here.
            if (!cur.getBlsed().plusDays(1L).isEqual(next.getBsed())) {
                log.error("TimeSeq has error,number:{0},current blsed:{1},next bsed:{2},vid is::{3},{4} ", number, cur.getBlsed(),
                    next.getBsed(), cur.getVid(), next.getVid());
                throw new IllegalStateException(ResManager.loadKDString("数据对象时序异常，“{0}”多个版本之间日期存在不连续：“{1}”与“{2}”。", "TimeSeqSupport_2",
                    "wtc-wtbs-business", new Object[] {number, cur.getBlsed(), next.getBsed()}));
            }
            cur = next;
        }
        // The result is read-only, so wrappers that hold it cannot have their ordering changed
        // later.
        return Collections.unmodifiableList(sortedTimeSeqVersions);
    }

    /**
     * 获取特定时序实体结构对象的实体结构对象的包装
     *
     * @param obj 特定的时序实体对象
     * @return 特定时序实体结构对象的实体结构对象包装类
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofTimeSeq(T obj) {
        // A single time-sequenced object must carry time-sequence info. ofNonTimeSeq below skips
        // this check because its wrapper never reads the date range.
        checkTimeSeq(obj);
        return new SingleTimeSeqBo<>(obj);
    }

    static <T extends TimeSeqVersion> TimeSeqBo<T> ofNonTimeSeq(T obj) {
        return new SingleNonTimeSeqBo<>(obj);
    }

    /**
     * 获取一个空的时序实体结构对象
     *
     * @return 空的时序实体结构对象的包装类
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> empty() {
        // The one shared empty instance is returned under any type parameter. This is possible
        // because it holds no elements of T.
        return EMPTY;
    }

    /**
     * 获取多个时序实体结构对象的实体结构对象的包装.
     *
     * @param timeSeqVersions 多个时序实体结构对象
     * @return 时序实体结构对象的包装类
     */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofTimeSeqMulti(Collection<T> timeSeqVersions) {
        // Empty input returns the shared EMPTY rather than a new wrapper. Any non-empty input,
        // even one element, yields a MultiVersionBo over the validated, sorted list.
        if (timeSeqVersions.isEmpty()) {
            return TimeSeqSupport.empty();
        }
        List<T> sortedTimeSeqVersions = TimeSeqSupport.sortTimeSeqVersions(timeSeqVersions);
        return new TimeSeqSupport.MultiVersionBo<>(sortedTimeSeqVersions);
    }

    private TimeSeqSupport() {
    }

    /**
     * 时序实体结构对象的实体结构对象的空包装类
     *
     */
    private final static TimeSeqBo EMPTY = new EmptyBo<>();

    /**
     * 类 <code>EmptyBo!Fields</code>, 时序实体结构对象的实体结构对象的空包装类
     */
    private static class EmptyBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 4566247984490152471L;

        @Override
        public List<T> getVersions() {
            return Collections.emptyList();
        }

        @Override
        public long getBid() {
            return 0L;
        }

        @Override
        public String getNumber() {
            return "";
        }

        @Override
        public T getBoVersion() {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Any TimeSeqBo reporting isEmpty counts as equal to this one, and the constant
            // hashCode keeps equal empties in the same hash bucket.
            return obj instanceof TimeSeqBo && ((TimeSeqBo<?>)obj).isEmpty();
        }

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public boolean isTimeSeq() {
            return false;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            return null;
        }

        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            return Collections.emptyList();
        }

        /**
         * Deserialization is redirected to the shared EMPTY, so only one empty instance exists
         * even after a round trip.
         */
        private Object readResolve() {
            return TimeSeqSupport.EMPTY;
        }
    }

    /**
     * 类 <code>MultiVersionBo!Fields</code>, 时序实体结构对象的实体结构对象的多版本包装类
     */
    private static class MultiVersionBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 4566247984490152470L;

        final List<T> timeSeqVersions;

        /**
         * bid and number are transient. They are rebuilt from the first version on the first call
         * after construction or deserialization.
         */
        transient long bid;

        transient String number;

        public MultiVersionBo(List<T> timeSeqVersions) {
            this.timeSeqVersions = timeSeqVersions;
        }

        @Override
        public long getBid() {
            // Zero marks the bid as not yet cached. If the first version's bid really is 0, it is
            // looked up again on every call.
            if (this.bid == 0) {
                this.bid =
                    WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).isPresent() ? WTCCollectionIndexUtil
                        .getEleFromList(timeSeqVersions, 0).get().getBid() : 0L;
            }
            return this.bid;
        }

        @Override
        public String getNumber() {
            // null marks the number as not yet cached. When no first element is found, the number
            // caches as an empty string.
            if (this.number == null) {
                this.number =
                    WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).isPresent() ? WTCCollectionIndexUtil
                        .getEleFromList(timeSeqVersions, 0).get().getNumber() : "";
            }
            return this.number;
        }

        @Override
        public T getBoVersion() {
            // Returns the version covering today, or null if today is outside every range. This
            // relies on the list being sorted with no gaps, as ofTimeSeqMulti builds it.
            return TimeSeqSupport.sliceVersionByDate(this.timeSeqVersions, LocalDate.now());
        }

        @Override
        public List<T> getVersions() {
            // Returns the list passed to the constructor. From ofTimeSeqMulti this is the
            // read-only sorted list.
            return this.timeSeqVersions;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isTimeSeq() {
            return true;
        }
    }

    /**
     * 类 <code>SingleTimeSeqBo!Fields</code>, 时序实体结构对象的实体结构对象的单版本包装类
     */
    @SuppressWarnings("unchecked")
    private static class SingleTimeSeqBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 2834235825581144668L;

        final T obj;

        /**
         * The one-element list is created on first call to getVersions and is not serialized.
         */
        transient List<T> singleObjList;

        public SingleTimeSeqBo(T obj) {
            this.obj = obj;
        }

        @Override
        public List<T> getVersions() {
            if (this.singleObjList == null) {
                this.singleObjList = Collections.singletonList(obj);
            }
            return this.singleObjList;
        }

        @Override
        public long getBid() {
            return this.obj.getBid();
        }

        @Override
        public String getNumber() {
            return this.obj.getNumber();
        }

        @Override
        public boolean isTimeSeq() {
            return true;
        }

        @Override
        public T getBoVersion() {
            return getVersion(LocalDate.now());
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            return getVersion(inDate);
        }

        private T getVersion(LocalDate inDate) {
            // Both getBoVersion (with today) and getVersionByDate use this test. It returns the
            // object only when the date lies in its own range, otherwise null.
            if (obj.getTimeSeqInfo().isDuring(inDate)) {
                return obj;
            }
            return null;
        }

        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            // Returns the whole single-version list or nothing, depending on the isDuring test
            // over the interval.
            if (obj.getTimeSeqInfo().isDuring(fromDate, toDate)) {
                return getVersions();
            }
            else {
                return Collections.emptyList();
            }

        }
    }

    /**
     * 类 <code>SingleNonTimeSeqBo!Fields</code>, 非时序实体结构对象的单版本包装类，任何日期都返回该对象<br>
     */
    private static class SingleNonTimeSeqBo<T extends TimeSeqVersion> extends SingleTimeSeqBo<T> {
        private static final long serialVersionUID = -7917851166109315809L;

        public SingleNonTimeSeqBo(T obj) {
            super(obj);
        }

        @Override
        public T getBoVersion() {
            // The date range is ignored: the wrapped object is the current version at any time.
            return obj;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            // Any inDate, including dates outside the object's stored range, returns the same
            // object.
            return obj;
        }

        @Override
        public boolean isTimeSeq() {
            return false;
        }

        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            // Returns the single version for every interval, with no range test.
            return getVersions();
        }
    }
}
