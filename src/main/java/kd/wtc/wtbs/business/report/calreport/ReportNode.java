/*
 * A node of a calculation report tree. Each node holds an id and a parentId, start and end times,
 * display fields, and lists of Label tags and child nodes. Children are appended straight into the
 * list, so the tree is built by linking objects, while parentId is a separate value that the
 * caller has to set to match.
 */
package kd.wtc.wtbs.business.report.calreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 计算报告节点
 */
public class ReportNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long parentId;
    private String group;
    private String version;
    private long createId;
    /**
     * The time fields default to 0. getElapsedMilliSecond subtracts them directly, so its name
     * holds only if both are set in milliseconds.
     */
    private long startTime;
    private long endTime;
    private String color;
    private String remark;
    /**
     * Both lists start empty, and no setter replaces them, so getLabels and getChildren never
     * return null.
     */
    private List<Label> labels = new ArrayList<>();
    private List<ReportNode> children = new ArrayList<>();

    public void appendLabel(Label label) {
        labels.add(label);
    }

    public void appendChildren(ReportNode child) {
        children.add(child);
    }

    /**
     * Returns endTime minus startTime with no checks: start 1000 and end 1250 gives 250, but an
     * unset endTime of 0 with start 1000 gives -1000.
     */
    public long getElapsedMilliSecond() {
        return endTime - startTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getCreateId() {
        return createId;
    }

    public void setCreateId(long createId) {
        this.createId = createId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the held list itself, so adding to it has the same effect as appendLabel.
     */
    public List<Label> getLabels() {
        return labels;
    }

    public List<ReportNode> getChildren() {
        return children;
    }
}
