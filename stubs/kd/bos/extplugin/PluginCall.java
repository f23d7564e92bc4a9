// Stand-in for the platform class kd.bos.extplugin.PluginCall: a call made on one extension plugin, giving a result.
package kd.bos.extplugin;

@FunctionalInterface
public interface PluginCall<P, R> {

    R call(P plugin);
}
