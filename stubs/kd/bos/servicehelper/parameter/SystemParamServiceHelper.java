// Stand-in for the platform class kd.bos.servicehelper.parameter.SystemParamServiceHelper: app and app custom parameters from maps the host part may set; unset ones are absent (null).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> APP_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> APP_CUSTOM_PARAMS = new ConcurrentHashMap<>();

    public static void setAppParameter(String appId, String key, Object value) {
        APP_PARAMS.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static void setAppCustomParameter(String appId, String key, String value) {
        APP_CUSTOM_PARAMS.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = APP_PARAMS.get(appParam.getAppId());
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return loadAppParameterFromCache(appParam).get(key);
    }

    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        Map<String, String> all = APP_CUSTOM_PARAMS.get(param.getAppId());
        Map<String, String> result = new HashMap<>();
        if (all != null && param.getSearchKeySet() != null) {
            for (String key : param.getSearchKeySet()) {
                if (all.containsKey(key)) {
                    result.put(key, all.get(key));
                }
            }
        }
        return result;
    }
}
