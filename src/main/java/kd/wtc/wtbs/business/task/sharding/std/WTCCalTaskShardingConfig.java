package kd.wtc.wtbs.business.task.sharding.std;

import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;

/**
 * @Description 考勤计算的核算分片配置
 */
public class WTCCalTaskShardingConfig extends WTCTaskShardingConfig {
}
