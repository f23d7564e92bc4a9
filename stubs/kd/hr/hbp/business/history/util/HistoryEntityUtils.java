// Stand-in for the platform class kd.hr.hbp.business.history.util.HistoryEntityUtils: reads the id held by a field of a history row (reference object or bare id).
package kd.hr.hbp.business.history.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public final class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    public static long getDynamicObjectFieldId(DynamicObject dy, String field) {
        Object value = dy == null ? null : dy.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }
}
