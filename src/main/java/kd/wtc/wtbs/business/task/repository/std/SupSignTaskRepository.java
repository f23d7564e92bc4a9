/*
 * Standard task repository that passes the "wtpm_supsign" key to its parent constructor.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * 标准补签定时任务类仓
 */
public class SupSignTaskRepository  extends  WTCTaskRepositoryStd{
    public SupSignTaskRepository() {
        super("wtpm_supsign");
    }
}
