/*
 * Converts tie task details between the entity form and the stored DynamicObject form through the
 * standard task converter's hooks. The three writing hooks derive the tie status from the general
 * task detail state, then copy the status and five dates onto the record. The reading hook
 * restores the status from the stored code, while the sharding hook derives it from the general
 * state after the parent's conversion. Every hook that takes a detail casts it to
 * TieCalTaskDetail, so details must be created by generateTaskDetail.
 */
package kd.wtc.wtbs.business.caltask.converter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;

/**
 * 钉钉更新任务明细
 *
 */
public class TieTaskConverter extends WTCTaskConverterStd {

    @Override
    public WTCCalTaskDetailEntity generateTaskDetail() {
        // Supplies the concrete detail type; a detail of any other subclass reaching the hooks
        // below would throw ClassCastException on the cast.
        return new TieCalTaskDetail();
    }

    /**
     * 任务实例 转 任务明细实例 时，当 DynFieldHandler 中的属性转换完成后，会调用此方法。
     * 该阶段还未写入数据库
     * @param taskDetail 明细实例
     * @param taskDetailDyn 数据库
     */
    @Override
    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn){
        // All three writing hooks delegate to the same method, so a record gets identical tie
        // fields whichever conversion path runs.
        setDynTieStatus(taskDetail, taskDetailDyn);
    }

    /**
     * 任务 转 任务明细动态集合 时，当 DynFieldHandler 中的属性转换完成后，会调用此方法
     * @param taskDetail 任务明细
     * @param taskDetailDyn 任务明细动态集合
     */
    @Override
    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn){
        setDynTieStatus(taskDetail, taskDetailDyn);
    }

    /**
     * 任务明细实例 转 数据库实例 当所有属性都转换完成后调用此方法。
     * 该阶段还未写入数据库
     * @param taskDetail 任务明细实例
     * @param taskDetailDyn 动态数据库实例
     */
    @Override
    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail , DynamicObject taskDetailDyn) {
        setDynTieStatus(taskDetail, taskDetailDyn);
    }

    /**
     * 数据库中的实例转换成明细实例之后执行。
     * @param taskDetailDyn 任务明细动态集合（数据库中的实例）
     * @param taskDetail 任务明细
     */
    @Override
    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {
        TieCalTaskDetail tieCalTaskDetail =  (TieCalTaskDetail)taskDetail;
        // Only the status is restored here; the five dates that setDynTieStatus writes are not
        // read back by this method.
        tieCalTaskDetail.setTieStatus(getTieDetailStatus(taskDetailDyn.getString("tiestatus")));
    }

    /**
     * 分库分表实例转为数据库明细模型 会调用此方法。
     * @param shardingDetail 分库分表实例
     * @param taskDetail 任务明细
     */
    @Override
    public void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail){
        // Parent conversion runs first, then the tie status is derived from whatever general
        // detail state the detail holds afterwards.
        super.afterConvert2TaskDetail(shardingDetail, taskDetail);
        setTieDetailStatus(taskDetail);
    }
    
    /**
     *  内部方法无需关注
     *  1. 主任务实例，转动态集合实例会执行此方法。
     * 【明细的属性在这个阶段还未写入数据库】
     *  2. 主任务实例，转动态集合实例会执行此方法。
     * 【明细的属性在这个阶段已写入数据库】
     *  3. 动态集合实例， 转主任务实例，执行此方法
     */
    private void setDynTieStatus(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        
        // 从 WTCTaskDetailStatus 获取
        setTieDetailStatus(taskDetail);
        
        // Deriving the status first makes the stored tiestatus follow the current general state;
        // the five dates are copied as they are, nulls included.
        TieCalTaskDetail tieDetail = (TieCalTaskDetail) taskDetail;
        taskDetailDyn.set("tiestatus", tieDetail.getTieStatus().code);
        taskDetailDyn.set("accountto", tieDetail.getAccountTo());
        taskDetailDyn.set("lockto", tieDetail.getLockTo());
        taskDetailDyn.set("attfilestartdate", tieDetail.getAttFileStartDate());
        taskDetailDyn.set("attfileenddate", tieDetail.getAttFileEndDate());
        taskDetailDyn.set("allowreaccounttime", tieDetail.getAllowReAccountTime());
    }

    /**
     * 获取 钉钉状态
     * @param code status
     *
     * @return 钉钉状态
     */
    private TieDetailStatus getTieDetailStatus(String code) {

        // Matches the exact, case-sensitive code: "SUCCESS" gives SUCCESS, while "NOTEXECUTE",
        // "success" or null all fall through to STATELESS.
        if (TieDetailStatus.FAIL.code.equals(code)) {
            return TieDetailStatus.FAIL;
        }
        if (TieDetailStatus.SUCCESS.code.equals(code)) {
            return TieDetailStatus.SUCCESS;
        }
        if (TieDetailStatus.ACCOUNTING.code.equals(code)) {
            return TieDetailStatus.ACCOUNTING;
        }
        return TieDetailStatus.STATELESS;
    }

    /**
     * 从 WTCTaskDetailStatus 获取 钉钉状态
     * @param taskDetail 任务详情实例
     *
     */
    private void setTieDetailStatus(WTCCalTaskDetailEntity taskDetail) {
        TieCalTaskDetail tieDetail = (TieCalTaskDetail) taskDetail;
        WTCTaskDetailStatus taskDetailState = taskDetail.getTaskDetailState();
        // A null general state leaves any tie status already set unchanged.
        if (taskDetailState == null) {
            return;
        }
        if (WTCTaskDetailStatus.FAIL == taskDetailState) {
            tieDetail.setTieStatus(TieDetailStatus.FAIL);
        } else if (WTCTaskDetailStatus.SUCCESS == taskDetailState) {
            tieDetail.setTieStatus(TieDetailStatus.SUCCESS);
        } else if (WTCTaskDetailStatus.ACCOUNTING == taskDetailState) {
            tieDetail.setTieStatus(TieDetailStatus.ACCOUNTING);
        } else {
            // Any general state other than FAIL, SUCCESS or ACCOUNTING becomes STATELESS, stored
            // as "NOTEXECUTE".
            tieDetail.setTieStatus(TieDetailStatus.STATELESS);
        }
    }
}
