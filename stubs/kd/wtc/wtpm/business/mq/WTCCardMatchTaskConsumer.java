// Stand-in for the platform class kd.wtc.wtpm.business.mq.WTCCardMatchTaskConsumer: the wtpm executor of one wtpm_match shard; works as TieTaskConsumer on the wtpm_match task records.
package kd.wtc.wtpm.business.mq;

import kd.wtc.wtes.mservice.taskconsumer.TieTaskConsumer;

public class WTCCardMatchTaskConsumer extends TieTaskConsumer {

    public WTCCardMatchTaskConsumer() {
        super("wtpm_match");
    }
}
