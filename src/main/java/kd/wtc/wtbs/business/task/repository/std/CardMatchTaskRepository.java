/*
 * Binds the standard task repository to the wtpm_match entity; nothing else is overridden.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * <h1>打卡匹配任务类</h1>
 */
public class CardMatchTaskRepository extends WTCTaskRepositoryStd {

    public CardMatchTaskRepository() {
        super("wtpm_match");
    }

}
