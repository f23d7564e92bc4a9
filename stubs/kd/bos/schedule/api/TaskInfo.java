// Stand-in for the platform class kd.bos.schedule.api.TaskInfo: the state of one dispatched task.
package kd.bos.schedule.api;

import java.io.Serializable;

public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String jobId;
    private String scheduleId;
    private String status;
    private String desc;
    private int progress;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isTaskEnd() {
        return "COMPLETED".equals(status) || "FAILED".equals(status) || "ABORTED".equals(status);
    }

    public TaskInfo copy() {
        TaskInfo c = new TaskInfo();
        c.id = id;
        c.jobId = jobId;
        c.scheduleId = scheduleId;
        c.status = status;
        c.desc = desc;
        c.progress = progress;
        c.data = data;
        return c;
    }

    @Override
    public String toString() {
        return "TaskInfo{id=" + id + ", job=" + jobId + ", status=" + status + ", progress=" + progress + ", desc=" + desc + "}";
    }
}
