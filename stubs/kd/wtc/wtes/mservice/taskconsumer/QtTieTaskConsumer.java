// Stand-in for the platform class kd.wtc.wtes.mservice.taskconsumer.QtTieTaskConsumer: the wtes executor of one wtte_qttie shard; works as TieTaskConsumer on the wtte_qttie task records.
package kd.wtc.wtes.mservice.taskconsumer;

public class QtTieTaskConsumer extends TieTaskConsumer {

    public QtTieTaskConsumer() {
        super("wtte_qttie");
    }
}
