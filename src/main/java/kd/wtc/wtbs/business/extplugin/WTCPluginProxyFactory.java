package kd.wtc.wtbs.business.extplugin;

import kd.bos.extplugin.PluginFilter;

public class WTCPluginProxyFactory {

    public static <P> WTCPluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
        WTCPluginProxy<P> hrPluginProxy = new WTCPluginProxy<>(defaultPlugin, pluginCls, caseName, filter);
        return hrPluginProxy;
    }

    public static <P> WTCPluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName) {
        WTCPluginProxy<P> hrPluginProxy = new WTCPluginProxy<>(defaultPlugin, pluginCls, caseName, null);
        return hrPluginProxy;
    }

    public static <P> WTCPluginProxy<P> create(Class<P> pluginCls, String caseName) {
        WTCPluginProxy<P> hrPluginProxy = new WTCPluginProxy<>(null, pluginCls, caseName, null);
        return hrPluginProxy;
    }


}
