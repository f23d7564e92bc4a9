/*
 * Publishes one message to a named queue under the wtc region, creating a fresh publisher for each
 * call.
 */
package kd.wtc.wtbs.business.task.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

public class TaskMessagePublisher {
    private static final Log logger = LogFactory.getLog(TaskMessagePublisher.class);
    public static void publish(String queueName, Object param) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("wtc", queueName);
        // Failures are logged and rethrown to the caller, and the publisher is closed in either
        // case.
        try {
            pub.publish(param);
        }
        catch (Exception exception){
            logger.error("task publish message error",exception);
            throw exception;
        }
        finally {
            pub.close();
        }
    }
}
