// Stand-in for the platform class kd.bos.schedule.form.TaskClientProxy: the client's list of background tasks (progress ball); records each task's last feedback.
package kd.bos.schedule.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

    private static final Map<String, ClientTask> TASKS = new ConcurrentHashMap<>();

    public static boolean isExistTask(String taskId) {
        return taskId != null && TASKS.containsKey(taskId);
    }

    public static void addTask(JobFormInfo jobFormInfo, TaskInfo taskInfo, String progressPageId) {
        ClientTask ct = new ClientTask();
        ct.jobFormInfo = jobFormInfo;
        ct.lastInfo = taskInfo == null ? null : taskInfo.copy();
        ct.progressPageId = progressPageId;
        TASKS.put(taskInfo.getId(), ct);
    }

    public static void feedbackProgress(JobFormInfo jobFormInfo, TaskInfo taskInfo, List<Map<String, Object>> formActions) {
        ClientTask ct = TASKS.computeIfAbsent(taskInfo.getId(), k -> new ClientTask());
        synchronized (ct) {
            ct.jobFormInfo = jobFormInfo;
            ct.lastInfo = taskInfo.copy();
            if (formActions != null) {
                ct.formActions.addAll(formActions);
            }
        }
    }

    public static String getProgressPageId(String taskId) {
        ClientTask ct = TASKS.get(taskId);
        return ct == null ? null : ct.progressPageId;
    }

    public static TaskInfo getLastTaskInfo(String taskId) {
        ClientTask ct = TASKS.get(taskId);
        return ct == null || ct.lastInfo == null ? null : ct.lastInfo.copy();
    }

    private static final class ClientTask {
        JobFormInfo jobFormInfo;
        TaskInfo lastInfo;
        String progressPageId;
        final List<Map<String, Object>> formActions = new ArrayList<>();
    }
}
