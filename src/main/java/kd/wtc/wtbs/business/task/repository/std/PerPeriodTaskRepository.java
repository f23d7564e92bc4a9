/*
 * Binds the standard task repository to the wtp_period entity; nothing else is overridden.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * <h1>每日周期生成任务model层仓储</h1>
 */
public class PerPeriodTaskRepository extends WTCTaskRepositoryStd {

    public PerPeriodTaskRepository() {
        super("wtp_period");
    }

}
