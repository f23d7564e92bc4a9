/*
 * Settlement task detail that adds a calculation info history id to the shared calculation task
 * detail; getWTCCalTaskDetailEntity returns the same object typed as its parent.
 */
package kd.wtc.wtbs.business.caltask.common.settle;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

/**
 * 考勤结算任务明细
 *
 */
public class SettleTaskDetail extends WTCCalTaskDetailEntity {

    private static final long serialVersionUID = -3017476610263811488L;
    private long calculateInfoHisId;

    public long getCalculateInfoHisId() {
        return calculateInfoHisId;
    }

    public void setCalculateInfoHisId(long calculateInfoHisId) {
        this.calculateInfoHisId = calculateInfoHisId;
    }

    public WTCCalTaskDetailEntity getWTCCalTaskDetailEntity() {
        return this;
    }
}
