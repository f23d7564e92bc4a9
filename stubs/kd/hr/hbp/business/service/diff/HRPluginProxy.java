// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPluginProxy: calls the extension plugins registered for an SDK extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.extplugin.PluginCall;
import kd.bos.extplugin.PluginFilter;

/**
 * No extension is registered for any extension point in this stand-in, so getPlugins() is empty: callReplace runs the
 * default plugin (when there is one) and callReplaceIfPresent runs nothing.
 */
public class HRPluginProxy<P> {

    private final P defaultPlugin;
    private final Class<P> pluginCls;
    private final String caseName;
    private final PluginFilter filter;

    public HRPluginProxy(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
        this.defaultPlugin = defaultPlugin;
        this.pluginCls = pluginCls;
        this.caseName = caseName;
        this.filter = filter;
    }

    public List<P> getPlugins() {
        return Collections.emptyList();
    }

    public <R> List<R> callReplace(PluginCall<P, R> caller) {
        List<P> plugins = getPlugins();
        if (plugins.isEmpty() && defaultPlugin != null) {
            plugins = Collections.singletonList(defaultPlugin);
        }
        return callAll(plugins, caller);
    }

    public <R> List<R> callReplaceIfPresent(PluginCall<P, R> caller) {
        return callAll(getPlugins(), caller);
    }

    private <R> List<R> callAll(List<P> plugins, PluginCall<P, R> caller) {
        List<R> results = new ArrayList<>(plugins.size());
        for (P plugin : plugins) {
            results.add(caller.call(plugin));
        }
        return results;
    }
}
