/*
 * Serializable value holder for one exception found during calculation: which task detail and
 * attendance file it belongs to, the date it occurred, and the rule's error code and message.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

public class ExDetailEntity implements Serializable {

    /**
     * Kept fixed so that earlier serialized exception details still deserialize.
     */
    private static final long serialVersionUID = 3916956928024495612L;
    /**
     * 主键id
     */
    private long id;
    /**
     * 明细id
     */
    private long taskDetailId;
    /**
     * 异常日期
     */
    private Date evaDate;
    /**
     * 考勤档案id
     */
    private long attFileId;
    /**
     * 异常规则-错误码
     */
    private String exceptionCode;
    /**
     * 异常规则 
     */
    private String exceptionMsg;

    public long getId() {
        return id;
    }

    public long getTaskDetailId() {
        return taskDetailId;
    }

    public Date getEvaDate() {
        return evaDate;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    /**
     * Ids are primitive longs, so an instance whose ids were never set reports 0 rather than null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setTaskDetailId(long taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    /**
     * Keeps the caller's Date reference; no copy is made.
     */
    public void setEvaDate(Date evaDate) {
        this.evaDate = evaDate;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    /**
     * Code and message are independent strings; nothing here requires either one to be set or
     * keeps the two in step.
     */
    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
