/*
 * Holds the name of one time-sequenced job version, built in steps: withTimeSeq wraps the
 * time-sequence info in a new instance, Builder.name fills in the name, and build hands the object
 * out.
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 任职信息
 */
public class Job extends AbstractTimeSeqVersion
{
    private String name;


    private Job()
    {
       ;
    }

    //使用builder方式创建对象，必须使用builder创建对象，所以要protect该构造函数
    protected Job(TimeSeqInfo timeSeqEntity)
    {
        super(timeSeqEntity);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity)
    {
        // The Builder keeps the only reference to this instance until build(), and Job has no
        // setter, so name can be set only through the Builder.
        return new Builder(new Job(timeSeqEntity));
    }


    public static class Builder
    {
        private Job job;

        protected Builder(Job job)
        {
            this.job = job;
        }


        /**
         * 返回当前builder，以便链式设值
         */
        public Builder name(String name)
        {
            this.job.name = name;
            return this;
        }

        public Job build()
        {
            //用临时变量记录当前的值
            Job tmp = this.job;
            //置空，避免再次使用该builder对象
            this.job = null;
            // A second build() on the same Builder then returns null.
            return tmp;
        }
    }


    // region Getter And Setter 方法集合

    public String getName()
    {
        return name;
    }

    //endregion Getter And Setter 方法集合
}
