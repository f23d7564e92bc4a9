// Stand-in for the platform class kd.bos.id.ID: unique long ids for new records (one counter for the whole JVM).
package kd.bos.id;

public class ID {

    public static long genLongId() {
        return IDService.get().genLongId();
    }

    public static long[] genLongIds(int count) {
        return IDService.get().genLongIds(count);
    }
}
