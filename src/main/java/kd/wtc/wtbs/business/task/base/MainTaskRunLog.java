/*
 * Serializable record of one run of a main task on an executor, with progress, last update time, a
 * current-run flag, a task info id and report text. newLog is the way to start a record here; the
 * rest are plain getters and setters that store values unchecked.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;
import java.time.LocalDateTime;

public class MainTaskRunLog implements Serializable {
    private static final long serialVersionUID = -4996322287054126465L;

    private long id;
    private long mainTaskId;
    private int progress;
    private LocalDateTime updateTime;
    private String executorId;
    private boolean isCurrent;
    private String taskInfoId;
    private String reportData;

    /**
     * Sets mainTaskId, executorId and taskInfoId from the arguments, stamps updateTime with the
     * local clock and marks the log current; id and progress stay 0 and reportData stays null
     * until set.
     */
    public static MainTaskRunLog newLog(long mainTaskId, String executorId, String taskInfoId) {
        MainTaskRunLog instance = new MainTaskRunLog();
        instance.mainTaskId = mainTaskId;
        // LocalDateTime.now() reads the system default time zone, so logs written on hosts in
        // different zones are not directly comparable.
        instance.updateTime = LocalDateTime.now();
        instance.executorId = executorId;
        instance.isCurrent = true;
        instance.taskInfoId = taskInfoId;
        return instance;
    }

    public long getId() {
        return id;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public int getProgress() {
        return progress;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public String getExecutorId() {
        return executorId;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public String getTaskInfoId() {
        return taskInfoId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setTaskInfoId(String taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    @Override
    public String toString() {
        // Leaves reportData out; executorId and taskInfoId print quoted, and null values print as
        // null.
        return "MainTaskRunLog{" +
                "id=" + id +
                ", mainTaskId=" + mainTaskId +
                ", progress=" + progress +
                ", updateTime=" + updateTime +
                ", executorId='" + executorId + '\'' +
                ", isCurrent=" + isCurrent +
                ", taskInfoId='" + taskInfoId + '\'' +
                '}';
    }
}
