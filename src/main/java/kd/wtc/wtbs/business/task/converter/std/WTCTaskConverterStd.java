/*
 * Standard calculation converter: every detail hook is empty except the shard mapping, so details
 * are written and read only through the default setters. Shard details become fresh details in the
 * accounting state, and details map back to shard details that carry four ids.
 */
package kd.wtc.wtbs.business.task.converter.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

/**
 * 标准计算任务转换器
 */
public class WTCTaskConverterStd extends AbstractWTCCalTaskConverter {

    @Override
    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {

    }

    @Override
    public void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail) {
        // The cast means any other shard type fails with ClassCastException; the job id comes from
        // getDepEmpJobId.
        WTCTaskCalShardingDetail calShardingDetail = (WTCTaskCalShardingDetail)shardingDetail;
        taskDetail.setAttPersonId(calShardingDetail.getAttPersonId());
        taskDetail.setAttFileId(calShardingDetail.getAttFileId());
        taskDetail.setAttFileBoId(calShardingDetail.getAttFileBoId());
        taskDetail.setAttPersonJobId(calShardingDetail.getDepEmpJobId());
        taskDetail.setAttTagId(calShardingDetail.getAttTagId());
        taskDetail.setOrgId(calShardingDetail.getOrgId());
        //初始默认
        taskDetail.setRealCalStartDate(null);
        taskDetail.setRealCalEndDate(null);
        taskDetail.setTaskDetailState(WTCTaskDetailStatus.ACCOUNTING);
        taskDetail.setExCode(null);
        taskDetail.setExInfo(null);
    }

    @Override
    public Object convert2ShardingDetail(WTCCalTaskDetailEntity detail) {
        // Copies only the file BO, person, file and org ids; the job and tag ids are not carried
        // over.
        WTCTaskCalShardingDetail shardingDetail = new WTCTaskCalShardingDetail();
        shardingDetail.setAttFileBoId(detail.getAttFileBoId());
        shardingDetail.setAttPersonId(detail.getAttPersonId());
        shardingDetail.setAttFileId(detail.getAttFileId());
        shardingDetail.setOrgId(detail.getOrgId());
        return shardingDetail;
    }

}
