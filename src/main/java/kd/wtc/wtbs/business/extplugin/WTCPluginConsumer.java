/*
 * Callback that receives one plugin and returns nothing, so plugin calls that need no result can
 * be written without a return value.
 */
package kd.wtc.wtbs.business.extplugin;

public interface WTCPluginConsumer<T> {

    void accept(T plugin);

}
