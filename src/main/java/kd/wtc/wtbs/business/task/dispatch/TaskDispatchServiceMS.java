/*
 * Dispatches a task by calling a business microservice directly instead of scheduling or queueing
 * it. The task category picks which app, service and method to call. Known categories read these
 * from project parameters with built-in defaults. Any other category takes them from the task
 * request's own params. The whole dispatch request is passed as the single argument, and no
 * DispatchInfo is produced.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 通过微服务调用执行任务
 * @deprecated
 */
@Deprecated
public class TaskDispatchServiceMS implements WTCTaskDispatchService {

    private final static String TIE_APP_ID_DEFAULT = "wtes";
    private final static String TIE_SERVICE_NAME_DEFAULT = "ITieService";
    private final static String TIE_METHOD_NAME_DEFAULT = "submitTieEngine";

    private final static String SCHEDULE_APP_ID = "";
    private final static String SCHEDULE_SERVICE_NAME = "";
    private final static String SCHEDULE_METHOD_NAME = "";

    private final static String CARD_MATCH_APP_ID = "";
    private final static String CARD_MATCH_SERVICE_NAME = "";
    private final static String CARD_MATCH_METHOD_NAME = "";

    @Override
    public DispatchInfo dispatch(WTCTaskDispatchRequest wtcTaskDispatchRequest) {
        WTCTaskRequest taskRequest = wtcTaskDispatchRequest.getTaskRequest();
        String category = taskRequest.getCategory();
        String appId = null;
        String serviceName = null;
        String methodName = null;
        if ("wtte_tie".equals(category)) {
            // For wtte_tie, each project parameter overrides its matching constant; e.g. with no
            // kd.wtc.wtbs.tie.appId set, the call goes to app wtes.
            appId = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.tie.appId",TIE_APP_ID_DEFAULT);
            serviceName = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.tie.serviceName",TIE_SERVICE_NAME_DEFAULT);
            methodName = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.tie.methodName",TIE_METHOD_NAME_DEFAULT);
        } else if ("wts_schedule".equals(category)) {
            appId = WTCAppContextHelper.getProjectParams().getString("",SCHEDULE_APP_ID);
            serviceName = WTCAppContextHelper.getProjectParams().getString("",SCHEDULE_SERVICE_NAME);
            methodName = WTCAppContextHelper.getProjectParams().getString("",SCHEDULE_METHOD_NAME);
        } else if ("wtpm_match".equals(category)) {
            appId = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.cardmatch.appId","wtpm");
            serviceName = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.cardmatch.serviceName","ISignCardService");
            methodName = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtbs.cardmatch.methodName","cardMatchProcess");
        } else {
            // Fallback path: callers of any other category must put appId, serviceName and
            // methodName into the task params as strings; a non-String value fails the cast with
            // ClassCastException.
            Map<String, Object> params = wtcTaskDispatchRequest.getTaskRequest().getParams();
            appId = (String) params.get("appId");
            serviceName = (String) params.get("serviceName");
            methodName = (String) params.get("methodName");
        }
        // 执行任务
        DispatchServiceHelper.invokeBizService("wtc",appId,serviceName,methodName,new Object[]{wtcTaskDispatchRequest});
        return null;
    }
}
