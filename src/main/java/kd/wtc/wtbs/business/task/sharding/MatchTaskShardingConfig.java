/*
 * Card-record matching sharding config that overrides only the shard size limit, read from its own
 * project parameter with a default of 500.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 *刷卡记录匹配运算任务分片配置参数
 */
public class MatchTaskShardingConfig extends WTCTaskShardingConfig implements Serializable {
    private static final long serialVersionUID = 9127385010810174796L;



    /**
     * 分片数量上限，从项目参数读取，默认500
     * @return
     */
    @Override
    public int getShardingLimit() {
        return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.cardmatch.matchShardingLimit", 500);
    }
}
