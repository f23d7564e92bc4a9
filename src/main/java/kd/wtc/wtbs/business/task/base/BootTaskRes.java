/*
 * Holds the result of booting a task as a letter code with separate system, business and warning
 * messages; markSysError and markBizError set the letter and its message together, while the plain
 * setters change only the messages.
 */
package kd.wtc.wtbs.business.task.base;

public class BootTaskRes {
    private long requestTaskId;
    /**
     * Starts at 'A' and no method sets it back to 'A', so a marked result stays failed; a later
     * mark replaces the letter but keeps the earlier message.
     */
    private char bootRes = 'A';  // A 无错误， B 业务上错误，C 底层错误
    private String sysErrMsg;
    private String bizErrMsg;
    private String warnMsg;

    public boolean isSuccess() {
        return  bootRes == 'A';
    }

    public boolean isBizError() {
        return bootRes == 'B';
    }

    public boolean isSysError() {
        return bootRes == 'C';
    }

    public void markSysError(String message) {
        bootRes = 'C';
        this.sysErrMsg = message;
    }

    public void markBizError(String message) {
        bootRes = 'B';
        this.bizErrMsg = message;
    }

    public long getRequestTaskId() {
        return requestTaskId;
    }

    public void setRequestTaskId(long requestTaskId) {
        this.requestTaskId = requestTaskId;
    }

    public String getSysErrMsg() {
        return sysErrMsg;
    }

    public void setSysErrMsg(String sysErrMsg) {
        this.sysErrMsg = sysErrMsg;
    }

    public String getBizErrMsg() {
        return bizErrMsg;
    }

    public void setBizErrMsg(String bizErrMsg) {
        this.bizErrMsg = bizErrMsg;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public void setWarnMsg(String warnMsg) {
        this.warnMsg = warnMsg;
    }
}
