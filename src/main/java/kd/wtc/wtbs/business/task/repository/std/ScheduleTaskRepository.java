/*
 * Standard task repository that passes the "wts_roster" key to its parent constructor.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * 标准排班定时任务类仓
 */
public class ScheduleTaskRepository extends WTCTaskRepositoryStd {
    public ScheduleTaskRepository() {
        super("wts_roster");
    }
}
