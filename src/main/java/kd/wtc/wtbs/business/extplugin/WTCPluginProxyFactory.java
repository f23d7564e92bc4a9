/*
 * Static overloads that build a WTCPluginProxy for a plugin type and case name, passing null for
 * whichever default plugin or filter the caller omits.
 */
package kd.wtc.wtbs.business.extplugin;

import kd.bos.extplugin.PluginFilter;

public class WTCPluginProxyFactory {

    public static <P> WTCPluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
        return new WTCPluginProxy<>(defaultPlugin, pluginCls, caseName, filter);
    }

    public static <P> WTCPluginProxy<P> create(P defaultPlugin, Class<P> pluginCls, String caseName) {
        return new WTCPluginProxy<>(defaultPlugin, pluginCls, caseName, null);
    }

    public static <P> WTCPluginProxy<P> create(Class<P> pluginCls, String caseName) {
        // With no default plugin given, both it and the filter are null.
        return new WTCPluginProxy<>(null, pluginCls, caseName, null);
    }


}
