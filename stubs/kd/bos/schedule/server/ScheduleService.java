// Stand-in for the platform class kd.bos.schedule.server.ScheduleService: the schedule server; here it keeps every task record in memory.
package kd.bos.schedule.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleService {

    private static final ScheduleService INSTANCE = new ScheduleService();

    private final ObjectFactory objectFactory = new ObjectFactory(new MemoryTaskDao());

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public static final class ObjectFactory {

        private final TaskDao taskDao;

        ObjectFactory(TaskDao taskDao) {
            this.taskDao = taskDao;
        }

        public TaskDao getTaskDao() {
            return taskDao;
        }
    }

    private static final class MemoryTaskDao implements TaskDao {

        private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

        public void insert(TaskInfo taskInfo) {
            tasks.put(taskInfo.getId(), taskInfo.copy());
        }

        public TaskInfo query(String taskId) {
            TaskInfo t = taskId == null ? null : tasks.get(taskId);
            if (t == null) {
                return null;
            }
            synchronized (t) {
                return t.copy();
            }
        }

        public void updateStatus(String taskId, String status) {
            TaskInfo t = tasks.get(taskId);
            if (t != null) {
                synchronized (t) {
                    t.setStatus(status);
                }
            }
        }

        public void updateProgress(String taskId, int progress) {
            TaskInfo t = tasks.get(taskId);
            if (t != null) {
                synchronized (t) {
                    t.setProgress(progress);
                }
            }
        }

        public void updateProgress(String taskId, int progress, String desc, Map<String, Object> customData) {
            TaskInfo t = tasks.get(taskId);
            if (t != null) {
                synchronized (t) {
                    t.setProgress(progress);
                    t.setDesc(desc);
                    if (customData != null) {
                        t.setData(JSON.toJSONString(customData));
                    }
                }
            }
        }

        public void updateCustomData(String taskId, Map<String, Object> customData) {
            TaskInfo t = tasks.get(taskId);
            if (t != null) {
                synchronized (t) {
                    t.setData(customData == null ? null : JSON.toJSONString(customData));
                }
            }
        }
    }
}
