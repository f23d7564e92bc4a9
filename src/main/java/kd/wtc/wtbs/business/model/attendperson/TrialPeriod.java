/*
 * Records the entry date, the regular date and the expected regular date for one trial-period
 * version. An instance comes either from withTimeSeq, which wraps the time-sequence info and fills
 * the dates through chained Builder calls before build releases it, or from the public no-argument
 * constructor. Every date also has a public setter, so the values can still change after build.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 试用期实体
 */
public class TrialPeriod extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 3374614542921166920L;
    /**
     * 入职日期
     */
    private Date entryDate;
    /**
     * 转正日期
     */
    private Date regularDate;
    /**
     * 预计转正日期
     */
    private Date preregularDate;

    /**
     * This constructor is public, so an instance can be made without time-sequence info; the
     * implicit super() call runs the base class's no-argument constructor, and all three dates
     * start as null.
     */
    public TrialPeriod()
    {
        ;
    }

    //使用builder方式创建对象，必须使用builder创建对象，所以要protect该构造函数
    protected TrialPeriod(TimeSeqInfo timeSeqEntity)
    {
        super(timeSeqEntity);
    }

    public static TrialPeriod.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity)
    {
        return new TrialPeriod.Builder(new TrialPeriod(timeSeqEntity));
    }


    public static class Builder
    {
        private TrialPeriod trialPeriod;

        protected Builder(TrialPeriod trialPeriod)
        {
            this.trialPeriod = trialPeriod;
        }


        /**
         * 返回当前builder，以便链式设值
         */
        public TrialPeriod.Builder entryDate(Date entryDate)
        {
            this.trialPeriod.entryDate = entryDate;
            return this;
        }
        /**
         * 返回当前builder，以便链式设值
         */
        public TrialPeriod.Builder regularDate(Date regularDate)
        {
            this.trialPeriod.regularDate = regularDate;
            return this;
        }
        /**
         * 返回当前builder，以便链式设值
         */
        public TrialPeriod.Builder preregularDate(Date preregularDate)
        {
            this.trialPeriod.preregularDate = preregularDate;
            return this;
        }
        public TrialPeriod build()
        {
            //用临时变量记录当前的值
            TrialPeriod tmp = this.trialPeriod;
            //置空，避免再次使用该builder对象
            this.trialPeriod = null;
            return tmp;
        }
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getRegularDate() {
        return regularDate;
    }

    public Date getPreregularDate() {
        return preregularDate;
    }

    /**
     * Dates are stored and returned by reference without copying, so changing a Date passed to a
     * setter or taken from a getter also changes this record.
     */
    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public void setRegularDate(Date regularDate) {
        this.regularDate = regularDate;
    }

    public void setPreregularDate(Date preregularDate) {
        this.preregularDate = preregularDate;
    }

    @Override
    public String toString() {
        // Prints only the three dates; none of the time-sequence state from the base class is
        // included.
        return "TrialPeriod{" +
                "entryDate=" + entryDate +
                ", regularDate=" + regularDate +
                ", preregularDate=" + preregularDate +
                '}';
    }
}
