/*
 * Holds two final static HRBaseServiceHelper instances, each bound to one registration entity
 * name, which every caller of this class shares.
 */
package kd.wtc.wtbs.business.web.pluginmgt;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PluginManagementService {
    /**
     * 接口注册实体服务
     */
    public final static HRBaseServiceHelper interfaceRegisterService = new HRBaseServiceHelper("wtbs_interfaceregister");
    /**
     * 插件注册实体服务
     */
    public final static HRBaseServiceHelper pluginRegisterService = new HRBaseServiceHelper("wtbs_pluginregister");
}
