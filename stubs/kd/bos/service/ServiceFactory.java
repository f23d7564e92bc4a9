// Stand-in for the platform class kd.bos.service.ServiceFactory: platform services by interface, each a small in-JVM implementation.
package kd.bos.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    // operation logs written through ILogService, kept for the host part to read
    private static final List<OpLogAppInfo> OP_LOGS = Collections.synchronizedList(new ArrayList<>());

    static {
        register(PermissionService.class, new PermissionService() {
            public boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
                return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
            }

            public int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum, String permItemId) {
                if (dimId != 0L && !PermissionServiceHelper.isOrgPermitted(userId, dimId)) {
                    return 0;
                }
                return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId) ? 1 : 0;
            }

            public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum, String permItemId,
                                                               List<CheckDimObjParam> params) {
                List<CheckDimObjParam> denied = new ArrayList<>();
                for (CheckDimObjParam p : params) {
                    if (!PermissionServiceHelper.isOrgPermitted(userId, p.getDimensionOrg())) {
                        denied.add(p);
                    }
                }
                return denied;
            }
        });
        // Operation logs stay in memory, where getOpLogs reads them, rather than being written to
        // the platform's log store.
        register(ILogService.class, OP_LOGS::add);
        register(ScheduleManager.class, new ScheduleManager() {
            public void disableJob(String jobId) {
                ScheduleServiceHelper.disableJob(jobId);
            }

            public void disableSchedule(String scheduleId) {
                ScheduleServiceHelper.disableSchedule(scheduleId);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        return (T) SERVICES.get(cls.getName());
    }

    public static Object getService(String name) {
        Object service = SERVICES.get(name);
        if (service == null) {
            for (Map.Entry<String, Object> e : SERVICES.entrySet()) {
                if (e.getKey().endsWith("." + name)) {
                    return e.getValue();
                }
            }
        }
        return service;
    }

    public static <T> void register(Class<T> cls, T service) {
        SERVICES.put(cls.getName(), service);
    }

    public static List<OpLogAppInfo> getOpLogs() {
        synchronized (OP_LOGS) {
            return new ArrayList<>(OP_LOGS);
        }
    }
}
