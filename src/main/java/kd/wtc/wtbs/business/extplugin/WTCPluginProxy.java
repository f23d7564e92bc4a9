/*
 * Adds convenience calls on top of HRPluginProxy: calls that take a WTCPluginConsumer, calls that
 * keep only the last returned result, and a check for registered plugins. Each call delegates to
 * the parent's callReplace or callReplaceIfPresent. The consumer variants wrap the consumer in a
 * PluginCall that returns null and discard the resulting list.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.List;

import kd.bos.extplugin.PluginCall;
import kd.bos.extplugin.PluginFilter;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.wtc.wtbs.common.lang.Nullable;
import kd.wtc.wtbs.common.util.WTCCollections;

public class WTCPluginProxy<P> extends HRPluginProxy<P> {

    public WTCPluginProxy(P defaultPlugin, Class<P> pluginCls, String caseName, PluginFilter filter) {
        super(defaultPlugin, pluginCls, caseName, filter);
    }

    /**
     * call 无返回值
     */
    public void invokeReplace(WTCPluginConsumer<P> consumer) {
        super.callReplace(p -> {
            consumer.accept(p);
            return null;
        });
    }

    public void invokeReplaceIfPresent(WTCPluginConsumer<P> consumer) {
        super.callReplaceIfPresent(p -> {
            consumer.accept(p);
            return null;
        });
    }


    @Nullable
    public <R> R invokeReplaceAndGetLast(PluginCall<P, R> caller) {
        List<R> rs = super.callReplace(caller);
        if (WTCCollections.isNotEmpty(rs)) {
            // The last result wins, so results [a, b, c] give c; when no results come back the
            // method returns null.
            return rs.get(rs.size() - 1);
        }
        return null;
    }

    @Nullable
    public <R> R invokeReplaceIfPresentAndGetLast(PluginCall<P, R> caller) {
        List<R> rs = super.callReplaceIfPresent(caller);
        if (WTCCollections.isNotEmpty(rs)) {
            return rs.get(rs.size() - 1);
        }
        return null;
    }

    /**
     * 有插件实现
     */
    public boolean hasPlugin() {
        // True when getPlugins yields at least one entry.
        return WTCCollections.isNotEmpty(getPlugins());
    }

}
