// Stand-in for the platform class kd.bos.mq.MessagePublisher: sends messages to one queue.
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
