// Stand-in for the platform class kd.bos.monitor.service.LivingServiceUtils: tells whether a node is alive; only this JVM's instance is.
package kd.bos.monitor.service;

import kd.bos.instance.Instance;

public class LivingServiceUtils {

    /**
     * Only this JVM's own instance counts as alive here; the platform also checks other nodes of
     * the cluster.
     */
    public static boolean isInstanceAlive(String instanceId) {
        return Instance.getInstanceId().equals(instanceId);
    }
}
