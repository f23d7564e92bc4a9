/*
 * Copies a bill-application task detail's match status and its total, success and fail counts to
 * and from the detail's dynamic record. The three hooks that fill the record all delegate to one
 * helper, which writes the four fields only when a status is set. The hook that reads a record
 * maps the stored code back to a status constant and copies the counts. Each hook casts the detail
 * to the type that generateTaskDetail creates.
 */
package kd.wtc.wtbs.business.caltask.converter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;

/**
 * 单据任务明细转换
 *
 */
public class BillApplyConverter extends WTCTaskConverterStd {

    protected static final Log LOG = LogFactory.getLog(BillApplyConverter.class);

    @Override
    public WTCCalTaskDetailEntity generateTaskDetail() {
        // The hooks cast to this type, so passing any other detail type to them throws
        // ClassCastException.
        return new BillApplyTaskDetail();
    }

    /**
     * 任务实例 转 任务明细实例 时，当 DynFieldHandler 中的属性转换完成后，会调用此方法。
     * 该阶段还未写入数据库
     * @param taskDetail 明细实例
     * @param taskDetailDyn 数据库
     */
    @Override
    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn){
        setDynAttachProp(taskDetail, taskDetailDyn);
    }

    /**
     * 任务 转 任务明细动态集合 时，当 DynFieldHandler 中的属性转换完成后，会调用此方法
     * @param taskDetail 任务明细
     * @param taskDetailDyn 任务明细动态集合
     */
    @Override
    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn){
        setDynAttachProp(taskDetail, taskDetailDyn);
    }

    /**
     * 任务明细实例 转 数据库实例 当所有属性都转换完成后调用此方法。
     * 该阶段还未写入数据库
     * @param taskDetail 任务明细实例
     * @param taskDetailDyn 动态数据库实例
     */
    @Override
    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail , DynamicObject taskDetailDyn) {
        setDynAttachProp(taskDetail, taskDetailDyn);
    }

    /**
     * 数据库中的实例转换成明细实例之后执行。
     * @param taskDetailDyn 任务明细动态集合（数据库中的实例）
     * @param taskDetail 任务明细
     */
    @Override
    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {
        BillApplyTaskDetail detail = (BillApplyTaskDetail) taskDetail;
        // Compares the stored code with every constant; if none matches, the detail keeps its
        // previous status, and if several match, the last one wins.
        for (BillApplyTaskDetailStatus status : BillApplyTaskDetailStatus.values()) {
            if (status.code.equals(taskDetailDyn.getString("matchstatus"))) {
                detail.setStatus(status);
            }
        }
        // The counts are copied even when no status matched.
        detail.setTotal(taskDetailDyn.getInt("total"));
        detail.setSuccess(taskDetailDyn.getInt("success"));
        detail.setFail(taskDetailDyn.getInt("fail"));
    }

    /**
     * 分库分表实例转为数据库明细模型 会调用此方法。
     * @param shardingDetail 分库分表实例
     * @param taskDetail 任务明细
     */
    @Override
    public void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail){
        // Only the parent's behaviour applies here; no status or count is copied from the sharding
        // object.
        super.afterConvert2TaskDetail(shardingDetail, taskDetail);
    }


    /**
     * 内部方法无需关注
     *  1. 主任务实例，转动态集合实例会执行此方法。
     * 【明细的属性在这个阶段还未写入数据库】
     *  2. 主任务实例，转动态集合实例会执行此方法。
     * 【明细的属性在这个阶段已写入数据库】
     */
    private void setDynAttachProp(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

        BillApplyTaskDetail detail = (BillApplyTaskDetail) taskDetail;

        // With no status set, none of the four fields is written, so the record keeps whatever
        // values it already had.
        if (detail.getStatus() == null){
            return;
        }

        // Stores the constant's code, which is the string the read hook later compares with.
        taskDetailDyn.set("matchstatus", detail.getStatus().code);
        taskDetailDyn.set("total", detail.getTotal());
        taskDetailDyn.set("success", detail.getSuccess());
        taskDetailDyn.set("fail", detail.getFail());
    }
}
