/*
 * Holds one version of a time-sequenced record: a business id (bid) plus an effective date range
 * from bsed to blsed, on top of the version id and number kept by Entity. Instances come either
 * from the deprecated constructors or from a self-typed builder chain started by with(). Both
 * paths reject a null bsed or blsed and a range whose start falls after its end. Subclasses can
 * reuse the builder by extending Builder with their own self() and building().
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 时序信息实现，可被继承处理特殊字段的取值
 */

public class TimeSeqInfoImpl extends Entity implements TimeSeqInfo, Serializable {

    private static final long serialVersionUID = 879452103368324569L;
    private long bid;
    private LocalDate bsed;
    private LocalDate blsed;

    @Deprecated
    public TimeSeqInfoImpl(final long vid, final long bid, final LocalDate bsed, final LocalDate blsed) {
        // The number defaults to the decimal text of bid, so bid 42 yields number "42".
        this(vid, bid, String.valueOf(bid), bsed, blsed);
    }

    @Deprecated
    public TimeSeqInfoImpl(final long vid, final long bid, final String number, final LocalDate bsed, final LocalDate blsed) {
        super(vid, number);
        Objects.requireNonNull(bsed, "bsed could not be null");
        Objects.requireNonNull(blsed, "blsed could not be null");
        // isAfter is strict, so a start equal to the end passes as a one-day range; only a start
        // later than the end throws.
        if (bsed.isAfter(blsed)) {
            throw new IllegalArgumentException(MessageFormat.format("number:{0},bsed:{1} is larger than blsed:{2}", number, bsed, blsed));
        }
        this.bid = bid;
        this.bsed = bsed;
        this.blsed = blsed;
    }

    @Deprecated
    public TimeSeqInfoImpl(final long vid, final long bid, final boolean bo, final LocalDate bsed, final LocalDate blsed,
                           final HisDataStatus dataStatus) {
        this(vid, bid, bsed, blsed);
    }

    @Deprecated
    protected TimeSeqInfoImpl() {
    }

    /**
     * This constructor does no date check of its own; the null and ordering rules for the builder
     * path sit in Builder.check.
     */
    protected TimeSeqInfoImpl(Builder<?, ?> builder) {
        super(builder);
        this.bid = builder.bid;
        this.bsed = builder.bsed;
        this.blsed = builder.blsed;
    }

    /**
     * Returns the private BuilderImpl, whose building() creates a plain TimeSeqInfoImpl.
     */
    public static Builder<?, ?> with() {
        return new BuilderImpl();
    }

    @Deprecated
    public static Builder<?, ?> with(long bid) {
        return new BuilderImpl().bid(bid);
    }

    /**
     * B is the concrete builder type, so each setter returns self() and chained calls keep the
     * subclass type without casts.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<E extends TimeSeqInfoImpl, B extends Builder<E, B>> extends Entity.Builder<E, B> {

        private long bid;
        private LocalDate bsed;
        private LocalDate blsed;

        public B bid(final long bid) {
            this.bid = bid;
            return self();
        }

        /**
         * 等同于 {@link Builder#id(long)}
         */
        public B vid(final long vid) {
            // Sets the same id that Entity.Builder holds, which becomes the version id.
            return id(vid);
        }

        public B bsed(final LocalDate bsed) {
            this.bsed = bsed;
            return self();
        }

        public B blsed(final LocalDate blsed) {
            this.blsed = blsed;
            return self();
        }

        public B bo(final boolean bo) {
            return self();
        }

        public B versionStatus(final HisDataStatus versionStatus) {
            return self();
        }

        public long getBid() {
            return bid;
        }

        public LocalDate getBsed() {
            return bsed;
        }

        public LocalDate getBlsed() {
            return blsed;
        }

        /**
         * Runs the Entity checks first, then applies the same date rules as the constructor, so a
         * missing date or a start later than the end fails here.
         */
        @Override
        protected void check() {
            super.check();
            Objects.requireNonNull(bsed, "bsed could not be null");
            Objects.requireNonNull(blsed, "blsed could not be null");
            if (bsed.isAfter(blsed)) {
                // Dates go through WTCDateUtils.format here, while the constructor message prints
                // LocalDate.toString.
                throw new IllegalArgumentException(MessageFormat.format("number:{0},bsed:{1} is larger than blsed:{2}", getNumber(), WTCDateUtils.format(bsed), WTCDateUtils.format(blsed)));
            }
        }
    }

    private static final class BuilderImpl extends Builder<TimeSeqInfoImpl, BuilderImpl> {

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public TimeSeqInfoImpl building() {
            return new TimeSeqInfoImpl(this);
        }
    }

    @Override
    public long getBid() {
        return bid;
    }

    @Override
    public LocalDate getBsed() {
        return bsed;
    }

    @Override
    public LocalDate getBlsed() {
        return blsed;
    }

    /**
     * Fixed result regardless of any bo value given to a builder or constructor.
     */
    public boolean isBo() {
        return false;
    }

    /**
     * Every instance reports EFFECTIVE.
     */
    public HisDataStatus getHisDataStatus() {
        return HisDataStatus.EFFECTIVE;
    }

    @Override
    public String toString() {
        return "TimeSeqEntity{" +
                "bid=" + bid +
                ", bsed=" + bsed +
                ", blsed=" + blsed +
                '}';
    }
}
