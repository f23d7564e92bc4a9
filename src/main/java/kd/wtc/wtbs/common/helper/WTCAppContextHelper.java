/*
 * Creates instances by reflection and wraps parameter sources as WTCParam. The class-based getBean
 * calls the no-argument constructor, even a private one. The name-based overload first loads the
 * class and then delegates to it. Reflection failures are rethrown as WTCException.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.param.WTCSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * 取 bean 与参数。getBean 每次调用都新建一个实例（任务框架的 bean 带状态）。
 */
public final class WTCAppContextHelper {

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> clazz) {
        try {
            // A class without a no-argument constructor makes this throw, and the exception ends
            // up wrapped in WTCException; setAccessible lets non-public constructors be called.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WTCException(e);
        }
    }

    public static <T> T getBean(String className, Class<T> type) {
        Class<?> clazz;
        try {
            // Prefers the thread's context loader so that classes from the calling module resolve,
            // and falls back to this class's own loader when none is set.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = WTCAppContextHelper.class.getClassLoader();
            }
            // Passing true runs the class's static initialisers when it is loaded.
            clazz = Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new WTCException(e);
        }
        // type.cast throws ClassCastException if the new instance is not of the requested type.
        return type.cast(getBean(clazz));
    }

    /** 项目参数：部署方设置的 JVM 系统属性。 */
    public static WTCParam getProjectParams() {
        return new WTCSystemParam();
    }

    /** 系统参数：考勤管理（wtp）应用参数，与项目参数分开。 */
    public static WTCParam getSysParams() {
        // Builds the parameter key from the wtp application id and the root org supplied by
        // SystemParamQueryUtil, then reads the cached application parameters for that key.
        AppParam appParam = new AppParam(AppMetadataCache.getAppInfo("wtp").getId(), SystemParamQueryUtil.getWTCRootOrg());
        return new WTCSystemParam(SystemParamServiceHelper.loadAppParameterFromCache(appParam));
    }
}
