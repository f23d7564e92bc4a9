// Stand-in for the platform class kd.bos.mq.MQFactory: in-JVM queues; each published message is copied and delivered asynchronously to the consumer class registered for its queue.
package kd.bos.mq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MQFactory {

    private static final Log LOG = LogFactory.getLog(MQFactory.class);

    // a denied (or failed) message is delivered again at most this many times
    private static final int MAX_REDELIVERY = 3;

    private static final MQFactory INSTANCE = new MQFactory();

    private static final String TASK_CONSUMER = "kd.wtc.wtbs.business.task.executor.center.WTCTaskConsumer";
    private static final String HUGE_LABEL_CONSUMER = "kd.wtc.wtbs.business.task.trace.HugeLabelConsumer";

    // queue name -> consumer class name (what the platform reads from the app's MQ configuration)
    private static final Map<String, String> CONSUMERS = new ConcurrentHashMap<>();

    static {
        String[] taskQueues = {"wtc_tie_queue", "wtc_cardmatch_queue", "wtc_rostertask_queue", "wtc_attpay_queue",
                "wtc_supsignapply_queue", "wtc_signcardapply_queue", "wtc_qttie_queue", "wtc_wtte_settle_queue",
                "wtc_perperiod_queue"};
        for (String q : taskQueues) {
            CONSUMERS.put(q, TASK_CONSUMER);
        }
        CONSUMERS.put("wtbs_hugeLabel_queue", HUGE_LABEL_CONSUMER);
    }

    private final Map<String, MessageConsumer> consumers = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mq-consumer-" + seq.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static MQFactory get() {
        return INSTANCE;
    }

    /**
     * The region shows up only in the error message: the consumer is looked up by queue name
     * alone, so one queue name reaches the same consumer whatever region is passed. In the
     * platform, the region is part of where the queue lives.
     */
    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            public void publish(Object message) {
                String consumerClass = CONSUMERS.get(queue);
                if (consumerClass == null) {
                    throw new IllegalStateException("no consumer registered for queue " + region + "/" + queue);
                }
                Object payload = serialize(message);
                Class<?> type = message == null ? Object.class : message.getClass();
                String messageId = String.valueOf(ID.genLongId());
                RequestContext ctx = RequestContext.get();
                executor.execute(() -> deliver(queue, consumerClass, payload, type, messageId, ctx, 0));
            }

            // Does nothing in this stub, because the publisher holds no connection. A publisher on
            // a real broker releases its channel here.
            public void close() {
            }
        };
    }

    private void deliver(String queue, String consumerClass, Object payload, Class<?> type, String messageId,
                         RequestContext ctx, int attempt) {
        RequestContext.copyAndSet(ctx);
        final boolean[] denied = new boolean[1];
        MessageAcker acker = new MessageAcker() {
            // Ack is an empty body here, so a message the consumer neither acks nor denies still
            // counts as delivered. Only deny or a thrown exception brings a redelivery, whereas a
            // broker keeps holding a message until it is acknowledged.
            public void ack(String id) {
            }

            public void deny(String id) {
                denied[0] = true;
            }
        };
        try {
            MessageConsumer consumer = consumers.computeIfAbsent(queue, q -> newConsumer(consumerClass));
            consumer.onMessage(copy(payload, type), messageId, attempt > 0, acker);
        } catch (Throwable e) {
            LOG.error("MQ consumer of " + queue + " failed on message " + messageId, e);
            denied[0] = true;
        }
        if (denied[0]) {
            if (attempt < MAX_REDELIVERY) {
                executor.execute(() -> deliver(queue, consumerClass, payload, type, messageId, ctx, attempt + 1));
            } else {
                LOG.warn("MQ message {} of queue {} dropped after {} redeliveries", messageId, queue, MAX_REDELIVERY);
            }
        }
    }

    private static MessageConsumer newConsumer(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MQFactory.class.getClassLoader();
            }
            return (MessageConsumer) Class.forName(className, true, loader).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create MQ consumer " + className, e);
        }
    }

    // taken at publish time: Java serialization keeps the exact value types (Long stays Long);
    // a message that is not Serializable goes through JSON instead
    private static Object serialize(Object message) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(message);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return JSON.toJSONString(message);
        }
    }

    private static Object copy(Object payload, Class<?> type) throws IOException, ClassNotFoundException {
        if (payload instanceof String) {
            return JSON.parseObject((String) payload, type);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream((byte[]) payload)) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                try {
                    return Class.forName(desc.getName(), false, loader != null ? loader : MQFactory.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            return ois.readObject();
        }
    }
}
