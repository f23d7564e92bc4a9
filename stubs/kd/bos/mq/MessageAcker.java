// Stand-in for the platform class kd.bos.mq.MessageAcker: the consumer confirms (ack) or refuses (deny, to be redelivered) a message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
