/*
 * Base for one version of a time-sequenced entity, holding its id, number and optional
 * TimeSeqInfo. Every constructor path, including the nested Builder, fills id and number. Only the
 * paths given a TimeSeqInfo or a source version keep the info; the others leave it null.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;

import kd.wtc.wtbs.business.Entity;

/**
 * <h1>
 * 抽象时序业务对象版本
 * </h1>
 */

public abstract class AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = 7339255185466420016L;

    /**
     * version id
     */
    @Deprecated
    protected long id;

    @Deprecated
    protected String number;

    /**
     * This is null when built from a bare id and number or with the no-argument constructor, so
     * callers of getTimeSeqInfo must expect null.
     */
    private final TimeSeqInfo timeSeqInfo;

    @Deprecated
    protected AbstractTimeSeqVersion() {
        timeSeqInfo = null;
    }

    protected AbstractTimeSeqVersion(final TimeSeqInfo timeSeqInfo) {
        // The id is the version id from TimeSeqInfo, which by default is the info's own id.
        this.id = timeSeqInfo.getVid();
        this.number = timeSeqInfo.getNumber();
        this.timeSeqInfo = timeSeqInfo;
    }

    protected AbstractTimeSeqVersion(final long id, final String number) {
        this.id = id;
        this.number = number;
        timeSeqInfo = null;
    }

    protected AbstractTimeSeqVersion(Builder<?, ?> builder) {
        this.id = builder.getId();
        this.number = builder.getNumber();
        // Id and number are read through the inherited builder getters, while timeSeqInfo is read
        // from the nested builder's private field.
        this.timeSeqInfo = builder.timeSeqInfo;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<E extends TimeSeqVersion, B extends Builder<E, B>> extends Entity.Builder<E, B> {

        private TimeSeqInfo timeSeqInfo;

        protected Builder(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo.getVid(), timeSeqInfo.getNumber());
            this.timeSeqInfo = timeSeqInfo;
        }

        protected Builder(final long id, final String number) {
            super(id, number);
        }

        /**
         * Copies id, number and time-sequence info from an existing version, keeping null if the
         * source has none.
         */
        protected Builder(final E source) {
            super(source.getId(), source.getNumber());
            this.timeSeqInfo = source.getTimeSeqInfo();
        }
    }
}
