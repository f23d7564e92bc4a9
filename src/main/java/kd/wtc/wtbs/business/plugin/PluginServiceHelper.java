/*
 * Resolves a registered plugin's class path from its id and creates an instance of it as a
 * requested type. getPluginObject gets the path from getPluginPathById, which reads a distributed
 * cache first and otherwise queries the plugin registration service, caching non-empty paths.
 * getObject then loads that class, creates it with its no-argument constructor, and returns null
 * on the handled failures.
 */
package kd.wtc.wtbs.business.plugin;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.pluginmgt.PluginManagementService;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class PluginServiceHelper {

    private PluginServiceHelper() {
    }

    private static PluginServiceHelper pluginServiceHelper = new PluginServiceHelper();

    public static PluginServiceHelper getInstance() {
        return pluginServiceHelper;
    }

    private static final Log logger = LogFactory.getLog(PluginServiceHelper.class);

    public static <T> T getObject(Class<T> classType, String classPath) {
        try {
            // 加载
            Class<?> newClass = Class.forName(classPath);
            Object obj = newClass.newInstance();
            // The unchecked cast below only runs after this check, so a class of the wrong type is
            // logged rather than thrown as a ClassCastException.
            if (classType.isInstance(obj)) {
                return (T) obj;
            } else {
                logger.info("{} is not implements {}", classPath, classType.getName());
            }
        } catch (ClassNotFoundException e) {
            logger.error("ClassNotFound : {}", classPath);
        } catch (IllegalAccessException e) {
            logger.error("ClassNotPublic : {}", classPath);
        } catch (InstantiationException e) {
            logger.error("Class Can't newInstance : {}", classPath);
        }
        // Every handled failure ends here, so callers must be ready for null.
        return null;
    }

    public static <T> T getPluginObject(Class<T> classType, Long pluginId) {
        String classPath = getPluginPathById(classType.getName(), pluginId);
        return getObject(classType, classPath);
    }

    public static String getPluginPathById(String className, Long pluginId) {
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        // The requested type's name is part of the key, so one plugin id asked for as two types
        // gets two cache entries.
        String cacheKey = WTCCacheUtils.getKey("wtbs", className + "_" + pluginId);
        // 获取缓存数据
        String classPath = (String) cache.get(cacheKey);
        if (WTCStringUtils.isEmpty(classPath)) {
            QFilter qf = new QFilter("id", "=", pluginId);
            DynamicObject pluginObj = PluginManagementService.pluginRegisterService.queryOne(new QFilter[]{qf});
            classPath = pluginObj.getString("classpath");
            // An empty path is never cached, so each later call for that id queries again.
            if (WTCStringUtils.isNotEmpty(classPath)) {
                cache.put(cacheKey, classPath);
            }
        }
        return classPath;
    }

}
