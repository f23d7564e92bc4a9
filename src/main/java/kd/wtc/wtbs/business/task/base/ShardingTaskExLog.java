/*
 * Plain holder linking an exception text to the sharding task and the run log it came from by
 * their ids; it has no logic, and unlike the other task records it does not implement
 * Serializable.
 */
package kd.wtc.wtbs.business.task.base;

public class ShardingTaskExLog {

    private long id;
    private long shardingTaskId;
    private long stRunLogId;
    private String exStr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShardingTaskId() {
        return shardingTaskId;
    }

    public void setShardingTaskId(long shardingTaskId) {
        this.shardingTaskId = shardingTaskId;
    }

    public long getStRunLogId() {
        return stRunLogId;
    }

    public void setStRunLogId(long stRunLogId) {
        this.stRunLogId = stRunLogId;
    }

    public String getExStr() {
        return exStr;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }
}
