/*
 * Binds the standard task repository to the wtis_payatt entity; nothing else is overridden.
 */
package kd.wtc.wtbs.business.task.repository.std;

/**
 * <h1>工资发放任务model层仓储</h1>
 */
public class AttpayTaskRepository extends WTCTaskRepositoryStd {

    public AttpayTaskRepository() {
        super("wtis_payatt");
    }

}
