// Stand-in for the platform class kd.bos.entity.AppMetadataCache: apps and their menus by id or number; the host part registers them, an unregistered app's id is its number.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers each app under both its id and its number; lookups never return null, and menus are
 * stored under the resolved id.
 */
public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();
    private static final Map<String, List<AppMenuInfo>> MENUS = new ConcurrentHashMap<>();

    public static void putAppInfo(AppInfo appInfo) {
        APPS.put(appInfo.getId(), appInfo);
        APPS.put(appInfo.getNumber(), appInfo);
    }

    public static void putAppMenu(String appIdOrNumber, AppMenuInfo menu) {
        AppInfo app = getAppInfo(appIdOrNumber);
        MENUS.computeIfAbsent(app.getId(), k -> new ArrayList<>()).add(menu);
    }

    public static AppInfo getAppInfo(String appIdOrNumber) {
        AppInfo app = APPS.get(appIdOrNumber);
        if (app == null) {
            app = new AppInfo();
            app.setId(appIdOrNumber);
            app.setNumber(appIdOrNumber);
        }
        return app;
    }

    public static AppInfo getAppInfoByNumber(String appNumber) {
        return getAppInfo(appNumber);
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appIdOrNumber) {
        List<AppMenuInfo> menus = MENUS.get(getAppInfo(appIdOrNumber).getId());
        return menus == null ? new ArrayList<>() : new ArrayList<>(menus);
    }
}
