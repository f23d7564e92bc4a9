// Stand-in for the platform class kd.bos.schedule.api.ShardingParam: the platform's sharding parameter of a sharded job (only handed on here).
package kd.bos.schedule.api;

import java.io.Serializable;

public class ShardingParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
