// Stand-in for the platform class kd.bos.schedule.executor.TaskHelper: whether a running task was asked to stop (its status set to ABORTED).
package kd.bos.schedule.executor;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.server.ScheduleService;

public class TaskHelper {

    public static boolean isStop(String taskId) {
        TaskInfo t = ScheduleService.getInstance().getObjectFactory().getTaskDao().query(taskId);
        return t != null && "ABORTED".equals(t.getStatus());
    }
}
