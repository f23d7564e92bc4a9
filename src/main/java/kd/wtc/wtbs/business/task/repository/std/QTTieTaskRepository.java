/*
 * Binds the standard task repository to the wtte_qttie entity; nothing else is overridden.
 */
package kd.wtc.wtbs.business.task.repository.std;

public class QTTieTaskRepository extends WTCTaskRepositoryStd {

    public QTTieTaskRepository() {
        super("wtte_qttie");
    }

}
