/*
 * Serializable request to start a task: identity, category, app, creator, description, version, a
 * source string, a trial flag, a timeout, a list of detail rows and a free-form params map.
 * getParam reads one entry from the map behind a null guard. For the request to serialize, every
 * value in detail and params must itself be serializable.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务请求
 */
public class WTCTaskRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long taskId;
    private String category;
    private String appId;
    private long creatorId;
    private String desc;
    private String version;
    private String source;
    /**
     * trial is a primitive boolean that defaults to false.
     */
    private boolean trial;
    /**
     * timeoutInSecond defaults to 0, and this class gives 0 no special meaning.
     */
    private int timeoutInSecond;
    /**
     * detail starts as null, while params starts as an empty HashMap.
     */
    private List<Map<String, Object>> detail;
    private Map<String, Object> params = new HashMap<>();

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public int getTimeoutInSecond() {
        return timeoutInSecond;
    }

    public void setTimeoutInSecond(int timeoutInSecond) {
        this.timeoutInSecond = timeoutInSecond;
    }

    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Accepts null, which is why getParam checks for a null map.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Returns null for a null map, a missing key, or a key mapped to null. Use containsKey on the
     * map to tell these apart.
     */
    public Object getParam(String key) {
        return params == null ? null : params.get(key);
    }
}
