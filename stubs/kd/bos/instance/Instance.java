// Stand-in for the platform class kd.bos.instance.Instance: the id of this running node (one JVM, one instance).
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    private static final String INSTANCE_ID = "wtc-node-" + ManagementFactory.getRuntimeMXBean().getName();

    public static String getInstanceId() {
        return INSTANCE_ID;
    }
}
