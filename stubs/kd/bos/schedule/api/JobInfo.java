// Stand-in for the platform class kd.bos.schedule.api.JobInfo: a job to dispatch: the task class to run, who runs it, and its parameters.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class JobInfo {

    private String id;
    private String number;
    private String name;
    private JobType jobType;
    private String appId;
    private String taskClassname;
    private int timeout;
    private boolean runConcurrently;
    private long runByOrgId;
    private long runByUserId;
    private Lang runByLang;
    private Map<String, Object> params = new HashMap<>();
    private boolean successNotify;
    private boolean failNotify;
    private boolean overTime;
    private int shareIndex;

    public JobInfo copy() {
        JobInfo c = new JobInfo();
        c.id = id;
        c.number = number;
        c.name = name;
        c.jobType = jobType;
        c.appId = appId;
        c.taskClassname = taskClassname;
        c.timeout = timeout;
        c.runConcurrently = runConcurrently;
        c.runByOrgId = runByOrgId;
        c.runByUserId = runByUserId;
        c.runByLang = runByLang;
        c.params = params == null ? null : new HashMap<>(params);
        c.successNotify = successNotify;
        c.failNotify = failNotify;
        c.overTime = overTime;
        c.shareIndex = shareIndex;
        return c;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRunConcurrently(boolean runConcurrently) {
        this.runConcurrently = runConcurrently;
    }

    public long getRunByOrgId() {
        return runByOrgId;
    }

    public void setRunByOrgId(long runByOrgId) {
        this.runByOrgId = runByOrgId;
    }

    public long getRunByUserId() {
        return runByUserId;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public Lang getRunByLang() {
        return runByLang;
    }

    public void setRunByLang(Lang runByLang) {
        this.runByLang = runByLang;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setSuccessNotify(boolean successNotify) {
        this.successNotify = successNotify;
    }

    public void setFailNotify(boolean failNotify) {
        this.failNotify = failNotify;
    }

    public void setOverTime(boolean overTime) {
        this.overTime = overTime;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }
}
