/*
 * Reads parameters of the wtp application through the platform parameter cache, always at the
 * organization returned by getWTCRootOrg. Both lookups first resolve the application id from the
 * application metadata cache. getBillSystemParam then reads two values, falls back to built-in
 * defaults when a value is missing or blank, and packs the results into a BillSystemParam.
 */
package kd.wtc.wtbs.common.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

/**
 * 考勤管理（wtp）应用参数与自定义参数的读取。
 */
public final class SystemParamQueryUtil {

    /** 平台根组织。 */
    private static final long ROOT_ORG_ID = 100000L;

    private static final String APP_NUMBER = "wtp";

    /** 单据附件最大容量、最多上传个数：应用参数键及未配置时的默认值。 */
    private static final String MAX_CAPACITY = "maxcapacity";
    private static final String MAX_UPLOAD_NUMS = "maxuploadnums";
    private static final int DEFAULT_MAX_CAPACITY = 20;
    private static final int DEFAULT_MAX_UPLOAD_NUMS = 10;

    private SystemParamQueryUtil() {
    }

    public static long getWTCRootOrg() {
        return ROOT_ORG_ID;
    }

    /** 应用自定义参数，未配置时为 null。 */
    public static String getAppCustomParameter(String key) {
        AppCustomParam param = new AppCustomParam();
        param.setAppId(AppMetadataCache.getAppInfo(APP_NUMBER).getId());
        param.setSearchKeySet(Collections.singleton(key));
        Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
        // A null map from the cache lookup is treated the same as an absent key.
        return paramMap == null ? null : paramMap.get(key);
    }

    public static BillSystemParam getBillSystemParam() {
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo(APP_NUMBER).getId(), getWTCRootOrg());
        Integer maxCapacity = toInteger(SystemParamServiceHelper.loadAppParameterFromCache(appParam, MAX_CAPACITY),
                DEFAULT_MAX_CAPACITY);
        Integer maxUploadNums = toInteger(SystemParamServiceHelper.loadAppParameterFromCache(appParam, MAX_UPLOAD_NUMS),
                DEFAULT_MAX_UPLOAD_NUMS);
        return new BillSystemParam(maxCapacity, maxUploadNums);
    }

    /**
     * Numbers are taken directly, and intValue drops any fraction. Other values are parsed from
     * their trimmed text, so " 15.9 " gives 15. Null or blank text gives defaultValue. Text that
     * is not a number makes the BigDecimal constructor throw NumberFormatException.
     */
    private static Integer toInteger(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return defaultValue;
        }
        return new BigDecimal(String.valueOf(value).trim()).intValue();
    }
}
