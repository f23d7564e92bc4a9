// Stand-in for the platform class kd.bos.schedule.executor.AbstractTask: base of a scheduled task; reports progress to its task record.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.server.ScheduleService;

public abstract class AbstractTask {

    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    protected boolean isStop() {
        return TaskHelper.isStop(taskId);
    }

    public void stop() throws KDException {
    }

    protected void feedbackProgress(int progress) {
        dao().updateProgress(taskId, progress);
    }

    protected void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        dao().updateProgress(taskId, progress, desc, customData);
    }

    protected void feedbackCustomdata(Map<String, Object> customData) {
        dao().updateCustomData(taskId, customData);
    }

    private static TaskDao dao() {
        return ScheduleService.getInstance().getObjectFactory().getTaskDao();
    }
}
