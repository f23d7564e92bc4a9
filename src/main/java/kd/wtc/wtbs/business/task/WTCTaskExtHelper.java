/*
 * Runs extension-plugin callbacks when a main task or a sub-task ends. Both static methods ask
 * WTCPluginProxyFactory for a proxy of the plugin interface and pass a lambda to invokeReplace.
 * The lambda builds the end event from the ids and category, then calls the plugin between two log
 * lines. No state is shared apart from the logger.
 */
package kd.wtc.wtbs.business.task;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.task.AfterSubTaskEndEvent;
import kd.sdk.wtc.wtbs.task.AfterTaskEndEvent;
import kd.sdk.wtc.wtbs.task.WTCSubTaskEndExtPlugin;
import kd.sdk.wtc.wtbs.task.WTCTaskEndExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

/**
 * <p>
 * 考勤任务扩展插件帮助类
 */
public class WTCTaskExtHelper {

    private static final Log LOG = LogFactory.getLog(WTCTaskExtHelper.class);

    /**
     * 主任务任务结束后触发回调扩展接口
     *
     * @param taskId   主任务标识
     * @param category 业务类型
     */
    public static void afterTaskEnd(Long taskId, String category) {
        // The interface name string names the same type as the class argument.
        WTCPluginProxyFactory.create(WTCTaskEndExtPlugin.class, "kd.sdk.wtc.wtbs.task.WTCTaskEndExtPlugin")
                .invokeReplace(instance -> {
                    // The event is built inside the lambda, so it exists only when the proxy
                    // actually runs the lambda.
                    AfterTaskEndEvent afterTaskEndEvent = new AfterTaskEndEvent(taskId, category);
                    LOG.info("考勤主任务结束扩展接口开始 taskId={},category={}", taskId, category);
                    instance.afterTaskEnd(afterTaskEndEvent);
                    // Written only if the plugin call returns normally; an exception skips this
                    // log line.
                    LOG.info("考勤主任务结束扩展接口结束 taskId={},category={}", taskId, category);
                });
    }

    /**
     * 子任务结束后触发回调扩展接口
     *
     * @param taskId    主任务标识
     * @param subTaskId 子任务标识
     * @param category  业务类型
     */
    public static void afterSubTaskEnd(Long taskId, Long subTaskId, String category) {
        // Same pattern as the main-task callback, with the sub-task id added to the event and the
        // logs.
        WTCPluginProxyFactory.create(WTCSubTaskEndExtPlugin.class, "kd.sdk.wtc.wtbs.task.WTCSubTaskEndExtPlugin")
                .invokeReplace(instance -> {
                    AfterSubTaskEndEvent afterSubTaskEndEvent = new AfterSubTaskEndEvent(taskId, subTaskId, category);
                    LOG.info("考勤子任务结束扩展接口开始 taskId={},subTaskId={},category={}", taskId, subTaskId, category);
                    instance.afterSubTaskEnd(afterSubTaskEndEvent);
                    LOG.info("考勤子任务结束扩展接口结束 taskId={},subTaskId={},category={}", taskId, subTaskId, category);
                });
    }
}
