/*
 * Carries what is needed to save one calculation report: the report node, plus the task version,
 * task, subtask, creator, category and sharding index. It is a plain mutable bean with no
 * validation, so callers must set the fields before handing it to the DAO.
 */
package kd.wtc.wtbs.business.report;

import kd.wtc.wtbs.business.report.calreport.ReportNode;

/**
 * 保存计算报告DTO
 *
 */
public class TieReportSaveRequest {
    /**
     * When this is null, TieReportDaoImpl.save skips saving entirely and ignores the other fields.
     */
    private ReportNode reportNode;
    private String taskVersion;
    /**
     * Primitive ids default to 0 when never set, so an unset id cannot be told apart from a real
     * 0.
     */
    private long taskId;
    private long subTaskId;
    private long creatorId;
    private String category;
    private int shardingIndex;

    public ReportNode getReportNode() {
        return reportNode;
    }

    public void setReportNode(ReportNode reportNode) {
        this.reportNode = reportNode;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
