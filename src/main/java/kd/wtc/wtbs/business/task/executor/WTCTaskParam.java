/*
 * Serializable carrier for what one task run needs: free-form parameters in a map, identifiers
 * that tie a shard back to its main task and registered task, sharding position and count,
 * creator, version, source and category, and the platform sharding parameter. It holds plain
 * fields with getters and setters and no checks. Keeping sharding, shardingIndex and numOfSharding
 * consistent is therefore up to whoever fills the object.
 */
package kd.wtc.wtbs.business.task.executor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.schedule.api.ShardingParam;

/**
 * 任务参数
 */
public class WTCTaskParam implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible field changes; changing it
     * breaks deserialization of objects written earlier.
     */
    private static final long serialVersionUID = 4030226000258475389L;
    /**
     * May be null until setParams is called; getParam guards against that, while getParams returns
     * the field as is.
     */
    private Map<String, Object> params;
    private boolean sharding;           /* 是否分片任务 */
    private long mainTaskId;            /*子任务对应的主任务*/
    private long taskId;                /*注册的WTCTask标识*/
    private int shardingIndex;          /*分片任务索引*/
    private long creatorId;             /*启动任务用户ID*/
    private int numOfSharding;          /*分片任务个数*/
    private String taskVersion;         /*任务版本*/
    private boolean trialTask;           /*是否为新架构下的任务*/
    private String taskSource;           /*任务来源path*/
    private String taskCategory;         /*任务发布的类别*/
    private ShardingParam shardingParam; /*平台分片参数，仅对平台开启的分片任务有效*/
    private List<Object> taskShardingDetails;   /*任务分片信息*/
    /**
     * Null-safe lookup that returns null both when no map was set and when the key is absent, so
     * the two cases cannot be told apart here.
     */
    public Object getParam(String key) {
        return params != null ? params.get(key) : null;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public boolean isSharding() {
        return sharding;
    }

    public void setSharding(boolean sharding) {
        this.sharding = sharding;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public int getNumOfSharding() {
        return numOfSharding;
    }

    public void setNumOfSharding(int numOfSharding) {
        this.numOfSharding = numOfSharding;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public boolean isTrialTask() {
        return trialTask;
    }

    public void setTrialTask(boolean trialTask) {
        this.trialTask = trialTask;
    }

    public String getTaskSource() {
        return taskSource;
    }

    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }

    public ShardingParam getShardingParam() {
        return shardingParam;
    }

    public void setShardingParam(ShardingParam shardingParam) {
        this.shardingParam = shardingParam;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes show
     * through the getter.
     */
    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }

    @Override
    public String toString() {
        // Lists every field and quotes the three descriptive strings; params and the sharding
        // details print through their own toString, so large maps give long output.
        return "WTCTaskParam{" +
                "params=" + params +
                ", sharding=" + sharding +
                ", mainTaskId=" + mainTaskId +
                ", taskId=" + taskId  +
                ", shardingIndex=" + shardingIndex  +
                ", creatorId=" + creatorId  +
                ", numOfSharding=" + numOfSharding  +
                ", taskVersion='" + taskVersion + '\'' +
                ", trialTask=" + trialTask +
                ", taskSource='" + taskSource + '\'' +
                ", taskCategory='" + taskCategory + '\'' +
                ", shardingParam=" + shardingParam +
                ", taskShardingDetails=" + taskShardingDetails +
                '}';
    }


}
