// Stand-in for the platform class kd.bos.extplugin.PluginFilter: chooses which registered extension plugins take part (not applied here).
package kd.bos.extplugin;

public interface PluginFilter {
}
