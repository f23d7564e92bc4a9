/*
 * Sends one message to a named queue in the wtc region inside a required transaction. A publish
 * failure is logged and marks the transaction for rollback instead of being thrown, and both the
 * publisher and the transaction handle are closed whatever the outcome.
 */
package kd.wtc.wtbs.business.task.trace;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 超大标签值发送消息
 */
public class HugeLabelPublisher {
    private static final Log LOG = LogFactory.getLog(HugeLabelPublisher.class);
    public static void publish(String queueName, Object param) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("wtc", queueName);
        TXHandle txHandle = TX.required();
        try {
            pub.publish(param);
        } catch (Exception exception) {
            LOG.error("HugeLabelPublisher publish message error", exception);
            txHandle.markRollback();
        } finally {
            pub.close();
            txHandle.close();
        }
    }
}
