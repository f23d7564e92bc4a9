/*
 * Extends the generic task entity with a calculation date range and ten counters that summarise
 * attendance files and persons for the task, each split into total, run, succeeded, failed and not
 * run. It declares the same counter set as WTCCalSubTaskEntity, but nothing here sums sub-task
 * values into these counters or checks them against each other.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

/**
 * 核算任务
 */
public class WTCCalTaskEntity extends WTCTaskEntity implements Serializable {

    /**
     * Fixed so that serialized task entities stay compatible with this class.
     */
    private static final long serialVersionUID = 4695242010919645225L;
    /**
     * Calculation range for the task, held as Date references; nothing checks that the end follows
     * the start.
     */
    private Date calStartDate;
    private Date calEndDate;
    /**
     * Counters default to 0 and change only through their setters; for example, setting
     * failedAttFile to 2 does not lower succeedAttFile or runAttFile.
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

    public Date getCalStartDate() {
        return calStartDate;
    }

    /**
     * Keeps the caller's Date object, so later changes to it show through getCalStartDate.
     */
    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public Date getCalEndDate() {
        return calEndDate;
    }

    public void setCalEndDate(Date calEndDate) {
        this.calEndDate = calEndDate;
    }

    public int getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(int totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public int getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(int runAttFile) {
        this.runAttFile = runAttFile;
    }

    public int getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(int succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public int getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(int failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public int getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(int notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    /**
     * Person counters are independent of file counters, so the two totals are not kept in step.
     */
    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public int getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public int getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(int succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public int getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(int failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public int getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(int notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    @Override
    public String toString() {
        // Prints only the date range and the counters declared here; inherited task fields are
        // left out because super.toString is not called.
        return "WTCCalTaskEntity{" +
                "calStartDate=" + calStartDate +
                ", calEndDate=" + calEndDate +
                ", totalAttFile=" + totalAttFile +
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
