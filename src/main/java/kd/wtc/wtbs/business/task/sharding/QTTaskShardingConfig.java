/*
 * Overrides only the shard size limit for QT task sharding, reading it from its own project
 * parameter with a default of 250.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * description：快判运算任务分片配置参数
 */
public class QTTaskShardingConfig extends WTCTaskShardingConfig implements Serializable {
    private static final long serialVersionUID = 116819499506437165L;

    @Override
    public int getShardingLimit() {
        return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.qttie.qtTaskShardingLimit", 250);
    }
}
