/*
 * Reads freeze settings of the wtte application from the platform parameter cache, at the same
 * organization SystemParamQueryUtil uses. getFreezeSystemParam builds its key from the enum
 * constant name and accepts a Boolean or the text true or 1. getBillTypeSystemParam checks whether
 * a bill type id appears in a collection value or a comma-separated value.
 */
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;

/**
 * 考勤核算（wtte）应用参数：冻结开关与参与冻结校验的单据类型。未配置时均为关闭。
 */
public final class WTTESystemParamQueryUtil {

    private static final String APP_NUMBER = "wtte";

    /** 冻结开关的参数键前缀，后接场景名的小写，如 freeze_bill。 */
    private static final String FREEZE_PREFIX = "freeze_";

    /** 参与冻结校验的单据类型 id，逗号分隔或集合。 */
    private static final String FREEZE_BILL_TYPE = "freezebilltype";

    private WTTESystemParamQueryUtil() {
    }

    public static boolean getFreezeSystemParam(WTTESystemParamEnum paramEnum) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so the key stays
        // the same on every server.
        Object value = load(FREEZE_PREFIX + paramEnum.name().toLowerCase(Locale.ROOT));
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text is trimmed, and true matches in any letter case. Any other value, such as 0 or yes,
        // counts as off.
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    public static boolean getBillTypeSystemParam(long billTypeId) {
        Object value = load(FREEZE_BILL_TYPE);
        if (value == null) {
            return false;
        }
        // A Collection is checked item by item, and any other value is split on commas. For
        // example, "12, 34" matches id 34 because each piece is trimmed.
        Iterable<?> items = value instanceof Collection ? (Collection<?>) value
                : Arrays.asList(value.toString().split(","));
        for (Object item : items) {
            // The comparison is by text, so a stored 034 does not match id 34.
            if (item != null && String.valueOf(billTypeId).equals(item.toString().trim())) {
                return true;
            }
        }
        return false;
    }

    private static Object load(String key) {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo(APP_NUMBER).getId(),
                SystemParamQueryUtil.getWTCRootOrg());
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
    }
}
