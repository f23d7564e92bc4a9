/*
 * Defines a versioned entity that may carry time-sequence field data, taking its owning bid from
 * that data when present and falling back to its own id when it is absent.
 */
package kd.wtc.wtbs.business.timeseq;

import kd.wtc.wtbs.business.IEntity;

/**
 * description:时序对象版本定义的接口<br>
 */

public interface TimeSeqVersion extends IEntity {

    /**
     * 获取时序字段信息对象
     *
     * @return 时序字段信息
     */
    TimeSeqInfo getTimeSeqInfo();

    /**
     * 获取版本所属id: bid
     *
     * @return 所属id
     */
    default long getBid() {
        if (hasTimeSeqInfo()) {
            return getTimeSeqInfo().getBid();
        }
        return getId();
    }

    /**
     * 是否有时序字段数据，不基于时序实体的版本应该返回false
     *
     * @return 是否有时序字段数据
     */
    default boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }
}
