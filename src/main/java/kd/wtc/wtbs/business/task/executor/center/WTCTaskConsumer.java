/*
 * Consumes sharding-task messages: onMessage reads the sharding task id and category from a map
 * payload, resolves the executor for that category through TaskConfig, and runs it only when
 * WTCShardingExecutorManager grants this node a slot. Every rejection path denies the message, and
 * the first three also report an error for the sharding task through the shared progress reporter.
 * The static reliable-channel flag decides whether the message is acked before execution or handed
 * to the executor to ack. WTCShardingExecutorManager.end runs after execution even when execute
 * throws.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.wtc.wtbs.business.task.base.ErrorMsgUtils;
import kd.wtc.wtbs.business.task.base.ShardingTaskExLog;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporter;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporterImpl;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class WTCTaskConsumer implements MessageConsumer {

    protected static final Log log = LogFactory.getLog(WTCTaskConsumer.class);

    /**
     * 本节点无可用并发额度时，拒绝消息前的等待时间（纳秒）
     */
    private static long PARK_NANOS_BEFORE_DENY_MESSAGE = Long.parseLong(System.getProperty(
            "wtc.task.st.park.nanos.befoer.deny", "5000000000"
    ));

    /**
     * 为 true 时由分片任务执行器自行确认消息，否则在执行前立即确认
     */
    private static volatile boolean BASED_RELIABLE_CHANNEL =
            Boolean.parseBoolean(System.getProperty("wtc.task.st.enable.reliable.channel", "true"));

    /**
     * Single reporter shared by all consumer instances; reportError writes through it to the
     * repository singleton.
     */
    private static final ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(TaskRepositoryImpl.getInstance());

    /**
     * The payload must be a Map. A missing WTCShardingTaskId falls back to 0, and that 0 is then
     * used in the logs, the error reports and the executor manager calls.
     */
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {

        Map<String, Object> params = (Map<String, Object>) message;

        long tmpShardingTaskId = (Long) params.getOrDefault("WTCShardingTaskId", 0L);

        log.info("WTCTaskConsumer accept task[shardingTaskId={}] and then begin parse param.", tmpShardingTaskId);

        final String category = String.valueOf(params.get("category"));
        if (WTCStringUtils.isEmpty(category)) {
            String errMsg = String.format("WTCTaskConsumer detected message illegal, the message field category=%s", category);
            log.info(errMsg);

            reportError(tmpShardingTaskId, errMsg);

            messageAcker.deny(messageId);
            return;
        }

        WTCShardingAbleTask shardingTaskExecutor;
        try {
            // Any Throwable from the lookup, Errors included, is caught here and turned into a
            // logged and reported message, so it does not reach the MQ layer.
            shardingTaskExecutor = TaskConfig.getShardingTaskExecutor(category);
        } catch (Throwable exp) {

            String stackTraceMessage = "WTCTaskConsumer getShardingTaskExecutor error.\n" + ErrorMsgUtils.getStackTraceMessage(exp, 50);

            log.info(stackTraceMessage);
            reportError(tmpShardingTaskId, stackTraceMessage);

            messageAcker.deny(messageId);
            return;
        }

        if (shardingTaskExecutor == null) {
            String errMsg = String.format("WTCTaskConsumer can not find ShardingTaskExecutor by category=%s", category);

            log.info(errMsg);

            reportError(tmpShardingTaskId, errMsg);

            messageAcker.deny(messageId);
            return;
        }

        // 本机节点没有可用的并发额度，拒绝该消息
        if (!WTCShardingExecutorManager.tryExecute(tmpShardingTaskId, shardingTaskExecutor)) {
            log.info("WTCTaskConsumer tryExecute shardingTask[shardingTaskId={}] fail, now deny it.", tmpShardingTaskId);

            // Blocks this consumer thread for the configured time before denying, 5,000,000,000 ns
            // or 5 seconds by default, so a node with no free slot does not deny the message at
            // once.
            LockSupport.parkNanos(PARK_NANOS_BEFORE_DENY_MESSAGE);

            messageAcker.deny(messageId);
            return;
        }

        // The try begins only after tryExecute succeeded, so end runs once for each granted slot
        // and never for a rejected message.
        try {
            if (!BASED_RELIABLE_CHANNEL) {

                // 提前确认该消息被消费成功了，因为一旦后面程序运行很久，
                // 可能会因超过超时时间而导致该消息 被重复拉起
                // 必须保证幂等
                messageAcker.ack(messageId);

            } else {
                // 交由执行器确认消息
                shardingTaskExecutor.setMessageAckInfo(messageAcker, messageId);
            }

            log.info("WTCTaskConsumer all ready execute shardingTask[shardingTaskId={}]", tmpShardingTaskId);

            // Runs on the consumer thread with the current RequestContext; the third argument is
            // passed as null.
            shardingTaskExecutor.execute(RequestContext.get(), params, null);

        } finally {
            WTCShardingExecutorManager.end(tmpShardingTaskId);
        }
    }

    /**
     * Builds an exception log keyed by the sharding task id, which is 0 when the message had none,
     * and hands it to the shared reporter.
     */
    private static void reportError(long shardingTaskId, String errMsg) {
        ShardingTaskExLog exLog = new ShardingTaskExLog();

        exLog.setShardingTaskId(shardingTaskId);
        exLog.setExStr(errMsg);

        stReporter.reportError(exLog);
    }


    public static boolean isBasedReliableChannel() {
        return BASED_RELIABLE_CHANNEL;
    }

    /**
     * The field is volatile, so a value set here is read by the next onMessage on any thread.
     */
    public static void setBasedReliableChannel(boolean isBasedReliableChannel) {
        BASED_RELIABLE_CHANNEL = isBasedReliableChannel;
    }


}
