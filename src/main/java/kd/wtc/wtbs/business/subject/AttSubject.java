/*
 * Models one attendance person's files as a three-level tree of subject, file and file version,
 * where each level's date span is derived from its children sorted by start date. The constructors
 * sort the children and set back-references from versions to their file and from files to the
 * subject. iterator() builds every per-day entry at once, skipping days that a version excludes or
 * does not include, and links consecutive kept days of the same version through pre/next
 * references. Exclude ranges must be set on a version before iterator() is called to have any
 * effect.
 */
package kd.wtc.wtbs.business.subject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤对象，可以按照时间维度遍历
 *
 * 此类展示了考勤对象的结构信息包含如下内容：
 * <p>
 *
 * ```java 考勤对象的结构体：
 * AttSubject
 *  AttFileBo
 *      AttFileVersion
 * <p>
 * 其中 AttSubject、AttFileBo 和 AttFileVersion 都有一段起止时间：
 *  AttSubject 的 startDate 和 endDate 属性通过其中包含的 AttFileBo 的开始和结束日期获得；
 *  AttFileBo 的 startDate 和 endDate 属性通过其中包含的 AttFileVersion 的开始和结束日期获得；
 *  AttFileVersion 的 startDate 和 endDate 属性通过自身的开始和结束时间获得；
 * {@link AttSubject#iterator()} 返回 {@link AttSubjectEntry}，是将 AttSubject 平面化后的表现形式，平面化的策略是最后一层 AttFileVersion，每个 AttFileVersion 展开后每一天一条考勤明细 AttSubjectEntry；
 */
public class AttSubject implements Iterable<AttSubject.AttSubjectEntry> {
    /**
     * The logger is used only by isInclude for debug output.
     */
    private static final Log logger = LogFactory.getLog(AttSubject.class);
    private final long attPersonId;
    private final List<AttFileBo> attFileBos;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public AttSubject(long attPersonId, List<AttFileBo> attFileBos) {
        // Rejects a null or empty list, so the get(size - 1) below always finds an element.
        WTCAssert.isTrue(!WTCCollections.isEmpty(attFileBos), "attFileBos could not be null or empty");

        // 按startDate升序排序
        attFileBos.sort(Comparator.comparing(AttFileBo::getStartDate));

        // 维护父子关系引用
        for (AttFileBo attFileBo : attFileBos) {
            // This runs after the caller's list has been sorted in place, so the caller sees the
            // new order too. It links each file to this subject and each version to its file, and
            // getAttSubject and getAttFileBo return those links.
            attFileBo.setAttSubject(this);
            for (AttFileVersion attFileVersion : attFileBo.attFileVersions) {
                attFileVersion.setAttFileBo(attFileBo);
            }
        }

        this.attPersonId = attPersonId;
        this.attFileBos = attFileBos;
        // Because the list is non-empty, the Optional always has a value, and startDate comes from
        // the earliest-starting file. endDate is the end of the file that starts last, not the
        // maximum end: with files starting Jan 1 and Mar 1, it is the end of the Mar 1 file.
        this.startDate = WTCCollectionIndexUtil.getEleFromList(attFileBos, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileBos, 0).get().startDate : null;
        this.endDate = attFileBos.get(attFileBos.size() - 1).endDate;
    }

    /**
     * 获取考勤人员id
     *
     * @return attPersonId
     */
    public long getAttPersonId() {
        return this.attPersonId;
    }

    /**
     * 获取currentDate时间点的考勤档案
     * @param currentDate  时间点
     * @return attFileBoid
     */
    public Long getAttFileBoId(LocalDate currentDate) {
        // Files are scanned in start-date order, so if file spans overlap, the earliest-starting
        // file containing the date wins. The dates are converted to Date for
        // WTCDateUtils.betweenDay.
        for (AttFileBo attFileBo : attFileBos) {
            LocalDate startDate = attFileBo.getStartDate();
            LocalDate endDate = attFileBo.getEndDate();
            if (WTCDateUtils.betweenDay(WTCDateUtils.toDate(currentDate), WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate))) {
                return attFileBo.getAttFileBoid();
            }
        }
        // When no file covers the date, the result is 0L, so this method never returns null
        // despite its Long type.
        return 0L;
    }
    /**
     * 获取考勤档案集合
     *
     * @return attFileBos
     */
    public List<AttFileBo> getAttFileBos() {
        // Wraps the internal list through WTCCollections.unmodifiableList instead of returning the
        // field.
        return WTCCollections.unmodifiableList(attFileBos);
    }

    /**
     * 获取考勤档案最早的生效日期
     *
     * @return startDate
     */
    public LocalDate getStartDate() {
        return this.startDate;
    }

    /**
     * 获取考勤档案最晚的失效日期
     *
     * @return endDate
     */
    public LocalDate getEndDate() {
        return this.endDate;
    }


    @Override
    public Iterator<AttSubjectEntry> iterator() {
        // Each call builds a fresh iterator that expands every day at construction, so the cost
        // grows with the total number of days. Exclude ranges set after this call do not change an
        // iterator that already exists.
        return new AttSubjectIterator(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AttSubject that = (AttSubject) obj;
        // Equality and hash depend only on attPersonId, so two subjects for the same person with
        // different files count as equal, and a HashSet keeps only one of them.
        return attPersonId == that.attPersonId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attPersonId);
    }

    @Override
    public String toString() {
        return "AttSubject{" +
            "attPersonId=" + attPersonId +
            ", attFileBos=" + attFileBos +
            ", startDate=" + startDate +
            ", endDate=" + endDate +
            '}';
    }


    /**
     * 考勤对象的每一项平面化明细，按照考勤人员id、考勤档案id、档案版本id和当前时间点展开;
     * 每一个AttSubjectEntry都是属于其包含的AttSubject、AttFileBo和AttFileVersion的一个子元素，其中startDate和endDate字段用于记录本项平面化明细属于考勤档案的时间范围，而其自身则用currentDate字段表示考勤档案的具体时间，属于currentDate.parent({@link AttFileVersion})
     *
     */
    public static class AttSubjectEntry {
        private final long attPersonId;
        private final AttFileBo attFileBo;
        private final AttFileVersion attFileVersion;
        private final LocalDate currentDate;
        private final LocalDate startDate;
        private final LocalDate endDate;

        /**
         * The links join only entries of the same version. The first kept day of each version has
         * a null preEntry, and the last has a null nextEntry. Skipped days are bridged: if Jan 2
         * and Jan 3 are skipped, Jan 1's nextEntry is Jan 4.
         */
        private AttSubjectEntry preEntry;
        private AttSubjectEntry nextEntry;

        private AttSubjectEntry(AttSubject attSubject, AttFileBo attFileBo, AttFileVersion attFileVersion, LocalDate currentDate) {
            this.attPersonId = attSubject.attPersonId;
            this.attFileBo = attFileBo;
            this.attFileVersion = attFileVersion;
            this.currentDate = currentDate;
            // startDate and endDate copy the whole subject's span, not the file's or the
            // version's; those spans are read through attFileBo and attFileVersion.
            this.startDate = attSubject.getStartDate();
            this.endDate = attSubject.getEndDate();
        }

        /**
         * 获取考勤档案人员id
         * @return 考勤人员id
         */
        public long getAttPersonId() {
            return attPersonId;
        }

        /**
         * 获取考勤档案bo数据库标识
         *
         * @return attFileBoid
         */
        public long getAttFileBoid() {
            return attFileBo.getAttFileBoid();
        }

        /**
         * 获取考勤档案开始日期
         * @return 考勤档案开始日期
         */
        public LocalDate getStartDateOfAttFileBo() {
            return attFileBo.getStartDate();
        }

        /**
         * 获取考勤档案结束日期
         * @return 考勤档案结束日期
         */
        public LocalDate getEndDateOfAttFileBo() {
            return attFileBo.getEndDate();
        }

        /**
         * 获取考勤档案版本数据库标识
         *
         * @return attFileVid
         */
        public long getAttFileVid() {
            return attFileVersion.getAttFileVid();
        }

        /**
         * 获取考勤档案版本开始生效日期
         * @return 考勤档案版本开始生效日期
         */
        public LocalDate getStartDateOfAttFileVer() {
            return attFileVersion.getStartDate();
        }

        /**
         * 获取考勤档案版本最晚失效日期
         * @return 考勤档案版本最晚失效日期
         */
        public LocalDate getEndDateOfAttFileVer() {
            return attFileVersion.getEndDate();
        }

        /**
         * 获取数据权限
         * @return 数据权限
         */
        public boolean isHasPermissionOfAttFileVer() {
            return attFileVersion.isHasPermission();
        }

        /**
         * 获取考勤档案版本具体日期
         *
         * @return currentDate
         */
        public LocalDate getCurrentDate() {
            return this.currentDate;
        }

        /**
         * 获取考勤档案最早生效日期
         *
         * @return startDate
         */
        public LocalDate getStartDate() {
            return this.startDate;
        }

        /**
         * 获取考勤档案最晚失效日期
         *
         * @return endDate
         */
        public LocalDate getEndDate() {
            return this.endDate;
        }

        /**
         * 获取例外日期区间集合
         * @return 例外日期区间集合
         */
        public List<Tuple<LocalDate, LocalDate>> getExcludeDateRangeList() {
            // Returns the version's own list, which every entry of that version shares; it is null
            // when no exclude list has been set.
            return attFileVersion.getExcludeDateRangeList();
        }

        @Override
        public String toString() {
            return "AttSubjectEntry{" +
                "attPersonId=" + attPersonId +
                ", attFileBo=" + attFileBo +
                ", attFileVersion=" + attFileVersion +
                ", currentDate=" + currentDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
        }

        public AttSubjectEntry getNextEntry() {
            return nextEntry;
        }

        /**
         * The link setters are private so that only the entry builder can change the links.
         */
        private void setNextEntry(AttSubjectEntry nextEntry) {
            this.nextEntry = nextEntry;
        }

        public AttSubjectEntry getPreEntry() {
            return preEntry;
        }

        private void setPreEntry(AttSubjectEntry preEntry) {
            this.preEntry = preEntry;
        }


    }

    private static class AttSubjectIterator implements Iterator<AttSubjectEntry> {
        /**
         * Backed by a LinkedList that is filled once in the constructor. remove() is not
         * overridden, so the default Iterator.remove throws UnsupportedOperationException.
         */
        final Iterator<AttSubjectEntry> attSubjectEntryIterator;

        public AttSubjectIterator(AttSubject attSubject) {
            List<AttSubjectEntry> attSubjectEntries = new LinkedList<>();
            buildSubjectEntries(attSubject, attSubjectEntries);
            this.attSubjectEntryIterator = attSubjectEntries.iterator();
        }

        /**
         * Walks files and then versions in their sorted order, and steps through each version one
         * day at a time from its start date up to and including its end date.
         */
        private static void buildSubjectEntries(AttSubject attSubject, List<AttSubjectEntry> attSubjectEntries) {
            for (AttFileBo attFileBo : attSubject.attFileBos) {
                for (AttFileVersion attFileVersion : attFileBo.attFileVersions) {
                    LocalDate currentDate = attFileVersion.startDate;
                    // Reset for each version, so links never cross from one version to the next.
                    AttSubjectEntry preAttSubjectEntry = null;
                    // A do-while always tests the start date once, so a version whose end is
                    // before its start, for example Mar 5 to Mar 3, still yields a Mar 5 entry if
                    // that day is kept.
                    do {
                        // The exclude check comes first, so an excluded day is dropped even if it
                        // lies in an include range.
                        if (attFileVersion.isExclude(currentDate)) {
                            // continue in a do-while jumps straight to the loop condition, so the
                            // date must advance here, or the same day would be tested forever.
                            currentDate = currentDate.plusDays(1);
                            continue;
                        }
                        if (!attFileVersion.isInclude(currentDate)) {
                            currentDate = currentDate.plusDays(1);
                            continue;
                        }
                        AttSubjectEntry attSubjectEntry = new AttSubjectEntry(attSubject, attFileBo, attFileVersion, currentDate);
                        // The back link is set when the entry is created; the forward link on the
                        // previous entry is set below, once that entry exists.
                        attSubjectEntry.setPreEntry(preAttSubjectEntry);
                        attSubjectEntries.add(attSubjectEntry);
                        currentDate = currentDate.plusDays(1);
                        // 维护前后元素引用
                        if (preAttSubjectEntry != null) {
                            preAttSubjectEntry.setNextEntry(attSubjectEntry);
                        }
                        preAttSubjectEntry = attSubjectEntry;
                    } while (!currentDate.isAfter(attFileVersion.endDate));
                }
            }
        }

        @Override
        public boolean hasNext() {
            return this.attSubjectEntryIterator.hasNext();
        }

        @Override
        public AttSubjectEntry next() {
            return this.attSubjectEntryIterator.next();
        }
    }

    /**
     * 考勤档案
     *
     */
    public static class AttFileBo {
        private final long attFileBoid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final List<AttFileVersion> attFileVersions;
        /**
         * Stays null until an AttSubject constructor that receives this file sets it.
         */
        private AttSubject attSubject;

        public AttFileBo(long attFileBoid, List<AttFileVersion> attFileVersions) {
            // Same pattern as AttSubject: null or empty lists are rejected and the caller's list
            // is sorted in place by start date.
            WTCAssert.isTrue(!WTCCollections.isEmpty(attFileVersions), "attFileVersions could not be null or empty");

            // 按startDate升序排序
            attFileVersions.sort(Comparator.comparing(AttFileVersion::getStartDate));

            this.attFileBoid = attFileBoid;
            // startDate comes from the earliest version, and endDate from the version that starts
            // last.
            this.startDate = WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).get().startDate : null;
            this.endDate = attFileVersions.get(attFileVersions.size() - 1).endDate;
            this.attFileVersions = attFileVersions;
        }

        /**
         * 获取考勤档案bo数据库标识
         *
         * @return attFileBoid
         */
        public long getAttFileBoid() {
            return this.attFileBoid;
        }

        /**
         * 获取考勤档案最早生效日期
         *
         * @return startDate
         */
        public LocalDate getStartDate() {
            return this.startDate;
        }

        /**
         * 获取考勤档案最晚失效日期
         *
         * @return endDate
         */
        public LocalDate getEndDate() {
            return this.endDate;
        }

        private void setAttSubject(AttSubject attSubject) {
            this.attSubject = attSubject;
        }

        public AttSubject getAttSubject() {
            return attSubject;
        }

        /**
         * 获取考勤档案版本集合
         *
         * @return attFileVersions
         */
        public List<AttFileVersion> getAttFileVersions() {
            return WTCCollections.unmodifiableList(attFileVersions);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            AttFileBo attFileBo = (AttFileBo) obj;
            // The dates come from versions whose dates are asserted non-null, so these equals
            // calls do not throw. The versions list is not part of equality.
            return attFileBoid == attFileBo.attFileBoid && startDate.equals(attFileBo.startDate) && endDate.equals(attFileBo.endDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(attFileBoid, startDate, endDate);
        }

        @Override
        public String toString() {
            return "AttFileBo{" +
                "attFileBoid=" + attFileBoid +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
        }
    }

    /**
     * 考勤档案版本
     */
    public static class AttFileVersion {
        private final long attFileVid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final boolean hasPermission;
        private AttFileBo attFileBo;
        /**
         * excludeEnable turns true only through setExcludeDateRangeList, and includeEnable only
         * through the five-argument constructor.
         */
        private boolean excludeEnable = false;
        private boolean includeEnable = false;

        // 例外日期区间
        private List<Tuple<LocalDate, LocalDate>> excludeDateRangeList;

        //纳入日期区间
        private List<Tuple<Date, Date>> includeDateRangeList;

        public AttFileVersion(long attFileVid, LocalDate startDate, LocalDate endDate, boolean hasPermission) {
            WTCAssert.nonNull(startDate, "startDate");
            WTCAssert.nonNull(endDate, "endDate");
            this.attFileVid = attFileVid;
            this.startDate = startDate;
            this.endDate = endDate;
            this.hasPermission = hasPermission;
        }

        /**
         * This form turns include filtering on. The Boolean is unboxed on assignment, so a null
         * hasPermission throws NullPointerException. A null billAccountRange makes isInclude
         * reject every day, so the version yields no entries.
         */
        public AttFileVersion(long attFileVid, LocalDate startDate, LocalDate endDate, Boolean hasPermission, List<Tuple<Date, Date>> billAccountRange) {
            WTCAssert.nonNull(startDate, "startDate");
            WTCAssert.nonNull(endDate, "endDate");
            this.attFileVid = attFileVid;
            this.startDate = startDate;
            this.endDate = endDate;
            this.hasPermission = hasPermission;
            this.includeDateRangeList = billAccountRange;
            this.includeEnable = true;
        }

        /**
         * 获取考勤档案版本数据库标识
         *
         * @return attFileVid
         */
        public long getAttFileVid() {
            return this.attFileVid;
        }

        /**
         * 获取出勤档案版本开始生效日期
         *
         * @return startDate
         */
        public LocalDate getStartDate() {
            return this.startDate;
        }

        /**
         * 获取出勤档案版本最晚失效日期
         *
         * @return endDate
         */
        public LocalDate getEndDate() {
            return this.endDate;
        }

        /**
         * 获取数据权限
         *
         * @return hasPermission
         */
        public boolean isHasPermission() {
            return this.hasPermission;
        }

        private void setAttFileBo(AttFileBo attFileBo) {
            this.attFileBo = attFileBo;
        }

        public AttFileBo getAttFileBo() {
            return attFileBo;
        }

        public List<Tuple<LocalDate, LocalDate>> getExcludeDateRangeList() {
            return excludeDateRangeList;
        }

        /**
         * Calling this with null still sets the flag, but isExclude then treats the version as
         * having no exclusions.
         */
        public void setExcludeDateRangeList(List<Tuple<LocalDate, LocalDate>> excludeDateRangeList) {
            this.excludeDateRangeList = excludeDateRangeList;
            this.excludeEnable = true;
        }


        /**
         * Returns true as soon as any range contains the date according to
         * WTCDateUtils.betweenDate; returns false when filtering is off, no list is set, or no
         * range matches.
         */
        public boolean isExclude(LocalDate currentDate) {
            if (!excludeEnable) {
                // 未启用例外日期区间
                return false;
            }

            if (excludeDateRangeList == null) {
                // 未设置例外日期区间
                return false;
            }

            for (Tuple<LocalDate, LocalDate> excludeDateRangeTuple : excludeDateRangeList) {
                if (WTCDateUtils.betweenDate(currentDate, excludeDateRangeTuple.getKey(), excludeDateRangeTuple.getValue())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * When include filtering is off, as for versions built with the four-argument constructor,
         * every day in the span is kept. When it is on, a day is kept only if some range contains
         * it.
         */
        public boolean isInclude(LocalDate currentDate) {
            //未启用纳入日期区间
            if (!includeEnable) {
                return true;
            }

            //纳入区间未设置
            if (includeDateRangeList == null) {
                logger.debug("attFileVid={},includeDateRangeList is null", attFileVid);
                return false;
            }

            for (Tuple<Date, Date> includeDateRangeTuple : includeDateRangeList) {
                LocalDate fromDate = WTCDateUtils.toLocalDate(includeDateRangeTuple.getKey());
                LocalDate toDate = WTCDateUtils.toLocalDate(includeDateRangeTuple.getValue());
                if (WTCDateUtils.betweenDate(currentDate, fromDate, toDate)) {
                    return true;
                }
            }
            logger.debug("attFileVid={},includeDateRangeList do not include date = [{}] ", attFileVid, currentDate);
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            AttFileVersion that = (AttFileVersion) obj;
            // Equality ignores the exclude and include ranges and the parent file.
            return attFileVid == that.attFileVid && hasPermission == that.hasPermission && Objects.equals(startDate, that.startDate) && Objects.equals(endDate, that.endDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(attFileVid, startDate, endDate, hasPermission);
        }

        @Override
        public String toString() {
            return "AttFileVersion{" +
                "attFileVid=" + attFileVid +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", hasPermission=" + hasPermission +
                '}';
        }
    }
}
