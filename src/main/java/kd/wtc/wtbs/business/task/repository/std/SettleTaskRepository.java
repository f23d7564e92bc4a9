/*
 * Standard task repository that passes the "wtte_settle" key to its parent constructor.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * 标准结算定时任务类仓
 *
 */
public class SettleTaskRepository extends WTCTaskRepositoryStd {
    public SettleTaskRepository() {
        super("wtte_settle");
    }
}
