/*
 * Each code holds a resource id and a default template. getMessage loads the localised text and
 * passes the arguments along to fill its placeholders.
 */
package kd.wtc.wtbs.common.lang;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤云业务错误：消息模板（{0} 等为参数）。
 */
public enum WTCErrorCodes {

    QUERY_OVER_MAX_SIZE("WTCErrorCodes_0", "查询的{0}数据量超过了最大限制。");

    private final String resourceId;
    private final String message;

    WTCErrorCodes(String resourceId, String message) {
        this.resourceId = resourceId;
        this.message = message;
    }

    /**
     * For QUERY_OVER_MAX_SIZE, the first argument fills {0}.
     */
    public String getMessage(Object... args) {
        return ResManager.loadKDString(message, resourceId, "wtc-wtbs-common", args);
    }
}
