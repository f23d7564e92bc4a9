/*
 * Holds the fixed identity of one task run: type, version, main and sub task ids, parent span id,
 * shard index and creator. ReportNodePortable.rootReportNode copies all of these except the parent
 * span id onto the report save request.
 */
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {
    // 任务类型
    private final String type;
    // 版本号
    private final String version;
    // 主任务ID
    private final long mainTaskId;
    // 子任务ID
    private final long subTaskId;
    // 子任务SPAN（父节点ID）
    private final long parentSpanId;
    // 分片索引
    private final int shardingIndex;
    // 创建人ID
    private final long creatorId;

    /**
     * Stores each argument as given, with no checks, so type and version may be null.
     */
    public TaskDesc(String type, String version, long mainTaskId, long subTaskId, long parentSpanId, int shardingIndex, long creatorId) {
        this.type = type;
        this.version = version;
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.parentSpanId = parentSpanId;
        this.shardingIndex = shardingIndex;
        this.creatorId = creatorId;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public long getParentSpanId() {
        return parentSpanId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public long getCreatorId() {
        return creatorId;
    }
}
