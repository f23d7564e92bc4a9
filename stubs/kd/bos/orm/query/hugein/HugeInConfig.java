// Stand-in for the platform class kd.bos.orm.query.hugein.HugeInConfig: the size above which an "in" list is split.
package kd.bos.orm.query.hugein;

public class HugeInConfig {

    public static int inMaxSize() {
        return 10000;
    }
}
