/*
 * An immutable holder that keeps a limit source, a proxy for OnLimitConditionExpPlugin and an
 * attendance file version ID together, so they can be passed as one value. The getters return each
 * value exactly as stored.
 */
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class LimitConditionExpBundle {

    /**
     * 限制来源
     */
    private final String limitSource;

    /**
     * 插件实现
     */
    private final WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy;
    /**
     * 员工档案版本标识
     */
    private final Long attFileVId;

    /**
     * No argument is checked, so null values are kept and returned as given.
     */
    public LimitConditionExpBundle(String limitSource, WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy, Long attFileVId) {
        this.limitSource = limitSource;
        this.pluginProxy = pluginProxy;
        this.attFileVId = attFileVId;
    }

    public String getLimitSource() {
        return limitSource;
    }

    public WTCPluginProxy<OnLimitConditionExpPlugin> getPluginProxy() {
        return pluginProxy;
    }

    public Long getAttFileVId() {
        return attFileVId;
    }
}
