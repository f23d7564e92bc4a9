/*
 * Maps a task category string, such as "wtte_tie" or "wtte_settle", to the per-category pieces the
 * task framework needs: the queue name, the main-task lifecycle callback, the dispatch service,
 * the sharding task executor and the form processor service. Most beans are fetched by fully
 * qualified class name through WTCAppContextHelper.getBean, and a few by class. The methods differ
 * in how they handle a category they do not know: most return null, but the callback lookup
 * throws. The dispatch service is the exception to the string matching, since it comes from the
 * category's object factory.
 */
package kd.wtc.wtbs.business.task.base;

import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.base.biz.MatchTaskStatusCallBack;
import kd.wtc.wtbs.business.task.base.biz.QTTieTaskStatusCallBack;
import kd.wtc.wtbs.business.task.base.biz.TieTaskStatusCallBack;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * Has only static lookups and no state. Each call does a new string match and bean fetch.
 */
public class TaskConfig {

    /**
     * Returns the queue name for a category, or null when none matches. That null covers a null
     * category and also "wtpm_billtask", which has a callback mapping but no queue mapping. For
     * example, "wtte_settle" gives "wtc_wtte_settle_queue".
     */
    public static String getQueueName(String category) {
        // 智能考勤
        if ("wtte_tie".equals(category)) {
            return "wtc_tie_queue";
        }
        // 卡签匹配
        if ("wtpm_match".equals(category)) {
            return "wtc_cardmatch_queue";
        }
        // 新排班
        if ("wts_roster".equals(category)) {
            return "wtc_rostertask_queue";
        }
        if ("wtis_payatt".equals(category)) {
            return "wtc_attpay_queue";
        }
        // 补卡申请
        if ("wtpm_supsign".equals(category)) {
            return "wtc_supsignapply_queue";
        }
        // 签卡办理
        if ("wtpm_signcard".equals(category)) {
            return "wtc_signcardapply_queue";
        }
        // 智能考勤-其他
        if ("wtte_qttie".equals(category)) {
            return "wtc_qttie_queue";
        }
        // 结算
        if ("wtte_settle".equals(category)) {
            return "wtc_wtte_settle_queue";
        }
        if ("wtp_period".equals(category)) {
            return "wtc_perperiod_queue";
        }

        // Callers must handle null here; nothing is thrown for an unmapped category.
        return null;
    }


    /**
     * Chooses the lifecycle callback bean for the category and wraps it in
     * UnThrowableMainTaskLifeCycleCallBackImpl. This is the only lookup in the class that also
     * covers "wtpm_billtask".
     */
    public static MainTaskLifeCycleCallBack getMainTaskLifeCycleCallBack(String category) {
        MainTaskLifeCycleCallBack instance = null;
        // 智能考勤
        if ("wtte_tie".equals(category)) {
            instance = WTCAppContextHelper.getBean(TieTaskStatusCallBack.class);
        } else if ("wtpm_match".equals(category)) { // 卡签匹配
            instance = WTCAppContextHelper.getBean(MatchTaskStatusCallBack.class);
        } else if ("wts_roster".equals(category)) { // 新排班
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wts.formplugin.web.roster.task.RosterTaskStatusCallBackImpl", MainTaskLifeCycleCallBack.class);
        } else if ("wtis_payatt".equals(category)) {
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtis.fromplugin.web.integration.AttDataTaskStatusCallBack", MainTaskLifeCycleCallBack.class);

        } else if ("wtpm_supsign".equals(category)) { // 补卡申请
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.signcard.task.SupSignTaskStatusCallBack", MainTaskLifeCycleCallBack.class);

        } else if ("wtpm_signcard".equals(category)) { // 签卡办理
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.signcard.task.SignCardTaskStatusCallBack", MainTaskLifeCycleCallBack.class);

        } else if ("wtte_qttie".equals(category)) {
            instance = WTCAppContextHelper.getBean(QTTieTaskStatusCallBack.class);
        } else if ("wtte_settle".equals(category)) {
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtte.business.settle.task.SettleMainTaskLifeCycleCallBackImpl", MainTaskLifeCycleCallBack.class);
        } else if ("wtpm_billtask".equals(category)) {
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.signcard.job.BillAsyncTaskCallBack", MainTaskLifeCycleCallBack.class);
        } else if ("wtp_period".equals(category)) {
            instance = WTCAppContextHelper.getBean(
                    "kd.wtc.wtp.business.attperiod.task.PeriodSynMainTaskLifeCycleCallBackImpl", MainTaskLifeCycleCallBack.class);
        }
        // A null instance means either no category matched or the bean lookup itself returned
        // null. Both cases reach the throw below.
        if (instance != null) {
            // Callers always get the wrapper rather than the raw bean.
            return new UnThrowableMainTaskLifeCycleCallBackImpl(instance);
        }
        // Unlike the other lookups, an unknown or null category fails here with an exception that
        // carries no message.
        throw new IllegalArgumentException();
    }


