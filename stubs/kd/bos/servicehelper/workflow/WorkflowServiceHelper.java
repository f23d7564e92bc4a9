// Stand-in for the platform class kd.bos.servicehelper.workflow.WorkflowServiceHelper: no workflow runs here; a flowchart request is only recorded.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkflowServiceHelper {

    private static final List<String> FLOWCHART_REQUESTS = Collections.synchronizedList(new ArrayList<>());

    public static void viewFlowchartWithEntityNumber(String pageId, String entityNumber, Object billId) {
        FLOWCHART_REQUESTS.add(pageId + "|" + entityNumber + "|" + billId);
    }

    public static List<String> getFlowchartRequests() {
        synchronized (FLOWCHART_REQUESTS) {
            return new ArrayList<>(FLOWCHART_REQUESTS);
        }
    }
}
