/*
 * Holds the name of one time-sequenced position version: withTimeSeq wraps the time-sequence info,
 * the Builder sets the name, and build releases the object.
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 岗位信息
 */
public class Position extends AbstractTimeSeqVersion
{
    private String name;

    private Position()
    {
        ;
    }

    //使用builder方式创建对象，必须使用builder创建对象，所以要protect该构造函数
    protected Position(TimeSeqInfo timeSeqEntity)
    {
        super(timeSeqEntity);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity)
    {
        // The Builder holds the only reference until build(), and Position has no setter, so name
        // is fixed once the object is handed out.
        return new Builder(new Position(timeSeqEntity));
    }


    public static class Builder
    {
        private Position position;

        protected Builder(Position position)
        {
            this.position = position;
        }



        public Position build()
        {
            //用临时变量记录当前的值
            Position tmp = this.position;
            //置空，避免再次使用该builder对象
            this.position = null;
            // Any later name() call on this Builder then throws NullPointerException, and another
            // build() returns null.
            return tmp;
        }


        /**
         * 返回当前builder，以便链式设值
         */
        public Builder name(String name)
        {
            this.position.name = name;
            return this;
        }
    }



    // region Getter And Setter 方法集合

    public String getName()
    {
        return name;
    }

    //endregion Getter And Setter 方法集合
}
