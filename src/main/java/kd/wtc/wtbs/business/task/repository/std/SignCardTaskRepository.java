/*
 * Standard task repository that passes the "wtpm_signcard" key to its parent constructor.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * 标准签卡定时任务类仓
 */
public class SignCardTaskRepository  extends  WTCTaskRepositoryStd{
    public SignCardTaskRepository() {
        super("wtpm_signcard");
    }
}
