// Stand-in for the platform class kd.bos.extplugin.PluginFilter: chooses which registered extension plugins take part (none are registered here).
package kd.bos.extplugin;

public interface PluginFilter {
}
