// Stand-in for the platform class kd.bos.portal.util.OpenPageUtils: opens an app, or a menu of an app, in a new main tab of the view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {

    public static void openMenu(IFormView view, String menuId, String appId, Map<String, Object> customParams) {
        for (AppMenuInfo menu : AppMetadataCache.getAppMenusInfoByAppId(appId)) {
            if (menu.getId().equals(menuId)) {
                view.showForm(newTab(menu.getFormId(), appId, customParams));
                return;
            }
        }
    }

    public static void openApp(String appNumber, String menuId, Map<String, Object> customParams, IFormView view) {
        AppInfo app = AppMetadataCache.getAppInfoByNumber(appNumber);
        if (menuId != null) {
            openMenu(view, menuId, app.getId(), customParams);
            return;
        }
        view.showForm(newTab(appNumber, app.getId(), customParams));
    }

    private static FormShowParameter newTab(String formId, String appId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
