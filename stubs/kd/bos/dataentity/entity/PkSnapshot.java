// Stand-in for the platform class kd.bos.dataentity.entity.PkSnapshot: the primary keys an object had when loaded.
package kd.bos.dataentity.entity;

public class PkSnapshot {

    public String TableName;

    public Object[] Oids;

    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
