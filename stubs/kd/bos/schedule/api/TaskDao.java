// Stand-in for the platform class kd.bos.schedule.api.TaskDao: the record of each dispatched task (status, progress, custom data).
package kd.bos.schedule.api;

import java.util.Map;

public interface TaskDao {

    void insert(TaskInfo taskInfo);

    TaskInfo query(String taskId);

    void updateStatus(String taskId, String status);

    void updateProgress(String taskId, int progress);

    void updateProgress(String taskId, int progress, String desc, Map<String, Object> customData);

    void updateCustomData(String taskId, Map<String, Object> customData);
}
