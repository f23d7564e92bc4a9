/*
 * Reads base-data ids from dynamic objects through WtbsBusinessUtils and separates extension
 * entities from product entities by the prefix of their entity code.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象工具
 */
public class WTCDynamicObjectUtils {

    /**
     * 产品自有应用的实体编码前缀；其余前缀的实体为二开扩展实体
     */
    private static final String[] PRODUCT_ENTITY_PREFIXES = {"wt", "hr", "bos_"};

    public static long getBaseDataId(DynamicObject dynamicObject, String baseDataKey) {
        return WtbsBusinessUtils.getBaseDataId(dynamicObject, baseDataKey);
    }

    /**
     * A null id is not an extension. The check is a case-sensitive prefix test, so "wtbs_x" gives
     * false and "abc_x" gives true.
     */
    public static boolean metaEntityIsExpand(String entityId) {
        if (entityId == null) {
            return false;
        }
        for (String prefix : PRODUCT_ENTITY_PREFIXES) {
            if (entityId.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
