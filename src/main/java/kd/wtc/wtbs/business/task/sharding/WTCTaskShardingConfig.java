/*
 * Default sharding settings for attendance sub-tasks, read from project parameters: the shard size
 * limit, the threshold for enabling sharding, and the keys that input rows are grouped by.
 * getShardingLimitByHardware offers an alternative limit, scaled down from a base by CPU count,
 * JVM max heap and the newest stored average monthly record count. The bases for that formula are
 * read once, at class load. The other getters read their parameters on each call.
 */
package kd.wtc.wtbs.business.task.sharding;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * description：考勤子任务分片配置类
 */
public class WTCTaskShardingConfig implements Serializable {

    private static final Log LOGGER = LogFactory.getLog(WTCTaskShardingConfig.class);

    private static final long serialVersionUID = 9127385010840174796L;


    /**
     * Bytes per gibibyte, used to express the JVM max heap in GB for comparison with MEMORY_BASE.
     */
    private static final Double GB = 1024.0 * 1024.0 * 1024.0;


    /**
     * 单个运算池的内存基数，默认5.5G
     */
    private static final Double MEMORY_BASE = WTCAppContextHelper.getProjectParams().getDouble("wtc.task.memory.base", 5.5);
    /**
     * 单个运算池的核基数，默认2.0
     */
    private static final Double CORE_BASE = WTCAppContextHelper.getProjectParams().getDouble("wtc.task.core.base", 2.0);

    /**
     * 单个运算池的记录数基数，默认400
     */
    private static final Double RECORD_COUNT_BASE = WTCAppContextHelper.getProjectParams().getDouble("wtc.task.record.count.base", 400.0);

    /**
     * 单个运算子任务基数，默认250条
     */
    private static final int SHARDING_LIMIT_BASE = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.task.shardingLimit", 250);

    /**
     * 分片数量上限，从项目参数读取
     *
     * @return sharding limit
     */
    public int getShardingLimit() {

        // 兜底分片数量，定时任务存放进项目参数进行控制
        return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.task.shardingLimit", 250);
    }

    /**
     * 通过硬件资源获取人员计算批次数量
     *
     * @return
     */
    public int getShardingLimitByHardware() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        double jVMmaxMemory = Runtime.getRuntime().maxMemory() / GB;
        int recordCountOneDay = getRecordCountOfMonth();
        // Each ratio is capped at 1, so CPU or heap above the bases never raises the limit; only
        // shortfalls shrink it.
        double coefficientA = Math.min((availableProcessors / CORE_BASE), 1) * Math.min(jVMmaxMemory / MEMORY_BASE, 1);
        // The record count lowers the limit once it exceeds RECORD_COUNT_BASE; a count of 0 gives
        // an infinite ratio, which the cap turns into 1.
        double coefficientB = Math.min((RECORD_COUNT_BASE / recordCountOneDay), 1);

        // Example with default bases: 4 cores, 8 GB heap and 800 records give A = 1 and B = 0.5,
        // so 250 * 0.5 / 50 = 2.5, which rounds to 3.
        int times = (int) Math.round(SHARDING_LIMIT_BASE * (coefficientA * coefficientB) / 50.0);
        LOGGER.info("times={},availableProcessors={},jVMmaxMemory={},recordCountOneDay={}", times, availableProcessors, jVMmaxMemory, recordCountOneDay);
        // The result is a multiple of 50 and never below 50; the example above yields 150.
        return Math.max(50, 50 * times);
    }


    /**
     * 获取最近打卡记录量
     *
     * @return
     */
    private int getRecordCountOfMonth() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_sysstat");
        // Takes the newest wtbs_sysstat row whose key is recordCountAvgMonth, ordered by
        // createtime descending.
        DynamicObject dynamicObject = serviceHelper.queryOne("content", new QFilter[]{
                new QFilter("key", "=", "recordCountAvgMonth")
        }, "createtime desc");
        if (dynamicObject != null) {
            String content = dynamicObject.getString("content");
            // The stored content must be integer text, otherwise parseInt throws
            // NumberFormatException.
            return Integer.parseInt(content);
        } else {
            // With no stored statistic, 300 is assumed; with the default record base this leaves
            // coefficientB at 1.
            return 300;
        }
    }


    /**
     * 自动校正计算，排班任务启用分片的阈值
     * @return
     */
    public int getEnableShardingThreadHold(){
       // Row-count threshold for enabling sharding, defaulting to 50.
       return WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.task.enableShardingThreadHold", 50);
    }

    /**
     * 分片key值
     * @return
     */
    public List<String> getShardingKeys(){
        // Parsed from a JSON array text on every call; by default, rows are grouped by attPersonId
        // alone.
        List<String> shardingKeys = JSONObject.parseObject(WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.task.shardingKeys", "[\"attPersonId\"]"), List.class);
        return shardingKeys;
    }
}
