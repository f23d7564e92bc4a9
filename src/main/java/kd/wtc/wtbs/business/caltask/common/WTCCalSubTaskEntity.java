/*
 * Extends the generic sub-task entity with ten calculation counters, five for attendance files and
 * five for attendance persons, each split into total, run, succeeded, failed and not run. The
 * counters are plain ints with independent setters, so no totals are derived or checked here;
 * whoever fills them decides how they relate.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

public class WTCCalSubTaskEntity extends WTCSubTaskEntity implements Serializable {

    private static final long serialVersionUID = -1081328545790881561L;
    /**
     * All counters start at 0 and are never incremented here; values arrive only through the
     * setters.
     */
    private int totalAttFile;//总档案
    private int runAttFile;//执行档案
    private int succeedAttFile;//成功档案
    private int failedAttFile;//失败档案
    private int notRunAttFile;//未执行档案
    private int totalAttPerson;//总人员
    private int runAttPerson;//执行人员
    private int succeedAttPerson;//成功人员
    private int failedAttPerson;// 失败人员
    private int notRunAttPerson;//未执行人员

    public int getTotalAttFile() {
        return totalAttFile;
    }

    public int getRunAttFile() {
        return runAttFile;
    }

    public int getSucceedAttFile() {
        return succeedAttFile;
    }

    public int getFailedAttFile() {
        return failedAttFile;
    }

    public int getNotRunAttFile() {
        return notRunAttFile;
    }

    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public int getRunAttPerson() {
        return runAttPerson;
    }

    public int getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public int getFailedAttPerson() {
        return failedAttPerson;
    }

    public int getNotRunAttPerson() {
        return notRunAttPerson;
    }

    /**
     * Setting a total does not adjust the other counters; for example, total 10 with run 7 leaves
     * not run at whatever was last set, not at 3.
     */
    public void setTotalAttFile(int totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public void setRunAttFile(int runAttFile) {
        this.runAttFile = runAttFile;
    }

    public void setSucceedAttFile(int succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public void setFailedAttFile(int failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public void setNotRunAttFile(int notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    /**
     * Person counters are separate fields from file counters, so the two groups can hold different
     * values for the same sub-task.
     */
    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public void setSucceedAttPerson(int succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public void setFailedAttPerson(int failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public void setNotRunAttPerson(int notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    @Override
    public String toString() {
        // Prints only the ten counters declared here, not any fields inherited from
        // WTCSubTaskEntity.
        return "WTCCalSubTaskEntity{" +
                "totalAttFile=" + totalAttFile +
                ", runAttFile=" + runAttFile +
                ", succeedAttFile=" + succeedAttFile +
                ", failedAttFile=" + failedAttFile +
                ", notRunAttFile=" + notRunAttFile +
                ", totalAttPerson=" + totalAttPerson +
                ", runAttPerson=" + runAttPerson +
                ", succeedAttPerson=" + succeedAttPerson +
                ", failedAttPerson=" + failedAttPerson +
                ", notRunAttPerson=" + notRunAttPerson +
                '}';
    }
}
