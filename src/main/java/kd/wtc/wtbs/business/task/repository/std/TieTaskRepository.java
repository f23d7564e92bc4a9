/*
 * Standard task repository that passes the "wtte_tie" key to its parent constructor.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * 标准考勤计算定时任务类仓
 *
 */
public class TieTaskRepository extends WTCTaskRepositoryStd {


    public TieTaskRepository() {
        super("wtte_tie");
    }
}
