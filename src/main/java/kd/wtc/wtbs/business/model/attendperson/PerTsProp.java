/*
 * Carries the marriage status for one version of a person's time-sequenced data, put together
 * through withTimeSeq and the chained marriageStatus call, then released from its Builder by
 * build.
 */
package kd.wtc.wtbs.business.model.attendperson;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 人员婚姻状态时间序列实体
 */
public class PerTsProp extends AbstractTimeSeqVersion implements Serializable{

    /**
     * This fixed UID is for Java serialization, which still writes marriageStatus; the JSONField
     * setting below only keeps fastjson from putting that field in JSON output.
     */
    private static final long serialVersionUID = -6644319682627598309L;
    /**
     * 婚姻状态
     */
    @JSONField(serialize = false)
    private Long marriageStatus;

    private PerTsProp()
    {
        ;
    }

    //使用builder方式创建对象，必须使用builder创建对象，所以要protect该构造函数
    protected PerTsProp(TimeSeqInfo timeSeqEntity)
    {
        super(timeSeqEntity);
    }

    public static Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity)
    {
        // The Builder holds the only reference to this instance until build(), and marriageStatus
        // has no setter, so it can be set only through the Builder.
        return new Builder(new PerTsProp(timeSeqEntity));
    }


    public static class Builder
    {
        private PerTsProp perTsProp;

        protected Builder(PerTsProp perTsProp)
        {
            this.perTsProp = perTsProp;
        }


        /**
         * 返回当前builder，以便链式设值
         */
        public Builder marriageStatus(Long marriageStatus)
        {
            this.perTsProp.marriageStatus = marriageStatus;
            return this;
        }

        public PerTsProp build()
        {
            //用临时变量记录当前的值
            PerTsProp tmp = this.perTsProp;
            //置空，避免再次使用该builder对象
            this.perTsProp = null;
            return tmp;
        }
    }

    // region Getter And Setter 方法集合

    public Long getMarriageStatus()
    {
        return marriageStatus;
    }

    //endregion Getter And Setter 方法集合
}
