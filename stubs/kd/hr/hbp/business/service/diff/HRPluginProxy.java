// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPluginProxy: calls the extension plugins registered for an SDK extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.extplugin.PluginCall;
import kd.bos.extplugin.PluginFilter;

/**
 * The host part registers extension plugins per extension point (the case name the code gives, as the platform does
 * from its metadata) with register(); getPlugins() answers those of this proxy's case name, in order. With none
 * registered, callReplace runs the default plugin (when there is one) and callReplaceIfPresent runs nothing.
 */
public class HRPluginProxy<P> {

    private static final Map<String, List<Object>> REGISTERED = new ConcurrentHashMap<>();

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

    /** Host part: registers an extension plugin for the extension point of that case name. */
    public static void register(String caseName, Object plugin) {
        REGISTERED.computeIfAbsent(caseName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    @SuppressWarnings("unchecked")
    public List<P> getPlugins() {
        List<Object> plugins = caseName == null ? null : REGISTERED.get(caseName);
        return plugins == null ? Collections.emptyList() : new ArrayList<>((List<P>) (List<?>) plugins);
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