    /**
     * Does not branch on the category itself; the category is resolved by WTCTaskInstanceHelper's
     * object factory, which then supplies the dispatch service.
     */
    public static WTCTaskDispatchService getDispatchService(String category) {
        WTCTaskObjectFactory wtcTaskObjectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
        return wtcTaskObjectFactory.getDispatchService();
    }

    /**
     * Returns the executor bean that runs one sharding task of the category. For example,
     * "wtp_period" resolves the bean named kd.wtc.wtp.business.attperiod.task.PeriodTaskConsumer.
     */
    public static WTCShardingAbleTask getShardingTaskExecutor(String category) {
        // 智能考勤
        if ("wtte_tie".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtes.mservice.taskconsumer.TieTaskConsumer", WTCShardingAbleTask.class);
        }
        // 卡签匹配
        if ("wtpm_match".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtpm.business.mq.WTCCardMatchTaskConsumer", WTCShardingAbleTask.class);
        }
        // 新排班
        if ("wts_roster".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wts.formplugin.web.roster.task.RosterTask", WTCShardingAbleTask.class);
        }
        if ("wtis_payatt".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtis.business.web.schedule.AttDataGenerateJobDisTask", WTCShardingAbleTask.class);
        }
        // 补卡申请
        if ("wtpm_supsign".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtpm.business.mq.SupSIgnApplyConsumer", WTCShardingAbleTask.class);
        }
        // 签卡办理
        if ("wtpm_signcard".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtpm.business.mq.SignCardApplyConsumer", WTCShardingAbleTask.class);
        }
        // 智能考勤-其他
        if ("wtte_qttie".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtes.mservice.taskconsumer.QtTieTaskConsumer", WTCShardingAbleTask.class);
        }
        if ("wtte_settle".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtte.business.settle.task.SettleTaskConsumer", WTCShardingAbleTask.class);
        }
        if ("wtp_period".equals(category)) {
            return WTCAppContextHelper.getBean("kd.wtc.wtp.business.attperiod.task.PeriodTaskConsumer", WTCShardingAbleTask.class);
        }
        // An unknown category, including "wtpm_billtask" and null, gives null rather than an
        // exception.
        return null;
    }

    /**
     * Unlike the other methods, the parameter here is named type, but it is compared with the same
     * category strings.
     */
    public static TaskFormProcessorService getProcessorService(String type) {
        TaskFormProcessorService formDispatchService = null;
        // 智能考勤
        if ("wtte_tie".equals(type)) {
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService", TaskFormProcessorService.class);
        } else if ("wtpm_match".equals(type)) { // 卡签匹配
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.cardmatch.MatchTaskDisPatchServiceImpl", TaskFormProcessorService.class);
        } else if ("wts_roster".equals(type)) { // 新排班
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wts.formplugin.web.roster.task.RosterTaskProcessService", TaskFormProcessorService.class);
        } else if ("wtis_payatt".equals(type)) {
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtis.business.web.attdataintegrate.AttDataTaskProcessService", TaskFormProcessorService.class);
        } else if ("wtpm_supsign".equals(type)) { // 补卡申请
            // "wtpm_supsign" and "wtpm_signcard" both resolve the same bean name, so the two
            // categories share one processor service.
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.signcard.task.TaskFormProcessorServiceImpl", TaskFormProcessorService.class);
        } else if ("wtpm_signcard".equals(type)) { // 签卡办理
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtpm.business.signcard.task.TaskFormProcessorServiceImpl", TaskFormProcessorService.class);
        } else if ("wtte_qttie".equals(type)) { // 智能考勤-其他
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtte.business.qt.QTTaskFormProcessorService", TaskFormProcessorService.class);
        } else if ("wtte_settle".equals(type)) { // 结算
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtte.business.settle.task.SettleTaskFormProcessorServiceImpl", TaskFormProcessorService.class);
        } else if ("wtp_period".equals(type)) {
            formDispatchService = WTCAppContextHelper.getBean(
                    "kd.wtc.wtp.business.attperiod.task.PeriodTaskFormProcessorServiceImpl", TaskFormProcessorService.class);
        }
        // Stays null when no branch matched, so an unknown type returns null.
        return formDispatchService;
    }
}
