// Stand-in for the platform class kd.bos.permission.api.PermissionService: function-permission checks, reached through ServiceFactory.
package kd.bos.permission.api;

import java.util.List;

import kd.bos.permission.model.CheckDimObjParam;

public interface PermissionService {

    boolean checkPermission(long userId, String appId, String entityNum, String permItemId);

    // 1 = permitted, 0 = not
    int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum, String permItemId);

    // gives back the objects the user may NOT act on (empty list = all permitted)
    List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum, String permItemId,
                                                List<CheckDimObjParam> params);
}
